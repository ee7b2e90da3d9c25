/*
 * Drives a shelf's title list screen. It fetches title entities for the shelf type and filter,
 * groups them into sections by the current sort order, and hands them to a RecyclerView as a flat
 * run of rows: an optional filter label row, then for each section a header row followed by its
 * cells chunked into rows of columnCount, then a bottom margin row. A load can first show
 * placeholder rows, then installs a map holding one cell per title (fresh placeholders, or on a
 * reload the cells already shown), and finally swaps in the real cells returned by parallel
 * loaders. titleItemMap is the shared state: its key order is the display order, and
 * sectionRowCounts and then sectionPositions are rebuilt from it before the adapter is notified.
 * Filter, sort, display format, star, coach mark and lock events become use case calls and
 * analytics events; the broadcast receiver registered in onCreate is unregistered in onDestroy,
 * and dispose cancels pending work.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ListPosition
import app.list.ListStyle
import app.list.ListType
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.FilterLabelView
import com.lanretix.android.lismobookstore.scene.component.FilterSettingItemView
import com.lanretix.android.lismobookstore.scene.component.FilterSettingView
import com.lanretix.android.lismobookstore.scene.component.HeaderView
import com.lanretix.android.lismobookstore.scene.titlelist.view.SectionIndexView
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import app.binding.TitleListDescriptionBinding
import app.titlelist.adapter.BottomMarginViewHolder
import app.titlelist.adapter.DescriptionViewHolder
import app.titlelist.adapter.FilterLabelViewHolder
import app.titlelist.adapter.SectionHeaderViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import app.cell.listener.TitleCellListener
import app.model.LockStatus
import app.model2.AdditionalFilter
import app.model2.ShelfId
import sort.SortOrder
import app.constant.ReadingStatus
import app.usecase.AddStarUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.DisplayTitleListUseCase
import app.usecase.FilterTitleByDownloadStatusUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.util.KanaTextConverter
import app.util.LogUtils
import app.viewmodel.DisplayChangeState
import app.viewmodel.DisplayFormat
import app.viewmodel.FilterViewSetting
import app.viewmodel.SectionItemViewModel
import app.viewmodel.TitleListItemType
import app.viewmodel.TitleListViewModel

/**
 * Callers supply the shelf being shown, its optional starting filter parts and every use case the
 * screen needs. Because it implements the header, filter label, cell, section index, section
 * header, description and filter setting listeners, this presenter is the single target that the
 * view holders and panels call back into.
 */
