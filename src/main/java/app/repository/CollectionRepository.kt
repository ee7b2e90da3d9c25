/*
 * Declares collection calls. Each one takes a FirebaseEventParameterRepositoryImpl and returns its
 * result in a Single. Collections are identified by plain String ids.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface CollectionRepository {
    /**
     * threadNum is passed with the id list, and the whole request returns a single list of
     * GetCollectionResponse.
     */
    fun fetchCollection(
        collectionIdList: List<String>,
        threadNum: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetCollectionResponse>>

    fun postFollowCollection(
        processClass: ApiServiceEntity.ProcessClass,
        collectionIdList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * This overload is chosen by passing one collection id String, and its result is a pair of
     * Booleans.
     */
    fun fetchFollowCollection(
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<kotlin.Pair<Boolean, Boolean>>

    /**
     * This overload is chosen by passing offset and limit Ints instead of an id. Its result pairs
     * an Int with a list of id Strings.
     */
    fun fetchFollowCollection(
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<kotlin.Pair<Int, List<String>>>
}
