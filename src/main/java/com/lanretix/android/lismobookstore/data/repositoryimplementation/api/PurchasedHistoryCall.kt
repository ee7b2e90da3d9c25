/*
 * Builds the purchased-history request for a core token, appending sortOrder, paging and a start
 * date to the base body only when each is present. The body is encoded once and, with one
 * interceptor created for the token, is passed to sendErrorFirebaseSingle with a fixed numeric
 * code. The same body and interceptor are used by the getPurchasedHistory call made inside its
 * lambda, whose result goes through addReplaceResultCode with retErrorResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import java.util.Date
import io.reactivex.rxjava3.core.SingleSource

@Suppress("LongParameterList")
class PurchasedHistoryCall(
    private val impl: ServerApiRepositoryImpl,
    private val sortOrder: ApiServiceEntity.SortOrder?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val strDate: Date?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetPurchasedHistoryResponse
) : Function1<String, SingleSource<out GetPurchasedHistoryResponse>> {
    override fun invoke(newCoreToken: String): SingleSource<out GetPurchasedHistoryResponse> {
        val data = impl.getCoreRequestBaseBody()
        data.add(Pair("coreToken", newCoreToken))
        sortOrder?.let { value ->
            data.add(Pair("sortOrder", value.value))
        }
        limitDataNum?.let { value ->
            data.add(Pair("limitDataNum", value.toString()))
        }
        offset?.let { value ->
            data.add(Pair("offset", value.toString()))
        }
        // The date is formatted by ApiServiceEntity.convertDateToString1 and can be dropped at two
        // points. A null strDate and a formatted result of "" both leave out the strDate key, so
        // only a non-empty string is sent.
        strDate?.let {
            ApiServiceEntity.convertDateToString1(it)
        }?.takeIf { value -> value.isNotEmpty() }?.let { value ->
            data.add(Pair("strDate", value))
        }
        val requestBody = impl.getRequestBody(data)
        val coreApiInterceptor = impl.createCoreApiInterceptor(
            newCoreToken,
            firebaseParam
        )
        // putApiLog and buildRetrofitForCore both receive the literal 40L. Here the timeout is not
        // a constructor argument, unlike in ReadEndPageCall.
        impl.putApiLog(scriptName, 40L)
        return impl.sendErrorFirebaseSingle(
            firebaseParam,
            45056,
            requestBody,
            coreApiInterceptor
        ) {
            val retrofitService = impl.buildRetrofitForCore(
                interfaceVersion,
                40L,
                listOf(coreApiInterceptor)
            )
            impl.addReplaceResultCode(
                retrofitService.getPurchasedHistory(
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
