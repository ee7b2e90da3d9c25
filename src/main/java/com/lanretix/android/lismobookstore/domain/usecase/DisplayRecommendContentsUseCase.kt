/*
 * Builds the lists shown in each recommendation carousel and hands them out as RecommendResult
 * values through RxJava Singles. fetchRecommendList is the entry point: shouldRefetch chooses
 * between refreshing only the labels of the models already held (fetchItemList) and a full load. A
 * full load reads the local cache file when isCacheUsable allows it. Otherwise it calls the server
 * in two steps, base info then details, and stores each step in the cache. Both full-load paths
 * filter entries by safe search and display rules, cap the count and turn each entry into a
 * RecommendContentModel labelled by buildLabelType. The models are written into the passed
 * RecommendInfo itself, and most of the small preference, login and version lookups are wrapped in
 * named start and stop traces.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.content.Context
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.RecommendCacheRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import app.model.DownloadItem
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys
import app.preference.PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
import app.preference.PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG
import app.preference.PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER
import app.preference.PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER
import app.repository.AppStartAnalyticsRepository
import app.repository.LockStatusRepository
import app.repository.LoginRepository
import app.repository.MonitoringRepository
import app.repository.PackageRepository
import app.repository.PreferenceRepository
import app.repository.RecommendCacheRepository
import app.repository.RecommendContentsRepository
import io.reactivex.rxjava3.exceptions.CompositeException
import app.usecase.DownloadItemStatus
import app.usecase.TargetToUpdate
import app.util.CalendarUtil
import app.util.StorageUtil
import app.recommend.BookState
import app.recommend.ContentKinds.ContentType
import app.recommend.ContentKinds.RecommendInfo
import app.recommend.ContentKinds.RecommendInfoType
import app.recommend.ItemViewType
import app.recommend.RecommendContentModel
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.TimeZone

/**
 * おすすめトップ画面に対するUseCase
 */
class DisplayRecommendContentsUseCase(private val isTablet: Boolean, private val context: Context, firebaseParam: FirebaseEventParameterRepositoryImpl) {

    /**
     * Passed down to the server calls and given setCallMethod records before each fetch.
     */
    private val firebaseEventParameterRepository = firebaseParam
    /**
     * Repositories assigned without a constructor call are single shared instances; the cache
     * repository is built over the same preference repository, and the package repository over the
     * given context.
     */
    private val recommendContentsRepository: RecommendContentsRepository = RecommendContentsRepositoryImpl
    private val preferenceRepository: PreferenceRepository = PreferenceRepositoryImpl
    private val recommendCacheRepository: RecommendCacheRepository = RecommendCacheRepositoryImpl(preferenceRepository)
    private val monitoringRepository: MonitoringRepository = PerformanceMonitoringRepositoryImpl
    private val loginRepository: LoginRepository = LoginRepositoryImpl
    private val lockStateRepository: LockStatusRepository = LockStatusRepositoryImpl
    private val appInfoRepository: PackageRepository = PackageRepositoryImpl(context)
    private val analyticsRepository: AppStartAnalyticsRepository = AppStartAnalyticsRepositoryImpl

    /**
     * Failure cause that stands for network-level errors, and in the base-info step also server
     * API errors, so the screen can treat them alike.
     */
    internal class OfflineException() : Throwable()
    /**
     * Failure cause for a labels-only refresh when there are no models or no aids to look up.
     */
    internal class EmptyResultException(): Throwable()

    /**
     * Success carries the filled RecommendInfo, whether it came from the cache, and cacheSize. On
     * the cache path cacheSize is the cached entry count before filtering, on the labels-only path
     * the kept model count, and after a server fetch null. Failure wraps the cause as a value, so
     * mapped errors reach subscribers through onSuccess.
     */
    sealed class RecommendResult {
        data class Success(val result: RecommendInfo, val isReadFromCache: Boolean, val cacheSize: Int?) : RecommendResult()
        data class Failure(val throwable: Throwable) : RecommendResult()
    }

