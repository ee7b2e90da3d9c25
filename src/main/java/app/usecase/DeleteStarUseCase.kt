/*
 * Deletes stars (favorites) and keeps the local database in step with the server. deleteStar first
 * checks for a local add that was never synchronized: if one exists, it only drops the local row.
 * Otherwise it marks the row as an unsynchronized delete, calls the server delete API on the io
 * scheduler, and removes the local row only after the server reports success. Each nested step
 * ends the one outer Completable emitter, and errors are logged before being passed on.
 * deleteAllStar clears only the local table.
 */
package app.usecase

import app.model.StarAction
import app.model.SyncStatus
import app.repository.PerformanceTracer
import app.repository.StarApi
import app.repository.StarDao
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class DeleteStarUseCase(
    private val sqlStarRepository: StarDao,
    private val apiStarRepository: StarApi,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    /**
     * お気に入りを削除
     * @param collectionId コレクションID
     * @return 処理結果
     */
    fun deleteStar(collectionId: String): Completable {

        // This runs when deleteStar is called, not on subscription, and the same firebaseParam is
        // later handed to the API call.
        firebaseParam.setCallMethod("DeleteStarUseCase","deleteStar", 38)
        return performanceMonitoring.monitorCompletable("DeleteStarUseCase#deleteStar") {
            // The body runs once per subscription, so the database lookup and the API call repeat
            // for each subscriber.
            Completable.create { emitter ->
                val status = SyncStatus.Unsynchronized.value

                @Suppress("TooGenericExceptionCaught")
                val exists = try {
                    // An Unsynchronized row with the Add action is a star the server has never
                    // seen, so deleting it locally is enough.
                    sqlStarRepository.existsStar(collectionId, SyncStatus.Unsynchronized, StarAction.Add)
                } catch (e: Throwable) {
                    LogUtils.printError(e)
                    emitter.onError(e)
                    // Returning here stops the update path from running after the emitter has
                    // already failed.
                    return@create
                }

                // 未同期の追加レコードがあれば、DBから削除して終了
                if (exists) {
                    // Removing the unsynchronized add cancels it completely, and no server call is
                    // made.
                    sqlStarRepository.removeStar(collectionId)
                        .subscribe({
                            emitter.onComplete()
                        }, {
                            LogUtils.printError(it)
                            emitter.tryOnError(it)
                        })
                    // Without this return, the code would fall through and also mark the row for
                    // deletion and call the API.
                    return@create
                }

                // 削除ステータスで更新
                val star = Entities.StarEntity(collectionId, status, StarAction.Delete.value)
                // Writing the Delete action before the API call leaves the row marked as a pending
                // delete if the call fails or is rejected.
                sqlStarRepository.updateStar(star)
                    .subscribe({

                        // 同期処理（APIでサーバーからスター削除を行う）
                        apiStarRepository.deleteStar(collectionId,firebaseParam)
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                // A response that is not a success still completes without error,
                                // so the caller cannot tell it apart from a removal and the row
                                // stays marked for deletion.
                                if (it.isSuccess) {
                                    LogUtils.logMessage("deleteStar resultCode=${it.resultCode}")

                                    // The local row is removed only after the server confirms the
                                    // delete.
                                    sqlStarRepository.removeStar(collectionId)
                                        .subscribe({
                                            emitter.onComplete()
                                        }, {
                                            LogUtils.printError(it)
                                            emitter.tryOnError(it)
                                        })

                                } else {
                                    emitter.onComplete()
                                }
                            }, {
                                LogUtils.printError(it)
                                // tryOnError does not raise an error to the global handler when
                                // the emitter has already ended or been disposed.
                                emitter.tryOnError(it)
                            })
                    }, {
                        LogUtils.printError(it)
                        emitter.tryOnError(it)
                    })
            }
        }
    }

    /**
     * お気に入りを全て削除
     * @return 処理結果
     */
    fun deleteAllStar(): Completable {
        return performanceMonitoring.monitorCompletable("DeleteStarUseCase#deleteAllStar") {
            // The empty Completable exists only to move removeAllStar onto an io thread before it
            // is subscribed.
            Completable.create { emitter ->
                // DBのお気に入りをすべて削除
                Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        sqlStarRepository.removeAllStar()
                            .subscribe({
                                emitter.onComplete()
                            }, {
                                LogUtils.printError(it)
                                emitter.tryOnError(it)
                            })
                    }, {
                        // This handler only logs, because Completable.complete() never signals an
                        // error.
                        LogUtils.printError(it)
                    })
            }
        }
    }

    companion object
}
