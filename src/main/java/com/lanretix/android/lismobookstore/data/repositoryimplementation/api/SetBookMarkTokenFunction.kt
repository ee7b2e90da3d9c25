/*
 * Prepares a bookmark-setting request for a given core token and defers the call to
 * SetBookMarkRequestFunction. invoke appends the token, book ID, process-class value, bookmark
 * name and position, then the optional update time, to the repository's base parameters. It
 * encodes them into a body, creates a token-bound interceptor and logs the script with a 40-second
 * timeout. Everything is then handed to sendErrorFirebaseSingle under CORE_APICODE_A090.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * 書籍しおり設定
 * @param
 * 1.coreToken:string コアトークン
 * 2.aid:string 書籍ID
 * 3.processClass:string 処理区分
 * 4.bookmarkName:string ブックマーク名
 * 5.bookmarkPos:string ブックマーク位置
 * 6.userUpdateDatetime:string ユーザ更新日時(オプション)
 **/
internal class SetBookMarkTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val processClass: ApiServiceEntity.ProcessClass2,
    private val bookmarkName: String?,
    private val bookmarkPos: String,
    private val userUpdateDatetime: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
) : Function1<String, SingleSource<out SetCoreApiResponse>> {
    /**
     * The parameters are built fresh on each call, so the order below is the order in the body.
     */
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        val list = repository.getCoreRequestBaseBody()
        list.add(Pair("coreToken", newCoreToken))
        list.add(Pair("aid", aid))
        list.add(Pair("processClass", processClass.value))
        // A null or empty name is never sent; the fixed placeholder text replaces it, so the
        // server always receives a non-empty bookmarkName.
        if (bookmarkName.isNullOrEmpty()) {
            list.add(Pair("bookmarkName", "ブックマーク名無し"))
        } else {
            // isNullOrEmpty returned false, so Kotlin treats bookmarkName as non-null here.
            list.add(Pair("bookmarkName", bookmarkName))
        }
        list.add(Pair("bookmarkPos", bookmarkPos))
        // 未設定の場合は、追加の対象外
        if (userUpdateDatetime.isNotEmpty()) {
            list.add(Pair("userUpdateDatetime", userUpdateDatetime))
        }

        val postData = repository.getRequestBody(list)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The same value bounds the request function's Retrofit timeout and goes to the API log.
        val maxTimeoutSecond = 40L
        repository.putApiLog(scriptName, maxTimeoutSecond)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A090,
            postData,
            coreApiInterceptor,
            SetBookMarkRequestFunction(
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
