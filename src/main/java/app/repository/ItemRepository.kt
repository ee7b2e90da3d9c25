/*
 * Gives access to items in two shapes, Entities.ItemEntity rows and BookItem domain objects, with
 * entityToDomain turning a row into a BookItem. Lookups go by CollectionId, AId, ItemId, TitleId,
 * file path or shelf. The counts and cover-image lists take a status Int, and some also take a
 * MemberStatus. fetchItemList and fetchContentsObtainActual take a
 * FirebaseEventParameterRepositoryImpl and return API response types rather than items. Writes
 * change rows by ItemId, by CollectionId or by passing a whole entity.
 */
package app.repository

import app.model.BookItem
import app.model2.FormatType
import app.model2.ShelfId
import app.model2.TitleId
import app.constant.MemberStatus
import app.constant.ReadingStatus
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * This interface mixes results wrapped in Single or Completable with plain synchronous calls. The
 * Unit-returning inserts and updates and the cover-image and count queries at the end return
 * directly. queryReadableItemCount defaults to not downloaded, no category and
 * MEMBER_STATUS_NONE_SUBSCRIPTION when arguments are omitted.
 */
interface ItemRepository {
    /**
     * コレクションIDでItemEntityの取得
     */
    fun getTargetItemList(
        collectionId: CollectionId
    ): Single<List<Entities.ItemEntity>>

    /**
     * AIDでItemEntity１件取得
     */
    fun getTargetItemByAid(
        aid: AId
    ): Single<Entities.ItemEntity>

    /**
     * コレクションID・コレクション順位でItem１件取得
     */
    fun getTargetNextItem(
        collectionId: CollectionId,
        collectionIndex: Int
    ): Single<Entities.ItemEntity>

    /**
     * 全ItemEntity取得
     */
    fun getItemAsync(): Single<List<Entities.ItemEntity>>

    /**
     * コレクションの複数取得
     */
    fun getTargetItemListByCollectionId(collectionIdList: List<String>): Single<List<Entities.ItemEntity>>

    /**
     * タイトルIDで複数取得
     */
    fun getTargetItemListByTitleId(titleIdList: List<Int>): Single<List<BookItem>>

    /**
     * Item Entityを１件受け取ってInsertする
     */
    fun insertItem(itemEntity: Entities.ItemEntity)

    /**
     * ItemIdに該当するItemのFormatTypeの更新
     */
    fun updateKdrFmtType(itemId: ItemId, kdrFmtType: FormatType)

    /**
     * Update Private Flag
     */
    fun updatePrivateFlg(collectionIdList: List<CollectionId>, privateFlg: Int)

    /**
     * ItemIdsのUpdate
     */
    fun updateItem(itemIds: ItemId)

    /**
     * ItemIdsのDelete
     */
    fun deleteItem(itemIds: CollectionId)

    /**
     * ItemEntityの更新
     */
    fun updateItemEntity(itemEntity: Entities.ItemEntity)

    /**
     * ItemLicenseの全削除
     */
    fun deleteAllItemLicense(): Completable

    /**
     * AID指定でItemEntityを取得
     */
    fun queryAidMatchItem(aid: String): Single<Entities.ItemEntity>

    /**
     * AIDリスト指定でItemEntityリストを取得
     */
    fun queryAidMatchItemList(aidList: List<String>): Single<List<Entities.ItemEntity>>

    /**
     * ファイルパスなしのItemEntityをAID指定で取得
     */
    fun queryAidMatchItemNoneFilePath(aid: String): Single<Entities.ItemEntity>

    /**
     * コレクションID指定でItemEntityリストを取得
     */
    fun queryCollectionMatchItem(collectionId: String): Single<List<Entities.ItemEntity>>

    /**
     * AID指定でBookItemを取得
     */
    fun queryItemByAId(aId: AId): Single<BookItem>

    /**
     * ファイルパス指定でItemEntityを取得
     */
    fun queryItemFromFilePath(filePath: String): Single<Entities.ItemEntity>

    /**
     * Itemの所持本全件数
     */
    fun queryAllItemCount(): Single<Int>

    /**
     * 購入本の件数取得
     */
    fun queryPurchaseItemCount(isDownloaded: Boolean = false): Single<Int>

    /**
     * 読み放題本の件数取得
     */
    fun queryReadableItemCount(
        isDownloaded: Boolean = false,
        categoryId: CategoryId? = null,
        memberStatus: MemberStatus = MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
    ): Single<Int>

    /**
     * 無制限読み放題本の件数取得
     */
    fun queryUnlimitedReadableItemCount(isDownloaded: Boolean = false): Single<Int>

    /**
     * 未購入本に更新
     */
    fun updateToUnPurchase(itemId: ItemId)

    /**
     * ItemEntity -> BookItem変換 (null when a required id is missing)
     */
    fun entityToDomain(item: Entities.ItemEntity?): BookItem?

    /**
     * 本棚の全表紙画像リストを取得
     */
    fun queryAllShelfCoverImageList(status: Int): Single<List<String>>

    /**
     * スターをつけた本の表紙画像リストを取得
     */
    fun queryStarItemCoverImageList(status: Int): Single<List<String>>

    /**
     * 指定した本棚の表紙画像リストを取得
     */
    fun queryShelfCoverImageList(
        shelfId: ShelfId,
        status: Int,
        memberStatus: MemberStatus
    ): List<String>

    /**
     * This overload takes collection id Strings instead of a ShelfId and has no MemberStatus
     * parameter. Like the ShelfId version, it returns the list directly rather than in a Single,
     * as queryAllShelfCoverImageList does.
     */
    fun queryShelfCoverImageList(
        collectionIdList: List<String>,
        status: Int
    ): List<String>

    /**
     * Returns a plain Int, unlike the Single counts above. memberStatus has no default here.
     */
    fun queryItemCount(
        shelfId: ShelfId,
        status: Int,
        memberStatus: MemberStatus
    ): Int

    /**
     * This overload is chosen by passing collection id Strings rather than a ShelfId. Unlike the
     * matching cover-image overload, it still requires a MemberStatus, and the count comes back as
     * a plain Int.
     */
    fun queryItemCount(
        collectionIdList: List<String>,
        status: Int,
        memberStatus: MemberStatus
    ): Int

    /**
     * WebAPIから商品情報を取得
     */
    fun fetchItemList(
        collectionId: CollectionId,
        sort: String,
        limit: Int?,
        offset: Int? = null,
        collectionIndex: Int? = null,
        state: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionResponse>

    /**
     * コンテンツ状態確認API
     */
    fun fetchContentsObtainActual(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse>

    /**
     * Takes a whole BookItem rather than an id and is not wrapped in Single. The return type is
     * non-null, so a caller always gets a List, never null.
     */
    fun queryNextItemList(
        item: BookItem
    ): List<BookItem>

    /**
     * Takes a TitleId and returns directly. getTargetItemListByTitleId takes raw Ints and wraps
     * its result in Single.
     */
    fun queryByTitleId(
        titleId: TitleId
    ): List<BookItem>

    /**
     * The two synchronous overloads are chosen by passing an AId or an ItemId. The nullable
     * BookItem means a caller must handle null. queryItemByAId does the AId lookup but returns
     * Single<BookItem> instead.
     */
    fun queryItem(
        aid: AId
    ): BookItem?

    fun queryItem(
        itemId: ItemId
    ): BookItem?

    fun updateBrowseStartDate(aid: String, readingStatus: ReadingStatus, browseStartDateTime: Long): Completable
}
