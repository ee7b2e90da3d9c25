/*
 * Fetches product info for a list of AIds across all categories. It returns a mutable
 * ProductItemInfo list paired with an Int in one Single.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

interface WishItemListRepository {

    fun fetchWishItemListInAllCategory(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<kotlin.Pair<MutableList<ProductItemInfo>, Int>>

}
