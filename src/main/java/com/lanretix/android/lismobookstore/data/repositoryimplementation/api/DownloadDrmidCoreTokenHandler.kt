/*
 * Turns a core token into a getDownloadContentsSrvcDrmid request for one AID and device id, sent
 * through the repository's Firebase error wrapper. invoke builds the form body, creates an
 * interceptor tied to the token, and logs the call. It defers building the Retrofit service into
 * the lambda so that the service uses that same interceptor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class DownloadDrmidCoreTokenHandler(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val sampleFlag: ApiServiceEntity.SampleFlag,
    private val cdevid: String,
    private val magazineFlag: ApiServiceEntity.MagazineFlag?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetDownloadContentsSrvcDrmidResponse
) : Function1<String, SingleSource<out GetDownloadContentsSrvcDrmidResponse>> {
    override fun invoke(coreToken: String): SingleSource<out GetDownloadContentsSrvcDrmidResponse> {
        val coreBody = repository.getCoreRequestBaseBody()
        coreBody.add(Pair("coreToken", coreToken))
        coreBody.add(Pair("aid", aid))
        // The sample flag's value is sent under the key fileType, not under a key named after the
        // flag.
        coreBody.add(Pair("fileType", sampleFlag.value))
        coreBody.add(Pair("cdevid", cdevid))
        // When magazineFlag is null, magazineFlg is left out of the body entirely rather than sent
        // with an empty value.
        magazineFlag?.let { coreBody.add(Pair("magazineFlg", it.value)) }
        val body = repository.getRequestBody(coreBody)
        // This interceptor comes from the current coreToken and is handed both to the error
        // wrapper and to the service built inside the lambda.
        val apiInterceptor = repository.createCoreApiInterceptor(coreToken, firebaseParam)
        repository.putApiLog(scriptName, 40)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            16384,
            body,
            apiInterceptor
        ) {
            repository.addReplaceResultCode(
                repository
                    .buildRetrofitForCore(interfaceVersion, 40, listOf(apiInterceptor))
                    .getDownloadContentsSrvcDrmid(scriptName, repository.header, body),
                apiInterceptor, retErrorResponse
            )
        }
    }
}
