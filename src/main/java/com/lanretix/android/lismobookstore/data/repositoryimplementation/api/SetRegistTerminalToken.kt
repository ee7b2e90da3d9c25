/*
 * Given a core token, builds the terminal registration request. The body is the base fields plus
 * coreToken and cdevid, and an interceptor is created from the same token. The request goes out
 * through sendErrorFirebaseSingle with a SetRegistTerminalCall carrying that body, interceptor and
 * timeout.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

import io.reactivex.rxjava3.core.SingleSource

internal class SetRegistTerminalToken(
    private val repository: ServerApiRepositoryImpl,
    private val cdevid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse,
) : Function1<String, SingleSource<out SetCoreApiResponse>> {
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        //ボディ部作成
        val bodyList = repository.getCoreRequestBaseBody()
        bodyList.add(Pair("coreToken", newCoreToken))
        bodyList.add(Pair("cdevid", cdevid))

        val bodyMap = repository.getRequestBody(bodyList)

        //retrofitにインターセプターをセット
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // The same timeout is logged and passed to SetRegistTerminalCall, so both see one value.
        val timeout = 40L

        // Logging happens before sendErrorFirebaseSingle is called. The 61440 passed there fills
        // the slot where read-end-page requests pass CORE_APICODE_A070, and bodyMap and
        // interceptor go to both the sender and the call object.
        repository.putApiLog(scriptName, timeout)
        //情報を送信
        return repository.sendErrorFirebaseSingle(
            firebaseParam, 61440, bodyMap, interceptor,
            SetRegistTerminalCall(
                repository, interfaceVersion, timeout, interceptor, scriptName, bodyMap,
                retErrorResponse
            )
        )
    }
}
