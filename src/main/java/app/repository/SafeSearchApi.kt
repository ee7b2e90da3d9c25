/*
 * Declares the remote read and write of the safe search setting; both calls take Firebase event
 * parameters.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface SafeSearchApi {
    fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse>
    /**
     * The attribute is sent as a String, and the Completable returns no response body.
     */
    fun postSafeSearchSetting(userAttribute: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
}
