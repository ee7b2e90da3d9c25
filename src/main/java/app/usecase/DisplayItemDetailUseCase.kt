/*
 * Gathers the data the item detail screen needs: reading position, title, items, lock, login,
 * membership and setting flags, and the app version. Each method hands off to one injected store
 * or repository, and most wrap that call in a named performance trace. Rx methods use
 * monitorSingle; synchronous reads use a startTrace/stopTrace pair. The two collection-list
 * methods fetch a page of collection items from the server and keep only those in the requested
 * collection. When the user is logged in, they also ask a second service which of those AIDs are
 * owned, and tag each entity with an ownership flag.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.preference.PreferenceKeys
import app.model.BookItem
import app.model.LockStatus
import app.repository.ContentsObtainRepository
import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadStatusRepository
import app.repository.TitleRepository
import io.reactivex.rxjava3.core.Single

///////////////////////////////////////////////////////////////////////////////
// DisplayItemDetailUseCase
///////////////////////////////////////////////////////////////////////////////
class DisplayItemDetailUseCase(
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val preferenceRepository: PreferenceStore,
    private val lockStatusRepository: LockStatusStore,
    private val readStatusRepository: ReadStatusRepository,
    private val packageRepository: PackageVersionProvider,
    private val loginRepository: LoginStateStore,
    private val contentsObtainActualRepository: ContentsObtainRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * Trace helper shared by every traced method; it is referenced directly as a singleton instead
     * of arriving through the constructor. Trace names follow the
     * "DisplayItemDetailUseCase#method" pattern so each call site is reported separately.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object

    /** 読了位置を取得 */
    fun getReadEndPage(fileId: String): Single<Entities.ReadEndPosEntity> {
        // The query Single is built inside the monitorSingle lambda so the trace is tied to the
        // read-position lookup for this fileId.
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getReadEndPage") {
            readStatusRepository.queryReadStatus(fileId)
        }
    }

    /** ロック状態がUnlockか判定 */
    fun isShowUnLockView(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#isShowUnLockView")
        // Only the exact Unlock status yields true; every other LockStatus value yields false.
        val result = lockStatusRepository.getLockStatus() == LockStatus.Unlock
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#isShowUnLockView")
        return result
    }

    /** タイトルを取得 */
    fun getTitle(collectionId: String): Single<Entities.TitleEntity> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getTitle") {
            titleRepository.queryCollectionMatchTitle(collectionId)
        }
    }

    /** 詳細画面表示中のタイトルにおけるReadTypeを更新 */
    fun updateReadType(collectionId: CollectionId) {
        // Unlike its neighbours, this update runs synchronously with no trace and returns nothing,
        // so callers get no completion or failure signal from here.
        titleRepository.updateReadType(collectionId)
    }

    /** アイテムを取得 */
    fun getItem(aid: String): Single<Entities.ItemEntity> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getItem") {
            itemRepository.queryAidMatchItem(aid)
        }
    }

    /** コレクションに含まれるアイテム一覧を取得 */
    fun getItemList(collectionId: String): Single<List<Entities.ItemEntity>> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getItemList") {
            itemRepository.queryCollectionMatchItem(collectionId)
        }
    }

    /** ItemEntityをドメインモデルに変換 */
    fun convertItem(entity: Entities.ItemEntity): BookItem? {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#convertItem")
        // entityToDomain may return null, so callers of convertItem must handle a missing
        // BookItem.
        val result = itemRepository.entityToDomain(entity)
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#convertItem")
        return result
    }

    /** 次アイテム一覧から最初のfileIdを持つアイテムを取得 */
    fun getNextItem(itemEntity: Entities.ItemEntity): Single<BookItem> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getNextItem") {
            // Single.create defers the work, so the conversion and the next-item query run again
            // on each subscription rather than when getNextItem is called.
            Single.create { emitter ->
                val item = itemRepository.entityToDomain(itemEntity)
                // A null conversion ends the Single with "Item is not Found." without querying the
                // next-item list.
                if (item != null) {
                    val itemList = itemRepository.queryNextItemList(item)
                    var nextItem: BookItem? = null

                    // fileIdを持つ最初のアイテムを検索
                    for (bookItem in itemList) {
                        // Items with an empty fileId are skipped; for fileIds ["", "", "f3", "f4"]
                        // the scan stops at the third item and emits it.
                        if (bookItem.fileId.value.isNotEmpty()) {
                            nextItem = bookItem
                            break
                        }
                    }

                    if (nextItem != null) {
                        emitter.onSuccess(nextItem)
                    } else {
                        // Reached when the list is empty or no entry has a non-empty fileId.
                        emitter.onError(Throwable("Next Item is not Found."))
                    }
                } else {
                    emitter.onError(Throwable("Item is not Found."))
                }
            }
        }
    }

    /** ログイン状態か判定 */
    fun isLogin(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#isLogin")
        val result = loginRepository.isLoggedIn()
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#isLogin")
        return result
    }

    /** パッケージバージョン名を取得 */
    fun getApplicationVersion(): String {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#getApplicationVersion")
        val result = packageRepository.getPackageVersionName()
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#getApplicationVersion")
        return result
    }

    /**
     * 【戻り値】Pair(collectionItemList: List<ItemEntity>, totalItemCount: Int)
     * コレクションのアイテム一覧と総件数を取得する
     * ログイン時はコンテンツの所持状況を取得し、所持フラグ（所持=1 / 未所持=2）を設定する
     * 未ログイン時、または所持状況の取得が成功しなかった場合は所持フラグなしで作成する
     */
    fun getCollectionItemList(collectionId: String): Single<Pair<List<Entities.ItemEntity>, Int>> {
        // The caller identity is written into the shared firebaseParam right away at call time,
        // before the Single is built, and the same object is passed to both remote calls below.
        firebaseParam.setCallMethod(
            "DisplayItemDetailUseCase",
            "getCollectionItemList",
            203
        )
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getCollectionItemList") {
            // Rx Singleでコレクション商品リストを取得
            val responseRxSingle: Single<GetCollectionResponse> = itemRepository.fetchItemList(
                CollectionId(collectionId),
                "desc",
                null,
                firebaseParam = firebaseParam
            )

            responseRxSingle.flatMap { response ->
                val productItemInfoList: List<ProductItemInfo>? = response.collectionInfo?.itemInfo
                // A missing collectionInfo, a null itemInfo or an empty list all end in a plain
                // Exception with no message.
                if (productItemInfoList.isNullOrEmpty()) {
                    Single.error(Exception())
                } else {
                    // isLogin runs its own trace nested inside this one; when it returns false,
                    // control skips straight to the no-flag path below.
                    if (this.isLogin()) {
                        try {
                            // The server page may contain items from other collections; only
                            // entries whose collectionInfo.collectionId equals the requested id
                            // are kept, and entries with a null collectionInfo are dropped.
                            val filteredProductList = productItemInfoList.filter {
                                it.collectionInfo?.collectionId == collectionId
                            }

                            // 所持状態チェック対象のリストを作るためAID一覧を作成
                            val aidList: List<String> = filteredProductList.mapNotNull { it.contentInfo?.aid }
                            // blockingGet waits on the ownership request inside flatMap, so any
                            // error it raises is thrown here and caught below rather than passed
                            // along as an Rx error.
                            val contentsObtainActualRxApiResponse = this.fetchContentsObtainActual(
                                aidList.map { AId(it) }
                            ).blockingGet()
                            // When the response is not successful, execution leaves the try block
                            // and falls through to the path that builds entities without an
                            // ownership flag.
                            if (contentsObtainActualRxApiResponse.isSuccess) {
                                val itemEntityList: MutableList<Entities.ItemEntity> = mutableListOf()

                                val filteredItemInfoList = productItemInfoList.filter {
                                    it.collectionInfo?.collectionId == collectionId
                                }
                                for (prodItemInfo in filteredItemInfoList) {
                                    // Ownership rows are matched to items by aid; an item with no
                                    // matching row leaves contentsInfo null and is left out of the
                                    // result entirely.
                                    val contentsInfo = contentsObtainActualRxApiResponse.retrievedData?.contentsInfo?.find {
                                        it.aid == prodItemInfo.contentInfo?.aid
                                    }
                                    val hasItem = contentsInfo?.let {
                                        // Flag example: purchasedFoundFlag "1" with hiddenFlag 0
                                        // gives 1, "1" with hiddenFlag 1 gives 2, and "0" with any
                                        // hiddenFlag gives 2.
                                        if (it.purchasedFoundFlag == "1" && it.hiddenFlag == 0) 1 else 2
                                    }
                                    val itemEntity = hasItem?.let {
                                        prodItemInfo.getItemEntity(unPurchaseFlg = it)
                                    }
                                    if (itemEntity != null) {
                                        itemEntityList.add(itemEntity)
                                    }
                                }
                                // The total comes from the server's itemCount, not from the list
                                // size; a page of 20 items with 18 kept and itemCount 50 yields
                                // Pair(18 entities, 50), and a null collectionInfo yields 0.
                                val totalItemCount = response.collectionInfo?.itemCount ?: 0
                                return@flatMap Single.just(Pair(itemEntityList, totalItemCount))
                            }
                        } catch (e: Exception) {
                            // Any exception inside the try, whether from the blocking fetch or
                            // from building an entity, is wrapped in a ServerApiException with an
                            // empty CoreApiResponse and the original cause.
                            return@flatMap Single.error(ServerApiException(CoreApiResponse(), 4096, e))
                        }
                    }
                    // 未ログイン時、または所持状況の取得が成功しなかった場合
                    val filteredProductList = productItemInfoList.filter {
                        it.collectionInfo?.collectionId == collectionId
                    }
                    // Entities here carry no ownership flag; an item whose getItemEntity returns
                    // null is skipped instead of failing the whole list.
                    val itemEntityList: MutableList<Entities.ItemEntity> = mutableListOf()
                    for (prodItemInfo in filteredProductList) {
                        val itemEntity = prodItemInfo.getItemEntity()
                        if (itemEntity != null) {
                            itemEntityList.add(itemEntity)
                        }
                    }
                    // The count is again taken from the server response, so it can exceed the
                    // number of entities returned.
                    val totalItemCount = response.collectionInfo?.itemCount ?: 0
                    Single.just(Pair(itemEntityList, totalItemCount))
                }
            }
        }
    }

    /**
     * コンテンツの所持状況を取得
     */
    private fun fetchContentsObtainActual(
        aidList: List<AId>
    ): Single<GetContentsObtainActualResponse> {
        // Passes the shared firebaseParam so the ownership request carries whichever caller name
        // was set last.
        return contentsObtainActualRepository.fetchContentsObtainActual(
            aidList,
            firebaseParam)
    }

    /**
     * 【戻り値】List<ItemEntity>
     * lastIdx以降のコレクションのアイテム一覧を取得する
     * ログイン時はコンテンツの所持状況を取得し、所持フラグ（所持=1 / 未所持=2）を設定する
     * 未ログイン時、または所持状況の取得が成功しなかった場合は所持フラグなしで作成する
     */
    fun getContinuationCollectionItemList(
        collectionId: String,
        lastIdx: Int
    ): Single<List<Entities.ItemEntity>> {
        // The caller name is overwritten here too; both list methods share one firebaseParam, so
        // its value reflects the most recent call.
        firebaseParam.setCallMethod(
            "DisplayItemDetailUseCase",
            "getContinuationCollectionItemList",
            260
        )
        return performanceMonitoringRepository.monitorSingle("DisplayItemDetailUseCase#getContinuationCollectionItemList") {
            // Same request as getCollectionItemList, plus lastIdx passed positionally so the
            // server returns the entries that follow the last one already loaded.
            val responseRxSingle: Single<GetCollectionResponse> = itemRepository.fetchItemList(
                CollectionId(collectionId),
                "desc",
                null,
                lastIdx,
                firebaseParam = firebaseParam
            )

            // The filtering, ownership lookup and error handling mirror getCollectionItemList;
            // only the result shape differs.
            responseRxSingle.flatMap { response ->
                val productItemInfoList: List<ProductItemInfo>? = response.collectionInfo?.itemInfo
                if (productItemInfoList.isNullOrEmpty()) {
                    Single.error(Exception())
                } else {
                    if (this.isLogin()) {
                        try {
                            val filteredProductList = productItemInfoList.filter {
                                it.collectionInfo?.collectionId == collectionId
                            }

                            // 所持状態チェック対象のリストを作るためAID一覧を作成
                            val aidList: List<String> = filteredProductList.mapNotNull { it.contentInfo?.aid }
                            val contentsObtainActualRxApiResponse = this.fetchContentsObtainActual(
                                aidList.map { AId(it) }
                            ).blockingGet()
                            // An unsuccessful ownership response drops through to the unflagged
                            // path below, as in the first list method.
                            if (contentsObtainActualRxApiResponse.isSuccess) {
                                val itemEntityList: MutableList<Entities.ItemEntity> = mutableListOf()

                                val filteredItemInfoList = productItemInfoList.filter {
                                    it.collectionInfo?.collectionId == collectionId
                                }
                                for (prodItemInfo in filteredItemInfoList) {
                                    val contentsInfo = contentsObtainActualRxApiResponse.retrievedData?.contentsInfo?.find {
                                        it.aid == prodItemInfo.contentInfo?.aid
                                    }
                                    val hasItem = contentsInfo?.let {
                                        if (it.purchasedFoundFlag == "1" && it.hiddenFlag == 0) 1 else 2
                                    }
                                    val itemEntity = hasItem?.let {
                                        prodItemInfo.getItemEntity(unPurchaseFlg = it)
                                    }
                                    if (itemEntity != null) {
                                        itemEntityList.add(itemEntity)
                                    }
                                }
                                // Continuation pages return just the entity list; the total count
                                // is only reported by getCollectionItemList.
                                return@flatMap Single.just(itemEntityList)
                            }
                        } catch (e: Exception) {
                            // Wraps any failure in the same ServerApiException form as the first
                            // page.
                            return@flatMap Single.error(ServerApiException(CoreApiResponse(), 4096, e))
                        }
                    }
                    // 未ログイン時、または所持状況の取得が成功しなかった場合
                    val filteredProductList = productItemInfoList.filter {
                        it.collectionInfo?.collectionId == collectionId
                    }
                    val itemEntityList: MutableList<Entities.ItemEntity> = mutableListOf()
                    for (prodItemInfo in filteredProductList) {
                        val itemEntity = prodItemInfo.getItemEntity()
                        if (itemEntity != null) {
                            itemEntityList.add(itemEntity)
                        }
                    }
                    // Entities without an ownership flag, filtered to the requested collection,
                    // with null results skipped.
                    Single.just(itemEntityList)
                }
            }
        }
    }

    /** 読み放題会員か判定 */
    fun isEnvUnlimitedMember(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#isEnvUnlimitedMember")
        // Reads the subscription-member boolean straight from preferences on every call; nothing
        // is cached in this class.
        val result = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#isEnvUnlimitedMember")
        return result
    }

    /** 雑誌読み放題会員か判定 */
    fun isMagazineUnlimitedMember(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#isMagazineUnlimitedMember")
        val result = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#isMagazineUnlimitedMember")
        return result
    }

    /** ブラウザ表示確認ダイアログを表示しない設定か判定 */
    fun isIgnoreShowBrowserConfirm(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#isIgnoreShowBrowserConfirm")
        // Returns the same preference that setIgnoreShowBrowserConfirm writes, so this returns
        // true once that method has been called.
        val result = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG)
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#isIgnoreShowBrowserConfirm")
        return result
    }

    /** ブラウザ確認ダイアログ非表示設定を保存 */
    fun setIgnoreShowBrowserConfirm() {
        performanceMonitoringRepository.startTrace("DisplayItemDetailUseCase#setIgnoreShowBrowserConfirm")
        // Always stores true; no method here sets the flag back to false.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        performanceMonitoringRepository.stopTrace("DisplayItemDetailUseCase#setIgnoreShowBrowserConfirm")
    }
}
