/*
 * Builds a getTimeline request for a newly obtained core token. The returned SingleSource comes
 * from sendErrorFirebaseSingle, which receives the error code CORE_APICODE_A400 and a deferred
 * GetTimelineCoreCall. Every filter is optional, and a filter that is null adds no pair to the
 * body. The body field order is always: coreToken, targetDateFrom, targetDateTo, eventType,
 * limitDataNum, offset. For example, with only limitDataNum = 20 set, the body holds the base
 * pairs, coreToken and ("limitDataNum", "20").
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import java.util.Date

internal class GetTimelineLambda(
    private val repository: ServerApiRepositoryImpl,
    private val targetDateFrom: Date?,
    private val targetDateTo: Date?,
    private val eventType: ApiServiceEntity.EventType?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetTimelineResponse,
) : (String) -> SingleSource<out GetTimelineResponse> {
    override fun invoke(
        newCoreToken: String
    ): SingleSource<out GetTimelineResponse> {
        val coreRequestBaseBody = repository.getCoreRequestBaseBody()
        val dataDateTo: String?
        coreRequestBaseBody.add(Pair("coreToken", newCoreToken))
        // A null date, or an empty conversion of it, adds
        // no targetDateFrom pair.
        val dataDateFrom = targetDateFrom?.let { ApiServiceEntity.convertDateToString2(it) }
        if (!dataDateFrom.isNullOrEmpty()) {
            coreRequestBaseBody.add(Pair("targetDateFrom", dataDateFrom))
        }
        // The end date follows the same rule as the start date: it goes through
        // convertDateToString2, and is skipped when it is null or converts to an empty string.
        val dateTO = targetDateTo
        if (dateTO != null) {
            dataDateTo = ApiServiceEntity.convertDateToString2(dateTO)
            if (!dataDateTo.isNullOrEmpty()) {
                coreRequestBaseBody.add(Pair("targetDateTo", dataDateTo))
            }
        }
        if (eventType != null) {
            coreRequestBaseBody.add(Pair("eventType", eventType.value))
        }
        if (limitDataNum != null) {
            // The number is sent as its decimal string without range checks, so 0 is sent as "0"
            // and negative values pass through unchanged.
            coreRequestBaseBody.add(Pair("limitDataNum", limitDataNum.toString()))
        }
        if (offset != null) {
            coreRequestBaseBody.add(Pair("offset", offset.toString()))
        }
        val requestBody = repository.getRequestBody(coreRequestBaseBody)
        // The interceptor is bound to the same new token that was placed in the body.
        val coreApiInterceptor =
            repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        val timeout = 40L
        // A fixed 40-second timeout is logged first and then reused for the call.
        repository.putApiLog(scriptName, timeout)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A400,
            requestBody,
            coreApiInterceptor,
            GetTimelineCoreCall(
                repository,
                interfaceVersion,
                timeout,
                coreApiInterceptor,
                scriptName,
                requestBody,
                retErrorResponse
            )
        )
    }
}
