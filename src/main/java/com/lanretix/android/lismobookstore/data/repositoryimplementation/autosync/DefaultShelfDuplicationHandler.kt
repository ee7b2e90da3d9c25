/*
 * Decides whether one shelf parameter is sent to the server, and if so sends it as a single-item
 * set request. When the default shelf is reported as duplicated, it returns a response without
 * calling the server. Otherwise it compares the shelf with the server's shelf list to choose
 * UPDATE or ADD, then calls setBookShelfList with the api and sessionId held in
 * SyncShelfRepositoryImpl. A failed request and a missing api both end in a ServerApiException
 * with CORE_APICODE_A470.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * デフォルトの本棚の重複の確認をし、場合によって本棚パラメータと共に追加または更新リストをサーバーに送る処理。サーバーに送る同期ができない場合に、例外を生成する処理
 */
internal class DefaultShelfDuplicationHandler(
    private val shelfListData: ApiServiceEntity.ShelfListParameter,
    private val allShelfOnServer: List<GetBookShelfListResponse.RetrievedData>,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) : Function1<Boolean, SingleSource<out SetCoreApiResponse>> {
    /**
     * The Boolean comes from an earlier duplication check: true skips the request and false sends
     * it.
     */
    override fun invoke(isDefaultShelfDuplicated: Boolean): SingleSource<out SetCoreApiResponse> =
        if (isDefaultShelfDuplicated) {
            // Downstream receives a default-constructed SetCoreApiResponse instead of a server
            // reply, so it cannot tell this case apart by content alone.
            Single.just(SetCoreApiResponse())
        } else  {
            // checkShelfExistenceStrong looks for the shelf in allShelfOnServer: if the shelf is
            // found the request updates it, and if not the request adds it.
            val processClass2 = if (
                SyncShelfRepositoryImpl.checkShelfExistenceStrong(shelfListData, allShelfOnServer)
            ) ApiServiceEntity.ProcessClass2.UPDATE else ApiServiceEntity.ProcessClass2.ADD
            // If api is null, the safe-call chain yields null and the elvis branch below fails
            // with A470 and no cause; otherwise the request carries only this one shelf.
            SyncShelfRepositoryImpl.api?.setBookShelfList(
                coreToken = SyncShelfRepositoryImpl.sessionId,
                processClass = processClass2,
                requestData = listOf(shelfListData),
                firebaseParam = firebaseParam
            )?.onErrorResumeNext {
                // onErrorResumeNext makes the Single fail with this exception. A
                // request error therefore surfaces as code 172032 with the original as cause, not
                // as a returned response.
                CoreApiResponse().run {
                    Single.error(ServerApiException(this, ResultCodeRepositoryImpl.CORE_APICODE_A470, it))
                }
            } ?: Single.error(
                ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A470)
            )
        }

}
