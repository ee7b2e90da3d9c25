/*
 * Builds and sends the read-end-page request once a core token is known. invoke assembles the form
 * fields, creates an interceptor from that token, logs the call and passes everything to
 * sendErrorFirebaseSingle with a SetReadEndPageCall that performs the request. The one token
 * reaches both the body and the interceptor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl

import io.reactivex.rxjava3.core.SingleSource

internal class SetReadEndPageToken(
    private val repository: ServerApiRepositoryImpl,
    private val num: Int,
    private val dataClass: ApiServiceEntity.DataClass,
    private val readEndPageList: List<ApiServiceEntity.ReadEndPage>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse,
) : Function1<String, SingleSource<out SetCoreApiResponse>> {
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        //ボディ部作成
        val bodyList = repository.getCoreRequestBaseBody()
        bodyList.add(Pair("coreToken", newCoreToken))
        // num is sent as its decimal text, so 3 becomes "3".
        bodyList.add(Pair("num", num.toString()))
        // A null dataClass value leaves the dataClass field out of the body.
        dataClass.value?.let { data ->
            bodyList.add(Pair("dataClass", data))
        }
        // Each entry adds its own "data[]" pair in list order, formatted for the same dataClass.
        // An empty list adds none, and two entries yield two "data[]" pairs.
        readEndPageList.let {
            it.forEach { data ->
                bodyList.add(Pair("data[]", data.getRequestString(dataClass)))
            }
        }

        val bodyMap = repository.getRequestBody(bodyList)

        //retrofitにインターセプターをセット
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // This one value is both logged by putApiLog and given to SetReadEndPageCall, so the
        // logged timeout matches the one the request uses.
        val timeout = 40L

        repository.putApiLog(scriptName, timeout)
        //情報を送信
        return repository.sendErrorFirebaseSingle(
            firebaseParam, ResultCodeRepositoryImpl.CORE_APICODE_A070, bodyMap,
            interceptor,
            SetReadEndPageCall(
                repository, interfaceVersion, timeout, interceptor, scriptName, bodyMap,
                retErrorResponse
            )
        )
    }
}
