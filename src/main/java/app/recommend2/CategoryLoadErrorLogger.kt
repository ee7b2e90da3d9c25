/*
 * Logs a failed category list load as a message that includes the error's text.
 */
package app.recommend2

import app.util.LogUtils

object CategoryLoadErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        LogUtils.logMessage("getCategoryList $error")
    }
}
