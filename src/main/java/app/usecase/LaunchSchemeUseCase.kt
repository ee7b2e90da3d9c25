package app.usecase

import android.content.Context
import android.content.Intent
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

/**
 * A scheme URI with no host, or a host no other scheme use case handles, simply starts the app:
 * the launcher screen (splash) is brought up as if the app icon had been tapped.
 */
class LaunchSchemeUseCase {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * スキームからアプリを起動するIntentを作成する
     * @param context コンテキスト
     * @return SplashActivity起動用のIntent
     */
    fun getLaunchIntent(context: Context): Intent {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_LAUNCH_INTENT)
        val intent = Intent(context, SplashActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // The scheme activity may be started from outside the app's task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_LAUNCH_INTENT)
        return intent
    }
}
