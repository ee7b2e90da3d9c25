package app.usecase

import android.content.Intent
import android.net.Uri
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

/**
 * The rating dialog of the shelf: when the user agrees to rate the app, the app's page in the
 * store app is opened, or the same page on the web when no store app is installed.
 */
class RatingDialogUseCase(private val preferenceRepository: PreferenceStore) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The store app intent first and the web page intent second; the caller tries them in that
     * order. The app id is the one the settings screen opens as well.
     */
    fun createReviewIntents(): Pair<Intent, Intent> {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_STORE_INTENT)
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_ID"))
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$APP_ID")
        )
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_STORE_INTENT)
        return Pair(marketIntent, webIntent)
    }

    companion object {
        private const val APP_ID = "com.example.bookstore"
    }
}
