/*
 * Checks whether a book item can be downloaded. It tags the call on the Firebase parameter object,
 * then hands that same object to the contents repository. The Single the repository returns is
 * timed under one trace name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.model.BookItem
import app.repository.ContentsObtainRepository
import app.repository.PerformanceTracer

/**
 * Domain Layer: ダウンロード可否確認のビジネスロジック
 */
class CanDownloadItemUseCase(
    private val contentsObtainActualRepository: ContentsObtainRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * These are the possible outcomes of the check. ConnectionError carries both a result code and
     * an API code. Its message defaults to empty and its cause to null.
     */
    sealed class CanDownloadResult {
        object Available : CanDownloadResult()
        object Unavailable : CanDownloadResult()
        data class ConnectionError(
            val resultCode: Int,
            val apiCode: Int,
            val result: String = "",
            val throwable: Throwable? = null
        ) : CanDownloadResult()
    }

    /**
     * ダウンロード可否を確認
     * @param item ダウンロード対象アイテム
     * @return ダウンロード可否結果
     */
    fun canDownloadItem(item: BookItem): Single<CanDownloadResult> {
        // This runs before the fetch is built, and the same firebaseParam instance is passed to
        // the repository below.
        firebaseParam.setCallMethod(
            "CanDownloadItemUseCase",
            "canDownloadItem",
            34
        )

        return performanceMonitor.monitorSingle(
            "CanDownloadItemUseCase#canDownloadItem"
        ) {
            contentsObtainActualRepository.fetchContentsObtainActual(
                item.aid,
                firebaseParam
            )
        }
    }

    companion object
}
