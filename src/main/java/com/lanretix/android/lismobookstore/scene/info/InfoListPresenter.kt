/*
 * Drives the info screen: it counts unread items for the tab badges, holds the tab strip's
 * horizontal scroll offset across view and state recreation, maps tabs and pages to screen IDs,
 * and sends analytics events. The expected order is registerReceivers, which reads a saved offset,
 * then setupInfoList, which builds the tabs and starts the first badge count; onResume recounts,
 * and unregisterBackgroundReceiver drops any count still running. tabScrollX is the state shared
 * by the save, restore and saveInstanceState methods.
 */
package com.lanretix.android.lismobookstore.scene.info

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.fragment.info.InfoDetailFragment
import app.infolist.InfoListFragment
import app.infolist.NotificationContainerFragment
import app.infolist.NotificationInfoListFragment
import app.ixrivex.IxriVexFragment
import app.model.InfoType
import app.sale.SaleInfoFragment
import app.usecase.AnalyticsEvent
import app.usecase.DisplayInfoListUseCase
import app.usecase.DisplayIxriVexUseCase
import app.usecase.DisplayKddiInfoUseCase
import app.usecase.DisplaySaleInfoUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase2.CountInformationUseCase
import app.util.LogUtils
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import partnerinfo.PartnerInfoFragment

/**
 * お知らせ画面（お知らせ・期限の近い本・セール・パートナー情報のタブ）のプレゼンター。
 *
 * The tab pages are NotificationContainerFragment pages, each holding the list of its InfoType.
 * The presenter keeps the tab strip scroll position across view recreation, counts the unread
 * information for the badges and sends the tab and scroll events.
 */
