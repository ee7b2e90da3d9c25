/*
 * Maps book items between Room and the domain model, and fetches collection and contents data from
 * the server. Local reads and writes go through getDao(), and server calls go through getApi(),
 * both inherited from BaseApiRepository. When either returns null, each method falls back to a
 * neutral result: a completed Completable, an empty list, zero, or an error Single. Rows reach
 * callers either raw as ItemEntity or converted to BookItem. The strict converter rejects rows
 * that lack key IDs, and the lenient one fills the gaps with placeholders. Server failures are
 * always surfaced as ServerApiException so callers can read a result code.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import app.model.Author
import app.model.BookItem
import app.model.Genre
import app.model2.AuthorId
import app.model2.FileId
import app.model2.FormatType
import app.model2.GenreId
import app.model2.LicenseType
import app.model2.Percent
import app.model2.ShelfId
import app.model2.TitleId
import app.model2.Url
import app.repository.ItemRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.constant.MemberStatus
import app.constant.ReadingStatus
import io.reactivex.rxjava3.exceptions.CompositeException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A singleton, so every caller shares the same getDao() and getApi() sources.
 */
object ItemRepositoryImpl : BaseApiRepository(), ItemRepository {

    /**
     * The ceiling on list arguments per DAO call. The chunking code subtracts one slot for each
     * other parameter that the same query binds.
     */
    private const val MAX_DB_ACCESS_LIST_SIZE = 999

    /**
     * With no DAO there is nothing to delete, so this completes without error.
     */
    override fun deleteAllItemLicense(): Completable =
        getDao()?.deleteAllItemLicense() ?: Completable.complete()

    /**
     * Overloads deleteItem(CollectionId) and passes the raw item ID to the DAO overload. With no
     * DAO it does nothing.
     */
    fun deleteItem(itemId: ItemId) {
        getDao()?.deleteItem(itemId.value)
    }

    override fun deleteItem(collectionId: CollectionId) {
        getDao()?.deleteItem(collectionId.value)
    }

    /**
     * The strict converter. It gives null when authorId, aid, genreId, collectionId or categoryId
     * is null. A missing itemId becomes -1 rather than rejecting the row. Other nullable columns
     * fall back to "", 0 or false.
     */
    override fun entityToDomain(item: ItemEntity?): BookItem? {
        if (item == null) return null
        // The arguments are positional, so their order must match BookItem's constructor exactly.
        // unPurchaseFlg counts as true only when it is 2, and the other integer flags only when
        // they are 1. The last two arguments are always 0 and Percent(0).
        return BookItem(
            ItemId(value = item.itemId?.toLong() ?: -1L),
            TitleId(value = item.titleId ?: 0),
            item.contentsName ?: "",
            item.contentsNameRead ?: "",
            getAuthor(item) ?: return null,
            (item.renewableLimitedPeriod ?: 0).toLong(),
            item.downloadTime ?: 0L,
            item.browseStartTime ?: 0L,
            getReadingStatus(item.readType) ?: ReadingStatus.NOT_YET_READ,
            getDownloadCompletionStatus(item.downloadStatus)
                ?: BookItem.DownloadCompletion.INCOMPLETE,
            item.filePath ?: "",
            item.shortDescription ?: "",
            item.privateFlg == 1,
            getKdrFmtType(item.kdrFmtType) ?: FormatType(emptyList()),
            item.unPurchaseFlg == 2,
            item.iid ?: "",
            FileId(item.fileId ?: ""),
            item.contentsUpdateTime ?: "",
            item.isAvailable == 1,
            item.isUnlimited == 1,
            AId(item.aid ?: return null),
            getGenre(item) ?: return null,
            item.collectionIndex?.toLong() ?: 0L,
            item.isAdult == 1,
            item.magazineName ?: "",
            item.publisherName ?: "",
            Url.Builder(item.thumbnailFileUri ?: "").build(),
            CollectionId(item.collectionId ?: return null),
            item.deviceId ?: "",
            item.isMagazineUnlimited == 1,
            getLicenseType(item.licenseType) ?: LicenseType(emptyList()),
            item.price ?: 0,
            CategoryId(item.categoryId ?: return null),
            item.envExpireAt ?: "",
            item.unlimitedPlayEndAt ?: "",
            AId(item.payAid ?: ""),
            item.unlimitedFrom ?: "",
            item.orgSalesFrom ?: 0L,
            item.discountedPrice ?: 0,
            item.discountedAt ?: "",
            item.purchaseDate ?: "",
            0,
            Percent(0)
        )
    }

