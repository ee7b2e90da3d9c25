package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

/**
 * Takes the auOneToken as a plain String.
 */
interface TokenRepository {

    /**
     * トークン取得API
     */
    fun fetchToken(
        auOneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<GetCoreTokenResponse>
}
