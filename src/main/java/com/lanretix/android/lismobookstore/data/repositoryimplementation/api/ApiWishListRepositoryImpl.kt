/*
 * Saves the user's favorites list to the server as a JSON user attribute and returns the call as
 * an RxJava Single. postWishlist chooses what to serialize and sends it through api with sessionId
 * and the FAVORITES info type. Request failures and a null api are both reported with a
 * ServerApiException carrying CORE_APICODE_A230.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Single
import app.repository.WishlistRepository

object ApiWishListRepositoryImpl : BaseApiRepository(), WishlistRepository {

    /**
     * Throwing inside onErrorReturn means no fallback value is emitted: a failed request still
     * ends in an error, which now carries a ServerApiException with CORE_APICODE_A230 and the
     * original cause.
     */
    override fun postWishlist(
        favorites: GetUserAttributeResponse.Favorites,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        return api?.setUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.FAVORITES,
            // an empty favorites object is sent when there are no favorites
            userAttribute = if (favorites != null && favorites.favorite?.isNotEmpty() == true) {
                // A non-empty list is serialized as it is. KotlinJsonAdapterFactory lets Moshi
                // handle the Kotlin class by reflection, and a new Moshi instance is built on
                // every call.
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(GetUserAttributeResponse.Favorites::class.java).toJson(favorites)
            } else {
                // A null or empty favorite list sends the JSON of a default EmptyFavorites
                // instance instead.
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(GetUserAttributeResponse.EmptyFavorites::class.java)
                    .toJson(GetUserAttributeResponse.EmptyFavorites())
            },
            firebaseParam = firebaseParam
        )?.onErrorReturn { e ->
            throw ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A230,
                e
            )
        }
            ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A230))
    }
}
