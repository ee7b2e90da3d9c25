/*
 * Reads and writes the preferences that shape a list of titles, and runs the filtered title
 * queries for it. The synchronous getters and setters bracket their work with startTrace and
 * stopTrace under a "Class#method" name, while the category and title queries are wrapped in
 * monitorSingle. Sort orders are kept per shelf as a list of TitleOrder in one list preference,
 * keyed by shelf id, with -1 for the STAR shelf and -2 for ALL; setOrder writes what getOrder
 * reads. The three query methods emit an empty list when logged out and otherwise pass the filter
 * parts, current lock status and member status to a single repository call.
 */
package app.usecase

import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfType
import com.lanretix.android.lismobookstore.scene.titlelist.viewmodel.TitleOrder
import app.model.LockStatus
import app.model2.ShelfId
import app.viewmodel.DisplayFormat
import sort.SortOrder
import io.reactivex.rxjava3.core.Single
import app.constant.MemberStatus
import app.preference.PreferenceKeys as BooleanPreferenceKey
import app.preference.PrefIntKey as IntPreferenceKey
import app.preference.PrefListKey as ListPreferenceKey
import app.repository.CategoryRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ResourceProvider
import app.repository.TitleRepository

/**
 * Every collaborator except the tracer is injected, and the class keeps no mutable state of its
 * own, so each answer is read from the stores at call time.
 */
