/*
 * Builds a getUnlimitedResult request from a newly obtained core token. Optional filters are
 * appended after coreToken only when they are non-null, in this order: sortOrder, limitDataNum,
 * offset, strDate, courseType. The body, a token-bound interceptor and a deferred
 * GetUnlimitedResultCoreCall go to sendErrorFirebaseSingle with the fixed code 49152. That call's
 * result is returned.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import java.util.Date

internal class GetUnlimitedResultLambda(
    private val repository: ServerApiRepositoryImpl,
    private val sortOrder: ApiServiceEntity.SortOrder?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val strDate: Date?,
    private val courseType: ApiServiceEntity.CourseType?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetUnlimitedResultResponse,
) : (String) -> SingleSource<out GetUnlimitedResultResponse> {
    override fun invoke(
        newCoreToken: String
    ): SingleSource<out GetUnlimitedResultResponse> {
        val coreRequestBaseBody = repository.getCoreRequestBaseBody()
        coreRequestBaseBody.add(Pair("coreToken", newCoreToken))
        if (sortOrder != null) {
            // Enum filters are sent by their value field rather than by their name.
            coreRequestBaseBody.add(Pair("sortOrder", sortOrder.value))
        }
        if (limitDataNum != null) {
            coreRequestBaseBody.add(Pair("limitDataNum", limitDataNum.toString()))
        }
        // Numbers are sent as decimal strings. For example, limitDataNum = 10 and offset = 0 add
        // ("limitDataNum", "10") and ("offset", "0"), because zero is still non-null.
        if (offset != null) {
            coreRequestBaseBody.add(Pair("offset", offset.toString()))
        }
        // This date uses convertDateToString1, unlike the timeline request, which uses
        // convertDateToString2. A null date, or one that converts to an empty string, adds no
        // strDate pair.
        val dataDate = strDate?.let { ApiServiceEntity.convertDateToString1(it) }
        if (!dataDate.isNullOrEmpty()) {
            coreRequestBaseBody.add(Pair("strDate", dataDate))
        }
        if (courseType != null) {
            coreRequestBaseBody.add(Pair("courseType", courseType.value))
        }
        val requestBody = repository.getRequestBody(coreRequestBaseBody)
        val coreApiInterceptor =
            repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        val timeout = 40L
        // Logs the script name with the fixed 40-second timeout before the request is handed over.
        repository.putApiLog(scriptName, timeout)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            49152,
            requestBody,
            coreApiInterceptor,
            GetUnlimitedResultCoreCall(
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
