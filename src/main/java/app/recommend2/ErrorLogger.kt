/*
 * Hands any error straight to the shared error printer.
 */
package app.recommend2

import app.util.LogUtils

object ErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        LogUtils.printError(error)
    }
}
