/*
 * Sends the content-download result notice for one aid to the core server. invoke turns the core
 * token and the constructor arguments into key/value pairs and converts them to a request body. It
 * passes that body, a 40-second timeout and one CoreApiInterceptor to sendErrorFirebaseSingle. The
 * wrapper's executeCall is a DownloadContentsSrvcCall, which builds the core Retrofit client and
 * performs the request.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * コンテンツダウンロード実行通知
 *
 * @param repository Data処理
 * @param aid aid
 * @param sampleFlag Sample Flag
 * @param downloadResult Download Result
 * @param firebaseParam Firebase request logging data
 * @param scriptName Script Name
 * @param interfaceVersion Interface Version
 * @param retErrorResponse Error Response
 */
internal class DownloadContentsSrvcFunction(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val sampleFlag: ApiServiceEntity.SampleFlag,
    private val downloadResult: Int,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
) : (String) -> SingleSource<out SetCoreApiResponse> {
    /**
     * Appends to the base list in a fixed order: coreToken, aid, fileType, downloadResult. The
     * sample flag is sent under the key fileType as its value string. downloadResult is sent as
     * decimal text, so 0 becomes "0".
     */
    override fun invoke(coreToken: String): SingleSource<out SetCoreApiResponse> {
        // 引数設定
        val coreRequestBody = this.repository.getCoreRequestBaseBody()
        // coreToken
        coreRequestBody.add(
            Pair(
                first = "coreToken",
                second = coreToken
            )
        )
        // aid
        coreRequestBody.add(
            Pair(
                first = "aid",
                second = this.aid
            )
        )
        // sampleFlag
        coreRequestBody.add(
            Pair(
                first = "fileType",
                second = this.sampleFlag.value
            )
        )
        // downloadResult
        coreRequestBody.add(
            Pair(
                first = "downloadResult",
                second = this.downloadResult.toString()
            )
        )

        // Built once and reused: the same body goes to the wrapper for reporting and to the call
        // for sending.
        val requestBody = this.repository.getRequestBody(
            coreRequestBody = coreRequestBody
        )
        // This single value feeds both putApiLog and the call's Retrofit build, so the logged
        // timeout matches the one applied.
        val timeout = 40L
        // Created on each invoke with this token, then shared by the wrapper and
        // DownloadContentsSrvcCall so both see the same interceptor instance.
        val coreInterceptor = this.repository.createCoreApiInterceptor(
            coreToken = coreToken,
            firebaseParam = this.firebaseParam
        )
        // Logged as soon as invoke runs. The checkpoint below is given as the literal 20480.
        this.repository.putApiLog(this.scriptName, timeout)
        // コンテンツダウンロード実行通知関数
        return this.repository.sendErrorFirebaseSingle(
            firebaseParam = this.firebaseParam,
            checkPoint = 20480,
            requestBody = requestBody,
            coreInterceptor = coreInterceptor,
            executeCall = DownloadContentsSrvcCall(
                repository = this.repository,
                interfaceVersion = this.interfaceVersion,
                timeout = timeout,
                coreApiInterceptor = coreInterceptor,
                scriptName = this.scriptName,
                requestBody = requestBody,
                retErrorResponse = this.retErrorResponse
            )
        )
    }
}