    /**
     * おすすめ情報を取得する。
     * 再取得が不要な場合は表示中のコンテンツの購入・ダウンロード状態のみ更新する。
     */
    fun fetchRecommendList(recommendInfo: RecommendInfo, update: TargetToUpdate): Single<RecommendResult> {
        firebaseEventParameterRepository.setCallMethod("DisplayRecommendContentsUseCase", "fetchRecommendList", 86)
        // Example: update.screen and update.data both false, a type other than WISH or FOLLOW, a
        // usable cache and isAvailable true make shouldRefetch false, so only the labels of the
        // current models are refreshed.
        val single = if (!shouldRefetch(recommendInfo, update)) {
            monitoringRepository.monitorSingle("") {
                fetchItemList(recommendInfo)
            }
        } else {
            // The safe search preference is inverted into an include-adult flag for the server
            // request; the local filters read the preference again when the list is built.
            val isIncludeAdult = !preferenceRepository.getPrefBoolean(PREF_KEY_SAFE_SEARCH_ENABLED)
            // ランキングは10件、それ以外はタブレット15件・スマートフォン12件まで
            val maxItemCount = if (recommendInfo.contentType.recommendType == RecommendInfoType.RANKING) 10 else if (isTablet) 15 else 12
            monitoringRepository.monitorSingle("おすすめ情報取得", mapOf("recommendType" to recommendInfo.contentType.name)) {
                fetchRecommendContents(recommendInfo, update, isIncludeAdult, maxItemCount)
            }
        }
        // A Failure also arrives here, since it is emitted as a value. A Success stops the display
        // attribute and hands cacheSize and isReadFromCache to the app-start trace; a Failure
        // cancels that trace. An error signal skips both.
        return single.doOnSuccess { result ->
            if (result is RecommendResult.Success) {
                analyticsRepository.stopTraceAppStartAttribute("display_recommend")
                analyticsRepository.stopAppStartTraceIfNeed(result.cacheSize, result.isReadFromCache)
            } else {
                analyticsRepository.cancelAppStartTrace()
            }
        }
    }

    /**
     * キャッシュが利用可能な場合はキャッシュから、それ以外はAPIからおすすめ情報を取得する。
     */
    private fun fetchRecommendContents(recommendInfo: RecommendInfo, update: TargetToUpdate, isIncludeAdult: Boolean, maxItemCount: Int): Single<RecommendResult> {
        // WISH and FOLLOW always go to the server; other types use the cache only when
        // isCacheUsable agrees. Example: update.screen true with update.data false and a usable
        // cache makes shouldRefetch true, yet the list is still read from the cache here.
        val single = if (recommendInfo.contentType.recommendType != RecommendInfoType.WISH &&
            recommendInfo.contentType.recommendType != RecommendInfoType.FOLLOW) {
            if (isCacheUsable(recommendInfo, update)) {
                loadCachedRecommendList(recommendInfo, maxItemCount)
            } else {
                fetchRecommendBaseInfo(recommendInfo, isIncludeAdult, maxItemCount)
            }
        } else {
            fetchRecommendBaseInfo(recommendInfo, isIncludeAdult, maxItemCount)
        }
        return single.map { it }
    }

    /**
     * 取得済み情報をUIに反映するための型に変換する
     */
    private fun buildContentModel(contentInfo: RecommendContentInfo, ranking: Int?, type: ContentType): RecommendContentModel {
        // The ranking is stored as given, price becomes its string form or null, and the download
        // status is ERROR only when downloadFailed is true.
        return RecommendContentModel(
            ItemViewType.THUMBNAIL,
            contentInfo.aid,
            contentInfo.collectionId,
            contentInfo.deviceId,
            contentInfo.thumbnailUrl,
            contentInfo.title,
            ranking,
            contentInfo.discount,
            labelType = buildLabelType(contentInfo),
            contentType = type,
            price = contentInfo.price?.toString(),
            downloadItemStatus = if (contentInfo.downloadFailed) DownloadItemStatus.ERROR else DownloadItemStatus.NONE
        )
    }

