/*
 * Builds the SetContentsPlayHistory Core API request for a Core token handed in at invoke time.
 * invoke adds the token, the num count and one data[] entry per play-history record, then builds
 * the request body and an interceptor tied to that token. It passes a SetContentsPlayHistoryCall
 * to sendErrorFirebaseSingle. No client is built here; the call object builds one from
 * interfaceVersion and the 40L timeout when it is invoked.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 *
 * ServerApiRepositoryImpl.setContentsPlayHistory()内で
 * CoreApiトークンを受け取り
 * (Function1<String, SingleSource<out SetCoreApiResponse>>)
 * として用いるLambda関数です。
 * 以下の処理を行います。
 *
 *  1.CoreApiのSetContentsPlayHistoryAPIのリクエストボディーを生成
 *  2.API呼び出しのSingleSource(SetCoreApiResponse)を返却
 *
 *
 * @property repository ServerApiRepositoryImpl
 */
internal class SetContentsPlayHistoryTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val num: Int,
    private val contentsPlayHistoryList: List<ApiServiceEntity.ContentsPlayHistory>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
) : Function1<String, SingleSource<out SetCoreApiResponse>> {

    /**
     *CoreApiのSetContentsPlayHistoryAPIコール
     *
     *[リクエストボディーの項目]
     *  coreToken, num, data[](再生履歴ごと)
     * @param newCoreToken CoreApiToken
     * @return SetCoreApiResponse
     */
    override fun invoke(newCoreToken: String):
            SingleSource<out SetCoreApiResponse> {

        val body = repository.getCoreRequestBaseBody()
        body.add(Pair("coreToken", newCoreToken))
        // num is sent as its decimal string, so 3 becomes "3"; it is not checked against the size
        // of the list.
        body.add(Pair("num", num.toString()))

        // An empty list adds no data[] pairs, so no separate emptiness check is needed.
        for (record in contentsPlayHistoryList) {
            // Each record is turned into text by its own getString() and added in list order under
            // the repeated data[] key.
            body.add(Pair("data[]", record.getString()))
        }
        val requestBody = repository.getRequestBody(
            body
        )

        val coreApiInterceptor =
            repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // The 40L logged here matches the timeout passed to SetContentsPlayHistoryCall below.
        repository.putApiLog(scriptName, 40L)
        // CORE_APICODE_A210 is the code used for this API, and the same body and interceptor go to
        // both sendErrorFirebaseSingle and the call object.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A210,
            requestBody, coreApiInterceptor,
            SetContentsPlayHistoryCall(
                repository,
                interfaceVersion,
                40L,
                coreApiInterceptor,
                scriptName,
                requestBody,
                retErrorResponse
            )
        )
    }
}
