/*
 * Rebuilds book records into a separate Room database by parsing a book file into title and item
 * entities, then inserting or upserting them through a lazily opened DAO. Parsing, conversion,
 * item lookups, cleanup and cancellation are delegated to SyncMnhCommonRepositoryImpl, while title
 * lookups and every write in loadEntityToDb use the rebuild database. loadEntityToDb returns the
 * rebuild DAO only when the write counts as a success, so callers read a non-null return as
 * success.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import app.model.ParseData
import io.reactivex.rxjava3.core.Completable
import app.repository.CacheCleaner
import app.repository.BookEntityRepository
import app.util.LogUtils
import java.io.File

/**
 * データベース再構築用 CacheCleaner 実装
 *
 * 他のリポジトリの関数呼び出しについては、[SyncMnhCommonRepositoryImpl]に委譲しています。
 *
 * @param context コンテキスト
 */
class SyncMnhRebuildRepositoryImpl(
    val context: Context
) : CacheCleaner {

    // 再構築中のデータベース（lismobookstore2.db）へのDAO
    val rebuildDao: Dao by lazy {
        // The database is opened on the first access to rebuildDao and the same DAO is reused
        // afterwards; TRUNCATE mode uses a rollback journal rather than write-ahead logging.
        Room.databaseBuilder(context, Database::class.java, "lismobookstore2.db")
            .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .build().lismoBookStoreDao
    }

    val repairRepository: BookEntityRepository = SyncMnhCommonRepositoryImpl

    override fun loadEntityToDb(fileName: String): Dao? {
        // A file the parser cannot turn into ParseData yields null, the same result as a failed
        // write.
        val parseData = repairRepository.parseFile(File(fileName)) ?: return null

        return loadEntityToDb(parseData)
    }

    override fun loadEntityToDb(parseData: ParseData): Dao? {
        // 1. ParseDataからEntityを作成
        val titleEntity = repairRepository.convertTitleEntity(context, parseData)
        val itemEntity = repairRepository.convertItemEntity(parseData)

        // 2. 重複チェックとEntityコンバート処理
        val result = try {
            // An item is matched by its converted symbolic file path first, and by AID through
            // getItemByAidAndNoFilePath only when there is no path or no match.
            val existItem = itemEntity.conversionSymbolicFilePath()?.let {
                repairRepository.getItemByFilePath(it)
            } ?: itemEntity.aid?.let { aid ->
                repairRepository.getItemByAidAndNoFilePath(aid)
            }

            // The first title lookup needs both titleId and privateFlg from the parsed title;
            // otherwise, or when it finds nothing, a title with the item's privateFlg is used.
            val existTitle = (if (titleEntity.titleId != null && titleEntity.privateFlg != null) {
                // 再構築中のtitleテーブルから取得するため、rebuildDaoを指定
                rebuildDao.getTitleByIdAndPrivateFlag(titleEntity.titleId!!, titleEntity.privateFlg!!)
            } else {
                null
            }) ?: itemEntity.privateFlg?.let {
                // 再構築中のtitleテーブルから取得するため、rebuildDaoを指定
                rebuildDao.getTitleByPrivateFlag(it)
            }

            if (existItem == null && existTitle == null) {

                // Example: a new title parsed with privateFlg 1 is stored as a copy with
                // privateFlg 3, and if insertTitle returns row id 12 the new item gets titleId 12.
                val isGroupTitle = titleEntity.privateFlg == 1
                val newTitleEntity =
                    if (isGroupTitle) repairRepository.createTitleEntity(titleEntity, privateFlg = 3) else titleEntity
                val titleId = rebuildDao.insertTitle(newTitleEntity)
                val newItemEntity =
                    repairRepository.createItemEntity(itemEntity, titleId = titleId.toInt())
                val resultItem =
                    rebuildDao.insertItem(SyncMnhCommonRepositoryImpl.convertSymbolicFilePath(newItemEntity))
                // A non-positive insert result becomes 0L so that the final check treats it as a
                // failure.
                if (resultItem > 0) {
                    resultItem
                } else {
                    0L
                }
            } else {
                // When both exist, the parsed item is upserted unchanged and keeps whatever
                // titleId it already carries.
                if (existItem != null && existTitle != null) {
                    rebuildDao.upsertItem(SyncMnhCommonRepositoryImpl.convertSymbolicFilePath(itemEntity))
                } else {
                    if (existItem == null) {
                        // Only the title exists, so the new item is attached to that title's
                        // titleId.
                        val newItemEntity =
                            repairRepository.createItemEntity(itemEntity, titleId = existTitle?.titleId)
                        rebuildDao.insertItem(SyncMnhCommonRepositoryImpl.convertSymbolicFilePath(newItemEntity))
                    } else {
                        val titleId = rebuildDao.insertTitle(titleEntity)
                        val newItemEntity =
                            repairRepository.createItemEntity(itemEntity, titleId = titleId.toInt())
                        rebuildDao.upsertItem(SyncMnhCommonRepositoryImpl.convertSymbolicFilePath(newItemEntity))
                        // この場合は成功としない
                        0L
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookups or writes is logged and counted as a failure.
            LogUtils.printError(e)
            // エラー時はrebuildDaoを返さない
            0L
        }

        return if (result > 0) rebuildDao else null
    }

    override fun deleteThumbnailCache(): Completable =
        repairRepository.deleteThumbnailCache(context)

    override fun cleanupAndGetFileList(path: String): List<File> =
        repairRepository.cleanupAndGetFileList(path)


    override fun cleanupDb(purchasedAidList: List<AId>) {
        // Item IDs, title IDs and AIDs are gathered into three lists and handed to the common
        // repository in a single delete call.
        val deleteList = mutableListOf<String>()
        val deleteTitleList = mutableListOf<Int>()
        val deleteAidList = mutableListOf<String>()

        // ダウンロード済みアイテムリストを取得
        val itemListDownloaded = repairRepository.getItemListDownloaded()
        // Nothing is deleted when there are no downloaded items, even if the purchase list is
        // empty.
        if (itemListDownloaded.isNullOrEmpty()) return
        itemListDownloaded.forEach { itemEntity ->
            // 購入済みリストに存在するAIDは削除対象外
            if (purchasedAidList.any { it.value == itemEntity.aid }) return@forEach

            // 削除用リストに追加
            deleteList.add(itemEntity.itemId.toString())
            itemEntity.titleId?.let { deleteTitleList.add(it) }
            itemEntity.aid?.let { deleteAidList.add(it) }
        }

        // 非購入書籍を削除
        repairRepository.deleteItemAndTitleInDB(
            context,
            deleteList,
            deleteTitleList,
            deleteAidList
        )
    }

    override fun cancel(force: Boolean) =
        repairRepository.cancel(force)

    override val isCancel: Boolean
        get() = repairRepository.isCancel
}
