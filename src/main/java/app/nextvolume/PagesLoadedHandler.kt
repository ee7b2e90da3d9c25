/*
 * Handles one loaded batch of sections: merges its cells into the shared result, updates the
 * screen unless refreshing, then either starts loading the remaining items or finishes the
 * request. The shared resultRef and groupedRef objects let this handler, LoadPagesObservable and
 * SyncSuccessAction build up sections across batches. Remaining items load on a new Single whose
 * disposable joins the shared CompositeDisposable. When none remain, the loading flags are cleared
 * and groupedRef decides between a list and a message.
 */
package app.nextvolume

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.type.CellSource
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.viewmodel.SectionItemViewModel
import app.usecase.MonitorPerformanceUseCase
// 次巻依頼プロダクトの読み込みページ数を判断する処理
// onLoaded処理
internal class PagesLoadedHandler(
    private val items: List<Single<Pair<ItemCellViewModel, Int>>>,
    private val disposables: CompositeDisposable,
    private val timingTag: String,
    private val timingKey: String,
    private val pageSize: Int,
    private val isFirstPage: Boolean,
    private val readThread: Scheduler,
    private val writeThread: Scheduler,
    private val startTime: Long,
    private val resultRef: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
    private val presenter: NextVolumeItemInfoPresenter,
    private val isRefresh: Boolean,
    private val noItemMessageRes: Int,
    outerPresenter: NextVolumeItemInfoPresenter,
    private val isAppend: Boolean,
    private val errorMessageRes: Int,
    repository: NextVolumeItemInfoPresenter,
    private val groupedRef: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
    private val emptyMessageResOnError: Int
) : (Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) -> Unit {
    override fun invoke(resultPair: Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) {
        // Wrapping the single map in a list leaves resultsList empty when the batch produced no
        // sections, so the checks below also cover an empty map.
        val resultsList = listOf(resultPair.first).filter { it.isNotEmpty() }
        if (resultsList.isNotEmpty()) {
            // Cells from every section of the batch are flattened and merged into the existing
            // result by mergeSectionsFor rather than replacing it.
            resultRef.element = presenter.mergeSectionsFor(resultRef.element, resultsList.flatMap { it.values.flatten() })
        }

        // During a refresh this batch does not update the screen here.
        if (!isRefresh) {
            if (resultsList.isNotEmpty()) {
                presenter.groupedViewModels = resultRef.element
                presenter.refreshRowCounts()
                presenter.refreshSectionPositions()
                presenter.fragment.showList()
            } else if (resultRef.element.isEmpty()) {
                presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
                presenter.fragment.showMessage(
                    presenter.getMessage(presenter.getDisplayType(), noItemMessageRes)
                )
            }
        }

        if (items.isNotEmpty()) {
            val totalCount = resultPair.second
            val readSourceSize = resultPair.second
            val sentItemsRef = Ref.ObjectRef<Disposable?>()

            val successHandler = NextVolumeItemInfoPresenter.SyncSuccessAction(
                timingTag, timingKey, startTime, totalCount, readSourceSize, 1, items,
                disposables, presenter, groupedRef, emptyMessageResOnError
            )

            val errorHandler = NextVolumeItemInfoPresenter.SyncErrorAction(
                timingTag, timingKey, startTime, disposables, presenter, isAppend, errorMessageRes
            )

            // Work is subscribed on writeThread, and results are delivered on readThread to the
            // success or error action.
            val disposable = Single.create(NextVolumeItemInfoPresenter.LoadPagesObservable(items, disposables, sentItemsRef, pageSize, isFirstPage, resultRef, presenter, isRefresh, noItemMessageRes))
                .observeOn(readThread)
                .subscribeOn(writeThread)
                .subscribe({ successHandler(it) }, { errorHandler(it) })

            // The ref was handed to LoadPagesObservable before the disposable existed, so it is
            // filled here once subscribe returns.
            sentItemsRef.element = disposable
            disposables.add(disposable)
        } else {
            // Performance monitoring for the screen ends only once no items remain to load.
            presenter.monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
            presenter.isRequesting = false
            // The final sections shown come from groupedRef, not resultRef.
            presenter.groupedViewModels = groupedRef.element

            // 読み込んだセクションの有無でUIの反映先を切り替える
            if (presenter.groupedViewModels.isNotEmpty()) {
                presenter.refreshRowCounts()
                presenter.refreshSectionPositions()
                presenter.fragment.showList()
            } else {
                presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
                presenter.fragment.showMessage(
                    presenter.getMessage(presenter.getDisplayType(), emptyMessageResOnError)
                )
            }

            presenter.isLoading = false
            // The total row count is reported after the list or message has been set.
            presenter.fragment.reportPositionLater(presenter.getTotalRowCount())
        }
    }
}
