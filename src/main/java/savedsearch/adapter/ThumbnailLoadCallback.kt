/*
 * Thumbnail-load listener usable as a (Boolean) -> Unit. It passes the result to the optional
 * callback, then clears the background of the holder's thumbnail_image, if present, whether or not
 * loading succeeded.
 */
package savedsearch.adapter

import android.widget.ImageView
import com.lanretix.android.lismobookstore.R

class ThumbnailLoadCallback(
    private val callback: ((Boolean) -> Unit)?,
    private val holder: DetailViewHolder
) : (Boolean) -> Unit {
    override fun invoke(isLoaded: Boolean) = onThumbnailLoaded(isLoaded)

    fun onThumbnailLoaded(isLoaded: Boolean) {
        callback?.invoke(isLoaded)
        holder.itemView.findViewById<ImageView>(R.id.thumbnail_image)?.background = null
    }
}
