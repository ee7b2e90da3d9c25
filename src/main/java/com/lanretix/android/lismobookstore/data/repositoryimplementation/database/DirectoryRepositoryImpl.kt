/*
 * Reports the directory count from dao as a Single, and emits 0 instead when dao is null.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import app.repository.DirectoryCountRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import io.reactivex.rxjava3.core.Single

object DirectoryRepositoryImpl : BaseRepository(), DirectoryCountRepository {

    override fun queryDirectoryCount(): Single<Int> {
        return dao?.queryDirectoryCount() ?: Single.just(0)
    }

}
