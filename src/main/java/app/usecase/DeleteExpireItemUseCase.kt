/*
 * Removes books whose licences have expired. Inside a performance-monitored Completable, it asks
 * the licence repository for licences and keeps only non-null ones outside their valid period. For
 * each of these it looks up the item, resolves the item's file path to an actual path, deletes the
 * local file and related image data, updates the item, and deletes its licence. The whole sweep
 * runs synchronously inside Completable.create, and only when the result is subscribed.
 */
package app.usecase

import app.repository.ItemRepository
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
import app.repository.StorageFileManager
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable

/**
 * 期限切れの書籍を削除する
 */
class DeleteExpireItemUseCase (
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val fileRepository: StorageFileManager,
    private val licenceRepository: LicenseRepository
){
    /**
     * Bound directly to the PerformanceMonitoringRepositoryImpl object instead of coming in
     * through the constructor.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 期限切れ書籍を削除する
     */
    fun autoDelete(): Completable {
        return performanceMonitor.monitorCompletable("DeleteExpireItemUseCase#autoDelete") {

            // Repository calls run on the subscribing thread, so the subscriber chooses which
            // scheduler does the deletion work.
            Completable.create { emitter ->
                val expireLicenceList = licenceRepository.queryExpirationDateLicenceList()
                // Null entries and still-valid licences are skipped. A licence whose item lookup
                // returns null is also left in place.
                expireLicenceList.forEach { licence ->
                    if (licence != null && !licence.isWithinValidPeriod()) {
                        // Local files are deleted before the item is updated and the licence
                        // removed; that licence is looked up by the item's itemId.
                        itemRepository.queryItem(licence.itemId)?.let { item ->
                            val actualPath = fileRepository.convertSymbolicPathToActualPath(item.filePath)
                            //ファイル削除
                            fileRepository.deleteLocalItem(actualPath)
                            //関連ファイル削除
                            fileRepository.deleteLocalImageURL(actualPath)
                            //アイテム情報更新
                            itemRepository.updateItem(item.itemId)
                            //ライセンス削除
                            licenceRepository.deleteLicense(item.itemId)
                        }
                    }
                }
                // Completes after every licence has been processed; an empty list completes at
                // once.
                emitter.onComplete()
            }
        }
    }
}
