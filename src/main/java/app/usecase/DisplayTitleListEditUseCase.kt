/*
 * Supplies the data for a title-list edit screen: title lists (all, one shelf or starred),
 * categories, shelves, section labels, column counts, the saved display format, lock state and
 * title counts. Rx-returning queries are wrapped in performanceMonitor.monitorSingle, and
 * synchronous reads sit between a startTrace and stopTrace pair with the same name. The three
 * title queries all call titleRepository.queryTitleListEntity and differ only in the star flag,
 * the shelf flag and the shelf id. Each one also passes the current lock status and the member
 * status read from preferences. When the user is not logged in, the title and shelf queries return
 * an empty list instead of calling their repositories.
 */
package app.usecase

import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.model.LockStatus
import app.model2.ShelfId
import app.repository.CategoryRepository
import app.repository.DirectoryTitleRepository
import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ResourceProvider
import app.repository.ShelfDao
import app.repository.TitleRepository
import app.viewmodel.DisplayFormat
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import app.repository.lockStatus

/**
 * DisplayTitleListEditUseCase
 *
 */
class DisplayTitleListEditUseCase constructor(
    private val loginRepository: LoginStateStore,
    private val lockStatusRepository: LockStatusStore,
    private val titleRepository: TitleRepository,
    private val appResourceRepository: ResourceProvider,
    private val preferenceRepository: PreferenceStore,
    private val categoryRepository: CategoryRepository,
    private val shelfRepository: ShelfDao,
    private val directionTitleRepository: DirectoryTitleRepository,
    private val itemRepository: ItemRepository
) {
    /**
     * Set to the PerformanceMonitoringRepositoryImpl object rather than taken from the
     * constructor, so it cannot be swapped through the constructor like the repositories.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 全タイトルリストを取得する
     *
     * @return タイトルリスト
     */
    fun queryAllTitle(filterSetting: FilterSetting?): Single<List<SimpleTitleEntity>> {
        // A null filterSetting turns every filter argument into null. With both flags false and no
        // shelf id, the query covers all titles rather than one shelf or the starred set.
        return performanceMonitor.monitorSingle("DisplayTitleListEditUseCase#queryAllTitle") {
            if (loginRepository.isLoggedIn()) {
                titleRepository.queryTitleListEntity(
                    referStarTitle = false,
                    referShelf = false,
                    shelfId = null,
                    keywordList = filterSetting?.shelfKeywordFilters,
                    categoryList = filterSetting?.shelfCategoryFilters,
                    readingStatus = filterSetting?.readingStatusFilter,
                    downloadFilter = filterSetting?.downloadStatusFilter,
                    additionalFilter = filterSetting?.additionalFilter,
                    lockStatus = lockStatusRepository.lockStatus,
                    memberStatus = memberStatus,
                )
            } else {
                // A logged-out user gets an empty list that completes normally, not an error, so
                // subscribers see an empty screen.
                Single.just(listOf())
            }
        }
    }

    /**
     * Unlike the title and shelf queries, this one is not gated on login.
     */
    fun getCategoryList(): Single<List<Category>> {
        return performanceMonitor.monitorSingle("DisplayTitleListEditUseCase#getCategoryList") {
            categoryRepository.queryCategoryList()
        }
    }

    /**
     * Same filter and lock/member arguments as queryAllTitle. The only differences are that
     * referShelf is true and the given shelfId limits the results to that shelf.
     */
    fun queryShelfTitle(
        shelfId: ShelfId,
        filterSetting: FilterSetting?
    ): Single<List<SimpleTitleEntity>> {
        return performanceMonitor.monitorSingle("DisplayTitleListEditUseCase#queryShelfTitle") {
            if (loginRepository.isLoggedIn()) {
                titleRepository.queryTitleListEntity(
                    referStarTitle = false,
                    referShelf = true,
                    shelfId = shelfId,
                    keywordList = filterSetting?.shelfKeywordFilters,
                    categoryList = filterSetting?.shelfCategoryFilters,
                    readingStatus = filterSetting?.readingStatusFilter,
                    downloadFilter = filterSetting?.downloadStatusFilter,
                    additionalFilter = filterSetting?.additionalFilter,
                    lockStatus = lockStatusRepository.lockStatus,
                    memberStatus = memberStatus,
                )
            } else {
                Single.just(listOf())
            }
        }
    }

    /**
     * Same as queryAllTitle except that referStarTitle is true, which selects starred titles. No
     * shelf id is passed.
     */
    fun queryStarTitle(filterSetting: FilterSetting?): Single<List<SimpleTitleEntity>> {
        return performanceMonitor.monitorSingle("DisplayTitleListEditUseCase#queryStarTitle") {
            if (loginRepository.isLoggedIn()) {
                titleRepository.queryTitleListEntity(
                    referStarTitle = true,
                    referShelf = false,
                    shelfId = null,
                    keywordList = filterSetting?.shelfKeywordFilters,
                    categoryList = filterSetting?.shelfCategoryFilters,
                    readingStatus = filterSetting?.readingStatusFilter,
                    downloadFilter = filterSetting?.downloadStatusFilter,
                    additionalFilter = filterSetting?.additionalFilter,
                    lockStatus = lockStatusRepository.lockStatus,
                    memberStatus = memberStatus
                )
            } else {
                Single.just(listOf())
            }
        }
    }

    fun getDirectorySectionList(): List<String> {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#getDirectorySectionList")
        // If the resource lookup returns null, the result is an empty list, so callers never
        // receive null.
        val directoryList = appResourceRepository.getStringArray(R.array.title_list_section_array)
            ?.toList() ?: listOf()
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#getDirectorySectionList")
        return directoryList
    }

    /**
     * The column count comes from an integer resource chosen by format. The `!!` throws
     * NullPointerException if getInteger returns null for that id.
     */
    fun getColumnCount(displayFormat: DisplayFormat): Int {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#getColumnCount")
        val result = when (displayFormat) {
            DisplayFormat.List -> {
                appResourceRepository.getInteger(R.integer.title_list_display_format_list_column_count)!!
            }

            DisplayFormat.Tile -> {
                appResourceRepository.getInteger(R.integer.title_list_display_format_tile_column_count)!!
            }
        }
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#getColumnCount")
        return result
    }

    fun isShowUnLockView(): Boolean {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#isShowUnLockView")
        // Only LockStatus.Unlock gives true. Every other lock status gives false.
        val result = lockStatusRepository.lockStatus == LockStatus.Unlock
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#isShowUnLockView")
        return result
    }

    fun queryTitleCount(collectionIdList: List<String>, lockStatus: LockStatus): Int {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#queryTitleCount")
        // The lock status becomes the number passed to the repository. Lock sends 1 and any other
        // status sends 0, so Unlock with ["a","b"] calls queryTitleCount(["a","b"], 0).
        val count = if (lockStatus == LockStatus.Lock) {
            titleRepository.queryTitleCount(collectionIdList, 1)
        } else {
            titleRepository.queryTitleCount(collectionIdList, 0)
        }
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#queryTitleCount")
        return count
    }

    // 会員種別
    private val memberStatus: MemberStatus
        get() = when {
            // The checks run in order, so a user with both the subscription and magazine flags set
            // counts as MEMBER_STATUS_SUBSCRIPTION. With neither flag set, the result is
            // MEMBER_STATUS_NONE_SUBSCRIPTION. Because this is a getter, the preferences are read
            // again on every query that uses it.
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) -> {
                MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            }

            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) -> {
                MemberStatus.MEMBER_STATUS_MAGAZINE
            }

            else -> {
                MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            }
        }

    fun getTitleDisplayFormat(): DisplayFormat {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#getTitleDisplayFormat")
        // 保存値は表示形式の序数。一致するものがなければリスト表示
        val format = preferenceRepository.getPrefInt(
            PrefIntKey.SHARED_PREF_LAST_SELECT_TITLE_DISPLAY_FORMAT
        ).let { DisplayFormat.values().firstOrNull { item -> item.ordinal == it } }
            ?: DisplayFormat.List
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#getTitleDisplayFormat")
        return format
    }

    fun getShelfList(): Single<List<Shelf>> {
        return performanceMonitor.monitorSingle("DisplayTitleListEditUseCase#getShelfList") {
            if (loginRepository.isLoggedIn()) {
                // Shelves are requested for the current lock status, converted with toCode, so the
                // shelf list follows the same lock state as the title queries.
                shelfRepository.getShelfList(lockStatusRepository.lockStatus.toCode())
            } else {
                Single.just(emptyList())
            }
        }
    }


    fun getDirectoryTitleRelation(shelfId: ShelfId): List<CollectionId> {
        performanceMonitor.startTrace("DisplayTitleListEditUseCase#getDirectoryTitleRelation_2")
        // This call is synchronous and, unlike getShelfList, does not check login before querying.
        val list = directionTitleRepository.getCollectionIdListByShelfId(shelfId)
        performanceMonitor.stopTrace("DisplayTitleListEditUseCase#getDirectoryTitleRelation_2")
        return list
    }
}
