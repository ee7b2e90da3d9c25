/*
 * Forwards shelf queries, inserts and deletes to the DAO returned by getDao(). When no DAO is
 * available, it returns an empty list, a completed Completable, null or an error Single instead.
 * The reactive getShelfList variants first load shelf rows. For each row they then zip that row's
 * relation queries into a Shelf domain object and collect the results into one list.
 * getShelfList(item, title) starts from the shelves in the item's category and keeps only those
 * that pass the keyword, read-state, download-state and extra-state checks, in that order; the
 * keyword and extra checks make further DAO queries for each shelf.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ShelfEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles
import io.reactivex.rxjava3.kotlin.toObservable
import app.model2.ShelfId
import app.repository.ShelfDao
import app.constant.ReadingStatus
import app.util.KanaTextConverter

/**
 * 書棚管理DAO呼び出し
 */
object ShelfRepositoryImpl : ShelfDao, BaseRepository() {

    /**
     * These overrides use a safe call on getDao(), so without a DAO they do nothing or return
     * null.
     */
    override fun deleteAllShelf() {
        getDao()?.deleteAllShelf()
    }

    override fun deleteShelf(shelfId: ShelfId) {
        getDao()?.deleteShelf(listOf(shelfId.value))
    }

    override fun getShelf(shelfId: ShelfId): ShelfEntity? {
        return getDao()?.getShelf(shelfId.value)
    }

    override fun getShelfList(status: Int): Single<List<Shelf>> {
        val localDao = getDao() ?: return Single.just(emptyList())
        return localDao.queryShelfList(status).flatMap {
            it.toObservable().flatMapSingle { shelf ->
                val shelfId = shelf.shelfId ?: -1
                // zip emits only once all three relation Singles succeed; if any one fails, the
                // whole list Single fails. flatMapSingle merges the zipped results as each one
                // completes, so the list order follows completion order rather than a guaranteed
                // row order.
                Singles.zip(
                    localDao.queryShelfCategoryRelation(shelfId),
                    localDao.queryShelfKeywordRelation(shelfId),
                    localDao.queryShelfTitleCollectionIdRelation(shelfId)
                ) { categories, includeKeywordList, titleList ->
                    val collectionIdList = titleList.map { id -> CollectionId(id) }
                    val categoryList = categories.map { category -> Category(category) }
                    Shelf(shelf, collectionIdList, includeKeywordList, categoryList)
                }
            }.toList()
        }
    }

    override fun getShelfListByType(shelfType: Shelf.ShelfType): List<ShelfEntity> {
        return getDao()?.getShelfByType(shelfType.value) ?: emptyList()
    }

    override fun getShelfUuid(shelfId: ShelfId): String? {
        return getDao()?.getShelfUuid(shelfId.value)
    }

    /**
     * Without a DAO this reports completion even though nothing was written.
     */
    fun insert(shelfEntity: ShelfEntity): Completable {
        return getDao()?.insert(shelfEntity) ?: Completable.complete()
    }

    /**
     * With no DAO it fails with the same exception type that Room's RxJava Single emits for an
     * empty result, so callers can handle both cases the same way.
     */
    override fun queryDirectoryIdMatchShelf(directoryId: Int): Single<ShelfEntity> {
        return getDao()?.queryDirectoryIdMatchShelf(directoryId) ?: Single.error(
            EmptyResultSetException("")
        )
    }

    override fun getShelfList(shelfType: Shelf.ShelfType, privateFlg: Int): Single<List<Shelf>> {
        val localDao = getDao() ?: return Single.just(emptyList())
        return localDao.queryShelfList(shelfType.value, privateFlg).flatMap {
            it.toObservable().flatMapSingle { shelf ->
                val shelfId = shelf.shelfId ?: -1
                // Unlike the status variant, this one never queries title collection IDs, so it
                // issues two relation queries per shelf instead of three.
                Singles.zip(
                    localDao.queryShelfCategoryRelation(shelfId),
                    localDao.queryShelfKeywordRelation(shelfId)
                ) { categories, includeKeywordList ->
                    val categoryList = categories.map { category -> Category(category) }
                    // コレクションIDリストは既定値のまま
                    Shelf(shelf, includeKeywordList = includeKeywordList, categoryList = categoryList)
                }
            }.toList()
        }
    }

    override fun getShelfList(): List<ShelfEntity>? {
        return getDao()?.getAppShelf()
    }

    fun getShelfList(item: ItemEntity, title: TitleEntity): List<ShelfEntity> {
        return getDao()?.run {
            // A null categoryId is queried as 0.
            val categoryMatchList = getShelfListByCategory(item.categoryId ?: 0)
            // If the category query returns null, the run block yields null and the elvis below
            // returns an empty list.
            categoryMatchList?.let {
                categoryMatchList.filter {
                    // Each filter sees only the shelves that passed the previous one. A shelf with
                    // a null shelfId is dropped here.
                    it.shelfId?.let { id -> checkMatchKeyword(id, title) } ?: false
                }.filter {
                    checkMatchReadType(it.directoryFilterReadType, item.readType)
                }.filter {
                    checkMatchDownloadStatus(it.directoryFilterDlStatus, item.downloadStatus)
                }.filter {
                    checkMatchExtra(it.directoryFilterExtra, title)
                }
            }
        } ?: emptyList()
    }

