/*
 * Sends a hidden-book DELETE request through the hidden-book repository, for one ID or for a list
 * of IDs, and reports each outcome as a HiddenResult instead of a stream error. The single-ID path
 * maps the server response to success, or to a failure carrying a ServerApiException, and turns
 * thrown errors into failed results. The list path reuses the single-ID path for each ID on the io
 * scheduler and collects the results through TimingLogger. Both methods record the calling method
 * on firebaseParam before building their Singles, which are wrapped in
 * performanceMonitoring.monitorSingle.
 */
package app.usecase

import app.repository.HiddenBookRepository
import app.repository.PerformanceTracer
import analytics.TimingLogger
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class CancelDeleteItemUseCase(
    private val addHiddenBookRepository: HiddenBookRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object

    /**
     * throwable stays null when isSuccess is true; otherwise it holds either a ServerApiException
     * built from the response or the error thrown along the chain.
     */
    data class HiddenResult(
        val aid: AId,
        val isSuccess: Boolean,
        val throwable: Throwable? = null
    )

    /**
     * 個別削除
     */
    fun deleteHiddenItem(aid: AId): Single<HiddenResult> {

        firebaseParam.setCallMethod("CancelDeleteItemUseCase", "deleteHiddenItem", 61)

        return performanceMonitoring.monitorSingle("DeleteItemCancelUseCase#deleteHiddenItem") {

            addHiddenBookRepository
                .setHiddenBook(
                    ApiServiceEntity.ProcessClass.DELETE,
                    aid,
                    firebaseParam
                )
                .map { response ->

                    val deleteItemResult = if (response.isSuccess == true) {
                        HiddenResult(aid, response.isSuccess, null)
                    } else {
                        // A response that reports failure still emits normally, and the failure
                        // travels as data in the result.
                        HiddenResult(aid, response.isSuccess, ServerApiException(response, 147456))
                    }

                    // Errors from setHiddenBook or from this map are caught by the onErrorReturn
                    // below, so this Single emits a failed HiddenResult for this aid rather than
                    // an error.
                    return@map deleteItemResult
                }
                .onErrorReturn { error ->
                    HiddenResult(aid, false, error)
                }
        }
    }

    /**
     * 個別削除 (複数回実行)
     */
    fun deleteHiddenItemList(aidList: List<AId>): Single<List<HiddenResult>> {

        firebaseParam.setCallMethod("CancelDeleteItemUseCase", "deleteHiddenItemList", 30)

        return performanceMonitoring.monitorSingle("DeleteItemCancelUseCase#deleteHiddenItemList") {

            // Each ID gets its own Single subscribed on the io scheduler, so the requests are not
            // forced to run one after another; the Pair's second value is always 1.
            val singleList: List<Single<Pair<HiddenResult, Int>>> = aidList.map { aid ->
                deleteHiddenItem(aid).flatMap { Single.just(Pair(it, 1)) }.subscribeOn(Schedulers.io())
            }

            val disposable = CompositeDisposable()
            // Only the completion callback below adds to this list, and toSingle hands back this
            // same instance.
            val hiddenResultList = mutableListOf<HiddenResult>()

            val rxMethodName = CancelDeleteItemUseCase::class.java.simpleName
            val methodName = "deleteHiddenItem"

            TimingLogger.syncSingleListOnComplete(
                singleList = singleList,
                disposable = disposable,
                callClassName = rxMethodName,
                callMethodName = methodName
            ) { resultList ->
                // 処理結果をリストへ登録
                hiddenResultList.addAll(resultList)
            }.toSingle {
                // Callers receive exactly what the callback added; an empty aidList builds no
                // Singles.
                return@toSingle hiddenResultList
            }
        }
    }
}
