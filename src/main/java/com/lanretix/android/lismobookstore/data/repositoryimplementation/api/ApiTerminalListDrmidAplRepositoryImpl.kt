/*
 * Turns the terminal-list API response into an authentication result for this device.
 * fetchTerminalListDrmidApl calls getTerminalListDrmidApl and maps the response. An OK status with
 * deviceId in the list gives Authorized. An OK status without the device, or the DRM ID bridge
 * error with drmidResult "E01004", gives RestartRequired. Every other case becomes
 * ConnectionError, and stream errors or a null api are reported as ConnectionError values rather
 * than Single errors.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.IsValidAuthenticationUseCase
import app.constant.CoreResultCode
import app.constant.ResponseCode
import io.reactivex.rxjava3.core.Single
import app.repository.TerminalDrmApi

/**
 * 端末一覧取得Apiの結果から認証状態を判定するクラス
 */
internal object ApiTerminalListDrmidAplRepositoryImpl : BaseApiRepository(), TerminalDrmApi {

    /**
     * True only if some entry's cdevid equals deviceId. A null anywhere in the chain, or an empty
     * list, gives false.
     */
    private fun isAuthorizeOnServer(response: GetTerminalListDrmidAplResponse, deviceId: String): Boolean {
        return response.retrievedData?.coreProcessingData?.terminalList?.any {
            it.cdevid == deviceId
        } ?: false
    }

    /**
     * Both the bridge-error result code and the exact drmidResult must match. The code alone falls
     * through to ConnectionError.
     */
    private fun isDrmIdBridgeError(response: GetTerminalListDrmidAplResponse): Boolean {
        return response.resultCode == CoreResultCode.CORE_RESP_CODE_ERROR_DRMIDBRIDGE.value
                && response.retrievedData?.coreProcessingData?.drmidResult ==
                "E01004"
    }

    override fun fetchTerminalListDrmidApl(
        deviceId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<IsValidAuthenticationUseCase.Result> {
        // A null api yields Single.just of a ConnectionError with NO_RESPONSE and a freshly built
        // ServerApiException.
        return api?.getTerminalListDrmidApl(sessionId, firebaseParam)
            ?.map { response ->
                response.retrievedData?.coreProcessingData?.terminalList?.let {
                    // These branches run only when terminalList is non-null. A bridge-error
                    // response without a terminal list therefore becomes ConnectionError, not
                    // RestartRequired.
                    when {
                        response.resultCode == ResponseCode.STATUS_OK.value -> {
                            // A deviceId missing from the list yields RestartRequired even on
                            // STATUS_OK.
                            if (isAuthorizeOnServer(response, deviceId)) {
                                IsValidAuthenticationUseCase.Result.Authorized
                            } else {
                                IsValidAuthenticationUseCase.Result.RestartRequired
                            }
                        }
                        // Checked only after the status was not OK.
                        isDrmIdBridgeError(response) -> {
                            IsValidAuthenticationUseCase.Result.RestartRequired
                        }
                        else -> IsValidAuthenticationUseCase.Result.ConnectionError(response.resultCode)
                    }
                } ?: IsValidAuthenticationUseCase.Result.ConnectionError(response.resultCode)
            }
            ?.onErrorReturn {
                // Catches any upstream error, including exceptions thrown inside map, and reports
                // NO_RESPONSE with the throwable attached.
                IsValidAuthenticationUseCase.Result.ConnectionError(ResponseCode.NO_RESPONSE.value, it)
            }
            ?: Single.just(
                IsValidAuthenticationUseCase.Result.ConnectionError(
                    ResponseCode.NO_RESPONSE.value,
                    ServerApiException(
                        CoreApiResponse(),
                        73728
                    )
                    )
                )
            }

}
