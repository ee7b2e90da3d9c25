package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.IsValidAuthenticationUseCase
import jb.v_2

interface TerminalDrmApi {
    /**
     * Answers with IsValidAuthenticationUseCase.Result for the given deviceId.
     */
    fun fetchTerminalListDrmidApl(deviceId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<IsValidAuthenticationUseCase.Result>
}
