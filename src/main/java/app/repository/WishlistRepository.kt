/*
 * Declares posting a user's favorites to the wishlist and emitting the response as a Single.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface WishlistRepository {
    /**
     * firebaseParam is required, as it is in the other repositories here that return API
     * responses.
     */
    fun postWishlist(
        favorites: GetUserAttributeResponse.Favorites,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>
}
