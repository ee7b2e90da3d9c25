/*
 * Hides or unhides one book on the core server, with the direction set by processClass. invoke
 * appends coreToken, processClass and aid to the base parameter list and converts it to a request
 * body. It passes that body through sendErrorFirebaseSingle with checkpoint CORE_APICODE_A410. The
 * executeCall is a HiddenBookCall that performs the request. The body, the 40-second timeout and
 * the CoreApiInterceptor are built once per invoke and shared by the wrapper and the call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.SingleSource

/**
 * 作品の非表示・非表示解除
 *
 * @param repository Data処理
 * @param processClass Process Class
 * @param aid aid
 * @param firebaseParam Firebase request logging data
 * @param scriptName Script Name
 * @param interfaceVersion Interface Version
 * @param retErrorResponse Error Response
 */
internal class HiddenBookFunction(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val aid: AId,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
) : (String) -> SingleSource<out SetCoreApiResponse> {
    /**
     * Each call builds a fresh request from the given token. The constructor arguments are fixed,
     * so repeated invokes differ only in coreToken.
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

        // The enum's value string selects hide or unhide, and the rest of the request is the same
        // for both.
        coreRequestBody.add(
            Pair(
                first = "processClass",
                second = this.processClass.value
            )
        )

        // The AId wrapper is unwrapped to its value string before it is sent.
        coreRequestBody.add(
            Pair(
                first = "aid",
                second = this.aid.value
            )
        )

        // Converted once, and this same body object goes to both the wrapper and HiddenBookCall.
        val requestBody = this.repository.getRequestBody(
            coreRequestBody = coreRequestBody
        )

        // One value feeds putApiLog and the call's Retrofit build, keeping the logged timeout
        // equal to the one used.
        val timeout = 40L

        // Created for this token and shared by the wrapper and the call, so both act on one
        // interceptor instance.
        val coreInterceptor = this.repository.createCoreApiInterceptor(
            coreToken = coreToken, firebaseParam = this.firebaseParam
        )

        // Logged as soon as invoke runs, before the wrapper's source is returned to the caller.
        this.repository.putApiLog(this.scriptName, timeout)
        // 作品の非表示・非表示解除関数
        return this.repository.sendErrorFirebaseSingle(
            firebaseParam = this.firebaseParam,
            checkPoint = ResultCodeRepositoryImpl.CORE_APICODE_A410,
            requestBody = requestBody,
            coreInterceptor = coreInterceptor,
            executeCall = HiddenBookCall(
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
