package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal object ShelfEntityListFlattener : (List<Entities.ShelfEntity>) -> ObservableSource<Entities.ShelfEntity> {

    /**
     * Hands the whole shelf list to Observable.fromIterable unchanged, with no filtering or reordering.
     */
    override fun invoke(shelfList: List<Entities.ShelfEntity>): ObservableSource<Entities.ShelfEntity> {
        return Observable.fromIterable(shelfList)
    }
}
