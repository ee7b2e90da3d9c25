/*
 * Keeps a bookstore library's download queue, item and title rows, and read and gray-out state in
 * step with the database, the book files on storage and one store API call. It is a singleton.
 * init wires the Dao, the API and three helper repositories, and every other method reads them
 * through nullable fields, so calls made before init fall back to null, 0, empty or completed
 * results. The queue methods add or mark rows inside background Completables and record the one
 * item to open in forceOpenItemId. The title extension methods chain copy builders that fill in
 * read type, gray-out flag, cover and author from raw SQL. That SQL is assembled by the private
 * query builders near the end of the file, which compare formatted time strings against text
 * columns.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.annotation.SuppressLint
import androidx.room.rxjava3.EmptyResultSetException
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.constant.DownloadMode
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.model.DownloadItem
import app.model2.DownloadId
import app.model2.TitleId
import app.repository.BookStoreApi
import app.repository.CoverImageCache
import app.repository.LibraryDao
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Because this is an object, its fields are shared across the whole process, so a forceOpenItemId
 * written by one caller is seen by every other caller.
 */
object DownloaderDownloadRepositoryImpl : BaseApiRepository(), LibraryDao {

    /**
     * Set only by init and null until then. While it is null, getAllMnhFileList finds no files and
     * isNeedDownload answers DOWNLOAD for any item that has an aid.
     */
    private var fileRepository: StorageFileManager? = null
    /**
     * Set only by init. While it is null, getMemberStatus sees neither subscription flag and
     * reports MEMBER_STATUS_NONE_SUBSCRIPTION.
     */
    private var preferenceRepository: PreferenceStore? = null
    /**
     * Used only by deleteDownloadListByItem, which drops the cached files of a removed download,
     * keyed by the item's aid.
     */
    private var downloaderFileRepository: CoverImageCache? = null
    /**
     * Written by addDownloadListByAid and addDownloadList when a queued entry equals the requested
     * force-open id. The add methods never reset it, so it keeps the last match until other code
     * changes it.
     */
    override var forceOpenItemId: ItemId? = null
    override var tryAutoLicenseUpdateFlg = false

    /**
     * Must run before the other members so the helper fields are set. The dao and api are passed
     * on to the base class init, and the three helpers are fixed to their singleton
     * implementations here rather than passed in.
     */
    override fun init(dao: Dao?, api: BookStoreApi?) {
        super.init(dao, api)
        this.preferenceRepository = PreferenceRepositoryImpl
        this.downloaderFileRepository = DownloaderFileRepositoryImpl
        this.fileRepository = FileRepositoryImpl
    }

    /**
     * These lookups pass straight to the Dao and yield null when no Dao has been supplied.
     */
    override fun getDownloadItemList() = dao?.getAllDownloadList()

    override fun getDownloadItem(downloadId: DownloadId) =
            dao?.getDownloadListEntity(downloadId.value)

    override fun getDownloadingItem() = dao?.getDownloadingListItem()

    /**
     * Reads the same row as getDownloadingItem but wraps it in the domain DownloadItem. The result
     * is null when the Dao returns no row or no Dao is set.
     */
    override fun getDownloadingListItem() = dao?.getDownloadingListItem()?.let {
        DownloadItem(it)
    }

    override fun getNextDownloadItem() = dao?.getNextDownloadListItem()

    /**
     * Decides how to bring an item up to date and returns the mode with a local file path. The
     * path is filled only for LICENSE_UPDATE when a matching file was found; otherwise it is
     * empty. The checks run in order. No itemId or no aid gives a license update. No book files,
     * or none whose name contains the aid, gives a full download. A missing server time gives a
     * license update on the found file, and a missing local time gives a contents update.
     * Otherwise a newer server time wins. Example: a server time later than the local
     * contentsUpdateTime gives CONTENTS_UPDATE with "", while equal times give LICENSE_UPDATE with
     * the file path.
     */
    override fun isNeedDownload(itemId: ItemId?, mbbsUpdateString:String?): Pair<DownloadMode, String> {
        if (itemId == null) {
            LogUtils.logMessage("isNeedDownload: itemId is null")
            return DownloadMode.LICENSE_UPDATE to ""
        }

        // getItem never returns null. An id missing from the database gives the fallback entity
        // from createItemEntity(), and its aid then decides the next check.
        val item = getItem(itemId)
        val aid = item.aid
        if (aid.isNullOrEmpty()) {
            LogUtils.logMessage("isNeedDownload: aid is null")
            return DownloadMode.LICENSE_UPDATE to ""
        }

        val mnhFileList = getAllMnhFileList()
        if (mnhFileList.isEmpty()) {
            LogUtils.logMessage("isNeedDownload: MNH file does not exist in storage")
            return DownloadMode.DOWNLOAD to ""
        }
        // Matches by substring on the file name. The first file in getAllMnhFileList order
        // (internal, internal private, external, external private) whose name contains the aid is
        // used, even if several files match.
        val matchedMnhFile = mnhFileList.firstOrNull { it.name.contains(aid) }

        if (matchedMnhFile == null) return DownloadMode.DOWNLOAD to ""

        val localUpdateString = item.contentsUpdateTime
        LogUtils.logMessage("isNeedDownload mbbsUpdateString=${mbbsUpdateString}, localUpdateString=${localUpdateString}")
        // Without a server time no content comparison is made, and the found file is returned for
        // a license update.
        if (mbbsUpdateString.isNullOrEmpty()) {
            return DownloadMode.LICENSE_UPDATE to matchedMnhFile.absolutePath
        }
        // When a server time exists but the local one does not, the content is treated as
        // outdated.
        if (localUpdateString.isNullOrEmpty()) {
            return DownloadMode.CONTENTS_UPDATE to ""
        }
        // Both strings go through CalendarUtil.parseSlashDateTime and the parsed values are
        // compared with >, so equal values fall to the license-update branch.
        val mbbsUpdateDate = CalendarUtil.parseSlashDateTime(mbbsUpdateString)
        val localUpdateDate = CalendarUtil.parseSlashDateTime(localUpdateString)
        LogUtils.logMessage("mbbsUpdateDate=${mbbsUpdateDate}, localUpdateDate=${localUpdateDate}")
        if (mbbsUpdateDate > localUpdateDate) {
            return DownloadMode.CONTENTS_UPDATE to ""
        } else {
            return DownloadMode.LICENSE_UPDATE to matchedMnhFile.absolutePath
        }
    }

    /**
     * Returns the stored title, or a fallback from createTitleEntity() when the Dao is missing or
     * has no row, so callers always get a non-null entity. The titleId is widened to Long for the
     * query.
     */
    override fun getTitleByTitleId(titleId: TitleId): TitleEntity {
        val title = dao?.getTitleByTitleId(titleId.value.toLong())
        return if (title != null) title else createTitleEntity()
    }

