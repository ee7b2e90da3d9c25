/*
 * Rebuilds the local database after halting the viewer and downloads, relaying progress to a
 * listener and ending with one result record. rebuildDatabase first runs stopActiveProcesses on
 * the io scheduler, and only a zero code leads on to createRebuildObservable. That method bridges
 * the repair callback of a lazily built SyncMnhRebuildUseCase into a Single. Cancellation goes
 * through the BookEntityRepository rather than the held rebuild task.
 */
package app.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.core.Single
import app.repository.BookEntityRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ViewerController
import io.reactivex.rxjava3.schedulers.Schedulers

class RebuildDatabaseUseCase(
    private val preferenceRepository: PreferenceStore,
    private val broadcastRepository: ViewerController,
    private val syncMnhCommonRepository: BookEntityRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    interface ProgressListener {
        fun onProgress(total: Int, progress: Int)
    }

    companion object

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Created on the first rebuild and reused for every later rebuild on this instance.
     */
    private var rebuildTask: SyncMnhRebuildUseCase? = null

    fun rebuildDatabase(context: Context, progressListener: ProgressListener): Single<RebuildResultData> {
        firebaseParam.setCallMethod("RebuildDatabaseFileSchemeUseCase", "createRebuildDatabase", 43)
        return performanceMonitor.monitorSingle("") {
            // A nonzero code skips the rebuild and yields the default record (empty messageCode,
            // isCancel false, isSuccess false); for example, the first-start code 1392 ends here
            // and is not passed on.
            stopActiveProcesses().flatMap { errorCode ->
                if (errorCode == 0) {
                    return@flatMap createRebuildObservable(context, progressListener)
                }
                Single.just(RebuildResultData())
            }
        }
    }

    private fun stopActiveProcesses(): Single<Int> {
        // Starting from a dummy 0 with subscribeOn(io) moves the preference read and the stop
        // calls onto an io thread.
        return Single.just(0).subscribeOn(Schedulers.io()).map {
            if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)) {
                // Error code reported instead of rebuilding while the first-start flag is set
                return@map 1392
            } else {
                // The viewer, its follow-up step, then all downloads are stopped in this order
                // before code 0 lets the rebuild proceed.
                broadcastRepository.stopViewer()
                broadcastRepository.processAfterStopViewer()
                broadcastRepository.stopAllDownload()
            }
            return@map 0
        }
    }

    private fun createRebuildObservable(context: Context, progressListener: ProgressListener): Single<RebuildResultData> {
        if (rebuildTask == null) {
            rebuildTask = SyncMnhRebuildUseCase(context, firebaseParam)
        }
        // Emits only from onComplete, and the throwable is not forwarded, so a failed rebuild
        // still arrives as a successful Single whose isSuccess is false.
        return Single.create<RebuildResultData> { emitter ->
            rebuildTask!!.rebuildDb(object : SyncMnhAndDbUseCase.RepairCallback {
                override fun onComplete(success: Boolean, result: String, cancelled: Boolean, throwable: Throwable?) {
                    performanceMonitor.startTrace("")
                    if (success && !cancelled) {
                        // Only a finished, uncancelled rebuild drops the stored last-sync dates
                        // for purchased and unlimited history; a cancelled run keeps them.
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY)
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY)
                    }
                    emitter.onSuccess(RebuildResultData(result, cancelled, success && !cancelled))
                    performanceMonitor.stopTrace("")
                }

                override fun onProgress(step: Int, total: Int) {
                    performanceMonitor.startTrace("")
                    // Passes step as the listener's first argument and total as its second, in the
                    // order the callback received them.
                    progressListener.onProgress(step, total)
                    performanceMonitor.stopTrace("")
                }
            })
        }
    }

    fun cancelRebuild() {
        performanceMonitor.startTrace("")
        syncMnhCommonRepository.cancel(true)
        performanceMonitor.stopTrace("")
    }

    /**
     * The default values describe a rebuild that never ran, as returned when stopActiveProcesses
     * reports a nonzero code.
     */
    data class RebuildResultData(
        val messageCode: String = "",
        val isCancel: Boolean = false,
        /** True only when the rebuild finished without error and was not cancelled. */
        val isSuccess: Boolean = false
    )
}
