package app.repository

import app.constant.MemberStatus
import app.constant.ReadingStatus
import sort.SortOrder
import app.model.LockStatus
import app.model.Title
import app.model2.AdditionalFilter
import app.model2.ShelfId
import app.model2.TitleId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Titleに関する処理を行うRepository
 */
interface TitleRepository {
    /**
     * queryTitlelistと基本的に同じ
     * collectionIdに所属するシリーズタイトルの作品のみ取得
     *
     */
    fun queryCollectionMatchTitle(collectionId: String): Single<Entities.TitleEntity>

    /**
     * queryTitlelistと基本的に同じ
     * シリーズタイトルに所属する作品のみ取得
     */
    fun queryCollectionMatchTitleList(collectionIdList: List<String>): Single<List<Entities.TitleEntity>>

    /**
     * 指定のcollectionIdのタイトル取得
     */
    fun getTargetTitle(collectionId: CollectionId): Single<Entities.TitleEntity>

    /**
     *　タイトル更新
     */
    fun updateAuthorAndAuthorRead(titleId: TitleId?, collectionId: CollectionId?)

    /**
     * タイトル更新
     */
    fun updateThumbnailUrl(titleId: TitleId?, collectionId: CollectionId?)

    /**
     * タイトル更新
     */
    fun updateHasExpiredItem(titleId: TitleId?, collectionId: CollectionId?)

    /**
     * タイトルの閲覧日更新
     */
    fun updateReadDate(collectionId: CollectionId, readDate: Long)

    /**
     * 全タイトルを取得
     *
     */
    fun getAllTitle(): List<Entities.TitleEntity>

    /**
     * Results are wrapped in Observable, not the Single used by the other queries in this interface.
     */
    fun querySearchResultList(searchWordList: List<String>, sortOrder : SortOrder?, isLock : Boolean): Observable<List<Entities.SearchResultTitleEntity>>

    /**
     * Returns the count wrapped in Single. queryTitleCount returns a plain Int and also narrows by
     * collectionIdList. Both take the status as a raw Int.
     */
    fun queryAllTitleCount(status : Int): Single<Int>

    /**
     * タイトルを１件削除
     *
     * @param collectionId 削除するタイトルのcollectionId
     */
    fun deleteTitle(collectionId: CollectionId)

    /**
     * タイトル全件削除
     *
     */
    fun deleteAllTitle(): Completable?

    /**
     * Titleデータの非公開フラグを更新する
     *
     * @param collectionIdList 非公開フラグを更新する作品のcollectionIdのリスト
     * @param privateFlg 設定する非公開フラグ値
     */
    fun updatePrivateFlg(collectionIdList: List<CollectionId>, privateFlg: Int)

    /**
     * Titleデータの非公開フラグを更新する
     *
     * @param titleId 非公開フラグを更新する作品のtitleId
     * @param collectionId 非公開フラグを更新する作品のcollectionId
     */
    fun updatePrivateFlg(titleId: TitleId?, collectionId: CollectionId?)

    /**
     * タイトル閲覧種別フラグを更新
     */
    fun updateReadType(collectionId: CollectionId)

    /**
     * 作品データのカテゴリ指定の作品を削除
     *
     * @param categoryId カテゴリID
     */
    fun deleteTitleByCategoryId(categoryId: String): Completable

    /**
     * タイトル数を取得する
     *
     * @param collectionIdList 対象のcollectionIdリスト
     * @param status ステータス
     *
     * @return: Int タイトル数
     */
    fun queryTitleCount(
        collectionIdList: List<String>,
        status: Int
    ): Int

    /** 読了、未読フラグで作品のタイトルを検索 */
    fun queryTitleListFilter(
        readingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?
    ): Single<List<Entities.SimpleTitleEntity>>


    /**
     * shelfIdを含む購入済タイトルを、ソート順で取得して、entityから変換したTitle model複数を取得する
     *
     * @param referStarTitle スターから取得
     * @param referShelf シェルフから取得
     * @param shelfId シェルフから取得する場合のシェルフのID
     * @param keywordList 作品名、出版社、著者名指定のキーワード
     * @param categoryList カテゴリ指定
     * @param readingStatus 読了、未読フラグ
     * @param downloadFilter DL状態の絞り込み
     * @param additionalFilter 追加の絞り込み条件
     * @param lockStatus ロック状態
     * @param memberStatus 会員状態
     *
     * @return Single<List<app.model.Title>>
     */
    fun queryTitleList(
        referStarTitle: Boolean,
        referShelf: Boolean,
        shelfId: ShelfId?,
        keywordList: List<Shelf.ShelfKeyword>?,
        categoryList: List<Category>?,
        readingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?,
        additionalFilter: AdditionalFilter?,
        lockStatus: LockStatus,
        memberStatus: MemberStatus
    ): Single<List<Title>>

    /**
     * shelfIdを含む購入済タイトルを、ソート順で取得して、簡易なentityから複数を取得する
     *
     * @param referStarTitle スターから取得
     * @param referShelf シェルフから取得
     * @param shelfId シェルフから取得する場合のシェルフのID
     * @param keywordList 作品名、出版社、著者名指定のキーワード
     * @param categoryList カテゴリ指定
     * @param readingStatus 読了、未読フラグ
     * @param downloadFilter DL状態の絞り込み
     * @param additionalFilter 追加の絞り込み条件
     * @param lockStatus ロック状態
     * @param memberStatus 会員状態
     *
     * @return List<Entities.SimpleTitleEntity>
     */
    fun queryTitleListEntity(
        referStarTitle: Boolean,
        referShelf: Boolean,
        shelfId: ShelfId? = null,
        keywordList: List<Shelf.ShelfKeyword>? = listOf(),
        categoryList: List<Category>? = listOf(),
        readingStatus: Array<ReadingStatus>? = arrayOf(),
        downloadFilter: Shelf.DownloadFilter? = Shelf.DownloadFilter.NONE,
        additionalFilter: AdditionalFilter? = AdditionalFilter(listOf()),
        lockStatus: LockStatus,
        memberStatus: MemberStatus
    ): Single<List<Entities.SimpleTitleEntity>>
}
