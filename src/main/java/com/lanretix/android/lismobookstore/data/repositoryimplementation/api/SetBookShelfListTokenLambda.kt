/*
 * Builds the SetBookShelfList Core API request for a Core token handed in at invoke time. invoke
 * puts the token, the process class and one data[] entry per ShelfListParameter into the base
 * body, then converts it to a request body and makes an interceptor tied to that token. It stores
 * a new client in ServerApiRepositoryImpl.retrofitSetBookShelfList. SetBookShelfListCall reads
 * that field, and it is passed to sendErrorFirebaseSingle only after the assignment.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 *ServerApiRepositoryImpl.setBookShelfList内で
 *CoreApiトークンを受け取り
 *(Function1<String, SingleSource<out SetCoreApiResponse>>)
 *として用いるLambda関数です。
 *
 *以下の処理を行います。
 * 1.SetBookShelfList APIのリクエストボディーを生成し、API呼び出しのSingleSourceを返却
 *
 * @param newCoreToken CoreApiトークン
 * @return SingleSource<SetCoreApiResponse>
 */
internal class SetBookShelfListTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass2,
    private val requestData: List<ApiServiceEntity.ShelfListParameter>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: SetCoreApiResponse
)
    : Function1<String, SingleSource<out SetCoreApiResponse>> {

    /**
     * 1.SetBookShelfList APIのリクエストボディーを生成して返却
     *[リクエストボディーの項目]
     *  coreToken, processClass, data[](ShelfListParameterごと)
     * @param newCoreToken CoreApiトークン
     * @return SetCoreApiResponse
     */
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        val body = repository.getCoreRequestBaseBody()
        body.add(Pair("coreToken", newCoreToken))
        // processClass here is a ProcessClass2, not the ProcessClass that the shelf-detail and
        // cart requests use.
        body.add(Pair("processClass", processClass.value))

        // With no parameters, no data[] pair is added and the request carries only the base
        // fields, the token and the process class.
        if (requestData.isNotEmpty()) {
            requestData.forEach {
                // Each parameter is turned into text by its own getString(); the data[] key
                // repeats once per parameter, in list order.
                body.add(Pair("data[]", it.getString()))
            }
        }
        val requestBody = repository.getRequestBody(
            body
        )

        val coreApiInterceptor = repository.createCoreApiInterceptor(
            newCoreToken,
            firebaseParam
        )

        // The client is kept in a static field and built anew on each invoke, with this
        // interceptor and interfaceVersion.
        ServerApiRepositoryImpl.retrofitSetBookShelfList = repository.buildRetrofitForCore(
            interfaceVersion,
            40L,
            listOf(coreApiInterceptor)
        )

        // The 40L logged here matches the timeout given to buildRetrofitForCore just above.
        repository.putApiLog(scriptName, 40L)
        // CORE_APICODE_A470 is the code used for this API, and the same requestBody and
        // interceptor go both to sendErrorFirebaseSingle and to the call object.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A470,
            requestBody,
            coreApiInterceptor,
            SetBookShelfListCall(
                repository,
                scriptName,
                requestBody,
                coreApiInterceptor,
                retErrorResponse
            )
        )
    }
}
