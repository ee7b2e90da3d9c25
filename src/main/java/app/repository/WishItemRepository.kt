/*
 * Fetches a GetUserAttributeResponse in a Single, taking only the Firebase event parameters as
 * input.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface WishItemRepository {
    fun fetchWishItem(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserAttributeResponse>
}
