package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface WishlistRepository {
    /**
     * Posts the given favorites and emits the SetCoreApiResponse for that request.
     */
    fun postWishlist(
        favorites: GetUserAttributeResponse.Favorites,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<SetCoreApiResponse>
}
