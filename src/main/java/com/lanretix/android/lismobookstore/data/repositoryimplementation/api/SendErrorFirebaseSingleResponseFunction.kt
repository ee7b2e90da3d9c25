/*
 * Reports unsuccessful API responses as error events. invoke accepts any value but acts only on
 * CoreApiResponse and ProductApiResponse whose isSuccess is false. Any other type, and any
 * successful response, produces no event. Core responses also report the interceptor's replaced
 * result code and captured response body. Product responses send null for both and fall back to an
 * empty result text.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import okhttp3.RequestBody

internal class SendErrorFirebaseSingleResponseFunction(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val repository: ServerApiRepositoryImpl,
    private val apiCode: Int,
    private val coreApiInterceptor: CoreApiInterceptor?,
    private val postData: RequestBody
) : Function1<Any, Unit> {
    override operator fun invoke(response: Any) {
        // The when has no else branch, so unmatched response types are ignored silently.
        when (response) {
            is CoreApiResponse -> {
                // Only failures are reported; a successful CoreApiResponse passes through with no
                // side effect.
                if (response.isSuccess.not()) {
                    firebaseParam.sendErrorEventForApi(
                        repository.context,
                        response.resultCode,
                        apiCode,
                        response.result,
                        "",
                        "",
                        coreApiInterceptor?.replaceResultCode.toString(),
                        postData,
                        coreApiInterceptor?.responseBody
                    )
                }
            }
            is ProductApiResponse -> {
                // Product responses never take interceptor data, even when one was given to the
                // constructor.
                if (response.isSuccess.not()) {
                    firebaseParam.sendErrorEventForApi(
                        repository.context,
                        response.resultCode,
                        apiCode,
                        response.result ?: "",
                        "",
                        "",
                        null,
                        postData,
                        null
                    )
                }
            }
        }
    }
}
