/*
 * Uploads the device log on demand. It stops the viewer if one is active, closes the current log,
 * cleans the log directory, uploads with the DRM device ID, reads the API code and starts logging
 * again. Logging is restarted on both the success path and the error path, so a failed step still
 * leaves logging running before the error is passed on. A separate method returns a launcher
 * Intent for SplashActivity when the first-start flag is set.
 */
package app.usecase

import android.content.Context
import android.content.Intent
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.repository.DrmController
import app.repository.PerformanceTracer
import app.repository.PreferenceRepository
import app.repository.ViewerController
import app.util.LogUtils

/**
 * Domain Layer: ログ送信スキームのビジネスロジック
 */
class SendLogSchemeUseCase(
    private val logOutputUseCase: LogOutputUseCase,
    private val cleanLogUseCase: CleanLogUseCase,
    private val sendDeviceLogUseCase: SendDeviceLogUseCase,
    private val drmRepository: DrmController,
    private val preferenceRepository: PreferenceRepository,
    private val broadcastRepository: ViewerController
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    data class SendResult(
        val result: Int,
        val apiCode: Int
    )

    /**
     * ログ送信処理をRxJava3のSingleで実行
     * @param app アプリケーション
     * @param locationValue ログ出力場所の識別値
     * @return 送信結果を含むSingle
     */
    fun sendLog(app: GarranoApplication, locationValue: Int): Single<SendResult> {
        return performanceMonitor.monitorSingle(
            "SendLogSchemeUseCase#sendLog"
        ) {
            // Wrapping the work in flatMap delays the viewer check, the viewer stop and the
            // building of the log chain until subscription, instead of running them when sendLog
            // is called.
            Single.just(0)
                .flatMap {
                    // ビューアが動作していたら終了
                    if (isViewerActive(app)) {
                        broadcastRepository.stopViewer()
                    }
                    sendDeviceLog(app, locationValue)
                }
        }
    }

    /**
     * ログ送信のメイン処理
     * @param context アプリケーションコンテキスト
     * @param locationValue ログ出力場所の識別値
     * @return 送信結果を含むSingle
     */
    private fun sendDeviceLog(context: Context, locationValue: Int): Single<SendResult> {
        // The device ID is read once, while the chain is built. A null ID is logged and replaced,
        // so uploadDeviceLog always receives a non-null string.
        var deviceId = drmRepository.getDeviceId()
        if (deviceId == null) {
            LogUtils.logMessage("device id is null")
            deviceId = ""
        }
        // The flatMap lambdas capture these locals to carry the upload result and the API code
        // forward to the final map.
        var result = 0
        var apiCode = 0

        // RxJava Singleチェーンで処理を構築
        // The log file being written is closed first, so that the upload sends it whole;
        // startLogOutput at the end makes sure logging runs again, for the given location.
        return logOutputUseCase.endLogOutput()
            .andThen(cleanLogUseCase.cleanLog(LogUtils.getLogDirectory(context)))
            .andThen(sendDeviceLogUseCase.uploadDeviceLog(context.applicationContext, deviceId))
            .flatMap {
                result = it
                sendDeviceLogUseCase.fetchApiCode()
            }
            .flatMap {
                apiCode = it
                // Adding Single.just(0) turns the Completable back into a Single. The map step
                // ignores that 0 and builds SendResult from the captured locals.
                logOutputUseCase.startLogOutput(context, locationValue)
                    .andThen(Single.just(0))
            }
            .map {
                SendResult(
                    result = result,
                    apiCode = apiCode
                )
            }
            .onErrorResumeNext { error ->
                logOutputUseCase.startLogOutput(context, locationValue)
                    .andThen(Single.error<SendResult>(error))
            }
    }

    /**
     * ビューアが動作中かどうかを確認
     * @param application アプリケーション
     * @return ビューアが動作中の場合は true
     */
    private fun isViewerActive(application: GarranoApplication): Boolean {
        // Both checks must pass: the app reports that it is running, and the stored reading item
        // ID is zero or more.
        return application.isGarranoAppRunning() &&
               preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) >= 0
    }

    /**
     * 初回起動チェックを行う
     * @param context アプリケーションコンテキスト
     * @return 初回起動の場合は SplashActivity起動用のIntent、それ以外は null
     */
    fun checkFirstStartup(context: Context): Intent? {
        performanceMonitor.startTrace("SendLogSchemeUseCase#checkFirstStartup")
        // If the first-start flag is true, a launcher Intent is returned; otherwise the result is
        // null. The flag is only read here, never reset.
        val intent = if (isFirstAppStart()) createLauncherIntent(context) else null
        performanceMonitor.stopTrace("SendLogSchemeUseCase#checkFirstStartup")
        return intent
    }

    /**
     * 初回アプリ起動かどうかを確認
     * @return 初回起動の場合は true
     */
    private fun isFirstAppStart(): Boolean {
        return preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START)
    }

    /**
     * SplashActivity起動用のIntentを作成
     * @param context アプリケーションコンテキスト
     * @return SplashActivity起動用のIntent
     */
    private fun createLauncherIntent(context: Context): Intent {
        return Intent(context, SplashActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // FLAG_ACTIVITY_NEW_TASK allows starting the Intent from a non-Activity Context.
            // Together with MAIN and LAUNCHER, FLAG_ACTIVITY_RESET_TASK_IF_NEEDED starts it the
            // way the launcher icon does.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }
    }
}
