/*
 * Adds, removes and pages through stars by calling the API service held by BaseApiRepository, with
 * each call wrapped in an RxJava Single. postStar and deleteStar share one shape: each calls
 * setStarInfo with ADD or DELETE and passes the result on. If the call fails, or if api is null,
 * they emit a ServerApiException coded CORE_APICODE_A350. fetchStar requests pages of
 * LIMIT_DATA_NUM entries starting at the caller's offset. It turns a response whose isSuccess is
 * false into a ServerApiException coded CORE_APICODE_A340.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetStarInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.StarApi

/**
 * ApiStarRepositoryImpl
 * スター登録/取得関係のApi処理を集約したクラス
 */
internal object ApiStarRepositoryImpl : BaseApiRepository(), StarApi {
    // 1回あたりの取得件数
    private const val LIMIT_DATA_NUM = 25

    /**
     * Removes the star for collectionId by sending setStarInfo with ProcessClass.DELETE.
     */
    override fun deleteStar(
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // Single.create lets the inner subscription's Disposable go to emitter.setDisposable, so
        // disposing the returned Single also cancels the request. A null api makes the chain null,
        // and the elvis then emits the A350 error.
        return Single.create { emitter ->
            api?.setStarInfo(
                sessionId,
                ApiServiceEntity.ProcessClass.DELETE,
                collectionId,
                firebaseParam
            )?.subscribe({
                // Unlike fetchStar, this emits the response without checking isSuccess, so callers
                // must inspect it themselves.
                emitter.onSuccess(it)
            }, {
                // There is no server response here, so an empty CoreApiResponse is wrapped and the
                // original throwable is passed along.
                emitter.onError(ServerApiException(
                    CoreApiResponse(),
                    ResultCodeRepositoryImpl.CORE_APICODE_A350, it))
            })?.let(emitter::setDisposable) ?:
            emitter.onError(ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A350))
        }
    }

    /**
     * For example, offset 50 asks for up to 25 entries starting at position 50. The caller
     * advances offset by the page size.
     */
    override fun fetchStar(
        offset: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetStarInfoResponse> {
        // A null api gives an immediate A340 error wrapping an empty CoreApiResponse.
        return api?.run {
            // Errors raised by getStarInfo itself pass through unwrapped. Only responses that
            // arrive with isSuccess false become ServerApiException, and those keep the server's
            // response.
            getStarInfo(
                sessionId,
                LIMIT_DATA_NUM,
                offset,
                firebaseParam = firebaseParam
            ).flatMap { response ->
                if (response.isSuccess) Single.just(response)
                else Single.error(ServerApiException(
                    response,
                    ResultCodeRepositoryImpl.CORE_APICODE_A340))
            }
        } ?: Single.error(ServerApiException(
            CoreApiResponse(),
            ResultCodeRepositoryImpl.CORE_APICODE_A340))
    }

    /**
     * Mirrors deleteStar but uses ProcessClass.ADD. Both report CORE_APICODE_A350, so the code
     * alone does not tell an add failure from a delete failure.
     */
    override fun postStar(
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        return Single.create { emitter ->
            api?.setStarInfo(
                sessionId,
                ApiServiceEntity.ProcessClass.ADD,
                collectionId,
                firebaseParam
            )?.subscribe({
                emitter.onSuccess(it)
            }, {
                emitter.onError(ServerApiException(
                    CoreApiResponse(),
                    ResultCodeRepositoryImpl.CORE_APICODE_A350, it))
            })?.let(emitter::setDisposable) ?:
            emitter.onError(ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A350))
        }
    }

}
