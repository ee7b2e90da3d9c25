/*
 * Prepares the user-subscription request for a given core token and defers the call to
 * GetUserSubscriptionServiceRequestFunction. invoke adds the token, and the magazine flag only
 * when one was supplied, to the repository's base parameters. It turns them into a body, creates a
 * token-bound interceptor and logs the script with its timeout. It then passes the body and
 * interceptor both to sendErrorFirebaseSingle and to the request function, so reporting and the
 * call share them.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserSubscriptionServiceResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * ユーザ契約情報を取得
 * @param
 * 1.coreToken:string コアトークン
 * 2.magazineFlg:string マガジン利用フラグ
 **/
internal class GetUserSubscriptionServiceTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val magazineFlg: ApiServiceEntity.MagazineFlag?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetUserSubscriptionServiceResponse
) : Function1<String, SingleSource<out GetUserSubscriptionServiceResponse>> {
    /**
     * Runs once per token; nothing is cached between invocations.
     */
    override fun invoke(newCoreToken: String): SingleSource<out GetUserSubscriptionServiceResponse> {
        val list = repository.getCoreRequestBaseBody()
        list.add(Pair("coreToken", newCoreToken))
        // With a null flag the magazineFlg parameter is left out of the body entirely rather than
        // sent empty.
        magazineFlg?.run {
            list.add(Pair("magazineFlg", value))
        }

        val postData = repository.getRequestBody(list)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // This 40-second value feeds both the API log and the Retrofit timeout of the request
        // function.
        val maxTimeoutSecond = 40L
        repository.putApiLog(scriptName, maxTimeoutSecond)
        // Unlike the sibling functions, the API code here is passed as a literal rather than
        // through a ResultCodeRepositoryImpl constant.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            40960,
            postData,
            coreApiInterceptor,
            GetUserSubscriptionServiceRequestFunction(
                repository,
                interfaceVersion,
                maxTimeoutSecond,
                coreApiInterceptor,
                scriptName,
                postData,
                retErrorResponse
            )
        )
    }
}
