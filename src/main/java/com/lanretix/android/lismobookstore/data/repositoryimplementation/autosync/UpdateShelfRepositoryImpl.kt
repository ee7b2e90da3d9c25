/*
 * Builds and saves shelf rows. It merges partial shelf entities over stored ones, assigns missing
 * ids, UUIDs and sort orders, refreshes item counts and cover thumbnail lists, and turns a
 * FilterSetting into a space-separated label. init must run first: until then the repository
 * fields are null, so labels come out empty and counts and thumbnails come out null. A refresh
 * first queries counts and covers, then builds a partial entity with the field-by-field
 * createShelfEntity. It merges that over the stored shelf and passes the result to
 * updateShelfToDb, which resolves the id, UUID and order before writing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import app.model2.AdditionalFilter
import app.model2.ShelfId
import app.repository.BookStoreApi
import app.repository.ItemRepository
import app.repository.PreferenceStore
import app.repository.ResourceProvider
import app.repository.ShelfDao
import app.repository.ShelfRepository
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.constant.ReadingStatus
import io.reactivex.rxjava3.core.Single
import java.util.UUID

/**
 * Being an object, its repository fields are shared by every caller, so one init call wires all
 * uses.
 */
internal object UpdateShelfRepositoryImpl : BaseApiRepository(), ShelfRepository {

    /**
     * Caps each thumbnail list at this many cover ids; anything past the fourth is dropped by
     * take.
     */
    private const val DIRECTORY_THUMBNAIL_SIZE = 4

    /**
     * Null until init runs; every use goes through a safe call, so an uninitialised object yields
     * empty strings and null counts instead of throwing.
     */
    private var resourceRepository: ResourceProvider? = null
    private var shelfRepository: ShelfDao? = null
    private var itemRepository: ItemRepository? = null
    private var preferenceRepository: PreferenceStore? = null

    /**
     * super.init runs first so getDao() is available; the four fields are then bound to fixed
     * singleton implementations rather than injected ones.
     */
    override fun init(dao: Dao?, bookStoreApi: BookStoreApi?) {
        super.init(dao, bookStoreApi)
        resourceRepository = AppResourceRepositoryImpl
        shelfRepository = ShelfRepositoryImpl
        itemRepository = ItemRepositoryImpl
        preferenceRepository = PreferenceRepositoryImpl
    }

    /**
     * Parts are appended in a fixed order: reading statuses, download status, additional filters,
     * category names, then keywords. For example, READ, DOWNLOADED and keyword "abc" give the read
     * label, a space, the downloaded label, a space, then "abc". A null setting gives "".
     */
    override fun createConditionStr(filterSetting: FilterSetting?): String {
        if (filterSetting == null) {
            return ""
        }

        val shelfKeywords = filterSetting.shelfKeywordFilters
        val shelfCategory = filterSetting.shelfCategoryFilters
        val readArray = filterSetting.readingStatusFilter
        val downloadFilter = filterSetting.downloadStatusFilter
        val additionalFilter = filterSetting.additionalFilter

        val strList = mutableListOf<CharSequence>()

        // Each part is added only when non-empty, so an unused filter leaves no extra space
        // between parts of the joined result.
        val readStr = createConditionReadStr(readArray)
        if (readStr.isNotEmpty()) {
            strList.add(readStr)
        }

        val downloadStr = createConditionDownloadStr(downloadFilter)
        if (downloadStr.isNotEmpty()) {
            strList.add(downloadStr)
        }

        val additionalStr = createConditionAdditionalStr(additionalFilter)
        if (additionalStr.isNotEmpty()) {
            strList.add(additionalStr)
        }

        val categoryStr = shelfCategory.joinToString(" ") { it.name }
        if (categoryStr.isNotEmpty()) {
            strList.add(categoryStr)
        }

        val keywordStr = shelfKeywords.joinToString(" ") { it.keyword }
        if (keywordStr.isNotEmpty()) {
            strList.add(keywordStr)
        }

        return strList.joinToString(" ")
    }