    // ラベルタイプ決定用ゲッター
    private fun buildLabelType(contentInfo: RecommendContentInfo): BookState {
        // Checks run in order and the first return wins, so a logged-out user sees no label
        // whatever the item state.
        if (!isLoggedIn()) {
            return BookState.NO_LABEL
        }
        // A downloaded item that is not unlimited gets a read label from its storage location;
        // downloaded unlimited items go on to the period check.
        if (contentInfo.downloaded == true && !contentInfo.isUnlimited()) {
            return determineReadType(contentInfo.filePath)
        }
        // For this device id, an item with price 0 or discount 0 gets a read label even if it is
        // not downloaded.
        if (contentInfo.deviceId == "Br001") {
            if (contentInfo.price == 0) {
                return determineReadType(contentInfo.filePath)
            }
            if (contentInfo.discount == 0) {
                return determineReadType(contentInfo.filePath)
            }
        }
        // 食べ放題の利用可否
        val isUnlimitedAvailable = if (contentInfo.isUnlimited()) {
            // The period end is unlimitedPlayEndAt for a downloaded item and unlimitedTo
            // otherwise.
            val unlimitedToCandidate = run {
                if (contentInfo.downloaded == true) {
                    contentInfo.unlimitedPlayEndAt
                } else {
                    contentInfo.unlimitedTo
                }
            }
            // 定額契約者
            if (isSubscriptionMember()) {
                // Within the period, purchased items show read when downloaded and DOWNLOAD
                // otherwise, and unpurchased items show DOWNLOAD. Outside it, purchased items
                // still show DOWNLOAD, and unpurchased ones show DOWNLOAD only at price 0 or
                // discount 0. Example: unpurchased, period over, price 500, discount 10 gives
                // NO_LABEL.
                isUnlimitedAvailable(contentInfo.unlimitedFrom, unlimitedToCandidate).let {
                    if (contentInfo.purchased == true && it) {
                        // コンテンツ購入, 定額利用期間内
                        if (contentInfo.downloaded == true) {
                            determineReadType(contentInfo.filePath)
                        } else {
                            BookState.DOWNLOAD
                        }
                    } else if (it) {
                        // コンテンツ未購入, 定額利用期間内
                        BookState.DOWNLOAD
                    } else if (contentInfo.purchased!=true) {
                        // コンテンツ未購入
                        if (contentInfo.price == 0 || contentInfo.discount == 0) {
                            BookState.DOWNLOAD
                        }
                        else {
                            BookState.NO_LABEL
                        }
                    } else {
                        BookState.DOWNLOAD
                    }
                }
            } else if (isMagazineSubscriptionMember()) {
                // 雑誌定額契約者
                val result = isUnlimitedAvailable(contentInfo.unlimitedFrom, unlimitedToCandidate)
                        && !contentInfo.magazineCategoryId.isNullOrEmpty()
                if (contentInfo.purchased == true && result) {
                    if (contentInfo.downloaded == true) {
                        determineReadType(contentInfo.filePath)
                    } else {
                        BookState.DOWNLOAD
                    }
                } else if (result) {
                    BookState.DOWNLOAD
                } else if (contentInfo.purchased != true) {
                    // コンテンツ未購入
                    if (contentInfo.price == 0 || contentInfo.discount == 0) {
                        BookState.DOWNLOAD
                    }
                    else {
                        BookState.NO_LABEL
                    }
                } else {
                    BookState.DOWNLOAD
                }
            } else {
                // Unlimited content gets no label for a user with neither membership flag, even
                // when it is purchased.
                BookState.NO_LABEL
            }
        } else {
            // Content that is not unlimited shows DOWNLOAD when purchased or when price or
            // discount is 0.
            if (contentInfo.purchased == true) {
                BookState.DOWNLOAD
            } else if(contentInfo.price == 0 || contentInfo.discount == 0) {
                // コンテンツ未購入
                BookState.DOWNLOAD
            } else {
                BookState.NO_LABEL
            }
        }
        return isUnlimitedAvailable
    }

