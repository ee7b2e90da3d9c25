package app.usecase

import android.content.Context
import app.repository.DeviceLogRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * 端末ログ送信
 *
 * Uploads the log files of the device (with a database dump) to the server, as the log-sending
 * scheme asks. The repository zips and sends them; the upload's result code is the Single's value,
 * and the API code of the last upload is read afterwards with fetchApiCode.
 */
class SendDeviceLogUseCase(
    private val sendLogRepository: DeviceLogRepository,
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * @return the result code of the upload, 0 when it succeeded
     */
    fun uploadDeviceLog(context: Context, deviceId: String): Single<Int> =
        performanceMonitor.monitorSingle("SendDeviceLogUseCase#sendDeviceLog") {
            sendLogRepository.postDeviceLog(context, deviceId, firebaseEventParameterRepository)
        }

    /**
     * The API code kept from the last upload.
     */
    fun fetchApiCode(): Single<Int> =
        performanceMonitor.monitorSingle("SendDeviceLogUseCase#getLastApiCode") {
            sendLogRepository.getLastApiCode()
        }
}
