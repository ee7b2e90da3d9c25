/*
 * Applies a finished title-list load to the screen. invoke passes its Triple of title entities,
 * section-to-cells map and list of Singles to onSectionsLoaded. That method stores titles and
 * cells, refreshes the filter label, the auto-shelf button and the shelf cache, and rebuilds the
 * section index. It then restores any saved scroll position, hides loading and ends with
 * presenter.finishRefresh. The constructor's isRefresh flag decides whether the index and tabs are
 * reset and whether the filter count is updated.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel
import app.viewmodel.TitleListViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class SectionUpdateHandler(
  private val viewModel: TitleListViewModel,
  private val presenter: TitleListPresenter,
  private val isRefresh: Boolean,
) : (Triple<List<Entities.SimpleTitleEntity>,
    Map<SectionItemViewModel, List<TitleCellViewModel>>,
    List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>) -> Unit {
    override fun invoke(
      sections: Triple<List<Entities.SimpleTitleEntity>,
          Map<SectionItemViewModel, List<TitleCellViewModel>>,
          List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>
    ) {
      onSectionsLoaded(sections)
    }

    /**
     * Applies loaded data: first the titles, then the cell map, whose keys become the section list.
     */
    fun onSectionsLoaded(
      sections: Triple<List<Entities.SimpleTitleEntity>,
          Map<SectionItemViewModel, List<TitleCellViewModel>>,
          List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>
    ) {
      viewModel.titleItemViewModelList = sections.first
      presenter.setCellMap(sections.second)

      presenter.updateFilterLabel()
      presenter.updateCreateAutoShelfButton(viewModel)
      presenter.clearShelfTitleCache()

      // A refresh clears the index before rebuilding it, resets the tab selection and resyncs the
      // index to the current scroll offset; a plain load only rebuilds the index.
      if (isRefresh) {
        presenter.view.clearSectionIndex()
        presenter.view.updateSectionIndex(
          viewModel.titleDisplayFormat,
          viewModel.order,
          presenter.sectionList)
        presenter.view.initTabSelection()
        presenter.view.updateSectionIndexFromScroll()
      } else {
        presenter.view.updateSectionIndex(
          viewModel.titleDisplayFormat,
          viewModel.order,
          presenter.sectionList)
      }

      presenter.view.notifyListChanged()

      // A saved scroll position is used once: the list jumps there, the index is resynced about
      // 100 ms later on the main thread, and the position is cleared so later loads do not jump
      // again.
      presenter.getScrollPosition()?.let { position ->
        presenter.view.scrollToPosition(position)
        val disposables = CompositeDisposable()
        val scheduleRefresh = ScheduleRefreshAction(presenter, disposables)
        disposables.add(
          Observable
            .timer(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
              { scheduleRefresh.invoke(it) },
              { IgnoreErrorAction.invoke(it) }
            )
        )
        presenter.setScrollPosition(null)
      }

      presenter.view.hideLoading()

      presenter.sectionList = sections.second.keys.toList()

      // The section headers take the filter count only on non-refresh loads.
      if (!isRefresh) {
        presenter.setFilterCount(viewModel.getFilterSettingCount())
      }

      // The first coach mark appears only when none is showing and the presenter reports loaded
      // titles.
      if (!presenter.view.hasCoachMark() && presenter.hasLoadedTitles()) {
        presenter.showFirstCoachMark(null)
      }

      presenter.finishRefresh()
    }
}
