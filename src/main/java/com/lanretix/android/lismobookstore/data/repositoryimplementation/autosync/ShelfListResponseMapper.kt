/*
 * On a successful shelf-list response, adds the server's shelves to the caller's mutable
 * allShelfOnServer, then forwards the pending DirectoryUpdateEntity list as an Observable. A
 * failed response gives an error coded A460, and nothing is added to the list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import rxutil.toObservable

/** レスポンスデータを allShelfOnServer に追加し、データベースから取得したリストを送る処理 */
internal class ShelfListResponseMapper(
    private val allShelfOnServer: MutableList<GetBookShelfListResponse.RetrievedData>,
    private val directoryUpdateEntityList: List<Entities.DirectoryUpdateEntity>,
) : Function1<GetBookShelfListResponse, ObservableSource<out Entities.DirectoryUpdateEntity>> {

    /** レスポンスの結果に応じて処理を分ける */
    override fun invoke(response: GetBookShelfListResponse): ObservableSource<out Entities.DirectoryUpdateEntity> =
        if (response.isSuccess) {
            // This changes the caller's list as a side effect, and a null retrievedData adds
            // nothing. Items are appended, not replaced, so handling two responses keeps both
            // sets.
            allShelfOnServer.addAll(response.retrievedData ?: emptyList())
            // The pending entries are emitted only after allShelfOnServer is filled, so later
            // per-entry sends can read it.
            directoryUpdateEntityList.toObservable()
        } else
            ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A460).let {
                Observable.error(it)
            }
}
