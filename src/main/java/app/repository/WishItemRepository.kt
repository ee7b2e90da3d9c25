package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface WishItemRepository {
    /**
     * Yields a GetUserAttributeResponse, not a list of items.
     */
    fun fetchWishItem(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<GetUserAttributeResponse>
}
