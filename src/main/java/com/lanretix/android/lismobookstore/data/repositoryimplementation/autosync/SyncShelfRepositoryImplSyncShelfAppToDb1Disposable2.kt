package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import jb.z_2
import kotlin.jvm.internal.Ref

internal class SyncShelfRepositoryImplSyncShelfAppToDb1Disposable2(
    private val updateShelf: Ref.ObjectRef<Entities.ShelfEntity>,
    private val titleEntityList: List<Entities.TitleEntity>
) : (Entities.ShelfEntity) -> z_2<List<Entities.TitleEntity>> {

    /**
     * Stores the shelf in updateShelf so that the step taking the resulting title list can read
     * which shelf to write.
     */
    override fun invoke(it: Entities.ShelfEntity): z_2<List<Entities.TitleEntity>> {
        updateShelf.element = it
        return SyncShelfRepositoryImpl.getTitleList(titleEntityList, it)
    }
}
