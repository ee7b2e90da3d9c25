/*
 * Handles failure of the shelf-send chain. It first saves the update entries still in
 * updateEntityDbList through storeUpdateShelfEntity, then fails the Completable. A
 * ServerApiException passes through unchanged, so its code and response are kept; any other
 * throwable is replaced by an A470 error with an empty response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

/**
 * 本棚をサーバーに送る処理が失敗した場合に、例外からエラー（ServerApiException）を生成する処理
 * 失敗時に `directoryUpdateRepository` へ更新情報を保存する
 */
internal class SendShelfErrorHandler(private val updateEntityDbList: ArrayList<Entities.DirectoryUpdateEntity>) :
    Function1<Throwable, CompletableSource> {

    /** 残った更新情報を保存し、エラーを返す */
    override fun invoke(throwable: Throwable): CompletableSource {
        // The entries are saved before the error is emitted, whatever type the throwable has.
        SyncShelfRepositoryImpl.storeUpdateShelfEntity(updateEntityDbList)
        return if (throwable is ServerApiException)
            Completable.error(throwable)
        else
            CoreApiResponse().run {
                // No cause is passed here, so the original non-server throwable is not kept
                // downstream.
                Completable.error(
                    ServerApiException(this, ResultCodeRepositoryImpl.CORE_APICODE_A470)
                )
            }
    }
}
