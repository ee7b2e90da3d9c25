/*
 * Loads images into an ImageView with Glide while the view blinks, and reports success or failure
 * to an optional callback once the request ends.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Uses loadImage's default cache and placeholder but takes the completion explicitly.
 */
fun ImageView.loadThumbnail(context: Context, url: String?, completion: ((result: Boolean) -> Unit)?) {
    loadImage(context, url, DiskCacheStrategy.ALL, com.lanretix.android.lismobookstore.R.drawable.thumnail_place_holder_background, completion)
}

fun ImageView.loadImage(context: Context, url: String?, cache: DiskCacheStrategy = DiskCacheStrategy.ALL, placeholder: Int = com.lanretix.android.lismobookstore.R.drawable.thumnail_place_holder_background, completion: ((result: Boolean) -> Unit)? = null) {
    // The blink repeats forever, and each listener callback clears it, so it stops when the load
    // succeeds or fails.
    startBlinking()
    val placeholderDrawable = ResourcesCompat.getDrawable(resources, placeholder, null)
    // The error drawable is always the default thumbnail background, even when a different
    // placeholder is passed.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(cache).placeholder(placeholderDrawable)
        .error(ResourcesCompat.getDrawable(resources, com.lanretix.android.lismobookstore.R.drawable.thumnail_place_holder_background, null))
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                clearAnimation()
                completion?.invoke(false)
                // Returning false lets Glide go on to set the error drawable, or on success the
                // loaded image, on the view itself.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                clearAnimation()
                completion?.invoke(true)
                return false
            }

        }).into(this)

}

/**
 * loadImage with the default placeholder, full disk caching and no completion callback.
 */
fun ImageView.loadImageDefault(context: Context, url: String?) {
    loadImage(context, url)
}