    /**
     * おすすめ画面の各リストを組み立てる。
     */
    private fun assignCarouselContents(carouselInfo: RecommendInfo, newContentModelList: List<RecommendContentModel>): RecommendInfo {
        // The passed RecommendInfo is changed in place and returned, with a fresh copy of the
        // model list.
        carouselInfo.contentModelList = ArrayList(newContentModelList)
        return carouselInfo
    }

    /**
     * キャッシュファイルのおすすめ情報に購入・ダウンロード状態を反映して表示用のリストを組み立てる。
     */
    @SuppressLint("CheckResult")
    fun loadCachedRecommendList(recommendInfo: RecommendInfo, maxItemCount: Int): Single<RecommendResult> {
        // Without a cache to read, the Single fails and the caller fetches from the server.
        return (recommendCacheRepository.parseContentsFile(recommendInfo.contentType, RecommendContentList::class.java)
            ?: Single.error(IllegalStateException("no cached recommend contents")))
            .flatMap { list ->
                val aidList = list.recommendList?.mapNotNull { info -> info.aid } ?: emptyList()
                // Cached entries with a null aid are left out of the lookup. Item state is merged
                // into the entries before filtering, and an error here reaches the subscriber as a
                // Single error, not as a Failure value.
                recommendContentsRepository.getItemList(aidList)
                    .doOnError { }
                    .map { itemList -> applyItemStatus(list, recommendInfo, itemList) }
            }
            .map { contentList ->
                val contentModelList = ArrayList<RecommendContentModel>()
                // SafeSearch 適用
                val isSafeSearch = preferenceRepository.getPrefBoolean(PREF_KEY_SAFE_SEARCH_ENABLED)
                val recommendList = contentList.recommendList
                if (recommendList != null) {
                    // count grows only when a model is added, so ranks are consecutive among shown
                    // items. Example: entries [adult, B, C] with safe search on give B rank 1 and
                    // C rank 2, and the loop stops once maxItemCount models exist.
                    var count = 0
                    for (content in recommendList) {
                        if (recommendInfo.contentType.recommendType == RecommendInfoType.RANKING) {
                            if (isDisplayableRankingItem(content, isSafeSearch)) {
                                contentModelList.add(buildContentModel(content, contentModelList.size + 1, recommendInfo.contentType))
                                if (++count >= maxItemCount) {
                                    break
                                }
                            }
                        } else if (isDisplayableForSafeSearchStrict(content, isSafeSearch)) {
                            contentModelList.add(buildContentModel(content, contentModelList.size + 1, recommendInfo.contentType))
                            if (++count >= maxItemCount) {
                                break
                            }
                        }
                    }
                }
                // cacheSize counts every cached entry: 30 cached entries with 12 shown give 30.
                RecommendResult.Success(assignCarouselContents(recommendInfo, contentModelList), true, contentList.recommendList?.size)
            }
    }

    /**
     * アイテム情報から購入・ダウンロード状態と非表示フラグをおすすめ情報に反映する。
     */
    private fun applyItemStatus(recommendContentList: RecommendContentList, recommendInfo: RecommendInfo, itemList: List<Entities.ItemEntity>): RecommendContentList {
        // Entries are changed in place. An entry without a matching item keeps its current values,
        // and when several items share an aid the first one wins.
        recommendContentList.recommendList?.forEach { info ->
            val item = itemList.firstOrNull { entity -> info.aid == entity.aid }
            if (item != null) {
                // purchased is true exactly when unPurchaseFlg equals 1; downloaded is true when
                // downloadStatus is 0 or 3.
                info.purchased = item.unPurchaseFlg == 1
                info.downloaded = item.downloadStatus == 0 || item.downloadStatus == 3
                try {
                    // blockingGet waits on the thread running this map, once per matched entry; if
                    // the lookup throws, downloadFailed keeps its earlier value.
                    val downloadState = DownloadUseCase.DownloadHelper.getDownloadState(AId(info.aid ?: "")).blockingGet()
                    info.downloadFailed = downloadState.isFailed()
                } catch (e: Throwable) {
                }
                // hiddenFlag is set only for types other than UNLIMITED and RANKING; the ranking
                // filter ignores hiddenFlag anyway.
                when (recommendInfo.contentType.recommendType) {
                    RecommendInfoType.UNLIMITED,
                    RecommendInfoType.RANKING,
                    -> Unit
                    else -> info.hiddenFlag = item.unPurchaseFlg == 1 || item.isAvailable == 0
                }
                info.filePath = item.filePath
            }
        }
        return recommendContentList
    }

