/*
 * Exchanges an auOneToken String for a GetCoreTokenResponse returned in a Single. The call also
 * takes the Firebase event parameters.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface TokenRepository {

    /**
     * トークン取得API
     */
    fun fetchToken(
        auOneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse>
}
