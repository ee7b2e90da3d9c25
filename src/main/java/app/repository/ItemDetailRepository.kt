/*
 * Fetches item details by aid: either one GetBookInfoResponse, or a mutable ProductItemInfo list
 * for many aids.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface ItemDetailRepository {
    /**
     * The return type is nullable, so callers must handle null in place of the Single. The list
     * call below returns a non-null Single.
     */
    fun fetchItemDetail(
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse>?

    fun fetchItemDetailList(
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<ProductItemInfo>>
}
