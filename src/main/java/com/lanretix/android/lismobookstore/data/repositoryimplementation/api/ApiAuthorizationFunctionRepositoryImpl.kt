/*
 * Performs terminal registration and release calls against the shared api. Each method sends
 * sessionId, the device id cDevId and the analytics parameter object, then maps the raw response
 * into an app.model type. The two get calls build fuller models, while the three set calls keep
 * only resultCode in a CoreApiResult. Upstream errors pass through the map unchanged. Only a null
 * api produces a ServerApiException, and each method uses its own code.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.model.CoreApiResult
import app.model.RegistTerminalDrmid
import app.model.ReleaseTerminalDrmid
import app.repository.DrmTerminalRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * As a shared object, this repository holds no state of its own; api and sessionId come from
 * BaseApiRepository.
 */
object ApiAuthorizationFunctionRepositoryImpl :
    BaseApiRepository(), DrmTerminalRepository {

    // Each call maps its response to a domain model; without an api it fails with its own error code
    override fun getRegistTerminalDrmid(
        cDevId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RegistTerminalDrmid> {
        // The constructor arguments are positional, so the four response fields must stay in this
        // order.
        return api?.getRegistTerminalDrmid(sessionId, cDevId, firebaseParam)?.map { registTerminalDrmid ->
            RegistTerminalDrmid(
                registTerminalDrmid.registTerminalCode,
                registTerminalDrmid.drmidResult,
                registTerminalDrmid.mbbs,
                registTerminalDrmid.resultCode
            )
        } ?: Single.error(ServerApiException(CoreApiResponse(), 0xE000))
    }

    override fun getReleaseTerminalDrmid(
        cDevId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<ReleaseTerminalDrmid> {
        // This response exposes drmid result and mbbs through getter methods but resultCode as a
        // property, and the model takes these three fields only.
        return api?.getReleaseTerminalDrmid(sessionId, cDevId, firebaseParam)?.map { releaseTerminalDrmid ->
            ReleaseTerminalDrmid(
                releaseTerminalDrmid.getDrmidResult(),
                releaseTerminalDrmid.getMbbs(),
                releaseTerminalDrmid.resultCode
            )
        } ?: Single.error(ServerApiException(CoreApiResponse(), 0x10000))
    }

    override fun setRegistTerminal(
        cDevId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<CoreApiResult> {
        // Every field of the response except resultCode is dropped here.
        return api?.setRegistTerminal(sessionId, cDevId, firebaseParam)?.map {
            CoreApiResult(it.resultCode)
        } ?: Single.error(ServerApiException(CoreApiResponse(), 0xF000))
    }

    override fun setReleaseTerminal(
        cDevId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<CoreApiResult> {
        // Same mapping as setRegistTerminal, but a null api reports 0x11000 instead of 0xF000.
        return api?.setReleaseTerminal(sessionId, cDevId, firebaseParam)?.map {
            CoreApiResult(it.resultCode)
        } ?: Single.error(ServerApiException(CoreApiResponse(), 0x11000))
    }

    override fun setReleaseTerminalOverlapDrmid(
        cDevId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<CoreApiResult> {
        // This call also maps only resultCode, and a null api reports 0x14000.
        return api?.setReleaseTerminalOverlapDrmid(sessionId, cDevId, firebaseParam)?.map {
            CoreApiResult(it.resultCode)
        } ?: Single.error(ServerApiException(CoreApiResponse(), 0x14000))
    }
}
