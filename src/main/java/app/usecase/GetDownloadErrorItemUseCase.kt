/*
 * Looks up the download error record for a file id and reduces it to a pair of listType and
 * errCode, timed under a trace. Only the first row returned is used, and a missing row or a null
 * field becomes zero.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.GetDownloadErrorItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * Use case for getting download list error item.
 */
class GetDownloadErrorItemUseCase (
    private val repository: GetDownloadErrorItemRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun getDownloadErrorItem(fileId: String) : Single<Pair<Int, Int>> {
        return performanceMonitor.monitorSingle (
            traceName = "GetDownloadErrorItemUseCase#getDownloadErrorItem"
        ) {
            repository.queryDownloadErrorItem(fileId = fileId).map<Pair<Int, Int>> {
                // Any rows after the first are ignored, and an empty result falls through to (0 to
                // 0).
                val item = it.firstOrNull()
                item?.let { entity ->
                    val apiCode = entity.listType?: 0
                    val resultCode = entity.errCode?: 0
                    LogUtils.logMessage("GetDownloadErrorItemUseCase#getDownloadErrorItem fileId=$fileId apiCode=$apiCode resultCode=$resultCode")
                    apiCode to resultCode
                } ?: (0 to 0)
            }
        }
    }
}
