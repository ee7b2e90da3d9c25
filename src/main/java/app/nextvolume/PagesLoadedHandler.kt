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
    private val items: List<ItemCellViewModel>,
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
    private val onlyForYou: Boolean,
    private val viewType: Int,
    repository: NextVolumeItemInfoPresenter,
    private val nextVolmeListViewModel: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
    private val emptyMessageResOnError: Int
) : (Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) -> Unit {
    /**
     * Handles one mapped page. The pair holds the sections and the number of items the mapper
     * kept.
     */
    override fun invoke(resultPair: Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) {
        val resultsList = listOf(resultPair.first)
        if (resultsList.isNotEmpty()) {
            // Merges the new sections into those gathered from earlier pages, and keeps the
            // combined result in resultRef.
            resultRef.element = NextVolumeItemInfoPresenter.mergeSectionsFor(presenter, resultRef.element, resultsList)
        }

        // On refresh the screen is not touched here; only the merged result is kept.
        if (!isRefresh) {
            if (resultsList.isNotEmpty()) {
                NextVolumeItemInfoPresenter.setGroupedViewModels(presenter, resultRef.element)
                NextVolumeItemInfoPresenter.refreshRowCounts(presenter)
                NextVolumeItemInfoPresenter.refreshSectionPositions(presenter)
                NextVolumeItemInfoPresenter.getFragment(presenter).showList()
            } else if (resultRef.element.isEmpty()) {
                NextVolumeItemInfoPresenter.fillPlaceholdersFor(presenter, CellSource.NEXT_VOLUME_FOR_YOU, false)
                NextVolumeItemInfoPresenter.getFragment(presenter).showMessage(
                    NextVolumeItemInfoPresenter.getEmptyMessage(presenter, NextVolumeItemInfoPresenter.getDisplayType(presenter), noItemMessageRes)
                )
            }
        }

        // If items remain, the next pages load asynchronously. If none remain, the list is
        // finished here.
        if (items.isNotEmpty()) {
            // Both counts take the mapper's kept-item count.
            val totalCount = resultPair.second
            val readSourceSize = resultPair.second
            val sentItemsRef = Ref.ObjectRef<Disposable?>()

            val successHandler = NextVolumeListSuccessCallback(
                timingTag, timingKey, startTime, totalCount, readSourceSize, 1, items,
                disposables, presenter, nextVolmeListViewModel, emptyMessageResOnError
            )

            val errorHandler = NextVolumeListErrorCallback(
                timingTag, timingKey, startTime, disposables, presenter, onlyForYou, viewType
            )

            val d = Single.create(LoadPagesObservable(items, disposables, sentItemsRef, pageSize, isFirstPage, resultRef, presenter, isRefresh, noItemMessageRes))
                .observeOn(readThread)
                .subscribeOn(writeThread)
                .subscribe(successHandler, errorHandler)

            // The ref is set only after subscribing returns, so until then it holds null.
            sentItemsRef.element = d
            disposables.add(d)
        } else {
            // Performance monitoring for the screen starts only once no items remain to load.
            NextVolumeItemInfoPresenter.getMonitorPerformanceUseCase(presenter).startScreen(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
            NextVolumeItemInfoPresenter.setRequesting(presenter, false)
            NextVolumeItemInfoPresenter.setGroupedViewModels(presenter, nextVolmeListViewModel.element)

            // This is null when the grouped map has no such section, and that is treated the same
            // as an empty one.
            val placeholderContainer = NextVolumeItemInfoPresenter.getGroupedViewModels(presenter)[SectionItemViewModel("")]

            // 空セクションの中身の有無でUIの反映先を切り替える
            if (placeholderContainer == null || placeholderContainer.isEmpty()) {
                NextVolumeItemInfoPresenter.refreshRowCounts(presenter)
                NextVolumeItemInfoPresenter.refreshSectionPositions(presenter)
                NextVolumeItemInfoPresenter.getFragment(presenter).showList()
            } else {
                NextVolumeItemInfoPresenter.fillPlaceholdersFor(presenter, CellSource.NEXT_VOLUME_FOR_YOU, false)
                NextVolumeItemInfoPresenter.getFragment(presenter).showMessage(
                    NextVolumeItemInfoPresenter.getEmptyMessage(presenter, NextVolumeItemInfoPresenter.getDisplayType(presenter), emptyMessageResOnError)
                )
            }

            // Loading is cleared after the list or message is in place. The position is then
            // reported from the total row count.
            NextVolumeItemInfoPresenter.setLoading(presenter, false)
            NextVolumeItemInfoPresenter.getFragment(presenter).reportPositionLater(presenter.getTotalRowCount())
        }
    }
}
