/*
 * Builds and sends the SetBookShelfDetail Core API request for a Core token handed in at invoke
 * time. invoke puts the token, process class, shelf id without hyphens and one data[] entry per
 * collection into the base body, then turns it into a request body and creates an interceptor tied
 * to that token. It stores a newly built client in
 * ServerApiRepositoryImpl.retrofitSetBookShelfDetail. It then passes
 * SetBookShelfDetailRequestFunction, which uses that client, to sendErrorFirebaseSingle.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 *ServerApiRepositoryImpl.setBookShelfDetail内で
 *CoreApiトークンを受け取り
 *(Function1<String, SingleSource<out SetCoreApiResponse>>)
 *として用いるLambda関数です。
 *
 *以下の処理を行います。
 * 1.SetBookShelfDetail APIのリクエストボディーを生成し、API呼び出しのSingleSourceを返却
 *
 * @param newCoreToken CoreApiトークン
 * @return SingleSource<SetCoreApiResponse>
 */
internal class SetBookShelfDetailTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val bookshelfId: String,
    private val collectionList: List<String>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: SetCoreApiResponse
) : Function1<String, SingleSource<out SetCoreApiResponse>> {

    /**
     * 1.SetBookShelfDetail APIのリクエストボディーを生成して返却
     *[リクエストボディーの項目]
     *  coreToken, processClass, bookshelfId(ハイフンを除去), data[](コレクションごと)
     * @param newCoreToken CoreApiトークン
     * @return SetCoreApiResponse
     */
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {

        val body = repository.getCoreRequestBaseBody()
        // The token comes from the invoke argument, not a stored field, so each call gets a body
        // and interceptor for whatever token it is given.
        body.add(Pair("coreToken", newCoreToken))

        body.add(Pair("processClass", processClass.value))
        // Hyphens are removed, so for example "ab-cd-ef" is sent as "abcdef".
        body.add(
            Pair(
                "bookshelfId",
                bookshelfId.replace(
                    "-",
                    ""
                )
            )
        )

        // An empty list adds no data[] pair, which is the same result forEach alone would give.
        if (collectionList.isNotEmpty()) {
            collectionList.forEach {
                // The data[] key repeats once per collection, in list order, so the server
                // receives an array field.
                body.add(Pair("data[]", it))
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
        ServerApiRepositoryImpl.retrofitSetBookShelfDetail = repository
            .buildRetrofitForCore(
                interfaceVersion,
                40L,
                listOf(coreApiInterceptor)
            )
        // Logs the script name with the same 40L value that was given to buildRetrofitForCore as
        // the timeout.
        repository.putApiLog(scriptName, 40L)
        // The request function is passed but not invoked here, so sendErrorFirebaseSingle decides
        // when it runs; CORE_APICODE_A500 is the code used for this API.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A500,
            requestBody,
            coreApiInterceptor,
            SetBookShelfDetailRequestFunction(
                repository,
                scriptName,
                requestBody,
                coreApiInterceptor,
                retErrorResponse
            )
        )
    }
}