class TitleListPresenter(
    internal val view: TitleListFragment,
    private val shelfType: Shelf.ShelfType,
    private val isPrivate: Boolean,
    private val shelfId: ShelfId?,
    private val shelfName: String?,
    filterKeywordList: List<Shelf.ShelfKeyword>?,
    filterCategoryList: List<Category>?,
    filterReadingStatus: Array<ReadingStatus>?,
    downloadFilter: Shelf.DownloadFilter?,
    additionalFilter: AdditionalFilter?,

    private val displayUseCase: DisplayTitleListUseCase,
    private val displayTitleCellUseCase: DisplayTitleCellUseCase,
    private val displayNewCreateShelfUseCase: DisplayNewCreateShelfUseCase,
    private val syncShelfUseCase: SyncShelfUseCase,
    private val addStarUseCase: AddStarUseCase,
    private val deleteStarUseCase: DeleteStarUseCase,
    private val getStarUseCase: AddedStarChecker,
    internal val filterTitleByDownloadStatusUseCase: FilterTitleByDownloadStatusUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
): HeaderView.Listener,
    FilterLabelView.OnFilterClickListener,
    TitleCellListener,
    SectionIndexView.SectionListener,
    SectionHeaderViewHolder.OnHeaderClickListener,
    DescriptionViewHolder.OnDescriptionClickListener,
    FilterSettingView.InputListener {

    companion object

    // Built on first access, so it needs filterSetting, which is set during construction, and an
    // attached fragment, because the column count comes from the use case as a resource id and is
    // resolved through view.resources. The sort order is read for this shelf type and id.
    internal val viewModel by lazy {
        val displayFormat = displayUseCase.getTitleDisplayFormat()
        TitleListViewModel(
            shelfType,
            displayUseCase.getOrder(shelfType, shelfId),
            displayFormat,
            view.resources.getInteger(displayUseCase.getColumnCount(displayFormat)),
            listOf(),
            filterSetting,
            null
        )
    }

    // Non-null as soon as any one of the five constructor filter parts is given. The missing parts
    // become empty lists, an empty array, DownloadFilter.NONE or an empty AdditionalFilter. For
    // example, passing only downloadFilter = DOWNLOADED gives a setting whose sole active part is
    // the download filter. With all five null, the view model gets no filter.
    private val filterSetting = if (filterKeywordList != null || filterCategoryList != null || filterReadingStatus != null || downloadFilter != null || additionalFilter != null) {
        FilterSetting(
            filterKeywordList ?: listOf(),
            filterCategoryList ?: listOf(),
            filterReadingStatus ?: arrayOf(),
            downloadFilter ?: Shelf.DownloadFilter.NONE,
            additionalFilter ?: AdditionalFilter(listOf())
        )
    } else {
        null
    }

    // Set by the first section index touch and cleared 600 ms later by postDelayedUnlock; while it
    // is set, horizontal scroll events are not sent.
    private var isScrollLocked = false
    // Set when the display format is switched and cleared by postDelayedReset; it also mutes
    // horizontal scroll events.
    private var isFlagged = false
    // Set from outside through updateSwitchingDisplay and reset by postDelayedReset; it is another
    // guard on horizontal scroll events.
    private var isSwitchingDisplay = false
    // Set through updatePending and cleared one second after postDelayedClear; while it is set,
    // neither vertical nor horizontal scroll events are sent.
    private var isPending = false
    // True from onRefresh until finishRefresh. onResume and onSyncFinished use it to tell a
    // user-started refresh from other syncs.
    private var isRefreshing = false
    // False while a non-reload load is in flight and true once onTitleListLoaded has run. onResume
    // takes its light reload path only when this is true.
    private var isTitleListLoaded = false

    // Holds star, sync, directory count and star refresh work; it is cleared only by dispose.
    private val disposables = CompositeDisposable()
    // Holds the current list load and its cell loaders. Every loadTitleList clears it first, so
    // the results of a superseded load never reach titleItemMap.
    private val titleListDisposables = CompositeDisposable()
    // Set in onCreate only when the fragment has a context. It stays null otherwise, which makes
    // the unregister call in onDestroy do nothing.
    private var localBroadcastManager: LocalBroadcastManager? = null
    // Sections of the current sort order. Assigned when the Single from loadSections runs and
    // replaced by setFilterCount. findSection and sortedByOrder read it, so it has to be set
    // before any title is placed.
    internal lateinit var sectionList: List<SectionItemViewModel>
    // Categories from the last CATEGORY section load. While it is null, the category key of the
    // category comparator is null for every title, so the genre keys decide the order.
    private var categoryList: List<Category>? = null

    // Lock status seen at the last full load. onResume and onCreateAutoShelfResult compare it with
    // the current status to decide how much to reload.
    internal var lockStatus: LockStatus? = null
    // Row to scroll to after the next successful load. onTitleListLoaded consumes and clears it; a
    // load error or dispose also drops it.
    private var scrollPosition: Int? = null
    // Maps each section to its cells; insertion order is display order. Row counts, header
    // positions, item count and view types are all derived from it. Every place that installs a
    // new map rebuilds them through updateSectionRowCounts and then updateSectionPositions.
    internal var titleItemMap: MutableMap<SectionItemViewModel, List<TitleCellViewModel>> = LinkedHashMap()
    // Adapter position of each section header, in key order, shifted by one when the filter label
    // row is shown.
    private var sectionPositions = listOf<Int>()
    // Number of title rows each section needs at the current column count, in key order.
    private var sectionRowCounts = listOf<Int>()

    // Receives the two local broadcast actions registered in onCreate.
    private val updateShelfReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A book was added to some shelves; onBookAddedToShelf reloads only if this shelf is
            // among them.
            if (intent?.action == "ACTION_ADD_BOOK_TO_SHELF") {
                onBookAddedToShelf(intent)
            }
            if (intent?.action == "ACTION_AUTO_SYNC_REFRESH_SCREEN") {
                // A sync finished. The cached titles are dropped so that getAllTitles queries
                // again, and the list reloads while keeping its current cells for reuse.
                clearShelfTitleCache()
                loadTitleList(viewModel, isReload = true)
            }
        }
    }

    // セル表示完了時にFPS計測を終了する
    private val onCellDisplayed: (Boolean) -> Unit = {
        measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST)
        measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST_SWITCH)
    }

    // Passed to the analytics helper in bindRecyclerView. Each scroll the helper reports becomes a
    // vertical scroll event, subject to the isPending guard.
    private val scrollBinder = object : RecyclerViewBinder {
        override fun onScroll(recyclerView: RecyclerView) {
            sendVerticalScrollEvent()
        }
    }

    // Builds the section-to-cells map for a reload. Titles are sorted by the order and each is
    // filed under its section; for each title, the cell already shown for the same collection id
    // is kept, so the list does not fall back to placeholders. A title without a section is
    // dropped. Returns the unsorted input list, the map and one not-yet-subscribed loader per
    // placed title, and as a side effect sets isFirst on the sections. Nothing runs until the
    // Single is subscribed.
    fun reuseTitleCells(
        order: SortOrder,
        sectionList: List<SectionItemViewModel>,
        shelfType: Shelf.ShelfType,
        list: List<Entities.SimpleTitleEntity>,
        isSwitchDisplayFormat: Boolean
    ): Single<Triple<List<Entities.SimpleTitleEntity>,
            Map<SectionItemViewModel, List<TitleCellViewModel>>,
            List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>> {
        return Single.create { emitter ->
            val map = LinkedHashMap<SectionItemViewModel, List<TitleCellViewModel>>()
            // Starting value for the isFirst flag: true unless this is an AUTO shelf with no newly
            // submitted filter. bindSectionHeader shows the filter button or count only on a
            // section whose isFirst is true.
            var isFirst = viewModel.isNewFilterSubmitted || shelfType != Shelf.ShelfType.AUTO
            val sortedList = list.toMutableList()
            val cellLoaders = mutableListOf<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>()
            var firstCategoryId: String? = null
            var isFirstCell = true
            // sortedByOrder and findSection read the sectionList field, not the parameter.
            // loadSections has already set the field to the same list before zip calls this.
            for (entity in sortedList.sortedByOrder(order)) {
                // Titles with no reading under TITLE or AUTHOR, or any title when there are no
                // sections, are skipped and get no cell and no loader.
                val section = findSection(order, entity) ?: continue
                // Ends up as the first non-null categoryId in sorted order; it marks which
                // category section receives the isFirst flag.
                if (firstCategoryId == null) {
                    firstCategoryId = entity.categoryId
                }
                // 表示中のセルを再利用し、見つからなければプレースホルダーを作成する
                var model = titleItemMap[section]?.firstOrNull { it.collectionId.value == entity.collectionId }
                // Not found under the section as it is now, so the lookup is repeated with a copy
                // whose isFirst is inverted; a cell stored under the other flag value of the same
                // section is still reused. Only when both lookups miss is a fresh placeholder
                // made, with an empty thumbnail or id when the entity lacks one.
                if (model == null) {
                    val otherSection = section.copy()
                    otherSection.isFirst = !otherSection.isFirst
                    model = titleItemMap[otherSection]?.firstOrNull { it.collectionId.value == entity.collectionId }
                        ?: TitleCellViewModel.AnimatedTitleCellViewModel.create(
                            ListType.TITLE_LIST,
                            true,
                            entity.thumbnailFileUri ?: "",
                            CollectionId(entity.collectionId ?: "")
                        )
                }
                // Appending keeps each section's cells in the sorted title order.
                val cells = map[section]
                if (cells != null) {
                    map[section] = cells + model
                } else {
                    map[section] = listOf(model)
                }
                // Only the first placed cell is tagged. bindTitleRow starts FPS measuring when
                // that cell's row is bound, and onCellDisplayed stops it. The target name records
                // whether this load came from a display format switch. The same extras map is
                // handed to the cell loader below, so the tag carries over to the real cell.
                if (isFirstCell) {
                    val fpsTarget = if (isSwitchDisplayFormat) MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST_SWITCH else MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST
                    map[section]?.firstOrNull()?.extras?.put("measure_fps", fpsTarget.name)
                    isFirstCell = false
                }
                // Each cell is built on its own new thread. The Int carried in the result counts
                // the cell (1) and is ignored by loadCells.
                cellLoaders.add(
                    displayTitleCellUseCase.createStarredTitleCell(entity, model.extras)
                        .map { cell -> Pair(Pair(section, cell), 1) }
                        .subscribeOn(Schedulers.newThread())
                )
            }
            // For CATEGORY, the flag goes only to the section whose id matches firstCategoryId,
            // compared as strings: a title with categoryId "12" matches a section whose categoryId
            // value is 12. Every other section is cleared. If no title was placed, firstCategoryId
            // is null and the flags are left as they were.
            if (order == SortOrder.CATEGORY) {
                if (firstCategoryId != null) {
                    for (section in sectionList) {
                        if (firstCategoryId == section.categoryId?.value.toString()) {
                            section.isFirst = isFirst
                            isFirst = false
                            continue
                        }
                        section.isFirst = false
                    }
                }
            } else {
                // For other orders, the sections before the first non-empty one, and that one
                // itself, get the starting value; every later section gets false. With a starting
                // true and sections [A empty, B filled, C filled], A and B become true and C
                // false.
                for (section in sectionList) {
                    if (map[section]?.isNotEmpty() == true) {
                        section.isFirst = isFirst
                        isFirst = false
                        continue
                    }
                    section.isFirst = isFirst
                }
            }
            // The first element is the input list in its original order, which onTitleListLoaded
            // stores as the view model's titles.
            emitter.onSuccess(Triple(list, map.toMutableMap(), cellLoaders))
        }
    }

    // Same construction as reuseTitleCells, except that every cell starts as a fresh placeholder.
    // buildTitleList uses it for any load that is not a reload.
    fun createTitleCells(
        order: SortOrder,
        sectionList: List<SectionItemViewModel>,
        shelfType: Shelf.ShelfType,
        list: List<Entities.SimpleTitleEntity>,
        isSwitchDisplayFormat: Boolean
    ): Single<Triple<List<Entities.SimpleTitleEntity>,
            Map<SectionItemViewModel, List<TitleCellViewModel>>,
            List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>> {
        return Single.create { emitter ->
            val map = LinkedHashMap<SectionItemViewModel, List<TitleCellViewModel>>()
            var isFirst = viewModel.isNewFilterSubmitted || shelfType != Shelf.ShelfType.AUTO
            val sortedList = list.toMutableList()
            val cellLoaders = mutableListOf<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>()
            var firstCategoryId: String? = null
            var isFirstCell = true
            for (entity in sortedList.sortedByOrder(order)) {
                val section = findSection(order, entity) ?: continue
                if (firstCategoryId == null) {
                    firstCategoryId = entity.categoryId
                }
                // A new placeholder for each title; its extras carry the FPS tag and are passed to
                // that title's loader.
                val model = TitleCellViewModel.AnimatedTitleCellViewModel.create(
                    ListType.TITLE_LIST,
                    true,
                    entity.thumbnailFileUri ?: "",
                    CollectionId(entity.collectionId ?: "")
                )
                val cells = map[section]
                if (cells != null) {
                    map[section] = cells + model
                } else {
                    map[section] = listOf(model)
                }
                if (isFirstCell) {
                    val fpsTarget = if (isSwitchDisplayFormat) MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST_SWITCH else MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST
                    map[section]?.firstOrNull()?.extras?.put("measure_fps", fpsTarget.name)
                    isFirstCell = false
                }
                cellLoaders.add(
                    displayTitleCellUseCase.createStarredTitleCell(entity, model.extras)
                        .map { cell -> Pair(Pair(section, cell), 1) }
                        .subscribeOn(Schedulers.newThread())
                )
            }
            if (order == SortOrder.CATEGORY) {
                if (firstCategoryId != null) {
                    for (section in sectionList) {
                        if (firstCategoryId == section.categoryId?.value.toString()) {
                            section.isFirst = isFirst
                            isFirst = false
                            continue
                        }
                        section.isFirst = false
                    }
                }
            } else {
                for (section in sectionList) {
                    if (map[section]?.isNotEmpty() == true) {
                        section.isFirst = isFirst
                        isFirst = false
                        continue
                    }
                    section.isFirst = isFirst
                }
            }
            emitter.onSuccess(Triple(list, map.toMutableMap(), cellLoaders))
        }
    }

    // Produces the sections for an order: the directory list for TITLE and AUTHOR, one section per
    // fetched category for CATEGORY (also caching categoryList), and a single untitled section for
    // any other order. Every section carries filterCount, which bindSectionHeader displays.
    private fun loadSections(order: SortOrder, filterCount: Int): Single<List<SectionItemViewModel>> {
        val sections: Single<List<SectionItemViewModel>> = when (order) {
            SortOrder.TITLE, SortOrder.AUTHOR -> {
                Single.just(displayUseCase.getDirectorySectionList().map { SectionItemViewModel(text = it, filterSettingCount = filterCount) })
            }
            SortOrder.CATEGORY -> {
                displayUseCase.getCategoryList().map { list ->
                    categoryList = list
                    list.map { category ->
                        SectionItemViewModel(text = category.name, filterSettingCount = filterCount, categoryId = category.categoryId)
                    }
                }
            }
            else -> Single.just(listOf(SectionItemViewModel(text = "", filterSettingCount = filterCount)))
        }
        // sectionList is assigned only when this Single runs, on the subscribing thread. This is
        // why the zip in loadTitleList has to deliver the sections before buildTitleList places
        // any title.
        return sections.flatMap { sections ->
            Single.create { emitter ->
                sectionList = sections
                emitter.onSuccess(sections)
            }
        }
    }

    // A new sort order is saved for this shelf. The map is then emptied so that placeholders show,
    // and the titles already loaded (a null source1 means viewModel.titles) are regrouped under
    // the new order's sections without a new query.
    fun onFilterSettingSelected(order: SortOrder) {
        viewModel.sortOrder = order
        displayUseCase.setOrder(shelfType, shelfId, order)
        titleItemMap.clear()
        loadTitleList(viewModel, null, loadSections(order, viewModel.getFilterSettingCount()))
    }

    // Each section's row count is the ceiling of cells over columns: 7 cells at 3 columns give (7
    // + 2) / 3 = 3 rows. columnCount has to be at least 1.
    private fun updateSectionRowCounts() {
        val columns = viewModel.columnCount
        sectionRowCounts = titleItemMap.values.map { cells ->
            // タイトルセルを列数で割り、切り上げることでその区画が必要とする行数を計算
            (cells.size + (columns - 1)) / columns
        }
    }

    /**
     * 各セクション見出しの行位置を算出します。
     * フィルター行を表示する場合は、すべての位置を1行後ろにずらします。
     */
    private fun updateSectionPositions() {
        var accumulatedRows = 0
        val sectionStartPositions = mutableListOf<Int>()

        // With row counts [3, 1] the headers land at 0 and 4; with the filter label shown they
        // move to 1 and 5.
        sectionRowCounts.forEach { rowCount ->
            sectionStartPositions.add(accumulatedRows)
            // 次のセクションの開始位置は、現在の区画（セクション見出し1行＋タイトルの占める行数）の終端になる
            accumulatedRows += rowCount + 1
        }
        sectionPositions = if (viewModel.isFilterLabelVisible) {
            sectionStartPositions.map { it + 1 }
        } else {
            sectionStartPositions
        }
    }

    // Maps a title to its section for the given order. TITLE and AUTHOR use the first character of
    // the reading: a null or empty reading returns null and the title is dropped, while an initial
    // that matches no section text falls into the last section. CATEGORY matches the numeric
    // category id and also falls back to the last section. Other orders use the single section.
    private fun findSection(order: SortOrder, title: Entities.SimpleTitleEntity): SectionItemViewModel? {
        return when (order) {
            SortOrder.TITLE -> {
                val initial = title.titleNameRead?.getOrNull(0) ?: return null
                val sectionTitle = toSectionTitle(initial)
                sectionList.firstOrNull { it.text == sectionTitle } ?: sectionList.lastOrNull()
            }
            SortOrder.AUTHOR -> {
                val initial = title.authorRead?.getOrNull(0) ?: return null
                val sectionTitle = toSectionTitle(initial)
                sectionList.firstOrNull { it.text == sectionTitle } ?: sectionList.lastOrNull()
            }
            SortOrder.CATEGORY -> {
                // The entity's categoryId is parsed with toInt here, so it is expected to be
                // numeric or null. A null id matches no category section and lands in the last
                // one.
                sectionList.firstOrNull { it.categoryId?.value == title.categoryId?.toInt() } ?: sectionList.lastOrNull()
            }
            else -> sectionList.firstOrNull()
        }
    }

    /** あ..わ for kana, A-Z for Latin letters, anything else matches no section. */
    private fun toSectionTitle(initial: Char): String {
        val kana = KanaTextConverter.toBasicHiragana(KanaTextConverter.toHiragana(initial.toString()))
        // Latin letters are checked only when the kana conversion returns empty. Full-width
        // letters need their own ranges, because uppercaseChar of a full-width letter stays
        // outside 'A'..'Z'.
        return if (kana.isEmpty() && (initial.uppercaseChar() in 'A'..'Z' || initial in 'Ａ'..'Ｚ' || initial in 'ａ'..'ｚ')) "A-Z" else kana
    }

    // Chooses the toolbar title by shelf type. AUTO and MANUAL shelves use the lock variants when
    // private, and a missing name shows as an empty string.
    private fun showShelfTitle(shelfType: Shelf.ShelfType, isPrivate: Boolean, shelfName: String?) {
        when (shelfType) {
            Shelf.ShelfType.ALL -> view.setDefaultTitle()
            Shelf.ShelfType.STAR -> view.setFavoriteTitle()
            Shelf.ShelfType.AUTO -> {
                if (isPrivate) {
                    view.showLockAutoShelfTitle(shelfName ?: "")
                } else {
                    view.showAutoShelfTitle(shelfName ?: "")
                }
            }
            Shelf.ShelfType.MANUAL -> {
                if (isPrivate) {
                    view.showLockCustomShelfTitle(shelfName ?: "")
                } else {
                    view.setShelfTitle(shelfName ?: "")
                }
            }
            else -> {}
        }
    }

    // Position of a section among the map keys; a section not in the map gives 0, the first
    // header.
    private fun getSectionIndex(item: SectionItemViewModel): Int {
        val index =
            titleItemMap.keys.toList().indexOf(item)
        return if (index < 0) 0 else index
    }

    // All cells in display order, used for lookups by collection id.
    private fun flatCells(): List<TitleCellViewModel> {
        return titleItemMap.values.toList().flatten()
    }

    // Runs every loader, with up to 100 subscribed at a time, and waits for all of them through
    // toList, so the list is redrawn once rather than once per cell. Errors are delayed until the
    // other loaders finish, and then the whole batch is lost: no placeholder is replaced and the
    // error only reaches the crash log. The work sits in titleListDisposables, so a newer load
    // cancels it.
    private fun loadCells(cellLoaders: List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>) {
        titleListDisposables.add(
            Flowable.fromIterable(cellLoaders)
                .flatMapSingle({ it }, true, 100)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    { results ->
                        results.forEach { (entry, _) ->
                            val (section, cell) = entry
                            // Swaps in the loaded cell for the placeholder with the same
                            // collection id inside its section. A section no longer in the map,
                            // because the map was replaced in the meantime, is skipped.
                            titleItemMap[section]?.let { cells ->
                                titleItemMap[section] = cells.map { if (it.collectionId == cell.collectionId) cell else it }
                            }
                        }
                        view.notifyListChanged()
                        // Logs the end marker with the number of loaded cells.
                        logTitleListEnd(results.size)
                    },
                    { e ->
                        LogUtils.logCrash(e)
                    }
                )
        )
    }

    // Three rows of placeholders under one untitled section, drawn while the first query runs.
    // Pull-to-refresh stays off until updateSectionState sets it from the loaded map. At 3 columns
    // this gives 9 cells, row counts [3] and a header at 0, or at 1 with the filter label.
    private fun showPlaceholders() {
        view.setRefreshEnabled(false)
        val map = LinkedHashMap<SectionItemViewModel, List<TitleCellViewModel>>()
        val placeholderList = mutableListOf<TitleCellViewModel>()
        for (i in 0 until viewModel.columnCount * 3) {
            placeholderList.add(
                TitleCellViewModel.AnimatedTitleCellViewModel.createWithMap(ListType.TITLE_LIST, true)
            )
        }
        // getLoadedItemCount recognises this placeholder state by the untitled section key.
        map[SectionItemViewModel(text = "")] = placeholderList
        titleItemMap = map
        updateSectionRowCounts()
        updateSectionPositions()
        view.notifyListChanged()
    }

    // Orders titles for grouping. TITLE sorts by section index, then title reading. AUTHOR sorts
    // by section, author reading and title reading. The date orders sort newest first, then by
    // title reading. Null keys sort first in ascending comparisons and last in the descending date
    // ones, so undated titles end the list.
    private fun List<Entities.SimpleTitleEntity>.sortedByOrder(order: SortOrder): List<Entities.SimpleTitleEntity> {
        val titleNameSelector: (Entities.SimpleTitleEntity) -> Comparable<*>? = { it.titleNameRead }
        // The sections follow the index (あ..わ, A-Z, #), so a Latin initial comes after the kana.
        val sectionSelector: (Entities.SimpleTitleEntity) -> Comparable<*>? = { sectionList.indexOf(findSection(order, it)) }
        val comparator: Comparator<Entities.SimpleTitleEntity> = when (order) {
            SortOrder.TITLE -> compareBy(sectionSelector, titleNameSelector)
            SortOrder.AUTHOR -> compareBy(sectionSelector, { it.authorRead }, titleNameSelector)
            SortOrder.CATEGORY -> {
                // CATEGORY ranks titles by the cached category order, then puts genres with more
                // titles first by negating their count, then sorts by genre name and title
                // reading. With genre A on 3 titles and B on 5, the keys are -3 and -5, so B's
                // titles come first. A title whose category is not in categoryList gets a null key
                // and sorts before all others.
                val genreCounts = mapNotNull { it.genre }.toSet().map { genre ->
                    Pair(genre, count { it.genre == genre })
                }
                compareBy(
                    { entity ->
                        categoryList?.firstOrNull { category ->
                            val categoryId = entity.categoryId
                            // This uses toIntOrNull, so a non-numeric id simply finds no category.
                            categoryId != null && category.categoryId.value == categoryId.toIntOrNull()
                        }?.order
                    },
                    { entity -> -(genreCounts.firstOrNull { it.first == entity.genre }?.second ?: 0) },
                    { it.genre },
                    titleNameSelector
                )
            }
            SortOrder.DISTRIBUTION_DATE -> compareByDescending<Entities.SimpleTitleEntity> { it.orgSalesFrom }.thenBy { it.titleNameRead }
            SortOrder.READ_DATE -> compareByDescending<Entities.SimpleTitleEntity> { it.readDate }.thenBy { it.titleNameRead }
            SortOrder.PURCHASE_DATE -> compareByDescending<Entities.SimpleTitleEntity> { it.purchaseDate }.thenBy { it.titleNameRead }
        }
        // sortedWith is stable, so titles that are equal on every key keep their input order.
        return sortedWith(comparator)
    }

    // Pull-to-refresh is enabled only when the map has sections. A section index entry is enabled
    // only when its section is a key of the map, which relies on sectionList entries being equal
    // to the map keys.
    private fun updateSectionState() {
        view.setRefreshEnabled(titleItemMap.isNotEmpty())
        for (section in sectionList) {
            section.isEnable = titleItemMap.keys.contains(section)
        }
    }

    // sectionPositions and the map keys share one order, so the index of the bound position in
    // sectionPositions selects the key. A position that is not a header position returns without
    // binding.
    private fun bindSectionHeader(holder: SectionHeaderViewHolder, position: Int) {
        val sections = titleItemMap.keys.toList()
        val index = sectionPositions.indexOf(position)
        if (index < 0) return
        val section = sections[index]
        holder.setSection(section.text)
        // Only the flagged section shows the filter control. It is a bare button when no filter is
        // counted and the shelf is not AUTO; otherwise it is the count, which can be 0 on an AUTO
        // shelf.
        if (section.isFirst) {
            if (section.filterSettingCount <= 0 && viewModel.shelfType != Shelf.ShelfType.AUTO) {
                holder.show()
            } else {
                holder.setCount(section.filterSettingCount)
            }
        } else {
            holder.hide()
        }
    }

    // Turns an adapter position into one row of a section's cells. At 3 columns, a section headed
    // at position 1 that holds 7 cells has rows of 3, 3 and 1; position 3 gives rowIndex 3 - 1 - 1
    // = 1, the middle row holding cells 3 to 5. A position beyond the section's rows binds
    // nothing.
    private fun bindTitleRow(holder: TitleCellViewHolder, position: Int) {
        val section = getSection(position) ?: return
        val cells = titleItemMap[section] ?: return
        val rows = cells.chunked(viewModel.columnCount)
        val sectionIndex = titleItemMap.keys.toList().indexOf(section)
        val rowIndex = position - sectionPositions[sectionIndex] - 1
        val rowCells = rows.getOrNull(rowIndex) ?: return
        holder.bind(
            rowCells,
            when {
                rows.size == 1 -> ListPosition.TOP_BOTTOM
                rowIndex == 0 -> ListPosition.TOP
                rowIndex == rows.size - 1 -> ListPosition.BOTTOM
                else -> ListPosition.MIDDLE
            },
            if (viewModel.displayFormat == DisplayFormat.List) ListStyle.LIST else ListStyle.TILE,
            viewModel.columnCount,
            onCellDisplayed
        )
        // FPS計測対象のセルを含む行が表示されたら計測を開始する
        if (rowCells.any { it.extras["measure_fps"] == "DISPLAY_TITLE_LIST" }) {
            // The plain target is checked first and returns, so one row never starts both
            // measurements. The strings match the enum names that the cell builders put into
            // extras.
            measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST)
            return
        }
        if (rowCells.any { it.extras["measure_fps"] == "DISPLAY_TITLE_LIST_SWITCH" }) {
            measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_TITLE_LIST_SWITCH)
        }
    }

    fun showShelfEdit(
        shelfId: ShelfId,
        shelfName: String,
        shelfType: Shelf.ShelfType,
        filterLabel: String,
        isPrivate: Boolean,
        filterSetting: FilterSetting
    ) {
        view.openShelfFilterEdit(shelfId, shelfName, shelfType, filterLabel, isPrivate, filterSetting)
    }

    // Central load. The default arguments are evaluated at call time: source1 queries the titles
    // for the active filter, and source2 loads sections for the current order. Passing null as
    // source1 regroups viewModel.titles instead. A reload keeps the current cells on screen and
    // reuses them. Any other load resets isTitleListLoaded, logs a start marker and shows
    // placeholders if the map is empty.
    fun loadTitleList(
        viewModel: TitleListViewModel,
        source1: Single<List<Entities.SimpleTitleEntity>>? = getTitles(shelfType, shelfId, viewModel.activeFilterSetting),
        source2: Single<List<SectionItemViewModel>> = loadSections(viewModel.sortOrder, viewModel.getFilterSettingCount()),
        isSwitchDisplayFormat: Boolean = false,
        isReload: Boolean = false
    ) {
        // Cancels any load still in flight, together with its cell loaders, before this one
        // starts.
        titleListDisposables.clear()
        if (!isReload) {
            isTitleListLoaded = false
        }
        if (titleItemMap.isEmpty() && !isReload) {
            showPlaceholders()
        }
        updateCreateAutoShelfButton(viewModel)
        if (!isReload) {
            logTitleListStart()
        }
        val source = source1 ?: Single.just(viewModel.titles)
        // zip waits for both the titles and the sections, so sectionList is set before
        // buildTitleList places any title.
        val zipSource = Observables.zip(
            source.toObservable(),
            source2.toObservable()
        )
            .flatMapSingle { (outBookList, outSectionList) ->
                this.buildTitleList(viewModel, outBookList, outSectionList, isSwitchDisplayFormat, isReload)
            }
        // Queries and map building run on an io thread; the result is installed on the main
        // thread.
        titleListDisposables.add(
            zipSource
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        this.onTitleListLoaded(viewModel, result, isReload)
                    },
                    { e ->
                        LogUtils.logCrash(e)
                        // On failure the map is left as it was, so placeholders can remain, and
                        // the pending scroll target is dropped.
                        scrollPosition = null
                    }
                )
        )
    }

    private fun onTitleListLoaded(
        viewModel: TitleListViewModel,
        result: Triple<List<Entities.SimpleTitleEntity>,
                Map<SectionItemViewModel, List<TitleCellViewModel>>,
                List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>,
        isReload: Boolean
    ) {
        // The order of these steps matters: the map comes first, then row counts, then the
        // positions built from those counts, then section state, and only then is the adapter
        // notified, so no bind sees stale positions.
        titleItemMap = result.second.toMutableMap()
        viewModel.titleItemViewModelList = result.first
        updateSectionRowCounts()
        updateSectionPositions()
        updateSectionState()
        view.updateSectionIndex(viewModel.titleDisplayFormat, viewModel.order, sectionList)
        updateCreateAutoShelfButton(viewModel)
        view.notifyListChanged()
        // Scrolling happens after the notify, so the target row exists.
        scrollPosition?.let { view.scrollToPosition(it) }
        scrollPosition = null
        // Only a non-reload load ends the performance trace that onResume started.
        if (!isReload) {
            stopPerformanceTrace()
        }
        isTitleListLoaded = true
        // Cell loaders start last, so their results replace placeholders in the map that was just
        // installed.
        loadCells(result.third)
    }

    // Restores the saved filter state. If a coach mark id was saved, it is shown from a runnable
    // posted to the root view, and the key is then removed from the bundle.
    fun onViewCreated(savedInstanceState: Bundle?, rootView: View?) {
        restoreState(savedInstanceState)
        // A missing key reads as -1. The coach mark is shown only when fromValue returns a target
        // and a root view exists.
        val target = ManageCoachMarkUseCase.CoachMarkId.fromValue(savedInstanceState?.getInt("key_coach_mark_view", -1))
        if (target != null && rootView != null) {
            rootView.post {
                showCoachMark(target)
                savedInstanceState?.remove("key_coach_mark_view")
            }
        }
        view.hideLoading()
    }

    // The four description types share one layout and differ only by the type passed to the
    // holder. An unknown view type throws IllegalArgumentException.
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = TitleListItemType.fromViewType(viewType)
        return when (type) {
            TitleListItemType.AllDescription,
            TitleListItemType.StarDescription,
            TitleListItemType.CustomDescription,
            TitleListItemType.AutoDescription -> {
                val binding = TitleListDescriptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DescriptionViewHolder(binding, type, this)
            }
            TitleListItemType.Filter -> FilterLabelViewHolder(parent, this)
            TitleListItemType.Section -> SectionHeaderViewHolder(parent, this)
            TitleListItemType.Title -> TitleCellViewHolder(parent, this, true)
            TitleListItemType.TitleListBottomMargin -> BottomMarginViewHolder(parent)
            else -> throw IllegalArgumentException("view type is invalid.")
        }
    }

    // Reopens the filter panel when onSaveInstanceState recorded the drawer as open.
    fun onViewStateRestored(bundle: Bundle?) {
        if (bundle != null && bundle.getBoolean("key_show_drawer")) {
            showFilterSettingView(shelfType, shelfName, viewModel.filterSetting, viewModel.hasFilter)
        }
    }

    fun onDestroy() {
        // Pairs with the registration in onCreate.
        localBroadcastManager?.unregisterReceiver(updateShelfReceiver)
    }

    fun finishRefresh() {
        view.setRefreshing(false)
        isRefreshing = false
    }

    // Cancels every pending load, sync and star call and drops the scroll target. The broadcast
    // receiver stays registered until onDestroy.
    fun dispose() {
        scrollPosition = null
        disposables.clear()
        titleListDisposables.clear()
    }

    // Only the four listed request codes are considered, and of those only a code the use case
    // recognises as the ADD_STAR coach mark dialog. A ticked box disables that coach mark; the
    // close event is sent either way.
    fun onDialogResult(isChecked: Boolean, requestCode: Int) {
        if (requestCode == 73512365 || requestCode == 73512366 || requestCode == 73512367 || requestCode == 73512368) {
            val type = ManageCoachMarkUseCase.CoachMarkType.ADD_STAR
            if (manageCoachMarkUseCase.isCoachMarkDialog(requestCode, type)) {
                if (isChecked) {
                    manageCoachMarkUseCase.disable(type)
                }
                analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_STAR_TUTORIAL_CLOSE_TUTORIAL)
            }
        }
    }

    /**
     * The whole shelf is synced, titles and items. An AUTO or MANUAL shelf without an id skips
     * the sync but still reloads.
     */
    fun onRefresh() {
        // Marks the refresh as user-started. The spinner is not ended by the subscription below
        // but through onSyncFinished, or by onResume once syncing has stopped.
        isRefreshing = true
        val sync = when (shelfType) {
            Shelf.ShelfType.ALL, Shelf.ShelfType.STAR -> {
                syncShelfUseCase.sync(SyncShelfUseCase.SyncType.MANUAL, SyncShelfUseCase.SyncTarget.TITLE_AND_ITEM)
            }
            Shelf.ShelfType.AUTO, Shelf.ShelfType.MANUAL -> {
                shelfId?.let {
                    syncShelfUseCase.sync(SyncShelfUseCase.SyncType.MANUAL, SyncShelfUseCase.SyncTarget.TITLE_AND_ITEM)
                } ?: Completable.complete()
            }
        }
        disposables.add(
            sync
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // After a successful sync, the cache is dropped and the map emptied, so
                        // the reload shows placeholders and queries fresh data. A failed sync is
                        // only logged.
                        clearShelfTitleCache()
                        titleItemMap.clear()
                        loadTitleList(viewModel)
                    },
                    { e -> LogUtils.logCrash(e) }
                )
        )
    }

    // Chooses how to build the map. An empty title list gives an empty map and no loaders, which
    // makes the adapter show the shelf's description row. Otherwise a reload reuses the cells
    // already shown, and any other load builds placeholders.
    fun buildTitleList(
        viewModel: TitleListViewModel,
        list: List<Entities.SimpleTitleEntity>,
        sections: List<SectionItemViewModel>,
        isSwitchDisplayFormat: Boolean,
        isReload: Boolean
    ): Single<Triple<List<Entities.SimpleTitleEntity>,
            Map<SectionItemViewModel, List<TitleCellViewModel>>,
            List<Single<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>>>> {
        return if (list.isNotEmpty()) {
            if (isReload) {
                reuseTitleCells(viewModel.sortOrder, sections, viewModel.shelfType, list, isSwitchDisplayFormat)
            } else {
                createTitleCells(viewModel.sortOrder, sections, viewModel.shelfType, list, isSwitchDisplayFormat)
            }
        } else {
            Single.just(Triple(listOf(), LinkedHashMap(), listOf()))
        }
    }

    // Builds the five filter panel rows in a fixed order (keywords, categories, reading status,
    // download status, additional) and counts the active conditions. The count adds the numbers of
    // keywords, categories and statuses, one for a download filter other than NONE, and the number
    // of additional filter entries. For example, two keywords, one category and DOWNLOADED give 4.
    fun createFilterSettingItems(setting: FilterSetting?): Pair<Int, List<FilterSettingView.FilterItem>> {
        val items = mutableListOf<FilterSettingView.FilterItem>()
        val noValue = R.string.title_filter_setting_item_no_value

        // Keywords show only how many there are, in the circle style; an empty list shows the
        // no-value string.
        val keywords = setting?.shelfKeywordFilters ?: listOf()
        items.add(
            FilterSettingView.FilterItem(
                R.string.title_filter_setting_item_include_keyword,
                if (keywords.isEmpty()) FilterSettingItemView.ValueType.NO_VALUE else FilterSettingItemView.ValueType.VALUE_CIRCLE,
                if (keywords.isEmpty()) displayUseCase.getString(noValue) else keywords.size.toString()
            )
        )
        var count = keywords.size

        // Categories are listed by their order field and joined with spaces.
        val categories = (setting?.shelfCategoryFilters ?: listOf()).sortedWith(compareBy { it.order })
        items.add(
            FilterSettingView.FilterItem(
                R.string.title_filter_setting_item_category,
                if (categories.isEmpty()) FilterSettingItemView.ValueType.NO_VALUE else FilterSettingItemView.ValueType.VALUE,
                if (categories.isEmpty()) displayUseCase.getString(noValue) else categories.joinToString(" ") { it.name }
            )
        )
        count += categories.size

        val readingStatuses = setting?.readingStatusFilter ?: arrayOf()
        items.add(
            FilterSettingView.FilterItem(
                R.string.title_filter_setting_item_reading_status,
                if (readingStatuses.isEmpty()) FilterSettingItemView.ValueType.NO_VALUE else FilterSettingItemView.ValueType.VALUE,
                if (readingStatuses.isEmpty()) {
                    displayUseCase.getString(noValue)
                } else {
                    // Statuses are listed in enum order, whatever order the array holds them in.
                    readingStatuses.sortedWith(compareBy { it.ordinal }).joinToString(" ") {
                        val resId = when (it) {
                            ReadingStatus.NOT_YET_READ -> R.string.reading_status_not_yet_read
                            ReadingStatus.READING -> R.string.reading_status_reading
                            ReadingStatus.READ -> R.string.reading_status_read
                        }
                        displayUseCase.getString(resId)
                    }
                }
            )
        )
        count += readingStatuses.size

        val downloadFilter = setting?.downloadStatusFilter ?: Shelf.DownloadFilter.NONE
        // NONE and a missing filter both fall back to the no-value text.
        val downloadText = when (setting?.downloadStatusFilter) {
            Shelf.DownloadFilter.DOWNLOADED -> displayUseCase.getString(R.string.download_status_downloaded)
            Shelf.DownloadFilter.NOT_YET_DOWNLOAD -> displayUseCase.getString(R.string.download_status_not_yet_download)
            Shelf.DownloadFilter.NONE, null -> null
        } ?: displayUseCase.getString(noValue)
        items.add(
            FilterSettingView.FilterItem(
                R.string.title_filter_setting_item_download_status,
                if (downloadFilter == Shelf.DownloadFilter.NONE) FilterSettingItemView.ValueType.NO_VALUE else FilterSettingItemView.ValueType.VALUE,
                downloadText
            )
        )
        count += if (downloadFilter != Shelf.DownloadFilter.NONE) 1 else 0

        // Only the three known additional types contribute text, in this fixed order.
        val additional = setting?.additionalFilter ?: AdditionalFilter(listOf())
        val additionalTexts = mutableListOf<String>()
        if (additional.contains(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)) {
            additionalTexts.add(displayUseCase.getString(R.string.additional_filter_without_expired))
        }
        if (additional.contains(AdditionalFilter.AdditionalFilterType.UNLIMITED)) {
            additionalTexts.add(displayUseCase.getString(R.string.additional_filter_unlimited))
        }
        if (additional.contains(AdditionalFilter.AdditionalFilterType.COMPLETED)) {
            additionalTexts.add(displayUseCase.getString(R.string.additional_filter_completed))
        }
        items.add(
            FilterSettingView.FilterItem(
                R.string.title_filter_setting_item_additional_filter,
                if (additional.filters.isEmpty()) FilterSettingItemView.ValueType.NO_VALUE else FilterSettingItemView.ValueType.VALUE,
                if (additionalTexts.isNotEmpty()) additionalTexts.joinToString(" ") else displayUseCase.getString(noValue)
            )
        )
        count += additional.filters.size
        return Pair(count, items)
    }

    // Reads back what onSaveInstanceState wrote. From SDK 33 the typed getSerializable is used;
    // below that, an untyped read with a safe cast. Each value overwrites the view model only when
    // it is present, so missing keys keep the current values, except isNewFilterSubmitted, which
    // falls back to false.
    @Suppress("DEPRECATION")
    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            viewModel.isNewFilterSubmitted = bundle.getBoolean("key_submit_new_filter", false)
            val savedShelfType = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("key_shelf_type", Shelf.ShelfType::class.java)
            } else {
                bundle.getSerializable("key_shelf_type") as? Shelf.ShelfType
            }
            if (savedShelfType != null) {
                viewModel.shelfType = savedShelfType
            }
            val shelfFilter = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("key_shelf_filter", FilterSetting::class.java)
            } else {
                bundle.getSerializable("key_shelf_filter") as? FilterSetting
            }
            if (shelfFilter != null) {
                viewModel.shelfFilterSetting = shelfFilter
            }
            val newFilter = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("key_new_filter", FilterSetting::class.java)
            } else {
                bundle.getSerializable("key_new_filter") as? FilterSetting
            }
            if (newFilter != null) {
                viewModel.newFilterSetting = newFilter
            }
        }
    }

    // Like the other filter event senders further down, AUTO shelves report the change-filter
    // variant of the event and all other shelves report the plain one.
    fun sendAdditionalFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_ADDITIONAL)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_ADDITIONAL)
    }

    // Ignored when the intent has extras without the shelf id array, or when no array can be read.
    // Otherwise the list reloads only if this shelf's id is in the array; a shelf without an id is
    // compared as -1.
    fun onBookAddedToShelf(intent: Intent?) {
        val extras = intent?.extras
        if (extras != null && !extras.containsKey("KEY_SHELF_ID_ARRAY")) return
        val shelfIds = intent?.getIntArrayExtra("KEY_SHELF_ID_ARRAY") ?: return
        if (shelfIds.contains(shelfId?.value ?: -1)) {
            // A non-reload load. The map is not cleared, so no placeholders appear, but the new
            // map is built from fresh placeholders that loadCells then replaces.
            this.loadTitleList(viewModel)
        }
    }

    fun sendCategoryFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_TAB_CATEGORY)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_TAB_CATEGORY)
    }

    fun onCreateAutoShelfResult(bundle: Bundle) {
        // Acts only when the result int is -1. The view is told the shelf was created, and the
        // list reloads only if the lock status has changed, with the cache dropped first.
        if (bundle.getInt("result_key_create_auto_shelf") == -1) {
            view.onAutoShelfCreated()
            if (lockStatus != displayUseCase.getLockStatus()) {
                lockStatus = displayUseCase.getLockStatus()
                clearShelfTitleCache()
                loadTitleList(viewModel)
            }
        }
    }

    // Event variants are chosen three ways, as in sendLoadedContentEvent, sendSortEvent and
    // sendSwitchDisplayFormatEvent: AUTO shelves, orders without a section index, and otherwise
    // list or tile mode.
    fun sendFilterButtonEvent() {
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_FILTER)
        } else if (viewModel.sortOrder != SortOrder.TITLE && viewModel.sortOrder != SortOrder.AUTHOR) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_FILTER)
        } else {
            when (viewModel.displayFormat) {
                DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_FILTER)
                DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_FILTER)
                else -> {}
            }
        }
    }

    fun onItemDetailResult(bundle: Bundle) {
        // Acts only on result -1 with edit type 1. It drops the cache, re-reads the lock status,
        // updates the toolbar title and reloads while reusing the cells shown.
        if (bundle.getInt("result_code_item_detail") == -1 && bundle.getInt("key_edit_type") == 1) {
            clearShelfTitleCache()
            lockStatus = displayUseCase.getLockStatus()
            showShelfTitle(shelfType, isPrivate, shelfName)
            loadTitleList(viewModel, isReload = true)
        }
    }

    fun sendDownloadStatusFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_DOWNLOAD_STATUS)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_DOWNLOAD_STATUS)
    }

    fun onTitleListEditResult(bundle: Bundle) {
        // On result -1, an optional message dialog is shown. The saved position, or the top when
        // none was sent, becomes the scroll target that onTitleListLoaded applies after the
        // reload.
        if (bundle.getInt("result_key_title_list_edit") == -1) {
            val message = bundle.getString("result_key_title_list_message")
            val messageArg = bundle.getString("result_key_title_list_message_arg")
            if (message != null) {
                view.showDialog(DialogComponent.newInstance(message, messageArg))
            }
            val position = bundle.getInt("result_key_title_list_position", -1)
            scrollPosition = if (position != -1) position else 0
            clearShelfTitleCache()
            lockStatus = displayUseCase.getLockStatus()
            showShelfTitle(shelfType, isPrivate, shelfName)
            loadTitleList(viewModel, isReload = true)
        }
    }

    fun sendClearFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CLEAR)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_CLEAR)
    }

    // First settles the refresh spinner. A refresh that finished while the screen was away is
    // stopped; if the sync is still running, the spinner is set off and on again.
    fun onResume() {
        if (isRefreshing && !syncShelfUseCase.isSyncing()) {
            view.setRefreshing(false)
            isRefreshing = false
        } else if (isRefreshing) {
            view.setRefreshing(false)
            view.setRefreshing(true)
        }
        // Lock status unchanged and a list already loaded: star flags are re-read, the cache is
        // dropped and the list reloads reusing its cells, with no performance trace.
        if (lockStatus == displayUseCase.getLockStatus() && isTitleListLoaded) {
            refreshStarStates()
            clearShelfTitleCache()
            loadTitleList(viewModel, isReload = true)
            return
        }
        // Otherwise (the first resume, or a changed lock status) a full load runs under a
        // performance trace that onTitleListLoaded stops. The cache is dropped only when a
        // previous status existed.
        if (lockStatus != null) {
            clearShelfTitleCache()
        }
        startPerformanceTrace()
        lockStatus = displayUseCase.getLockStatus()
        showShelfTitle(shelfType, isPrivate, shelfName)
        loadTitleList(viewModel)
        // A private shelf that is locked also shows the lock screen.
        if (isPrivate && lockStatus == LockStatus.Lock) {
            view.showLockShelf()
        }
    }

    fun sendApplyFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_FILTER_THIS_CRITERIA)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_FILTER_THIS_CRITERIA)
    }

    // State is saved only inside a ShelfActivity; restoreState and onViewStateRestored read these
    // keys back.
    fun onSaveInstanceState(outState: Bundle) {
        val activity = view.activity
        if (activity is ShelfActivity) {
            outState.putBoolean("key_show_drawer", activity.isDrawerOpen())
            outState.putBoolean("key_submit_new_filter", viewModel.isNewFilterSubmitted)
            outState.putSerializable("key_shelf_type", viewModel.shelfType)
            outState.putSerializable("key_shelf_filter", viewModel.shelfFilterSetting)
            outState.putSerializable("key_new_filter", viewModel.newFilterSetting)
        }
    }

    fun sendLoadedContentEvent() {
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_LOADED_CONTENT)
        } else if (viewModel.sortOrder != SortOrder.TITLE && viewModel.sortOrder != SortOrder.AUTHOR) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_LOADED_CONTENT)
        } else {
            when (viewModel.displayFormat) {
                DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_LOADED_CONTENT)
                DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_LOADED_CONTENT)
                else -> {}
            }
        }
    }

    fun sendKeywordFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_KEYWORD)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_KEYWORD)
    }

    // Each null argument keeps the matching part of the current filter, so a caller passes only
    // what changed. An unchanged result only syncs the submitted flag and the create button. A
    // changed one is stored as the new filter; the panel is redrawn, the map emptied so
    // placeholders show, and titles are queried with viewModel.filterSetting.
    fun applyFilter(
        keywordList: List<Shelf.ShelfKeyword>? = null,
        categoryList: List<Category>? = null,
        status: Array<ReadingStatus>? = null,
        download: Shelf.DownloadFilter? = null,
        additional: AdditionalFilter? = null
    ) {
        val newFilter = FilterSetting(
            keywordList ?: viewModel.filterSetting?.shelfKeywordFilters ?: listOf(),
            categoryList ?: viewModel.filterSetting?.shelfCategoryFilters ?: listOf(),
            status ?: viewModel.filterSetting?.readingStatusFilter ?: arrayOf(),
            download ?: viewModel.filterSetting?.downloadStatusFilter ?: Shelf.DownloadFilter.NONE,
            additional ?: viewModel.filterSetting?.additionalFilter ?: AdditionalFilter(listOf())
        )
        if (!newFilter.isDifferentFrom(viewModel.filterSetting)) {
            viewModel.isNewFilterSubmitted = viewModel.hasNewFilter
            updateCreateAutoShelfButton(viewModel)
            return
        }
        viewModel.newFilterSetting = newFilter
        showFilterSettingView(shelfType, shelfName, viewModel.filterSetting, viewModel.hasFilter)
        viewModel.isNewFilterSubmitted = viewModel.hasNewFilter
        titleItemMap.clear()
        loadTitleList(viewModel, getTitles(viewModel.shelfType, shelfId, viewModel.filterSetting))
    }

    fun sendReadStatusFilterEvent() {
        if (viewModel.shelfType != Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_READ_STATUS)
            return
        }
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.FILTER_TITLE_LIST_CHANGE_FILTER_READ_STATUS)
    }

    // No event is sent while isPending is set. AUTO shelves and orders without a section index
    // have their own events; otherwise the display format decides.
    fun sendVerticalScrollEvent() {
        if (isPending) return
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_VERTICAL_SCROLL)
            return
        }
        if (!hasSectionIndex()) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_VERTICAL_SCROLL)
            return
        }
        when (viewModel.displayFormat) {
            DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_VERTICAL_SCROLL)
            DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_VERTICAL_SCROLL)
            else -> {}
        }
    }

    fun logTitleListEnd(size: Int?) {
        logTitleListDisplay(false, ", count = $size")
    }

    // Ignores a null section, hosts other than ShelfActivity and an open drawer. The first touch
    // locks scrolling and shows the scrolling indicator; only postDelayedUnlock releases the lock.
    // An event is sent on every touch in list or tile mode.
    fun onSectionIndexTouched(section: SectionItemViewModel?) {
        if (section == null) return
        if (view.activity !is ShelfActivity) return
        val activity = view.activity as ShelfActivity
        if (activity.isDrawerOpen()) return
        if (!isScrollLocked) {
            isScrollLocked = true
            view.showSectionIndexScrolling()
        }
        when (viewModel.displayFormat) {
            DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_SECTION_INDEX)
            DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_SECTION_INDEX)
            else -> {}
        }
    }

    // Logs a start or end marker line whose screen name depends on the shelf type; the suffix
    // carries extra text such as the loaded count.
    fun logTitleListDisplay(isStart: Boolean, suffix: String = "") {
        val screenName = when (shelfType) {
            Shelf.ShelfType.ALL -> "\u3059\u3079\u3066\u306e\u672c\u68da\u5185\u30b7\u30ea\u30fc\u30ba\u4e00\u89a7"
            Shelf.ShelfType.STAR -> "\u2606\u4ed8\u304d\u672c\u68da\u5185\u30b7\u30ea\u30fc\u30ba\u4e00\u89a7"
            Shelf.ShelfType.AUTO -> "\u81ea\u52d5\u672c\u68da\u5185\u30b7\u30ea\u30fc\u30ba\u4e00\u89a7"
            Shelf.ShelfType.MANUAL -> "\u624b\u52d5\u672c\u68da\u5185\u30b7\u30ea\u30fc\u30ba\u4e00\u89a7"
        }
        LogUtils.logMessage(
            "\u3010\u8ca0\u8377\u30c6\u30b9\u30c8\u3011" + screenName + " : \u30b7\u30ea\u30fc\u30ba\u4e00\u89a7\u8868\u793a " +
                (if (isStart) "start" else "end") + suffix
        )
    }

    fun sendSortEvent() {
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_SORT)
        } else if (viewModel.sortOrder != SortOrder.TITLE && viewModel.sortOrder != SortOrder.AUTHOR) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_SORT)
        } else {
            when (viewModel.displayFormat) {
                DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_SORT)
                DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_SORT)
                else -> {}
            }
        }
    }

    fun sendStarEvent() {
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_STAR)
        } else if (viewModel.sortOrder != SortOrder.TITLE && viewModel.sortOrder != SortOrder.AUTHOR) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_STAR)
        } else {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_STAR)
        }
    }

    fun logTitleListStart() {
        logTitleListDisplay(true)
    }

    fun sendSwitchDisplayFormatEvent(displayFormat: DisplayFormat) {
        if (viewModel.shelfType == Shelf.ShelfType.AUTO) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_SWITCH_LIST_TILE)
        } else if (viewModel.sortOrder != SortOrder.TITLE && viewModel.sortOrder != SortOrder.AUTHOR) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_NO_SECTION_INDEX_SWITCH_LIST_TILE)
        } else {
            when (displayFormat) {
                DisplayFormat.List -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_SWITCH_LIST_TILE)
                DisplayFormat.Tile -> analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_SWITCH_LIST_TILE)
                else -> {}
            }
        }
    }

    fun getTitles(
        shelfType: Shelf.ShelfType,
        shelfId: ShelfId?,
        filterSetting: FilterSetting?
    ): Single<List<Entities.SimpleTitleEntity>> {
        // ALL and AUTO shelves both go through getAllTitles. STAR and MANUAL query their own
        // titles, and MANUAL requires a shelf id.
        return when (shelfType) {
            Shelf.ShelfType.ALL, Shelf.ShelfType.AUTO -> getAllTitles(filterSetting)
            Shelf.ShelfType.STAR -> displayUseCase.queryStarTitle(filterSetting)
            Shelf.ShelfType.MANUAL -> {
                if (shelfId == null) {
                    throw Exception()
                }
                displayUseCase.queryShelfTitle(shelfId, filterSetting)
            }
        }
    }

    // Drops the new filter so the shelf's own filter applies again, then runs a full load from
    // placeholders.
    override fun onChangeClicked() {
        viewModel.newFilterSetting = null
        viewModel.isNewFilterSubmitted = false
        titleItemMap.clear()
        loadTitleList(viewModel)
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_DECIDE_FILTER)
    }

    // Sent only when none of the four suppression flags is set, inside a ShelfActivity with its
    // drawer closed. The event is null when the shelf is not AUTO and the format is neither list
    // nor tile, and it is passed on as it is.
    fun sendHorizontalScrollEvent() {
        if (!isScrollLocked && !isFlagged && !isSwitchingDisplay && !isPending) {
            if (view.activity !is ShelfActivity) return
            val activity = view.activity as ShelfActivity
            if (activity.isDrawerOpen()) return
            val event = when {
                viewModel.shelfType == Shelf.ShelfType.AUTO -> AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_SCROLL_HORIZONTAL
                viewModel.displayFormat == DisplayFormat.List -> AnalyticsEvent.Name.TITLE_LIST_LIST_MODE_SCROLL_HORIZONTAL
                viewModel.displayFormat == DisplayFormat.Tile -> AnalyticsEvent.Name.TITLE_LIST_TILE_MODE_SCROLL_HORIZONTAL
                else -> null
            }
            analyticsEventUseCase.sendHorizontalScrollEvent(event)
        }
    }

    fun unbindRecyclerView(recyclerView: RecyclerView): Boolean {
        return analyticsEventUseCase.unbindRecyclerView(recyclerView)
    }

    // Scrolls to the chosen section's header. A header near the top (position 1 or less, or 2 or
    // less with the filter label) scrolls to 0 instead, so the top of the list shows. With the
    // label shown and headers at [1, 5], picking the first section goes to 0 and the second to 5.
    // A null section scrolls to 0, and an unknown one resolves to the first header.
    override fun onSectionSelected(section: SectionItemViewModel?) {
        val position: Int = section?.let { sectionPositions[getSectionIndex(it)] } ?: 0
        val targetPosition = if (position > if (viewModel.isFilterLabelVisible) 2 else 1) position else 0
        view.scrollToPosition(targetPosition)
        onSectionIndexTouched(section)
    }

    /**
     * In a ShelfActivity the cached titles are used, filtered by download status and kept only
     * where the query with the full filter (keywords, categories...) finds them; otherwise the
     * use case queries with the full filter.
     */
    fun getAllTitles(filterSetting: FilterSetting?): Single<List<Entities.SimpleTitleEntity>> {
        val activity = view.activity
        return if (activity is ShelfActivity) {
            // zipWith runs the cached titles and the filtered query together, and the result keeps
            // the cache's order.
            activity.shelfTitleStore.getTitles().flatMap { titles ->
                filterTitleByDownloadStatusUseCase.filterByDownloadStatus(titles, filterSetting?.readingStatusFilter, filterSetting?.downloadStatusFilter)
                    .zipWith(displayUseCase.queryAllTitle(filterSetting)) { kept, found -> kept.filter { t -> found.any { it.titleId == t.titleId } } }
            }
        } else {
            displayUseCase.queryAllTitle(filterSetting)
        }
    }

    fun postDelayedClear(view: View?) {
        // Clears isPending after one second; with a null view, this call does nothing.
        view?.postDelayed({
            isPending = false
        }, 1000L)
    }

    // Drops the new filter, redraws the panel as unfiltered and runs a full load from
    // placeholders.
    override fun onFilterClearClick() {
        sendClearFilterEvent()
        viewModel.newFilterSetting = null
        viewModel.isNewFilterSubmitted = false
        showFilterSettingView(shelfType, shelfName, viewModel.filterSetting, false)
        titleItemMap.clear()
        loadTitleList(viewModel)
    }

    override fun onDescriptionClick() {
        view.openShelfCreation()
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_MOVE_ALL_SHELF)
    }

    fun postDelayedReset(view: View?) {
        // Clears the display switch guards after 600 ms; with a null view, this call does nothing.
        view?.postDelayed({
            isSwitchingDisplay = false
            isFlagged = false
        }, 600L)
    }

    override fun onOrderSelected(order: SortOrder) {
        // Only opens the order picker and reports the sort event; nothing reloads here.
        view.openOrderSelect(order)
        sendSortEvent()
    }

    // Counts one bottom margin row, plus one header and the title rows for each section, plus the
    // filter label when shown; an empty map leaves a single description row. Row counts [3, 1]
    // with the label give 1 + 2 + 4 + 1 = 8: label at 0, headers at 1 and 5, titles at 2 to 4 and
    // 6, margin at 7.
    fun getItemCount(): Int {
        var count = 1
        if (titleItemMap.isNotEmpty()) {
            count = 1 + (sectionRowCounts.size + sectionRowCounts.sum())
        }
        return if (viewModel.isFilterLabelVisible) count + 1 else count
    }

    override fun onFilterSettingItemClick(titleResId: Int) {
        // Dispatches on the title resource id that createFilterSettingItems gave each row, opening
        // the matching input with the current values; any other id is ignored.
        when (titleResId) {
            R.string.title_filter_setting_item_additional_filter -> {
                val extraItems = viewModel.filterSetting?.additionalFilter ?: AdditionalFilter(listOf())
                view.openExtraTypeInput(extraItems)
                sendAdditionalFilterEvent()
            }
            R.string.title_filter_setting_item_category -> {
                val categoryItems = viewModel.filterSetting?.shelfCategoryFilters ?: listOf()
                view.openCategoryInput(categoryItems)
                sendCategoryFilterEvent()
            }
            R.string.title_filter_setting_item_download_status -> {
                val downloadStatus = viewModel.filterSetting?.downloadStatusFilter ?: Shelf.DownloadFilter.NONE
                view.openDownloadStatusInput(downloadStatus)
                sendDownloadStatusFilterEvent()
            }
            R.string.title_filter_setting_item_include_keyword -> {
                val keywordItems = viewModel.filterSetting?.shelfKeywordFilters ?: listOf()
                view.openKeywordInput(keywordItems)
                sendKeywordFilterEvent()
            }
            R.string.title_filter_setting_item_reading_status -> {
                val readType = viewModel.filterSetting?.readingStatusFilter ?: arrayOf()
                view.openReadTypeInput(readType)
                sendReadStatusFilterEvent()
            }
        }
    }

    fun getItemViewType(position: Int): Int {
        // With an empty map, the rows are the filter label, if shown, and a description chosen by
        // shelf type. An ALL shelf shows the AUTO description when the label is shown and the
        // display state is Changed.
        return if (titleItemMap.isEmpty()) {
            if (viewModel.isFilterLabelVisible && position == 0) {
                TitleListItemType.Filter.viewType
            } else if (!viewModel.isFilterLabelVisible && position == 1) {
                TitleListItemType.TitleListBottomMargin.viewType
            } else {
                val isChanged = viewModel.isFilterLabelVisible && viewModel.displayChangeState == DisplayChangeState.Changed
                when (viewModel.shelfType) {
                    Shelf.ShelfType.ALL -> (if (isChanged) TitleListItemType.AutoDescription else TitleListItemType.AllDescription).viewType
                    Shelf.ShelfType.STAR -> TitleListItemType.StarDescription.viewType
                    Shelf.ShelfType.AUTO -> TitleListItemType.AutoDescription.viewType
                    Shelf.ShelfType.MANUAL -> TitleListItemType.CustomDescription.viewType
                }
            }
        } else {
            // Headers are tested before the bottom margin; everything else is a title row.
            when {
                viewModel.isFilterLabelVisible && position == 0 -> TitleListItemType.Filter.viewType
                sectionPositions.contains(position) -> TitleListItemType.Section.viewType
                getItemCount() - 1 == position -> TitleListItemType.TitleListBottomMargin.viewType
                else -> TitleListItemType.Title.viewType
            }
        }
    }

    fun postDelayedUnlock(view: View?) {
        view?.postDelayed({
            isScrollLocked = false
        }, 600L)
    }

    override fun onHeaderClick() {
        // Ignored while a title detail fragment is open.
        if (hasFragmentOpen()) return
        showFilterSettingView(shelfType, shelfName, viewModel.filterSetting, viewModel.hasFilter)
        sendFilterButtonEvent()
    }

    fun getLoadedItemCount(): Int? {
        // Null while nothing or only placeholders are shown; otherwise the full item count.
        return if (titleItemMap.isNotEmpty() && !titleItemMap.containsKey(SectionItemViewModel(text = ""))) getItemCount() else null
    }

    override fun onTitleBookmarkChanged(isStar: Boolean, titleViewModel: TitleCellViewModel) {
        // The add or delete call is built here but runs only when subscribed below. The analytics
        // event and, when adding a star, the tutorial dialog happen at once, while the cell's star
        // state changes only after the call succeeds.
        val call = when (isStar) {
            true -> addStarUseCase.addStar(titleViewModel.collectionId.value)
            else -> deleteStarUseCase.deleteStar(titleViewModel.collectionId.value)
        }

        sendStarEvent()

        if (isStar && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.ADD_STAR)) {
            showStarTutorialDialog()
        }

        disposables.add(
            call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { updateStarState(titleViewModel, isStar) },
                    { e -> LogUtils.logCrash(e) }
                )
        )
    }

    private fun updateStarState(titleViewModel: TitleCellViewModel, isStar: Boolean) {
        // Updates the passed model. Then, in each section, the first cell with the same collection
        // id gets its star button flag set, if it has a star button. The break leaves only the
        // inner loop, so the scan moves on to the next section.
        titleViewModel.updateStar(isStar)
        for ((_, cells) in titleItemMap) {
            for (cell in cells) {
                if (cell.collectionId == titleViewModel.collectionId) {
                    val button = cell.elements.filterIsInstance<TitleCellElement.Button>().firstOrNull()
                    (button?.type as? TitleCellButtonType.Star)?.isStar = isStar
                    break
                }
            }
        }
        view.notifyListChanged()
    }

    fun getScreenId(): String {
        // One fixed screen id per shelf type.
        return when (shelfType) {
            Shelf.ShelfType.ALL -> "1030210042"
            Shelf.ShelfType.STAR -> "1030210043"
            Shelf.ShelfType.AUTO -> "1030210044"
            Shelf.ShelfType.MANUAL -> "1030210045"
        }
    }

    /**
     * Installs a loaded cell map, recomputing row counts and then positions as titleItemMap
     * requires, and the index state of the sections.
     */
    fun setCellMap(map: Map<SectionItemViewModel, List<TitleCellViewModel>>) {
        titleItemMap = map.toMutableMap()
        updateSectionRowCounts()
        updateSectionPositions()
        updateSectionState()
    }

    /**
     * Rebinds the filter label row, which is row 0 when it is shown.
     */
    fun updateFilterLabel() {
        if (viewModel.isFilterLabelVisible) {
            view.notifyItemsChanged(0, 1)
        }
    }

    /**
     * Sets the count shown on the section headers (the filter button of the first one). The count
     * is part of a section's equality, so the keys are replaced by copies rather than changed in
     * place, and sectionList follows the new keys.
     */
    fun setFilterCount(count: Int) {
        titleItemMap = titleItemMap.mapKeysTo(LinkedHashMap()) { it.key.copy(filterSettingCount = count) }
        sectionList = titleItemMap.keys.toList()
    }

    fun setScrollPosition(position: Int?) {
        scrollPosition = position
    }

    /**
     * The scroll target still waiting for the next load, or null once onTitleListLoaded applied it.
     */
    fun getScrollPosition(): Int? = scrollPosition

    fun updatePending(value: Boolean) {
        isPending = value
    }

    // The same reload as a changed applyFilter, started from the panel's apply button after the
    // drawer closes.
    override fun onFilterApplyClick() {
        sendApplyFilterEvent()
        view.closeDrawer()
        viewModel.isNewFilterSubmitted = viewModel.hasNewFilter
        titleItemMap.clear()
        loadTitleList(viewModel, getTitles(viewModel.shelfType, shelfId, viewModel.filterSetting))
    }

    fun updateSwitchingDisplay(value: Boolean) {
        isSwitchingDisplay = value
    }

    override fun onTitleClicked(titleViewModel: TitleCellViewModel) {
        // プレースホルダーのクリックは無視
        if (titleViewModel !is TitleCellViewModel.AnimatedTitleCellViewModel) {
            view.openTitleDetail(titleViewModel, shelfId)
        }
    }

    fun getSection(titleRowPosition: Int): SectionItemViewModel? {
        // Maps a title row position to the section whose header comes before it; null when the
        // position is before the first header.
        val index = getSectionIndexOf(titleRowPosition)
        return titleItemMap.keys.toList().getOrNull(index)
    }

    override fun onUnlockClick() {
        // A private shelf returns to the lock screen. Otherwise the lock status is re-read and the
        // list fully reloaded from placeholders.
        if (isPrivate) {
            view.showLockShelf()
        } else {
            lockStatus = displayUseCase.getLockStatus()
            titleItemMap.clear()
            loadTitleList(viewModel)
        }
    }

    fun showStarTutorialDialog() {
        // The dialog code depends on the shelf type. Ticking the never-show box only sends an
        // event here; disabling the coach mark happens in onDialogResult.
        val code = when (shelfType) {
            Shelf.ShelfType.ALL -> "N0032"
            Shelf.ShelfType.STAR -> "N0033"
            Shelf.ShelfType.AUTO -> "N0034"
            Shelf.ShelfType.MANUAL -> "N0035"
        }
        val dialog = DialogComponent.newInstance(code)
        dialog.setOnNeverShowCheckedChangeListener { _, _ ->
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_STAR_TUTORIAL_NEVER_SHOW_DIALOG_TUTORIAL)
        }
        view.showDialog(dialog)
    }

    override fun onShelfSettingClick() {
        // Hands the shelf's active filter parts, its sort order and the first visible row to the
        // edit screen.
        view.openShelfEdit(
            shelfId,
            shelfName,
            null,
            isPrivate,
            shelfType,
            viewModel.activeFilterSetting?.shelfKeywordFilters,
            viewModel.activeFilterSetting?.shelfCategoryFilters,
            viewModel.activeFilterSetting?.readingStatusFilter,
            viewModel.activeFilterSetting?.downloadStatusFilter,
            viewModel.activeFilterSetting?.additionalFilter,
            viewModel.sortOrder,
            view.getFirstVisibleItemPosition()
        )
    }

    fun getSectionIndexOf(titleRowPosition: Int): Int {
        // Finds the last header position strictly before the given position. With headers [1, 5],
        // position 3 gives 1 and index 0, and position 6 gives 5 and index 1. A position at or
        // before the first header keeps 0, which is index 0 only if a header sits at 0, and -1
        // otherwise.
        var sectionPosition = 0
        for (position in sectionPositions) {
            if (titleRowPosition <= position) break
            sectionPosition = position
        }
        return sectionPositions.indexOf(sectionPosition)
    }

    override fun onDisplayFormatSelected(displayFormat: DisplayFormat) {
        // Cycles to the next display format by ordinal and wraps after the last one; the argument
        // is the format being left. The column count is re-read, the map emptied so placeholders
        // show, and the loaded titles are regrouped without a new query under the switch FPS
        // target. The event reports the old format, and isFlagged mutes horizontal scroll events
        // for 600 ms.
        val nextOrdinal = (displayFormat.ordinal + 1) % DisplayFormat.values().size
        val nextFormat = DisplayFormat.values().firstOrNull { nextOrdinal == it.ordinal } ?: DisplayFormat.List

        displayUseCase.setDisplayFormat(nextFormat)
        viewModel.displayFormat = nextFormat
        viewModel.columnCount = view.resources.getInteger(displayUseCase.getColumnCount(nextFormat))

        titleItemMap.clear()
        val sections = loadSections(viewModel.sortOrder, viewModel.getFilterSettingCount())
        loadTitleList(viewModel = viewModel, source1 = null, source2 = sections, isSwitchDisplayFormat = true)
        sendSwitchDisplayFormatEvent(displayFormat)
        isFlagged = true
        postDelayedReset(view.view)
    }

    fun showCoachMark(target: ManageCoachMarkUseCase.CoachMarkId) {
        view.showCoachMark(target, manageCoachMarkUseCase.getDisplaySetting(), isPrivate)
    }

    override fun onTitleDownloadChanged(isChecked: Boolean, titleViewModel: TitleCellViewModel) {
    }

    fun hasSectionIndex(): Boolean {
        // Only the title and author orders have a section index.
        return when (viewModel.sortOrder) {
            SortOrder.TITLE, SortOrder.AUTHOR -> true
            else -> false
        }
    }

    fun showFirstCoachMark(bundle: Bundle?) {
        // Runs only on a fresh start with no saved state, and not for MANUAL shelves. The shelf
        // type's first coach mark is shown if it is still due. Otherwise ALL tries its second and
        // third marks when hasLoadedTitles is true, AUTO tries its second, and any other case
        // stops. A mark is recorded as shown as soon as it is shown.
        if (bundle != null) return
        val target = when (shelfType) {
            Shelf.ShelfType.ALL -> ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_1
            Shelf.ShelfType.STAR -> ManageCoachMarkUseCase.CoachMarkView.STAR_SHELF
            Shelf.ShelfType.AUTO -> ManageCoachMarkUseCase.CoachMarkView.AUTO_SHELF_1
            Shelf.ShelfType.MANUAL -> return
        }
        if (manageCoachMarkUseCase.shouldShowView(target)) {
            showCoachMark(target)
            manageCoachMarkUseCase.markShown(target)
        } else {
            val nextTarget = if (shelfType == Shelf.ShelfType.ALL && hasLoadedTitles()) {
                ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_2
            } else {
                if (shelfType != Shelf.ShelfType.AUTO) return
                ManageCoachMarkUseCase.CoachMarkView.AUTO_SHELF_2
            }
            if (manageCoachMarkUseCase.shouldShowView(nextTarget)) {
                showCoachMark(nextTarget)
                manageCoachMarkUseCase.markShown(nextTarget)
            } else if (shelfType == Shelf.ShelfType.ALL && hasLoadedTitles()) {
                val thirdTarget = ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_3
                if (manageCoachMarkUseCase.shouldShowView(thirdTarget)) {
                    showCoachMark(thirdTarget)
                    manageCoachMarkUseCase.markShown(thirdTarget)
                }
            }
        }
    }

    override fun onSettingClicked() {
        // Opens the filter panel unless a title detail fragment is open, and reports the criteria
        // change event.
        if (hasFragmentOpen()) return
        showFilterSettingView(shelfType, shelfName, viewModel.filterSetting, viewModel.hasFilter)
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_CHANGE_AUTO_SHELF_CRITERIA)
    }

    fun hasFragmentOpen(): Boolean {
        return view.childFragmentManager.fragments.any { it is TitleDetailFragment }
    }

    fun updateCreateAutoShelfButton(viewModel: TitleListViewModel) {
        // Shown only when the view model allows creating an auto shelf and there is at least one
        // title.
        if (viewModel.canCreateAutoShelf && viewModel.titleCount > 0) {
            view.showCreateAutoShelfButton()
        } else {
            view.hideCreateAutoShelfButton()
        }
    }

    override fun onLockClick() {
        view.showLockShelf()
    }

    fun hasLoadedTitles(): Boolean {
        // Checks only the first section: true when it has cells and none of them is still a
        // placeholder, so it is false while loading.
        val section = titleItemMap.keys.firstOrNull() ?: return false
        val cells = titleItemMap[section]
        if (cells == null || cells.isEmpty()) return false
        return cells.none { it is TitleCellViewModel.AnimatedTitleCellViewModel }
    }

    fun showFilterSettingView(shelfType: Shelf.ShelfType, shelfName: String?, filterSetting: FilterSetting?, isFilter: Boolean) {
        // AUTO shelves open the panel in its auto shelf condition mode, all others as a plain
        // filter. The count shown comes from createFilterSettingItems.
        val (count, items) = createFilterSettingItems(filterSetting)
        val mode = if (shelfType == Shelf.ShelfType.AUTO) FilterSettingView.LaunchPattern.AUTO_SHELF else FilterSettingView.LaunchPattern.FILTER
        val title = if (shelfType == Shelf.ShelfType.AUTO) FilterSettingView.TitleType.AUTO_SHELF_CONDITION else FilterSettingView.TitleType.TITLE_FILTER
        view.openFilterSetting(title, mode, isFilter, shelfName, count, items)
        view.activity?.let { activity ->
            firebaseAnalyticsUseCase.sendScreenName(activity, "1030210055", "FilterSettingView")
        }
    }

    override fun onTitleSelectionChanged(isChecked: Boolean, titleViewModel: TitleCellViewModel) {
    }

    fun onSyncFinished() {
        // Acts only for a refresh started by onRefresh: it shows the sync's last error, if there
        // is one, then stops the spinner.
        if (isRefreshing) {
            val error = syncShelfUseCase.getLastError()
            if (error != null) {
                view.showApiErrorDialog(error, buttonStringId = R.string.dialog_button_ok)
            }
            finishRefresh()
        }
    }

    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Description and bottom margin rows need no binding.
        when (holder) {
            is FilterLabelViewHolder -> bindFilterLabel(holder)
            is SectionHeaderViewHolder -> bindSectionHeader(holder, position)
            is TitleCellViewHolder -> bindTitleRow(holder, position)
        }
    }

    fun startPerformanceTrace() {
        // Uses the same shelf type to trace mapping as stopPerformanceTrace, so a start and its
        // stop target one trace.
        val traceType = when (shelfType) {
            Shelf.ShelfType.ALL -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_ALL
            Shelf.ShelfType.STAR -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_STAR
            Shelf.ShelfType.AUTO -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_AUTO
            Shelf.ShelfType.MANUAL -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_MANUAL
        }
        monitorPerformanceUseCase.startTrace(traceType)
    }

    fun onCreateAutoShelfClick() {
        // The analytics event is sent at once. When the directory count arrives, a count below 99
        // opens the collection filter with the loaded titles' collection ids (missing ids as empty
        // strings) and the new filter or an empty one; otherwise a dialog is shown.
        disposables.add(
            displayNewCreateShelfUseCase.getDirectoryCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { count ->
                        if (count < 99) {
                            val collectionIds = viewModel.titles.map { it.collectionId }
                            view.openCollectionFilter(
                                ArrayList(collectionIds.map { CollectionId(it ?: "") }),
                                viewModel.newFilterSetting ?: FilterSetting()
                            )
                        } else {
                            view.showDialog(DialogComponent.newInstance("N0064"))
                        }
                    },
                    { e -> LogUtils.logCrash(e) }
                )
        )
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_SHELF_CREATE_AUTO_SHELF)
    }

    fun stopPerformanceTrace() {
        val traceType = when (shelfType) {
            Shelf.ShelfType.ALL -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_ALL
            Shelf.ShelfType.STAR -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_STAR
            Shelf.ShelfType.AUTO -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_AUTO
            Shelf.ShelfType.MANUAL -> MonitorPerformanceUseCase.TraceType.TITLE_LIST_MANUAL
        }
        monitorPerformanceUseCase.stopTrace(traceType)
    }

    fun bindRecyclerView(recyclerView: RecyclerView): Boolean {
        // Hands scrollBinder to the analytics helper; unbindRecyclerView undoes this.
        return analyticsEventUseCase.bindRecyclerView(recyclerView, scrollBinder)
    }

    fun bindFilterLabel(holder: FilterLabelViewHolder) {
        // The label's state and text come from FilterViewSetting over the display state and the
        // active filter; with no filter, an empty FilterSetting is bound.
        val setting = FilterViewSetting(viewModel.displayChangeState, viewModel.activeFilterSetting)
        when (setting.filterViewType) {
            DisplayChangeState.Normal -> holder.showNormalState()
            DisplayChangeState.Changed -> holder.showChangedState()
            else -> {}
        }
        holder.bindLabel(setting.filterSetting ?: FilterSetting())
    }

    fun updateTitleCellStar(collectionId: String, isStarred: Boolean, isRemoved: Boolean) {
        // Updates only the first cell with this collection id. When the star is removed and the
        // title is also removed, the star button is dropped instead of cleared.
        val model = flatCells().firstOrNull { it.collectionId.value == collectionId } ?: return
        if (!isStarred && isRemoved) {
            model.removeStarButton()
        } else {
            model.updateStar(isStarred)
        }
        view.notifyListChanged()
    }

    fun refreshStarStates() {
        // Takes a snapshot of the shown collection ids and checks each one on the io thread. Each
        // answer is applied on the main thread to whichever cell has that id at that moment; no
        // redraw is requested here.
        val collectionIds = flatCells().map { it.collectionId.value }
        disposables.add(
            Observable.fromIterable(collectionIds)
                .flatMapSingle { collectionId ->
                    Single.just(Pair(getStarUseCase.hasAddedStar(collectionId), collectionId))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { (isStarred, collectionId) ->
                        flatCells().firstOrNull { it.collectionId.value == collectionId }?.updateStar(isStarred)
                    },
                    { e -> LogUtils.logCrash(e) }
                )
        )
    }

    fun clearShelfTitleCache() {
        // Only a ShelfActivity holds the title cache that getAllTitles reads.
        val activity = view.activity
        if (activity is ShelfActivity) {
            activity.shelfTitleStore.clear()
        }
    }

    fun onCoachMarkClosed(target: ManageCoachMarkUseCase.CoachMarkView) {
        // Chains the coach marks: ALL_SHELF_1 leads to 2, and 2 leads to 3, only while
        // hasLoadedTitles is true; AUTO_SHELF_1 leads to 2. Each close sends its event, except
        // that closing the first or second ALL mark without loaded titles sends nothing.
        if (target == ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_1 && hasLoadedTitles()) {
            val nextTarget = ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_2
            showCoachMark(nextTarget)
            manageCoachMarkUseCase.markShown(nextTarget)
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_ALL_1_CLOSE_TUTORIAL)
        } else if (target == ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_2 && hasLoadedTitles()) {
            val nextTarget = ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_3
            showCoachMark(nextTarget)
            manageCoachMarkUseCase.markShown(nextTarget)
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_ALL_2_CLOSE_TUTORIAL)
        } else if (target == ManageCoachMarkUseCase.CoachMarkView.ALL_SHELF_3) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_ALL_3_CLOSE_TUTORIAL)
        } else if (target == ManageCoachMarkUseCase.CoachMarkView.AUTO_SHELF_1) {
            val nextTarget = ManageCoachMarkUseCase.CoachMarkView.AUTO_SHELF_2
            showCoachMark(nextTarget)
            manageCoachMarkUseCase.markShown(nextTarget)
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_1_CLOSE_TUTORIAL)
        } else if (target == ManageCoachMarkUseCase.CoachMarkView.AUTO_SHELF_2) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_AUTO_2_CLOSE_TUTORIAL)
        } else if (target == ManageCoachMarkUseCase.CoachMarkView.STAR_SHELF) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Name.TITLE_LIST_STAR_CLOSE_TUTORIAL)
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // Offers the first coach mark, then registers the receiver for both actions; onDestroy
        // unregisters it.
        showFirstCoachMark(savedInstanceState)
        val context = view.context
        if (context != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context)
            val filter = IntentFilter("ACTION_ADD_BOOK_TO_SHELF")
            filter.addAction("ACTION_AUTO_SYNC_REFRESH_SCREEN")
            localBroadcastManager?.registerReceiver(updateShelfReceiver, filter)
        }
    }
}
