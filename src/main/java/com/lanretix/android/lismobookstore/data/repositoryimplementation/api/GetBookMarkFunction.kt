/*
 * Takes a core token and returns the Single for a bookmark request under API code A080. It starts
 * from the repository's base request pairs and adds the token, aid and any paging values, then
 * turns them into a request body. It creates an interceptor bound to the token and Firebase
 * parameters, logs the call, and hands all of this to sendErrorFirebaseSingle. The Retrofit call
 * itself is left to GetBookMarkRequestFunction.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class GetBookMarkFunction(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetBookMarkResponse
) : (String) -> SingleSource<out GetBookMarkResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetBookMarkResponse> {
        val request = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))
            add(Pair("aid", aid))
            // Null paging values are left out rather than sent empty. For example, limitDataNum 20
            // with offset null adds only ("limitDataNum", "20").
            if (limitDataNum != null) {
                add(Pair("limitDataNum", limitDataNum.toString()))
            }
            if (offset != null) {
                add(Pair("offset", offset.toString()))
            }
        }
        val requestBody = repository.getRequestBody(request)

        // One interceptor instance goes to both sendErrorFirebaseSingle and the request function,
        // so both receive the same object.
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The 40L logged here matches the timeout given to GetBookMarkRequestFunction below, so
        // change both together.
        repository.putApiLog(
            scriptName,
            40L
        )

        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A080,
            requestBody,
            interceptor,
            GetBookMarkRequestFunction(
                repository,
                interfaceVersion,
                40L,
                interceptor,
                scriptName,
                requestBody,
                retErrorResponse
            )
        )
    }
}
