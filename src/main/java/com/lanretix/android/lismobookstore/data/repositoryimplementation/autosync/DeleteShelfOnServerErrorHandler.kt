/*
 * Error fallback for the server delete-shelf request. It saves the deletion as a DELETE entry in
 * directoryUpdateRepository, then fails the Single with a ServerApiException coded A470 that wraps
 * the original throwable. The stream never recovers here: it always ends in error after the entry
 * is saved.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * 本棚をサーバーから削除する通信が失敗した場合に例外からエラー（ServerApiException）を生成する処理。
 * 失敗時に `directoryUpdateRepository` へ削除情報を保存する。
 */
internal class DeleteShelfOnServerErrorHandler(
    private val shelfId: Int,
    private val deleteShelfParameter: ApiServiceEntity.ShelfListParameter
) : Function1<Throwable, SingleSource<out SetCoreApiResponse>> {
    /** 削除情報を保存し、エラーを返す */
    override fun invoke(throwable: Throwable): SingleSource<out SetCoreApiResponse> {
        // If directoryUpdateRepository is null, the save is skipped silently but the error is
        // still returned.
        SyncShelfRepositoryImpl.directoryUpdateRepository?.saveDirectoryUpdate(
            processClass2 = ApiServiceEntity.ProcessClass2.DELETE,
            id = shelfId,
            parameter = deleteShelfParameter
        )
        // No server response exists on this path, so an empty CoreApiResponse is attached to the
        // exception and the original throwable becomes its cause.
        val error = CoreApiResponse().run {
            ServerApiException(this, ResultCodeRepositoryImpl.CORE_APICODE_A470, throwable)
        }
        return Single.error(error)
    }

}
