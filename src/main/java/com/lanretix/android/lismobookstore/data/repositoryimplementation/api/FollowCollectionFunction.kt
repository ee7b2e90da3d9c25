/*
 * Follows or unfollows collections on the core server, with the direction set by processClass.
 * invoke builds the core parameter list and joins the collection IDs into one comma-separated
 * field. It then makes a request body and routes it through sendErrorFirebaseSingle with
 * checkpoint CORE_APICODE_A380 and a FollowCollectionCall that sends it. The timeout, body and
 * interceptor are each created once per invoke and shared between the wrapper and the call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * コレクション フォロー・フォロー解除状態更新
 *
 * @param repository Data処理
 * @param processClass Process Class
 * @param collectionList Collection List
 * @param firebaseParam Firebase request logging data
 * @param scriptName Script Name
 * @param interfaceVersion Interface Version
 * @param retErrorResponse Error Response
 */
internal class FollowCollectionFunction(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val collectionList: List<String>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
) : (String) -> SingleSource<out SetCoreApiResponse> {
    /**
     * Pairs are appended after the base entries in the order coreToken, processClass, then
     * collectionId when present. Only coreToken changes between repeated invokes.
     */
    override fun invoke(coreToken: String): SingleSource<out SetCoreApiResponse> {
        // 引数設定
        val coreRequestBody = this.repository.getCoreRequestBaseBody()
        // coreToken
        coreRequestBody.add(
            Pair(
                first = "coreToken",
                second = coreToken
            )
        )

        // The enum's value string is sent as is, and the same request shape serves both follow and
        // unfollow.
        coreRequestBody.add(
            Pair(
                first = "processClass",
                second = this.processClass.value
            )
        )

        // An empty list leaves the collectionId key out entirely rather than sending an empty
        // string. Otherwise the IDs are joined with commas in list order, unchanged by
        // CollectionIdFormatter, so ["12", "34"] becomes "12,34". No escaping is applied to the
        // IDs.
        if (collectionList.isNotEmpty()) {
            // collectionId
            coreRequestBody.add(
                Pair(
                    first = "collectionId",
                    second = collectionList.joinToString(separator = ",", transform = CollectionIdFormatter)
                )
            )
        }

        // Converted once, and the same body object goes to both the wrapper and
        // FollowCollectionCall.
        val requestBody = this.repository.getRequestBody(
            coreRequestBody = coreRequestBody
        )

        // This value is shared by putApiLog and the call's Retrofit build, so the logged and
        // applied timeouts agree.
        val timeout = 40L

        // One interceptor per invoke, bound to this token and shared by the wrapper and the call.
        val coreInterceptor = this.repository.createCoreApiInterceptor(
            coreToken = coreToken, firebaseParam = this.firebaseParam
        )
        // ログにAPI情報を追加
        this.repository.putApiLog(this.scriptName, timeout)
        // コレクション フォロー・フォロー解除状態更新関数
        return this.repository.sendErrorFirebaseSingle(
            firebaseParam = this.firebaseParam,
            checkPoint = ResultCodeRepositoryImpl.CORE_APICODE_A380,
            requestBody = requestBody,
            coreInterceptor = coreInterceptor,
            executeCall = FollowCollectionCall(
                repository = this.repository,
                interfaceVersion = this.interfaceVersion,
                timeout = timeout,
                coreApiInterceptor = coreInterceptor,
                scriptName = this.scriptName,
                requestBody = requestBody,
                retErrorResponse = this.retErrorResponse
            )
        )
    }
}
