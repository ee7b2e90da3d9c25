package app.usecase

import android.app.Activity
import android.content.Context
import app.repository.ErrorEventReporter
import app.repository.FirebaseTracker
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

/**
 * Firebaseに関するUseCase
 */
class FirebaseAnalyticsUseCase(private val analyticsRepository: FirebaseTracker, firebaseEventParameterRepository: ErrorEventReporter? = null) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Without a supplied reporter, the default one asks for the screen id at send time and reads
     * currentScreenId (empty while none is set). It therefore sees the value set just before the
     * send.
     */
    private val firebaseEventParameterRepository =
        firebaseEventParameterRepository ?: FirebaseEventParameterRepositoryImpl(object : FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
            override fun getEventScreenId(): String =
                this@FirebaseAnalyticsUseCase.currentScreenId ?: ""
        })
    private var currentScreenId: String? = null

    /**
     * エラーイベントを送信する
     * @param context コンテキスト
     * @param screenId 画面ID
     * @param screenClass クラス名
     * @param method メソッド名
     */
    fun sendErrorTracking(context: Context, messageId: String, screenId: String?, screenClass: String, method: String, errorCode: Int) {
        performanceMonitoringRepository.startTrace("FirebaseAnalyticsUseCase#sendFirebaseGaErrorTracking")
        // Must come before the send below so the default reporter picks up this screen id. A
        // supplied reporter never reads this field.
        this.currentScreenId = screenId
        // The call site and error code are set before sending so the event carries them.
        firebaseEventParameterRepository.setCallMethod(screenClass, method, errorCode)
        firebaseEventParameterRepository.sendErrorEventForUserCancel(context, messageId)
        performanceMonitoringRepository.stopTrace("FirebaseAnalyticsUseCase#sendFirebaseGaErrorTracking")
    }

    /**
     * 画面名をGoogle Analyticsへ送信する
     */
    fun sendScreenName(activity: Activity, screenId: String, className: String) {
        performanceMonitoringRepository.startTrace("FirebaseAnalyticsUseCase#sendFirebaseGaScreenName")
        // Does not touch currentScreenId, so error events keep the last screen id passed to
        // sendErrorTracking.
        analyticsRepository.sendFirebaseGaScreenName(activity, screenId, className)
        performanceMonitoringRepository.stopTrace("FirebaseAnalyticsUseCase#sendFirebaseGaScreenName")
    }
}
