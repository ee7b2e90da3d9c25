package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface ItemDetailRepository {
    /**
     * The result itself is nullable, unlike fetchItemDetailList, so check for null before using
     * it.
     */
    fun fetchItemDetail(
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<GetBookInfoResponse>?

    fun fetchItemDetailList(
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<MutableList<ProductItemInfo>>
}
