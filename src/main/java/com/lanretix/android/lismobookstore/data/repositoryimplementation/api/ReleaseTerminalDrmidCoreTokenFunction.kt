/*
 * Turns a core token into a terminal DRMID release request: it adds the token and cdevid to the
 * repository's base body, makes a core API interceptor from the same token, logs the API with 40L,
 * and returns sendErrorFirebaseSingle wrapping a ReleaseTerminalDrmidRetryFunction that reuses
 * that body and interceptor with a 40L timeout.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReleaseTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Captures every input except the core token, which arrives through invoke, so this object can be
 * handed on as a (String) -> SingleSource function.
 */
internal class ReleaseTerminalDrmidCoreTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val cdevid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetReleaseTerminalDrmidResponse,
) : (String) -> SingleSource<out GetReleaseTerminalDrmidResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @param coreTokenStr coreTokenの文字列。
     * @return ドメイン認証解除のレスポンス。
     */
    override fun invoke(coreTokenStr: String): SingleSource<out GetReleaseTerminalDrmidResponse> {

        val bodyArray = repository.getCoreRequestBaseBody()
        bodyArray.add("coreToken" to coreTokenStr)
        bodyArray.add("cdevid" to cdevid)
        // The body is built once and passed both to the wrapper and to the retry function.
        val body = repository.getRequestBody(bodyArray)

        // リトライをしてもインターセプタをつける場合
        val interceptor = repository.createCoreApiInterceptor(coreTokenStr, firebaseParam)

        // API情報の登録
        repository.putApiLog(scriptName, 40L)

        // Firebaseのエラーログも送る
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            65536,
            body,
            interceptor,
            ReleaseTerminalDrmidRetryFunction(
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
