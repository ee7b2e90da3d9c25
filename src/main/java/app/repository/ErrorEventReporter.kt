package app.repository

import android.content.Context

interface ErrorEventReporter {

    /**
     * lines is a plain Int; the signature does not limit its values.
     */
    fun setCallMethod(className: String, methodName: String, lines: Int)

    fun sendErrorEventForUserCancel(context: Context, messageCode: String)
}
