/*
 * Brings the local book database in line with the server for a list of aids. syncItemDetail asks
 * for ownership status in chunks, and updateContentDetail then fetches book info in chunks and
 * hands each response to addToDb. For each item, addToDb resolves the public and private titles,
 * runs addTitle to create missing or uncategorized titles, and runs addItem to update, insert or
 * delete item rows. All of this runs on one shared singleton whose DB-writing steps are
 * @Synchronized. A non-null rebuildDao replaces the inherited dao in most lookups and writes, but
 * deleteItem, repairTitle and titleImageRefresh always use dao. The result is the set of
 * collection ids whose titles received a kept item.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import android.annotation.SuppressLint
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single
import app.repository.ItemSyncService
import app.repository.LibraryDao
import analytics.TimingLogger
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.LogUtils
import java.util.Date

object SyncItemDetailRepositoryImpl : BaseApiRepository(), ItemSyncService {

    /**
     * Number of aids sent in one API request; for example, 60 aids are split into chunks of 25, 25
     * and 10, which gives three requests.
     */
    private const val SAVE_BOOK_INFO_MULTI_MAX = 25
    /**
     * Number of book-info requests awaited together as one batch in updateContentDetail; for
     * example, 12 requests run as batches of 5, 5 and 2, one batch after another.
     */
    private const val EXECUTE_THREAD_NUM = 5
    /**
     * Supplies the member status and rebuilds title extension fields for allTitleImageRefresh and
     * titleImageRefresh.
     */
    private var downloaderRepository: LibraryDao = DownloaderDownloadRepositoryImpl

    /**
     * Scratch state for one item as it passes through addToDb, repairTitleAndCollection, addTitle
     * and addItem; each of those steps reads and replaces these fields. updateContentDetail
     * creates a fresh instance for each book-info response.
     */
    data class ProcessingValue(
        var contentsActual: GetContentsObtainActualResponse.RetrievedData.ContentsInfo? = null,
        var productTitle: Entities.TitleEntity? = null,
        var productItem: Entities.ItemEntity? = null,
        var normalTitle: Entities.TitleEntity? = null,
        var privateTitle: Entities.TitleEntity? = null,
        var isReDownLoadable: Boolean = true,
        var isNewTitle: Boolean = false,
        var updateItemEntityList: ArrayList<Entities.ItemEntity> = ArrayList<Entities.ItemEntity>(),
        var updateTitleEntityList: ArrayList<Entities.TitleEntity> = ArrayList<Entities.TitleEntity>(),
        var errorRebuildAidList: ArrayList<String> = ArrayList<String>(),
        var collectionIdSet: HashSet<String> = HashSet<String>()
    ) {
        /**
         * Resets only the per-item fields, so the lists and the set keep their contents across the
         * items of one response. isReDownLoadable goes back to true, so an item without
         * contentInfo is treated as re-downloadable.
         */
        fun clearEntity() {
            contentsActual = null
            productTitle = null
            productItem = null
            normalTitle = null
            privateTitle = null
            isReDownLoadable = true
            isNewTitle = false
        }
    }

    /**
     * Receives progress as a total and a position; addToDb passes a zero-based index as the
     * position.
     */
    interface SaveBookInfoListener {
        fun onProgress(total: Int, progress: Int)
    }

    /**
     * Returns an empty list when dao is null.
     */
    fun getAidListInItemTable(): List<AId> {
        return dao?.getAidListInItemTable()?.map { AId(it) }.orEmpty()
    }

    /**
     * A null collection id becomes CollectionId("") instead of being dropped, so the list has one
     * entry per row returned by the query.
     */
    fun getCollectionIdListInTitleTable(): List<CollectionId> {
        return dao?.getCollectionIdListInTitleTable()?.map { CollectionId(it ?: "") }.orEmpty()
    }

    @SuppressLint("CheckResult")
    override fun syncItemDetail(
        aidList: List<AId>,
        isRepairDbTask: Boolean,
        isAutoSyncTask: Boolean,
        listener: SaveBookInfoListener?,
        rebuildDao: Dao?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Set<CollectionId>> {
        // An empty input returns at once, so no request is made and TimingLogger never receives an
        // empty list.
        if (aidList.isEmpty()) {
            return Single.just<Set<CollectionId>>(emptySet())
        }
        val aidStrList: List<String> = aidList.map { it.value }
        // Splits the aids into request-sized groups; see SAVE_BOOK_INFO_MULTI_MAX for the sizes.
        val aidStrListMultiList = aidStrList.chunked(SAVE_BOOK_INFO_MULTI_MAX)
        val singleList = aidStrListMultiList.map {
            // Each chunk becomes a Single of its response paired with 1, subscribed on a new
            // thread. When api is null, the chunk becomes an error Single with code
            // CORE_APICODE_A010, which makes the combined Single fail.
            api?.getContentsObtainActual(sessionId, it, firebaseParam)
                ?.flatMap { response -> Single.just(response to 1) }
                ?.subscribeOn(Schedulers.newThread()) ?: Single.error(ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A010
            )
            )
        }
        // The combined responses are reduced to one flat list of contents infos. A response
        // without retrievedData adds nothing, and the flat list drives updateContentDetail.
        return TimingLogger.syncSingleListOnSingle(
            singleList = singleList,
            callClassName = SyncItemDetailRepositoryImpl::class.java.simpleName,
            callMethodName = "syncItemDetail"
        )
            .flatMap { responseList ->
                updateContentDetail(
                    responseList.flatMap { it.retrievedData?.contentsInfo.orEmpty() },
                    isRepairDbTask,
                    listener,
                    rebuildDao,
                    firebaseParam
                )
            }
    }

    /**
     * Recomputes the extension fields of every stored title that has a collection id and writes
     * back each title that the downloader returns.
     */
    override fun allTitleImageRefresh() {
        LogUtils.logMessage("allTitleImageRefresh")
        // Nothing happens when dao is null.
        val titleAllList: List<Entities.TitleEntity> = dao?.getAllTitleOrderByNameReadAsc() ?: return
        // Member status and the current Date are read outside the loop for status and per title
        // inside it, so every title uses the same status.
        val memberStatus = downloaderRepository.getMemberStatus()
        for (titleEntity in titleAllList) {
            // Titles without a collection id are skipped, and so are titles for which
            // setTitleExtensionFromCollectionId returns null.
            titleEntity.collectionId ?: continue
            val newTitleEntity =
                downloaderRepository.setTitleExtensionFromCollectionId(titleEntity, memberStatus, Date()) ?: continue
            dao?.updateTitle(newTitleEntity)
        }
    }

    /**
     * Fetches book info for the aids in contentsList and stores every item through addToDb. All of
     * the work happens during this call, because each batch is taken with blockingGet. The
     * returned Single therefore already holds the result or the error, and the calling thread
     * blocks until the last batch finishes.
     */
    @SuppressLint("CheckResult")
    internal fun updateContentDetail(
        contentsList: List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>,
        isRepairDbTask: Boolean,
        listener: SaveBookInfoListener?,
        rebuildDao: Dao?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<Set<CollectionId>> {
        // Null aids still count in the progress total but are removed from each request by
        // filterNotNull; for example, 3 entries with one null aid give a total of 3 and a request
        // for 2 aids.
        val aidStrList: List<String?> = contentsList.map { it.aid }.toList()
        if (aidStrList.isEmpty()) {
            return Single.just<Set<CollectionId>>(emptySet())
        }
        LogUtils.logMessage("updateContentDetail")
        // Reports zero progress before any request starts.
        listener?.onProgress(aidStrList.size, 0)
        val aidStrListMultiList = aidStrList.chunked(SAVE_BOOK_INFO_MULTI_MAX)
        // Same chunking as syncItemDetail; when api is null, each chunk fails with
        // PRODUCT_APICODE_F01.
        val singleList = aidStrListMultiList.map {
            api?.getBookInfo(it.filterNotNull(), firebaseParam = firebaseParam)
                ?.flatMap { response -> Single.just(response to 1) }
                ?.subscribeOn(Schedulers.newThread()) ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
        }
        val accumulator = mutableSetOf<CollectionId>()
        try {
            // Groups the request Singles into batches of EXECUTE_THREAD_NUM. The while loop waits
            // for each batch before it starts the next one.
            val chunkedSingleList = singleList.chunked(EXECUTE_THREAD_NUM)
            var index = 0
            while (index < chunkedSingleList.size) {
                val resCollectionList = TimingLogger.syncSingleListOnSingle(
                    singleList = chunkedSingleList[index],
                    callClassName = SyncItemDetailRepositoryImpl::class.java.simpleName,
                    callMethodName = "updateContentDetail"
                )
                    .flatMap { responseList ->
                        Single.just(responseList.map {
                            // Each response gets its own ProcessingValue. Because addToDb is
                            // synchronized, responses in a batch are written to the DB one at a
                            // time, even when their requests finished together.
                            addToDb(it, contentsList, ProcessingValue(), isRepairDbTask, listener, rebuildDao)
                        })
                    }
                    .flatMap { setList -> Single.just(setList.flatten().toSet()) }
                    .blockingGet()
                // Results are gathered across batches; a collection id seen in two batches is
                // stored once.
                accumulator.addAll(resCollectionList)
                index++
            }
        } catch (t: Exception) {
            return Single.error(
                ServerApiException(
                    GetBookInfoResponse(),
                    ResultCodeRepositoryImpl.PRODUCT_APICODE_F01,
                    t
                )
            )
        }
        // All batches finished, so the accumulated ids are returned as an already-completed
        // Single.
        return Single.just(accumulator)
    }

    /**
     * Stores every item of one book-info response and returns the collection ids of the titles
     * that received a kept item. It runs under the object's lock, so two responses never update
     * rows at the same time.
     */
    @Synchronized
    internal fun addToDb(
        response: GetBookInfoResponse,
        contentList: List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>,
        procValue: ProcessingValue,
        isRepairDbTask: Boolean,
        listener: SaveBookInfoListener?,
        rebuildDao: Dao?
    ): Set<CollectionId> {
        val collectionIdSet = mutableSetOf<CollectionId>()

        // A response whose items list is null yields an empty set.
        response.items?.forEachIndexed { index, eachItem ->
            procValue.clearEntity()

            // The total is this response's item count, not the overall aid count; with 25 items,
            // the last report is 24 of 25.
            listener?.onProgress(
                total = response.items!!.size,
                progress = index
            )

            // Pairs the item with the contents info that has the same aid. With no match this
            // stays null, so addItem computes purchaseFlag 2 and a null license.
            procValue.contentsActual = contentList.firstOrNull { it.aid == eachItem.contentInfo?.aid }
            procValue.productTitle = eachItem.getTitleEntity()
            procValue.productItem = eachItem.getItemEntity()

            // Without contentInfo, the item keeps the re-downloadable default from clearEntity.
            eachItem.contentInfo?.let {
                procValue.isReDownLoadable = isReDownload(it)
            }

            // An item that lacks a title or item entity is not stored. If the response marks its
            // aid as not applicable, each local row with that aid is deleted when it has a
            // filePath and a Z9999-category title exists for its aid and privateFlg.
            if (procValue.productTitle == null || procValue.productItem == null) {
                if (
                    response.isNotApplicableItemId(procValue.productItem?.aid)
                ) {
                    // 端末のDB内に残っている対象外アイテムを消す。
                    (rebuildDao ?: dao)?.getItemByAidSync(procValue.productItem!!.aid!!)?.forEach {
                        if (!it.filePath.isNullOrEmpty() && ((rebuildDao ?: dao)?.getTitleByAidPrivateCategory(
                                it.aid!!,
                                it.privateFlg!!,
                                "Z9999"
                            ) != null)
                        ) {
                            deleteItemSync(it)
                        }
                    }
                    LogUtils.logMessage("saveBookInfoSkbMulti : delete notApplicableItemId dbItem.")
                }
                // Skips to the next item, so nothing is added to collectionIdSet for this item.
                return@forEachIndexed
            }
            LogUtils.logMessage("saveBookInfoSkb : collectionId = " + procValue.productTitle?.collectionId
                    + " aid = " + procValue.productItem?.aid + " titleName = " + procValue.productTitle?.titleName
            )
            // Repair runs before the title lookups below, so those lookups see titles already
            // merged or stamped with a collection id.
            if (isRepairDbTask) {
                repairTitleAndCollection(procValue, rebuildDao)
            }
            // Looks up the public title by collection id with privateFlg 0. If there is no
            // collection id or no match, it falls back to the Z9999-category title holding this
            // aid.
            procValue.normalTitle = procValue.productTitle?.collectionId?.let {
                (rebuildDao ?: dao)?.getTitleByCollectionId(it, 0)
            } ?: (rebuildDao ?: dao)?.getTitleByAidPrivateCategory(
                procValue.productItem!!.aid!!,
                0,
                "Z9999"
            )
            // Same lookup for the private title, with privateFlg 1.
            procValue.privateTitle = procValue.productTitle?.collectionId?.let {
                (rebuildDao ?: dao)?.getTitleByCollectionId(it, 1)
            } ?: (rebuildDao ?: dao)?.getTitleByAidPrivateCategory(
                procValue.productItem!!.aid!!,
                1,
                "Z9999"
            )
            // タイトルDB更新
            addTitle(procValue, rebuildDao)

            // アイテムDB更新
            if (addItem(procValue, rebuildDao)) {
                // Only items that addItem kept add ids. A title that addItem set to null because
                // deleting a row emptied it adds nothing.
                procValue.privateTitle?.collectionId?.let { collectionIdSet.add(CollectionId(it)) }
                procValue.normalTitle?.collectionId?.let { collectionIdSet.add(CollectionId(it)) }
            }
        }

        return collectionIdSet
    }

    /**
     * Makes sure the item has a usable title. If neither title exists, it creates a public title
     * on shelf 2. A private title in Z9999 is replaced by a new title on shelf 3, and a public
     * title in Z9999 by a new one on shelf 2. Each new title copies productTitle, gets the next
     * title id and the item's thumbnail, and sets isNewTitle so addItem can undo it.
     */
    @Synchronized
    private fun addTitle(value: ProcessingValue, rebuildDao: Dao?) {
        // Example: with no stored title and a max title id of 9, a public title with id 10 is
        // inserted and becomes normalTitle.
        if (value.normalTitle == null && value.privateTitle == null) {
            value.normalTitle = createTitleEntity(
                baseEntity = value.productTitle,
                titleId = getNextTitleId(rebuildDao),
                shelfId = 2,
                privateFlg = 0,
                thumbnailFileUri = value.productItem?.thumbnailFileUri
            )
            (rebuildDao ?: dao)?.insertTitle(value.normalTitle!!)
            value.isNewTitle = true
        }
        // 非公開未分類処理
        if (value.privateTitle != null && isUncategorizedTitle(value.privateTitle)) {
            value.privateTitle = createTitleEntity(
                baseEntity = value.productTitle,
                titleId = getNextTitleId(rebuildDao),
                shelfId = 3,
                privateFlg = 1,
                thumbnailFileUri = value.productItem?.thumbnailFileUri
            )
            (rebuildDao ?: dao)?.insertTitle(value.privateTitle!!)
            value.isNewTitle = true
        }
        // 公開未分類処理
        if (value.normalTitle != null && isUncategorizedTitle(value.normalTitle)) {
            value.normalTitle = createTitleEntity(
                baseEntity = value.productTitle,
                titleId = getNextTitleId(rebuildDao),
                shelfId = 2,
                privateFlg = 0,
                thumbnailFileUri = value.productItem?.thumbnailFileUri
            )
            (rebuildDao ?: dao)?.insertTitle(value.normalTitle!!)
            value.isNewTitle = true
        }
    }

    /**
     * Writes the item rows for one item. Existing rows with the same aid are merged or deleted one
     * by one, and a new row is inserted when none exist. Returns false only when no row was
     * inserted because the item is not re-downloadable or not available. In that case, titles that
     * addTitle created for this item are deleted first.
     */
    @Synchronized
    private fun addItem(value: ProcessingValue, rebuildDao: Dao?): Boolean {
        val itemListBySameAid = value.productItem?.aid?.let { (rebuildDao ?: dao)?.getItemByAidSync(it) }
        // purchaseFlag is 1 when any of the purchased, unlimited or magazine-unlimited flags is
        // "1" and hiddenFlag is 0, and 2 otherwise. For example, unlimitedFoundFlag "1" with
        // hiddenFlag 1 gives 2, and a missing contentsActual also gives 2.
        val purchaseFlag =
            if (value.contentsActual?.purchasedFoundFlag == "1"
                || value.contentsActual?.unlimitedFoundFlag == "1"
                || value.contentsActual?.magazineUnlimitedFoundFlag == "1"
            ) {
                // 保持されている
                if (value.contentsActual?.hiddenFlag == 0) {
                    // 非表示されてない
                    1
                } else {
                    // 非表示されている
                    2
                }
            } else {
                // 保持されていない
                2
            }
        // Null when there is no contents info, so createItemEntity keeps the licenseType already
        // held by the item.
        val license = value.contentsActual?.let { getLicense(it) }

        // 1 when the collection has a private shelf entry and 0 otherwise. With no collection id
        // it stays null, and the merged entity keeps its earlier privateFlg.
        val isPrivateFileExist: Int? = value.productItem?.collectionId?.let {
            if ((rebuildDao ?: dao)?.isExistCollectionInPrivateShelf(it) == true) 1 else 0
        }

        // Existing rows with this aid are updated or deleted in place; otherwise one new row is
        // inserted.
        if (!itemListBySameAid.isNullOrEmpty()) {
            // 取得したアイテム数分ループ
            itemListBySameAid.forEach { eachItemEntity: Entities.ItemEntity ->
                if (eachItemEntity.thumbnailFileUri.isNullOrEmpty()
                    || eachItemEntity.thumbnailFileUri != value.productItem?.thumbnailFileUri
                ) {
                    eachItemEntity.itemId?.let {
                        (rebuildDao ?: dao)?.updateItemCoverData(it, null)
                    }
                }

                var fullFilePath: String? = eachItemEntity.fullFilePath

                // When the server deviceId turns to Br001 and the row's was different, the row's
                // download is deleted without waiting for the result, errors included.
                // fullFilePath is cleared so the status below is not 0.
                val pdfDeRes = eachItemEntity.deviceId
                if ("Br001" != pdfDeRes && value.productItem?.deviceId == "Br001") {
                    eachItemEntity.itemId?.let { itemId ->
                        DownloadUseCase.deleteDownloadByItem(null, ItemId(itemId.toLong()))
                            .subscribe(
                                { },
                                { }
                            )
                        fullFilePath = null
                    }
                }

                // Status 0 means a file is present. Status 1 means purchased, not hidden and
                // re-downloadable. Status 2 covers everything else that is kept. A purchased,
                // not-hidden but not re-downloadable row, or a row whose server item has
                // isAvailable 0, is deleted instead.
                val aidStatus = if (fullFilePath?.isNotEmpty() == true) {//データ全ダウンロード済みの場合
                    0
                } else if (
                    value.contentsActual?.purchasedFoundFlag == "1"
                    && 2 != purchaseFlag
                ) {
                    if (value.isReDownLoadable) {//ダウンロード可
                        1
                    } else { // 再ダウンロード不可
                        // deleteItemSync returns the title id only when deleting this row emptied
                        // its title. The matching title is set to null so later rows and the
                        // returned ids do not use it.
                        val deletedItemId = deleteItemSync(
                            item = eachItemEntity
                        )
                        if (value.normalTitle?.titleId != null && value.normalTitle?.titleId == deletedItemId) {
                            value.normalTitle = null
                        }
                        if (value.privateTitle?.titleId != null && value.privateTitle?.titleId == deletedItemId) {
                            value.privateTitle = null
                        }
                        // Skips only this row; the remaining rows with the same aid are still
                        // processed.
                        return@forEach
                    }
                } else if (value.productItem?.isAvailable == 0) {
                    val deletedItemId = deleteItemSync(
                        item = eachItemEntity
                    )
                    if (value.normalTitle?.titleId != null && value.normalTitle?.titleId == deletedItemId) {
                        value.normalTitle = null
                    }
                    if (value.privateTitle?.titleId != null && value.privateTitle?.titleId == deletedItemId) {
                        value.privateTitle = null
                    }
                    return@forEach // アイテムDB更新はskip
                } else {
                    2
                }

                // A private row prefers the private title and a public row prefers the public one.
                // For example, privateFlg 1 with privateTitle 7 and normalTitle 3 gives 7; when
                // both are null, the row keeps its own titleId.
                val titleId = (if (eachItemEntity.privateFlg == 1) {
                    value.privateTitle?.titleId ?: value.normalTitle?.titleId
                } else {
                    value.normalTitle?.titleId ?: value.privateTitle?.titleId
                }) ?: eachItemEntity.titleId

                // Server values form the base, and the row's local fields such as file path,
                // sizes, times and ids are kept. value.productItem is overwritten, so for a second
                // row with the same aid, fields not passed here come from the first merged entity.
                value.productItem = createItemEntity(
                    baseEntity = value.productItem,
                    itemId = eachItemEntity.itemId,
                    titleId = titleId,
                    viewerType = eachItemEntity.viewerType,
                    fileSize = eachItemEntity.fileSize,
                    downloadTime = eachItemEntity.downloadTime,
                    browseStartTime = eachItemEntity.browseStartTime,
                    readType = eachItemEntity.readType,
                    downloadStatus = aidStatus,
                    filePath = eachItemEntity.filePath,
                    privateFlg = isPrivateFileExist,
                    kdrFmtType = eachItemEntity.kdrFmtType,
                    unPurchaseFlg = purchaseFlag,
                    fileId = eachItemEntity.fileId,
                    contentsUpdateTime = eachItemEntity.contentsUpdateTime,
                    licenseType = license,
                    purchaseDate = value.contentsActual?.purchasedDatetime
                )
                // アイテムDB更新
                value.productItem?.let { (rebuildDao ?: dao)?.updateItem(convertSymbolicFilePath(it)) }
            }
        } else {
            // アイテムDB更新
            val downloadStatus = if (value.contentsActual?.purchasedFoundFlag == "1"
                && 2 != purchaseFlag
            ) {
                // For a purchased, not-hidden item that cannot be re-downloaded, no row is
                // inserted. Titles created by addTitle in this pass are deleted so the DB returns
                // to its earlier state.
                if (value.isReDownLoadable) {
                    // ダウンロード可
                    1
                } else {
                    // 再ダウンロード不可
                    if (value.isNewTitle) {
                        // 元の状態に戻す
                        value.privateTitle?.titleId?.let { (rebuildDao ?: dao)?.deleteTitle(it) }
                        value.normalTitle?.titleId?.let { (rebuildDao ?: dao)?.deleteTitle(it) }
                    }
                    return false
                }
            } else if (value.productItem?.isAvailable == 0) {
                // Unavailable items are not inserted either, and newly created titles are removed
                // the same way.
                if (value.isNewTitle) {
                    // 元の状態に戻す
                    value.privateTitle?.titleId?.let { (rebuildDao ?: dao)?.deleteTitle(it) }
                    value.normalTitle?.titleId?.let { (rebuildDao ?: dao)?.deleteTitle(it) }
                }
                return false
            } else {
                // Status 2 applies to anything that is not both purchased and not hidden, for
                // example an item held only through unlimited.
                2
            }

            // The new row gets the max item id plus 1 and is linked to the public title, or to the
            // private title when there is no public one.
            value.productItem = createItemEntity(
                baseEntity = value.productItem,
                itemId = getNextItemId(rebuildDao),
                titleId = value.normalTitle?.titleId ?: value.privateTitle?.titleId,
                downloadStatus = downloadStatus,
                privateFlg = isPrivateFileExist,
                unPurchaseFlg = purchaseFlag,
                licenseType = license,
                purchaseDate = value.contentsActual?.purchasedDatetime
            )
            // The symbolic file path is converted before the insert, as in the update branch.
            value.productItem?.let { (rebuildDao ?: dao)?.insertItem(convertSymbolicFilePath(it)) }
        }
        // Every path that reaches this line has either updated or deleted existing rows, or
        // inserted a new one.
        return true
    }

    /**
     * Keeps at most one entry per titleId: an existing entry with the same id is removed and the
     * new entity is appended at the end.
     */
    private fun addUpdateTitleEntityList(value: ProcessingValue, titleEntity: Entities.TitleEntity) {
        val duplicationCheckTitleEntity = value.updateTitleEntityList.firstOrNull {
            it.titleId == titleEntity.titleId
        }
        if (duplicationCheckTitleEntity != null) {
            value.updateTitleEntityList.remove(duplicationCheckTitleEntity)
        }
        value.updateTitleEntityList.add(titleEntity)
    }

    /**
     * Returns a copy whose filePath is the result of conversionSymbolicFilePath. When that returns
     * null, the original filePath is kept.
     */
    private fun convertSymbolicFilePath(itemEntity: Entities.ItemEntity): Entities.ItemEntity {
        return createItemEntity(
            baseEntity = itemEntity,
            filePath = itemEntity.conversionSymbolicFilePath()
        )
    }

    // 引数がnullの項目はbaseEntityの値を引き継ぐ
    private fun createItemEntity(
        baseEntity: Entities.ItemEntity? = null,
        itemId: Int? = null,
        titleId: Int? = null,
        productsId: String? = null,
        divisionId: Int? = null,
        viewerType: String? = null,
        fileSize: Int? = null,
        contentsName: String? = null,
        contentsNameRead: String? = null,
        author: String? = null,
        authorRead: String? = null,
        renewableLimitedPeriod: Int? = null,
        renewableLimitedTerm: Int? = null,
        renewableLimitedNumber: Int? = null,
        downloadTime: Long? = null,
        browseStartTime: Long? = null,
        readType: Int? = null,
        subscriptionFlg: Int? = null,
        sampleFlg: Int? = null,
        downloadStatus: Int? = null,
        coverImage: ByteArray? = null,
        filePath: String? = null,
        views: Int? = null,
        renewableViews: Int? = null,
        performanceInfo: Int? = null,
        shortDescription: String? = null,
        privateFlg: Int? = null,
        kdrFmtType: Int? = null,
        unPurchaseFlg: Int? = null,
        iid: String? = null,
        fileId: String? = null,
        formatId: String? = null,
        contentsUpdateTime: String? = null,
        hasSample: Int? = null,
        isAvailable: Int? = null,
        isUnlimited: Int? = null,
        aid: String? = null,
        genreId: String? = null,
        genreName: String? = null,
        collectionIndex: Int? = null,
        isAdult: Int? = null,
        magazineName: String? = null,
        publisherName: String? = null,
        thumbnailFileUri: String? = null,
        envDeviceCount: Int? = null,
        envDownloadTerm: Int? = null,
        envUnlimitedExpireAt: Int? = null,
        envUnlimitedTerm: Int? = null,
        isEnvUnlimited: Int? = null,
        authorId: String? = null,
        collectionId: String? = null,
        deviceId: String? = null,
        isMagazineUnlimited: Int? = null,
        licenseType: Int? = null,
        price: Int? = null,
        categoryId: Int? = null,
        categoryName: String? = null,
        envExpireAt: String? = null,
        unlimitedPlayEndAt: String? = null,
        payAid: String? = null,
        unlimitedFrom: String? = null,
        unlimitedTo: String? = null,
        orgSalesFrom: Long? = null,
        discountedPrice: Int? = null,
        discountedAt: String? = null,
        discountedFrom: String? = null,
        purchaseDate: String? = null,
        labelName: String? = null,
        isTrialIncreased: Int? = null,
        isDownloadOnly: Int? = null,
        isValidated: Int? = null,
        salesFrom: String? = null,
        salesTo: String? = null,
        salesStopFrom: String? = null,
        salesStopTo: String? = null,
        unlimitedOnly: Int? = null
    ): Entities.ItemEntity {
        // Each argument wins over the base value. Because null means "inherit", this function
        // cannot clear a field, which is why covers are cleared through updateItemCoverData
        // instead. readType falls back to 0 when both are null.
        return Entities.ItemEntity(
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
            readType ?: baseEntity?.readType ?: 0,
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
            unlimitedOnly ?: baseEntity?.unlimitedOnly
        )
    }

    // 引数がnullの項目はbaseEntityの値を引き継ぐ
    private fun createTitleEntity(
        baseEntity: Entities.TitleEntity? = null,
        titleId: Int? = null,
        productsId: String? = null,
        titleName: String? = null,
        titleNameRead: String? = null,
        categoryId: String? = null,
        category: String? = null,
        genre: String? = null,
        authorId: String? = null,
        author: String? = null,
        authorRead: String? = null,
        publisher: String? = null,
        shortDescription: String? = null,
        coverImage: ByteArray? = null,
        shelfId: Int? = null,
        readType: Int? = null,
        privateFlg: Int? = null,
        titleOrder: Int? = null,
        readDate: Long? = null,
        thumbnailFileUri: String? = null,
        collectionId: String? = null,
        isCompleted: String? = null,
        magazineCategoryId: String? = null,
        magazineCategory: String? = null,
        grayoutFlg: Int? = null,
        labelName: String? = null,
        magazineName: String? = null,
        followStatus: Int? = null,
        isUnlimited: Int? = null,
        hasExpiredItem: Int? = null,
        orgSalesFrom: Long? = null,
        browseStartTime: Long? = null,
        purchaseDate: String? = null
    ): Entities.TitleEntity {
        // Same inherit-on-null rule as createItemEntity, with no default for any field.
        return Entities.TitleEntity(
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
            purchaseDate ?: baseEntity?.purchaseDate
        )
    }

    /**
     * Deletes every local row for each aid through deleteItemSync; a null or empty list does
     * nothing.
     */
    private fun deleteItem(aidList: List<String>?) {
        if (!aidList.isNullOrEmpty()) {
            for (aid in aidList) {
                dao?.getItemByAidSync(aid)?.forEach {
                    deleteItemSync(it)
                }
            }
        }
    }

    // 削除後タイトルが空になった場合は削除したタイトルIDを、それ以外は-1を返す
    private fun deleteItem(item: Entities.ItemEntity): Single<Int> {
        // Deletes in this order: the file, the item row, the read positions and annotations for
        // its fileId, the download, and the license. It then checks whether the title still has
        // items.
        return Single.create { emitter ->
            val itemId = item.itemId
            // An item without an id deletes nothing and reports -1.
            if (itemId == null) {
                emitter.onSuccess(-1)
                return@create
            }
            item.fullFilePath?.let {
                FileRepositoryImpl.deleteFile(it)
            }
            dao?.deleteItem(itemId.toLong())
            if (!item.fileId.isNullOrEmpty()) {
                dao?.deleteReadEndPosByFileId(item.fileId)
                dao?.deleteAnnotation(item.fileId)
            }
            // The download deletion is started without waiting, and its errors are ignored.
            DownloadUseCase.deleteDownloadByItem(
                itemId = ItemId(itemId.toLong())
            ).subscribe(
                { },
                { }
            )
            dao?.deleteLicenseByItemId(itemId)
            // A missing titleId is looked up as -1.
            val titleId = item.titleId ?: -1
            val itemCountList = dao?.getItemListByTitleId(titleId)
            // If items remain, the title is refreshed and -1 is emitted. Otherwise the title is
            // deleted and its id is emitted, which lets addItem drop a title it was still holding.
            if (!itemCountList.isNullOrEmpty()) {
                titleImageRefresh(titleId.toLong())
                emitter.onSuccess(-1)
            } else {
                dao?.deleteTitle(titleId)
                emitter.onSuccess(titleId)
            }
        }
    }

    /**
     * Runs deleteItem on the io scheduler and blocks for its result. Any exception leaves the
     * result at -1, the same value as "title kept".
     */
    @Synchronized
    private fun deleteItemSync(item: Entities.ItemEntity): Int {
        var result = -1
        try {
            result = deleteItem(item)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .blockingGet()!!
        } catch (e: Exception) {
        }
        return result
    }

    // 購入:1、読み放題:2、雑誌読み放題:4 を合算する。非表示の場合は0
    private fun getLicense(contentInfo: GetContentsObtainActualResponse.RetrievedData.ContentsInfo): Int {
        // Sums 1 for purchased, 2 for unlimited and 4 for magazine unlimited; for example,
        // purchased plus magazine unlimited gives 5. hiddenFlag 1 gives 0, but a null hiddenFlag
        // counts as not hidden here, unlike purchaseFlag in addItem, which requires 0.
        if (contentInfo.hiddenFlag != 1) {
            var license = if (contentInfo.purchasedFoundFlag == "1") 1 else 0
            if (contentInfo.unlimitedFoundFlag == "1") {
                license += 2
            }
            return if (contentInfo.magazineUnlimitedFoundFlag == "1") license + 4 else license
        }
        return 0
    }

    private fun getNextItemId(rebuildDao: Dao?): Int {
        // Returns 1 for an empty table or a null dao; for example, a max id of 41 gives 42. Rows
        // must be inserted before the next call, or the same id is returned twice.
        val maxItemId = (rebuildDao ?: dao)?.getMaxItemId() ?: return 1
        return 1 + maxItemId
    }

    private fun getNextTitleId(rebuildDao: Dao?): Int {
        // Same rule for title ids; addTitle inserts each title before it asks for the next id.
        val maxTitleId = (rebuildDao ?: dao)?.getMaxTitleId() ?: return 1
        return 1 + maxTitleId
    }

    /**
     * Uses the Dl001 device entry, or the Br001 entry when there is none. A missing entry or a
     * flag other than 1 returns false.
     */
    private fun isReDownload(contentInfo: ProductItemInfo.ContentInfo): Boolean {
        val deviceInfo =
            contentInfo.deviceInfoList?.firstOrNull { it.deviceId == "Dl001" }
                ?: contentInfo.deviceInfoList?.firstOrNull { it.deviceId == "Br001" }
        return deviceInfo?.isReDownloadable == 1
    }

    private fun isUncategorizedTitle(titleEntity: Entities.TitleEntity?): Boolean {
        // A null title is never Z9999, so this returns false for it.
        return titleEntity?.categoryId == "Z9999"
    }

    /**
     * Moves every item from itemTitleEntity to currentTitleEntity and then deletes
     * itemTitleEntity. Nothing happens when either title or its id is null, or when both ids are
     * equal.
     */
    private fun repairTitle(
        currentTitleEntity: Entities.TitleEntity?,
        itemTitleEntity: Entities.TitleEntity?
    ) {
        currentTitleEntity ?: return
        itemTitleEntity ?: return
        if (currentTitleEntity.titleId == null
            || itemTitleEntity.titleId == null
            || currentTitleEntity.titleId == itemTitleEntity.titleId
        ) {
            return
        }
        val currentTitleId = currentTitleEntity.titleId
        val currentName = currentTitleEntity.titleName.toString()
        LogUtils.logMessage(
            "saveBookInfoSkb : change title_id id = $currentTitleId titleName = $currentName"
        )
        // Uses dao even when a rebuildDao was passed in.
        dao?.getItemListByTitleId(itemTitleEntity.titleId)?.forEach {
            dao?.updateItem(
                createItemEntity(
                    baseEntity = it,
                    titleId = currentTitleEntity.titleId,
                    filePath = it.conversionSymbolicFilePath()
                )
            )
        }
        LogUtils.logMessage("saveBookInfoSkb : delete title ${itemTitleEntity.titleId}")
        dao?.deleteTitle(itemTitleEntity.titleId)
    }

    /**
     * For each local row with this aid, joins its title to the title of the item's collection. A
     * title without a collection id, outside Z9999, is merged into the existing collection title
     * with the same privateFlg, or gets the collection id stamped on when no such title exists.
     */
    @Synchronized
    private fun repairTitleAndCollection(procValue: ProcessingValue, rebuildDao: Dao?) {
        LogUtils.logMessage("saveBookInfoSkb : mFirmRepairDb is true")
        val titleEntityPublic = procValue.productTitle?.collectionId?.let {
            (rebuildDao ?: dao)?.getTitleByCollectionId(it, 0)
        }
        val titleEntityPrivate = procValue.productTitle?.collectionId?.let {
            (rebuildDao ?: dao)?.getTitleByCollectionId(it, 1)
        }
        // Removes one occurrence of the aid from errorRebuildAidList for each stored row with that
        // aid.
        procValue.productItem?.aid?.let { (rebuildDao ?: dao)?.getItemByAidSync(it) }?.forEach { itemEntity ->
            procValue.errorRebuildAidList.remove(
                procValue.errorRebuildAidList.firstOrNull { it == procValue.productItem?.aid }
            )
            val titleEntity = itemEntity.titleId?.let {
                (rebuildDao ?: dao)?.getTitleByTitleId(it.toLong())
            }

            // Skips rows with no title and titles that already have a collection id; the Z9999
            // check comes next.
            titleEntity ?: return@forEach
            if (titleEntity.collectionId.orEmpty().isNotEmpty())
                return@forEach

            if (isUncategorizedTitle(titleEntity)) {
                LogUtils.logMessage("saveBookInfoSkb : isUncategorizedTitle == true")
                return@forEach
            }

            // Collection titles are looked up once before the loop, so every row compares against
            // the same public and private pair.
            val currentTitleEntity = if (titleEntity.privateFlg == 0) titleEntityPublic else titleEntityPrivate
            if (currentTitleEntity != null) {
                repairTitle(
                    currentTitleEntity = currentTitleEntity,
                    itemTitleEntity = titleEntity
                )
                return@forEach
            }
            LogUtils.logMessage("saveBookInfoSkb : TitleEntity .collectionId is null")
            (rebuildDao ?: dao)?.updateTitle(
                createTitleEntity(
                    baseEntity = titleEntity,
                    collectionId = procValue.productItem?.collectionId
                )
            )
        }
    }

    /**
     * Cuts the list into consecutive views of count elements; for example, size 7 with count 3
     * gives [0,3), [3,6) and [6,7). count must be above zero, because start advances by count.
     */
    private fun <T> splitList(list: List<T>, count: Int): List<List<T>> {
        val result = ArrayList<List<T>>()
        var start = 0
        while (start < list.size) {
            var end = start + count
            if (end > list.size) {
                end = list.size
            }
            result.add(list.subList(start, end))
            start = end
        }
        return result
    }

    /**
     * Rebuilds one title's extension fields after one of its items was deleted; nothing happens if
     * the title or the new entity is null.
     */
    private fun titleImageRefresh(titleId: Long) {
        LogUtils.logMessage("titleImageRefresh")
        val titleEntity = dao?.getTitleByTitleId(titleId) ?: return
        val memberStatus = downloaderRepository.getMemberStatus()
        val newTitleEntity =
            downloaderRepository.setTitleExtensionFromTitleId(titleEntity, memberStatus, Date()) ?: return
        dao?.updateTitle(newTitleEntity)
    }
}
