package app.repository

import android.content.Context

interface ErrorEventReporter {

    /**
     * callType is a plain Int; the signature does not limit its values.
     */
    fun setCallMethod(className: String, method: String, callType: Int)

    fun sendErrorEventForUserCancel(context: Context, method: String)
}
