/*
 * Wraps timeline, lock-status, preference and package-version calls so that each one is timed
 * under a trace named after this class and the method. The reactive methods pass their work as a
 * block to monitorCompletable or monitorSingle. The synchronous methods instead call startTrace
 * and stopTrace around the work, using the same trace name for both. The browser-confirm flag is
 * written by one method and read by another under a single preference key, so the two must keep
 * using that key.
 */
package app.usecase

import app.repository.LockStatusRepository
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.TimelineRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys

class DisplayTimelineUseCase(
    private val timelineRepository: TimelineRepository,
    private val lockStatusRepository: LockStatusRepository,
    private val preferenceRepository: PreferenceStore,
    private val packageRepository: PackageVersionProvider
) {
    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object instead of taken through the
     * constructor, so every instance reports to that same tracer.
     */
    private val performanceMonitor: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl
    fun deleteTimelineDownloadHistory(): Completable =
        performanceMonitor.monitorCompletable(
            traceName = "DisplayTimelineUseCase#deleteTimelineDownloadHistoryInDownloading"
        ) {
            // onErrorComplete turns a failed delete into normal completion, so callers of
            // deleteTimelineDownloadHistory never receive an error from it.
            timelineRepository.deleteTimelineDownloadHistoryInDownloading().onErrorComplete()
        }

    /**
     * Get Timeline List
     */
    fun getTimelineEntityList(): Single<List<Entities.TimelineEntity>> =
        performanceMonitor.monitorSingle(
            traceName = "DisplayTimelineUseCase#getTimelineEntityList"
        ) {
            // The lock status is read when this block runs, and toQueryValue turns it into the
            // status filter for getList.
            timelineRepository.getList(status = lockStatusRepository.getLockStatus().toQueryValue())
        }

    fun getApplicationVersion(): String {
        performanceMonitor.startTrace(
            traceName = "DisplayTimelineUseCase#getApplicationVersion"
        )
        val version = this.packageRepository.getPackageVersionName()
        performanceMonitor.stopTrace(
            traceName = "DisplayTimelineUseCase#getApplicationVersion"
        )
        return version
    }
    fun setIgnoreShowBrowserConfirm() {
        performanceMonitor.startTrace(
            traceName = "DisplayTimelineUseCase#setIgnoreShowBrowserConfirm"
        )
        // Writes true under this key; isIgnoreShowBrowserConfirm reads the same key back, so after
        // this call it returns true.
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true
        )
        performanceMonitor.stopTrace(
            traceName = "DisplayTimelineUseCase#setIgnoreShowBrowserConfirm"
        )
    }
    fun isIgnoreShowBrowserConfirm(): Boolean {
        performanceMonitor.startTrace(
            traceName = "DisplayTimelineUseCase#isIgnoreShowBrowserConfirm"
        )
        val value = preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG
        )
        performanceMonitor.stopTrace(
            traceName = "DisplayTimelineUseCase#isIgnoreShowBrowserConfirm"
        )
        return value
    }

}
