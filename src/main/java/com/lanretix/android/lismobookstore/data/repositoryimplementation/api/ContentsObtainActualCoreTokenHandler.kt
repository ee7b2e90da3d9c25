/*
 * Turns a core token into a getContentsObtainActual request for a list of AIDs, sent through the
 * repository's Firebase error wrapper. The other token handlers build their service inside the
 * request lambda. This one instead stores the Retrofit service in the shared static
 * retrofitContentsObtainActual field, and the lambda reads that field back when it runs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class ContentsObtainActualCoreTokenHandler(
    private val repository: ServerApiRepositoryImpl,
    private val aid: List<String>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: GetContentsObtainActualResponse
) : Function1<String, SingleSource<out GetContentsObtainActualResponse>> {
    override fun invoke(coreToken: String): SingleSource<out GetContentsObtainActualResponse> {
        val coreBody = repository.getCoreRequestBaseBody()
        coreBody.add(Pair("coreToken", coreToken))
        // All AIDs travel as one comma-joined field, e.g. ["A1", "B2"] becomes "A1,B2". The
        // transform returns each element unchanged.
        coreBody.add(Pair("aid", aid.joinToString(separator = ",", transform = { it })))
        val body = repository.getRequestBody(coreBody)
        val apiInterceptor = repository.createCoreApiInterceptor(coreToken, firebaseParam)

        // 呼び出しごとに、この呼び出しのインターセプターで生成する
        ServerApiRepositoryImpl.retrofitContentsObtainActual = repository
                .buildRetrofitForCore(interfaceVersion, 40, listOf(apiInterceptor))
        repository.putApiLog(scriptName, 40)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            4096,
            body,
            apiInterceptor
        ) {
            // The static field is read with !!, so this depends on the assignment above having run
            // before the lambda executes. It uses whatever service that field holds at that
            // moment.
            repository.addReplaceResultCode(
                ServerApiRepositoryImpl.retrofitContentsObtainActual!!.getContentsObtainActual(scriptName, repository.header, body),
                apiInterceptor, retErrorResponse
            )
        }
    }
}