    /**
     * おすすめのベース情報を取得し、キャッシュに保存した上で詳細情報を取得する。
     */
    @SuppressLint("CheckResult")
    fun fetchRecommendBaseInfo(recommendInfo: RecommendInfo, isIncludeAdult: Boolean, maxItemCount: Int): Single<RecommendResult> {
        // Order: fetch the base info, run backupContentsFile, store the base file, then fetch the
        // details from it.
        return recommendContentsRepository.fetchBaseInfo(recommendInfo, isIncludeAdult, maxItemCount, firebaseEventParameterRepository)
            .flatMap {
                recommendCacheRepository.backupContentsFile(recommendInfo.contentType)
                recommendCacheRepository.storeBaseContentsFile(recommendInfo.contentType, RecommendContentList::class.java, it)
                fetchRecommendContentDetail(recommendInfo, maxItemCount, it)
            }.onErrorReturn {
                // Errors from the detail step have already become Failure values there, so this
                // maps base-fetch errors, cache-write errors and the missing-type error. For a
                // CompositeException only its first inner exception is checked, and only against
                // three types.
                when {
                    it is NetworkErrorException ||
                        it is ConnectException ||
                        it is UnknownHostException ||
                        it is ServerApiException ||
                        it.cause is UnknownHostException
                    -> RecommendResult.Failure(OfflineException())
                    it is CompositeException && it.exceptions.getOrNull(0) is NetworkErrorException -> RecommendResult.Failure(OfflineException())
                    it is CompositeException && it.exceptions.getOrNull(0) is ServerApiException -> RecommendResult.Failure(OfflineException())
                    it is CompositeException && it.exceptions.getOrNull(0) is UnknownHostException -> RecommendResult.Failure(OfflineException())
                    else -> RecommendResult.Failure(it)
                }
            }
    }

