package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.LogUtils
import sort.SortOrder
import app.cell.listener.TitleCellListener
import app.constant.ReadingStatus
import app.dialog.DialogAction
import app.list.ListPosition
import app.list.ListStyle
import app.list.ListType
import app.model2.AdditionalFilter
import app.model2.ShelfId
import app.titlelist.adapter.BottomMarginViewHolder
import app.titlelist.adapter.SectionHeaderViewHolder
import app.usecase.DeleteItemUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteTitleUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayTitleDetailUseCase
import app.usecase.DisplayTitleListEditUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.ItemUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.TitleListEditDeleteUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.KanaTextConverter
import app.viewmodel.DisplayFormat
import app.viewmodel.SectionItemViewModel
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.SectionIndexEditView
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.TitleListEditFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * 作品一覧編集画面のPresenter。
 *
 * Loads the titles of one shelf (all titles, star, an auto shelf's filter or a manual shelf), sorts
 * them in the list's order and groups them into sections, and lets the user check titles to add
 * them to shelves, download them, take them off the shelf or delete them from the app. It also
 * serves the rows of TitleListEditAdapter: a header per section, rows of columnCount cells and a
 * bottom margin.
 */
class TitleListEditPresenter(
    internal val fragment: TitleListEditFragment,
    private val shelfType: Shelf.ShelfType,
    private val isPrivateShelf: Boolean,
    private val shelfId: ShelfId?,
    private val shelfName: String?,
    autoFilterKeywordList: List<Shelf.ShelfKeyword>?,
    autoFilterCategoryList: List<Category>?,
    autoFilterReadingStatusList: Array<ReadingStatus>?,
    autoFilterDownloadStatus: Shelf.DownloadFilter?,
    autoFilterAdditional: AdditionalFilter?,
    private val order: SortOrder,
    private val position: Int,
    private val displayTitleListEditUseCase: DisplayTitleListEditUseCase,
    private val displayTitleCellUseCase: DisplayTitleCellUseCase,
    private val titleListEditDeleteUseCase: TitleListEditDeleteUseCase,
    private val deleteStarUseCase: DeleteStarUseCase,
    private val deleteTitleUseCase: DeleteTitleUseCase,
    private val syncShelfUseCase: SyncShelfUseCase,
    private val itemUseCase: ItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper,
    private val displayCellUseCase: DisplayCellUseCase,
    private val displayTitleDetailUseCase: DisplayTitleDetailUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val deleteItemUseCase: DeleteItemUseCase,
) : TitleCellListener, SectionIndexEditView.OnItemClickListener {

    /**
     * What a finished action reports back to the title list. messageId is the message the title
     * list shows with the number of titles, or null when it shows none.
     */
    enum class ListAction(val messageId: String?) {
        /** 本棚から外す (☆付き本棚では☆を外す) */
        DELETE_SHELF("N0062"),

        /** アプリから削除 (非表示) */
        DELETE_APP("N0063"),

        /** ダウンロード */
        DOWNLOAD(null),

        /** 別の本棚へ追加 */
        ADD_SHELF(null)
    }

    /**
     * The key a title is put under: the section text for the kana index, the category id for the
     * category order and "" for the orders with a single section.
     */
    data class SectionKey(val key: String, val section: SectionItemViewModel)

    /** One row of the list. rowIndex counts the cell rows inside the section. */
    private sealed class Row {
        class Header(val section: SectionItemViewModel) : Row()
        class Cells(val section: SectionItemViewModel, val rowIndex: Int, val rowCount: Int) : Row()
        object BottomMargin : Row()
    }

    /** The filter of an auto shelf, or null when the screen was opened with no filter. */
    private val filterSetting: FilterSetting? =
        if (autoFilterKeywordList != null || autoFilterCategoryList != null || autoFilterReadingStatusList != null ||
            autoFilterDownloadStatus != null || autoFilterAdditional != null
        ) {
            FilterSetting(
                autoFilterKeywordList ?: emptyList(),
                autoFilterCategoryList ?: emptyList(),
                autoFilterReadingStatusList ?: emptyArray(),
                autoFilterDownloadStatus ?: Shelf.DownloadFilter.NONE,
                autoFilterAdditional ?: AdditionalFilter(emptyList())
            )
        } else {
            null
        }

    private val displayFormat: DisplayFormat by lazy { displayTitleListEditUseCase.getTitleDisplayFormat() }

    /** Cells per row: 1 in list format, the tile column count in tile format. */
    val columnCount: Int by lazy { displayTitleListEditUseCase.getColumnCount(displayFormat).coerceAtLeast(1) }

    /** The titles as last loaded, unsorted. */
    var titles: List<SimpleTitleEntity> = emptyList()
        private set

    /**
     * Cells per section, in display order. The chunked loaders patch cells into it in place, so its
     * sizes change only when the list is rebuilt, and rows must then be rebuilt too.
     */
    val sectionMap: MutableMap<SectionItemViewModel, List<TitleCellViewModel>> = LinkedHashMap()

    /** Collection ids of the checked titles, in the order they were checked. */
    val selectedItems: MutableSet<String> = LinkedHashSet()

    private var sectionKeys: List<SectionKey> = emptyList()
    private var categoryList: List<Category> = emptyList()
    private var rows: List<Row> = emptyList()
    private var isSyncCompleted = false
    private var pendingAction: ListAction? = null

    /** aid → collection id of the items whose download this screen started. */
    private val downloadingItems: MutableMap<String, String> = ConcurrentHashMap()

    /** Lives as long as the presenter: actions and their syncs. */
    private val disposables = CompositeDisposable()

    /** The current load; cleared when the list is loaded again or the view goes. */
    private var loadDisposables = CompositeDisposable()

    private val scrollBinder = object : RecyclerViewBinder {
        override fun onScrolled(recyclerView: RecyclerView) {
            fragment.updateSectionIndexPosition()
        }
    }

    // region screen

    fun getScreenId(): String = when (shelfType) {
        Shelf.ShelfType.ALL -> AnalyticsRepositoryImpl.SCREEN_ID_EDIT_TITLE_LIST_ALL
        Shelf.ShelfType.STAR -> AnalyticsRepositoryImpl.SCREEN_ID_EDIT_TITLE_LIST_STAR
        Shelf.ShelfType.AUTO -> AnalyticsRepositoryImpl.SCREEN_ID_EDIT_TITLE_LIST_AUTO
        Shelf.ShelfType.MANUAL -> AnalyticsRepositoryImpl.SCREEN_ID_EDIT_TITLE_LIST_MANUAL
    }

    /**
     * Shows the header and loads the list. A saved state brings back the checked titles; isReload
     * keeps the checks the presenter already holds.
     */
    fun initialize(isReload: Boolean, savedInstanceState: Bundle?) {
        if (!isReload) {
            selectedItems.clear()
        }
        savedInstanceState?.getStringArrayList(KEY_SELECTED_COLLECTION_IDS)?.let { selectedItems.addAll(it) }
        showHeader()
        fragment.setSelectedBookCount(selectedItems.size.toString())
        fragment.setOtherOptionButtonsEnabled(selectedItems.isNotEmpty())
        val scrollTo = savedInstanceState?.getInt(KEY_FIRST_VISIBLE_POSITION, position) ?: position
        loadTitleList(scrollTo)
    }

    /** Loads the list again, keeping the checks, as after the shelf lock changed. */
    fun reload() {
        initialize(true, null)
    }

    private fun showHeader() {
        when (shelfType) {
            Shelf.ShelfType.ALL -> fragment.showAllTitleHeader()
            Shelf.ShelfType.STAR -> fragment.showFavoriteHeader()
            Shelf.ShelfType.AUTO, Shelf.ShelfType.MANUAL -> fragment.setShelfHeader(shelfName ?: "")
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(KEY_SELECTED_COLLECTION_IDS, ArrayList(selectedItems))
        outState.putInt(KEY_FIRST_VISIBLE_POSITION, fragment.getFirstVisiblePosition())
    }

    fun onFirstLoad() {
        fragment.activity?.let { activity ->
            firebaseAnalyticsUseCase.sendScreenName(activity, getScreenId(), fragment.getPageName())
        }
    }

    /** The shelf lock may have changed while the screen was away; the list then loses titles. */
    fun onResume() {
        if (isSyncCompleted && lockStatusAtLoad != displayTitleListEditUseCase.isShowUnLockView()) {
            reload()
        }
    }

    /** A load still running is not measured further once the screen is left. */
    fun onStop() {
        if (!isSyncCompleted) {
            monitorPerformanceUseCase.cancelTrace(traceTarget())
        }
    }

    fun onDestroyView() {
        loadDisposables.clear()
    }

    fun onDestroy() {
        loadDisposables.dispose()
        disposables.dispose()
    }

    fun onRecyclerViewCreated(recyclerView: RecyclerView?) {
        recyclerScrollTracker.addScrollListener(recyclerView, scrollBinder)
    }

    fun onRecyclerViewDestroyed(recyclerView: RecyclerView?) {
        recyclerScrollTracker.removeScrollListener(recyclerView)
    }

    fun onClickBack() {
        fragment.close()
    }

    // endregion

    // region load

    private var lockStatusAtLoad = false

    private fun traceTarget(): MonitorPerformanceUseCase.Screen = when (shelfType) {
        Shelf.ShelfType.ALL -> MonitorPerformanceUseCase.Screen.TITLE_LIST_ALL
        Shelf.ShelfType.STAR -> MonitorPerformanceUseCase.Screen.TITLE_LIST_STAR
        Shelf.ShelfType.AUTO -> MonitorPerformanceUseCase.Screen.TITLE_LIST_AUTO
        Shelf.ShelfType.MANUAL -> MonitorPerformanceUseCase.Screen.TITLE_LIST_MANUAL
    }

    /** The titles of this screen's shelf. A manual shelf without an id has none. */
    private fun queryTitles(): Single<List<SimpleTitleEntity>> = when (shelfType) {
        Shelf.ShelfType.ALL -> displayTitleListEditUseCase.queryAllTitle(filterSetting)
        Shelf.ShelfType.STAR -> displayTitleListEditUseCase.queryStarTitle(filterSetting)
        Shelf.ShelfType.AUTO -> displayTitleListEditUseCase.queryAllTitle(filterSetting)
        Shelf.ShelfType.MANUAL -> shelfId?.let { displayTitleListEditUseCase.queryShelfTitle(it, filterSetting) }
            ?: Single.just(emptyList())
    }

    /**
     * Queries titles and categories together, builds placeholder cells for every title and then
     * loads the real cells chunk by chunk, scrolling to scrollTo once the rows exist.
     */
    private fun loadTitleList(scrollTo: Int) {
        loadDisposables.clear()
        isSyncCompleted = false
        lockStatusAtLoad = displayTitleListEditUseCase.isShowUnLockView()
        monitorPerformanceUseCase.startTrace(traceTarget())
        logDisplay(true)
        val categories: Single<List<Category>> = if (order == SortOrder.CATEGORY) {
            displayTitleListEditUseCase.getCategoryList()
        } else {
            Single.just(emptyList())
        }
        loadDisposables.add(
            Single.zip(queryTitles(), categories, ZipListsFunction<List<SimpleTitleEntity>, List<Category>, Pair<List<*>, List<*>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (titleList, categoryList) ->
                    @Suppress("UNCHECKED_CAST")
                    this.categoryList = categoryList as List<Category>
                    @Suppress("UNCHECKED_CAST")
                    refreshList(titleList as List<SimpleTitleEntity>)
                    fragment.scrollToPosition(scrollTo.coerceIn(0, (rows.size - 1).coerceAtLeast(0)))
                    fragment.updateSectionIndexPosition()
                    loadCells()
                }, { e ->
                    LogErrorFunction(e)
                    monitorPerformanceUseCase.cancelTrace(traceTarget())
                    fragment.showError(e)
                })
        )
    }

    /**
     * Rebuilds sections and cells from list, as placeholders that keep the checks, and redraws the
     * whole list with the section index and the count of checked titles.
     */
    fun refreshList(list: List<SimpleTitleEntity>) {
        titles = list
        // Checks of titles that are no longer listed are dropped.
        val listedIds = list.mapNotNull { it.collectionId }.toSet()
        selectedItems.retainAll(listedIds)
        sectionKeys = createSectionKeys()
        sectionMap.clear()
        for (title in sortTitles(list)) {
            val section = findSection(title) ?: continue
            val cell = TitleCellViewModel.AnimatedTitleCellViewModel.create(
                ListType.EDIT_TITLE_LIST,
                true,
                title.thumbnailFileUri ?: "",
                CollectionId(title.collectionId ?: "")
            )
            sectionMap[section] = (sectionMap[section] ?: emptyList()) + cell
        }
        sectionKeys.forEach { it.section.isEnable = sectionMap.containsKey(it.section) }
        rebuildRows()
        fragment.setSectionIndexList(
            selectedItems.size.toString(),
            order,
            sectionKeys.map { it.section }.filter { it.text.isNotEmpty() }
        )
        fragment.setSelectedBookCount(selectedItems.size.toString())
        fragment.setOtherOptionButtonsEnabled(selectedItems.isNotEmpty())
        fragment.notifyDataChanged()
    }

    /**
     * Loads the real cell of every listed title, 50 at a time, and patches them into sectionMap on
     * the UI thread as each chunk finishes.
     */
    private fun loadCells() {
        val titlesById = titles.associateBy { it.collectionId }
        val loaders = sectionMap.flatMap { (section, cells) ->
            cells.mapNotNull { cell ->
                val title = titlesById[cell.collectionId.value] ?: return@mapNotNull null
                displayTitleCellUseCase.createSimpleTitleCell(title, selectedItems.contains(cell.collectionId.value))
                    .map(CellPairMapper(section))
                    .subscribeOn(Schedulers.newThread())
            }
        }
        val tag = TitleListEditPresenter::class.java.simpleName
        val start = System.currentTimeMillis()
        val loadDisposables = this.loadDisposables
        val disposableRef = Ref.ObjectRef<Disposable?>()
        val disposable = Single.create(ChunkedSyncSubscriber(loaders, loadDisposables, disposableRef, CHUNK_SIZE, true, this))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            // The run reads the reference once when it starts on its own thread, so the reference
            // is set while subscribing, before that thread is started.
            .doOnSubscribe { disposableRef.element = it }
            .subscribe(
                SyncSingleListLogger(tag, "loadCells", start, 0, titles.size, 0, loaders, loadDisposables, this),
                SyncSingleListErrorHandler(tag, "loadCells", start, loadDisposables)
            )
        loadDisposables.add(disposable)
    }

    /** Called once every cell has been loaded: the load is measured and logged as done. */
    fun setSyncCompleted(isCompleted: Boolean) {
        isSyncCompleted = isCompleted
        if (isCompleted) {
            monitorPerformanceUseCase.stopTrace(traceTarget())
            logDisplay(false, ", count = ${titles.size}")
            fragment.notifyDataChanged()
        }
    }

    private fun logDisplay(isStart: Boolean, suffix: String = "") {
        LogUtils.logMessage(
            "【負荷テスト】" + when (shelfType) {
                Shelf.ShelfType.ALL -> "すべての本棚内シリーズ一覧編集"
                Shelf.ShelfType.STAR -> "☆付き本棚内シリーズ一覧編集"
                Shelf.ShelfType.AUTO -> "自動本棚内シリーズ一覧編集"
                Shelf.ShelfType.MANUAL -> "手動本棚内シリーズ一覧編集"
            } + " : シリーズ一覧表示 " + (if (isStart) "start" else "end") + suffix
        )
    }

    /**
     * Kana rows for title and author order, the categories for category order, and one untitled
     * section for the date orders.
     */
    private fun createSectionKeys(): List<SectionKey> = when (order) {
        SortOrder.TITLE, SortOrder.AUTHOR -> displayTitleListEditUseCase.getDirectorySectionList().map {
            SectionKey(it, SectionItemViewModel(text = it))
        }
        SortOrder.CATEGORY -> categoryList.sortedBy { it.order }.map {
            SectionKey(it.categoryId.value.toString(), SectionItemViewModel(text = it.name, categoryId = it.categoryId))
        }
        else -> listOf(SectionKey("", SectionItemViewModel(text = "")))
    }

    /**
     * A title without the reading that its order needs is not listed. Readings that fall in no
     * kana row, and categories that are not known, go to the last section.
     */
    private fun findSection(title: SimpleTitleEntity): SectionItemViewModel? {
        val key = when (order) {
            SortOrder.TITLE -> title.titleNameRead?.firstOrNull()?.let { indexKey(it) } ?: return null
            SortOrder.AUTHOR -> title.authorRead?.firstOrNull()?.let { indexKey(it) } ?: return null
            SortOrder.CATEGORY -> title.categoryId ?: ""
            else -> ""
        }
        return (sectionKeys.firstOrNull(KeyMatchFilterFunction(key)) ?: sectionKeys.lastOrNull())?.section
    }

    /** あ..わ for kana, A-Z for Latin letters, # for anything else. */
    private fun indexKey(initial: Char): String {
        val kana = KanaTextConverter.toBasicHiragana(KanaTextConverter.toHiragana(initial.toString()))
        return when {
            kana.isNotEmpty() -> kana
            initial.uppercaseChar() in 'A'..'Z' || initial in 'Ａ'..'Ｚ' || initial in 'ａ'..'ｚ' -> "A-Z"
            else -> "#"
        }
    }

    private fun sortTitles(list: List<SimpleTitleEntity>): List<SimpleTitleEntity> {
        val comparator: Comparator<SimpleTitleEntity> = when (order) {
            SortOrder.TITLE -> KeySelectorComparator(TitleNameReadSelector)
            SortOrder.AUTHOR -> ThenByTitleNameReadComparator(KeySelectorComparator(AuthorReadSelector))
            SortOrder.CATEGORY -> {
                // The genre with the most titles gets the highest rank and sorts first in its
                // category.
                val genreRanks = list.mapNotNull { it.genre }.groupingBy { it }.eachCount()
                    .entries.sortedByDescending { it.value }.mapIndexed { index, entry -> entry.key to index + 1 }
                val categoryOrder = KeySelectorComparator<SimpleTitleEntity> { title ->
                    categoryList.firstOrNull { it.categoryId.value.toString() == title.categoryId }?.order
                }
                ThenByTitleNameReadComparatorB(
                    categoryOrder
                        .then(KeySelectorComparator(GenreRankSelector(genreRanks)))
                        .then(KeySelectorComparator(GenreSelector))
                )
            }
            SortOrder.DISTRIBUTION_DATE -> ThenByTitleNameReadComparatorC(OrgSalesFromComparator())
            SortOrder.READ_DATE -> ThenByTitleNameReadComparatorC(ReadDateComparator())
            SortOrder.PURCHASE_DATE -> ThenByTitleNameReadComparatorC(PurchaseDateComparator())
            else -> ThenByTitleNameReadComparatorC(KeySelectorComparator { it.titleId })
        }
        // TitleNameReadSelector needs a reading; titles without one are not listed in title order.
        val sortable = if (order == SortOrder.TITLE) list.filter { it.titleNameRead != null } else list
        return sortable.sortedWith(comparator)
    }

    // endregion

    // region rows

    private fun rebuildRows() {
        val list = mutableListOf<Row>()
        for ((section, cells) in sectionMap) {
            if (cells.isEmpty()) continue
            if (section.text.isNotEmpty()) {
                list.add(Row.Header(section))
            }
            val rowCount = (cells.size + columnCount - 1) / columnCount
            for (rowIndex in 0 until rowCount) {
                list.add(Row.Cells(section, rowIndex, rowCount))
            }
        }
        if (list.isNotEmpty()) {
            list.add(Row.BottomMargin)
        }
        rows = list
    }

    fun getItemCount(): Int = rows.size

    /** The row count the scroll rate of the screen is measured against; null while nothing is listed. */
    fun getScrollRate(): Int? = rows.size.takeIf { it > 0 }

    fun getItemViewType(position: Int): Int = when (rows.getOrNull(position)) {
        is Row.Header -> VIEW_TYPE_SECTION
        is Row.Cells -> VIEW_TYPE_TITLE
        else -> VIEW_TYPE_BOTTOM_MARGIN
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_SECTION -> SectionHeaderViewHolder(parent)
        VIEW_TYPE_TITLE -> TitleCellViewHolder(parent, this, true)
        else -> BottomMarginViewHolder(parent)
    }

    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows.getOrNull(position)) {
            is Row.Header -> (holder as? SectionHeaderViewHolder)?.let {
                it.setSection(row.section.text)
                it.hide()
            }
            is Row.Cells -> (holder as? TitleCellViewHolder)?.let {
                val cells = sectionMap[row.section]?.chunked(columnCount)?.getOrNull(row.rowIndex) ?: return
                it.bind(
                    cells,
                    when {
                        row.rowCount == 1 -> ListPosition.TOP_BOTTOM
                        row.rowIndex == 0 -> ListPosition.TOP
                        row.rowIndex == row.rowCount - 1 -> ListPosition.BOTTOM
                        else -> ListPosition.MIDDLE
                    },
                    if (displayFormat == DisplayFormat.List) ListStyle.LIST else ListStyle.TILE,
                    columnCount,
                    null
                )
            }
            else -> Unit
        }
    }

    /** The section of the row at position: its header or the header above it. */
    fun getSectionItem(position: Int): SectionItemViewModel? {
        for (index in position.coerceAtMost(rows.size - 1) downTo 0) {
            when (val row = rows[index]) {
                is Row.Header -> return row.section
                is Row.Cells -> if (row.rowIndex == 0 && row.section.text.isNotEmpty()) return row.section
                else -> Unit
            }
        }
        return null
    }

    /** A tap on the section index scrolls its header to the top. */
    override fun onItemClick(item: SectionItemViewModel?) {
        item ?: return
        val index = rows.indexOfFirst { it is Row.Header && it.section == item }
        if (index >= 0) {
            fragment.scrollToPosition(index)
        }
    }

    private fun rowOf(collectionId: String): Int {
        for ((index, row) in rows.withIndex()) {
            if (row !is Row.Cells) continue
            val cells = sectionMap[row.section]?.chunked(columnCount)?.getOrNull(row.rowIndex) ?: continue
            if (cells.any { it.collectionId.value == collectionId }) return index
        }
        return -1
    }

    // endregion

    // region selection

    override fun onTitleSelectionChanged(isChecked: Boolean, title: TitleCellViewModel) {
        if (title is TitleCellViewModel.AnimatedTitleCellViewModel) return
        val collectionId = title.collectionId.value
        if (isChecked) selectedItems.add(collectionId) else selectedItems.remove(collectionId)
        title.updateChecked(isChecked)
        val row = rowOf(collectionId)
        if (row >= 0) fragment.notifyItemRangeChanged(row, 1)
        fragment.setSelectedBookCount(selectedItems.size.toString())
        fragment.setOtherOptionButtonsEnabled(selectedItems.isNotEmpty())
    }

    /** A tap on a cell toggles its check. */
    override fun onTitleClicked(title: TitleCellViewModel) {
        onTitleSelectionChanged(!title.isChecked(), title)
    }

    /** Edit cells carry no star or follow button; the only button of this screen is the check. */
    override fun onTitleBookmarkChanged(bookmarked: Boolean, title: TitleCellViewModel) {
        onTitleSelectionChanged(bookmarked, title)
    }

    /** The download area of a cell downloads that one title. */
    override fun onTitleDownloadChanged(downloaded: Boolean, title: TitleCellViewModel) {
        if (downloaded && title !is TitleCellViewModel.AnimatedTitleCellViewModel) {
            download(listOf(title.collectionId.value))
        }
    }

    private fun selectedTitles(): List<SimpleTitleEntity> =
        selectedItems.mapNotNull { id -> titles.firstOrNull { it.collectionId == id } }

    // endregion

    // region actions

    fun onClickAdd() {
        val selected = selectedTitles()
        if (selected.isEmpty()) return
        val otherName = if (selected.size > 1) {
            fragment.getString(R.string.title_list_author_other, (selected.size - 1).toString())
        } else ""
        fragment.showAddToShelfDialog(
            selected.mapNotNull { it.collectionId }.toTypedArray(),
            shelfType.value,
            selected.first().titleName ?: "",
            otherName
        )
    }

    /** A result of the add-to-shelf sheet: the shelves changed, so the title list is told. */
    fun onTitleEditAddResult(bundle: Bundle) {
        if (bundle.getInt(RESULT_KEY_TITLE_EDIT_ADD) == android.app.Activity.RESULT_OK) {
            onActionCompleted(selectedItems.size, ListAction.ADD_SHELF)
        }
    }

    /**
     * Asks before deleting. On a manual shelf and on the star shelf the titles are taken off it;
     * on all titles and auto shelves, which hold no titles of their own, they are deleted from the
     * app.
     */
    fun onClickDelete() {
        if (selectedItems.isEmpty()) return
        val action = when (shelfType) {
            Shelf.ShelfType.MANUAL, Shelf.ShelfType.STAR -> ListAction.DELETE_SHELF
            Shelf.ShelfType.ALL, Shelf.ShelfType.AUTO -> ListAction.DELETE_APP
        }
        pendingAction = action
        fragment.showDialog(
            DialogComponent.create(
                if (action == ListAction.DELETE_SHELF) "N0056" else "N0060",
                selectedItems.size.toString()
            )
        )
    }

    /**
     * A result of a delete sheet: result_key_title_edit_delete is 1 to take the titles off the
     * shelf and 3 to delete them from the app.
     */
    fun onTitleEditDeleteResult(bundle: Bundle) {
        when (bundle.getInt(RESULT_KEY_TITLE_EDIT_DELETE)) {
            1 -> deleteFromShelf()
            3 -> deleteFromApp()
        }
    }

    fun onDialogButtonClick(requestCode: Int, action: DialogAction?) {
        val pending = pendingAction ?: return
        pendingAction = null
        when (action) {
            DialogAction.DELETE, DialogAction.HIDE, DialogAction.EXECUTE -> when (pending) {
                ListAction.DELETE_SHELF -> deleteFromShelf()
                ListAction.DELETE_APP -> deleteFromApp()
                else -> Unit
            }
            else -> LogErrorFunction(IllegalStateException("dialog $requestCode closed by $action"))
        }
    }

    fun onClickDownload() {
        if (selectedItems.isEmpty()) return
        download(selectedItems.toList())
    }

    /**
     * Queues the purchased items of the titles that are not on the device yet: the newest first,
     * and within a date the ones readable now in the unlimited period first.
     */
    private fun download(collectionIds: List<String>) {
        val byCollection = KeySelectorComparator<ItemEntity> { item -> collectionIds.indexOf(item.collectionId) }
        val comparator = ThenByUnlimitedComparator(ThenByOrgSalesFromComparator(byCollection), this)
        disposables.add(
            itemUseCase.getTargetItemListByCollectionId(collectionIds.map { CollectionId(it) })
                .map { items ->
                    items.filter { it.unPurchaseFlg != 1 && (it.downloadTime ?: 0L) == 0L && it.aid != null }
                        .sortedWith(comparator)
                }
                .flatMapCompletable { items ->
                    items.forEach { item -> downloadingItems[item.aid!!] = item.collectionId ?: "" }
                    if (items.isEmpty()) Completable.complete()
                    else downloadUseCase.startDownload(items.map { AId(it.aid!!) }, null, false, null)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    fragment.setSelectedBookCount(selectedItems.size.toString())
                }, { e ->
                    fragment.showError(e)
                })
        )
    }

    /** Marks the cells of the title whose item is downloading, by the item's aid. */
    fun onDownloadStatusChanged(status: DownloadItemStatus, downloadProgressRate: Int?, aid: String?, filePath: String?) {
        val collectionId = aid?.let { downloadingItems[it] } ?: return
        val cells = sectionMap.values.flatten().filter { it.collectionId.value == collectionId }
        cells.forEach { cell ->
            cell.updateDownloadStatus(status)
            downloadProgressRate?.let { cell.updateDownloadProgress(it) }
        }
        if (status == DownloadItemStatus.COMPLETE && filePath != null || status == DownloadItemStatus.ERROR) {
            downloadingItems.remove(aid)
        }
        val row = rowOf(collectionId)
        if (row >= 0) fragment.notifyItemRangeChanged(row, 1)
    }

    /** Takes the checked titles off this manual shelf, or off the star shelf. */
    private fun deleteFromShelf() {
        val ids = selectedItems.toList()
        if (ids.isEmpty()) return
        val completable = when (shelfType) {
            Shelf.ShelfType.STAR -> Completable.merge(ids.map { deleteStarUseCase.deleteStar(it) })
            else -> shelfId?.let { titleListEditDeleteUseCase.deleteFromShelf(it, ids.map { id -> CollectionId(id) }) }
                ?: return
        }
        fragment.showProgress()
        disposables.add(
            completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    fragment.hideProgress()
                    syncShelf()
                    onActionCompleted(ids.size, ListAction.DELETE_SHELF)
                }, { e ->
                    selectedItems.clear()
                    refreshList(titles)
                    fragment.hideProgress()
                    fragment.showError(e)
                })
        )
    }

    /** Deletes the checked titles from the app, four at a time. */
    private fun deleteFromApp() {
        val ids = selectedItems.toList()
        if (ids.isEmpty()) return
        fragment.showProgress()
        val completables = ids.map { deleteTitleUseCase.hideTitle(CollectionId(it)).subscribeOn(Schedulers.newThread()) }
        val deleteDisposables = CompositeDisposable()
        disposables.add(deleteDisposables)
        val disposableRef = Ref.ObjectRef<Disposable?>()
        val disposable = Completable.create(
            SyncCompleteListTask(
                completables, 4, false, deleteDisposables,
                TitleListEditPresenter::class.java.simpleName, "deleteFromApp", null
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DeleteAppCompleteAction(disposableRef, this, ids, deleteDisposables),
                ShowSyncErrorFunction(disposableRef, this, deleteDisposables)
            )
        disposableRef.element = disposable
        deleteDisposables.add(disposable)
    }

    /** Sends the shelf changes to the server; the screen does not wait for it. */
    private fun syncShelf() {
        val syncDisposables = CompositeDisposable()
        syncDisposables.add(
            syncShelfUseCase.sync(SyncShelfUseCase.SyncMode.MANUAL, SyncShelfUseCase.SyncTarget.TITLE)
                .andThen(Single.fromCallable { titles.size.toLong() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SyncSuccessDisposeFunction(this, syncDisposables), DisposeOnErrorFunction(syncDisposables))
        )
    }

    /**
     * Reports the action to the title list, with its message and the number of titles, and closes
     * the screen. Deleting from the app also reloads the shelf.
     */
    fun onActionCompleted(count: Int, action: ListAction) {
        if (action == ListAction.DELETE_APP) {
            syncShelf()
        }
        fragment.sendEditResult(action.messageId, action.messageId?.let { count }, fragment.getFirstVisiblePosition())
        fragment.close()
    }

    /** Reports that the message messageId was shown on this screen. */
    fun trackEvent(messageId: String) {
        val context = fragment.context ?: return
        firebaseAnalyticsUseCase.sendErrorTracking(
            context, messageId, getScreenId(), fragment.getPageName(), "trackEvent", 0
        )
    }

    /** Whether now lies in the unlimited period from..to (dates as the item table stores them). */
    fun isInUnlimitedPeriod(from: String?, to: String?): Boolean = displayCellUseCase.isUnlimitedPeriodValid(from, to)

    // endregion

    companion object {
        private const val CHUNK_SIZE = 50
        private const val VIEW_TYPE_SECTION = 0
        private const val VIEW_TYPE_TITLE = 1
        private const val VIEW_TYPE_BOTTOM_MARGIN = 2
        private const val KEY_SELECTED_COLLECTION_IDS = "key_selected_collection_ids"
        private const val KEY_FIRST_VISIBLE_POSITION = "key_first_visible_position"
        private const val RESULT_KEY_TITLE_EDIT_ADD = "result_key_title_edit_add"
        private const val RESULT_KEY_TITLE_EDIT_DELETE = "result_key_title_edit_delete"
    }
}
