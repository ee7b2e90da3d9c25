package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import jb.v_2

interface WishItemListRepository {

    /**
     * Takes AId values, not Strings, and yields the item list paired with an Int.
     */
    fun fetchWishItemListInAllCategory(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<kotlin.Pair<MutableList<ProductItemInfo>, Int>>

}
