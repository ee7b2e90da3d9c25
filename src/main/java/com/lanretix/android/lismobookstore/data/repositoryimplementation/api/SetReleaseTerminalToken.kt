/*
 * Given a core token, builds the terminal release request. The body is the base fields plus
 * coreToken and cdevid, with an interceptor created from the same token. After putApiLog it sends
 * through sendErrorFirebaseSingle with a SetReleaseTerminalCall holding the body, interceptor and
 * timeout.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

import io.reactivex.rxjava3.core.SingleSource

internal class SetReleaseTerminalToken(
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
        // The field set matches the registration request, and only the call object and the code
        // passed to the sender differ.
        bodyList.add(Pair("cdevid", cdevid))

        val bodyMap = repository.getRequestBody(bodyList)

        //retrofitにインターセプターをセット
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // One timeout value feeds both putApiLog and SetReleaseTerminalCall.
        val timeout = 40L

        // Logging precedes sending. The 69632 given to sendErrorFirebaseSingle takes the slot
        // where read-end-page requests pass CORE_APICODE_A070.
        repository.putApiLog(scriptName, timeout)
        //情報を送信
        return repository.sendErrorFirebaseSingle(
            firebaseParam, 69632, bodyMap, interceptor,
            SetReleaseTerminalCall(
                repository, interfaceVersion, timeout, interceptor, scriptName, bodyMap,
                retErrorResponse
            )
        )
    }
}