    /**
     * The lenient converter, used by fetchNeedReLoadItem. It rejects a row only when itemId is
     * null. Missing IDs become "" (author, genre, aid, collection) or -1 (category), so partly
     * filled rows still yield a BookItem.
     */
    private fun entityToDomainWithInitValue(item: ItemEntity?): BookItem? {
        if (item == null) return null
        return BookItem(
            ItemId(value = item.itemId?.toLong() ?: return null),
            TitleId(value = item.titleId ?: 0),
            item.contentsName ?: "",
            item.contentsNameRead ?: "",
            getAuthorWithInitValue(item),
            (item.renewableLimitedPeriod ?: 0).toLong(),
            item.downloadTime ?: 0L,
            item.browseStartTime ?: 0L,
            getReadingStatus(item.readType) ?: ReadingStatus.NOT_YET_READ,
            getDownloadCompletionStatus(item.downloadStatus)
                ?: BookItem.DownloadCompletion.INCOMPLETE,
            item.filePath ?: "",
            item.shortDescription ?: "",
            item.privateFlg == 1,
            getKdrFmtType(item.kdrFmtType) ?: FormatType(emptyList()),
            item.unPurchaseFlg == 2,
            item.iid ?: "",
            FileId(item.fileId ?: ""),
            item.contentsUpdateTime ?: "",
            item.isAvailable == 1,
            item.isUnlimited == 1,
            AId(item.aid ?: ""),
            getGenreWithInitValue(item),
            item.collectionIndex?.toLong() ?: 0L,
            item.isAdult == 1,
            item.magazineName ?: "",
            item.publisherName ?: "",
            Url.Builder(item.thumbnailFileUri ?: "").build(),
            CollectionId(item.collectionId ?: ""),
            item.deviceId ?: "",
            item.isMagazineUnlimited == 1,
            getLicenseType(item.licenseType) ?: LicenseType(emptyList()),
            item.price ?: 0,
            CategoryId(item.categoryId ?: -1),
            item.envExpireAt ?: "",
            item.unlimitedPlayEndAt ?: "",
            AId(item.payAid ?: ""),
            item.unlimitedFrom ?: "",
            item.orgSalesFrom ?: 0L,
            item.discountedPrice ?: 0,
            item.discountedAt ?: "",
            item.purchaseDate ?: "",
            0,
            Percent(0)
        )
    }

