/*
 * Once a shelf's UUID has been handled, removes its pending update from directoryUpdateRepository
 * and from the in-memory updateEntityDbList, then completes. The list is changed in place inside
 * Completable.create, so the removal happens at subscription.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableSource

/** 本棚UUIDの更新情報を削除し、リストから該当エントリを取り除く処理 */
internal class ShelfUuidDeleter(private val updateEntityDbList: ArrayList<Entities.DirectoryUpdateEntity>) : Function1<String, CompletableSource> {
    /** UUIDによるリポジトリ削除 */
    override fun invoke(shelfUuid: String) = Completable.create { emitter -> deleteUpdateEntry(shelfUuid, updateEntityDbList, emitter) }

    /** 指定したUUIDのエントリを削除し、処理を完了する */
    private fun deleteUpdateEntry(shelfUuid: String, updateEntityDbList: ArrayList<Entities.DirectoryUpdateEntity>, emitter: CompletableEmitter) {
        // If the repository is null, only the in-memory list is changed.
        SyncShelfRepositoryImpl.directoryUpdateRepository?.deleteDirectoryUpdateByUuid(uuid = shelfUuid)
        // Only the first entry with a matching shelf_uuid is removed; any further entries with the
        // same UUID stay in the list.
        val ds = updateEntityDbList.firstOrNull { it.shelf_uuid == shelfUuid }
        if (ds != null) {
            updateEntityDbList.remove(ds)
        }
        // The Completable finishes even when no entry matched, so a missing UUID is not an error.
        emitter.onComplete()
    }

}
