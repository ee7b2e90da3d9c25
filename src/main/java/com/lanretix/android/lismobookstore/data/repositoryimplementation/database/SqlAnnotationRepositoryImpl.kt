/*
 * Routes annotation reads and writes to the dao inherited from BaseRepository, which may be null.
 * When it is null, each method returns a completed Completable, an empty list or a failing Single
 * instead of calling the dao.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.AnnotationEntity
import app.repository.AnnotationDao
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object SqlAnnotationRepositoryImpl : BaseRepository(), AnnotationDao {

    override fun deleteAnnotation(): Completable = dao?.deleteAnnotation() ?: Completable.complete()

    fun queryAnnotation(filePath: String?): Single<List<AnnotationEntity>> {
        // A null or whitespace-only path runs the unfiltered query. Any other path is passed on as
        // the filter.
        if (filePath != null && !filePath.isBlank()) {
            return dao?.queryAnnotation(filePath) ?: Single.just(emptyList())
        } else {
            return dao?.queryAnnotation() ?: Single.just(emptyList())
        }
    }


    override fun queryAnnotationByAid(aid: String?): Single<AnnotationEntity> {
        // The id is sent with a trailing %, so "ab" becomes "ab%", and a null aid becomes "null%".
        // Without a dao the Single fails with EmptyResultSetException.
        return dao?.queryAnnotationByAid("$aid%")
            ?: Single.error(EmptyResultSetException(""))
    }

    override fun updateAnnotationFilePath(fileId: String, filePath: String): Completable =
        dao?.updateAnnotationByFileId(fileId, filePath) ?: Completable.complete()

}
