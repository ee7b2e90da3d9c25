/*
 * Reads download-manager state from the local DB and maps each entity to a DownloadItem. When
 * getDao() gives null, the list read returns an empty list and the status reset does nothing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import app.model.DownloadItem
import app.repository.DownloadRepository
import io.reactivex.rxjava3.core.Single

/**
 * ローカル:DBのDLマネージャ状態用
 */

object SqlDownloadListRepositoryImpl : BaseRepository(), DownloadRepository {


    override fun getDownloadList(): Single<List<DownloadItem>> =

            getDao()?.getDownloadList()?.map { entityList ->
                entityList.map { entity ->
                    DownloadItem(entity)
                }
            } ?: Single.just(listOf())


    /**
     * Passes the given state's value straight to resetDownloadStatusAtOnce.
     */
    override fun updateDownloadStatusNoneAtOnce(status: DownloadItem.DownloadState) {
        getDao()?.resetDownloadStatusAtOnce(status.value)
    }

}
