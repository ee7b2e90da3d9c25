/*
 * Forwards requests to hide either a single book, keyed by AId, or a whole collection, keyed by
 * CollectionId, to the shared api that BaseApiRepository provides. Each call also passes the
 * current sessionId and the analytics parameter object. Both overloads report failure the same
 * way: an error from the api stream becomes a ServerApiException with code 0x24000 that keeps the
 * original cause, and a null api gives a failed Single with the same code but no cause.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.HiddenBookRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

/**
 * As an object, one instance serves every caller, and each call reads api and sessionId from the
 * base class when it runs.
 */
object ApiAddHiddenBookRepositoryImpl :
    BaseApiRepository(), HiddenBookRepository {

    override fun setHiddenBook(
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // Any upstream error is rethrown wrapped in a ServerApiException; a missing api yields the same error code
        return api?.setHiddenBook(sessionId, processClass, aid, firebaseParam)
            ?.onErrorReturn { throw ServerApiException(CoreApiResponse(), 0x24000, it) }
            ?: run { Single.error(ServerApiException(CoreApiResponse(), 0x24000)) }
    }

    /**
     * This mirrors the AId overload, error code included, so the code alone cannot tell a caller
     * which overload failed.
     */
    override fun setHiddenBook(
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // Throwing inside onErrorReturn makes the Single fail with the wrapped exception instead
        // of emitting a fallback value.
        return api?.setHiddenBook(sessionId, processClass, collectionId, firebaseParam)
            ?.onErrorReturn { throw ServerApiException(CoreApiResponse(), 0x24000, it) }
            ?: run { Single.error(ServerApiException(CoreApiResponse(), 0x24000)) }
    }
}
