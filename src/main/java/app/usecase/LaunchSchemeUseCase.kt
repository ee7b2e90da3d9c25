package app.usecase

import android.content.Context
import android.content.Intent
import app.repository.PerformanceTracer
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
     * @return ランチャー画面起動用のIntent
     */
    fun getLaunchIntent(context: Context): Intent {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_LAUNCH_INTENT)
        // The launcher activity of the manifest (the splash screen); a MAIN intent limited to the
        // package when the package reports none.
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)).apply {
            // The scheme activity may be started from outside the app's task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_LAUNCH_INTENT)
        return intent
    }
}
