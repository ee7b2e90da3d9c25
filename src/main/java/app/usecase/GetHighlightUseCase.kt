/*
 * Loads the highlights for one file from the server and replaces the local copies with them.
 * getHighlight first passes any unsynced highlights to setUnsyncedHighlight: those of other
 * targets with false, then those of this file with true. It then turns the file id into an AId.
 * getHighlightByAid pages through the server results 25 at a time. deleteAndConvert deletes the
 * file's stored highlights, inserts the fetched ones and returns them as EPUB markup. Each step
 * starts only after the previous one completes.
 */
package app.usecase

import analytics.TimingLogger.syncSingleListOnSingle
import app.model.Highlight
import app.repository.HighlightRepository
import app.repository.PerformanceTracer
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class GetHighlightUseCase(
    private val repository: HighlightRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getHighlight(fileId: String, filePath: String): Single<List<IEpubMarkup>> {
        // メゾットコールをセットする
        firebaseParam.setCallMethod("GetHighlightUseCase", "getHighlight", 38)
        return performanceMonitoring.monitorSingle(CALL_TRACE_NAME) {

            // The two unsynced groups are handled in this order, and an empty list skips its
            // setUnsyncedHighlight call.
            repository.getUnsyncedHighlightOfOtherTarget(fileId)
                .flatMapCompletable {
                    if (it.isNotEmpty()) {
                        repository.setUnsyncedHighlight(it, false, firebaseParam)
                    } else {
                        Completable.complete()
                    }
                }
                .andThen(repository.getUnsyncedHighlightOfTargetFile(fileId))
                .flatMapCompletable {
                    if (it.isNotEmpty()) {
                        repository.setUnsyncedHighlight(it, true, firebaseParam)
                    } else {
                        Completable.complete()
                    }
                }
                .andThen(ContentIdFactory.createFileIdObservable(fileId))
                .flatMap { getHighlightByAid(it, fileId, filePath) }
                .flatMap { deleteAndConvert(it, fileId) }
        }
    }

    private fun getHighlightByAid(
        aId: AId,
        fileId: String,
        filePath: String
    ): Single<List<Highlight>> {
        // The first request is made without an offset. If the count in its second value exceeds
        // 25, the remaining pages are requested at offsets 25, 50 and so on, each on a new thread,
        // and appended to the first page once all finish. For example, a count of 60 gives 60/25 =
        // 2 plus 1 for the remainder, so 3 pages and offsets 25 and 50, while a count of exactly
        // 25 makes no further request.
        return repository.getHighlight(aId.value, fileId, filePath, firebaseParam = firebaseParam)
            .flatMap { result ->
                val offset = ADDITION_HIGHLIGHT_INFO_GET_COUNT

                // 2回目以降のリクエスト
                if (result.second > offset) {

                    // 2回目以降のリクエスト回数
                    val count = result.second.let {
                        (it / offset) + if (it % offset != 0) 1 else 0
                    }

                    // 2回目以降のオフセットリスト
                    val offsets = (1 until count).map { it * offset }


                    // 2回目以降のリクエスト
                    val singles = offsets.map { offsetItem ->
                        repository.getHighlight(
                            aId.value, fileId, filePath, offsetItem, firebaseParam
                        ).subscribeOn(Schedulers.newThread())
                    }

                    // 全リクエスト終了後、ハイライトをマージし単一リストとして返す
                    singles.syncSingleListOnSingle(
                        callClassName = GetHighlightUseCase::class.java.simpleName, callMethodName = "getHighlight"
                    )
                        .map { syncResultList ->
                            result.first + syncResultList.flatten()
                        }

                } else {
                    // A count of 25 or less means the first page is the whole result.
                    Single.just(result.first) // 初回リクエストの結果
                }
            }
    }

    private fun deleteAndConvert(
        highlightResultList: List<Highlight>,
        fileId: String
    ): Single<List<IEpubMarkup>> {
        // An empty result skips deleting and inserting, so the stored highlights for the file stay
        // and an empty list is converted.
        if (highlightResultList.isNotEmpty()) {
            // Each call waits for its Completable; the error it ended with, or null, is logged.
            repository.deleteHighlightByFileId(fileId)
                .materialize<Unit>().blockingGet().error
                .apply {
                    LogUtils.logMessage("GetHighlightUseCase end deleteHighlightByFileId. result=$this")
                }

            // A failed delete does not stop the inserts, and each insert runs even if an earlier
            // one failed. Only insert failures are logged.
            highlightResultList.forEach {
                repository.insertHighlightFromServer(it)
                    .materialize<Unit>().blockingGet().error
                    .apply {
                        if (this != null) {
                            LogUtils.logMessage("GetHighlightUseCase#getHighlight#insertHighlightFromServer error=$this")
                        }
                    }
            }
        }
        return Single.just(repository.convertHighlightToEpubMarkup(highlightResultList))
    }

    companion object {
        /**
         * Trace name under which the whole getHighlight chain is monitored.
         */
        private const val CALL_TRACE_NAME: String = "getHighlight"
        /**
         * Page size, used both as the threshold for further requests and as the step between their
         * offsets.
         */
        private const val ADDITION_HIGHLIGHT_INFO_GET_COUNT: Int = 25
    }
}
