/*
 * Builds the data for a title detail screen: a collection's title, its item list and the server's
 * item total, the same rules for later pages of that list, a filtered list of locally stored
 * items, and the screen's stored settings. getCollectionTitle and
 * getContinuationCollectionItemList fetch items through itemRepository. When the user is logged
 * in, they also ask contentsObtainActualRepository, blocking, for each item's obtain state; this
 * sets unPurchaseFlg and decides which items are dropped. Otherwise, or when that answer is not a
 * success, they keep only items that SalesStatusChecker resolves to AVAILABLE. Each public method
 * is timed through performanceMonitoringRepository, either by wrapping the returned Single in
 * monitorSingle or by a startTrace/stopTrace pair around one preference or repository call. The
 * two server reads record their call site on firebaseParam, which is also handed to the
 * repositories they call.
 */
package app.usecase

import app.model.BookItem
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.repository.ContentsObtainRepository
import app.repository.ItemRepository
import app.repository.LoginStateStore
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadStatusRepository
import app.repository.TitleRepository
import app.util.SalesStatus
import app.util.SalesStatusChecker
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

/**
 * Holds only read-only references; the methods keep no state between calls, so each result depends
 * only on the repositories, the stored preferences and the clock at the time the work runs.
 */
class DisplayTitleDetailUseCase(
    private val titleRepository: TitleRepository,
    private val itemRepository: ItemRepository,
    private val preferenceRepository: PreferenceStore,
    private val readStatusRepository: ReadStatusRepository,
    private val packageRepository: PackageVersionProvider,
    private val loginRepository: LoginStateStore,
    private val contentsObtainActualRepository: ContentsObtainRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Refers to PerformanceMonitoringRepositoryImpl itself rather than a constructor parameter, so
     * every instance of this class reports to the same tracer and it cannot be swapped in through
     * the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * タイトルのデータを取得します。
     * @param collectionId コレクションID
     */
    fun getTitle(collectionId: String): Single<TitleEntity> =
        performanceMonitoringRepository.monitorSingle(
            "DisplayTitleDetailUseCase#getTitle"
        ) {
            titleRepository.queryCollectionMatchTitle(collectionId)
        }

    /**
     * コレクションのタイトル、アイテム一覧、アイテム総数を取得します。
     * @param collectionId コレクションID
     * @param sort ソート順
     */
    fun getCollectionTitle(
        collectionId: String,
        sort: String,
    ): Single<Triple<TitleEntity?, List<ItemEntity>, Int>> {
        // Runs as soon as the method is called, before anyone subscribes, so the call site is
        // recorded even if the returned Single is never subscribed.
        firebaseParam.setCallMethod("DisplayTitleDetailUseCase", "getCollectionTitle", 253)
        return performanceMonitoringRepository.monitorSingle(
            "DisplayTitleDetailUseCase#getCollectionTitle"
        ) {
            // Unlike getContinuationCollectionItemList, no offset is passed here; sort is
            // forwarded unchanged and limit is null.
            itemRepository.fetchItemList(
                collectionId = CollectionId(collectionId),
                sort = sort,
                limit = null,
                firebaseParam = firebaseParam
            )
                .flatMap<Triple<TitleEntity?, List<ItemEntity>, Int>> { response ->
                    val items = response.collectionInfo?.itemInfo
                    // A missing or empty itemInfo fails the Single with a bare Exception instead
                    // of emitting an empty Triple, so callers must handle an empty collection
                    // through onError.
                    if (items.isNullOrEmpty()) {
                        Single.error(Exception())
                    } else {
                        // 著者情報は先頭のアイテムから取得する
                        val firstItemEntity = items.first().getItemEntity()

                        // One timestamp is used for every sales-status check in this response, so
                        // all items are judged against the same instant.
                        val now = System.currentTimeMillis()
                        // The list is shared by the logged-in branch and the fallback below. It is
                        // only filled inside the isSuccess branch, which always returns, so
                        // whenever control falls through to the fallback the list is still empty.
                        val itemEntityList = mutableListOf<ItemEntity>()
                        // isLogin is evaluated here, inside flatMap, so the login state is read
                        // when the item response arrives, not when getCollectionTitle was called.
                        if (isLogin()) {
                            try {
                                val list =
                                    items.filter {
                                        // Only items of the requested collection are asked about;
                                        // items whose contentInfo or aid is null are left out by
                                        // mapNotNull and are not sent.
                                        it.collectionInfo?.collectionId == collectionId
                                    }.mapNotNull { it.contentInfo?.aid
                                    }
                                val aidList = list.map { AId(it) }
                                // 同期処理でAPIを呼び出す
                                val allConfirmedContents = fetchContentsObtainActual(aidList).blockingGet()
                                // When isSuccess is false, nothing is returned here and control
                                // continues to the fallback after the if, as if the user were not
                                // logged in.
                                if (allConfirmedContents.isSuccess) {
                                    val productPurchaseInfoExistInServerList =
                                        items.filter { it.collectionInfo?.collectionId == collectionId }

                                    // An item with no content entry whose aid matches its own
                                    // leaves itemEntity null and is dropped, so in this branch
                                    // only items the server answered for can appear.
                                    productPurchaseInfoExistInServerList.forEach {
                                        var itemEntity: ItemEntity? = null
                                        allConfirmedContents.retrievedData?.contentsInfo?.firstOrNull { content ->
                                            content.aid == it.contentInfo?.aid
                                        }?.let { contentObtainActualInfo ->
                                            val productType =
                                                if (contentObtainActualInfo.purchasedFoundFlag == "1" && contentObtainActualInfo.hiddenFlag == 0) {
                                                    1
                                                } else {
                                                    2
                                                }
                                            // productType is 1 only when purchasedFoundFlag is "1"
                                            // and hiddenFlag is 0. For example, "1" with
                                            // hiddenFlag 1 gives 2, and so does "0" with
                                            // hiddenFlag 0.
                                            itemEntity = it.getItemEntity(unPurchaseFlg = productType)
                                            itemEntity?.let { entity ->
                                                val salesStatus =
                                                    SalesStatusChecker.resolveStatus(
                                                        isAvailable = entity.isAvailable,
                                                        salesFrom = entity.salesFrom,
                                                        salesTo = entity.salesTo,
                                                        salesStopFrom = entity.salesStopFrom,
                                                        salesStopTo = entity.salesStopTo,
                                                        nowTime = now
                                                    )
                                                // Only entities built with flag 2 are dropped when
                                                // not AVAILABLE; an entity with flag 1 is kept
                                                // whatever status resolveStatus returns.
                                                if (salesStatus != SalesStatus.AVAILABLE && entity.unPurchaseFlg == 2) {
                                                    itemEntity = null
                                                }
                                            }
                                        }
                                        itemEntity?.let { itemEntity -> itemEntityList.add(itemEntity) }
                                    }
                                    // Same construction as the fallback title below: the first
                                    // item of this collection, with author fields taken from
                                    // firstItemEntity.
                                    val retTitleEntity =
                                        items.firstOrNull {
                                            it.collectionInfo?.collectionId == collectionId
                                        }?.getTitleEntity(
                                            authorId = firstItemEntity?.authorId,
                                            author = firstItemEntity?.author,
                                            authorRead = firstItemEntity?.authorRead,
                                        )
                                    // Sorted from high to low collectionIndex. For example,
                                    // indices 5, 9, 7 come out as 9, 7, 5, and items with equal
                                    // indices keep their server order.
                                    val sortedItems = itemEntityList.sortedByDescending { it.collectionIndex }
                                    // This is the server's total item count, not sortedItems.size, so it
                                    // can exceed the filtered list. It is 0 when absent.
                                    val itemCount = response.collectionInfo?.itemCount ?: 0
                                    return@flatMap Single.just(Triple(retTitleEntity, sortedItems, itemCount))
                                }
                            } catch (exception: Exception) {
                                // Any exception in the logged-in block, whether from the blocking
                                // call or from building entities, is wrapped with an empty
                                // CoreApiResponse and the code 4096 and emitted as the Single's
                                // error.
                                return@flatMap Single.error(ServerApiException(CoreApiResponse(), 4096, exception))
                            }
                        }
                        // The fallback is reached when logged out or when the obtain check was not
                        // a success. From here on, every item is built with getItemEntity's
                        // default flag.
                        val retTitleEntity =
                            items.firstOrNull { it.collectionInfo?.collectionId == collectionId }?.getTitleEntity(
                                authorId = firstItemEntity?.authorId,
                                author = firstItemEntity?.author,
                                authorRead = firstItemEntity?.authorRead
                            )
                        val list =
                            items.filter { productPurchaseInfo ->
                                productPurchaseInfo.collectionInfo?.collectionId == collectionId
                            }
                        // Items whose entity is null are skipped. Unlike the logged-in branch, an
                        // item is kept only when it resolves to AVAILABLE, so no unavailable item
                        // survives here.
                        list.forEach { productPurchaseInfo ->
                            val itemEntity = productPurchaseInfo.getItemEntity()
                            if (itemEntity != null) {
                                val salesStatus =
                                    SalesStatusChecker.resolveStatus(
                                        isAvailable = itemEntity.isAvailable,
                                        salesFrom = itemEntity.salesFrom,
                                        salesTo = itemEntity.salesTo,
                                        salesStopFrom = itemEntity.salesStopFrom,
                                        salesStopTo = itemEntity.salesStopTo,
                                        nowTime = now
                                    )
                                if (salesStatus == SalesStatus.AVAILABLE) {
                                    itemEntityList.add(itemEntity)
                                }
                            }
                        }
                        val sortedItems = itemEntityList.sortedByDescending { it.collectionIndex }
                        val itemCount = response.collectionInfo?.itemCount ?: 0
                        // Both branches produce the same Triple shape, and itemCount is taken from
                        // the response in the same way in each.
                        Single.just(Triple(retTitleEntity, sortedItems, itemCount))
                    }
                }
        }
    }

    /**
     * 選択されているタイトルのコレクションアイテム一覧の2ページ目以降のデータを取得します。
     * @param collectionId コレクションID
     */
    fun getContinuationCollectionItemList(
        collectionId: String,
        sort: String,
        offset: Int
    ): Single<List<ItemEntity>> {
        // As in getCollectionTitle, this runs when the method is called, not when the Single is
        // subscribed.
        firebaseParam.setCallMethod("DisplayTitleDetailUseCase", "getContinuationCollectionItemList", 329)
        return performanceMonitoringRepository.monitorSingle(
            "DisplayTitleDetailUseCase#getContinuationCollectionItemList"
        ) {
            itemRepository.fetchItemList(
                collectionId = CollectionId(collectionId),
                sort = sort,
                limit = null,
                offset = offset,
                firebaseParam = firebaseParam
            )
                .flatMap<List<ItemEntity>> { response ->
                    val items = response.collectionInfo?.itemInfo
                    // A page with no itemInfo fails with a bare Exception, so reading past the
                    // last page reaches the caller as an error, not as an empty list.
                    if (items.isNullOrEmpty()) {
                        Single.error(Exception())
                    } else {
                        val now = System.currentTimeMillis()
                        val itemEntityList = mutableListOf<ItemEntity>()
                        // This is the same logged-in path as in getCollectionTitle: login is read
                        // when the response arrives, and the obtain check is made only for aids of
                        // this collection.
                        if (isLogin()) {
                            try {
                                val list =
                                    items.filter {
                                        it.collectionInfo?.collectionId == collectionId
                                    }.mapNotNull { it.contentInfo?.aid }
                                val aidList = list.map { AId(it) }
                                // This blocks the flatMap thread; a thrown error is caught below
                                // and wrapped.
                                val allConfirmedContents = fetchContentsObtainActual(aidList).blockingGet()
                                // When the check is not a success, control falls to the fallback
                                // below with itemEntityList still empty.
                                if (allConfirmedContents.isSuccess) {
                                    val productPurchaseInfoExistInServerList =
                                        items.filter { productPurchaseInfo ->
                                            productPurchaseInfo.collectionInfo?.collectionId == collectionId
                                        }
                                    // Items with no matching content entry stay null and are
                                    // dropped.
                                    productPurchaseInfoExistInServerList.forEach { productPurchaseInfo ->
                                        var itemEntity: ItemEntity? = null
                                        allConfirmedContents.retrievedData?.contentsInfo?.firstOrNull { content ->
                                            content.aid == productPurchaseInfo.contentInfo?.aid
                                        }?.let { contentObtainActualInfo ->
                                            val productType =
                                                if (contentObtainActualInfo.purchasedFoundFlag == "1" && contentObtainActualInfo.hiddenFlag == 0) {
                                                    1
                                                } else {
                                                    2
                                                }
                                            // The flag is 1 only for purchasedFoundFlag "1" with
                                            // hiddenFlag 0, and 2 otherwise.
                                            itemEntity = productPurchaseInfo.getItemEntity(unPurchaseFlg = productType)
                                            itemEntity?.let { entity ->
                                                val salesStatus =
                                                    SalesStatusChecker.resolveStatus(
                                                        isAvailable = entity.isAvailable,
                                                        salesFrom = entity.salesFrom,
                                                        salesTo = entity.salesTo,
                                                        salesStopFrom = entity.salesStopFrom,
                                                        salesStopTo = entity.salesStopTo,
                                                        nowTime = now
                                                    )
                                                // Only flag-2 entities are removed when not
                                                // AVAILABLE; flag-1 entities stay.
                                                if (salesStatus != SalesStatus.AVAILABLE && entity.unPurchaseFlg == 2) {
                                                    itemEntity = null
                                                }
                                            }
                                        }
                                        itemEntity?.let { item -> itemEntityList.add(item) }
                                    }
                                    // The page is ordered from high to low collectionIndex,
                                    // matching the first page, so pages appended in order follow
                                    // the same direction.
                                    val sortedItems = itemEntityList.sortedByDescending { it.collectionIndex }
                                    return@flatMap Single.just(sortedItems)
                                }
                            } catch (exception: Exception) {
                                // Wrapped the same way as in getCollectionTitle, with an empty
                                // CoreApiResponse and the code 4096.
                                return@flatMap Single.error(ServerApiException(CoreApiResponse(), 4096, exception))
                            }
                        }
                        // In the fallback, mapNotNull drops both null entities and entities that
                        // are not AVAILABLE by returning null for them.
                        val list =
                            items.filter {
                                it.collectionInfo?.collectionId == collectionId
                            }.mapNotNull {
                                val itemEntity = it.getItemEntity()
                                if (itemEntity != null) {
                                    val salesStatus =
                                        SalesStatusChecker.resolveStatus(
                                            isAvailable = itemEntity.isAvailable,
                                            salesFrom = itemEntity.salesFrom,
                                            salesTo = itemEntity.salesTo,
                                            salesStopFrom = itemEntity.salesStopFrom,
                                            salesStopTo = itemEntity.salesStopTo,
                                            nowTime = now
                                        )
                                    if (salesStatus == SalesStatus.AVAILABLE) {
                                        itemEntity
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                            }.sortedByDescending { it.collectionIndex }
                        // Emits the filtered, sorted page; it may be empty if every item was
                        // filtered out, even though itemInfo itself was not.
                        Single.just(list)
                    }
                }
        }
    }

    /**
     * 選択されているタイトルのアイテム一覧データを取得します。
     * @param collectionId コレクションID
     */
    fun getItemList(collectionId: String): Single<List<ItemEntity>> =
        performanceMonitoringRepository.monitorSingle(
            "DisplayTitleDetailUseCase#getItemList"
        ) {
            itemRepository.queryCollectionMatchItem(collectionId).map { itemList ->
                val now = System.currentTimeMillis()

                val list = mutableListOf<ItemEntity>()
                itemList.forEach { itemEntity ->
                    val isAvailableItemEntity = itemEntity.unPurchaseFlg == 1
                    // licenseType 2, 4 and 6 count as purchased; any other value, including 0,
                    // does not.
                    val isPurchased = itemEntity.licenseType == 2 || itemEntity.licenseType == 4 || itemEntity.licenseType == 6
                    val salesStatus =
                        SalesStatusChecker.resolveStatus(
                            isAvailable = itemEntity.isAvailable,
                            salesFrom = itemEntity.salesFrom,
                            salesTo = itemEntity.salesTo,
                            salesStopFrom = itemEntity.salesStopFrom,
                            salesStopTo = itemEntity.salesStopTo,
                            nowTime = now
                        )

                    // An item that counts as purchased but is not AVAILABLE is always excluded;
                    // any other item is kept if unPurchaseFlg is 1 or it is AVAILABLE. For
                    // example, licenseType 4 with flag 1 and not AVAILABLE is dropped, licenseType
                    // 1 with flag 1 and not AVAILABLE is kept, and licenseType 1 with flag 2 and
                    // not AVAILABLE is dropped.
                    if ((isPurchased && salesStatus != SalesStatus.AVAILABLE).not()) {
                        if (isAvailableItemEntity || salesStatus == SalesStatus.AVAILABLE) {
                            list.add(itemEntity)
                        }
                    }
                }
                list
            }
        }

    /**
     * タイトル詳細の表示形式を取得します。
     */
    fun getListOrGrid(): Boolean {
        // The trace starts before the read, and also stops it after the value is obtained, so the
        // trace covers only the read and the value is returned unchanged. The other getters below
        // follow the same pattern.
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getListOrGrid")
        return preferenceRepository.getPrefBoolean(key = PreferenceKeys.PREF_NAME_LIST_OR_GRID).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getListOrGrid")
        }
    }

    /**
     * タイトル詳細の表示形式をセットします。
     * @param listOrGrid 表示形式
     */
    fun setListOrGrid(listOrGrid: Boolean) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setListOrGrid")
        // Writes under the same key that getListOrGrid reads.
        preferenceRepository.setPrefBoolean(key = PreferenceKeys.PREF_NAME_LIST_OR_GRID, value = listOrGrid)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setListOrGrid")
    }

    /**
     * アイテム一覧のソートモードを取得します。
     */
    fun getSortMode(): Int {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getSortMode")
        // The stored int is returned as is; no range check is done here, and setSortMode writes it
        // under the same key.
        return preferenceRepository.getPrefInt(key = PrefIntKey.PREF_NAME_SORT_MODE_ITEM).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getSortMode")
        }
    }

    /**
     * アイテム一覧のソートモードをセットします。
     */
    fun setSortMode(sortMode: Int) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setSortMode")
        preferenceRepository.setPrefInt(key = PrefIntKey.PREF_NAME_SORT_MODE_ITEM, value = sortMode)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setSortMode")
    }

    /**
     * DL済みの作品のみ表示するかを取得します。
     */
    fun getShowDlOnly(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getShowDlOnly")
        // Reads the flag that setShowDlOnly writes under PREF_KEY_SHOW_DL_ONLY.
        return preferenceRepository.getPrefBoolean(key = PreferenceKeys.PREF_KEY_SHOW_DL_ONLY).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getShowDlOnly")
        }
    }

    /**
     * DL済みの作品のみ表示するかをセットします。
     * @param isDlOnly DL済みの作品のみかどうか
     */
    fun setShowDlOnly(isDlOnly: Boolean) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setShowDlOnly")
        preferenceRepository.setPrefBoolean(key = PreferenceKeys.PREF_KEY_SHOW_DL_ONLY, value = isDlOnly)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setShowDlOnly")
    }

    /**
     * 未読または読書中の作品のみ表示するかを取得します。
     */
    fun getShowUnreadOrReading(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getShowUnreadOrReading")
        // Reads the flag that setShowUnreadOrReading writes; this pair passes the key positionally
        // rather than by name.
        return preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_UNREAD_OR_READING).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getShowUnreadOrReading")
        }
    }

    /**
     * 未読または読書中の作品のみ表示するかをセットします。
     * @param isUnreadOrReading 未読または読書中の作品のみかどうか
     */
    fun setShowUnreadOrReading(isUnreadOrReading: Boolean) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setShowUnreadOrReading")
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_UNREAD_OR_READING, isUnreadOrReading)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setShowUnreadOrReading")
    }

    /**
     * リスト画面で選択されているタブ位置を取得します。
     */
    fun getSelectTabPosition(): Int {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getSelectTabPosition")
        // Reads the int that setSelectTabPosition writes; the value is returned as stored, without
        // bounds checking against any tab count.
        return preferenceRepository.getPrefInt(key = PrefIntKey.PREF_KEY_SELECT_TAB_POSITION).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getSelectTabPosition")
        }
    }

    /**
     * リスト画面で選択されているタブ位置をセットします。
     * @param position タブ位置
     */
    fun setSelectTabPosition(position: Int) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setSelectTabPosition")
        preferenceRepository.setPrefInt(PrefIntKey.PREF_KEY_SELECT_TAB_POSITION, position)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setSelectTabPosition")
    }

    /**
     * 定期購読会員かどうかを取得します。
     */
    fun isSubscriptionMember(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#isSubscriptionMember")
        // Read-only here; this class has no setter for the subscription flag.
        return preferenceRepository.getPrefBoolean(key = PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#isSubscriptionMember")
        }
    }

    /** 雑誌の読み放題会員かどうかを取得します */
    fun isMagazineUnlimitedMember(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#isMagazineUnlimitedMember")
        // Read-only here, like isSubscriptionMember, but it uses its own preference key.
        return preferenceRepository.getPrefBoolean(key = PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#isMagazineUnlimitedMember")
        }
    }

    /**
     * ログイン済みかどうかを確認します。
     */
    fun isLogin(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#isLogin")
        // Called from inside the item fetch pipelines as well as directly, so each of those calls
        // is also traced under this name.
        return loginRepository.isLoggedIn().also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#isLogin")
        }
    }

    /**
     * ブラウザ表示確認ダイアログを表示しないかを取得します
     */
    fun isIgnoreShowBrowserConfirm(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#isIgnoreShowBrowserConfirm")
        // Returns the flag that setIgnoreShowBrowserConfirm writes under the same key.
        return preferenceRepository.getPrefBoolean(key = PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#isIgnoreShowBrowserConfirm")
        }
    }

    /**
     * ブラウザ表示確認ダイアログを次回以降表示しないようにセットします
     */
    fun setIgnoreShowBrowserConfirm() {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setIgnoreShowBrowserConfirm")
        // Always writes true, so after one call isIgnoreShowBrowserConfirm returns true; this
        // class offers no way to write false.
        preferenceRepository.setPrefBoolean(key = PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setIgnoreShowBrowserConfirm")
    }

    /**
     * アプリのバージョン番号を取得します。
     */
    fun getApplicationVersion(): String {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getApplicationVersion")
        // Returns the version name string from packageRepository, timed like the preference reads.
        return packageRepository.getPackageVersionName().also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getApplicationVersion")
        }
    }

    /**
     * アイテム更新対象のコレクションIDを取得します。
     */
    fun getItemUpdateCollectionIds(): Set<String> {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getItemUpdateCollectionIds")
        // The stored set is returned as read, and setItemUpdateCollectionIds replaces it as a
        // whole.
        // Nothing stored reads as an empty set.
        return (preferenceRepository.getPrefStringSet(key = PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS) ?: emptySet<String>()).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getItemUpdateCollectionIds")
        }
    }

    /**
     * アイテム更新対象のコレクションIDをセットします。
     */
    fun setItemUpdateCollectionIds(collectionIds: Set<String>) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setItemUpdateCollectionIds")
        // toMutableSet builds a new set, so later changes to the caller's collectionIds do not
        // reach what is stored.
        preferenceRepository.setPrefStringSet(key = PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS, value = collectionIds.toMutableSet())
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setItemUpdateCollectionIds")
    }

    /**
     * アイテムの更新日時を取得します。
     */
    fun getItemUpdateDate(): Long {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#getItemUpdateDate")
        // Reads the Long that setItemUpdateDate stores under the same key.
        return preferenceRepository.getPrefLong(key = LastSyncPreferenceKeys.PREF_NAME_ITEM_UPDATE_DATE).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#getItemUpdateDate")
        }
    }

    /**
     * Converts an ItemEntity to a BookItem through itemRepository.entityToDomain, timed under its
     * own trace; null when the entity cannot be converted (e.g. it has no author).
     */
    fun convertItem(entity: ItemEntity): BookItem? {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#convertItem")
        return itemRepository.entityToDomain(entity).also {
            performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#convertItem")
        }
    }

    /**
     * アイテムの更新日時をセットします。
     */
    fun setItemUpdateDate(itemUpdateDate: Long) {
        performanceMonitoringRepository.startTrace("DisplayTitleDetailUseCase#setItemUpdateDate")
        // Overwrites the stored value that getItemUpdateDate returns.
        preferenceRepository.setPrefLong(key = LastSyncPreferenceKeys.PREF_NAME_ITEM_UPDATE_DATE, value = itemUpdateDate)
        performanceMonitoringRepository.stopTrace("DisplayTitleDetailUseCase#setItemUpdateDate")
    }

    /**
     * This returns the repository's Single without subscribing; both item methods subscribe to it
     * through blockingGet inside their flatMap, and firebaseParam is passed along for the request.
     */
    private fun fetchContentsObtainActual(aidList: List<AId>): Single<GetContentsObtainActualResponse> =
        contentsObtainActualRepository.fetchContentsObtainActual(
            aidList = aidList,
            firebaseParam = firebaseParam
        )

    companion object
}
