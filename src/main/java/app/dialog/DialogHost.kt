/*
 * Abstracts what a dialog needs from whatever hosts it: UI context, resource strings, the
 * application object, closing itself and starting login.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.GarranoApplication

interface DialogHost {
    val activity: Activity?
    val context: Context
    val eventScreenId: String?
    fun close()

    fun getString(@StringRes resId: Int): String
    fun getApplicationInstance(): GarranoApplication
    fun startLogin()
}
