/*
 * Looks up the error message for a result code through resultCodeRepository and times the lookup
 * with a performance trace from a shared singleton tracer.
 */
package app.usecase

import android.app.Activity
import app.repository.ErrorMessageProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class ErrorMessageUseCase(
    private val resultCodeRepository: ErrorMessageProvider,
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * エラーメッセージを取得します。
     *
     * @param activity アクティビティ
     * @param resultCode 結果コード
     * @return エラーメッセージ
     */
    fun getErrorMessage(activity: Activity, resultCode: Int): String {
        // Start and stop use the same key, so the trace brackets only the lookup; if the lookup
        // throws, stopTrace is not reached.
        performanceMonitoringRepository.startTrace("DisplayErrorDialogUseCase#getErrorMessage_1")
        val errorMsg = resultCodeRepository.getErrorMsgByResultCode(activity, resultCode)
        performanceMonitoringRepository.stopTrace("DisplayErrorDialogUseCase#getErrorMessage_1")
        return errorMsg
    }
}