    /**
     * Any failure, including a missing API, becomes a ServerApiException with an empty
     * CoreApiResponse under CORE_APICODE_A010.
     */
    override fun fetchContentsObtainActual(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse> {
        // Sends the raw aid strings with the inherited sessionId. Throwing inside onErrorReturn
        // turns the failure into a ServerApiException, with the original error passed as the third
        // argument.
        return getApi()?.getContentsObtainActual(sessionId, aidList.map { it.value }, firebaseParam)
            ?.onErrorReturn { throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010, it) }
            ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010))
    }

    /**
     * Loads one page of a collection from the server; limit, offset, collectionIndex and state may
     * be null. A reply whose isSuccess is false, a transport failure and a missing API all end as
     * a ServerApiException under PRODUCT_APICODE_COLLECTION_API.
     */
    override fun fetchItemList(
        collectionId: CollectionId,
        sort: String,
        limit: Int?,
        offset: Int?,
        collectionIndex: Int?,
        state: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionResponse> {
        // The flatMap runs first, so a server-rejected reply reaches onErrorReturn already as a
        // ServerApiException. It is rethrown there unchanged, keeping the server's own response.
        return getApi()?.getCollection(
            collectionId = collectionId.value,
            state = state,
            limit = limit,
            offset = offset,
            sort = sort,
            collectionIndex = collectionIndex,
            firebaseParam = firebaseParam
        )
            ?.flatMap { if (it.isSuccess) Single.just(it) else Single.error(ServerApiException(it, ResultCodeRepositoryImpl.PRODUCT_APICODE_COLLECTION_API)) }
            ?.onErrorReturn { error ->
                if (error is ServerApiException) throw error
                // Transport errors have no server reply, so an empty GetCollectionResponse is
                // built to carry a local result code.
                val errorResponse: ProductApiResponse = GetCollectionResponse()
                // A timeout sets result "1", any other failure "2", both under code 548864. For a
                // CompositeException the test is made on the first SocketTimeoutException it contains.
                if (((if (error is CompositeException)
                        error.exceptions.find { it is SocketTimeoutException }
                    else error
                        )) is SocketTimeoutException
                ) {
                    errorResponse.result = "1"
                } else {
                    errorResponse.result = "2"
                }
                // Both branches end here. This lambda never returns a value, so the stream always
                // ends in error.
                throw ServerApiException(errorResponse, ResultCodeRepositoryImpl.PRODUCT_APICODE_COLLECTION_API)
            }
            ?: Single.error(ServerApiException(GetCollectionResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_COLLECTION_API))
    }

    /**
     * A caller may pass its own Dao; otherwise the shared one is used. Rows rejected by
     * entityToDomainWithInitValue (null itemId) are dropped, and null is returned only when no DAO
     * is available.
     */
    fun fetchNeedReLoadItem(dao: Dao?): List<BookItem>? {
        return (dao ?: getDao())?.getItemListNeedReload()?.mapNotNull { entityToDomainWithInitValue(it) }
    }

    /**
     * The `return null` inside the argument exits getAuthor itself, so a null authorId makes
     * entityToDomain reject the whole row.
     */
    private fun getAuthor(item: ItemEntity): Author? {
        return Author(
            authorId = AuthorId(item.authorId ?: return null),
            name = item.author ?: "",
            nameRead = item.authorRead ?: ""
        )
    }

    /**
     * Never null: a missing authorId becomes an empty AuthorId.
     */
    private fun getAuthorWithInitValue(item: ItemEntity) =
        Author(
            authorId = AuthorId(item.authorId ?: ""),
            name = item.author ?: "",
            nameRead = item.authorRead ?: ""
        )

    /**
     * Zero stands in for the count when no DAO is available.
     */
    fun getAllItemReadCount(status: Int): Single<Int> {
        return getDao()?.getItemAllReadCount(status)
            ?: Single.just(0)
    }

    override fun getItemAsync(): Single<List<ItemEntity>> {
        return getDao()?.getItemListAsync() ?: Single.just(emptyList())
    }

    /**
     * Uses EmptyResultSetException, the same type Room's RxJava Single gives when a query finds no
     * row. Callers therefore handle a missing DAO and a missing item the same way.
     */
    override fun getTargetItemByAid(aid: AId): Single<ItemEntity> =
        getDao()?.getItemByAid(aid.value)
            ?: Single.error(EmptyResultSetException(""))

    override fun getTargetItemList(collectionId: CollectionId): Single<List<ItemEntity>> =
        getDao()?.getItemListByCollectionId(collectionId.value)
            ?: Single.just(emptyList())

    fun getTargetItemListByAid(aid: AId): Single<List<ItemEntity>> =
        getDao()?.getItemListByAid(aid.value)
            ?: Single.just(emptyList())

    override fun getTargetItemListByCollectionId(collectionIdList: List<String>): Single<List<ItemEntity>> {
        return getDao()?.getItemListByCollectionIdList(collectionIdList)
            ?: Single.just(emptyList())
    }

    /**
     * Rows rejected by entityToDomain are dropped silently, so the result can be shorter than the
     * matching row count.
     */
    override fun getTargetItemListByTitleId(titleIdList: List<Int>): Single<List<BookItem>> {
        return getDao()?.queryItemListByTitleId(titleIdList)
            ?.map { item -> item.mapNotNull { entityToDomain(it) } }
            ?: Single.just(emptyList())
    }

    override fun getTargetNextItem(
        collectionId: CollectionId,
        collectionIndex: Int
    ): Single<ItemEntity> =
        getDao()?.getNextItem(collectionId.value, collectionIndex)
            ?: Single.error(EmptyResultSetException(""))

    /**
     * Stores a copy whose filePath is replaced by conversionSymbolicFilePath(); the caller's
     * entity is not changed.
     */
    override fun insertItem(itemEntity: ItemEntity) {
        getDao()?.insert(itemEntity.convertSymbolicFilePath())
    }

    override fun queryAidMatchItem(aid: String): Single<ItemEntity> {
        return getDao()?.queryAidMatchItem(aid)
            ?: Single.error(EmptyResultSetException(""))
    }

    override fun queryAidMatchItemList(aidList: List<String>): Single<List<ItemEntity>> {
        return getDao()?.queryAidMatchItemList(aidList)
            ?: Single.just(emptyList())
    }

    override fun queryAidMatchItemNoneFilePath(aid: String): Single<ItemEntity> {
        return getDao()?.queryItemByAidNoneFilePath(aid)
            ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * Unlike the other counts, a missing DAO gives an error here rather than zero.
     */
    override fun queryAllItemCount(): Single<Int> {
        return getDao()?.queryAllItemCount()
            ?: Single.error(EmptyResultSetException(""))
    }

    override fun queryAllShelfCoverImageList(status: Int): Single<List<String>> {
        return getDao()?.queryItemCoverImage(status)
            ?: Single.just(emptyList())
    }

    /**
     * A synchronous query; rows failing entityToDomain are skipped.
     */
    override fun queryByTitleId(titleId: TitleId): List<BookItem> {
        return getDao()?.queryByTitleId(titleId.value)?.mapNotNull { entityToDomain(it) } ?: emptyList()
    }

    override fun queryCollectionMatchItem(collectionId: String): Single<List<ItemEntity>> {
        return getDao()?.queryCollectionMatchItem(collectionId)
            ?: Single.just(emptyList())
    }

    /**
     * False when there is no DAO, no row for the ID, or a sampleFlg other than 1.
     */
    fun queryIsStoreSample(itemId: ItemId): Boolean {
        val item = getDao()?.getItem(itemId.value)
        return item?.sampleFlg == 1
    }

    /**
     * Both queryItem overloads use the strict converter, so a row lacking a required ID yields
     * null, just like a missing row.
     */
    override fun queryItem(aid: AId): BookItem? {
        return entityToDomain(getDao()?.getItem(aid.value))
    }

    override fun queryItem(itemId: ItemId): BookItem? {
        return entityToDomain(getDao()?.getItem(itemId.value))
    }

    /**
     * checkNotNull throws IllegalStateException inside map, and Rx delivers that as the Single's
     * error.
     */
    override fun queryItemByAId(aId: AId): Single<BookItem> {
        val item = getDao()
            ?.queryItem(aId.value)
            ?.map { checkNotNull(entityToDomain(it)) }
        // A row that fails entityToDomain gives an error (a Single holds no null).
        return item ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * Sums counts across chunks. An empty list makes no DAO call and returns 0.
     */
    override fun queryItemCount(collectionIdList: List<String>, status: Int, memberStatus: MemberStatus): Int {
        // Formatted in the device's default time zone with second precision, and passed to the DAO
        // as the current moment.
        val currentTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        // Query in chunks so each list stays below MAX_DB_ACCESS_LIST_SIZE
        var totalCount = 0
        // Chunks hold 996 IDs, leaving three slots for status, member status and time (996 + 3 =
        // 999). For example, 2,000 IDs run as 996, 996 and 8.
        collectionIdList.chunked(MAX_DB_ACCESS_LIST_SIZE - 3).forEach { collectionIdListPart ->
            totalCount += getDao()?.queryPurchasedItemCount(
                collectionIdListPart, status, memberStatus.convert(), currentTime
            )
                ?: 0
        }
        return totalCount
    }

    /**
     * The single-shelf form of queryItemCount. It makes one DAO call and needs no chunking.
     */
    override fun queryItemCount(shelfId: ShelfId, status: Int, memberStatus: MemberStatus): Int {
        val currentTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        return getDao()?.queryPurchasedItemCount(
            shelfId.value, status, memberStatus.convert(), currentTime
        )
            ?: 0
    }

    /**
     * The % is prepended to filePath. If the DAO query compares with LIKE, this matches any stored
     * path ending in filePath.
     */
    override fun queryItemFromFilePath(filePath: String): Single<ItemEntity> {
        return getDao()?.getItemFromFilePath("%" + filePath)
            ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * Looks up the items that follow the given item in its collection, using its collectionId and
     * collectionIndex.
     */
    override fun queryNextItemList(item: BookItem): List<BookItem> =
        getDao()?.getNextItemList(item.collectionId.value, item.collectionIndex)?.mapNotNull { entityToDomain(it) }
            ?: emptyList()

    /**
     * The DAO takes the download flag as an integer, 1 for true and 0 for false.
     */
    override fun queryPurchaseItemCount(isDownloaded: Boolean): Single<Int> =
        getDao()?.queryPurchaseItemCount(if (isDownloaded) 1 else 0)
            ?: Single.just(0)

    fun queryPurchasedCollectionIdMatchItem(collectionId: String): Single<List<ItemEntity>> =
        getDao()?.getPurchasedCollectionIdMatchItem(collectionId)
            ?: Single.just(emptyList())

    /**
     * A null categoryId is sent as 0. MemberStatus is reduced to its integer code by convert().
     */
    override fun queryReadableItemCount(
        isDownloaded: Boolean,
        categoryId: CategoryId?,
        memberStatus: MemberStatus
    ): Single<Int> =
        getDao()?.queryReadableItemList(
            isDownloaded = if (isDownloaded) 1 else 0,
            categoryId = categoryId?.value ?: 0,
            memberStatus = memberStatus.convert()
        )
            ?: Single.just(0)

    /**
     * Needs the current time as a formatted string, like queryItemCount(shelfId).
     */
    override fun queryShelfCoverImageList(
        shelfId: ShelfId,
        status: Int,
        memberStatus: MemberStatus
    ): List<String> {
        val currentTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())

        return getDao()?.queryShelfCoverImage(shelfId.value, status, memberStatus.convert(), currentTime)
            ?: emptyList()
    }

    /**
     * Concatenates the results chunk by chunk in input order, using chunks of 996 IDs. Chunks are
     * skipped when no DAO is available, so the result may be empty.
     */
    override fun queryShelfCoverImageList(collectionIdList: List<String>, status: Int): List<String> {
        val coverImageList = mutableListOf<String>()
        // Query in chunks so each list stays below MAX_DB_ACCESS_LIST_SIZE
        collectionIdList.chunked(MAX_DB_ACCESS_LIST_SIZE - 3).forEach { collectionIdListPart ->
            getDao()?.queryShelfCoverImage(collectionIdListPart, status)?.let {
                coverImageList.addAll(it)
            }
        }
        return coverImageList
    }

    /**
     * An empty list stands in when no DAO is available.
     */
    override fun queryStarItemCoverImageList(status: Int): Single<List<String>> {
        return getDao()?.queryItemStarCoverImage(status)
            ?: Single.just(emptyList())
    }

    /**
     * Uses the same 1/0 encoding of isDownloaded as queryPurchaseItemCount.
     */
    override fun queryUnlimitedReadableItemCount(isDownloaded: Boolean): Single<Int> =
        getDao()?.queryUnlimitedReadableItemCount(if (isDownloaded) 1 else 0)
            ?: Single.just(0)



    /**
     * The DAO stores the status as its code. With no DAO, this completes without writing anything.
     */
    override fun updateBrowseStartDate(
        aid: String,
        readingStatus: ReadingStatus,
        browseStartDateTime: Long
    ): Completable =
        getDao()?.updateBrowseStartDate(aid, readingStatus.code, browseStartDateTime)
            ?: Completable.complete()

    override fun updateItem(itemId: ItemId) {
        getDao()?.updateItem(itemId.value)
    }

    override fun updateItemEntity(itemEntity: ItemEntity) {
        getDao()?.updateItem(itemEntity)
    }

    /**
     * Stores only the format type's flags.
     */
    override fun updateKdrFmtType(itemId: ItemId, kdrFmtType: FormatType) {
        getDao()?.updateKdrFmtType(itemId.value, kdrFmtType.flags)
    }

    /**
     * Chunks of 998 IDs plus the privateFlg parameter make 999 bound values per call. Each chunk
     * is a separate DAO update.
     */
    override fun updatePrivateFlg(collectionIdList: List<CollectionId>, privateFlg: Int) {
        collectionIdList.chunked(MAX_DB_ACCESS_LIST_SIZE - 1).forEach {
            getDao()?.updateItemPrivateFlg(it.map { item -> item.value }, privateFlg)
        }
    }

    override fun updateToUnPurchase(itemId: ItemId) {
        getDao()?.updateItemToUnPurchase(itemId.value)
    }

    /**
     * The data class copy() leaves every other field of the entity as it was.
     */
    private fun ItemEntity.convertSymbolicFilePath(): ItemEntity = this.copy(
        filePath = conversionSymbolicFilePath()
    )

    /**
     * A null status or an unknown code gives null. Callers then default to INCOMPLETE.
     */
    private fun getDownloadCompletionStatus(downloadStatus: Int?): BookItem.DownloadCompletion? =
        BookItem.DownloadCompletion.values().find { downloadStatus != null && it.code == downloadStatus }

    /**
     * As with getAuthor, a null genreId returns from getGenre itself, and entityToDomain drops the
     * row.
     */
    private fun getGenre(item: ItemEntity): Genre? {
        return Genre(
            genreId = GenreId(item.genreId ?: return null),
            name = item.genreName ?: ""
        )
    }

    /**
     * Never null: a missing genreId becomes an empty GenreId.
     */
    private fun getGenreWithInitValue(item: ItemEntity) =
        Genre(
            genreId = GenreId(item.genreId ?: ""),
            name = item.genreName ?: ""
        )

    /**
     * Returns constructed FormatType from kdrFmtType.
     * NOTE: If kdrFmtType is null, it returns null.
     */
    private fun getKdrFmtType(kdrFmtType: Int?): FormatType? {
        // Flags are added in a fixed order (NORMAL, PASS, MAGAZINE_UNLIMITED), whatever the bit
        // order.
        val convertedFlags = mutableListOf<FormatType.KdrFmtFlag>()
        when (kdrFmtType) {
            null -> return null
            else -> {
                val normal = FormatType.KdrFmtFlag.NORMAL
                // Infix `and` binds tighter than `==`, so this tests (kdrFmtType and code) ==
                // code. It holds when every bit of the flag's code is set. For example, a value
                // carrying both the NORMAL and PASS bits yields [NORMAL, PASS].
                if (kdrFmtType and normal.code == normal.code) {
                    convertedFlags.add(normal)
                }
                val pass = FormatType.KdrFmtFlag.PASS
                if (kdrFmtType and pass.code == pass.code) {
                    convertedFlags.add(pass)
                }
                val magazineUnlimited = FormatType.KdrFmtFlag.MAGAZINE_UNLIMITED
                if (kdrFmtType and magazineUnlimited.code == magazineUnlimited.code) {
                    convertedFlags.add(magazineUnlimited)
                }
            }
        }
        // Only null gives null. A non-null value with no matching bits gives a FormatType with an
        // empty flag list.
        return FormatType(convertedFlags)
    }

    /**
     * Returns constructed LicenseType from licenseType.
     * NOTE: If licenseType is null, it returns null.
     */
    private fun getLicenseType(licenseType: Int?): LicenseType? {
        // Decodes the license bitmask the same way getKdrFmtType decodes format bits, but into
        // LicenseType flags.
        val convertedFlags = mutableListOf<LicenseType.LicenseFlag>()
        when (licenseType) {
            null -> return null
            else -> {
                val normal = LicenseType.LicenseFlag.NORMAL
                // Parsed as (licenseType and code) == code, so every bit of the flag must be
                // present.
                if (licenseType and normal.code == normal.code) {
                    convertedFlags.add(normal)
                }
                val pass = LicenseType.LicenseFlag.PASS
                if (licenseType and pass.code == pass.code) {
                    convertedFlags.add(pass)
                }
                val magazineUnlimited = LicenseType.LicenseFlag.MAGAZINE_UNLIMITED
                if (licenseType and magazineUnlimited.code == magazineUnlimited.code) {
                    convertedFlags.add(magazineUnlimited)
                }
            }
        }
        return LicenseType(convertedFlags)
    }

    /**
     * Null or an unmatched code gives null, which entityToDomain replaces with NOT_YET_READ.
     */
    private fun getReadingStatus(readType: Int?): ReadingStatus? {
        return ReadingStatus.values().find { readType != null && it.code == readType }
    }

    /**
     * The integer codes the DAO queries expect. The when is exhaustive over MemberStatus, so a new
     * enum entry would stop this from compiling until it is mapped.
     */
    private fun MemberStatus.convert(): Int {
        return when (this) {
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> 0
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> 1
            MemberStatus.MEMBER_STATUS_MAGAZINE -> 2
        }
    }
}
