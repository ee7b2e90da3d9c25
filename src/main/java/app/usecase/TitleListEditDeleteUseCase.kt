package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

import app.model2.ShelfId
import app.repository.PerformanceTracer

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Marks titles of a shelf as deleted through ShelfUseCase, with the work traced and run on the io
 * scheduler.
 */
class TitleListEditDeleteUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Built here with the same firebaseParam, so both use cases share its call parameters.
     */
    private val shelfUseCase: ShelfUseCase = ShelfUseCase(firebaseParam)
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl


    /**
     * コレクションIDから本棚情報の削除フラッグをtrueに変更する。
     */
    fun deleteFromShelf(shelfId: ShelfId, collectionList: List<CollectionId>): Completable {

        // The trace spans the Completable until the shelf update finishes or fails.
        return performanceMonitoring.monitorCompletable(
            traceName = "TitleListEditDeleteUseCase#deleteFromShelf",
            supplier = {
                Completable.create {
                // Rows are flagged with isDeleted = true rather than removed. The update's
                // completion or error is forwarded unchanged.
                shelfUseCase.updateShelfInDb(
                    shelfId = shelfId,
                    titleLists = collectionList,
                    isDeleted = true).subscribe(
                        {
                            // 正常終了
                            it.onComplete()
                        }, { error ->
                            // エラー終了
                            it.onError(error)
                        }
                    )
                }.subscribeOn(Schedulers.io())
            })
    }
}
