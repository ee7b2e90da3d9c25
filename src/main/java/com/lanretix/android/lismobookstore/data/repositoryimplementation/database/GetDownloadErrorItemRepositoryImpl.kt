/*
 * Looks up the download-list rows for one file id through dao. When dao is null it emits an empty
 * list, so callers still receive a list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Single

object GetDownloadErrorItemRepositoryImpl : BaseRepository() {

    fun queryDownloadErrorItem(fileId: String) : Single<List<Entities.DownloadListEntity>> {
        return dao?.getDownloadListByFileId(fileId) ?: Single.just(emptyList())
    }

}
