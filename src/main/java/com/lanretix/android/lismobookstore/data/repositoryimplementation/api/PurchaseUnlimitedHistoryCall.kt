/*
 * Turns a core token into the unlimited purchase-history request. Sort, order, expiry and
 * star-bookshelf options are sent as their value property, while genre, keyword and paging are
 * sent only when present, all after the base body and the token. The encoded body and one
 * interceptor for the token go to sendErrorFirebaseSingle with a fixed numeric code. Its lambda
 * builds the core Retrofit service with the same literal 40L given to putApiLog, and wraps
 * getPurchaseUnlimitedHistory in addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchaseUnlimitedHistoryResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

@Suppress("LongParameterList")
class PurchaseUnlimitedHistoryCall(
    private val impl: ServerApiRepositoryImpl,
    private val sort: ApiServiceEntity.SortItem?,
    private val order: ApiServiceEntity.SortOrder?,
    private val genreId: String?,
    private val expiredFlg: ApiServiceEntity.ExpiredFlag?,
    private val starBookshelfFlg: ApiServiceEntity.StarBookShelfFlag?,
    private val keyword: String?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetPurchaseUnlimitedHistoryResponse
) : Function1<String, SingleSource<out GetPurchaseUnlimitedHistoryResponse>> {
    override fun invoke(newCoreToken: String): SingleSource<out GetPurchaseUnlimitedHistoryResponse> {
        val data = impl.getCoreRequestBaseBody()
        data.add(Pair("coreToken", newCoreToken))
        // Enum-typed filters contribute their value property, not their name. This endpoint uses
        // the key "order", where PurchasedHistoryCall sends "sortOrder".
        sort?.let { value ->
            data.add(Pair("sort", value.value))
        }
        order?.let { value ->
            data.add(Pair("order", value.value))
        }
        genreId?.let { value -> data.add(Pair("genreId", value)) }
        expiredFlg?.let { value ->
            data.add(Pair("expiredFlg", value.value))
        }
        starBookshelfFlg?.let { value ->
            data.add(Pair("starBookshelfFlg", value.value))
        }
        // Keyword is the only string filter that is also skipped when empty: "" adds nothing,
        // while "abc" adds keyword=abc. A genreId of "" would still be sent.
        keyword?.takeIf { value -> value.isNotEmpty() }?.let { value ->
            data.add(Pair("keyword", value))
        }
        limitDataNum?.let { value ->
            data.add(Pair("limitDataNum", value.toString()))
        }
        offset?.let { value ->
            data.add(Pair("offset", value.toString()))
        }
        val requestBody = impl.getRequestBody(data)
        val coreApiInterceptor = impl.createCoreApiInterceptor(
            newCoreToken,
            firebaseParam
        )

        impl.putApiLog(scriptName, 40L)
        // The code here is a literal number rather than a ResultCodeRepositoryImpl constant as in
        // NewPublicationListCall.
        return impl.sendErrorFirebaseSingle(
            firebaseParam,
            155648,
            requestBody,
            coreApiInterceptor
        ) {
            val retrofitService = impl.buildRetrofitForCore(
                interfaceVersion,
                40L,
                listOf(coreApiInterceptor)
            )
            impl.addReplaceResultCode(
                retrofitService.getPurchaseUnlimitedHistory(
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
