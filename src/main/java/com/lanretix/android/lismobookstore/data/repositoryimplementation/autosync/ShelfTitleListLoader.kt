/*
 * Stores each incoming shelf in the shared updateShelf holder and loads that shelf's titles from
 * titleEntityList through getTitleList. The holder lets a later step know which shelf the titles
 * belong to.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.SingleSource
import kotlin.jvm.internal.Ref

internal class ShelfTitleListLoader(
    private val updateShelf: Ref.ObjectRef<Entities.ShelfEntity>,
    private val titleEntityList: List<Entities.TitleEntity>
) : (Entities.ShelfEntity) -> SingleSource<List<Entities.TitleEntity>> {

    override fun invoke(shelf: Entities.ShelfEntity): SingleSource<List<Entities.TitleEntity>> {
        // Overwritten on every call, so the holder always holds the latest shelf passed in.
        updateShelf.element = shelf
        return SyncShelfRepositoryImpl.getTitleList(titleEntityList, shelf)
    }
}