    /**
     * おすすめの詳細情報を取得し、キャッシュに保存した上で表示用のリストを組み立てる。
     */
    @SuppressLint("CheckResult")
    fun fetchRecommendContentDetail(
        recommendInfo: RecommendInfo,
        maxNum: Int,
        recommendList: RecommendContentList,
    ): Single<RecommendResult> {
        firebaseEventParameterRepository.setCallMethod("DisplayRecommendContentsUseCase", "fetchRecommendContentDetail", 305)
        // A carousel without a fetch kind is never fetched; asking for one is an error.
        val recommendType = recommendInfo.contentType.recommendType
            ?: return Single.error(IllegalArgumentException("no recommend type for ${recommendInfo.contentType}"))
        // The Single.error returned above flows into the onErrorReturn of fetchRecommendBaseInfo
        // and becomes Failure(IllegalArgumentException).
        return monitoringRepository.monitorSingle("DisplayRecommendContentsUseCase#fetchRecommendContentDetail") {
            recommendContentsRepository.fetchRecommendList(recommendType, recommendList, firebaseEventParameterRepository).map<RecommendResult> {
                // The full response is cached before filtering, so a later cache read filters
                // again with the safe search setting current at that time.
                recommendCacheRepository.storeContentsFile(recommendInfo.contentType, RecommendContentList::class.java, it)
                // SafeSearch 適用
                val isSafeSearch = preferenceRepository.getPrefBoolean(PREF_KEY_SAFE_SEARCH_ENABLED)
                // The list is filtered here, so the check inside the loop always passes and each
                // iteration adds one model. Example: maxNum 12 with 20 displayable entries gives
                // 12 models ranked 1 to 12.
                val displayList = if (recommendInfo.contentType.recommendType == RecommendInfoType.RANKING) {
                    it.recommendList?.filter { info -> isDisplayableRankingItem(info, isSafeSearch) }
                } else {
                    it.recommendList?.filter { info -> isDisplayableForSafeSearchStrict(info, isSafeSearch) }
                }
                val contentModelList = ArrayList<RecommendContentModel>()
                if (displayList != null) {
                    var count = 0
                    for (content in displayList) {
                        if (recommendInfo.contentType.recommendType == RecommendInfoType.RANKING) {
                            if (isDisplayableRankingItem(content, isSafeSearch)) {
                                contentModelList.add(buildContentModel(content, contentModelList.size + 1, recommendInfo.contentType))
                            }
                        } else if (isDisplayableForSafeSearchStrict(content, isSafeSearch)) {
                            contentModelList.add(buildContentModel(content, contentModelList.size + 1, recommendInfo.contentType))
                        }
                        if (++count >= maxNum) {
                            break
                        }
                    }
                }
                // Fresh server data: isReadFromCache is false and cacheSize is null.
                RecommendResult.Success(assignCarouselContents(recommendInfo, contentModelList), false, null)
            }.onErrorReturn {
                // collectionId がない場合、キャッシュファイルを空のリストで上書きする
                if (it.message == "no collectionId") {
                    recommendCacheRepository.storeContentsFile(recommendInfo.contentType, RecommendContentList::class.java, RecommendContentList(emptyList()))
                }

                // Unlike the base step, ServerApiException is not mapped to OfflineException here;
                // an UnknownHostException cause still is.
                when (it) {
                    is NetworkErrorException,
                    is ConnectException,
                    is UnknownHostException,
                    -> RecommendResult.Failure(OfflineException())
                    else -> {
                        if (it.cause is UnknownHostException) {
                            RecommendResult.Failure(OfflineException())
                        } else {
                            RecommendResult.Failure(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 表示中のコンテンツの購入・ダウンロード状態を取得してラベルを更新する。
     */
    private fun fetchItemList(recommendInfo: RecommendInfo): Single<RecommendResult> {
        // Runs only when no refetch is needed, and works on the models already held in
        // recommendInfo.
        return if (!recommendInfo.contentModelList.isNullOrEmpty()) {
            val aidList = recommendInfo.contentModelList?.mapNotNull { it.aid }
            if (!aidList.isNullOrEmpty()) {
                recommendContentsRepository.getItemList(aidList)
                    .doOnError {
                    }.map<RecommendResult> { itemList ->
                        val contentList = ArrayList<RecommendContentModel>()
                        recommendInfo.contentModelList?.forEach { content ->
                            if (recommendInfo.contentType.recommendType == RecommendInfoType.RANKING) {
                                // Ranking models are never dropped, so their rank numbers stay as
                                // built; only the label and download status change.
                                if (recommendContentsRepository.isDownloaded(content.aid ?: "")) {
                                    // ダウンロード済の場合、ラベルを変更
                                    content.labelType = determineReadType(RecommendContentsRepositoryImpl.getFilePath(content.aid))
                                } else {
                                    // A matching item with unPurchaseFlg 1 sets DOWNLOAD;
                                    // otherwise the label keeps its earlier value.
                                    itemList.forEach { item ->
                                        if (content.aid == item.aid && item.unPurchaseFlg == 1) {
                                            content.labelType = BookState.DOWNLOAD
                                        }
                                    }
                                    // ダウンロードステータス確認
                                    try {
                                        // Blocks for each ranking model that is not downloaded; if
                                        // the lookup throws, the status keeps its earlier value.
                                        val downloadState = DownloadUseCase.DownloadHelper.getDownloadState(AId(content.aid ?: "")).blockingGet()
                                        content.downloadItemStatus = if (downloadState.isFailed()) {
                                            DownloadItemStatus.ERROR
                                        } else {
                                            DownloadItemStatus.NONE
                                        }
                                    } catch (e: Throwable) {
                                    }
                                }
                            } else {
                                // A non-ranking model is dropped when a matching item has
                                // unPurchaseFlg 1. Example: [X, Y] with Y's item flagged gives [X]
                                // and a cacheSize of 1.
                                var isExcluded = false
                                itemList.forEach { item ->
                                    if (content.aid == item.aid && item.unPurchaseFlg == 1) {
                                        isExcluded = true
                                    }
                                }
                                if (isExcluded) {
                                    // Skips only this model, like continue, so the rest are still
                                    // handled.
                                    return@forEach
                                }
                            }
                            contentList.add(content)
                        }
                        RecommendResult.Success(assignCarouselContents(recommendInfo, contentList), true, contentList.size)
                    }
            } else {
                // Emitted as a Failure value, not a Single error.
                Single.just(RecommendResult.Failure(EmptyResultException()))
            }
        } else {
            Single.just(RecommendResult.Failure(EmptyResultException()))
        }
    }

    /**
     * アプリのバージョンを取得する。
     */
    fun getApplicationVersion(): String {
        monitoringRepository.startTrace("DisplayRecommendContentsUseCase#getApplicationVersion")
        // The stop call sits in also, so the trace closes after the version is read.
        return appInfoRepository.getPackageVersionName().also {
            monitoringRepository.stopTrace("DisplayRecommendContentsUseCase#getApplicationVersion")
        }
    }

    /**
     * 保存先を判別して、閲覧種別を取得する。
     */
    private fun determineReadType(filePath: String?): BookState {
        // Only external download storage gives READ_SD; every other storage type gives READ.
        return when (StorageUtil.getDownloadStorageType(filePath)) {
            StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> BookState.READ_SD
            else -> BookState.READ
        }
    }

    /**
     * ログイン状態か判定する。
     */
    fun isLoggedIn(): Boolean {
        monitoringRepository.startTrace("DisplayRecommendContentsUseCase#isLoggedIn")
        return loginRepository.isLoggedIn().also {
            monitoringRepository.stopTrace("DisplayRecommendContentsUseCase#isLoggedIn")
        }
    }

    /**
     * 食べ放題の定額契約期間内か判定する。
     */
    fun isUnlimitedAvailable(unlimitedFrom: String?, unlimitedPlayEndAt: String?): Boolean {
        // Both bounds are strict: the current moment must be after the start and before the end,
        // so a moment equal to either bound counts as outside. Example: an empty start returns
        // false at once.
        if (unlimitedFrom.isNullOrEmpty() || unlimitedPlayEndAt.isNullOrEmpty()) return false
        // The current moment is taken from a calendar set to the Asia/Tokyo zone.
        val currentTokyoCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
        when (unlimitedFrom) {
            FURTHEST_FUTURE_DATE_STRING -> Unit
            else -> {
                // A start that cannot be parsed skips the start check; the end check below works
                // the same way.
                CalendarUtil.parseDateString(unlimitedFrom)?.apply {
                    if (!currentTokyoCalendar.after(this)) {
                        return false
                    }
                }
            }
        }
        when (unlimitedPlayEndAt) {
            FURTHEST_FUTURE_DATE_STRING -> Unit
            else -> {
                CalendarUtil.parseDateString(unlimitedPlayEndAt)?.apply {
                    if (!currentTokyoCalendar.before(this)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * サブスク契約者か判定する。
     */
    fun isSubscriptionMember(): Boolean {
        return preferenceRepository.getPrefBoolean(PREF_NAME_SUBSCRIPTION_MEMBER)
    }

    /**
     * 雑誌定額契約者か判定する。
     */
    fun isMagazineSubscriptionMember(): Boolean {
        return preferenceRepository.getPrefBoolean(PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
    }

    /**
     * キャッシュが利用可能か判定する。
     */
    fun isCacheUsable(recommendInfo: RecommendInfo, update: TargetToUpdate): Boolean {
        // A data update always forces the server path; otherwise the cache repository decides.
        return !update.data && recommendCacheRepository.isUseCache(recommendInfo.contentType)
    }

    /**
     * セーフサーチ・非表示フラグを考慮して表示可能なコンテンツか判定する。
     */
    private fun isDisplayableForSafeSearchStrict(contentInfo: RecommendContentInfo, isSafeSearch: Boolean): Boolean {
        // Adult entries are dropped only while safe search is on, entries with hiddenFlag true are
        // always dropped, and the thumbnail, aid and collectionId must all be non-empty. Example:
        // safe search off, not hidden, but no collectionId gives false.
        if ((!isSafeSearch || contentInfo.isAdult != true) && contentInfo.hiddenFlag != true) {
            if (!contentInfo.thumbnailUrl.isNullOrEmpty() &&
                !contentInfo.aid.isNullOrEmpty() &&
                !contentInfo.collectionId.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * セーフサーチを考慮してランキングに表示可能なコンテンツか判定する。
     */
    private fun isDisplayableRankingItem(contentInfo: RecommendContentInfo, isSafeSearch: Boolean): Boolean {
        // Same rule as isDisplayableForSafeSearchStrict without the hiddenFlag check.
        if (!isSafeSearch || contentInfo.isAdult != true) {
            if (!contentInfo.thumbnailUrl.isNullOrEmpty() &&
                !contentInfo.aid.isNullOrEmpty() &&
                !contentInfo.collectionId.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * おすすめ画面再取得要否を判定する。
     */
    fun shouldRefetch(recommendInfo: RecommendInfo, update: TargetToUpdate): Boolean {
        monitoringRepository.startTrace("おすすめ画面の再取得要否判定")
        // Any single true condition forces a refetch; an unavailable carousel or an unusable cache
        // forces one even without an update request.
        return (update.screen ||
                update.data ||
                recommendInfo.contentType.recommendType == RecommendInfoType.WISH ||
                recommendInfo.contentType.recommendType == RecommendInfoType.FOLLOW ||
                !recommendCacheRepository.isUseCache(recommendInfo.contentType) ||
                !recommendInfo.isAvailable).also {
            monitoringRepository.stopTrace("おすすめ画面の再取得要否判定")
        }
    }

    /**
     * カルーセルの表示可否を判定する。
     */
    fun isShowCarousel(preferenceKey: PreferenceKeys): Boolean {
        monitoringRepository.startTrace("DisplayRecommendContentsUseCase#isShowCarousel")
        // Reads the boolean stored under the given preference key.
        return preferenceRepository.getPrefBoolean(preferenceKey).also {
            monitoringRepository.stopTrace("DisplayRecommendContentsUseCase#isShowCarousel")
        }
    }

    /**
     * 外部ブラウザ遷移の確認ダイアログを表示しないよう設定する。
     */
    fun setIgnoreShowBrowserConfirm() {
        monitoringRepository.startTrace("DisplayRecommendContentsUseCase#setIgnoreShowBrowserConfirm")
        // isIgnoreShowBrowserConfirm reads the same key, so after this call it returns true.
        preferenceRepository.setPrefBoolean(PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        monitoringRepository.stopTrace("DisplayRecommendContentsUseCase#setIgnoreShowBrowserConfirm")
    }

    /**
     * 外部ブラウザ遷移の確認ダイアログの表示可否を判定
     */
    fun isIgnoreShowBrowserConfirm(): Boolean {
        monitoringRepository.startTrace("DisplayRecommendContentsUseCase#isIgnoreShowBrowserConfirm")
        return preferenceRepository.getPrefBoolean(PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG).also {
            monitoringRepository.stopTrace("DisplayRecommendContentsUseCase#isIgnoreShowBrowserConfirm")
        }
    }

    /**
     * Compared by exact string equality in isUnlimitedAvailable, where this value means that side
     * has no bound and is not parsed.
     */
    companion object {
        // 期限なしを表す日時
        private const val FURTHEST_FUTURE_DATE_STRING = "9999-12-31 23:59:59"
    }
}
