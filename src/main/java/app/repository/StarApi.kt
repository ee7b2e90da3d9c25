/*
 * Declares three remote star calls: a fetch paged by offset, plus add and delete by collection id.
 * Each takes Firebase event parameters.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetStarInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface StarApi {

    fun fetchStar(offset: Int, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetStarInfoResponse>
    fun postStar(collectionId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<SetCoreApiResponse>
    /**
     * postStar and deleteStar both answer with a SetCoreApiResponse.
     */
    fun deleteStar(collectionId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<SetCoreApiResponse>

}
