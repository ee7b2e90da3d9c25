/*
 * Supplies the shelf screen with login, lock and membership state, plus counts, cover images and
 * shelf and title lists. Synchronous getters bracket their repository call with `startTrace` and
 * `stopTrace` under a per-method name. Reactive queries are wrapped in `monitorSingle`. Most
 * reactive queries check login first: when logged out they return an empty list, zero or four
 * built-in auto shelves without touching the repositories. When logged in, they pass the current
 * lock status value down to the repository.
 */
package app.usecase

import app.model.LockStatus
import app.model.Title
import app.model2.ShelfId
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.repository.AppResourceRepository
import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfRepository
import app.repository.StarDao
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import io.reactivex.rxjava3.core.Single

class DisplayShelfUseCase(
    private val shelfRepository: ShelfDao,
    private val titleRepository: TitleRepository,
    private val itemRepository: ItemRepository,
    private val lockStatusRepository: LockStatusStore,
    private val loginRepository: LoginStateStore,
    private val resourceRepository: AppResourceRepository,
    private val preferenceRepository: PreferenceStore,
    private val sqlStarRepository: StarDao,
    private val updateShelfRepository: ShelfRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getLockStatus(): LockStatus {
        performanceMonitor.startTrace("DisplayShelfUseCase#getLockStatus")
        val lockStatus = lockStatusRepository.getLockStatus()
        performanceMonitor.stopTrace("DisplayShelfUseCase#getLockStatus")
        return lockStatus
    }

    /**
     * Preferences are checked in order, so a user flagged as both subscription and magazine member
     * is reported as `MEMBER_STATUS_SUBSCRIPTION`. With neither flag set, the result is
     * `MEMBER_STATUS_NONE_SUBSCRIPTION`.
     */
    fun getMemberStatus(): MemberStatus {
        performanceMonitor.startTrace("DisplayShelfUseCase#getMemberStatus")
        val memberStatus = when {
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) -> MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) -> MemberStatus.MEMBER_STATUS_MAGAZINE
            else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
        performanceMonitor.stopTrace("DisplayShelfUseCase#getMemberStatus")
        return memberStatus
    }

    fun isLoggedIn(): Boolean {
        performanceMonitor.startTrace("DisplayShelfUseCase#isLoggedIn")
        val loggedIn = loginRepository.isLoggedIn()
        performanceMonitor.stopTrace("DisplayShelfUseCase#isLoggedIn")
        return loggedIn
    }

    fun isUpdateFromCurrentApp(): Boolean {
        performanceMonitor.startTrace("DisplayShelfUseCase#isUpdateFromCurrentApp")
        val prefBoolean = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_UPDATE_FROM_CURRENT_APP)
        performanceMonitor.stopTrace("DisplayShelfUseCase#isUpdateFromCurrentApp")
        return prefBoolean
    }

    /**
     * The login check runs inside the monitored block, so it reflects the state at the time that
     * block executes.
     */
    fun queryAllItemCoverImage(): Single<List<String>> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryAllItemCoverImage") {
        if (loginRepository.isLoggedIn()) {
            itemRepository.queryAllShelfCoverImageList(lockStatusRepository.getLockStatus().value)
        } else {
            Single.just(emptyList())
        }
    }

    fun queryAllTitleCount(): Single<Int> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryAllTitleCount") {
        if (loginRepository.isLoggedIn()) {
            titleRepository.queryAllTitleCount(lockStatusRepository.getLockStatus().value)
        } else {
            Single.just(0)
        }
    }

    /**
     * Unlike the other queries, this one has no login check. It passes the current lock status and
     * the member status from `getMemberStatus` (which records its own nested trace) along with the
     * filter fields. The first two flags are false and the third argument is null.
     */
    fun queryAutoShelfTitle(filterSetting: FilterSetting): Single<List<Title>> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryAutoShelfTitle") {
        titleRepository.queryTitleList(
            false,
            false,
            null,
            filterSetting.shelfKeywordFilters,
            filterSetting.shelfCategoryFilters,
            filterSetting.readingStatusFilter,
            filterSetting.downloadStatusFilter,
            filterSetting.additionalFilter,
            lockStatusRepository.getLockStatus(),
            getMemberStatus()
        )
    }

    /**
     * The lock status is turned into a numeric flag: `LockStatus.Lock` gives 1, and any other
     * status gives 0. For example, an unlocked status queries covers with 0.
     */
    fun queryItemCoverImage(collectionIdList: List<String>, lockStatus: LockStatus): List<String> {
        performanceMonitor.startTrace("DisplayShelfUseCase#queryItemCoverImage")
        val list = if (lockStatus == LockStatus.Lock) {
            itemRepository.queryShelfCoverImageList(collectionIdList, 1)
        } else {
            itemRepository.queryShelfCoverImageList(collectionIdList, 0)
        }
        performanceMonitor.stopTrace("DisplayShelfUseCase#queryItemCoverImage")
        return list
    }

    /**
     * When logged in, the list comes from the shelf DAO filtered by the lock status value.
     */
    fun queryShelfList(): Single<List<Shelf>> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryShelfList") {
        if (loginRepository.isLoggedIn()) {
            shelfRepository.getShelfList(lockStatusRepository.getLockStatus().value)
        } else {
            // Default auto shelves shown when not logged in
            val filterList = arrayOf(
                Shelf(
                    ShelfId(0),
                    resourceRepository.getString(R.string.shelf_name_default_comic) ?: "",
                    0,
                    false,
                    Shelf.ShelfType.AUTO,
                    resourceRepository.getString(R.string.shelf_name_default_comic_filter_label) ?: "",
                    null, 0, 0, emptyList(), emptyList(), emptyList(),
                ),
                Shelf(
                    ShelfId(0),
                    resourceRepository.getString(R.string.shelf_name_default_novel) ?: "",
                    0,
                    false,
                    Shelf.ShelfType.AUTO,
                    resourceRepository.getString(R.string.shelf_name_default_novel_filter_label) ?: "",
                    null, 0, 0, emptyList(), emptyList(), emptyList(),
                ),
                Shelf(
                    ShelfId(0),
                    resourceRepository.getString(R.string.shelf_name_default_magazine) ?: "",
                    0,
                    false,
                    Shelf.ShelfType.AUTO,
                    resourceRepository.getString(R.string.shelf_name_default_magazine_filter_label) ?: "",
                    null, 0, 0, emptyList(), emptyList(), emptyList(),
                ),
                Shelf(
                    ShelfId(0),
                    resourceRepository.getString(R.string.shelf_name_default_unread) ?: "",
                    0,
                    false,
                    Shelf.ShelfType.AUTO,
                    resourceRepository.getString(R.string.shelf_name_default_unread_filter_label) ?: "",
                    null, 0, 0, emptyList(), emptyList(), emptyList(),
                ),
            )
            // The list order is comic, novel, magazine, unread, matching the array order.
            Single.just(listOf(*filterList))
        }
    }

    /**
     * Any error from the star count query is replaced by 0, so the returned Single fails only if
     * the monitor or lock lookup fails. `queryAllTitleCount`, by contrast, passes repository
     * errors through.
     */
    fun queryStarItemCount(): Single<Int> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryStarItemCount") {
        if (loginRepository.isLoggedIn()) {
            sqlStarRepository.queryAllTitleCount(lockStatusRepository.getLockStatus().value).onErrorReturn { 0 }
        } else {
            Single.just(0)
        }
    }

    /**
     * Repository errors here become an empty list, the same value returned when logged out, so the
     * caller cannot tell the two cases apart.
     */
    fun queryStarItemCoverImage(): Single<List<String>> = performanceMonitor.monitorSingle("DisplayShelfUseCase#queryStarItemCoverImage") {
        if (loginRepository.isLoggedIn()) {
            itemRepository.queryStarItemCoverImageList(lockStatusRepository.getLockStatus().value).onErrorReturn { emptyList<String>() }
        } else {
            Single.just(emptyList())
        }
    }

    /**
     * Uses the same Lock → 1, otherwise 0 mapping as `queryItemCoverImage`. The count comes from
     * the title repository for only the given collection ids.
     */
    fun queryTitleCount(collectionIdList: List<String>, lockStatus: LockStatus): Int {
        performanceMonitor.startTrace("DisplayShelfUseCase#queryTitleCount")
        val count = if (lockStatus == LockStatus.Lock) {
            titleRepository.queryTitleCount(collectionIdList, 1)
        } else {
            titleRepository.queryTitleCount(collectionIdList, 0)
        }
        performanceMonitor.stopTrace("DisplayShelfUseCase#queryTitleCount")
        return count
    }
}