    /**
     * Uses the same fallback rule as getTitleByTitleId, applied to items.
     */
    override fun getItem(itemId: ItemId): ItemEntity {
        val item = dao?.getItem(itemId.value)
        return if (item != null) item else createItemEntity()
    }

    /**
     * Returns the Dao's count, or 0 when no Dao is set.
     */
    override fun updateTitle(title: TitleEntity) = dao?.updateTitle(title) ?: 0

    /**
     * Upserts the item after convertSymbolicFilePath rewrites its filePath. Returns the Dao
     * result, or 0L when no Dao is set.
     */
    override fun updateItem(item: ItemEntity) = dao?.upsertItem(convertSymbolicFilePath(item)) ?: 0L

    override fun deleteDownLoadListById(downloadId: DownloadId) =
            dao?.deleteDownLoadListById(downloadId.value) ?: 0

    /**
     * Subscription wins over magazine subscription when both preference flags are true. A missing
     * preference store or unset flags give MEMBER_STATUS_NONE_SUBSCRIPTION, because only an
     * explicit true counts.
     */
    override fun getMemberStatus(): MemberStatus {
        val isSubscription = preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        val isMagazineSubscription = preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        return if (isSubscription == true) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION
        } else if (isMagazineSubscription == true) {
            MemberStatus.MEMBER_STATUS_MAGAZINE
        } else {
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    /**
     * Builds an enriched copy of a title keyed by title id. Read type and gray-out flag are
     * computed for the given time and member status, then the cover thumbnail and author are
     * filled in unless the title is in the uncategorized category. The method is synchronized on
     * this object, so it never runs at the same time as setTitleExtensionFromCollectionId. Returns
     * null when titleId is null. The input entity is left unchanged because each step builds a new
     * one.
     */
    @Synchronized
    override fun setTitleExtensionFromTitleId(titleEntity: TitleEntity,
                                              memberStatus: MemberStatus,
                                              current: Date): TitleEntity? {
        LogUtils.logMessage("setTitleExtensionFromTitleId title : ${titleEntity.titleId}")
        if (titleEntity.titleId == null) {
            return null
        }
        var titleResult = createTitleEntity(
                baseEntity = titleEntity,
                readType = getReadTypeFromTitle(
                        titleEntity,
                        current),
                grayoutFlg = isGrayOutTitle(
                        TitleId(titleEntity.titleId),
                        memberStatus,
                        current)
        )        // 未分類ブックの場合は実行しない
        // An uncategorized title returns with read type and gray-out flag set, but without the
        // cover and author lookups.
        if (isUncategorizedTitle(titleResult)) {
            return titleResult
        }

        // Cover runs first, then author. Each helper starts from the entity the previous step
        // returned, so neither overwrites the other's fields.
        titleResult = setAuthorGenreFromTitleId(setCoverImageFromTitleId(titleResult))

        return titleResult
    }

    /**
     * Collection-based twin of setTitleExtensionFromTitleId. It also sets hasExpiredItem, uses
     * collection-wide queries, and logs the finished entity. Returns null when collectionId is
     * null, and shares the same object lock.
     */
    @Synchronized
    override fun setTitleExtensionFromCollectionId(titleEntity: TitleEntity,
                                                   memberStatus: MemberStatus,
                                                   current: Date): TitleEntity? {
        LogUtils.logMessage("setTitleExtensionFromCollectionId collectionId : ${titleEntity.collectionId}")
        val collectionId = titleEntity.collectionId ?: return null
        var titleResult = createTitleEntity(
                baseEntity = titleEntity,
                readType = getReadTypeFromCollectionId(
                        collectionId,
                        current),
                grayoutFlg = isGrayOutTitleByCollectionId(
                        CollectionId(collectionId),
                        memberStatus,
                        current),
                hasExpiredItem = getHasExpiredItemByCollectionId(
                        CollectionId(collectionId))
        )

        // 未分類ブックの場合は実行しない
        if (!isUncategorizedTitle(titleResult)) {
            titleResult = setAuthorGenreFromCollectionId(setCoverImageFromCollectionId(titleResult))
        }

        LogUtils.logMessage(titleResult.toString())

        return titleResult
    }

    /**
     * Runs the raw query from getSqlOfReadTypeFromTitle, which takes MIN(read_type) over the
     * title's qualifying items. Returns 0 when no Dao is set.
     */
    fun getReadTypeFromTitle(titleEntity: TitleEntity,
                             current: Date): Int {
        return dao?.getReadTypeFromItemAndLicense(getSqlOfReadTypeFromTitle(titleEntity, current)) ?: 0
    }

    /**
     * Formats the time with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone,
     * since no zone is set on the formatter. The Dao then works out the read type for the whole
     * collection. Returns 0 when no Dao is set.
     */
    fun getReadTypeFromCollectionId(collectionId: String, current: Date): Int {
        val selectStringForReadType = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(current)
        return dao?.getUpdatedReadType(collectionId, selectStringForReadType) ?: 0
    }

    /**
     * Returns 1 (gray out) when the query from makeSelectStringForIsGrayOutTitle finds no readable
     * item for the title, or when there is no Dao. Returns 0 as soon as one item qualifies.
     */
    private fun isGrayOutTitle(titleId: TitleId,
                               memberStatus: MemberStatus,
                               current: Date): Int {
        LogUtils.logMessage("isGrayOutFromTitle titleId=$titleId memberStatus=$memberStatus")
        val isGrayOutTitle = dao?.getReadableItem(
                makeSelectStringForIsGrayOutTitle(
                        titleId,
                        memberStatus, current))
        return if (isGrayOutTitle == null || isGrayOutTitle.isEmpty()) 1 else 0
    }

    /**
     * Applies the same rule as isGrayOutTitle to all items of a collection, using
     * makeSelectStringForIsGrayOutTitleByCollectionId.
     */
    private fun isGrayOutTitleByCollectionId(collectionId: CollectionId,
                                             memberStatus: MemberStatus,
                                             current: Date): Int {
        LogUtils.logMessage("isGrayOutFromTitle collectionId=$collectionId memberStatus=$memberStatus")
        val isGrayOutTitle = dao?.getReadableItem(
                makeSelectStringForIsGrayOutTitleByCollectionId(collectionId,
                        memberStatus, current))
        return if (isGrayOutTitle == null || isGrayOutTitle.isEmpty()) 1 else 0
    }

    /**
     * Get hasExpired item flag from collection ID
     * @param collectionId: collection ID
     */
    private fun getHasExpiredItemByCollectionId(collectionId: CollectionId): Int {
        // Compares against the moment of the call, formatted the same way as in
        // getReadTypeFromCollectionId. A null count (no Dao) or a count of 0 gives 0, and any
        // positive count gives 1.
        val expiredItemCount = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date()).let {
            dao?.getTitleHasExpiredItem(collectionId.value, it)
        }
        return if (expiredItemCount != null && expiredItemCount > 0) 1 else 0
    }

