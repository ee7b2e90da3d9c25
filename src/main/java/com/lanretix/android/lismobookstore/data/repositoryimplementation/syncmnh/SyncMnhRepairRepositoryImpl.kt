/*
 * Repairs the local database from a parsed book file by matching on aid rather than file path, and
 * removes downloaded items that are no longer purchased. loadEntityToDb first settles a title id
 * by aid, then by private flag, and otherwise by inserting a new title. It then inserts the item
 * or refreshes a stored item that has no file path yet. cleanupDb follows the same keep-or-delete
 * rule as SyncMnhFixedRepositoryImpl, but it walks downloaded items and skips the delete call when
 * there are none. The remaining members pass straight through to the shared
 * SyncMnhCommonRepositoryImpl object.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh

import android.content.Context
import app.model.ParseData
import app.repository.BookEntityRepository
import app.repository.CacheCleaner
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import java.io.File

class SyncMnhRepairRepositoryImpl(
    val context: Context
): CacheCleaner {
    private val repairRepository: BookEntityRepository =
        SyncMnhCommonRepositoryImpl
    /**
     * Unlike the fixed variant, a title is always resolved or created before the item is looked
     * at, so the item write always has a titleId.
     */
    override fun loadEntityToDb(parseData: ParseData): Dao? {
        val titleData =
            repairRepository.convertTitleEntity(context, parseData)
        val itemData = repairRepository.convertItemEntity(parseData)
        try {
            //Get title data by aid
            val titleDataSourceByAid = itemData.aid?.let { repairRepository.getTitleByAid(it) }

            //Check title by private flag
            val titleId =
                if (titleDataSourceByAid == null) {
                    val titleDataSourceByPrivateFlag = itemData.privateFlg?.let { repairRepository.getTitleByPrivateFlag(it) }

                    if (titleDataSourceByPrivateFlag == null) {
                        // A null insert result falls back to title id 0, and the item is still
                        // written with it.
                        repairRepository.insertTitle(titleData)?.toInt() ?: 0
                    } else {
                        titleDataSourceByPrivateFlag.titleId ?: 0
                    }
                } else {
                    titleDataSourceByAid.titleId ?: 0
                }

            //Get item data by aid
            val itemDataSourceByAid =
                try {
                    // Waits synchronously for the lookup; any exception it throws is treated as no
                    // stored item, which leads to an insert below.
                    itemData.aid?.let { repairRepository.getItemByAid(it).blockingGet() }
                } catch (exception: Exception) {
                    null
                }

            // No stored item has this aid, so the parsed item is inserted under the resolved
            // title.
            if (itemDataSourceByAid == null) {
                //Insert Item data
                val itemEntiy = repairRepository.createItemEntity(
                    itemData,
                    titleId = titleId
                )
                repairRepository.insertItem(itemEntiy)
            } else {
                val filePath = itemDataSourceByAid.filePath
                // Only stored items still lacking a file path are refreshed. The stored row is the
                // base, and the parsed file overlays its contents, download and license fields.
                // Items that already have a file path are left unchanged.
                if (filePath.isNullOrEmpty()){
                    //Update Item data
                    val itemEntiy = repairRepository.createItemEntity(
                        itemDataSourceByAid,
                        titleId = titleId,
                        fileSize = itemData.fileSize,
                        contentsName = itemData.contentsName,
                        contentsNameRead = itemData.contentsNameRead,
                        author = itemData.author,
                        authorRead = itemData.authorRead,
                        downloadTime = itemData.downloadTime,
                        readType = itemData.readType,
                        sampleFlg = itemData.sampleFlg,
                        downloadStatus = itemData.downloadStatus,
                        filePath = itemData.filePath,
                        privateFlg = itemData.privateFlg,
                        kdrFmtType = itemData.kdrFmtType,
                        unPurchaseFlg = itemData.unPurchaseFlg,
                        fileId = itemData.fileId,
                        aid = itemData.aid,
                        licenseType = itemData.licenseType
                    )
                    repairRepository.updateItem(itemEntiy)
                }

            }
        } catch (e: Exception) {
            LogUtils.printError(e)
        }

        // Returns null on every path, whether or not anything was written.
        return null
    }

    /**
     * A file that cannot be parsed returns null without touching the database.
     */
    override fun loadEntityToDb(fileName: String): Dao? {
        val parseData =
            repairRepository.parseFile(File(fileName))
        return if (parseData == null) null else loadEntityToDb(
            parseData
        )
    }

    override fun cleanupDb(purchasedAidList: List<AId>) {
        val deletingItemIdList: MutableList<String> = ArrayList()
        val deletingTitleIdList: MutableList<Int> = ArrayList()
        val deletingAidList: MutableList<String> = ArrayList()
        // A null or empty downloaded list means nothing is deleted and deleteItemAndTitleInDB is
        // not called.
        repairRepository.getItemListDownloaded()
            ?.let { itemEntityList ->
                if (itemEntityList.isNotEmpty()) {
                    itemEntityList.forEach { itemEntity ->
                        for (aid in purchasedAidList) {
                            if (aid.value == itemEntity.aid) {
                                repairRepository.getBookLicenseInfo(
                                    itemEntity,
                                    true
                                )
                                // Skips to the next item once a purchased aid matches, after its
                                // license info has been fetched.
                                return@forEach
                            }
                        }

                        // Collects ids for deletion; a null titleId or aid is simply left out of
                        // its list.
                        deletingItemIdList.add(itemEntity.itemId.toString())
                        itemEntity.titleId?.let { deletingTitleIdList.add(it) }
                        itemEntity.aid?.let { deletingAidList.add(it) }
                    }

                    repairRepository.deleteItemAndTitleInDB(
                        context,
                        deletingItemIdList,
                        deletingTitleIdList,
                        deletingAidList
                    )
                }
            }
    }

    override fun cancel(isForcedForRepair: Boolean) {
        repairRepository.cancel(isForcedForRepair)
    }

    override val isCancel: Boolean
        get() = repairRepository.isCancel

    override fun deleteThumbnailCache(): Completable {
        return repairRepository.deleteThumbnailCache(context)
    }

    override fun cleanupAndGetFileList(path: String): List<File> {
       return repairRepository.cleanupAndGetFileList(path)
    }
}