class DisplayTitleListUseCase(
    private val loginRepository: LoginStateStore,
    private val lockStatusRepository: LockStatusStore,
    private val titleRepository: TitleRepository,
    private val appResourceRepository: ResourceProvider,
    private val preferenceRepository: PreferenceStore,
    private val categoryRepository: CategoryRepository
) {
    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object rather than injected, so every
     * instance of this use case reports to that one tracer.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getCategoryList(): Single<List<Category>> =
        performanceMonitor.monitorSingle( "DisplayTitleListUseCase#getCategoryList") {
            categoryRepository.queryCategoryList()
        }

    /**
     * Returns the ID of an integer resource, not the column count itself, so the caller still has
     * to resolve it against the app resources.
     */
    fun getColumnCount(displayFormat: DisplayFormat): Int {
        // The name given to stopTrace must match the one given here so the two calls bracket one
        // trace; any early return has to stop the trace too, as setOrder does.
        performanceMonitor.startTrace( "DisplayTitleListUseCase#getColumnCount")

        val columnCount = when (displayFormat) {
            DisplayFormat.List -> R.integer.title_list_display_format_list_column_count
            DisplayFormat.Tile -> R.integer.title_list_display_format_tile_column_count
        }

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#getColumnCount")
        return columnCount
    }

    /**
     * Not traced itself; when getOrder calls it, its time falls inside getOrder's trace.
     */
    fun getDefaultSortOrder(): SortOrder {
        // Maps the stored sort-mode int 1 to 4 onto a SortOrder; any other value, such as 0 or 5,
        // falls back to TITLE.
        return when (preferenceRepository.getPrefInt(IntPreferenceKey.PREF_NAME_SORT_MODE)) {
            1 -> SortOrder.TITLE
            2 -> SortOrder.CATEGORY
            3 -> SortOrder.READ_DATE
            4 -> SortOrder.AUTHOR
            else -> SortOrder.TITLE
        }
    }

    fun getDirectorySectionList(): List<String> {
        performanceMonitor.startTrace( "DisplayTitleListUseCase#getDirectorySectionList")

        // A null array from the resource provider yields an empty list rather than an error.
        val result = appResourceRepository.getStringArray(R.array.title_list_section_array)?.toList() ?: emptyList()

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#getDirectorySectionList")
        return result
    }

    fun getLockStatus(): LockStatus? {
        performanceMonitor.startTrace( "DisplayTitleListUseCase#getLockStatus")

        // May be null, and it is returned as is.
        val lockStatus = lockStatusRepository.getLockStatus()

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#getLockStatus")
        return lockStatus
    }

    val memberStatus: MemberStatus
        get() {
            performanceMonitor.startTrace( "DisplayTitleListUseCase#getMemberStatus")

            // Subscription membership is checked first, so when both flags are true the result is
            // MEMBER_STATUS_SUBSCRIPTION. Both preferences are read again on every access,
            // including once per query below.
            val memberStatus = when {
                preferenceRepository.getPrefBoolean(BooleanPreferenceKey.PREF_NAME_SUBSCRIPTION_MEMBER) -> // 読み・読み放題会員
                    MemberStatus.MEMBER_STATUS_SUBSCRIPTION
                preferenceRepository.getPrefBoolean(BooleanPreferenceKey.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) -> // 雑誌読み放題会員
                    MemberStatus.MEMBER_STATUS_MAGAZINE
                else -> // 非会員
                    MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            }

            performanceMonitor.stopTrace( "DisplayTitleListUseCase#getMemberStatus")
            return memberStatus
        }

    fun getOrder(shelfType: ShelfType, shelfId: ShelfId?): SortOrder {
        performanceMonitor.startTrace( "DisplayTitleListUseCase#getOrder")

        // STAR and ALL get the fixed negative keys so they can share the list with real shelf ids;
        // any other type uses shelfId, which may be null.
        val id = when (shelfType) {
            ShelfType.STAR -> -1
            ShelfType.ALL -> -2
            else -> shelfId?.value
        }
        val orders = preferenceRepository.getPrefList(ListPreferenceKey.KEY_TITLE_ORDER_LIST, TitleOrder::class.java)
        // A null id matches no entry and so gets the default; otherwise the first entry with that
        // id is converted by SortOrder.fromOrdinal. Example: ALL with a stored TitleOrder(-2, 2)
        // gives fromOrdinal(2), while ALL with no entry gives getDefaultSortOrder().
        val sortOrder = orders.firstOrNull { id != null && it.id == id }?.let { SortOrder.fromOrdinal(it.order) }
            ?: getDefaultSortOrder()

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#getOrder")
        return sortOrder
    }

    fun getString(@StringRes stringResId: Int): String {
        performanceMonitor.startTrace("DisplayTitleListUseCase#getString")

        // A missing string becomes the empty string rather than null.
        val result = appResourceRepository.getString(stringResId) ?: ""

        performanceMonitor.stopTrace("DisplayTitleListUseCase#getString")
        return result
    }

    fun getTitleDisplayFormat(): DisplayFormat {
        performanceMonitor.startTrace( "DisplayTitleListUseCase#getTitleDisplayFormat")

        val prefInt = preferenceRepository.getPrefInt(IntPreferenceKey.SHARED_PREF_LAST_SELECT_TITLE_DISPLAY_FORMAT)
        // Matches the stored int against enum ordinals, the same value setDisplayFormat writes; an
        // unmatched value such as -1 gives List. Reordering DisplayFormat would change what
        // already stored values mean.
        val result: DisplayFormat =
            DisplayFormat.values().firstOrNull {
                it.ordinal == prefInt
            } ?: DisplayFormat.List

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#getTitleDisplayFormat")
        return result
    }

    fun queryAllTitle(filterSetting: FilterSetting?): Single<List<Entities.SimpleTitleEntity>> =
        performanceMonitor.monitorSingle("DisplayTitleListUseCase#queryAllTitle") {
            // When logged out, no query runs and an empty list is emitted. When logged in with a
            // null filterSetting, every filter part below is null.
            if (loginRepository.isLoggedIn()) {
                val shelfKeywordFilters = filterSetting?.shelfKeywordFilters
                val shelfCategoryFilters = filterSetting?.shelfCategoryFilters
                val readingStatusFilter = filterSetting?.readingStatusFilter
                val downloadStatusFilter = filterSetting?.downloadStatusFilter
                val additionalFilter = filterSetting?.additionalFilter
                // The three query methods differ only in their first three arguments: (false,
                // false, null) here, (false, true, shelfId) for a shelf and (true, false, null)
                // for the star list. Lock status and memberStatus are read inside the monitored
                // block.
                titleRepository.queryTitleListEntity(
                    false, false, null, shelfKeywordFilters, shelfCategoryFilters,
                    readingStatusFilter, downloadStatusFilter, additionalFilter, lockStatusRepository.getLockStatus(), memberStatus
                )
            } else {
                Single.just(emptyList())
            }
        }

    fun queryShelfTitle(shelfId: ShelfId, filterSetting: FilterSetting?): Single<List<Entities.SimpleTitleEntity>> =
        performanceMonitor.monitorSingle("DisplayTitleListUseCase#queryShelfTitle") {
            // Same login guard and filter unpacking as queryAllTitle, with the shelf id passed
            // through.
            if (loginRepository.isLoggedIn()) {
                val shelfKeywordFilters = filterSetting?.shelfKeywordFilters
                val shelfCategoryFilters = filterSetting?.shelfCategoryFilters
                val readingStatusFilter = filterSetting?.readingStatusFilter
                val downloadStatusFilter = filterSetting?.downloadStatusFilter
                val additionalFilter = filterSetting?.additionalFilter
                titleRepository.queryTitleListEntity(
                    false, true, shelfId, shelfKeywordFilters, shelfCategoryFilters,
                    readingStatusFilter, downloadStatusFilter, additionalFilter, lockStatusRepository.getLockStatus(), memberStatus
                )
            } else {
                Single.just(emptyList())
            }
        }

    fun queryStarTitle(filterSetting: FilterSetting?): Single<List<Entities.SimpleTitleEntity>> =
        performanceMonitor.monitorSingle("DisplayTitleListUseCase#queryStarTitle") {
            if (loginRepository.isLoggedIn()) {
                val shelfKeywordFilters = filterSetting?.shelfKeywordFilters
                val shelfCategoryFilters = filterSetting?.shelfCategoryFilters
                // The download and reading filters are read in swapped order here, but they are
                // passed in the same argument positions as in the other two queries.
                val downloadStatusFilter = filterSetting?.downloadStatusFilter
                val readingStatusFilter = filterSetting?.readingStatusFilter
                val additionalFilter = filterSetting?.additionalFilter
                titleRepository.queryTitleListEntity(
                    true, false, null, shelfKeywordFilters, shelfCategoryFilters,
                    readingStatusFilter, downloadStatusFilter, additionalFilter, lockStatusRepository.getLockStatus(), memberStatus
                )
            } else {
                Single.just(emptyList())
            }
        }

    fun setDisplayFormat(displayFormat: DisplayFormat) {
        performanceMonitor.startTrace("DisplayTitleListUseCase#setDisplayFormat")

        // Stored as the enum ordinal, which getTitleDisplayFormat reads back.
        preferenceRepository.setPrefInt(IntPreferenceKey.SHARED_PREF_LAST_SELECT_TITLE_DISPLAY_FORMAT, displayFormat.ordinal)

        performanceMonitor.stopTrace("DisplayTitleListUseCase#setDisplayFormat")
    }

    fun setOrder(shelfType: ShelfType, shelfId: ShelfId?, order: SortOrder) {
        performanceMonitor.startTrace( "DisplayTitleListUseCase#setOrder")

        // If there is no usable id, meaning a shelf type other than STAR or ALL with a null
        // shelfId, nothing is saved. The trace is stopped before that early return so it is not
        // left open.
        val id = when (shelfType) {
            ShelfType.STAR -> -1
            ShelfType.ALL -> -2
            else -> shelfId?.value
        } ?: run {
            performanceMonitor.stopTrace( "DisplayTitleListUseCase#setOrder")
            return
        }
        val orders: MutableList<TitleOrder> =
            preferenceRepository.getPrefList(ListPreferenceKey.KEY_TITLE_ORDER_LIST,
                TitleOrder::class.java).toMutableList()
        // Updates the first entry with this id in place, or else appends a new one, and then
        // writes the whole list back. Example: storing CATEGORY for STAR with no -1 entry adds
        // TitleOrder(-1, CATEGORY.ordinal).
        orders.firstOrNull { it.id == id }?.also {
            it.order = order.ordinal
        } ?: run {
            orders.add(TitleOrder(id, order.ordinal))
        }
        preferenceRepository.setPrefList(ListPreferenceKey.KEY_TITLE_ORDER_LIST, TitleOrder::class.java, orders)

        performanceMonitor.stopTrace( "DisplayTitleListUseCase#setOrder")
    }
}
