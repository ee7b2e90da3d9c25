/*
 * Turns a core token into a star info list request: the token, optional paging values and optional
 * collection ids go into the repository's base body, an interceptor is made from the token, the
 * API is logged with 40L, and sendErrorFirebaseSingle wraps a StarInfoRetryFunction that reuses
 * that body and interceptor, tagged with CORE_APICODE_A340.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetStarInfoResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class StarInfoCoreTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val collectionIdList: List<String>?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetStarInfoResponse,
) : (String) -> SingleSource<out GetStarInfoResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @param coreTokenStr coreTokenの文字列。
     * @return スター情報一覧のレスポンス。
     */
    override fun invoke(coreTokenStr: String): SingleSource<out GetStarInfoResponse> {
        // ボディ作成
        val bodyArray = repository.getCoreRequestBaseBody()
        bodyArray.add("coreToken" to coreTokenStr)

        // Null paging values are left out of the body; zero is not null, so it is sent as "0".
        if (limitDataNum != null) {
            bodyArray.add("limitDataNum" to limitDataNum.toString())
        }
        if (offset != null) {
            bodyArray.add("offset" to offset.toString())
        }
        // A null list and an empty list both skip the key; otherwise the ids join into one
        // comma-separated value, so ["a", "b"] becomes collectionId="a,b".
        if (!collectionIdList.isNullOrEmpty()) {
            bodyArray.add("collectionId" to collectionIdList.joinToString(",", transform = StarInfoCollectionIdFunction))
        }

        // The body is built once, so the wrapper and the retry function send identical entries.
        val body = repository.getRequestBody(bodyArray)

        // リトライをしてもインターセプタをつける場合
        val interceptor = repository.createCoreApiInterceptor(coreTokenStr, firebaseParam)

        // API情報の登録
        repository.putApiLog(scriptName, 40L)

        // Firebaseのエラーログも送る
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A340,
            body,
            interceptor,
            StarInfoRetryFunction(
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
