package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import jb.p_2
import jb.s_2

internal object SyncShelfRepositoryImplSyncShelfAppToDb1Disposable1 : (List<Entities.ShelfEntity>) -> s_2<Entities.ShelfEntity> {

    /**
     * Hands the whole shelf list to p_2.K unchanged, with no filtering or reordering.
     */
    override fun invoke(it: List<Entities.ShelfEntity>): s_2<Entities.ShelfEntity> {
        return p_2.K(it)
    }
}
