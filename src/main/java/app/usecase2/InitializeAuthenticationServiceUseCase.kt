/*
 * Imports credentials for the given Activity and reduces the result to completion, so only success
 * or failure is passed on.
 */
package app.usecase2

import android.app.Activity
import app.usecase.ImportCredentialUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class InitializeAuthenticationServiceUseCase(
    private val importCredentialUseCase: ImportCredentialUseCase
) {
    fun execute(activity: Activity): Completable {
        LogUtils.logMessage("InitializeAuthenticationServiceUseCase#initializeService()")
        // The imported value is discarded, and unlike the other steps an error is passed on, not
        // suppressed.
        return importCredentialUseCase.importCredential(activity).ignoreElement()
    }
}
