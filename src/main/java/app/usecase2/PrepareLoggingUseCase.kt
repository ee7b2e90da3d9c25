package app.usecase2

import android.content.Context
import app.util.LogUtils
import jb.b_2

class PrepareLoggingUseCase(
        private val logOutputUseCase: app.usecase.LogOutputUseCase) {

    /**
     * Logs this entry, then returns startLogOutput's result unchanged.
     */
    fun beginLogOutput(context: Context): b_2 {
        LogUtils.logMessage("PrepareLoggingUseCase#beginLogOutput()")
        return logOutputUseCase.startLogOutput(context, 1)
    }

}
