/*
 * Saves an item's reading status and browse start time locally and, unless told not to, posts its
 * read position to the server. If the post succeeds, syncItemRetry clears any retry record for the
 * item; if the post fails, upsertItemRetry writes one. postReadStatus needs a session id from
 * preferences.
 */
package app.usecase

import app.preference.PrefKeys
import app.constant.ReadingStatus
import app.model.ItemRetry
import app.repository.ItemRepository
import app.repository.ItemRetryRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadStatusRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.nio.charset.Charset
import java.util.Date

class UpdateReadStatusUseCase(
    private val readStatusRepository: ReadStatusRepository,
    private val itemRepository: ItemRepository,
    private val itemRetryRepository: ItemRetryRepository,
    private val preferenceRepository: PreferenceStore,
    private val firebaseEventParameter: FirebaseEventParameterRepositoryImpl,
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun updateReadStatus(
        aId: AId,
        readingStatus: ReadingStatus,
        browseStartDateTime: Long,
        isNotUpdateServer: Boolean = false
    ): Completable {
        firebaseEventParameter.setCallMethod("UpdateReadStatusUseCase", "updateReadStatus", 49)

        return performanceMonitoring.monitorCompletable(
            "UpdateReadStatusUseCase#updateReadStatus",
            method = {
                return@monitorCompletable if (isNotUpdateServer) {
                    // With isNotUpdateServer set to true, only the local item row changes: nothing
                    // is posted and no retry record is touched.
                    itemRepository.updateBrowseStartDate(aId.value, readingStatus, browseStartDateTime)
                } else {
                    // The onErrorResumeNext sits inside andThen, so a failed local update still
                    // ends the chain with an error. A failed post, including one with a missing
                    // session id, falls back to upsertItemRetry, while syncItemRetry swallows its
                    // own errors and never reaches that fallback. If the read-end position query
                    // fails, the post still goes out with a null entity.
                    itemRepository.updateBrowseStartDate(aId.value, readingStatus, browseStartDateTime)
                        .andThen(
                            readStatusRepository.queryReadStatus(aId.value)
                                .map { postReadStatus(aId, readingStatus, browseStartDateTime, it) }
                                .onErrorReturn { postReadStatus(aId, readingStatus, browseStartDateTime, null) }
                                .flatMapCompletable { it }
                                .andThen(syncItemRetry(aId, readingStatus, browseStartDateTime))
                                .onErrorResumeNext { upsertItemRetry(aId) }
                        )
                }
            }
        )
    }

    private fun postReadStatus(
        aId: AId,
        readingStatus: ReadingStatus,
        browseStartDateTime: Long,
        entity: Entities.ReadEndPosEntity?
    ): Completable {
        // Without a session id, the returned Completable fails, and updateReadStatus turns that
        // failure into a retry record.
        val coreToken: String = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID) ?: return Completable.error(
            IllegalStateException("core token does not exist")
        )

        // The position bytes are decoded with the platform default charset. With no entity, the
        // position is a single space and the percent and page values are null.
        return readStatusRepository.postReadStatus(
            aId,
            coreToken,
            entity?.currenPos?.toString(Charset.defaultCharset()) ?: " ",
            Date(browseStartDateTime),
            readingStatus,
            entity?.readPercent,
            entity?.readPage,
            entity?.totalPage,
            firebaseEventParameter,
        )
    }

    /**
     * A stored flag is kept only when its argument is null and the record has that flag set.
     * updateReadStatus passes non-null values, so from there both flags are false and the record
     * is deleted. A missing record or any failure completes without error.
     */
    private fun syncItemRetry(aId: AId, readingStatus: ReadingStatus?, browseStartDateTime: Long?): Completable {
        return itemRetryRepository.queryItemRetry(aId)
            .flatMapCompletable { itemRetry ->
                val isRetryReadStatus = readingStatus == null && itemRetry.isRetryReadStatus
                val isRetryBrowserStartTime = browseStartDateTime == null && itemRetry.isRetryBrowserStartTime

                if (isRetryReadStatus || isRetryBrowserStartTime) {
                    itemRetryRepository.updateItemRetry(aId, isRetryReadStatus, isRetryBrowserStartTime)
                } else {
                    itemRetryRepository.deleteItemRetry(aId)
                }
            }
            .onErrorComplete()
    }

    private fun upsertItemRetry(aId: AId): Completable {
        // Reuses the stored flags when a record exists, otherwise those of a new ItemRetry(aId),
        // and inserts a record with them.
        return itemRetryRepository.queryItemRetry(aId)
            .onErrorResumeNext { Single.just(ItemRetry(aId)) }
            .flatMapCompletable {
                itemRetryRepository.insertItemRetry(aId, it.isRetryReadStatus, it.isRetryBrowserStartTime)
            }
    }
}
