/*
 * Builds the SetCartInfo Core API request for a Core token handed in at invoke time. invoke adds
 * the token, the process class and, when there are any, all aids as a single comma-separated
 * field. It then builds the request body and an interceptor tied to that token, and stores a new
 * client in ServerApiRepositoryImpl.retrofitSetCartInfo before passing SetCartInfoCall to
 * sendErrorFirebaseSingle. Unlike the shelf requests, the aids share one field instead of
 * repeating a data[] key.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 *ServerApiRepositoryImpl.setCartInfo内で
 *CoreApiトークンを受け取り
 *(Function1<String, SingleSource<out SetCoreApiResponse>>)
 *として用いるLambda関数です。
 *
 *以下の処理を行います。
 * 1.SetCartInfo APIのリクエストボディーを生成し、API呼び出しのSingleSourceを返却
 *
 * @param newCoreToken CoreApiトークン
 * @return SingleSource<SetCoreApiResponse>
 */
internal class SetCartInfoTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val aidList: List<String>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: SetCoreApiResponse
) : Function1<String, SingleSource<out SetCoreApiResponse>> {

    /**
     * 1.SetCartInfo APIのリクエストボディーを生成して返却
     *[リクエストボディーの項目]
     *  coreToken, processClass, aid(カンマ区切り)
     * @param newCoreToken CoreApiトークン
     * @return SetCoreApiResponse
     */
    override fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {

        val body = repository.getCoreRequestBaseBody()
        body.add(Pair("coreToken", newCoreToken))
        body.add(Pair("processClass", processClass.value))

        // An empty aidList leaves the aid key out entirely instead of sending an empty value.
        if (aidList.isNotEmpty()) {
            // For aids ["a1", "a2", "a3"], CartAidTransform keeps each one as it is, so the field
            // becomes "a1,a2,a3".
            body.add(
                Pair(
                    "aid",
                    aidList.joinToString(",", transform = CartAidTransform)
                )
            )
        }

        val requestBody = repository.getRequestBody(
            body
        )

        // The interceptor uses the same token that was written into the body.
        val coreApiInterceptor =
            repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // The client is kept in a static field and built anew on each invoke, with this
        // interceptor and interfaceVersion.
        ServerApiRepositoryImpl.retrofitSetCartInfo = repository.buildRetrofitForCore(
            interfaceVersion, 40L,
            listOf(coreApiInterceptor)
        )

        // Logs with 40L, the same value used as the client timeout just above.
        repository.putApiLog(scriptName, 40L)
        // The code is given here as a literal number, where the other requests pass a
        // ResultCodeRepositoryImpl constant.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            126976,
            requestBody,
            coreApiInterceptor,
            SetCartInfoCall(
                repository,
                scriptName,
                requestBody,
                coreApiInterceptor,
                retErrorResponse
            )
        )
    }
}
