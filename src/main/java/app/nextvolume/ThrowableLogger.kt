/*
 * Passes any throwable it receives to LogUtils.printError.
 */
package app.nextvolume

import app.util.LogUtils

// エラーログ
internal object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
