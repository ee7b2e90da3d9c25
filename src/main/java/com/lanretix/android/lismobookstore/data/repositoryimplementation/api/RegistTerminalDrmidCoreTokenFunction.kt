/*
 * Turns a core token into a terminal DRMID registration request: it adds the token and cdevid to
 * the repository's base body, makes a core API interceptor from the same token, logs the API with
 * 40L, and returns sendErrorFirebaseSingle wrapping a RegistTerminalDrmidCallLambda that reuses
 * that body and interceptor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRegistTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Holds every input except the core token, so an instance can be passed on as a (String) ->
 * SingleSource function and run once a token is available.
 */
internal class RegistTerminalDrmidCoreTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val cdevid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetRegistTerminalDrmidResponse,
) : (String) -> SingleSource<out GetRegistTerminalDrmidResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @param coreTokenStr coreTokenの文字列。
     * @return 端末DRMID登録APIのレスポンス。
     */
    override fun invoke(coreTokenStr: String): SingleSource<out GetRegistTerminalDrmidResponse> {
        val bodyArray = repository.getCoreRequestBaseBody()
        bodyArray.add("coreToken" to coreTokenStr)
        bodyArray.add("cdevid" to cdevid)
        // The body is built once, so the Firebase wrapper and the call object send identical
        // entries.
        val body = repository.getRequestBody(bodyArray)

        // リトライをしてもインターセプタをつける場合
        val interceptor = repository.createCoreApiInterceptor(coreTokenStr, firebaseParam)

        // API情報の登録
        repository.putApiLog(scriptName, 40L)

        // Firebaseのエラーログも送る
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            57344,
            body,
            interceptor,
            RegistTerminalDrmidCallLambda(
                repository,
                interfaceVersion,
                40L,
                interceptor,
                scriptName,
                body,
                retErrorResponse
            )
        )
    }
}
