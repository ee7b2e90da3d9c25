/*
 * Declares cover bitmap lookup by URI and deletion of the download cache.
 */
package app.repository

import android.graphics.Bitmap
import app.usecase.PositionListener

interface CoverImageCache {


    fun getCoverImage(uri: String): Bitmap?
    fun deleteDownloadCache(aid : String? = null, listener: PositionListener? = null)

}
