/*
 * Turns a core token into a sale list request: the token and any paging values go into the
 * repository's base body, an interceptor is made from the token, the API is logged with 40L, and
 * sendErrorFirebaseSingle wraps a SaleListRetryFunction that reuses the body and interceptor,
 * tagged with CORE_APICODE_A440.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSaleListResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * limitDataNum and offset are nullable, and a null value leaves its key out of the body rather
 * than sending an empty field.
 */
internal class SaleListCoreTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetSaleListResponse,
) : (String) -> SingleSource<out GetSaleListResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @param coreTokenStr coreTokenの文字列。
     * @return セール一覧取得APIのレスポンス。
     */
    override fun invoke(coreTokenStr: String): SingleSource<out GetSaleListResponse> {
        val bodyArray = repository.getCoreRequestBaseBody()
        bodyArray.add("coreToken" to coreTokenStr)
        // Example: limitDataNum = 20 and offset = null give coreToken, limitDataNum="20" and no
        // offset key; zero is not null, so 0 is still sent as "0".
        if (limitDataNum != null) {
            bodyArray.add("limitDataNum" to limitDataNum.toString())
        }
        if (offset != null) {
            bodyArray.add("offset" to offset.toString())
        }
        val body = repository.getRequestBody(bodyArray)

        // リトライをしてもインターセプタをつける場合
        val interceptor = repository.createCoreApiInterceptor(coreTokenStr, firebaseParam)

        // API情報の登録
        repository.putApiLog(scriptName, 40L)

        // Firebaseのエラーログも送る
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A440,
            body,
            interceptor,
            SaleListRetryFunction(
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
