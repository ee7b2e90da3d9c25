/*
 * Turns the delete-shelf response into a Single that always emits shelfUuid, after updating the
 * pending local entries. A successful response removes the entries stored for that UUID, and an
 * unsuccessful one saves a DELETE entry for shelfId with its parameter. The work runs inside
 * Single.create, so it happens when the Single is subscribed, not when invoke is called.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource

/**
 * 本棚をサーバーから削除する通信が成功した場合にshelfUuidの文字列を返す処理。
 * 成功時に `directoryUpdateRepository` の更新情報を削除し、失敗時に削除情報を保存する。
 */
internal class DeleteShelfOnServerResponseHandler(
    private val shelfUuid: String,
    private val shelfId: Int,
    private val deleteShelfParameter: ApiServiceEntity.ShelfListParameter, ) : Function1<SetCoreApiResponse, SingleSource<out String>> {

    /** レスポンス通信の返信を受け取る */
    override fun invoke(response: SetCoreApiResponse): SingleSource<out String> {
        // Building the Single here defers the repository writes until subscription.
        return Single.create { emitter ->
            emitDeleteResult(response, shelfUuid, shelfId, deleteShelfParameter, emitter)
        }
    }

    /** 削除APIの結果に応じて保存処理を行い、結果を返す */
    private fun emitDeleteResult(
        response: SetCoreApiResponse,
        shelfUuid: String,
        shelfId: Int,
        deleteShelfParameter: ApiServiceEntity.ShelfListParameter,
        emitter: SingleEmitter<String>
    ) {
        // Only the response's isSuccess flag is checked; a server-side failure does not fail the
        // stream.
        if (response.isSuccess) {
            SyncShelfRepositoryImpl.directoryUpdateRepository?.deleteDirectoryUpdateByUuid(
                uuid = shelfUuid
            )
        } else {
            // A rejected delete is recorded only by this stored DELETE entry, because the
            // subscriber still receives success below.
            SyncShelfRepositoryImpl.directoryUpdateRepository?.saveDirectoryUpdate(
                processClass2 = ApiServiceEntity.ProcessClass2.DELETE,
                id = shelfId,
                parameter = deleteShelfParameter
            )
        }
        // This runs in both branches, so the subscriber always gets the UUID and never an error
        // from this handler.
        emitter.onSuccess(shelfUuid)
    }
}
