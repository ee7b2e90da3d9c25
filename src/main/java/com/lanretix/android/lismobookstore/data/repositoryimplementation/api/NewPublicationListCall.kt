/*
 * Builds the new-publication-list request for a given core token. It starts from the repository's
 * base body, appends the token and whichever filters are non-null, encodes the body, and creates
 * one core interceptor for that token. That body and interceptor go to sendErrorFirebaseSingle
 * with ResultCodeRepositoryImpl.CORE_APICODE_A450, together with a lambda that builds the core
 * Retrofit service and passes its response through addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetNewPublicationListResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

@Suppress("LongParameterList")
class NewPublicationListCall(
    private val impl: ServerApiRepositoryImpl,
    private val categoryId: String?,
    private val genreId: String?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetNewPublicationListResponse
) : Function1<String, SingleSource<out GetNewPublicationListResponse>> {
    override fun invoke(newCoreToken: String): SingleSource<out GetNewPublicationListResponse> {
        val data = impl.getCoreRequestBaseBody()
        data.add(Pair("coreToken", newCoreToken))
        // Each optional field is added only when non-null, so zero is still sent. For example,
        // categoryId "c1", genreId null, limitDataNum 20 and offset 0 yield coreToken,
        // categoryId=c1, limitDataNum=20 and offset=0, with no genreId key.
        categoryId?.let { value -> data.add(Pair("categoryId", value)) }
        genreId?.let { value -> data.add(Pair("genreId", value)) }
        limitDataNum?.let { value ->
            data.add(Pair("limitDataNum", value.toString()))
        }
        offset?.let { value ->
            data.add(Pair("offset", value.toString()))
        }
        val requestBody = impl.getRequestBody(data)
        // One interceptor instance is shared by sendErrorFirebaseSingle, the Retrofit client and
        // addReplaceResultCode.
        val coreApiInterceptor = impl.createCoreApiInterceptor(
            newCoreToken,
            firebaseParam
        )
        impl.putApiLog(scriptName, 40L)
        return impl.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A450,
            requestBody,
            coreApiInterceptor
        ) {
            val retrofitService = impl.buildRetrofitForCore(
                interfaceVersion,
                40L,
                listOf(coreApiInterceptor)
            )
            impl.addReplaceResultCode(
                retrofitService.getNewPublicationList(
                    scriptName,
                    impl.header,
                    requestBody
                ),
                coreApiInterceptor,
                retErrorResponse
            )
        }
    }
}