    /**
     * True only when categoryId equals "Z9999" exactly. A null entity or a null category gives
     * false.
     */
    fun isUncategorizedTitle(titleEntity: TitleEntity?): Boolean {
        return if (titleEntity?.categoryId == "Z9999") true else false
    }

    /**
     * Returns a cold Completable: nothing runs until it is subscribed, and then the work runs on
     * the io scheduler. For each aid, only the first item the Dao returns is queued, through
     * addDownloadList with status 0. Aids with no item or with a null itemId are skipped silently.
     * When an aid equals forceOpenAid, that item's id is stored in forceOpenItemId.
     */
    override fun addDownloadListByAid(aidList: List<AId>, forceOpenAid: AId?): Completable {
        LogUtils.logMessage("addDownloadListByAid aidList=${aidList}, forceOpenAid=${forceOpenAid}")
        return Completable.create {
            aidList.forEach {
                // Inside apply, it still names the aid from forEach. The emitter is reached only
                // after the loop, through the outer it.
                dao?.getItemByAidSync(it.value)?.apply {
                    if (isNotEmpty()) {
                        val itemId = this[0].itemId
                        if (itemId != null) {
                            val id = itemId.toLong()
                            addDownloadList(id)
                            if (it == forceOpenAid) {
                                forceOpenItemId = ItemId(id)
                            }
                        }
                    }
                }
            }
            // Completes only after every aid is processed. An exception thrown inside the loop
            // escapes the create lambda and reaches subscribers as the Completable's error.
            it.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Same shape as addDownloadListByAid but takes item ids, so no lookup by aid is done, and ids
     * missing from the item table are dropped by addDownloadList. Here this.forceOpenItemId is the
     * object's field, since the create lambda has no receiver, while the bare forceOpenItemId is
     * the parameter.
     */
    override fun addDownloadList(itemIdList: List<ItemId>, forceOpenItemId: ItemId?): Completable {
        return Completable.create {
            itemIdList.forEach {
                addDownloadList(it.value)
                if (it == forceOpenItemId) {
                    this.forceOpenItemId = forceOpenItemId
                }
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Marks each aid as failed on subscription, on the io scheduler. An aid that maps to an item
     * goes through addDownloadList with status 2 and the exception's codes. An aid with no item,
     * or whose first item has a null id, gets an error row keyed by fileId through
     * addErrorDownloadList. Rows already in status 1 are left untouched on both paths.
     */
    override fun addErrorDownloadListByAid(aidList: List<AId>, exception: ServerApiException): Completable {

        LogUtils.logMessage("addErrorDownloadListByAid aidList=${aidList}, exception=${exception}")
        return Completable.create {
            aidList.forEach {
                val items = dao?.getItemByAidSync(it.value)
                if (items == null || items.isEmpty()) {
                    addErrorDownloadList(it, exception)
                } else {
                    val itemId = items[0].itemId
                    if (itemId == null) {
                        addErrorDownloadList(it, exception)
                    } else {
                        addDownloadList(itemId.toLong(), 2, exception)
                    }
                }
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Collects book files in a fixed order: internal, then internal private, then the two external
     * lists, but only while external storage reports mounted. A null repository or a null list
     * adds nothing, so the result may be empty but is never null. The order matters to
     * isNeedDownload, which takes the first name match.
     */
    override fun getAllMnhFileList(): MutableList<File> {
        val fileList = mutableListOf<File>()
        fileList.addAll(fileRepository?.internalBookListFiles ?: emptyList())
        fileList.addAll(fileRepository?.internalBookPrivateListFiles ?: emptyList())
        if (fileRepository?.isExternalMounted == true) {
            fileList.addAll(fileRepository?.externalBookListFiles ?: emptyList())
            fileList.addAll(fileRepository?.externalBookPrivateListFiles ?: emptyList())
        }
        return fileList
    }

    /**
     * The request is subscribed here and the method returns without keeping the subscription or
     * giving the caller any result. Success and failure are only logged. The failure callback
     * throws the error wrapped in a ServerApiException built on an empty CoreApiResponse. Nothing
     * happens when no API is set.
     */
    @SuppressLint("CheckResult")
    override fun setDownloadContentsSrvc(
            aid: AId,
            sampleFlag: ApiServiceEntity.SampleFlag,
            downloadSts: Int,
            firebaseParam: FirebaseEventParameterRepositoryImpl) {
        api?.setDownloadContentsSrvc(sessionId, aid.value, sampleFlag, downloadSts, firebaseParam
        )?.subscribe({
            LogUtils.logMessage("setDownloadContentsSrvc: success")
        }, {
            LogUtils.logMessage("setDownloadContentsSrvc: fail")
            throw ServerApiException(CoreApiResponse(), 20480, it)
        })
    }

    /**
     * Copy-with-overrides: each non-null argument replaces the matching field of baseEntity, and
     * each null keeps it. A field can therefore be set but never cleared to null through this
     * builder. With a null baseEntity, omitted fields come out null. Example:
     * createDownloadEntity(baseEntity = row, dlStatus = 2) copies row with only dlStatus changed.
     */
    override fun createDownloadEntity(baseEntity: DownloadListEntity?,
                                      downloadId: Int?,
                                      productsId: String?,
                                      divisionId: Int?,
                                      errCode: Int?,
                                      dlProgress: Int?,
                                      dlStatus: Int?,
                                      titleName: String?,
                                      author: String?,
                                      fileSize: Long?,
                                      itemId: Long?,
                                      listType: Int?,
                                      dlCompleteTime: Long?,
                                      downloadOrder: Int?,
                                      fileId: String?,
                                      exMsg: String?): DownloadListEntity {
        return DownloadListEntity(
                downloadId ?: baseEntity?.downloadId,
                productsId ?: baseEntity?.productsId,
                divisionId ?: baseEntity?.divisionId,
                errCode ?: baseEntity?.errCode,
                dlProgress ?: baseEntity?.dlProgress,
                dlStatus ?: baseEntity?.dlStatus,
                titleName ?: baseEntity?.titleName,
                author ?: baseEntity?.author,
                fileSize ?: baseEntity?.fileSize,
                itemId ?: baseEntity?.itemId,
                listType ?: baseEntity?.listType,
                dlCompleteTime ?: baseEntity?.dlCompleteTime,
                downloadOrder ?: baseEntity?.downloadOrder,
                fileId ?: baseEntity?.fileId,
                exMsg ?: baseEntity?.exMsg)
    }

    /**
     * Applies the same override rule as createDownloadEntity, field by field, to ItemEntity.
     * convertSymbolicFilePath relies on it to change filePath while keeping the rest, and
     * addErrorDownloadList calls it with no base to build an item from an aid alone.
     */
    override fun createItemEntity(baseEntity: ItemEntity?,
                                  itemId: Int?,
                                  titleId: Int?,
                                  productsId: String?,
                                  divisionId: Int?,
                                  viewerType: String?,
                                  fileSize: Int?,
                                  contentsName: String?,
                                  contentsNameRead: String?,
                                  author: String?,
                                  authorRead: String?,
                                  renewableLimitedPeriod: Int?,
                                  renewableLimitedTerm: Int?,
                                  renewableLimitedNumber: Int?,
                                  downloadTime: Long?,
                                  browseStartTime: Long?,
                                  readType: Int?,
                                  subscriptionFlg: Int?,
                                  sampleFlg: Int?,
                                  downloadStatus: Int?,
                                  coverImage: ByteArray?,
                                  filePath: String?,
                                  views: Int?,
                                  renewableViews: Int?,
                                  performanceInfo: Int?,
                                  shortDescription: String?,
                                  privateFlg: Int?,
                                  kdrFmtType: Int?,
                                  unPurchaseFlg: Int?,
                                  iid: String?,
                                  fileId: String?,
                                  formatId: String?,
                                  contentsUpdateTime: String?,
                                  hasSample: Int?,
                                  isAvailable: Int?,
                                  isUnlimited: Int?,
                                  aid: String?,
                                  genreId: String?,
                                  genreName: String?,
                                  collectionIndex: Int?,
                                  isAdult: Int?,
                                  magazineName: String?,
                                  publisherName: String?,
                                  thumbnailFileUri: String?,
                                  envDeviceCount: Int?,
                                  envDownloadTerm: Int?,
                                  envUnlimitedExpireAt: Int?,
                                  envUnlimitedTerm: Int?,
                                  isEnvUnlimited: Int?,
                                  authorId: String?,
                                  collectionId: String?,
                                  deviceId: String?,
                                  isMagazineUnlimited: Int?,
                                  licenseType: Int?,
                                  price: Int?,
                                  categoryId: Int?,
                                  categoryName: String?,
                                  envExpireAt: String?,
                                  unlimitedPlayEndAt: String?,
                                  payAid: String?,
                                  unlimitedFrom: String?,
                                  unlimitedTo: String?,
                                  orgSalesFrom: Long?,
                                  discountedPrice: Int?,
                                  discountedAt: String?,
                                  discountedFrom: String?,
                                  purchaseDate: String?,
                                  readingPage: Int?,
                                  labelName: String?,
                                  isTrialIncreased: Int?,
                                  isDownloadOnly: Int?,
                                  isValidated: Int?,
                                  salesFrom: String?,
                                  salesTo: String?,
                                  salesStopFrom: String?,
                                  salesStopTo: String?,
                                  unlimitedOnly: Int?): ItemEntity {
        // The arguments are positional, so their order must match the ItemEntity constructor
        // exactly. Swapping two fields of the same type would still compile and silently store
        // values in the wrong columns.
        return ItemEntity(
                itemId ?: baseEntity?.itemId,
                titleId ?: baseEntity?.titleId,
                productsId ?: baseEntity?.productsId,
                divisionId ?: baseEntity?.divisionId,
                viewerType ?: baseEntity?.viewerType,
                fileSize ?: baseEntity?.fileSize,
                contentsName ?: baseEntity?.contentsName,
                contentsNameRead ?: baseEntity?.contentsNameRead,
                author ?: baseEntity?.author,
                authorRead ?: baseEntity?.authorRead,
                renewableLimitedPeriod ?: baseEntity?.renewableLimitedPeriod,
                renewableLimitedTerm ?: baseEntity?.renewableLimitedTerm,
                renewableLimitedNumber ?: baseEntity?.renewableLimitedNumber,
                downloadTime ?: baseEntity?.downloadTime,
                browseStartTime ?: baseEntity?.browseStartTime,
                readType ?: baseEntity?.readType,
                subscriptionFlg ?: baseEntity?.subscriptionFlg,
                sampleFlg ?: baseEntity?.sampleFlg,
                downloadStatus ?: baseEntity?.downloadStatus,
                coverImage ?: baseEntity?.coverImage,
                filePath ?: baseEntity?.filePath,
                views ?: baseEntity?.views,
                renewableViews ?: baseEntity?.renewableViews,
                performanceInfo ?: baseEntity?.performanceInfo,
                shortDescription ?: baseEntity?.shortDescription,
                privateFlg ?: baseEntity?.privateFlg,
                kdrFmtType ?: baseEntity?.kdrFmtType,
                unPurchaseFlg ?: baseEntity?.unPurchaseFlg,
                iid ?: baseEntity?.iid,
                fileId ?: baseEntity?.fileId,
                formatId ?: baseEntity?.formatId,
                contentsUpdateTime ?: baseEntity?.contentsUpdateTime,
                hasSample ?: baseEntity?.hasSample,
                isAvailable ?: baseEntity?.isAvailable,
                isUnlimited ?: baseEntity?.isUnlimited,
                aid ?: baseEntity?.aid,
                genreId ?: baseEntity?.genreId,
                genreName ?: baseEntity?.genreName,
                collectionIndex ?: baseEntity?.collectionIndex,
                isAdult ?: baseEntity?.isAdult,
                magazineName ?: baseEntity?.magazineName,
                publisherName ?: baseEntity?.publisherName,
                thumbnailFileUri ?: baseEntity?.thumbnailFileUri,
                envDeviceCount ?: baseEntity?.envDeviceCount,
                envDownloadTerm ?: baseEntity?.envDownloadTerm,
                envUnlimitedExpireAt ?: baseEntity?.envUnlimitedExpireAt,
                envUnlimitedTerm ?: baseEntity?.envUnlimitedTerm,
                isEnvUnlimited ?: baseEntity?.isEnvUnlimited,
                authorId ?: baseEntity?.authorId,
                collectionId ?: baseEntity?.collectionId,
                deviceId ?: baseEntity?.deviceId,
                isMagazineUnlimited ?: baseEntity?.isMagazineUnlimited,
                licenseType ?: baseEntity?.licenseType,
                price ?: baseEntity?.price,
                categoryId ?: baseEntity?.categoryId,
                categoryName ?: baseEntity?.categoryName,
                envExpireAt ?: baseEntity?.envExpireAt,
                unlimitedPlayEndAt ?: baseEntity?.unlimitedPlayEndAt,
                payAid ?: baseEntity?.payAid,
                unlimitedFrom ?: baseEntity?.unlimitedFrom,
                unlimitedTo ?: baseEntity?.unlimitedTo,
                orgSalesFrom ?: baseEntity?.orgSalesFrom,
                discountedPrice ?: baseEntity?.discountedPrice,
                discountedAt ?: baseEntity?.discountedAt,
                discountedFrom ?: baseEntity?.discountedFrom,
                purchaseDate ?: baseEntity?.purchaseDate,
                labelName ?: baseEntity?.labelName,
                isTrialIncreased ?: baseEntity?.isTrialIncreased,
                isDownloadOnly ?: baseEntity?.isDownloadOnly,
                isValidated ?: baseEntity?.isValidated,
                salesFrom ?: baseEntity?.salesFrom,
                salesTo ?: baseEntity?.salesTo,
                salesStopFrom ?: baseEntity?.salesStopFrom,
                salesStopTo ?: baseEntity?.salesStopTo,
                unlimitedOnly ?: baseEntity?.unlimitedOnly)
    }

    /**
     * Applies the same override rule to TitleEntity. The title extension helpers each pass one or
     * two fields and take the rest from the base.
     */
    override fun createTitleEntity(baseEntity: TitleEntity?,
                                   titleId: Int?,
                                   productsId: String?,
                                   titleName: String?,
                                   titleNameRead: String?,
                                   categoryId: String?,
                                   category: String?,
                                   genre: String?,
                                   authorId: String?,
                                   author: String?,
                                   authorRead: String?,
                                   publisher: String?,
                                   shortDescription: String?,
                                   coverImage: ByteArray?,
                                   shelfId: Int?,
                                   readType: Int?,
                                   privateFlg: Int?,
                                   titleOrder: Int?,
                                   readDate: Long?,
                                   thumbnailFileUri: String?,
                                   collectionId: String?,
                                   isCompleted: String?,
                                   magazineCategoryId: String?,
                                   magazineCategory: String?,
                                   grayoutFlg: Int?,
                                   labelName: String?,
                                   magazineName: String?,
                                   followStatus: Int?,
                                   isUnlimited: Int?,
                                   hasExpiredItem: Int?,
                                   orgSalesFrom: Long?,
                                   browseStartTime: Long?,
                                   purchaseDate: String?): TitleEntity {
        // These arguments are positional too; keep their order in step with the TitleEntity
        // constructor.
        return TitleEntity(
                titleId ?: baseEntity?.titleId,
                productsId ?: baseEntity?.productsId,
                titleName ?: baseEntity?.titleName,
                titleNameRead ?: baseEntity?.titleNameRead,
                categoryId ?: baseEntity?.categoryId,
                category ?: baseEntity?.category,
                genre ?: baseEntity?.genre,
                authorId ?: baseEntity?.authorId,
                author ?: baseEntity?.author,
                authorRead ?: baseEntity?.authorRead,
                publisher ?: baseEntity?.publisher,
                shortDescription ?: baseEntity?.shortDescription,
                coverImage ?: baseEntity?.coverImage,
                shelfId ?: baseEntity?.shelfId,
                readType ?: baseEntity?.readType,
                privateFlg ?: baseEntity?.privateFlg,
                titleOrder ?: baseEntity?.titleOrder,
                readDate ?: baseEntity?.readDate,
                thumbnailFileUri ?: baseEntity?.thumbnailFileUri,
                collectionId ?: baseEntity?.collectionId,
                isCompleted ?: baseEntity?.isCompleted,
                magazineCategoryId ?: baseEntity?.magazineCategoryId,
                magazineCategory ?: baseEntity?.magazineCategory,
                grayoutFlg ?: baseEntity?.grayoutFlg,
                labelName ?: baseEntity?.labelName,
                magazineName ?: baseEntity?.magazineName,
                followStatus ?: baseEntity?.followStatus,
                isUnlimited ?: baseEntity?.isUnlimited,
                hasExpiredItem ?: baseEntity?.hasExpiredItem,
                orgSalesFrom ?: baseEntity?.orgSalesFrom,
                browseStartTime ?: baseEntity?.browseStartTime,
                purchaseDate ?: baseEntity?.purchaseDate)
    }

    /**
     * Copies author and authorRead from the item the Dao returns as the last one of this title.
     * With no such item, or no titleId, the entity comes back unchanged. A null author on that
     * item keeps the title's existing author, because of the override rule in createTitleEntity.
     */
    private fun setAuthorGenreFromTitleId(baseEntity: TitleEntity): TitleEntity {
        if (baseEntity.titleId == null) return baseEntity
        val itemEntity = dao?.getLastItemOfSameTitleId(baseEntity.titleId)
        return if (itemEntity != null) {
            createTitleEntity(
                    baseEntity = baseEntity,
                    author = itemEntity.author,
                    authorRead = itemEntity.authorRead)
        } else baseEntity
    }

    /**
     * Collection counterpart of setAuthorGenreFromTitleId, reading the Dao's last item of the same
     * collection.
     */
    private fun setAuthorGenreFromCollectionId(baseEntity: TitleEntity): TitleEntity {
        if (baseEntity.collectionId == null) return baseEntity
        val itemEntity = dao?.getLastItemOfSameCollectionId(baseEntity.collectionId)
        return if (itemEntity != null) {
            createTitleEntity(
                    baseEntity = baseEntity,
                    author = itemEntity.author,
                    authorRead = itemEntity.authorRead)
        } else baseEntity
    }

    /**
     * Sets thumbnailFileUri from the Dao's lookup for the title. If the lookup yields null, the
     * old thumbnail stays; the coverImage bytes are never changed here.
     */
    private fun setCoverImageFromTitleId(baseEntity: TitleEntity): TitleEntity {
        return if (baseEntity.titleId != null) {
            createTitleEntity(
                    baseEntity = baseEntity,
                    thumbnailFileUri = dao?.getThumbnailUrlByTitleId(baseEntity.titleId))
        } else baseEntity
    }

    /**
     * Collection counterpart of setCoverImageFromTitleId.
     */
    private fun setCoverImageFromCollectionId(baseEntity: TitleEntity): TitleEntity {
        return if (baseEntity.collectionId != null) {
            createTitleEntity(
                    baseEntity = baseEntity,
                    thumbnailFileUri = dao?.getThumbnailUrlByCollectionId(baseEntity.collectionId))
        } else baseEntity
    }

    /**
     * Records a failure for an aid that has no usable item row, keyed by the download list's
     * fileId, which holds the aid. A new row is inserted when none exists. An existing row is left
     * alone while in DOWNLOAD status; otherwise it is updated in place with the exception's
     * resultCode, its apiCode (stored as listType) and its result text.
     */
    private fun addErrorDownloadList(aid: AId, exception: ServerApiException) {
        val errorItem = dao?.getDownloadByFileId(aid.value)
        LogUtils.logMessage("DownloaderDownloadRepositoryImpl#addErrorDownloadList=${errorItem}")
        if (errorItem == null) {
            // Only the aid is passed to createItemEntity, so the inserted row takes its fileId
            // from the aid and its error fields from the exception.
            val newItem = createItemEntity(
                aid = aid.value
            ).let {
                createDownloadEntityByItem(
                    item = it,
                    dlStatus = DownloadStatus.ERROR.value, // 2: error
                    exception = exception
                )
            }
            dao?.insertDownloadListSync(newItem)
        } else {
            // If the download status db = 1. We will not perform set db
            if (errorItem.dlStatus == DownloadStatus.DOWNLOAD.value) {
                return
            }

            // The merge keeps the row's fileId, title and other fields, and changes only the error
            // code, status, listType and message.
            val newItem = createDownloadEntity(
                    baseEntity = errorItem,
                    errCode = exception.resultCode,
                    dlStatus = DownloadStatus.ERROR.value,
                    listType = exception.apiCode,
                    exMsg = exception.result
            )
            dao?.updateDownloadList(newItem)
        }
    }

    /**
     * Formats the date in GMT with the fixed-width pattern yyyy-MM-dd HH:mm:ss. Every part is
     * zero-padded and ordered from year down, so comparing two such strings as text gives the same
     * order as comparing the times. Used for end_date0 in every query and for env_expire_at in the
     * read-type query.
     */
    private fun getCurrentTimestampForGMT (date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(date)
    }

    /**
     * Uses the same pattern but sets no time zone, so the device's default zone applies. Its
     * output feeds the isALaCarte and unlimited-window checks, and the env_expire_at test in the
     * gray-out queries.
     */
    private fun getCurrentTimestampForJST(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return formatter.format(date)
    }

/**
 * Builds the read-type query: MIN(read_type) over the title's items, each joined to its optional
 * license row and grouped by title_id. An item counts only if un_purchase_flg is 1,
 * download_status is 0 or 3, and one of three branches holds. First: isALaCarte with a license
 * type having the 1 bit set (or type 0), and env_expire_at not past. Second: not isALaCarte,
 * download_time at or before the fixed threshold, and end_date0 not past. Third: not isALaCarte,
 * past that threshold or without end_date0, and inside the unlimited window.
 */
private fun getSqlOfReadTypeFromTitle(titleEntity: TitleEntity, date: Date): SupportSQLiteQuery {
    val currentDateGTM = getCurrentTimestampForGMT(date)
    val currentDateJST = getCurrentTimestampForJST(date)
    val isALaCarte = getIsALaCarteSql(currentDateJST)
    val isBetweenFromAndPlayEndAt = getIsBetweenFromAndPlayEndAtSql(currentDateJST)
    // The title id and time strings are spliced into the SQL text. A null titleId becomes title_id
    // = null, which SQL never treats as true, so no row comes back.
    return SimpleSQLiteQuery("""
            SELECT MIN( read_type ) AS read_type
            FROM item_v1 AS A LEFT OUTER JOIN license_v1
                ON A.item_id = license_v1.item_id
            WHERE title_id = ${titleEntity.titleId} 
                AND (un_purchase_flg = 1 
                    AND download_status 
                            IN (0, 3 )
                    AND ( ( $isALaCarte
                            AND ( A.license_type 
                                    IN ( 1, 
                                        1 | 2, 
                                        1 | 4, 
                                        1 | 2 | 4 )
                                  OR ( A.license_type = 0
                                            AND A.un_purchase_flg = 1 ) 
                            )
                            AND ( A.env_expire_at IS NULL 
                                    OR A.env_expire_at = '' 
                                    OR A.env_expire_at >= '$currentDateGTM' 
                            )
                        )	
                        OR ( NOT $isALaCarte
                             AND A.download_time <= 1577804400000
                             AND (license_v1.end_date0 IS NULL  
                                    OR (license_v1.end_date0 = ''  
                                         OR license_v1.end_date0 >= '$currentDateGTM' ) )
                        )	
                        OR ( NOT $isALaCarte
                             AND ( A.download_time > 1577804400000
                                     OR license_v1.end_date0 IS NULL )
                             AND $isBetweenFromAndPlayEndAt 
                        ) 
                    ) 
                )
                GROUP BY title_id 
        """)
}

/*
Makes a Select statement to get the result whether item search returns null.
 */
private fun makeSelectStringForIsGrayOutTitle(titleId: TitleId,
                                              memberStatus: MemberStatus,
                                              date: Date): SupportSQLiteQuery {
    // The four fragments built here are shared with the collection variant. canDownload appears in
    // the query only when additionalSelect is used.
    val currentDateGTM = getCurrentTimestampForGMT(date)
    val currentDateJST = getCurrentTimestampForJST(date)
    val isALaCarte = getIsALaCarteSql(currentDateJST)
    val isBetweenFromAndPlayEndAt = getIsBetweenFromAndPlayEndAtSql(currentDateJST)
    val canDownload = getCanDownloadSql(memberStatus)
    // subscription
    var additionalSelect = ""
    // Only subscription and magazine members get the three extra branches. Everyone else can read
    // only isALaCarte items that are licensed (1 bit set, or type 0 with un_purchase_flg 1) and
    // whose env_expire_at is empty or not past.
    if (memberStatus == MemberStatus.MEMBER_STATUS_SUBSCRIPTION ||
            memberStatus == MemberStatus.MEMBER_STATUS_MAGAZINE) {

        // Adds three branches for members, all for items where isALaCarte is false. First: items
        // with un_purchase_flg 1 or covered by the member's plan, downloaded by the fixed
        // threshold, with end_date0 not past. Second: the same items after the threshold (or
        // without end_date0) and inside the unlimited window. Third: items with un_purchase_flg 2
        // that are covered by the plan and inside the window.
        additionalSelect = """
                     OR ( NOT ( $isALaCarte  ) 
                        AND ( A.un_purchase_flg = 1
                            OR $canDownload ) 
                        AND A.download_time <= 1577804400000
                        AND (license_v1.end_date0 IS NULL 
                            OR (license_v1.end_date0 = ''
                                OR license_v1.end_date0 >= '$currentDateGTM' ) 
                        ) 
                    ) 
                    OR ( NOT ( $isALaCarte  ) 
                        AND ( A.un_purchase_flg = 1
                            OR $canDownload ) 
                        AND ( A.download_time > 1577804400000
                            OR license_v1.end_date0 IS NULL ) 
                        AND $isBetweenFromAndPlayEndAt
                    ) 
                    OR ( (  NOT ( $isALaCarte  ) 
                            AND A.un_purchase_flg = 2
                            AND $canDownload ) 
                        AND $isBetweenFromAndPlayEndAt
                    )
                """
    }

    // LIMIT 1 is enough because isGrayOutTitle only checks whether any row exists. The leading OR
    // in additionalSelect appends to the first branch inside the same parentheses. When
    // additionalSelect is empty, only the first branch remains.
    return SimpleSQLiteQuery("""				
            SELECT A.item_id 
            FROM item_v1 AS A LEFT OUTER JOIN license_v1
            ON A.item_id = license_v1.item_id
            WHERE A.title_id = ${titleId.value}
		         AND ( 
                        ( $isALaCarte
		 		           AND ( A.license_type
                                    IN ( 1, 
                                         1 | 2, 
                                         1 | 4, 
                                         1 | 2 | 4 ) 
                                 OR ( A.license_type = 0
                                    AND A.un_purchase_flg = 1 ) 
		 		           ) 
                           AND ( A.env_expire_at IS NULL 
                                OR A.env_expire_at = '' 
                                OR A.env_expire_at >= '$currentDateJST' ) 
		 	            ) 
                $additionalSelect )
            LIMIT 1
        """)
}

/*
Makes a Select statement to get the result whether item search in the collection returns null.
 */
private fun makeSelectStringForIsGrayOutTitleByCollectionId(collectionId: CollectionId,
                                                            memberStatus: MemberStatus,
                                                            date: Date): SupportSQLiteQuery {
    // Builds the same query as makeSelectStringForIsGrayOutTitle, except that items are filtered
    // on collection_id.
    val currentDateGTM = getCurrentTimestampForGMT(date)
    val currentDateJST = getCurrentTimestampForJST(date)
    val isALaCarte = getIsALaCarteSql(currentDateJST)
    val isBetweenFromAndPlayEndAt = getIsBetweenFromAndPlayEndAtSql(currentDateJST)
    val canDownload = getCanDownloadSql(memberStatus)
    // subscription
    var additionalSelect = ""
    if (memberStatus == MemberStatus.MEMBER_STATUS_SUBSCRIPTION ||
            memberStatus == MemberStatus.MEMBER_STATUS_MAGAZINE) {
        additionalSelect = """
                     OR ( NOT ( $isALaCarte  ) 
                        AND ( A.un_purchase_flg = 1
                            OR $canDownload ) 
                        AND A.download_time <= 1577804400000
                        AND (license_v1.end_date0 IS NULL 
                            OR (license_v1.end_date0 = ''
                                OR license_v1.end_date0 >= '$currentDateGTM' ) 
                        ) 
                    ) 
                    OR ( NOT ( $isALaCarte  ) 
                        AND ( A.un_purchase_flg = 1
                            OR $canDownload ) 
                        AND ( A.download_time > 1577804400000
                            OR license_v1.end_date0 IS NULL ) 
                        AND $isBetweenFromAndPlayEndAt
                    ) 
                    OR ( (  NOT ( $isALaCarte  ) 
                            AND A.un_purchase_flg = 2
                            AND $canDownload ) 
                        AND $isBetweenFromAndPlayEndAt
                    )
                """
    }
    // Apart from the WHERE column, this text matches the title-id query, so a change to one
    // usually belongs in both.
    return SimpleSQLiteQuery("""				
            SELECT A.item_id 
            FROM item_v1 AS A LEFT OUTER JOIN license_v1
            ON A.item_id = license_v1.item_id
            WHERE A.collection_id = ${collectionId.value}
		         AND ( 
                        ( $isALaCarte
		 		           AND ( A.license_type
                                    IN ( 1, 
                                         1 | 2, 
                                         1 | 4, 
                                         1 | 2 | 4 ) 
                                 OR ( A.license_type = 0
                                    AND A.un_purchase_flg = 1 ) 
		 		           ) 
                           AND ( A.env_expire_at IS NULL 
                                OR A.env_expire_at = '' 
                                OR A.env_expire_at >= '$currentDateJST' ) 
		 	            ) 
                $additionalSelect )
            LIMIT 1
        """)
}

// Condition for items that can be downloaded under the member's subscription
private fun getCanDownloadSql(memberStatus: MemberStatus): String {
    // Subscription members are covered for items flagged is_unlimited or is_magazine_unlimited.
    // Any other status is covered for is_magazine_unlimited only; among callers' queries, only
    // magazine members reach that case, through additionalSelect.
    val canDownload = if (memberStatus == MemberStatus.MEMBER_STATUS_SUBSCRIPTION) {
        """
				 ( A.is_unlimited = 1
						 		OR A.is_magazine_unlimited = 1 )
			"""
    } else {
        """
				( A.is_magazine_unlimited = 1 ) 
			"""
    }
    return canDownload
}

/**
 * Produces the predicate spliced in wherever isALaCarte appears. license_type is read as bits (1|2
 * is 3, 1|4 is 5, 2|4 is 6, 1|2|4 is 7), so the lists mean "1 bit set", {1,3,5,7}, and "2 or 4 bit
 * set", {2,3,4,5,6,7}. It holds when the 1 bit is set, or the type is 0 with both unlimited flags
 * 0. It also holds when the 2 or 4 bit is set, the item is outside the unlimited window, and it is
 * past the download threshold or has kdr_fmt_type 0. Finally, it holds when neither the 2 nor the
 * 4 bit is set and both flags are 0.
 */
private fun getIsALaCarteSql (currentDate : String) : String {
    // Limited-license items outside the unlimited reading period
    val outOfUnlimitedPeriod = """
            ( A.license_type 
                IN ( 2, 
                     4, 
                     1 | 2, 
                     1 | 4, 
                     2 | 4, 
                     1 | 2 | 4 ) 
                AND ( A.download_time > 1577804400000
                    OR A.kdr_fmt_type = 0 ) 
                AND NOT ${getIsBetweenFromAndPlayEndAtSql(currentDate)}
            ) 
        """
    // Example: license_type 4 with is_unlimited 1 can match only through the third case. The
    // predicate turns true once the current time leaves that item's unlimited window, provided
    // download_time is past the threshold or kdr_fmt_type is 0.
    return  """( 
            ( A.license_type 
                IN ( 1, 
                     1 | 2, 
                     1 | 4, 
                     1 | 2 | 4 ) 
            ) 
         OR 
            ( A.license_type IN ( 0 ) 
                AND A.is_unlimited = 0
                AND A.is_magazine_unlimited = 0
            ) 
         OR $outOfUnlimitedPeriod OR 
            ( A.license_type 
                NOT IN ( 2, 
                         4, 
                         1 | 2, 
                         1 | 4, 
                         2 | 4, 
                         1 | 2 | 4 ) 
                AND A.is_unlimited = 0
                AND A.is_magazine_unlimited = 0
            )
         )"""
}

/**
 * True when the time string lies within the unlimited window, with both ends inclusive. A NULL or
 * empty unlimited_from or unlimited_play_end_at leaves that side open, so an item with neither set
 * is always inside. The columns are compared as text against the caller's formatted string.
 */
private fun getIsBetweenFromAndPlayEndAtSql(currentDate: String): String {
    return """ 
            ( 
                ( A.unlimited_play_end_at IS NULL 
                    OR A.unlimited_play_end_at = '' 
                    OR A.unlimited_play_end_at >= '$currentDate') 
                AND 
                ( A.unlimited_from IS NULL 
                    OR A.unlimited_from = '' 
                    OR A.unlimited_from <= '$currentDate'
                ) 
            )
        """
}

/**
 * Queues or refreshes one item, looked up first by itemId and then by fileId (the item's aid). A
 * row in status 1 is never touched on either path. The status defaults to 0.
 * addErrorDownloadListByAid passes 2 with an exception whose apiCode, resultCode and result become
 * listType, errCode and exMsg. Nothing happens without a Dao, or when a row must be created or
 * rebuilt but the item is missing from the item table.
 */
private fun addDownloadList(itemId: Long, dlStatus: Int = 0, exception: ServerApiException? = null) {
    val dao = dao ?: return
    val downloadItem = dao.getDownloadListByItemId(itemId)
    LogUtils.logMessage("DownloaderDownloadRepositoryImpl#download=${downloadItem}")
    if (downloadItem == null) {
        // An item that is not in the database is not added.
        val item = dao.getItem(itemId) ?: return
        var dlStatusFromDb: DownloadListEntity? = null
        // addErrorDownloadList writes rows keyed only by the aid. Matching on fileId here reuses
        // such a row instead of adding a second one for the same file.
        dlStatusFromDb = dao.getDownloadByFileId(item.aid ?: "")
        if (dlStatusFromDb == null) {
            dao.insertDownloadListSync(createDownloadEntityByItem(item, dlStatus, exception))
        } else {
            if (dlStatusFromDb.dlStatus != 1)
                // Rebuilds the whole row from the item and keeps only its downloadId, so progress,
                // completion time and order are written as null rather than merged.
                dao.updateDownloadList(createDownloadEntityByItem(item, dlStatus, exception, dlStatusFromDb.downloadId))
        }
    } else {
        if (downloadItem.dlStatus != 1) {
            val item = dao.getItem(itemId) ?: return
            // Merges into the existing row: title, author, size and item id are refreshed and the
            // status is set. The exception fields replace the old ones only when an exception is
            // given, because null arguments keep the base values. Example: a re-queue with no
            // exception sets status 0 but keeps the previous errCode.
            dao.updateDownloadList(createDownloadEntity(
                    baseEntity = downloadItem,
                    titleName = item.contentsName,
                    author = item.author,
                    fileSize = item.fileSize?.toLong(),
                    itemId = item.itemId?.toLong(),
                    listType = exception?.apiCode,
                    errCode = exception?.resultCode,
                    dlStatus = dlStatus,
                    exMsg = exception?.result
            ))
        }
    }
}

/**
 * If conversionSymbolicFilePath returns null, the override rule keeps the item's current filePath.
 */
private fun convertSymbolicFilePath(item: ItemEntity): ItemEntity {
    return createItemEntity(
        baseEntity = item,
        filePath = item.conversionSymbolicFilePath()
    )
}

/**
 * Builds a fresh row positionally: an empty productsId, divisionId -1, and no progress, completion
 * time or order. The fileId comes from the item's aid, and the error fields come from the
 * exception when one is given. dlId is null for an insert, and it carries the existing downloadId
 * when addDownloadList rebuilds a row.
 */
private fun createDownloadEntityByItem(item: ItemEntity?, dlStatus: Int, exception: ServerApiException?, dlId: Int? = null): DownloadListEntity {
    return DownloadListEntity(
            dlId,
            "",
            -1,
            exception?.resultCode,
            null,
            dlStatus,
            item?.contentsName,
            item?.author,
            item?.fileSize?.toLong(),
            item?.itemId?.toLong(),
            exception?.apiCode,
            null,
            null,
            item?.aid,
            exception?.result
    )
}

/**
 * Looks up a row by fileId, which holds an aid in rows written by this object.
 */
override fun getDownloadItem(fileId: String): DownloadListEntity? {
    return dao?.getDownloadByFileId(fileId)
}

/**
 * Deletes the item's row from the download list along with its download cache. Returns the row's
 * downloadId only when the row was in DOWNLOAD status, so a non-null result tells the caller that
 * an active download was removed. Returns null when there is no row, the row has no id, or it was
 * in any other status. A row with a null downloadId is not deleted.
 */
override fun deleteDownloadListByItem(itemId: ItemId): Int? {
    var downloadId: Int? = null
    dao?.getDownloadListByItemId(itemId.value)?.also { downloadItem ->
        downloadItem.downloadId?.let {
            if (downloadItem.dlStatus == DownloadStatus.DOWNLOAD.value) {
                downloadId = downloadItem.downloadId
            }
            dao?.deleteDownLoadListById(it)
            // The cache is found by aid, looked up again from the item id. With no aid, nothing is
            // removed from the cache, even though the row is already gone.
            dao?.getAidByItemSync(itemId.value.toInt())?.let {
                downloaderFileRepository?.deleteDownloadCache(it)
            }
        }
    }
    return downloadId
}

/**
 * Without a Dao, this reports completion without doing anything.
 */
override fun deleteAllDownloadList(): Completable {
    return dao?.deleteAllDownloadList() ?: Completable.complete()
}

fun getDownloadStatusNotNullItem(itemId: Int, aid: String): DownloadListEntity? {
    return dao?.getDownloadStatusNotNullItem(itemId, aid)
}

/**
 * Without a Dao, the Single fails with EmptyResultSetException. Room's RxJava support raises the
 * same type when a query returns no rows, so callers can handle both cases with one error path.
 */
fun getItem(aid: AId): Single<ItemEntity> {
    return dao?.queryItem(aid.value) ?: Single.error(EmptyResultSetException(""))
}

fun getDownloadItem(itemId: ItemId): DownloadListEntity? {
    return dao?.getDownloadListByItemId(itemId.value)
}

/**
 * Wraps the next row's itemId. Returns null when there is no next row or its itemId is null.
 */
fun getNextDownloadItemId(): ItemId? {
    val itemId = getNextDownloadItem()?.itemId
    return if (itemId != null) ItemId(itemId) else null
}

override fun updateDownloadList(downloadItem: DownloadListEntity): Int {
    return dao?.updateDownloadList(downloadItem) ?: 0
}

/**
 * productsId and divisionId are always written as null, and so are the columns that DownloadItem
 * does not carry (list type, completion time, order, message). An update with this entity replaces
 * whatever those columns held.
 */
fun domainToEntity(download: DownloadItem): DownloadListEntity {
    return DownloadListEntity(
            downloadId = download.downloadId.value,
            productsId = null,
            divisionId = null,
            errCode = download.errorCode,
            dlProgress = download.progress,
            dlStatus = download.state.value,
            titleName = download.titleName,
            author = download.author,
            fileSize = download.fileSize,
            itemId = download.itemId,
            listType = null,
            dlCompleteTime = null,
            downloadOrder = null,
            exMsg = null,
            fileId = download.content.fileId
    )
}

/**
 * Passes the bulk status change to the Dao and returns its count, or 0 when no Dao is set.
 */
override fun updateDownloadStatus(oldStatus: Int, newStatus: Int): Int {
    return dao?.updateDownloadStatus(oldStatus, newStatus) ?: 0
}

/**
 * A null message is stored as an empty string, and the error code and apiCode are written along
 * with the status change.
 */
override fun updateDownloadStatus(oldStatus: Int, newStatus: Int, errorCode: Int, apiCode: Int, exMessage: String?): Int {
    return dao?.updateDownloadStatus(oldStatus, newStatus, errorCode, apiCode, exMessage ?: "") ?: 0
}
}
