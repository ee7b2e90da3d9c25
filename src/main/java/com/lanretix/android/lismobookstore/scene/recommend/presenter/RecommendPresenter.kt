/*
 * Runs a screen of recommendation carousels: it decides which carousels RecommendFragment builds,
 * loads each one's contents through use cases on background schedulers, and hands the results back
 * to the fragment on the main thread. Loading runs in waves. The first two prioritized carousels
 * load together with all non-prioritized ones, then the other prioritized ones, then the
 * last-update carousel, while loadedCount against totalCount drives the fragment's loading
 * indicator. Clicks arrive through onClickListener, which opens list screens, sends analytics,
 * starts browser reading or starts a download flow. Dialog answers for those flows come back
 * through handleDownloadEvent, with the pending* fields holding the item each dialog is about.
 * State is shared through mutable fields and the single updateFlags object, most subscriptions go
 * into one CompositeDisposable, and initCarousels has to fill carouselList before updateData does
 * anything.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayRecommendContentsUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.fragment.RecommendFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import app.preference.PreferenceKeys
import app.constant.ServiceId
import app.model.NextVolumeDisplayType
import app.model.DownloadItem
import app.model.InfoType
import app.model.ViewType
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import app.model.SearchConditions
import app.model.SearchCriteria
import app.model.BrowserStatus
import app.adapter.NextVolumeItemListFragment
import app.usecase2.PostNonBillingItemUseCase
import wellaLio.WellaLioFragment
import app.repository.PreferenceRepository
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayUserStatusUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.GetSimpleSubscriptionUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.NewArrivalCountUseCase
import app.usecase.TargetToUpdate
import app.usecase.ThumbnailStore
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.util.LogUtils
import app.util.StorageUtil
import app.util.UrlProvider
import app.recommend.ItemViewType
import app.recommend.BookState
import app.recommend.RecommendContentModel
import app.recommend.ContentKinds
import app.recommend.SearchCriteriaModel
import app.recommend.UserStatus
import app.wishitem.tabs.WishItemListTabFragment

/**
 * Takes its collaborators from the constructor and builds the remaining use cases itself in init;
 * fragment is the only view this presenter calls back into.
 */
