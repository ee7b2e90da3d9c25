/*
 * Queries the core API's contents-obtain endpoint with the shared sessionId and a list of content
 * IDs, and turns the reply into a download verdict for one ID, a filtered list of obtainable IDs,
 * or the raw response. All three methods read the api service from the base repository. When it is
 * null they return a failed Single holding a ServerApiException with an empty CoreApiResponse and
 * code 4096, and no request is made.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.ContentsObtainRepository
import app.usecase.CanDownloadItemUseCase.CanDownloadResult
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import app.constant.ApiCode
import app.constant.ResponseCode

internal object ApiContentsObtainActualRepositoryImpl : BaseApiRepository(),
    ContentsObtainRepository {

    /**
     * Transport errors are turned into a ConnectionError with NO_RESPONSE as result code and the
     * throwable attached, so the returned Single fails only when api is null.
     */
    override fun fetchContentsObtainActual(
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<CanDownloadResult> {
        val coreApiService = api

        val aidValue = aid.value
        return coreApiService?.getContentsObtainActual(sessionId, listOf(aidValue), firebaseParam)
            ?.map { response ->

                return@map when (response.resultCode) {
                    // Any result code other than OK becomes a ConnectionError carrying the
                    // server's code and result, tagged with the A010 API code.
                    ResponseCode.STATUS_OK.value -> {
                        // Available needs both hasAid and isPurchasedOrUnlimitedFound to hold for
                        // this ID. An OK reply that fails either check gives Unavailable, not an
                        // error.
                        if (response.hasAid(aidValue) && response.isPurchasedOrUnlimitedFound(
                                aidValue
                            )
                        ) CanDownloadResult.Available else CanDownloadResult.Unavailable
                    }
                    else -> CanDownloadResult.ConnectionError(
                        resultCode = response.resultCode,
                        apiCode = ApiCode.CORE_APICODE_A010.value,
                        result = response.result
                    )
                }
            }?.onErrorReturn { error ->
                CanDownloadResult.ConnectionError(
                    apiCode = ApiCode.CORE_APICODE_A010.value,
                    resultCode = ResponseCode.NO_RESPONSE.value,
                    throwable = error
                )
            } ?: Single.error(
            ServerApiException(
                coreApiResponse = CoreApiResponse(),
                apiCode = 4096
            )
        )
    }

    /**
     * Unlike the single-ID variant, a non-success reply fails the Single with a ServerApiException
     * wrapping that response. Kept IDs follow contentsInfo order.
     */
    override fun fetchExcludeContent(
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<String>> {
        val coreApiService = api
        return coreApiService?.getContentsObtainActual(sessionId, aidList, firebaseParam)
            ?.flatMap { response ->
                if (response.isSuccess) {
                    val contentsInfo = response.retrievedData?.contentsInfo
                    // Shadows the aidList parameter, which is only used for the request.
                    val aidList = mutableListOf<String>()
                    // Keep only visible contents that were purchased or are covered by a flat-rate plan
                    contentsInfo?.forEach { contentInfo ->
                        val hiddenValue = contentInfo.hiddenFlag
                        // The run block yields aid when kept and null otherwise, so only kept
                        // entries reach add. For example, flags "0", "0", "1" with hiddenFlag 0 is
                        // kept, but with hiddenFlag 1 it is dropped.
                        contentInfo?.run {
                            if ((purchasedFoundFlag == "1" || unlimitedFoundFlag == "1" || magazineUnlimitedFoundFlag == "1") && hiddenValue == 0) {
                                return@run aid
                            }
                            return@run null
                        }?.let { aidList.add(it) }
                    }

                    // This list is empty when contentsInfo is null or no entry matches.
                    return@flatMap Single.just(aidList)
                } else {
                    return@flatMap Single.error(
                        ServerApiException(
                            coreApiResponse = response,
                            apiCode = 4096
                        )
                    )
                }
            } ?: Single.error(
            ServerApiException(
                coreApiResponse = CoreApiResponse(),
                apiCode = 4096
            )
        )
    }

    /**
     * The response is passed through without checking resultCode, so callers must interpret it.
     */
    override fun fetchContentsObtainActual(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse> {
        val coreApiService = api
        return coreApiService?.getContentsObtainActual(
            sessionId,
            aidList.map { it.value },
            firebaseParam
        )
            ?: Single.error(
                ServerApiException(
                    coreApiResponse = CoreApiResponse(),
                    apiCode = 4096
                )
            )
    }
}
