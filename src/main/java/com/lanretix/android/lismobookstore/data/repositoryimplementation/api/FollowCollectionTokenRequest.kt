/*
 * Given a newly obtained core token, builds the follow-collection request body and returns the
 * single produced by sendErrorFirebaseSingle under result code A390. The body holds the base
 * fields, the token, optional paging values and the joined collection IDs. One interceptor made
 * from the same token is shared by the error-reporting step, the Retrofit client and
 * addReplaceResultCode, which also receives retErrorResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetFollowCollectionResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Every input except the token is fixed at construction; the token arrives only as the argument to
 * invoke.
 */
internal class FollowCollectionTokenRequest(
    private val repository: ServerApiRepositoryImpl,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val collectionList: List<String>?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetFollowCollectionResponse,
) : (String) -> SingleSource<out GetFollowCollectionResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetFollowCollectionResponse> {
        val requestBody = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))
            // A null limit or offset leaves its key out of the body entirely rather than sending
            // an empty value.
            limitDataNum?.let { add(Pair("limitDataNum", it.toString())) }
            offset?.let { add(Pair("offset", it.toString())) }
            // Both a null list and an empty list skip the collectionId key.
            if (!collectionList.isNullOrEmpty()) {
                // Each ID is passed through FollowCollectionTransform and the results are joined
                // with commas, so two IDs produce one value of the form first,second.
                add(Pair("collectionId", collectionList.joinToString(
                    separator = ",",
                    transform = FollowCollectionTransform)
                ))
            }
        }.let(repository::getRequestBody)
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        repository.putApiLog(scriptName, 40L)
        return repository
            .sendErrorFirebaseSingle(
                firebaseParam,
                ResultCodeRepositoryImpl.CORE_APICODE_A390,
                requestBody,
                interceptor,
            ) {
                repository
                    .buildRetrofitForCore(
                        interfaceVersion,
                        40L,
                        listOf(interceptor)
                    )
                    .getFollowCollection(scriptName, repository.header, requestBody)
                    .let { repository.addReplaceResultCode(it, interceptor, retErrorResponse) }
            }
    }
}
