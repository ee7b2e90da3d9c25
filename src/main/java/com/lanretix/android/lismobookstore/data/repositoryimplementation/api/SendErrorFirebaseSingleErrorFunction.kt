/*
 * Reports a thrown error from an API call as an error event. It sends result code 0 and an empty
 * result text, followed by the exception's simple class name and message (empty when the message
 * is null), and the interceptor's replaced result code and response body when an interceptor is
 * present.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import okhttp3.RequestBody

internal class SendErrorFirebaseSingleErrorFunction(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val repository: ServerApiRepositoryImpl,
    private val apiCode: Int,
    private val coreApiInterceptor: CoreApiInterceptor?,
    private val postData: RequestBody
) : Function1<Throwable, Unit> {
    override operator fun invoke(throwable: Throwable) {
        firebaseParam.sendErrorEventForApi(
            repository.context,
            0,
            apiCode,
            "",
            throwable.javaClass.simpleName,
            throwable.message ?: "",
            coreApiInterceptor?.replaceResultCode.toString(),
            postData,
            coreApiInterceptor?.responseBody
        )
    }
}