    /**
     * 書棚のキーワードをすべて含むかチェック
     *
     * @param shelfId 書棚ID
     * @param title タイトル情報
     * @return true:すべて含む false:含まないキーワードがある
     */
    private fun checkMatchKeyword(shelfId: Int, title: TitleEntity): Boolean {
        // With no DAO the block is skipped and the title counts as matching.
        getDao()?.run {
            val wordList = getIncludeKeywordListByShelfId(shelfId)
            if (wordList?.isNotEmpty() == true) {
                // When the current word is found in any field, return@forEach moves on to the next
                // word. A word found nowhere reaches return false, which exits the whole function.
                // For example, with keywords a and b, where a is in the title name and b appears
                // in no field, the result is false.
                wordList.forEach { word ->
                    val wordKatakana = KanaTextConverter.toKatakana(word)
                    // タイトル
                    if (title.titleName?.contains(word) == true) return@forEach
                    // タイトルふりがな（ふりがな・カタカナ）
                    if (title.titleNameRead?.contains(word) == true) return@forEach
                    // The katakana form is compared only against the reading fields. The title
                    // name, author and label are searched with the original word only.
                    if (title.titleNameRead?.contains(wordKatakana) == true) return@forEach
                    // 著者名
                    if (title.author?.contains(word) == true) return@forEach
                    // 著者名ふりがな（ふりがな・カタカナ）
                    if (title.authorRead?.contains(word) == true) return@forEach
                    if (title.authorRead?.contains(wordKatakana) == true) return@forEach
                    // レーベル
                    if (title.labelName?.contains(word) == true) return@forEach

                    return false
                }
            }
        }
        // キーワードが存在しない、またはすべて含む場合は true
        return true
    }

    /**
     * 表示タイトルの読書状態をチェック
     *
     * @param shelfReadType 書棚の読書状態条件（ビットで構成：「0:絞り込みなし」、「1:絞り込みあり」）
     *  bit0：未読
     *  bit1：読書中
     *  bit2：読了
     * @param itemReadType タイトルの書籍状態 @see ReadingStatus
     * @return true:マッチ false:マッチしない
     */
    private fun checkMatchReadType(shelfReadType: Int?, itemReadType: Int?): Boolean {
        if (shelfReadType != null && shelfReadType != 0) {
            // The binary string is padded to 3 characters, so index 2 is bit0, index 1 is bit1 and
            // index 0 is bit2. For example, 5 becomes 101: unread and read items match, while
            // reading items do not.
            val shelfFilterBit = shelfReadType.toString(2).padStart(3, '0')
            when {
                // 未読絞り込み
                itemReadType == ReadingStatus.NOT_YET_READ.code -> {
                    return shelfFilterBit[2] == '1'
                }
                // 読書中絞り込み
                itemReadType == ReadingStatus.READING.code -> {
                    return shelfFilterBit[1] == '1'
                }
                // 読了絞り込み
                itemReadType == ReadingStatus.READ.code -> {
                    return shelfFilterBit[0] == '1'
                }
            }
            // Once any filter bit is set, an item whose read type is none of the three statuses is
            // rejected.
            return false
        }
        // A null or 0 filter means no read-state filtering.
        return true
    }

    /**
     * 表示タイトルのダウンロード状態をチェック
     *
     * @param shelfDownloadStatus 書棚のダウンロード状態条件
     * @param itemDownloadStatus タイトルのダウンロード状態
     * @return true:マッチ false:マッチしない
     */
    private fun checkMatchDownloadStatus(
        shelfDownloadStatus: Int?,
        itemDownloadStatus: Int?
    ): Boolean {
        // NOT_YET_DOWNLOAD accepts only item status 1, and DOWNLOADED accepts only item status 0.
        // Any other filter value, including null, accepts every item.
        when (shelfDownloadStatus) {
            // 未ダウンロードのみ
            Shelf.DownloadFilter.NOT_YET_DOWNLOAD.value -> {
                if (itemDownloadStatus == 1){
                    return true
                }
            }
            // ダウンロード済みのみ
            Shelf.DownloadFilter.DOWNLOADED.value -> {
                if (itemDownloadStatus == 0){
                    return true
                }
            }
            // 上記以外
            else -> {
                return true
            }
        }
        // Reached when a filter is set but the item status differs from the one it accepts,
        // including a null item status.
        return false
    }

    /**
     * 表示タイトルの状態をチェック
     *
     * @param shelfExtra 書棚のタイトル状態（ビットで構成：「0:絞り込まない」、「1:絞り込む」）
     *  bit1：期限内否
     *  bit2：読み放題否
     *  bit3：完結済否
     * @param title タイトルデータ
     * @return true:マッチ false:マッチしない
     */
    private fun checkMatchExtra(shelfExtra: Int?, title: TitleEntity): Boolean {
        if (shelfExtra != null && shelfExtra != 0) {
            // The binary string is padded to 4 characters, so index 2 is bit1, index 1 is bit2 and
            // index 0 is bit3; index 3 is never examined. For example, 6 becomes 0110, which runs
            // the expiry and unlimited checks but not the completion check.
            val shelfExtraBit = shelfExtra.toString(2).padStart(4, '0')

            if (shelfExtraBit[2] == '1') {
                val isExpiredItem = getDao()?.run {
                    getExpiredItem(System.currentTimeMillis(), title.collectionId ?: "")
                            ?.isNotEmpty()
                }
                // The title is rejected only when the expired-item query returns a non-empty list.
                // A missing DAO or a null result lets it pass.
                if (isExpiredItem == true) return false
            }
            if (shelfExtraBit[1] == '1') {
                val isUnlimitedItem = getDao()?.run {
                    getUnlimitedItem(title.collectionId ?: "")?.isNotEmpty()
                }
                // The title is rejected only when the query returns an empty list. A null DAO or a
                // null result gives null rather than false, so the title passes.
                if (isUnlimitedItem == false) return false
            }
            // The completion flag is compared to the string "1". Any other value, including null,
            // fails once the bit is set.
            if (shelfExtraBit[0] == '1' && title.isCompleted != "1") {
                return false
            }
        }
        return true
    }
}
