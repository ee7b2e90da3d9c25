package savedsearch.adapter

import android.widget.ImageView
import com.lanretix.android.lismobookstore.R

class ThumbnailLoadCallback(
    private val callback: ((Boolean) -> Unit)?,
    private val holder: DetailViewHolder
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = onThumbnailLoaded(it)

    fun onThumbnailLoaded(it: Boolean) {
        // The caller's callback, if any, runs first. The thumbnail background is then cleared
        // whether loading succeeded or not.
        callback?.invoke(it)
        holder.itemView.findViewById<ImageView>(R.id.thumbnail_image)?.background = null
    }
}
