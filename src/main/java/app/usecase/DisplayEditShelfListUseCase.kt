/*
 * Serves a shelf-editing list screen by passing each request to one repository and returning its
 * result. Most calls are wrapped in a trace named class#method, either through explicit startTrace
 * and stopTrace or through monitorSingle. getLockStatus, queryTitleList and queryShelfList read
 * lock status from the lock store. queryItemCoverImage and queryTitleCount take it as an argument,
 * so a caller can fetch it once with getLockStatus and pass it on. Member status is worked out
 * from two preference flags on each call, and the class keeps no state beyond its collaborators.
 */
package app.usecase

import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.model.LockStatus
import app.model2.ShelfId
import app.repository.DirectoryTitleRepository
import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.TitleRepository
import app.repository.VibrateRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.repository.lockStatus

class DisplayEditShelfListUseCase(
    private val shelfRepository: ShelfDao,
        private val directionTitleRepository: DirectoryTitleRepository,
        private val lockStatusRepository: LockStatusStore,
        private val vibrateRepository: VibrateRepository,
        private val titleRepository: TitleRepository,
        private val itemRepository: ItemRepository,
        private val preferenceRepository: PreferenceStore,
) {
    /**
     * This is set to a shared object instead of being injected, so every instance of this use case
     * traces through the same monitor.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    fun getDirectoryTitleRelation(shelfId: ShelfId): List<CollectionId> {
        // The start and stop names must match for the trace to pair up. If the lookup throws, the
        // exception leaves before stopTrace runs.
        performanceMonitor.startTrace("DisplayEditShelfListUseCase#getDirectoryTitleRelation")
        val list = directionTitleRepository.getCollectionIdListByShelfId(shelfId)
        performanceMonitor.stopTrace("DisplayEditShelfListUseCase#getDirectoryTitleRelation")
        return list
    }

    fun getLockStatus(): LockStatus {
        performanceMonitor.startTrace("DisplayEditShelfListUseCase#getLockStatus")
        // lockStatus here is the extension imported from app.repository, and it is read fresh on
        // every call.
        val lockStatus = lockStatusRepository.lockStatus
        performanceMonitor.stopTrace("DisplayEditShelfListUseCase#getLockStatus")
        return lockStatus
    }

    /**
     * The subscription flag is checked first, so it wins. Both flags true gives
     * MEMBER_STATUS_SUBSCRIPTION, only the magazine flag true gives MEMBER_STATUS_MAGAZINE, and
     * neither gives MEMBER_STATUS_NONE_SUBSCRIPTION. Unlike the other methods, this read is not
     * traced.
     */
    fun getMemberStatus() = if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)) {
        MemberStatus.MEMBER_STATUS_SUBSCRIPTION
    } else if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)) {
        MemberStatus.MEMBER_STATUS_MAGAZINE
    } else {
        MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
    }

    /**
     * Lock and member status are read again on every call, not passed in. The titles are taken
     * from the whole library (neither the starred titles nor one shelf) and only the filter
     * decides which ones match.
     */
    fun queryTitleList(filterSetting: FilterSetting) =
        performanceMonitor.monitorSingle("DisplayEditShelfListUseCase#queryTitleList") {
            titleRepository.queryTitleList(
                referStarTitle = false,
                referShelf = false,
                shelfId = null,
                keywordList = filterSetting.shelfKeywordFilters,
                categoryList = filterSetting.shelfCategoryFilters,
                readingStatus = filterSetting.readingStatusFilter,
                downloadFilter = filterSetting.downloadStatusFilter,
                additionalFilter = filterSetting.additionalFilter,
                lockStatus = lockStatusRepository.lockStatus,
                memberStatus = getMemberStatus(),
            )
        }

    /**
     * Lock status comes from the caller rather than the store, so the cover images follow whatever
     * status the caller already holds.
     */
    fun queryItemCoverImage(collectionIdList: List<String>, lockStatus: LockStatus): List<String> {
        performanceMonitor.startTrace("DisplayEditShelfListUseCase#queryItemCoverImage")
        // 1 while locked, 0 otherwise
        val list = if (lockStatus == LockStatus.Lock) {
            itemRepository.queryShelfCoverImageList(collectionIdList, 1)
        } else {
            itemRepository.queryShelfCoverImageList(collectionIdList, 0)
        }
        performanceMonitor.stopTrace("DisplayEditShelfListUseCase#queryItemCoverImage")
        return list
    }

    fun queryShelfList() = performanceMonitor.monitorSingle("DisplayEditShelfListUseCase#queryShelfList") {
        // Here lock status is converted by toQueryValue, whereas the cover image and count queries
        // map it to 1 or 0 themselves.
        shelfRepository.getShelfList(lockStatusRepository.lockStatus.toQueryValue())
    }

    /**
     * Lock handling is the same as in queryItemCoverImage, and the repository computes the count
     * for the given collection ids.
     */
    fun queryTitleCount(collectionIdList: List<String>, lockStatus: LockStatus): Int {
        performanceMonitor.startTrace("DisplayEditShelfListUseCase#queryTitleCount")
        // 1 while locked, 0 otherwise
        val titleCount = if (lockStatus == LockStatus.Lock) {
            titleRepository.queryTitleCount(collectionIdList, 1)
        } else {
            titleRepository.queryTitleCount(collectionIdList, 0)
        }
        performanceMonitor.stopTrace("DisplayEditShelfListUseCase#queryTitleCount")
        return titleCount
    }

    /**
     * effect and duration go to the vibrate repository unchanged, with no range check at this
     * layer.
     */
    fun vibrate(effect: Int, duration: Long) {
        performanceMonitor.startTrace("DisplayEditShelfListUseCase#vibrate")
        vibrateRepository.vibrate(effect, duration)
        performanceMonitor.stopTrace("DisplayEditShelfListUseCase#vibrate")
    }
}
