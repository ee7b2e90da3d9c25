package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

import app.model2.ShelfId
import app.repository.PerformanceTracer

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Marks titles of a shelf as deleted through UpdateShelfUseCase, with the work traced and run on
 * the io scheduler.
 */
class TitleListEditDeleteUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Built here with the same firebaseParam, so both use cases share its call parameters.
     */
    private val shelfUseCase: UpdateShelfUseCase = UpdateShelfUseCase(firebaseParam)
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl


    /**
     * コレクションIDから本棚情報の削除フラッグをtrueに変更する。
     */
    fun deleteFromShelf(shelfId: ShelfId, collectionList: List<CollectionId>): Completable {

        // The trace spans the Completable until the shelf update finishes or fails.
        return performanceMonitoring.monitorCompletable(
            traceName = "TitleListEditDeleteUseCase#deleteFromShelf",
            method = {
                // The titles are taken off the shelf in the database and on the server; an error
                // of the update fails the Completable.
                shelfUseCase.updateShelf(
                    shelfId = shelfId,
                    collectionList = collectionList,
                    isDeleteCollection = true
                ).subscribeOn(Schedulers.io())
            })
    }
}