class InfoListPresenter(
    private val view: InfoListFragment,
    private val displayInfoListUseCase: DisplayInfoListUseCase,
    private val displayIxriVexUseCase: DisplayIxriVexUseCase,
    private val displaySaleInfoUseCase: DisplaySaleInfoUseCase,
    private val displayKddiInfoUseCase: DisplayKddiInfoUseCase,
    private val countInformationUseCase: CountInformationUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsUseCase: AnalyticsEvent
) {

    /**
     * お知らせ画面とそのタブのページが受け取る通知。
     */
    interface InfoListView {
        /** パートナー情報を受け取った */
        fun onItemsReceived(items: List<SynapseAppItem>)

        /** 子ページの再読み込み */
        fun notifyChildrenRefresh()

        /** セール情報の作品が変わった */
        fun onAidChanged(aid: String, isTransit: Boolean)

        /** タブの未読アイコンを出す */
        fun showTabIcon(infoType: InfoType)

        /** タブの未読アイコンを消す */
        fun hideTabIcon(infoType: InfoType)

        /**
         * A page asks for its tab to be selected. The screen follows its pager, so by default
         * nothing more is done.
         */
        fun selectInfoType(type: InfoType) {}

        /** A page asks for the list of a type to be opened: the same as selecting its tab. */
        fun openInfoType(type: InfoType) = selectInfoType(type)

        /** A page passes on the partner items it received. */
        fun showItems(items: List<SynapseAppItem>) = onItemsReceived(items)
    }

    /**
     * Holds the badge-count subscriptions, so that unregisterBackgroundReceiver can drop any of
     * them still pending.
     */
    private val disposables = CompositeDisposable()

    /** タブ列の横スクロール位置。画面を作り直したときに戻す */
    private var tabScrollX: Int? = null

    /**
     * Set from the infoType given to setupInfoList; Notification until then.
     */
    private var currentInfoType: InfoType = InfoType.Notification

    /**
     * True between registerReceivers and unregisterBackgroundReceiver.
     */
    private var isReceiverRegistered = false

    /* --------------------------------------------------------------------------------------
     * Set up
     * ------------------------------------------------------------------------------------ */

    fun registerReceivers(savedInstanceState: Bundle?) {
        // getInt gives 0 for a missing key, so the containsKey check keeps tabScrollX null instead
        // of restoring an offset of 0 that was never saved.
        savedInstanceState?.let {
            if (it.containsKey(KEY_TAB_SCROLL_X)) tabScrollX = it.getInt(KEY_TAB_SCROLL_X)
        }
        isReceiverRegistered = true
    }

    fun unregisterBackgroundReceiver() {
        isReceiverRegistered = false
        // clear disposes the pending counts but leaves the composite usable, so a later
        // refreshBadges from onResume can add a new count.
        disposables.clear()
    }

    /**
     * タブを作り、最初のタブを開く。未ログインのときはログインの案内も出す。
     */
    fun setupInfoList(infoType: InfoType, savedInstanceState: Bundle?, rootView: View) {
        currentInfoType = infoType
        view.setupTabs(infoType)
        // A user who is not logged in also sees the scroll view with the login guidance.
        if (!manageCoachMarkUseCase.isLoggedIn()) {
            view.showScrollView()
        }
        refreshBadges()
        // A saved state means the screen is being recreated, so INFO_1 is shown only on first
        // creation and only while the use case says it should show.
        if (savedInstanceState == null && manageCoachMarkUseCase.shouldShow(CoachMarkId.INFO_1)) {
            showCoachMark(CoachMarkId.INFO_1)
        }
    }

    fun onResume() {
        // Recounts on every resume, so badges follow items read on other screens.
        refreshBadges()
    }

    /**
     * 未読件数を数え直し、タブの未読アイコンを出し分ける。
     */
    private fun refreshBadges() {
        // execute must complete before getIxriVexCount is subscribed; both run on the io scheduler
        // and the result arrives on the main thread. Only the IxriVex icon is set here: a count of
        // 3 shows it, 0 hides it. An error is only logged and leaves the icon as it was.
        disposables.add(
            countInformationUseCase.execute()
                .andThen(displayIxriVexUseCase.getIxriVexCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ count ->
                    if (count > 0) view.showTabIcon(InfoType.IxriVex) else view.hideTabIcon(InfoType.IxriVex)
                }, { LogUtils.printError(it) })
        )
    }

    fun updateKddiBadge(items: List<SynapseAppItem>) {
        // The partner tab's icon follows the item list: an empty list hides it, and any item shows
        // it.
        if (items.isNotEmpty()) view.showTabIcon(InfoType.Kddi) else view.hideTabIcon(InfoType.Kddi)
    }

    fun sendKddiInfoEventLog() {
        displayKddiInfoUseCase.sendEventLog()
    }

    /* --------------------------------------------------------------------------------------
     * Tab scroll position
     * ------------------------------------------------------------------------------------ */

    fun saveScrollPosition() {
        // The view's offset can be null, and a null overwrites the stored one.
        tabScrollX = view.tabScrollX
    }

    fun restoreScrollPosition() {
        // Without a stored offset the tab strip keeps its own position.
        tabScrollX?.let { view.setTabScrollX(it) }
    }

    /**
     * The live offset wins over the stored one: view 240 saves 240, view null with 120 stored
     * saves 120, and both null writes no key, which leaves tabScrollX null after
     * registerReceivers.
     */
    fun saveInstanceState(outState: Bundle) {
        (view.tabScrollX ?: tabScrollX)?.let { outState.putInt(KEY_TAB_SCROLL_X, it) }
    }

    /* --------------------------------------------------------------------------------------
     * Pages
     * ------------------------------------------------------------------------------------ */

    /**
     * The tab pages the pager holds, keyed by tab position.
     */
    fun collectTabFragments(): MutableMap<Int, NotificationContainerFragment> {
        // Pages are looked up in the manager that holds the info fragment, not in the pager's own.
        val pages = view.parentFragmentManager.fragments.filterIsInstance<NotificationContainerFragment>()
        val map = mutableMapOf<Int, NotificationContainerFragment>()
        // Only the first pages, one per InfoType, are kept, keyed by their "info_type" argument (0
        // when it is missing); two pages with the same value leave the later one in the map.
        pages.take(InfoType.values().size).forEach { fragment -> map[fragment.arguments?.getInt("info_type", 0) ?: 0] = fragment }
        return map
    }

    fun getScreenName(): String = view.getString(com.lanretix.android.lismobookstore.R.string.garrano_info_list_title)

    /**
     * Uses the tab that the view reports as current.
     */
    fun getTabIdOrNull(): String? = getTabIdForInfoType(view.currentInfoType)

    /**
     * 画面ID（タブごと）。各ページの画面IDと同じ
     */
    fun getTabIdForInfoType(infoType: InfoType): String = when (infoType) {
        // The when covers every InfoType, so a new type needs its own branch here.
        InfoType.Notification -> SCREEN_ID_NOTIFICATION
        InfoType.IxriVex -> SCREEN_ID_NEAR_PLAY_END
        InfoType.Sale -> SCREEN_ID_SALE
        InfoType.Kddi -> SCREEN_ID_PARTNER
    }

    /**
     * Null and any fragment not listed count as the notification list.
     */
    fun getTabIdForFragment(fragment: Fragment?): String = when (fragment) {
        is IxriVexFragment -> SCREEN_ID_NEAR_PLAY_END
        is SaleInfoFragment -> SCREEN_ID_SALE
        is PartnerInfoFragment -> SCREEN_ID_PARTNER
        is InfoDetailFragment -> SCREEN_ID_INFO_DETAIL
        is NotificationInfoListFragment -> SCREEN_ID_NOTIFICATION
        else -> SCREEN_ID_NOTIFICATION
    }

    /* --------------------------------------------------------------------------------------
     * Events
     * ------------------------------------------------------------------------------------ */

    fun logTabScreen(screenId: String?, tabId: String) {
        // Both log methods send the same INFO_LIST_INFO event.
        analyticsUseCase.send(AnalyticsEvent.AnalyticsEventName.INFO_LIST_INFO)
    }

    fun logTabScreenView(tabId: String) {
        analyticsUseCase.send(AnalyticsEvent.AnalyticsEventName.INFO_LIST_INFO)
    }

    fun logListScroll() {
        // List and login scrolls below send the same INFO_LIST_VERTICAL_SCROLL event.
        analyticsUseCase.send(AnalyticsEvent.AnalyticsEventName.INFO_LIST_VERTICAL_SCROLL)
    }

    fun logListScrollEvent(tabId: String) {
        analyticsUseCase.send(AnalyticsEvent.AnalyticsEventName.INFO_LIST_VERTICAL_SCROLL)
    }

    fun logLoginScroll() {
        analyticsUseCase.send(AnalyticsEvent.AnalyticsEventName.INFO_LIST_VERTICAL_SCROLL)
    }

    /* --------------------------------------------------------------------------------------
     * Buttons and coach mark
     * ------------------------------------------------------------------------------------ */

    fun onRegisterClicked() {
        view.startLogin(view)
    }

    fun goBack() {
        view.handleBack()
    }

    fun showCoachMark(id: CoachMarkId) {
        // The use case's unlock state goes to the view together with the mark's id.
        view.showCoachMark(id, manageCoachMarkUseCase.isUnlocked())
    }

    fun onCoachMarkClosed(id: CoachMarkId) {
        // The same use case answers shouldShow before INFO_1 is shown in setupInfoList.
        manageCoachMarkUseCase.markShown(id)
    }

    companion object {
        /**
         * Bundle key for the tab offset, written by saveInstanceState and read by
         * registerReceivers.
         */
        private const val KEY_TAB_SCROLL_X = "key_info_tab_scroll_x"
        /**
         * Screen IDs returned by getTabIdForInfoType and getTabIdForFragment; both methods give
         * the same ID for the same tab.
         */
        private const val SCREEN_ID_NOTIFICATION = "1030210028"
        private const val SCREEN_ID_NEAR_PLAY_END = "1030210029"
        private const val SCREEN_ID_SALE = "1030210030"
        private const val SCREEN_ID_PARTNER = "1030210031"
        private const val SCREEN_ID_INFO_DETAIL = "1030210032"
    }
}
