/*
 * Builds content-scheme Uris for a content provider. baseUri sets the scheme, authority and path,
 * and filepathUri adds a fixed "filepath" segment to that. buildUri then picks the filepath form
 * or the plain form, and both forms end in a request_sync query parameter set to "true" or
 * "false".
 */
package app.util

import android.content.ContentResolver
import android.net.Uri
import android.text.TextUtils

object AnnotationsUris {

    /** Uri of annotations */
    @JvmStatic
    fun annotationsUri(filepath: String?, syncflg: Boolean): Uri {
        return buildUri(filepath, syncflg, "com.lanretix.android.lismobookstore.annotationsprovider", "annotations")
    }

    fun baseUri(authority: String?, path: String?): Uri.Builder {
        val builder = Uri.Builder()
        builder.scheme(ContentResolver.SCHEME_CONTENT)
        builder.authority(authority)
        builder.path(path)
        return builder
    }

    fun filepathUri(authority: String?, path: String?): Uri.Builder {
        return baseUri(authority, path).appendPath("filepath")
    }

    fun buildUri(filepath: String?, syncflg: Boolean, authority: String?, path: String?): Uri {
        if (!TextUtils.isEmpty(filepath)) {
            return filepathUri(authority, path)
                .appendPath(filepath)
                .appendQueryParameter("request_sync", syncflg.toString())
                .build()
        }
        return buildSyncUri(syncflg, authority, path)
    }

    fun buildSyncUri(syncflg: Boolean, authority: String?, path: String?): Uri {
        return baseUri(authority, path)
            .appendQueryParameter("request_sync", syncflg.toString())
            .build()
    }
}
