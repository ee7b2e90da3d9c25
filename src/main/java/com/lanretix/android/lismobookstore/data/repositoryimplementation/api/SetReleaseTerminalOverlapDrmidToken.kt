/*
 * Given a core token, builds the overlapping-drmid terminal release request. The body is the base
 * fields plus coreToken and cdevid, with an interceptor created from the same token. After
 * logging, it hands the body, interceptor and a SetReleaseTerminalOverlapDrmidCall to
 * sendErrorFirebaseSingle, whose Single yields SetReleaseTerminalOverlapDrmid.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

import io.reactivex.rxjava3.core.SingleSource

internal class SetReleaseTerminalOverlapDrmidToken(
    private val repository: ServerApiRepositoryImpl,
    private val cdevid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetReleaseTerminalOverlapDrmid,
) : Function1<String, SingleSource<out SetReleaseTerminalOverlapDrmid>> {
    override fun invoke(newCoreToken: String): SingleSource<out SetReleaseTerminalOverlapDrmid> {
        //ボディ部作成
        val bodyList = repository.getCoreRequestBaseBody()
        bodyList.add(Pair("coreToken", newCoreToken))
        bodyList.add(Pair("cdevid", cdevid))

        val bodyMap = repository.getRequestBody(bodyList)

        //retrofitにインターセプターをセット
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // This value is shared by putApiLog and the call object, so the logged timeout and the one
        // used by buildRetrofitForCore agree.
        val timeout = 40L

        // The log entry is written before sending. The 81920 passed to sendErrorFirebaseSingle
        // sits where the read-end-page request passes CORE_APICODE_A070.
        repository.putApiLog(scriptName, timeout)
        //情報を送信
        return repository.sendErrorFirebaseSingle(
            firebaseParam, 81920, bodyMap,
            interceptor,
            SetReleaseTerminalOverlapDrmidCall(
                repository, interfaceVersion, timeout, interceptor, scriptName, bodyMap,
                retErrorResponse
            )
        )
    }
}