class RecommendPresenter(
    private val context: Context,
    val fragment: RecommendFragment,
    private val downloadUseCase: DownloadUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
) {

    /**
     * Carousels of the screen in creation order; filled through fragment.createCarousels in
     * initCarousels and searched by the refresh, download and click paths.
     */
    private val carouselList = ArrayList<ContentKinds.RecommendInfo>()
    /**
     * Treated as true until initCarousels reads the real login state; it picks the carousel set,
     * the login guidance visibility and which search-in-store event is sent.
     */
    private var isLoggedIn = true
    private var isTablet = false
    /**
     * Shared update flags. initUpdateState replaces this with the object from displaySettings, and
     * the set* methods below mutate that same object, so every later refresh that receives it sees
     * the change.
     */
    private var updateFlags = TargetToUpdate()
    private val disposables = CompositeDisposable()
    /**
     * Guards startDownload against a second tap while the downloading-state check is in flight;
     * both outcomes of that check set it back to true.
     */
    private var canDownload = true
    /**
     * Download chosen for the cancel dialog; while it is non-null showCancelDialog opens no
     * further dialog, and handleDownloadEvent clears it.
     */
    private var pendingCancelItem: DownloadItem? = null
    /**
     * aid whose cancel dialog is open; after a STOP answer handleDownloadEvent resets the ranking
     * items with this aid.
     */
    private var downloadingAid = ""
    /**
     * Content waiting for the answer to the download confirm dialog opened by startDownload;
     * handleDownloadEvent passes it to downloadOrRent.
     */
    private var pendingConfirmContent: RecommendContentModel? = null
    /**
     * Lets only one item lookup from the read label run at a time; both outcomes of the lookup
     * reset it.
     */
    var canRequestItem = true
    /**
     * Content of the retry dialog; a DOWNLOAD answer in handleDownloadEvent restarts it through
     * downloadOrRent.
     */
    private var pendingRetryContent: RecommendContentModel? = null
    /**
     * Reported by isDownloadLocked; set at the start of startDownload and cleared when the item is
     * already downloading, when the state check fails, or when the download request completes.
     */
    private var downloadLocked = false
    /**
     * True while a refresh started after markFormChanged is still loading; each ending path of
     * refreshCarousels sets it back to false.
     */
    var refreshing = false
    /**
     * Reset to null at each count request and set when counts arrive; the notice click passes it
     * to showInfoList.
     */
    private var noticeType: InfoType? = null
    /**
     * Banner text set from outside through setNoticeText; showNoticeBanner compares it with the
     * string resources to pick an event.
     */
    private var noticeText: String? = null
    /**
     * Holds the aid of the item chosen for reading, not a title; openBrowserReader puts it into
     * the viewer URL and loadTimeline sends it.
     */
    var currentTitle = ""
    private var isFirstLoad = true
    /**
     * Progress counters for the loading indicator: refreshCarousels zeroes loadedCount and sets
     * totalCount on a reset, and each finished load step goes through incrementLoadedCount.
     */
    private var loadedCount = 0
    private var totalCount = 0
    /**
     * Set by markFormChanged; the next NORMAL refresh then shows no carousel loadings and runs
     * with refreshing true, after which this is cleared.
     */
    private var skipNextRefresh = false
    /**
     * Result of a wish add or delete restored from saved state; showCarouselLoadings spends it on
     * the first WISH or FOLLOW carousel it meets.
     */
    private var pendingWishState: Boolean? = null
    /**
     * Looked up on first use, when a receiver is registered or removed.
     */
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(context) }

    private val contentUseCase: DisplayRecommendContentsUseCase
    private val carouselUseCase: DisplayUserStatusUseCase
    private val searchCriteriaUseCase: FetchSavedSearchCriteriaUseCase
    private val newArrivalCountUseCase: NewArrivalCountUseCase
    private val wishCountUseCase: GetSimpleSubscriptionUseCase
    val displaySettings: ThumbnailStore
    private val itemDetailUseCase: ItemUseCase
    private val rentalUseCase: PostNonBillingItemUseCase
    private val timelineUseCase: UpdateTimelineWhenReadingUseCase
    private val preferenceRepository: PreferenceRepository

    companion object {}

    /**
     * The tablet flag is read once here for the use cases that depend on device size;
     * initCarousels reads the same resource again for isTablet.
     */
    init {
        val isTabletDevice = context.resources.getBoolean(R.bool.is_tablet)
        contentUseCase = DisplayRecommendContentsUseCase(isTabletDevice, context, firebaseParam)
        carouselUseCase = DisplayUserStatusUseCase(isTabletDevice, firebaseParam)
        searchCriteriaUseCase = FetchSavedSearchCriteriaUseCase(ApiSavedSearchCriteriaRepositoryImpl, SavedSearchCriteriaListRepositoryImpl,
            PerformanceMonitoringRepositoryImpl, firebaseParam)
        newArrivalCountUseCase = NewArrivalCountUseCase()
        wishCountUseCase = GetSimpleSubscriptionUseCase(firebaseParam)
        displaySettings = ThumbnailStore()
        itemDetailUseCase = ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl)
        rentalUseCase = PostNonBillingItemUseCase(firebaseParam)
        // The timeline use case gets its own FirebaseEventParameterRepositoryImpl built from the
        // fragment, while the other use cases share firebaseParam.
        timelineUseCase = UpdateTimelineWhenReadingUseCase(SqlTimelineRepositoryImpl, ApiUpdatedTimelineRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(fragment))
        preferenceRepository = PreferenceRepositoryImpl
    }

    /**
     * One listener for all clickable views of the screen: it records the call site with
     * firebaseParam, then dispatches on the view id. Branches that read the view's tag do nothing
     * when the tag holds another type.
     */
    val onClickListener = View.OnClickListener { view ->
        firebaseParam.setCallMethod("RecommendPresenter", "onClickListener", 974)
        when (view.id) {
            R.id.get_au_id -> {
                openShelfSearch()
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_GET_AU_ID)
            }

            R.id.new_arrival_notice -> {
                // Copied to a local so the null check still holds for the calls below although the
                // field is mutable.
                val type = noticeType
                // With a known notice type the banner tap is recorded and the type is passed on.
                // Otherwise the list opens with no type.
                if (type != null) {
                    showNoticeBanner()
                    (context as? ShelfActivity)?.showInfoList(type)
                } else {
                    (context as? ShelfActivity)?.showInfoList()
                }
            }

            R.id.recommend_carousel_title -> {
                // The header carries its RecommendInfo in the tag; with no such tag both calls
                // below do nothing, since openCarouselDetail returns on null and
                // showCarouselHeader has no event for null.
                val carousel = view.tag as? ContentKinds.RecommendInfo
                openCarouselDetail(carousel)
                showCarouselHeader(carousel?.contentType)
            }

            R.id.recommend_content -> {
                if (view.tag is RecommendContentModel) {
                    val content = view.tag as? RecommendContentModel
                    // Content with both aid and collectionId opens its item directly; otherwise
                    // only ALL_READ entries act, opening their whole list through openContent.
                    if (content?.aid != null && content.collectionId != null) {
                        showItemTag(content.contentType)
                        fragment.openContent(content.aid!!, content.collectionId!!)
                    } else if (content != null && content.type == ItemViewType.ALL_READ) {
                        openContent(content)
                    }
                }
            }

            // ダウンロード
            R.id.recommend_content_label_download -> {
                // The label sits inside the content view, so the model is read from the tag of the
                // nearest recommend_content ancestor.
                val contentView = findRecommendContentView(view, R.id.recommend_content)
                if (contentView != null && contentView.id == R.id.recommend_content) {
                    val aid = (contentView.tag as? RecommendContentModel)?.aid
                    val rankingCarousels = getRankingCarousels()
                    var target: RecommendContentModel? = null
                    // Searches only the three genre ranking carousels. The range runs up to size
                    // inclusive; getOrNull gives null for that last index and the loop skips it.
                    for (index in 0..rankingCarousels.size) {
                        val carousel = rankingCarousels.getOrNull(index) ?: continue
                        carousel.contentModelList?.forEach { content ->
                            if (content.aid == aid && content.deviceId == "Br001") {
                                content.downloadItemStatus = DownloadItemStatus.BROWSER
                                fragment.updateCarouselItems(carousel)
                                return@OnClickListener
                            }
                        }
                        // Otherwise the first item with this aid in the current carousel becomes
                        // the target; later carousels are searched only when this one has none.
                        target = carousel.contentModelList?.firstOrNull { it.aid == aid }
                        if (target != null) {
                            break
                        }
                    }
                    if (target == null) {
                        return@OnClickListener
                    }
                    startDownload(target)
                }
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RANKING_DOWNLOAD_STATUS)
            }

            // 再ダウンロード
            R.id.recommend_content_label_download_failed -> {
                // Same lookup as for the download label but without the "Br001" case; the found
                // item is kept for the retry dialog's answer.
                val contentView = findRecommendContentView(view, R.id.recommend_content)
                if (contentView != null && contentView.id == R.id.recommend_content) {
                    val aid = (contentView.tag as? RecommendContentModel)?.aid
                    val rankingCarousels = getRankingCarousels()
                    var target: RecommendContentModel? = null
                    for (index in 0..rankingCarousels.size) {
                        val carousel = rankingCarousels.getOrNull(index) ?: continue
                        target = carousel.contentModelList?.firstOrNull { it.aid == aid }
                        if (target != null) {
                            break
                        }
                    }
                    if (target == null) {
                        return@OnClickListener
                    }
                    // Stored before the dialog opens so handleDownloadEvent has the item when the
                    // DOWNLOAD answer comes back.
                    pendingRetryContent = target
                    target.aid?.let { fragment.showRetryDownloadDialog(it) }
                }
            }

            // 読む
            R.id.recommend_content_label_read -> {
                LogUtils.logMessage("RecommendPresenter#onClickListener read")
                val contentView = findRecommendContentView(view, R.id.recommend_content)
                if (contentView != null && contentView.id == R.id.recommend_content) {
                    val aid = (contentView.tag as? RecommendContentModel)?.aid
                    if (!aid.isNullOrEmpty()) {
                        // Items with deviceId "Br001" skip the item lookup and use the title from
                        // the model; currentTitle still gets the aid for the viewer URL.
                        if ((contentView.tag as? RecommendContentModel)?.deviceId == "Br001") {
                            currentTitle = aid
                            showBrowserReadDialog((contentView.tag as? RecommendContentModel)?.title ?: "")
                            return@OnClickListener
                        }
                        if (!canRequestItem) {
                            return@OnClickListener
                        }
                        // Cleared before the request so taps during the lookup return early at the
                        // check above.
                        canRequestItem = false
                        // Other items take their name from the lookup by aid before the same
                        // browser read dialog opens; a failed lookup shows the API error dialog
                        // instead.
                        val disposable = itemDetailUseCase.queryItemByAid(AId(aid))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { item ->
                                    canRequestItem = true
                                    currentTitle = aid
                                    showBrowserReadDialog(item.contentsName)
                                },
                                { error ->
                                    canRequestItem = true
                                    LogUtils.printError(error)
                                    fragment.showApiErrorDialog(error)
                                }
                            )
                        disposables.add(disposable)
                    }
                }
                // Sent unless an early return was taken, that is the "Br001" path or a lookup that
                // was already running.
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RANKING_READ)
            }

            R.id.recommend_hart -> {
                fragment.showFragment(WishItemListTabFragment.create(), true, null)
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_HEART)
            }

            R.id.recommend_login_guidance -> {
                fragment.startLogin(fragment)
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_LOGIN)
            }

            R.id.recommend_multi_more_read -> {
                // Opens the UNLIMITED_BOX list under the same conditions as a tap on its header;
                // when initCarousels dropped that carousel, the lookup gives null and nothing
                // opens.
                openCarouselDetail(carouselList.firstOrNull { it.contentType == ContentKinds.ContentType.UNLIMITED_BOX })
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_UNLIMITED_WATCH_MORE)
            }

            R.id.recommend_search_criteria -> {
                if (view.tag is SearchCriteriaModel) {
                    val searchCriteria = view.tag as SearchCriteriaModel
                    (context as? ShelfActivity)?.openSearchCriteria(searchCriteria.searchCriteria)
                    analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SAVED_SEARCH_CRITERIA_SAVED_SEARCH_CRITERIA)
                }
            }

            R.id.recommend_unlimited_course -> {
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, null), true, null)
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_COURSE)
            }

            R.id.search_in_store -> {
                // openCarouselByType also sends the logged-in or guest search event for this type.
                openCarouselByType(ContentKinds.ContentType.SEARCH_IN_STORE)
            }

            else -> {}
        }
    }

    /**
     * Requests the notice count again whenever a "SEND_PUSH" local broadcast arrives; it only
     * listens between registerPushReceiver and unregisterPushReceiver.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshNewArrivalCount()
        }
    }

    /**
     * Walks up the parent chain from view, the starting view included, until an id equals viewRid.
     * Returns null when view is null or the chain ends without a match.
     */
    fun findRecommendContentView(view: View?, viewRid: Int): View? {
        var target = view
        while (target != null && target.id != viewRid) {
            target = target.parent as? View
        }
        return target
    }

    /**
     * With neither the data nor the screen flag set, the carousels are emptied first. The notice
     * count is always requested again, then the carousels for updateType load with the current
     * updateFlags.
     */
    fun updateData(
        updateType: RecommendFragment.UpdateType = RecommendFragment.UpdateType.NORMAL,
        reset: Boolean = true,
    ) {
        if (!updateFlags.data && !updateFlags.screen) {
            clearCarousels()
        }
        refreshNewArrivalCount()
        refreshCarouselsByType(updateType, updateFlags, reset)
    }

    /**
     * Picks which carousels to reload: NORMAL takes the whole list, the other two types take
     * filtered subsets. Returns at once while carouselList is empty, that is before initCarousels.
     */
    fun refreshCarouselsByType(updateType: RecommendFragment.UpdateType, flags: TargetToUpdate, reset: Boolean) {
        if (carouselList.isEmpty()) {
            return
        }
        when (updateType) {
            RecommendFragment.UpdateType.NORMAL -> {
                if (reset) {
                    fragment.prepareRefresh()
                    isFirstLoad = false
                }
                resetScrollIfNeeded()
                // After markFormChanged no loadings are shown and refreshing stays true until
                // refreshCarousels ends. Example: skipNextRefresh true gives no loadings,
                // refreshing true, and skipNextRefresh false for the next call.
                if (!skipNextRefresh) {
                    showCarouselLoadings(true)
                }
                refreshing = skipNextRefresh
                skipNextRefresh = false
                refreshCarousels(carouselList, flags, reset)
                fragment.setLoginGuidanceVisible(!isLoggedIn)
            }

            RecommendFragment.UpdateType.STATUS_ONLY -> {
                // Reloads the user status, saved search criteria, wish, follow and last-update
                // carousels, and does nothing when none of them exists.
                val targets = carouselList.filter {
                    it.contentType == ContentKinds.ContentType.USER_STATUS || it.contentType == ContentKinds.ContentType.SEARCH_CRITERIA
                            || it.contentType == ContentKinds.ContentType.WISH || it.contentType == ContentKinds.ContentType.FOLLOW
                            || it.contentType == ContentKinds.ContentType.LAST_UPDATE
                }
                if (targets.isNotEmpty()) {
                    if (reset) {
                        fragment.prepareRefresh()
                    }
                    refreshCarousels(targets, flags, reset)
                }
            }

            RecommendFragment.UpdateType.RESUME_ITEM_DETAIL -> {
                // Adds the recommendation, sale, free, unlimited genre and genre ranking carousels
                // to the status ones; the box carousels and the FREE_* genre carousels are not
                // reloaded here.
                val targets = carouselList.filter {
                    it.contentType == ContentKinds.ContentType.USER_STATUS || it.contentType == ContentKinds.ContentType.SEARCH_CRITERIA
                            || it.contentType == ContentKinds.ContentType.WISH || it.contentType == ContentKinds.ContentType.FOLLOW
                            || it.contentType == ContentKinds.ContentType.NEW || it.contentType == ContentKinds.ContentType.FOR_YOU
                            || it.contentType == ContentKinds.ContentType.SALE || it.contentType == ContentKinds.ContentType.FREE
                            || it.contentType == ContentKinds.ContentType.UNLIMITED_MAGAZINE || it.contentType == ContentKinds.ContentType.UNLIMITED_COMICS
                            || it.contentType == ContentKinds.ContentType.UNLIMITED_NOVEL || it.contentType == ContentKinds.ContentType.UNLIMITED_BUSINESS
                            || it.contentType == ContentKinds.ContentType.RANKING_COMIC || it.contentType == ContentKinds.ContentType.RANKING_NOVEL
                            || it.contentType == ContentKinds.ContentType.RANKING_BUSINESS || it.contentType == ContentKinds.ContentType.LAST_UPDATE
                }
                if (targets.isNotEmpty()) {
                    if (reset) {
                        fragment.prepareRefresh()
                    }
                    refreshCarousels(targets, flags, reset)
                }
            }
        }
    }

    /**
     * Turns the new-arrival counts into a notice. notificationFCMCount wins over
     * notificationREPROCount, which wins over ixriVexCount, and the "etc" texts are chosen when
     * the total exceeds the winning count. Example: FCM 2 with total 5 gives
     * recommend_notice_new_arrival_etc; FCM 2 with total 2 gives recommend_notice_new_arrival; all
     * zero gives resource 0.
     */
    private fun refreshNewArrivalCount() {
        // Reset first so a tap during the request, or after a failure, opens the info list without
        // a type.
        noticeType = null
        val disposable = newArrivalCountUseCase.getNewArrivalCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { count ->
                    val total = count.totalCount
                    val textRes = if (count.notificationFCMCount > 0) {
                        noticeType = InfoType.Notification
                        if (total > count.notificationFCMCount) R.string.recommend_notice_new_arrival_etc
                        else R.string.recommend_notice_new_arrival
                    } else if (count.notificationREPROCount > 0) {
                        noticeType = InfoType.Notification
                        if (total > count.notificationREPROCount) R.string.recommend_notice_from_store_etc
                        else R.string.recommend_notice_from_store
                    } else if (count.ixriVexCount > 0) {
                        noticeType = InfoType.IxriVex
                        R.string.recommend_notice_near_expiration
                    } else {
                        0
                    }
                    fragment.updateNotice(Pair(total, textRes))
                },
                { fragment.updateNotice(Pair(0, 0)) }
            )
        disposables.add(disposable)
    }

    fun getNoticeText(): String? = noticeText

    fun setNoticeText(text: String?) {
        noticeText = text
    }

    fun setPendingWishState(value: Boolean) {
        pendingWishState = value
    }

    /**
     * setReloadRequired, setScrollResetRequired and setFirstShow write the data, initScroll and
     * screen fields of the shared updateFlags; initUpdateState replaces that object, so values set
     * before it are lost.
     */
    fun setReloadRequired(value: Boolean) {
        updateFlags.data = value
    }

    fun setScrollResetRequired(value: Boolean) {
        updateFlags.initScroll = value
    }

    fun setFirstShow(value: Boolean) {
        updateFlags.screen = value
    }

    fun isRefreshing() = refreshing

    fun isDownloadLocked() = downloadLocked

    /**
     * True once the finished load steps reach the number refreshCarousels expected; also true
     * before any refresh, when both counts are 0.
     */
    fun isAllLoaded(): Boolean = totalCount <= loadedCount

    fun sendPullToRefreshEvent() = analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_PULL_TO_REFRESH)

    fun sendSearchInStoreEvent() = analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SAVED_SEARCH_CRITERIA_SEARCH_IN_STORE)

    fun sendTutorialSkipEvent1() = analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_1_SKIP_OTHER_TUTORIAL)

    fun sendTutorialSkipEvent2() = analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_2_SKIP_OTHER_TUTORIAL)

    fun markFormChanged() {
        skipNextRefresh = true
    }

    /**
     * Clears all three flags, reloads the status and content carousels as after an item detail,
     * and only then stores the saved wish change, so it takes effect at the next
     * showCarouselLoadings. A missing key reads as false.
     */
    fun restoreScrollRate(savedInstanceState: Bundle) {
        setFirstShow(false)
        setReloadRequired(false)
        setScrollResetRequired(false)
        updateData(RecommendFragment.UpdateType.RESUME_ITEM_DETAIL)
        setPendingWishState(savedInstanceState.getBoolean("is_wish_add_or_delete"))
    }

    fun refreshCurrentPage() {
        updateData()
    }

    /**
     * Restores per-item visibility from savedState, then adopts displaySettings' update flags as
     * the shared object and sets screen on it for a first show. The returned object is the
     * instance the presenter keeps, so the caller's changes reach later refreshes.
     */
    fun initUpdateState(isFirstShow: Boolean, savedState: Bundle?): TargetToUpdate {
        if (savedState != null) {
            restoreDisplaySettings(savedState)
        }
        val flags = displaySettings.getUpdateFlags()
        updateFlags = flags
        if (isFirstShow) {
            flags.screen = true
        }
        return updateFlags
    }

    /**
     * Each registration also reports the startup-complete milestone.
     */
    fun registerPushReceiver() {
        val filter = IntentFilter("SEND_PUSH")
        localBroadcastManager.registerReceiver(pushReceiver, filter)
        analyticsUseCase.send(AnalyticsEvent.Milestone.STARTUP_COMPLETE)
    }

    fun unregisterPushReceiver() {
        localBroadcastManager.unregisterReceiver(pushReceiver)
    }

    /**
     * After this, anything added to the composite is disposed at once, so loads started later
     * deliver nothing.
     */
    fun disposeAll() {
        disposables.dispose()
    }

    /**
     * Starts the RECOMMEND trace that refreshCarousels stops after its first load wave.
     */
    fun startRecommendTrace() {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Trace.RECOMMEND)
    }

    fun startConnectingTrace() {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Trace.CONNECTING_PROGRESS_BAR)
    }

    fun stopConnectingTrace() {
        monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Trace.CONNECTING_PROGRESS_BAR)
    }

    /**
     * Shows at most one coach mark per call and marks it shown right away: RECOMMEND_1, then
     * RECOMMEND_2 for logged-in users, RECOMMEND_YET_LOGIN for guests. Example: a logged-in user
     * for whom RECOMMEND_1 should no longer show gets RECOMMEND_2.
     */
    fun showNextCoachMark() {
        if (manageCoachMarkUseCase.isLoggedIn()) {
            val coachMark = ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_1
            if (manageCoachMarkUseCase.shouldShow(coachMark)) {
                showCoachMark(coachMark)
                manageCoachMarkUseCase.markShown(coachMark)
                return
            }
        }
        if (manageCoachMarkUseCase.isLoggedIn()) {
            val coachMark = ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_2
            if (manageCoachMarkUseCase.shouldShow(coachMark)) {
                showCoachMark(coachMark)
                manageCoachMarkUseCase.markShown(coachMark)
                return
            }
        }
        if (!manageCoachMarkUseCase.isLoggedIn()) {
            val coachMark = ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_YET_LOGIN
            if (manageCoachMarkUseCase.shouldShow(coachMark)) {
                showCoachMark(coachMark)
                manageCoachMarkUseCase.markShown(coachMark)
            }
        }
    }

    /**
     * Skipped while the fragment is not attached, since the call can also come from the post in
     * restoreCoachMark.
     */
    fun showCoachMark(target: ManageCoachMarkUseCase.CoachMarkId) {
        if (fragment.isAdded) {
            fragment.showCoachMark(target)
        }
    }

    /**
     * A coach mark open at save time is stored as an int under "key_coach_mark_view", read with -1
     * as the default. It is shown again through view.post once the view's message queue runs, and
     * the key is removed so a later restore does not repeat it.
     */
    fun restoreCoachMark(savedInstanceState: Bundle?, view: View?) {
        val coachMark = ManageCoachMarkUseCase.CoachMarkId.fromValue(savedInstanceState?.getInt("key_coach_mark_view", -1))
        if (coachMark != null) {
            view?.post {
                showCoachMark(coachMark)
            }
            savedInstanceState?.remove("key_coach_mark_view")
        }
    }

    /**
     * Skipping marks all coach marks done. Closing RECOMMEND_1 chains straight to RECOMMEND_2
     * through the fragment, without the isAdded check of showCoachMark. The close events for
     * RECOMMEND_2 and RECOMMEND_YET_LOGIN are sent even when the close was a skip.
     */
    fun closeTutorial(type: ManageCoachMarkUseCase.CoachMarkId, isSkip: Boolean) {
        if (isSkip) {
            manageCoachMarkUseCase.skipAll()
        } else if (type == ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_1) {
            val next = ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_2
            fragment.showCoachMark(next)
            manageCoachMarkUseCase.markShown(next)
            analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_1_CLOSE_TUTORIAL)
        }
        if (type == ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_2) {
            analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_2_CLOSE_TUTORIAL)
        }
        if (type == ManageCoachMarkUseCase.CoachMarkId.RECOMMEND_YET_LOGIN) {
            analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_YET_LOGIN_CLOSE_TUTORIAL)
        }
    }

    /**
     * Logged-in users see the "N0022" dialog until setIgnoreShowBrowserConfirm has been called
     * from handleDownloadEvent, after which the viewer opens directly; guests get the "N0076"
     * dialog with the title.
     */
    fun showBrowserReadDialog(title: String) {
        if (contentUseCase.isLoggedIn()) {
            if (!contentUseCase.isIgnoreShowBrowserConfirm()) {
                fragment.showDialog(DialogComponent.newInstance("N0022"))
            } else {
                openBrowserReader()
            }
        } else {
            fragment.showDialog(DialogComponent.newInstance("N0076", title))
        }
    }

    /**
     * Fills the viewer URL with currentTitle and the app version read as a number after its dots
     * are removed. Example: "3.2.1" becomes "321" and 321. A version with other characters opens
     * no URL, but the timeline update still runs.
     */
    fun openBrowserReader() {
        val version = contentUseCase.getApplicationVersion().replace(".", "")
        if (TextUtils.isDigitsOnly(version)) {
            val url = String.format(UrlProvider.getViewerOpenUrl(), currentTitle, version.toLong())
            fragment.openUrl(url)
        }
        loadTimeline()
    }

    /**
     * Opens at most one cancel dialog at a time; the item is stored so a STOP answer can cancel
     * it.
     */
    private fun showCancelDialog(downloadItem: DownloadItem?, title: String?) {
        LogUtils.logMessage("showDownloadCancelDialog")
        if (downloadItem != null && pendingCancelItem == null) {
            pendingCancelItem = downloadItem
            fragment.showDialog(DialogComponent.newInstance("N0007", title))
        }
    }

    private fun showDownloadConfirmDialog(title: String) {
        fragment.showDialog(DialogComponent.newInstance("N0008", title))
    }

    fun openSearchInStore() {
        (context as? ShelfActivity)?.openSearchInStore()
    }

    /**
     * Opens the user info login URL through the activity; does nothing while the fragment is
     * detached or hosted by another activity type.
     */
    fun openShelfSearch() {
        val activity = fragment.activity
        if (activity != null && activity is ShelfActivity) {
            activity.openUrl(UrlProvider.userInfoLoginUrl)
        }
    }

    /**
     * The tag (of the body's scroll view, which the scroll tracking reads) holds isSmooth true for
     * 1000 ms. After that the same object is set to false and stored again. The loading state of
     * the data already there is kept.
     */
    fun scrollBodySmoothly() {
        val scrollData = currentBodyScrollData().apply { isSmooth = true }
        fragment.getRecommendBinding()?.recommendBodyScroll?.tag = scrollData
        fragment.getRecommendBinding()?.recommendBodyScroll?.postDelayed({
            scrollData.isSmooth = false
            fragment.getRecommendBinding()?.recommendBodyScroll?.tag = scrollData
        }, 1000L)
    }

    /**
     * Clears isSmooth on the stored scroll data before the fragment scrolls the body to the top.
     */
    fun scrollBodyToTop() {
        val scrollData = currentBodyScrollData().apply { isSmooth = false }
        fragment.getRecommendBinding()?.recommendBodyScroll?.tag = scrollData
        fragment.smoothScrollToTop(fragment.getRecommendBinding()?.recommendBodyScroll)
    }

    /**
     * Reuses the data object in the scroll view's tag so flags set by other calls survive, and
     * creates one bound to the fragment when the tag is empty or of another type. Without a
     * binding the new object is never stored.
     */
    private fun currentBodyScrollData(): RecommendBodyScrollData =
        fragment.getRecommendBinding()?.recommendBodyScroll?.tag as? RecommendBodyScrollData
            ?: RecommendBodyScrollData(false, fragment)

    /**
     * Keeps the loading state of the body's scroll data up to date: scrolls are not tracked while
     * it loads, and after a failed load they are tracked as error scrolls.
     */
    private fun updateBodyScrollData(isLoading: Boolean, isSuccess: Boolean?) {
        // Returns without change while the binding or its scroll view is absent.
        val scrollView = fragment.getRecommendBinding()?.recommendBodyScroll ?: return
        val scrollData = currentBodyScrollData()
        scrollData.isLoading = isLoading
        scrollData.isSuccess = isSuccess
        scrollView.tag = scrollData
    }

    /**
     * Only hides the refresh indicator, and only when the initScroll flag is set.
     */
    fun resetScrollIfNeeded() {
        if (updateFlags.initScroll) {
            fragment.showRefreshIndicator(false)
        }
    }

    /**
     * With onlyReloadTargets, carousels without a recommendType, or that contentUseCase says need
     * no refetch, keep their content. A pending wish state is spent on the first WISH or FOLLOW
     * carousel: true shows its loading, false leaves it, and a later one of the two loads as
     * usual. Example: false with WISH then FOLLOW skips WISH and shows FOLLOW's loading.
     */
    fun showCarouselLoadings(onlyReloadTargets: Boolean) {
        for (carousel in carouselList) {
            if (onlyReloadTargets && (carousel.contentType.recommendType == null || !contentUseCase.shouldRefetch(carousel, updateFlags))) {
                continue
            }
            if (pendingWishState != null && (carousel.contentType.recommendType == ContentKinds.RecommendInfoType.WISH
                        || carousel.contentType.recommendType == ContentKinds.RecommendInfoType.FOLLOW)) {
                val wishChanged = pendingWishState
                if (wishChanged != null) {
                    if (wishChanged) {
                        fragment.showCarouselLoading(carousel)
                    }
                    pendingWishState = null
                }
                continue
            }
            fragment.showCarouselLoading(carousel)
        }
    }

    /**
     * Empties each carousel's items in the fragment while keeping the carousels; carouselList
     * itself is unchanged.
     */
    fun clearCarousels() {
        for (carousel in carouselList) {
            fragment.clearCarouselItems(carousel)
        }
    }

    /**
     * Removes each carousel from the fragment; carouselList keeps its entries.
     */
    fun releaseCarousels() {
        for (carousel in carouselList) {
            fragment.removeCarousel(carousel)
        }
    }

    /**
     * Keys are the type names of the display states, the same form getDisplayStates returns;
     * states without a key in the bundle keep their current value.
     */
    fun restoreDisplaySettings(bundle: Bundle) {
        // 表示状態は項目ごとに復元する
        for (state in displaySettings.displayStates()) {
            val key = state.type.name
            if (bundle.containsKey(key)) {
                state.isVisible = bundle.getBoolean(key)
            }
        }
    }

    /**
     * Pairs of type name and visibility, matching the keys restoreDisplaySettings reads back.
     */
    fun getDisplayStates(): List<Pair<String, Boolean>> =
        displaySettings.displayStates().map { it.type.name to it.isVisible }

    /**
     * Maps a genre ranking or unlimited carousel to its box carousel in carouselList; other types,
     * and boxes missing from the list, give null.
     */
    fun findBoxCarousel(contentType: ContentKinds.ContentType): ContentKinds.RecommendInfo? {
        return when (contentType) {
            ContentKinds.ContentType.RANKING_COMIC,
            ContentKinds.ContentType.RANKING_NOVEL,
            ContentKinds.ContentType.RANKING_BUSINESS ->
                carouselList.firstOrNull { it.contentType == ContentKinds.ContentType.RANKING_BOX }

            ContentKinds.ContentType.UNLIMITED_MAGAZINE,
            ContentKinds.ContentType.UNLIMITED_COMICS,
            ContentKinds.ContentType.UNLIMITED_NOVEL,
            ContentKinds.ContentType.UNLIMITED_BUSINESS ->
                carouselList.firstOrNull { it.contentType == ContentKinds.ContentType.UNLIMITED_BOX }

            else -> null
        }
    }

    /**
     * Only the unlimited genres have a more-read carousel, MORE_READ_UNLIMITED; all other types
     * give null.
     */
    fun findMoreReadCarousel(contentType: ContentKinds.ContentType): ContentKinds.RecommendInfo? {
        return when (contentType) {
            ContentKinds.ContentType.UNLIMITED_MAGAZINE,
            ContentKinds.ContentType.UNLIMITED_COMICS,
            ContentKinds.ContentType.UNLIMITED_NOVEL,
            ContentKinds.ContentType.UNLIMITED_BUSINESS ->
                carouselList.firstOrNull { it.contentType == ContentKinds.ContentType.MORE_READ_UNLIMITED }

            else -> null
        }
    }

    /**
     * The three genre ranking carousels without RANKING_BOX; every download status update searches
     * only these.
     */
    fun getRankingCarousels(): List<ContentKinds.RecommendInfo> = carouselList.filter {
        it.contentType == ContentKinds.ContentType.RANKING_COMIC || it.contentType == ContentKinds.ContentType.RANKING_BUSINESS
                || it.contentType == ContentKinds.ContentType.RANKING_NOVEL
    }

    /**
     * Picks the base carousel set by login state and device size, drops the carousels a logged-in
     * user turned off in preferences, and hands the result to the fragment. Guests keep the whole
     * guest set.
     */
    fun initCarousels() {
        isTablet = context.resources.getBoolean(R.bool.is_tablet)
        isLoggedIn = contentUseCase.isLoggedIn()
        // Copied into an ArrayList so the removals below act on this copy.
        val types = ArrayList(
            when {
                isLoggedIn && isTablet -> ContentKinds.loginTabletTypes()
                isLoggedIn && !isTablet -> ContentKinds.loginPhoneTypes()
                !isLoggedIn && isTablet -> ContentKinds.guestTabletTypes()
                else -> ContentKinds.guestPhoneTypes()
            }
        )
        if (isLoggedIn) {
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_FOR_YOU)) {
                types.remove(ContentKinds.ContentType.NEW)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_SAVED_SEARCH_CRITERIA)) {
                types.remove(ContentKinds.ContentType.SEARCH_CRITERIA)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_IN_FOLLOW)) {
                types.remove(ContentKinds.ContentType.FOLLOW)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_RECOMMEND_BOOK_FOR_YOU)) {
                types.remove(ContentKinds.ContentType.FOR_YOU)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_POPULAR_ON_SALE_BOOK)) {
                types.remove(ContentKinds.ContentType.SALE)
            }
            // One preference can hide a group: the free switch removes FREE and the four FREE_*
            // genres, while the ranking and unlimited switches remove their box together with its
            // genre carousels.
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_POPULAR_FREE_BOOK)) {
                types.remove(ContentKinds.ContentType.FREE)
                types.remove(ContentKinds.ContentType.FREE_LADIES_COMICS)
                types.remove(ContentKinds.ContentType.FREE_MENS_COMICS)
                types.remove(ContentKinds.ContentType.FREE_NOVEL)
                types.remove(ContentKinds.ContentType.FREE_BUSINESS)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_FAVORITE_BOOK)) {
                types.remove(ContentKinds.ContentType.WISH)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_RANKING)) {
                types.remove(ContentKinds.ContentType.RANKING_BOX)
                types.remove(ContentKinds.ContentType.RANKING_COMIC)
                types.remove(ContentKinds.ContentType.RANKING_NOVEL)
                types.remove(ContentKinds.ContentType.RANKING_BUSINESS)
            }
            if (!contentUseCase.isShowCarousel(PreferenceKeys.PREF_KEY_SHOW_POPULAR_TITLE_IN_ALL_YOU_CAN_READ_PLAN)) {
                types.remove(ContentKinds.ContentType.UNLIMITED_BOX)
                types.remove(ContentKinds.ContentType.UNLIMITED_COMICS)
                types.remove(ContentKinds.ContentType.UNLIMITED_NOVEL)
                types.remove(ContentKinds.ContentType.UNLIMITED_MAGAZINE)
                types.remove(ContentKinds.ContentType.UNLIMITED_BUSINESS)
            }
        }
        // Emptied before being passed with the chosen types to fragment.createCarousels, so a
        // second call does not keep carousels from the first.
        carouselList.clear()
        fragment.createCarousels(types, carouselList)
    }

    /**
     * お知らせバナーのタップを計測する
     */
    private fun showNoticeBanner() {
        // Compares noticeText with each string resource in turn and sends the event of the first
        // match; null or unmatched text sends nothing.
        val text = noticeText
        when {
            text == context.getString(R.string.recommend_notice_new_arrival) -> {
                // 新作  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_NEW)
            }

            text == context.getString(R.string.recommend_notice_new_arrival_etc) -> {
                // 新作 + その他のタイプ  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_NEW_OTHER)
            }

            text == context.getString(R.string.recommend_notice_from_store_etc) -> {
                // 運営からのお知らせ + その他のタイプ  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_INFO_OTHER)
            }

            text == context.getString(R.string.recommend_notice_from_store) -> {
                // 運営からのお知らせ  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_INFO)
            }

            text == context.getString(R.string.recommend_notice_sale_etc) -> {
                // セール + その他のタイプ  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_SALE_OTHER)
            }

            text == context.getString(R.string.recommend_notice_sale) -> {
                // セール  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_SANE)
            }

            text == context.getString(R.string.recommend_notice_near_expiration) -> {
                // プレイ中 + 期限が近い  バナーをタップ
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_BANNER_NEAR_PLAY_END)
            }
        }
    }

    /**
     * Guests are skipped. For others the read-on-browser timeline entry for currentTitle is
     * updated in the background, and failures are only logged.
     */
    fun loadTimeline() {
        if (!contentUseCase.isLoggedIn()) {
            return
        }
        val disposable = timelineUseCase.updateTimelineWhenReading(currentTitle, BrowserStatus.ReadingStatus.NotYetRead, readOnBrowser = BrowserStatus.ReadOnBrowserStatus.Browser)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { LogUtils.printError(it) })
        disposables.add(disposable)
    }

    /**
     * Ignores items without aid and taps while an earlier check runs. An item already downloading
     * opens the cancel dialog. Otherwise the confirm dialog opens when enabled, with the item kept
     * in pendingConfirmContent, or downloadOrRent runs at once. A failed state check takes the
     * same confirm-or-download path.
     */
    fun startDownload(content: RecommendContentModel) {
        val aid: CharSequence? = content.aid
        if (!aid.isNullOrEmpty() && canDownload) {
            canDownload = false
            downloadLocked = true
            val disposable = DownloadUseCase.checkDownloadingState(AId(content.aid ?: ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.first) {
                            showCancelDialog(result.second, result.second?.titleName)
                            // Remembered so a STOP answer can reset the matching ranking items.
                            downloadingAid = content.aid ?: ""
                            downloadLocked = false
                        } else if (manageCoachMarkUseCase.isConfirmEnabled(ManageCoachMarkUseCase.ConfirmType.CONFIRM_DOWNLOAD)) {
                            showDownloadConfirmDialog(content.title ?: "")
                            pendingConfirmContent = content
                        } else {
                            downloadOrRent(content)
                        }
                        canDownload = true
                    },
                    { error ->
                        error.message?.let { LogUtils.logMessage(it) }
                        LogUtils.printError(error)
                        if (manageCoachMarkUseCase.isConfirmEnabled(ManageCoachMarkUseCase.ConfirmType.CONFIRM_DOWNLOAD)) {
                            showDownloadConfirmDialog(content.title ?: "")
                            pendingConfirmContent = content
                        } else {
                            downloadOrRent(content)
                        }
                        canDownload = true
                        downloadLocked = false
                    }
                )
            disposables.add(disposable)
        }
    }

    /**
     * A successful item lookup goes straight to download; a failed lookup posts the item through
     * postNonBillingItem, which downloads once that post succeeds.
     */
    fun checkRental(content: RecommendContentModel) {
        val disposable = itemDetailUseCase.queryItemByAid(AId(content.aid ?: "")).map { true }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { purchased ->
                    if (purchased) {
                        download(content.aid ?: "")
                    } else {
                        postNonBillingItem(content)
                    }
                },
                { postNonBillingItem(content) }
            )
        disposables.add(disposable)
    }

    /**
     * Goes through checkRental when price parses to 0 or promotionPrice parses to 0, and downloads
     * directly otherwise. Example: price "500" with "500" downloads; price "500" with "0" checks
     * rental; "¥500" parses to null, which is not 0, so it downloads.
     */
    private fun downloadOrRent(content: RecommendContentModel) {
        // 無料の作品は購入処理を経由する
        if (content.price?.toIntOrNull() != 0) {
            if (content.promotionPrice?.toIntOrNull() != 0) {
                download(content.aid ?: "")
                return
            }
        }
        checkRental(content)
    }

    /**
     * Posts aid and collectionId, empty strings when missing, in the background; success downloads
     * the item, a failure shows the API error dialog and nothing is downloaded.
     */
    private fun postNonBillingItem(content: RecommendContentModel) {
        val disposable = rentalUseCase.postNonBillingItem(content.aid ?: "", content.collectionId ?: "")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { download(content.aid ?: "") },
                { error ->
                    LogUtils.logMessage(error.toString())
                    fragment.showApiErrorDialog(error)
                }
            )
        disposables.add(disposable)
    }

    /**
     * Starts the download in the background and marks every ranking item with this aid as
     * DOWNLOADING at once, before any progress arrives; completion of the request clears
     * downloadLocked, and onDownloadStatusChanged moves the items on from here.
     */
    private fun download(aid: String) {
        downloadUseCase.startDownload(listOf(AId(aid)), null, false, null)
            .subscribeOn(Schedulers.io())
            .subscribe({ downloadLocked = false }, { LogUtils.printError(it) })
        val rankingCarousels = getRankingCarousels()
        for (index in 0..rankingCarousels.size) {
            val carousel = rankingCarousels.getOrNull(index) ?: continue
            carousel.contentModelList?.forEach { content ->
                if (content.aid == aid) {
                    content.downloadItemStatus = DownloadItemStatus.DOWNLOADING
                    fragment.updateCarouselItems(carousel)
                }
            }
        }
    }

    /**
     * Dispatches dialog answers on the request code; each branch acts only for its expected
     * DialogAction. isDownloadEvent decides whether the download confirm is turned off (73512278)
     * and whether the browser confirm is skipped from then on (73512334).
     */
    fun handleDownloadEvent(
        isDownloadEvent: Boolean,
        code: Int,
        downloadKind: DialogAction?,
    ) {
        when (code) {
            73512278 -> {
                if (downloadKind == DialogAction.DOWNLOAD) {
                    pendingConfirmContent?.let { downloadOrRent(it) }
                }
                val confirmType = ManageCoachMarkUseCase.ConfirmType.CONFIRM_DOWNLOAD
                // The confirm is turned off only when isConfirmDialogRequest agrees for this code
                // and isDownloadEvent is set, whatever action was chosen.
                if (manageCoachMarkUseCase.isConfirmDialogRequest(code, confirmType) && isDownloadEvent) {
                    manageCoachMarkUseCase.disableConfirm(confirmType)
                }
            }

            73512277 -> {
                if (downloadKind == DialogAction.STOP) {
                    pendingCancelItem?.let {
                        downloadUseCase.cancelDownload(it.downloadId).subscribe({ }, { error -> LogUtils.printError(error) })
                    }
                    // Items with downloadingAid go back to NONE with progress 0 and are redrawn.
                    val rankingCarousels = getRankingCarousels()
                    for (index in 0..rankingCarousels.size) {
                        val carousel = rankingCarousels.getOrNull(index) ?: continue
                        carousel.contentModelList?.forEach { content ->
                            if (content.aid == downloadingAid) {
                                content.downloadItemStatus = DownloadItemStatus.NONE
                                content.downloadProgressRate = 0
                                fragment.updateCarouselItems(carousel)
                            }
                        }
                    }
                }
                // Cleared for any answer on this code, so showCancelDialog can open a new dialog
                // later.
                pendingCancelItem = null
            }

            73512334 -> {
                if (downloadKind == DialogAction.READ_ON_BROWSER) {
                    openBrowserReader()
                }
                // Besides opening the viewer on READ_ON_BROWSER, this code makes
                // showBrowserReadDialog skip its confirm from now on when isDownloadEvent is set;
                // 73512493 below only opens the viewer.
                if (isDownloadEvent) {
                    contentUseCase.setIgnoreShowBrowserConfirm()
                }
            }

            73512493 -> {
                if (downloadKind == DialogAction.READ_ON_BROWSER) {
                    openBrowserReader()
                }
            }

            73512519 -> {
                if (downloadKind == DialogAction.DOWNLOAD) {
                    // Restarts the item kept by the retry click through the same free-or-paid
                    // check as a first download.
                    pendingRetryContent?.let { downloadOrRent(it) }
                }
            }
        }
    }

    /**
     * Applies download events to the ranking carousels only: DOWNLOADING sets status and rate,
     * COMPLETE sets status and a label by storage, ERROR sets status. Events with a null aid are
     * ignored, as are DOWNLOADING events without a rate.
     */
    fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?,
    ) {
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                if (aid != null && downloadProgressRate != null) {
                    val rankingCarousels = getRankingCarousels()
                    for (index in 0..rankingCarousels.size) {
                        val carousel = rankingCarousels.getOrNull(index) ?: continue
                        carousel.contentModelList?.forEach { content ->
                            if (content.aid == aid) {
                                content.downloadItemStatus = downloadItemStatus
                                content.downloadProgressRate = downloadProgressRate
                                fragment.updateCarouselItems(carousel)
                            }
                        }
                    }
                }
            }

            DownloadItemStatus.COMPLETE -> {
                if (aid == null) {
                    return
                }
                val rankingCarousels = getRankingCarousels()
                for (index in 0..rankingCarousels.size) {
                    val carousel = rankingCarousels.getOrNull(index) ?: continue
                    carousel.contentModelList?.forEach { content ->
                        if (content.aid == aid) {
                            content.downloadItemStatus = downloadItemStatus
                            // Files on external storage get READ_SD; any other storage type gives
                            // READ.
                            content.labelType = when (StorageUtil.getDownloadStorageType(filePath)) {
                                StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> BookState.READ_SD
                                else -> BookState.READ
                            }
                            fragment.updateCarouselItems(carousel)
                        }
                    }
                }
            }

            DownloadItemStatus.ERROR -> {
                if (aid == null) {
                    return
                }
                val rankingCarousels = getRankingCarousels()
                for (index in 0..rankingCarousels.size) {
                    val carousel = rankingCarousels.getOrNull(index) ?: continue
                    carousel.contentModelList?.forEach { content ->
                        if (content.aid == aid) {
                            content.downloadItemStatus = downloadItemStatus
                            fragment.updateCarouselItems(carousel)
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Dispatch is by ordinal, so reordering ContentKinds.ContentType changes which list each content
     * opens. Other ordinals go through openCarouselByType.
     */
    fun openContent(content: RecommendContentModel) {
        // The watch-all event is sent before the dispatch, for every content.
        showWatchAll(content.contentType)
        when (content.contentType.ordinal) {
            6 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.RANKING_BOX, 5), true, null)
            7 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.RANKING_BOX, 3), true, null)
            8 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.RANKING_BOX, 1), true, null)
            9 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, 4), true, null)
            10 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, 5), true, null)
            11 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, 3), true, null)
            12 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, 1), true, null)
            13 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 6), true, null)
            14 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 7), true, null)
            15 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 3), true, null)
            16 -> fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 1), true, null)
            else -> openCarouselByType(content.contentType)
        }
    }

    /**
     * Carousels of the list types open when they have items or canOpenList is set, and return
     * either way. SEARCH_CRITERIA needs canOpenList; a box opens only when one of its child
     * carousels in carouselList has items. Null and other types do nothing.
     */
    fun openCarouselDetail(carousel: ContentKinds.RecommendInfo?) {
        carousel ?: return
        when (carousel.contentType.recommendType) {
            ContentKinds.RecommendInfoType.RECOMMEND,
            ContentKinds.RecommendInfoType.RANKING,
            ContentKinds.RecommendInfoType.UNLIMITED,
            ContentKinds.RecommendInfoType.FOLLOW,
            ContentKinds.RecommendInfoType.WISH -> {
                if (!carousel.contentModelList.isNullOrEmpty() || carousel.canOpenList) {
                    openCarouselByType(carousel.contentType)
                }
                return
            }

            else -> {}
        }
        when (carousel.contentType) {
            ContentKinds.ContentType.SEARCH_CRITERIA -> {
                if (carousel.canOpenList) {
                    openCarouselByType(carousel.contentType)
                }
            }

            ContentKinds.ContentType.RANKING_BOX,
            ContentKinds.ContentType.UNLIMITED_BOX -> {
                val childTypes = carousel.contentType.childTypes
                if (!childTypes.isNullOrEmpty()) {
                    for (childType in childTypes) {
                        val child = carouselList.firstOrNull { childType == it.contentType }
                        if (child != null && !child.contentModelList.isNullOrEmpty()) {
                            openCarouselByType(carousel.contentType)
                            return
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Maps a carousel type to its list screen or activity action. The genre ranking and unlimited
     * types, USER_STATUS and LAST_UPDATE have no branch, so nothing opens for them.
     */
    fun openCarouselByType(type: ContentKinds.ContentType?) {
        when (type) {
            ContentKinds.ContentType.FREE_LADIES_COMICS ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 6), true, null)

            ContentKinds.ContentType.FREE_MENS_COMICS ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 7), true, null)

            ContentKinds.ContentType.FREE_NOVEL ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 3), true, null)

            ContentKinds.ContentType.FREE_BUSINESS ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE_RANKING, 1), true, null)

            ContentKinds.ContentType.SEARCH_CRITERIA -> {
                (context as? ShelfActivity)?.openSavedSearchCriteria()
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SAVED_SEARCH_CRITERIA_HEADER)
            }

            ContentKinds.ContentType.RANKING_BOX ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.RANKING_BOX, null), true, null)

            ContentKinds.ContentType.UNLIMITED_BOX ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, null), true, null)

            ContentKinds.ContentType.NEW ->
                fragment.showFragment(NextVolumeItemListFragment.newInstance(NextVolumeDisplayType.RECOMMENDED_NEW_BOOK), true, null)

            ContentKinds.ContentType.FOLLOW ->
                fragment.showFragment(NextVolumeItemListFragment.newInstance(NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK), true, null)

            ContentKinds.ContentType.FOR_YOU ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FOR_YOU, null), true, null)

            ContentKinds.ContentType.SALE ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.SALE, null), true, null)

            ContentKinds.ContentType.FREE ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.FREE, null), true, null)

            ContentKinds.ContentType.WISH ->
                fragment.showFragment(WishItemListTabFragment.create(), true, null)

            ContentKinds.ContentType.SEARCH_IN_STORE -> {
                openSearchInStore()
                if (isLoggedIn) {
                    analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SEARCH_IN_STORE)
                } else {
                    analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_YET_LOGIN_SEARCH_IN_STORE)
                }
            }

            ContentKinds.ContentType.MORE_READ_UNLIMITED ->
                fragment.showFragment(WellaLioFragment.newInstance(ViewType.UNLIMITED_BOX, null), true, null)

            else -> {}
        }
    }

    /**
     * Header-tap events per carousel type; a type without an event sends nothing.
     */
    fun showCarouselHeader(carouselSection: ContentKinds.ContentType?) {
        when (carouselSection) {
            ContentKinds.ContentType.FREE_LADIES_COMICS,
            ContentKinds.ContentType.FREE_MENS_COMICS,
            ContentKinds.ContentType.FREE_NOVEL,
            ContentKinds.ContentType.FREE_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_ONLY_NOW_HEADER)

            ContentKinds.ContentType.RANKING_BOX -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RANKING_HEADER)
            ContentKinds.ContentType.UNLIMITED_BOX -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_UNLIMITED_HEADER)
            ContentKinds.ContentType.NEW -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_NEW_RECOMMEND_YOU_HEADER)
            ContentKinds.ContentType.FOLLOW -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FOLLOW_SERIES_HEADER)
            ContentKinds.ContentType.FOR_YOU -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RECOMMEND_FOR_YOU_HEADER)
            ContentKinds.ContentType.SALE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SALE_HEADER)
            ContentKinds.ContentType.FREE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_HEADER)
            ContentKinds.ContentType.WISH -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_WISH_HEADER)
            else -> return
        }
    }

    /**
     * Item-tap events; genres of one group share an event, and the box types send nothing.
     */
    fun showItemTag(carouselSection: ContentKinds.ContentType?) {
        when (carouselSection) {
            ContentKinds.ContentType.RANKING_COMIC,
            ContentKinds.ContentType.RANKING_NOVEL,
            ContentKinds.ContentType.RANKING_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RANKING_ITEM)

            ContentKinds.ContentType.UNLIMITED_MAGAZINE,
            ContentKinds.ContentType.UNLIMITED_COMICS,
            ContentKinds.ContentType.UNLIMITED_NOVEL,
            ContentKinds.ContentType.UNLIMITED_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_UNLIMITED_ITEM)

            ContentKinds.ContentType.FREE_LADIES_COMICS,
            ContentKinds.ContentType.FREE_MENS_COMICS,
            ContentKinds.ContentType.FREE_NOVEL,
            ContentKinds.ContentType.FREE_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_ONLY_NOW_ITEM)

            ContentKinds.ContentType.NEW -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_NEW_RECOMMEND_YOU_ITEM)
            ContentKinds.ContentType.FOLLOW -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FOLLOW_SERIES_ITEM)
            ContentKinds.ContentType.FOR_YOU -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RECOMMEND_FOR_YOU_ITEM)
            ContentKinds.ContentType.SALE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SALE_ITEM)
            ContentKinds.ContentType.FREE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_ITEM)
            ContentKinds.ContentType.WISH -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_WISH_ITEM)
            else -> return
        }
    }

    /**
     * Watch-all events; NEW and the box types have none.
     */
    fun showWatchAll(carouselSection: ContentKinds.ContentType?) {
        when (carouselSection) {
            ContentKinds.ContentType.RANKING_COMIC,
            ContentKinds.ContentType.RANKING_NOVEL,
            ContentKinds.ContentType.RANKING_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RANKING_WATCH_ALL)

            ContentKinds.ContentType.UNLIMITED_MAGAZINE,
            ContentKinds.ContentType.UNLIMITED_COMICS,
            ContentKinds.ContentType.UNLIMITED_NOVEL,
            ContentKinds.ContentType.UNLIMITED_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_UNLIMITED_WATCH_ALL)

            ContentKinds.ContentType.FREE_LADIES_COMICS,
            ContentKinds.ContentType.FREE_MENS_COMICS,
            ContentKinds.ContentType.FREE_NOVEL,
            ContentKinds.ContentType.FREE_BUSINESS ->
                analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_ONLY_NOW_WATCH_ALL)

            ContentKinds.ContentType.FOLLOW -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FOLLOW_SERIES_WATCH_ALL)
            ContentKinds.ContentType.FOR_YOU -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_RECOMMEND_FOR_YOU_WATCH_ALL)
            ContentKinds.ContentType.SALE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_SALE_WATCH_ALL)
            ContentKinds.ContentType.FREE -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_FREE_WATCH_ALL)
            ContentKinds.ContentType.WISH -> analyticsEventUseCase.send(AnalyticsEvent.Type.RECOMMEND_WISH_WATCH_ALL)
            else -> return
        }
    }

    /**
     * Sends the horizontal scroll event with the scroll position for the types that have one;
     * other types return before anything is sent.
     */
    fun showScrollHorizontal(carouselSection: ContentKinds.ContentType, scrollPosX: Int, scrollPosY: Int) {
        val action = when (carouselSection) {
            ContentKinds.ContentType.RANKING_COMIC,
            ContentKinds.ContentType.RANKING_NOVEL,
            ContentKinds.ContentType.RANKING_BUSINESS -> AnalyticsEvent.Type.RECOMMEND_RANKING_SCROLL_HORIZONTAL

            ContentKinds.ContentType.UNLIMITED_MAGAZINE,
            ContentKinds.ContentType.UNLIMITED_COMICS,
            ContentKinds.ContentType.UNLIMITED_NOVEL,
            ContentKinds.ContentType.UNLIMITED_BUSINESS -> AnalyticsEvent.Type.RECOMMEND_UNLIMITED_SCROLL_HORIZONTAL

            ContentKinds.ContentType.FREE_LADIES_COMICS,
            ContentKinds.ContentType.FREE_MENS_COMICS,
            ContentKinds.ContentType.FREE_NOVEL,
            ContentKinds.ContentType.FREE_BUSINESS -> AnalyticsEvent.Type.RECOMMEND_FREE_ONLY_NOW_SCROLL_HORIZONTAL

            ContentKinds.ContentType.NEW -> AnalyticsEvent.Type.RECOMMEND_NEW_RECOMMEND_YOU_SCROLL_HORIZONTAL
            ContentKinds.ContentType.FOLLOW -> AnalyticsEvent.Type.RECOMMEND_FOLLOW_SERIES_SCROLL_HORIZONTAL
            ContentKinds.ContentType.FOR_YOU -> AnalyticsEvent.Type.RECOMMEND_RECOMMEND_FOR_YOU_SCROLL_HORIZONTAL
            ContentKinds.ContentType.SALE -> AnalyticsEvent.Type.RECOMMEND_SALE_SCROLL_HORIZONTAL
            ContentKinds.ContentType.FREE -> AnalyticsEvent.Type.RECOMMEND_FREE_SCROLL_HORIZONTAL
            ContentKinds.ContentType.WISH -> AnalyticsEvent.Type.RECOMMEND_WISH_SCROLL_HORIZONTAL
            else -> return
        }
        analyticsEventUseCase.sendScroll(scrollPosX, scrollPosY, action)
    }

    /**
     * Order is the search word, categories, the unlimited match (keywordMatch), the flags, then
     * the price range unless it is FilterOptionNone. Empty labels are dropped and the rest joined
     * with spaces. Example: "cat" with category "Comic" gives "cat Comic".
     */
    fun buildSearchCriteriaText(searchCriteria: SearchCriteria): String {
        val text = searchCriteria.searchWord
        val conditions = searchCriteria.searchFilter
        val labels = ArrayList<String>()
        if (text.length > 0) {
            labels.add(text)
        }
        conditions?.categories?.forEach { category ->
            labels.add(category.name)
        }
        // keywordMatch is labeled with getLabel(context, true), while the flags and the criteria
        // type use the one-argument form.
        conditions?.keywordMatch?.let { labels.add(it.getLabel(context, true)) }
        conditions?.flags?.forEach { attribute ->
            labels.add(attribute.getLabel(context))
        }
        conditions?.criteriaType?.let {
            if (it !is SearchConditions.CriteriaType.FilterOptionNone) {
                labels.add(it.getLabel(context))
            }
        }
        return labels.filter { it.isNotEmpty() }.joinToString(" ")
    }

    /**
     * Counts one finished load step and reports it to the fragment; once the count reaches
     * totalCount the loading indicator is hidden. Example: with totalCount 8 the eighth call hides
     * it, and any later call hides it again.
     */
    fun incrementLoadedCount() {
        val count = ++loadedCount
        fragment.setLoadedCount(count, totalCount)
        if (loadedCount >= totalCount) {
            fragment.hideLoading()
        }
    }

    /**
     * Like indexOfFirst but gives null instead of -1; declared inside the class, so it works only
     * here.
     */
    fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? {
        forEachIndexed { index, item ->
            if (predicate(item)) {
                return index
            }
        }
        return null
    }

    /**
     * Loads carousels in waves. The first wave merges the first two prioritized carousels with
     * every carousel that is neither prioritized nor last-update; then the RECOMMEND trace stops,
     * a second wave loads the other prioritized carousels, and last update follows. Example:
     * prioritized A, B, C and others D, E load A, B, D, E together, then C, then last update.
     */
    fun refreshCarousels(carousels: List<ContentKinds.RecommendInfo>, flags: TargetToUpdate, reset: Boolean) {
        val appStartAnalytics = AppStartAnalyticsRepositoryImpl
        // App Startの scene値に screen_transition を指定
        appStartAnalytics.stopTraceAppStartAttribute("screen_transition")
        // 表示開始計測ログを実行
        appStartAnalytics.startTraceAppStartAttribute("display_recommend")

        // A reset marks the body as loading and restarts the count with one step per carousel that
        // has a recommendType. Example: six such carousels, one of them user status, give 6 + 2 =
        // 8.
        if (reset) {
            updateBodyScrollData(true, null)
            loadedCount = 0
            totalCount = carousels.filter { it.contentType.recommendType != null }.size
            // ユーザーステータスは3件の取得を個別にカウントする
            if (carousels.firstOrNull { it.contentType.recommendType == ContentKinds.RecommendInfoType.USER_STATUS } != null) {
                totalCount += 2
            }
        }

        val prioritized = carousels.filter { it.contentType.isPrioritized }
        val (firstCarousels, laterCarousels) = if (prioritized.size > 2) {
            prioritized.subList(0, 2) to prioritized.subList(2, prioritized.size)
        } else {
            prioritized to emptyList()
        }
        val otherCarousels = carousels.filter {
            !it.contentType.isPrioritized && it.contentType.recommendType != ContentKinds.RecommendInfoType.LAST_UPDATE
        }
        // Without a last-update carousel the last carousel of the list is passed instead, and
        // loadLastUpdate shows the time on that one.
        val lastUpdateIndex = carousels.indexOfFirstOrNull { it.contentType.recommendType == ContentKinds.RecommendInfoType.LAST_UPDATE }
            ?: carousels.lastIndex
        val loadTargets = firstCarousels.toMutableList()
        loadTargets.addAll(otherCarousels)
        val entries = ArrayList<Completable>(loadTargets.size)
        for (index in 0 until loadTargets.size) {
            entries.add(buildCarouselEntry(index, loadTargets, flags))
        }
        // Each entry completes even on failure because the loaders end in onErrorComplete, so a
        // failing carousel holds back neither the others nor the second wave.
        val disposable = Completable.merge(entries)
            .andThen(CompletableSource { observer ->
                monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Trace.RECOMMEND)
                observer.onComplete()
            })
            .subscribe(
                {
                    val laterEntries = ArrayList<Completable>(laterCarousels.size)
                    for (index in 0 until laterCarousels.size) {
                        laterEntries.add(buildCarouselEntry(index, laterCarousels, flags))
                    }
                    val laterDisposable = Completable.merge(laterEntries)
                        .andThen(loadLastUpdate(lastUpdateIndex, carousels))
                        .subscribe(
                            {
                                refreshing = false
                                // The body counts as loaded successfully only when no carousel of
                                // this call is left with isError set.
                                updateBodyScrollData(false, carousels.none { it.isError })
                            },
                            { error ->
                                refreshing = false
                                updateBodyScrollData(false, false)
                                LogUtils.printError(error)
                            }
                        )
                    disposables.add(laterDisposable)
                },
                { error ->
                    refreshing = false
                    updateBodyScrollData(false, false)
                    LogUtils.printError(Throwable("RecommendPresenter#refreshData", error))
                }
            )
        disposables.add(disposable)
    }

    /**
     * Picks the loader for the carousel at index by its recommendType; types without a loader
     * complete at once. An index past the list gives a Completable that hides the progress views
     * when subscribed.
     */
    fun buildCarouselEntry(
        index: Int,
        carousels: List<ContentKinds.RecommendInfo>,
        update: TargetToUpdate,
    ): Completable {
        return if (index < carousels.size) {
            when (carousels.getOrNull(index)?.contentType?.recommendType) {
                ContentKinds.RecommendInfoType.RECOMMEND,
                ContentKinds.RecommendInfoType.RANKING,
                ContentKinds.RecommendInfoType.UNLIMITED,
                ContentKinds.RecommendInfoType.FOLLOW,
                ContentKinds.RecommendInfoType.WISH -> loadRecommendCarousel(index, carousels, update)

                ContentKinds.RecommendInfoType.SEARCH_CRITERIA -> loadSearchCriteriaCarousel(index, carousels)
                ContentKinds.RecommendInfoType.USER_STATUS -> loadUserStatusCarousel(index, carousels)
                ContentKinds.RecommendInfoType.LAST_UPDATE -> loadLastUpdate(index, carousels)
                else -> Completable.complete()
            }
        } else {
            Completable.create {
                fragment.setUpdateProgressVisible(false)
                fragment.hideLoading()
            }
        }
    }

    /**
     * Fetches one carousel on the computation scheduler and handles the result on the main thread,
     * counting one step per outcome. EmptyResultException leaves the carousel as it is,
     * OfflineException also sets isError, and every other failure clears the items, hides more and
     * shows the error view. Errors thrown by the stream get the same handling and are then
     * swallowed.
     */
    fun loadRecommendCarousel(
        index: Int,
        carousels: List<ContentKinds.RecommendInfo>,
        update: TargetToUpdate,
    ): Completable {
        return contentUseCase.fetchRecommendList(carousels[index], update)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { result ->
                incrementLoadedCount()
                // Cleared on each result so an earlier offline error does not outlive a later
                // load.
                carousels[index].isError = false
                if (result is DisplayRecommendContentsUseCase.RecommendResult.Success) {
                    // The list behind the carousel has more to show whenever the carousel got
                    // contents.
                    val hasMore = !result.result.contentModelList.isNullOrEmpty()
                    fragment.showCarouselContents(result.result, hasMore)
                    // NEW carousels never get isMoreVisible set from here, even with items.
                    if (hasMore && carousels[index].contentType != ContentKinds.ContentType.NEW) {
                        carousels[index].isMoreVisible = true
                    }
                    carousels[index].isLoaded = true
                } else if (result is DisplayRecommendContentsUseCase.RecommendResult.Failure) {
                    if (result.throwable is DisplayRecommendContentsUseCase.EmptyResultException) {
                        return@flatMapCompletable Completable.complete()
                    }
                    if (result.throwable is DisplayRecommendContentsUseCase.OfflineException) {
                        carousels[index].isError = true
                    }
                    carousels[index].isMoreVisible = false
                    carousels[index].contentModelList = null
                    fragment.showCarouselError(carousels[index])
                }
                Completable.complete()
            }
            .doOnError { error ->
                incrementLoadedCount()
                if (error is DisplayRecommendContentsUseCase.EmptyResultException) {
                    return@doOnError
                }
                if (error is DisplayRecommendContentsUseCase.OfflineException) {
                    carousels[index].isError = true
                }
                carousels[index].isMoreVisible = false
                carousels[index].contentModelList = null
                fragment.showCarouselError(carousels[index])
            }
            .onErrorComplete()
    }

    /**
     * Turns each saved criteria into a model with its display text from buildSearchCriteriaText
     * before the fragment shows them; success and failure each count one step.
     */
    fun loadSearchCriteriaCarousel(index: Int, carousels: List<ContentKinds.RecommendInfo>): Completable {
        return searchCriteriaUseCase.fetchCriteriaList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { savedCriteriaList ->
                val models = savedCriteriaList.map { SearchCriteriaModel(it, buildSearchCriteriaText(it)) }
                fragment.showSearchCriteria(carousels[index], models)
                incrementLoadedCount()
                Completable.complete()
            }
            .doOnError {
                incrementLoadedCount()
                fragment.showCarouselError(carousels[index])
            }
            .onErrorComplete()
    }

    /**
     * Fetches wish count, subscription ids and points in parallel and zips them into one
     * UserStatus. Each fetch counts one step when it delivers, and the code after the zip or the
     * error handler adds the missing steps, so the carousel adds three steps whether it succeeds
     * or fails. Example: wish count and points arrive, ids fail: two steps counted, doOnError adds
     * one.
     */
    fun loadUserStatusCarousel(index: Int, carousels: List<ContentKinds.RecommendInfo>): Completable {
        var loadedSteps = 0
        val wishCount = carouselUseCase.getWishCount()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map { count ->
                incrementLoadedCount()
                loadedSteps++
                count
            }
            .toObservable()
        val serviceIds = wishCountUseCase.getSubscriptionList()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map { ids ->
                incrementLoadedCount()
                loadedSteps++
                ids
            }
            .toObservable()
        val point = carouselUseCase.getPoint()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map { value ->
                incrementLoadedCount()
                loadedSteps++
                value
            }
            .toObservable()
        // Subscription precedence is SERVICE_ID_SUBSCRIPTION, then
        // SERVICE_ID_MAGAZINE_SUBSCRIPTION, then SERVICE_ID_PURCHASED; ids with none of them give
        // null.
        return Observables.zip(wishCount, serviceIds, point) { count, ids, pointValue ->
            val subscription = when {
                ids.contains(ServiceId.SERVICE_ID_SUBSCRIPTION.id) -> ServiceId.SERVICE_ID_SUBSCRIPTION
                ids.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.id) -> ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION
                ids.contains(ServiceId.SERVICE_ID_PURCHASED.id) -> ServiceId.SERVICE_ID_PURCHASED
                else -> null
            }
            displaySettings.markUpdated(ContentKinds.ContentType.USER_STATUS)
            UserStatus(count, subscription, pointValue)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { status ->
                measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_WISH_COUNT)
                measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_UNLIMITED_STATUS)
                measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_POINT)
                // A wish count of -1 marks the carousel as errored, but the status is still shown.
                carousels[index].isError = status.wishCount == -1
                fragment.showUserStatus(carousels[index], status)
                // 未カウントの取得分を加算する
                while (loadedSteps < 3) {
                    incrementLoadedCount()
                    loadedSteps++
                }
                measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_WISH_COUNT)
                measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_UNLIMITED_STATUS)
                measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_RECOMMEND_POINT)
                Completable.complete()
            }
            .doOnError {
                carousels[index].isError = true
                fragment.showCarouselError(carousels[index])
                while (loadedSteps < 3) {
                    incrementLoadedCount()
                    loadedSteps++
                }
            }
            .onErrorComplete()
    }

    /**
     * Fetches the last-update time for every carousel type in the list and shows it on
     * carousels[index]; a failure shows 0 instead. Either way the update progress is hidden and
     * one step is counted.
     */
    fun loadLastUpdate(index: Int, carousels: List<ContentKinds.RecommendInfo>): Completable {
        val types = carousels.map { it.contentType }
        return displaySettings.fetchLastUpdate(types)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { lastUpdate ->
                fragment.showLastUpdate(carousels[index], lastUpdate)
                fragment.setUpdateProgressVisible(false)
                incrementLoadedCount()
                Completable.complete()
            }
            .doOnError {
                fragment.showLastUpdate(carousels[index], 0L)
                fragment.setUpdateProgressVisible(false)
                incrementLoadedCount()
            }
            .onErrorComplete()
    }

    /**
     * Kept in the body scroll view's tag so scroll handling can read the smooth-scroll and loading
     * state; currentBodyScrollData reuses the stored instance, so every writer changes the same
     * object.
     */
    data class RecommendBodyScrollData(
        var isSmooth: Boolean = false,
        private val fragment: RecommendFragment? = null,
        /** Result of the last load of the body: null before one finished. */
        var isSuccess: Boolean? = null,
        /** True while the body is loading; scrolls are not tracked then. */
        var isLoading: Boolean = false,
    ) {
        /**
         * Asks the fragment whether the body can scroll; gives null when the data was made without
         * a fragment.
         */
        fun canScroll(): Boolean? = fragment?.isScrollable()
    }
}
