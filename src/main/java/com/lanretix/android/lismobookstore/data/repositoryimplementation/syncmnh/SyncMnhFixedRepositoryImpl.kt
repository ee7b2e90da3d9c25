/*
 * Writes one parsed book file into the local database by reconciling it with stored rows, and
 * removes stored entries that are no longer purchased. loadEntityToDb(fileName) parses the file
 * and passes the ParseData to loadEntityToDb(parseData). That method looks up an existing item and
 * title, then inserts, updates or deletes depending on which of the two were found. cleanupDb
 * keeps items whose aid appears in the purchased list and deletes the rest together with their
 * titles. Every member delegates to the shared SyncMnhCommonRepositoryImpl object, so cancellation
 * and cache cleanup go through that same object.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh

import android.content.Context
import app.model.ParseData
import app.repository.BookEntityRepository
import app.repository.CacheCleaner
import app.util.LogUtils
import app.util.LogUtils.logMessage
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import java.io.File

class SyncMnhFixedRepositoryImpl(
    val context: Context
) : CacheCleaner {
    /**
     * Refers to the SyncMnhCommonRepositoryImpl object itself rather than a new instance, so any
     * state it holds, such as the flag behind isCancel, is shared with its other users.
     */
    val repairRepository : BookEntityRepository = SyncMnhCommonRepositoryImpl

    /**
     * Matches the parsed item first by file path and then by an aid whose stored row has no file
     * path. It matches the title first by title id and then by private flag. Those two lookup
     * results choose one of four branches.
     */
    override fun loadEntityToDb(parseData: ParseData): Dao? {
        // Holds the insert or update result only for the log line at the end; 0 means nothing was
        // written or the call returned null.
        var ret = 0L
        val titleEntity = repairRepository.convertTitleEntity(context, parseData)
        val itemEntity =
            repairRepository.convertItemEntity(parseData)

        // Any exception from the lookups or writes is logged and swallowed, so the method still
        // reaches the log line and returns null.
        try {

            //Get item by file path
            val itemDataSourceByFilePath =
                itemEntity.filePath?.let { repairRepository.getItemByFilePath(it) }

            //Get item by aid when no item was found by file path
            val itemDataSource = itemDataSourceByFilePath
                ?: itemEntity.aid?.let { repairRepository.getItemByAidAndNoFilePath(it) }

            //Get title by title id
            val titleDataSourceByMhnId =
                titleEntity.titleId?.let {
                    repairRepository.getTitleSync(
                        it
                    )
                }

            //Get title by private flag when no title was found by title id
            val titleDataSource =
                if (titleDataSourceByMhnId == null) {
                    itemEntity.privateFlg?.let {
                        repairRepository.getTitleByPrivateFlag(
                            it
                        )
                    }
                } else titleDataSourceByMhnId

            // Neither item nor title is stored yet, so the title is inserted first and its new row
            // id becomes the item's titleId.
            if (itemDataSource == null && titleDataSource == null) {
                //Insert title data
                val resInsertTitle = repairRepository.insertTitle(titleEntity)

                // A null or non-positive title id stops here, before any item is inserted, so no
                // item is written under an unusable title.
                if (resInsertTitle == null || resInsertTitle <= 0) {
                    return null
                }

                //Insert Item data
                val itemEntiy = repairRepository.createItemEntity(
                    itemEntity,
                    titleId = resInsertTitle.toInt()
                )

                val resInsertItem = repairRepository.insertItem(itemEntiy)

                ret = if (resInsertItem != null) {
                    resInsertItem.toLong()
                } else {
                    0L
                }
            }else if (itemDataSource != null && titleDataSource != null) {
                val aid = itemDataSource.aid
                val collectionId = itemDataSource.collectionId
                // The stored item already has both an aid and a collectionId, so the parsed entity
                // overwrites it as it is.
                if (!aid.isNullOrEmpty()
                    && !collectionId.isNullOrEmpty()) {
                    val resUpdate = repairRepository.updateItem(itemEntity)

                    ret = if (resUpdate != null) {
                        resUpdate.toLong()
                    } else {
                        0L
                    }
                }
                else{
                    // The stored row is incomplete and the parsed data brings no aid to complete
                    // it, so the stored item is deleted instead of updated.
                    if (itemEntity.aid.isNullOrEmpty()) {
                        repairRepository.deleteItem(itemDataSource)
                    } else {
                        // Builds the update from the parsed item but keeps the stored row's ids
                        // and local state, such as download status, views, browse time and license
                        // periods, so a re-sync does not reset them.
                        val newItem = repairRepository.createItemEntity(
                            itemEntity,
                            itemId = itemDataSource.itemId,
                            titleId = itemDataSource.titleId,
                            fileSize = itemDataSource.fileSize,
                            renewableLimitedPeriod = itemDataSource.renewableLimitedPeriod,
                            renewableLimitedTerm = itemDataSource.renewableLimitedTerm,
                            renewableLimitedNumber = itemDataSource.renewableLimitedNumber,
                            downloadTime = itemDataSource.downloadTime,
                            browseStartTime = itemDataSource.browseStartTime,
                            readType = itemDataSource.readType,
                            subscriptionFlg = itemDataSource.subscriptionFlg,
                            sampleFlg = itemDataSource.sampleFlg,
                            downloadStatus = itemDataSource.downloadStatus,
                            views = itemDataSource.views,
                            privateFlg = itemDataSource.privateFlg,
                            kdrFmtType = itemDataSource.kdrFmtType,
                            unPurchaseFlg = itemDataSource.unPurchaseFlg,
                            contentsUpdateTime = itemDataSource.contentsUpdateTime,
                            isUnlimited = itemDataSource.isUnlimited,
                            isAdult = itemDataSource.isAdult,
                            envDeviceCount = itemDataSource.envDeviceCount,
                            envDownloadTerm = itemDataSource.envDownloadTerm,
                            envUnlimitedExpireAt = itemDataSource.envUnlimitedExpireAt,
                            envUnlimitedTerm = itemDataSource.envUnlimitedTerm,
                            isEnvUnlimited = itemDataSource.isEnvUnlimited
                        )
                        val resUpdate = repairRepository.updateItem(newItem)

                        ret = if (resUpdate != null) {
                            resUpdate.toLong()
                        } else {
                            0L
                        }
                    }
                }
            } else {
                // Exactly one of item and title was found; a missing item is inserted under the
                // found title's id.
                if (itemDataSource == null) {
                    //Insert Item data
                    val itemEntiy =
                        repairRepository.createItemEntity(
                            itemEntity,
                            titleId = titleDataSource?.titleId
                        )

                    val resInsertItem = repairRepository.insertItem(itemEntiy)

                    ret = if (resInsertItem != null) {
                        resInsertItem.toLong()
                    } else {
                        0L
                    }
                } else {
                    // The item exists but no title matched, so a title is inserted and the item is
                    // re-linked to it.
                    val resInsertTitle = repairRepository.insertTitle(titleEntity)

                    // A null insert result becomes title id 0, and the item is still updated with
                    // that id.
                    val titleId = (resInsertTitle ?: 0L).toInt()

                    //Update item data
                    repairRepository.updateItem(
                        repairRepository.createItemEntity(
                            itemEntity,
                            titleId = titleId
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            LogUtils.printError(exception)
        }
        logMessage("loadEntityToDb() : ret = $ret")
        // Returns null on every path, including success; callers get no entity back.
        return null
    }

    /**
     * An unparsable file returns null before the database is touched.
     */
    override fun loadEntityToDb(fileName: String): Dao? {
        val parseData: ParseData =
            repairRepository.parseFile(File(fileName))
                ?: return null
        return loadEntityToDb(parseData)
    }

    override fun cleanupDb(purchasedAidList: List<AId>) {
        val deletingItemIdList: MutableList<String> = ArrayList()
        val deletingTitleIdList: MutableList<Int> = ArrayList()
        val deletingAidList: MutableList<String> = ArrayList()
        // Only items without a file path are checked; the list is non-null asserted, so a null
        // result throws here.
        repairRepository.getItemListNotFilePath()!!.forEach { itemEntity ->
            for (aid in purchasedAidList) {
                // An item whose aid is in the purchased list has its license info fetched and is
                // kept.
                if (aid.value == itemEntity.aid) {
                    repairRepository.getBookLicenseInfo(
                        itemEntity,
                        true
                    )
                    // Acts as a continue: it skips the deletion bookkeeping for this kept item and
                    // moves on to the next one.
                    return@forEach
                }
            }

            // Item ids are collected as strings, while title ids stay Int; null titleIds and aids
            // are skipped, so the three lists can differ in length.
            deletingItemIdList.add(itemEntity.itemId.toString())
            itemEntity.titleId?.let { deletingTitleIdList.add(it) }
            itemEntity.aid?.let { deletingAidList.add(it) }
        }

        // Called even when all three lists are empty.
        repairRepository.deleteItemAndTitleInDB(
            context,
            deletingItemIdList,
            deletingTitleIdList,
            deletingAidList
        )
    }

    /**
     * Forwards to the shared object, so isCancel reflects the flag on that object.
     */
    override fun cancel(isForcedForRepair: Boolean) {
        repairRepository.cancel(isForcedForRepair)
    }

    override val isCancel: Boolean
        get() = repairRepository.isCancel

    override fun deleteThumbnailCache(): Completable {
        return repairRepository.deleteThumbnailCache(context)
    }

    override fun cleanupAndGetFileList(path: String): List<File> = repairRepository.cleanupAndGetFileList(path)
}
