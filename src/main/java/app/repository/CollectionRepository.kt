package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface CollectionRepository {
    /**
     * threadNum comes from the caller together with the id list. One response comes back per list
     * entry type.
     */
    fun fetchCollection(
        collectionIdList: List<String>,
        threadNum: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<List<GetCollectionResponse>>

    fun postFollowCollection(
        processClass: ApiServiceEntity.ProcessClass,
        collectionIdList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<SetCoreApiResponse>

    /**
     * This single-id overload yields a pair of Booleans.
     */
    fun fetchFollowCollection(
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<kotlin.Pair<Boolean, Boolean>>

    /**
     * The paged overload yields an Int paired with a list of id strings. offset and limit are
     * non-null here.
     */
    fun fetchFollowCollection(
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<kotlin.Pair<Int, List<String>>>
}