    /**
     * Labels follow the fixed order WITHOUT_EXPIRED, UNLIMITED, COMPLETED, regardless of the order
     * of the flags in the filter; flags not present add nothing.
     */
    private fun createConditionAdditionalStr(additionalFilter: AdditionalFilter): String {
        val strList = mutableListOf<String>()

        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)) {
            val withoutExpiredStr = resourceRepository?.getString(R.string.additional_filter_without_expired) ?: ""
            strList.add(withoutExpiredStr)
        }

        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.UNLIMITED)) {
            val unlimitedStr = resourceRepository?.getString(R.string.additional_filter_unlimited) ?: ""
            strList.add(unlimitedStr)
        }

        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.COMPLETED)) {
            val completedStr = resourceRepository?.getString(R.string.additional_filter_completed) ?: ""
            strList.add(completedStr)
        }

        return strList.joinToString(" ")
    }

    /**
     * Only DOWNLOADED and NOT_YET_DOWNLOAD produce text; any other value gives "", which
     * createConditionStr then leaves out.
     */
    private fun createConditionDownloadStr(downloadFilter: Shelf.DownloadFilter): String {
        return when (downloadFilter) {
            Shelf.DownloadFilter.DOWNLOADED -> {
                resourceRepository?.getString(R.string.download_status_downloaded) ?: ""
            }
            Shelf.DownloadFilter.NOT_YET_DOWNLOAD -> {
                resourceRepository?.getString(R.string.download_status_not_yet_download) ?: ""
            }

            else -> { "" }
        }
    }

    /**
     * Labels keep the array's order, and a status listed twice is labelled twice; statuses other
     * than the three handled ones are skipped.
     */
    private fun createConditionReadStr(readFilters: Array<ReadingStatus>): String {
        val strList = mutableListOf<String>()

        for (readFilter in readFilters) {
            when (readFilter) {
                ReadingStatus.NOT_YET_READ -> {
                    strList.add(resourceRepository?.getString(R.string.reading_status_not_yet_read) ?: "")
                }
                ReadingStatus.READING -> {
                    strList.add(resourceRepository?.getString(R.string.reading_status_reading) ?: "")
                }
                ReadingStatus.READ -> {
                    strList.add(resourceRepository?.getString(R.string.reading_status_read) ?: "")
                }

                else -> { /* do nothing */ }
            }
        }

        return strList.joinToString(" ")
    }

    /**
     * Removing the hyphens from a random UUID leaves 32 hex characters.
     */
    private fun createShelfUuid(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * The subscription flag is checked first, so a user with both flags set counts as a
     * subscription member. The status is read fresh on each call and scopes the item queries
     * below.
     */
    private fun getMemberStatus(): MemberStatus {
        return if (preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) == true) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION
        } else if (preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) == true) {
            MemberStatus.MEMBER_STATUS_MAGAZINE
        } else {
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    private fun getNewShelfId(): Int {
        // One past the current maximum, e.g. 7 gives 8. An empty table or missing dao gives 1.
        // 2 is skipped: it is the old app's shelf that every title's directory_id defaults to, and a
        // shelf with that id would pass for an old shelf holding titles, which the sync then deletes.
        return (getDao()?.getMaxShelfId()?.plus(1) ?: 1).let { if (it == Entities.TitleEntity.SHELF_ID_DEFAULT_VALUE) it + 1 else it }
    }

    /**
     * Each field takes the argument when it is non-null, otherwise baseEntity's value, otherwise
     * null. The UUID alone is never null, because a fresh one is generated when both sources lack
     * it. For example, a non-null shelfName with a null shelfOrder keeps the new name and
     * baseEntity's order.
     */
    override fun createShelfEntity(
        baseEntity: Entities.ShelfEntity?,
        shelfId: Int?,
        shelfName: String?,
        shelfOrder: Int?,
        privateFlg: Int?,
        changeEnableFlg: Int?,
        dummy1: String?,
        dummy2: String?,
        dummy3: String?,
        shelfUuid: String?,
        directoryKind: Int?,
        directoryFilterLabel: String?,
        directoryFilterReadType: Int?,
        directoryFilterDlStatus: Int?,
        directoryFilterExtra: Int?,
        purchaseItemCount: Int?,
        lockedPurchaseItemCount: Int?,
        thumbnailFileUriList: String?,
        lockedThumbnailFileUriList: String?
    ): Entities.ShelfEntity {
        return Entities.ShelfEntity(
            shelfId ?: baseEntity?.shelfId,
            shelfName ?: baseEntity?.shelfName,
            shelfOrder ?: baseEntity?.shelfOrder,
            privateFlg ?: baseEntity?.privateFlg,
            changeEnableFlg ?: baseEntity?.changeEnableFlg,
            dummy1 ?: baseEntity?.dummy1,
            dummy2 ?: baseEntity?.dummy2,
            dummy3 ?: baseEntity?.dummy3,
            shelfUuid ?: baseEntity?.shelfUuid ?: createShelfUuid(),
            directoryKind ?: baseEntity?.directoryKind,
            directoryFilterLabel ?: baseEntity?.directoryFilterLabel,
            directoryFilterReadType ?: baseEntity?.directoryFilterReadType,
            directoryFilterDlStatus ?: baseEntity?.directoryFilterDlStatus,
            directoryFilterExtra ?: baseEntity?.directoryFilterExtra,
            purchaseItemCount ?: baseEntity?.purchaseItemCount,
            lockedPurchaseItemCount ?: baseEntity?.lockedPurchaseItemCount,
            thumbnailFileUriList ?: baseEntity?.thumbnailFileUriList,
            lockedThumbnailFileUriList ?: baseEntity?.lockedThumbnailFileUriList
        )
    }

    // Values of updateEntity take precedence; missing ones fall back to baseEntity
    fun createShelfEntity(
        baseEntity: Entities.ShelfEntity?,
        updateEntity: Entities.ShelfEntity
    ): Entities.ShelfEntity {
        // Unlike the field-by-field version, directoryKind falls back to 0 rather than null when
        // neither entity has one.
        return Entities.ShelfEntity(
            updateEntity.shelfId ?: baseEntity?.shelfId,
            updateEntity.shelfName ?: baseEntity?.shelfName,
            updateEntity.shelfOrder ?: baseEntity?.shelfOrder,
            updateEntity.privateFlg ?: baseEntity?.privateFlg,
            updateEntity.changeEnableFlg ?: baseEntity?.changeEnableFlg,
            updateEntity.dummy1 ?: baseEntity?.dummy1,
            updateEntity.dummy2 ?: baseEntity?.dummy2,
            updateEntity.dummy3 ?: baseEntity?.dummy3,
            updateEntity.shelfUuid ?: baseEntity?.shelfUuid ?: createShelfUuid(),
            updateEntity.directoryKind ?: baseEntity?.directoryKind ?: 0,
            updateEntity.directoryFilterLabel ?: baseEntity?.directoryFilterLabel,
            updateEntity.directoryFilterReadType ?: baseEntity?.directoryFilterReadType,
            updateEntity.directoryFilterDlStatus ?: baseEntity?.directoryFilterDlStatus,
            updateEntity.directoryFilterExtra ?: baseEntity?.directoryFilterExtra,
            updateEntity.purchaseItemCount ?: baseEntity?.purchaseItemCount,
            updateEntity.lockedPurchaseItemCount ?: baseEntity?.lockedPurchaseItemCount,
            updateEntity.thumbnailFileUriList ?: baseEntity?.thumbnailFileUriList,
            updateEntity.lockedThumbnailFileUriList ?: baseEntity?.lockedThumbnailFileUriList
        )
    }

    override fun deleteNotUsedOldShelf() {
        // Nothing is deleted when no dao is available.
        getDao()?.deleteShelf(listOf(0, 1, 4))
    }

    override fun getShelfList(): Single<List<Entities.ShelfEntity>> {
        // Without a dao the caller still gets a Single, which emits an empty list.
        return getDao()?.getDirectoryList() ?: Single.just(emptyList())
    }

    /**
     * A missing id or a negative one both count as no such shelf; the type is matched by its
     * value.
     */
    override fun isExistShelf(shelfName: String, filterLabel: String, shelfType: Shelf.ShelfType): Boolean {
        val shelfId = getDao()?.getShelfId(shelfName, filterLabel, shelfType.value)
        return shelfId != null && shelfId.toInt() >= 0
    }

    override fun updateCountAndThumbnail(shelfId: ShelfId, cid: String?) {
        // The second argument selects the set: 0 is the count stored as purchaseItemCount and 1
        // the one stored as lockedPurchaseItemCount. Each query reads the member status again.
        val countItem = itemRepository?.queryItemCount(
            shelfId,
            0,
            getMemberStatus()
        )
        val countLockedItem = itemRepository?.queryItemCount(
            shelfId,
            1,
            getMemberStatus()
        )
        val cidList = itemRepository?.queryShelfCoverImageList(
            shelfId,
            0,
            getMemberStatus()
        )?.take(DIRECTORY_THUMBNAIL_SIZE)
        val thumbnailStr = cidList?.joinToString("\u0010")

        val lockedCidList = itemRepository?.queryShelfCoverImageList(
            shelfId,
            1,
            getMemberStatus()
        )?.take(DIRECTORY_THUMBNAIL_SIZE)
        val lockedThumbnailStr = lockedCidList?.joinToString("\u0010")

        // The stored row is fetched so that the merge below keeps the name, flags and filter
        // fields that this refresh does not recompute.
        val oldEntity = shelfRepository?.getShelf(shelfId)

        val newEntity = createShelfEntity(
            shelfId = shelfId.value,
            shelfUuid = cid,
            purchaseItemCount = countItem,
            lockedPurchaseItemCount = countLockedItem,
            thumbnailFileUriList = thumbnailStr,
            lockedThumbnailFileUriList = lockedThumbnailStr
        )

        // updateShelfToDb reads and merges the stored shelf again, and fills in the order if it is
        // still missing.
        updateShelfToDb(createShelfEntity(oldEntity, newEntity))
    }

    /**
     * An existing row is looked up by id when one is given, otherwise by UUID; with neither,
     * oldShelf stays null and the entity is written as a new shelf.
     */
    override fun updateShelfToDb(shelfEntity: Entities.ShelfEntity): ShelfId {
        val oldShelf = if (shelfEntity.shelfId != null) {
            getDao()?.getShelf(shelfEntity.shelfId)
        } else {
            shelfEntity.shelfUuid?.let {
                getDao()?.getShelfByUuid(it)
            }
        }

        // A new id is drawn only when the entity has none and no stored shelf was found by UUID.
        // For example, an entity with UUID only that matches stored shelf 5 keeps id 5.
        val shelfId = shelfEntity.shelfId ?: oldShelf?.shelfId ?: getNewShelfId()
        val shelfUuid = shelfEntity.shelfUuid ?: oldShelf?.shelfUuid ?: createShelfUuid()
        // A new shelf goes to the end: a maximum order of 5 gives 6, and an empty table or a
        // missing dao gives 1.
        val shelfOrder = shelfEntity.shelfOrder ?: oldShelf?.shelfOrder ?: (getDao()?.getShelfMaxOrder()?.plus(1) ?: 1)

        // Fields left unset fall back to the stored shelf
        val newEntity = createShelfEntity(
            oldShelf,
            createShelfEntity(
                shelfEntity,
                shelfId = shelfId,
                shelfOrder = shelfOrder,
                shelfUuid = shelfUuid
            )
        )
        // Without a dao nothing is written, yet the resolved id is still returned to the caller.
        getDao()?.upsertShelf(newEntity)

        return ShelfId(shelfId)
    }

    /**
     * For callers that already hold counts and covers. itemType 1 replaces the
     * lockedPurchaseItemCount and lockedThumbnailFileUriList fields, and any other value replaces
     * the purchaseItemCount and thumbnailFileUriList fields. The other pair is copied unchanged
     * from the stored shelf.
     */
    fun updateCountAndThumbnail(
        itemType: Int,
        shelfId: ShelfId,
        thumbnailList: List<String>,
        itemCount: Int
    ) {
        val thumbnailStr = thumbnailList.take(DIRECTORY_THUMBNAIL_SIZE).joinToString(
            "\u0010"
        )
        val oldEntity = shelfRepository?.getShelf(shelfId)

        // Only an existing shelf is updated: if none is stored under this id, nothing is written,
        // and updateShelf is used instead of upsert.
        oldEntity?.let { shelf ->
            getDao()?.updateShelf(
                createShelfEntity(
                    shelf,
                    createShelfEntity(
                        purchaseItemCount = if (itemType == 1) {
                            shelf.purchaseItemCount
                        } else {
                            itemCount
                        },
                        lockedPurchaseItemCount = if (itemType == 1) {
                            itemCount
                        } else {
                            shelf.lockedPurchaseItemCount
                        },
                        thumbnailFileUriList = if (itemType == 1) {
                            shelf.thumbnailFileUriList
                        } else {
                            thumbnailStr
                        },
                        lockedThumbnailFileUriList = if (itemType == 1) {
                            thumbnailStr
                        } else {
                            shelf.lockedThumbnailFileUriList
                        }
                    )
                )
            )
        }
    }

}
