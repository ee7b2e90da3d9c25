/*
 * Declares one remote call that fetches the terminal DRM id list for a device id, answering with
 * an IsValidAuthenticationUseCase.Result.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.IsValidAuthenticationUseCase
import io.reactivex.rxjava3.core.Single

interface TerminalDrmApi {
    fun fetchTerminalListDrmidApl(deviceId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<IsValidAuthenticationUseCase.Result>
}
