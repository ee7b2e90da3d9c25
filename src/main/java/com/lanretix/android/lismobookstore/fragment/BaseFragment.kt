/*
 * Base for the store's screens. It builds one ShelfPresenter lazily and routes shelf, lock,
 * download, analytics and dialog work to it. Header, menu, bar and navigation requests go to the
 * host activity when it implements ActivityCallbacks or FragmentHost, and are dropped otherwise.
 * Scroll observers for list, recycler, scroll, nested-scroll and web views record the deepest
 * scroll fraction in maxScrollRate; onPause and onDestroy hand it to sendMaxScrollIfNeed, and
 * maxScrollSent stops a repeat until a deeper rate clears it. Message dialog results arrive under
 * one request key and go either to listening bottom sheets or to the screen itself.
 */
package com.lanretix.android.lismobookstore.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presenter.ShelfPresenter
import app.usecase.AnalyticsEvent
import app.usecase.DialogMessageUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetDownloadErrorItemUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SetShelfLockStatusUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.GetDownloadErrorItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment.DialogText.StringResource
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.HeaderView
import com.lanretix.android.lismobookstore.scene.component.ObservableListView
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView
import com.lanretix.android.lismobookstore.scene.component.ObservableWebView
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.recommend.presenter.RecommendPresenter
import java.math.BigDecimal
import java.math.RoundingMode
import app.model.ApiErrorCode
import app.dialog.DialogAction
import io.reactivex.rxjava3.exceptions.CompositeException

/**
 * Subclasses must supply a page name and a default screen id. As a FirebaseEventSender, the
 * fragment gives the analytics parameter repositories the screen id that events are filed under.
 */
abstract class BaseFragment : Fragment(),
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    companion object

    /**
     * The presenter is built on first access rather than at construction, because requireContext()
     * throws unless the fragment is attached; among the lifecycle callbacks here, onViewCreated
     * uses it first. The fragment itself is passed as the sender to two separate
     * FirebaseEventParameterRepositoryImpl instances, so events they build read getEventScreenId()
     * from this screen. AnalyticsEvent is also created twice, once directly and once inside
     * RecyclerScrollTracker.
     */
    private val presenterLazy: Lazy<ShelfPresenter> = lazy {
        ShelfPresenter(
            this,
            FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            GetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            SetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            SyncShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            GetDownloadErrorItemUseCase(GetDownloadErrorItemRepositoryImpl),
            DownloadUseCase(requireContext(), FirebaseEventParameterRepositoryImpl(this)),
            ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
            DialogMessageUseCase(),
            MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl),
        )
    }

    private val presenter: ShelfPresenter
        get() = presenterLazy.value

    abstract fun getPageName(): String

    /**
     * Unless a subclass overrides getEventScreenId, this id is also the one sent with the max
     * scroll event.
     */
    abstract fun getDefaultScreenId(): String

    /** The screen id that events of this screen are sent under; the default screen id unless a screen names another. */
    override fun getEventScreenId(): String = getDefaultScreenId()

    /**
     * Deepest scroll fraction reached, at scale 2 (for example 0.25). The update methods only ever
     * raise it, restoreScrollRate sets it directly, and resetScrollRate zeroes it.
     */
    private var maxScrollRate: BigDecimal = BigDecimal.ZERO
    /**
     * True once the current max has been reported or suppressed. Each update that raises the max
     * sets it back to false, so the new depth can be reported.
     */
    private var maxScrollSent = false
    /**
     * Stored by observeScroll. While it is non-null, sendMaxScrollIfNeed marks the rate as sent
     * without sending any event.
     */
    private var scrollScreenId: String? = null

    override fun onPause() {
        super.onPause()
        // This call is unforced, so the rate goes out here only while the application reports
        // being in the foreground; otherwise it stays pending for a later call such as the one in
        // onDestroy.
        sendMaxScrollIfNeed(false)
    }

    override fun onDestroy() {
        // This call is forced, so a rate not yet sent is reported whatever the foreground state,
        // and before the base teardown runs.
        sendMaxScrollIfNeed(true)
        super.onDestroy()
    }

    /**
     * Sends the max scroll rate once, when the app is in the foreground or sending is forced.
     */
    open fun sendMaxScrollIfNeed(forceSend: Boolean, screenId: String? = null) {
        // Nothing is sent unless the activity's application is a GarranoApplication. A forced
        // call ignores foreground state; otherwise the app must be in the foreground. Once sent,
        // the flag blocks repeats until a higher rate clears it.
        val application = activity?.application as? GarranoApplication
        if (application != null &&
            (forceSend || application.isApplicationForeground()) &&
            !maxScrollSent &&
            maxScrollRate > BigDecimal.ZERO
        ) {
            // A screenId argument or a stored scrollScreenId suppresses the event, yet the flag
            // below is still set, so the rate counts as sent. For example, a rate of 0.40 with
            // both ids null sends (0.40, getEventScreenId()); with an id present, nothing is sent.
            if (screenId == null && scrollScreenId == null) {
                presenter.sendScrollEvent(maxScrollRate, getEventScreenId())
            }
            maxScrollSent = true
        }
    }

    /**
     * This is an optional contract for the host activity. Every helper below reaches it through an
     * as? cast, so when the activity does not implement it, the call does nothing.
     */
    interface ActivityCallbacks {
        fun setMenuFlags(
            loginRequired: Boolean, isMainFragment: Boolean,
            setCloseEnabled: Boolean, isEULAMenu: Boolean,
            backEnabled: Boolean, hasPriceLabel: Boolean,
            hasCartIcon: Boolean, hasDescription: Boolean,
            hasShareIcon: Boolean
        )

        fun getScreenId(): String?
        fun showSearchBar()
        fun showHeader()
        fun hideHeader()
        fun showCart()
        fun showHelp()
        fun showPrivacyPolicy()
        fun showSnackbar(message: String)
        fun dismissLoading()
        fun hideKeyboard()
        fun showErrorPage()
        fun hideLoading()
        fun hideBottomBar()
        fun setBottomBarVisible(visible: Boolean)
        fun showSideMenu()
    }

    /**
     * A host activity that shows dialog fragments (progress, confirmations) for the screens and
     * sheets it holds. Every FragmentHost is one: it shows them through its own showDialogFragment.
     */
    interface BaseFragmentTransaction {
        fun showDialogFragment(dialog: DialogFragment, target: BaseFragment?)

        /** Same as showDialogFragment, under the name the delete sheet uses. */
        fun showDialog(dialog: DialogFragment, target: BaseFragment?) = showDialogFragment(dialog, target)
    }

    interface FragmentHost : BaseFragmentTransaction {
        fun popBackStack(screenId: String? = null)
        fun showDialogFragment(dialog: DialogFragment, target: BaseFragment?, requestId: String? = null, maxRetry: Int = 0)
        /**
         * A call with only a dialog and a target binds to this two-argument override rather than
         * the defaulted four-argument form. It forwards with no request id and zero retries, so
         * BaseFragmentTransaction.showDialog on a host also ends in the four-argument method.
         */
        override fun showDialogFragment(dialog: DialogFragment, target: BaseFragment?) =
            showDialogFragment(dialog, target, null, 0)
        fun showGlobalMenu(menuType: GlobalMenuType)
        fun launchActivityForResult(launcher: ActivityResultLauncher<Intent>, intent: Intent)
        fun showFragment(fragment: BaseFragment,
            addBackStack: Boolean, requestId: String? = null)
    }

    interface DialogLauncher {
        fun showDialogFragment(dialog: DialogFragment, target: BaseFragment?, requestId: String?, maxRetry: Int)
    }


    /**
     * Returns the rate and the sent flag as a pair, so a caller can save them and later pass both
     * back to restoreScrollRate.
     */
    fun getScrollState(): Pair<BigDecimal, Boolean> {
        return maxScrollRate to maxScrollSent
    }

    /**
     * Overwrites both fields as given, without comparing them to the current max. A restored sent
     * flag of true keeps the rate from being reported again until a deeper scroll raises it.
     */
    fun restoreScrollRate(max: BigDecimal, scrollSent: Boolean) {
        maxScrollRate = max
        maxScrollSent = scrollSent
    }

    fun showPrivacyPolicy() {
        (activity as? ActivityCallbacks)?.showPrivacyPolicy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After the base call, the nine hook results go to setMenuFlags by position. The order of
        // the arguments, not the hook names, decides which flag each fills; for example,
        // isStatusBarTransparent() fills isMainFragment.
        super.onViewCreated(view, savedInstanceState)

        (activity as? ActivityCallbacks)?.setMenuFlags(
            isLoginRequired(),
            isStatusBarTransparent(),
            isFullScreen(),
            isTabBarVisible(),
            isBackEnabled(),
            isNavigationBarVisible(),
            isCloseEnabled(),
            isHeaderVisible(),
            isRefreshEnabled()
        )
        // The presenter refreshes each time a view is created, which includes a new view after a
        // back-stack pop. The message dialog listener is then bound to the view lifecycle on the
        // child manager, so it goes away with the view and is added again with the next one.
        presenter.onRefresh()
        childFragmentManager.setFragmentResultListener(
            "request_key_message_dialog",
            viewLifecycleOwner,
            messageResultListener
        )
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so presenter.onViewReady runs again whenever the screen comes
        // back. Full-screen screens then also ask the host to show the header.
        this.presenter.onViewReady()
        if (isFullScreen()) {
            (activity as? ActivityCallbacks)?.showHeader()
        }
    }

    /**
     * These hook defaults are read once per view, in onViewCreated, and passed to setMenuFlags, so
     * a later change takes effect only with the next view. isFullScreen is also read on each
     * resume.
     */
    open fun isLoginRequired(): Boolean = false

    open fun isStatusBarTransparent(): Boolean = false

    open fun isFullScreen(): Boolean = false

    open fun isBackEnabled(): Boolean = true

    open fun isNavigationBarVisible(): Boolean = false

    open fun isCloseEnabled(): Boolean = false

    open fun isHeaderVisible(): Boolean = true

    open fun isRefreshEnabled(): Boolean = false

    open fun isTabBarVisible(): Boolean = false

    fun isSearchEnabled(): Boolean = true

    open fun onVisibilityChanged(isShown: Boolean) { }

    /** The screen is shown again (after a pop back to it): the shelf header state is refreshed. */
    open fun onViewReady() {
        presenter.onViewReady()
    }

    fun sendScreenEvent() {
        presenter.sendScreenEvent()
    }

    fun bindHeaderClick() {
        // A click on the header's setting control unlocks the shelf through the presenter, the
        // same call that onHeaderClicked makes. Nothing is bound if there is no view or no header
        // view.
        view?.findViewById<HeaderView>(R.id.header_view)?.setOnClickListener(onSettingClickListener = {
            presenter.unlockShelf()
        })
    }

    open fun onContentReady() {}

    open fun onFirstLoad() {}

    /**
     * The shelf lock was changed here (the unlock band's Lock) or, while this tab was hidden, on
     * another one: the screen shows the stored lock, here its header's band.
     */
    open fun onShelfUnlocked() {
        updateLockState()
    }

    fun resetHeader() {
        view?.findViewById<HeaderView>(R.id.header_view)?.reset()
    }

    open fun refreshHeader() {
        view?.findViewById<HeaderView>(R.id.header_view)?.refresh()
    }

    fun showHelp() {
        (activity as? ActivityCallbacks)?.showHelp()
    }

    fun hideBottomBar() {
        (activity as? ActivityCallbacks)?.hideBottomBar()
    }

    fun showErrorPage() {
        (activity as? ActivityCallbacks)?.showErrorPage()
    }

    fun showSideMenu() {
        (activity as? ActivityCallbacks)?.showSideMenu()
    }

    open fun hideHeader() {
        (activity as? ActivityCallbacks)?.hideHeader()
    }

    fun showShoppingCart() {
        (activity as? ActivityCallbacks)?.showCart()
    }

    open fun hideKeyboard() {
        (activity as? ActivityCallbacks)?.hideKeyboard()
    }

    fun showSnackbar(text: String) {
        (activity as? ActivityCallbacks)?.showSnackbar(text)
    }

    fun dismissLoading() {
        (activity as? ActivityCallbacks)?.dismissLoading()
    }

    open fun hideLoading() {
        (activity as? ActivityCallbacks)?.hideLoading()
    }

    fun setBottomBarVisible(visible: Boolean) {
        (activity as? ActivityCallbacks)?.setBottomBarVisible(visible)
    }

    /** Returns the screen ID provided by the activity, or an empty string. */
    open fun getScreenId(): String {
        return (activity as? ActivityCallbacks)?.getScreenId() ?: ""
    }

    open fun showMaintenance() {}

    fun showSearchBar() {
        (activity as? ActivityCallbacks)?.showSearchBar()
    }

    /**
     * The navigation helpers need a FragmentHost activity; with any other activity they are
     * silently dropped, and the fragment is never shown.
     */
    fun showFragment(
        fragment: BaseFragment, addBackStack: Boolean,
        requestId: String? = null
    ) {
        (activity as? FragmentHost)?.showFragment(fragment, addBackStack, requestId)
    }

    fun popBackStack(screenId: String? = null) {
        (activity as? FragmentHost)?.popBackStack(screenId)
    }

    fun launchIntent(activityResultLauncher: ActivityResultLauncher<Intent>, intent: Intent) {
        (activity as? FragmentHost)?.launchActivityForResult(activityResultLauncher, intent)
    }

    /**
     * Both showDialog overloads pass the dialog, target, request id and retry count straight to
     * the host. The target defaults to this fragment, and passing null leaves the dialog without
     * one.
     */
    fun showDialog(dialogFragment: DialogComponent, target: BaseFragment? = this, requestId: String? = null, maxRetry: Int = 0) {
        (activity as? FragmentHost)?.showDialogFragment(dialogFragment, target, requestId, maxRetry)
    }

    fun showServerErrorDialog(
        result: String?,
        apiCode: Int,
        resultCode: Int?,
        errorType: ApiErrorCode,
        messageId: Int?,
        aid: String?,
        target: BaseFragment?
    ) {
        // The aid and messageId go into the dialog's extras. showApiErrorDialog always passes a
        // null aid here.
        val extras = ErrorCodeMapper.createResultBundle(aid, messageId)
        val displayCode: String
        val detailCode: String
        // Codes are shown in base 16: a resultCode of 255 gives the detail "ff", and an apiCode of
        // 16 gives the error label "10". With a result string, the string is parsed by error type
        // for the detail and formatted together with apiCode for the shown code. Without one, a
        // null resultCode gives an empty detail and is mapped as 0.
        if (result != null) {
            val number = ErrorCodeMapper.parseResultCode(result, errorType)
            detailCode = number.toString(16)
            displayCode = ErrorCodeMapper.formatErrorCode(apiCode, result, errorType)
        } else {
            detailCode = resultCode?.toString(16) ?: ""
            displayCode = ErrorCodeMapper.mapErrorCode(apiCode, resultCode ?: 0)
        }
        // This goes through the DialogComponent overload, so the host gets no request id and zero
        // retries.
        showDialog(DialogComponent.build(displayCode, extras = extras, errorLabel = apiCode.toString(16), debugMessage = detailCode), target)
    }

    fun showApiErrorDialog(
        throwable: Throwable,
        target: BaseFragment? = this,
        tag: String? = null,
        requestCode: Int = 0,
        titleStringId: Int? = R.string.dialog_title_error,
        messageStringId: Int = R.string.bookapp_error_network_error,
        buttonStringId: Int = R.string.dialog_button_close,
        messageId: Int? = null
    ) {
        // Only the server exception path builds an error-code dialog, and it passes on just
        // messageId and target, so tag, requestCode and the string ids are not used there. In the
        // generic fallback, tag becomes the host's request id and requestCode becomes its retry
        // count.
        when (throwable) {
            is ServerApiException -> {
                val errorType = ApiErrorCode.fromApiCode(throwable.apiCode)
                showServerErrorDialog(
                    result = throwable.result,
                    apiCode = throwable.apiCode,
                    resultCode = null,
                    errorType = errorType,
                    messageId = messageId,
                    aid = null,
                    target = target
                )
                return
            }
            is CompositeException -> {
                // The first nested ServerApiException wins. Failing that, the first nested CompositeException
                // is searched the same way.
                val nested =
                    throwable.exceptions.firstOrNull { it is ServerApiException }
                if (nested != null) {
                    showApiErrorDialog(
                        throwable = nested,
                        target = target,
                        tag = tag,
                        requestCode = requestCode,
                        titleStringId = titleStringId,
                        messageStringId = messageStringId,
                        buttonStringId = buttonStringId,
                        messageId = messageId
                    )
                    return
                }
                val nestedComposite =
                    throwable.exceptions.firstOrNull { it is CompositeException }
                if (nestedComposite != null) {
                    showApiErrorDialog(
                        throwable = nestedComposite,
                        target = target,
                        tag = tag,
                        requestCode = requestCode,
                        titleStringId = titleStringId,
                        messageStringId = messageStringId,
                        buttonStringId = buttonStringId,
                        messageId = messageId
                    )
                    return
                }
            }
        }
        // Reached for any other throwable, or for an CompositeException with neither kind nested. It shows a
        // generic dialog from the string resources, with messageId 0 when none is given.
        showDialog(BookDialogFragment.build(titleStringId?.let { StringResource(it) }, StringResource(messageStringId), null, StringResource(buttonStringId), false, messageId ?: 0), target, tag, requestCode)
    }

    fun showDialog(dialogFragment: BookDialogFragment, target: BaseFragment? = this, requestId: String? = null, maxRetry: Int = 0) {
        (activity as? FragmentHost)?.showDialogFragment(dialogFragment, target, requestId, maxRetry)
    }

    /**
     * Bottom sheets use the host's two-argument form, which forwards with no request id and zero
     * retries.
     */
    fun showBottomSheetDialog(
        dialogFragment: BottomSheetDialogFragment,
        target: BaseFragment? = this
    ) {
        (activity as? FragmentHost)?.showDialogFragment(dialogFragment, target)
    }

    fun openGlobalMenu(type: GlobalMenuType) {
        (activity as? FragmentHost)?.showGlobalMenu(type)
    }

    open fun onSearchQuery(searchText: String) {}

    fun onHeaderClicked() {
        presenter.unlockShelf()
    }

    fun observeListScroll(listView: ObservableListView?) {
        if (listView == null) return
        listView.setOnListViewListener(object : ObservableListView.OnListScrollListener {
            override fun onScroll(view: ObservableListView?, left: Int, top: Int, oldLeft: Int, oldTop: Int) {
                if (view == null) return
                // canScrollVertically(-1) is true only once the list has left the top, so a list
                // resting at the top records no rate. The other observers below use the same
                // check.
                if (view.canScrollVertically(-1)) {
                    updateListScrollRate(view)
                }
                val tag = view.tag
                // Per-list tracking applies only to the list tagged with this ID (the KDDI info
                // list) and is skipped while it smooth-scrolls.
                if (tag is String && tag == "1030210031" && !view.smoothing) {
                    presenter.trackKddiInfoScroll(top, oldTop)
                }
            }
        })
    }

    /**
     * The screen id is stored before the null check, so a null view with an id still suppresses
     * the scroll event. A call without an id clears any id stored earlier. The RecyclerView
     * overload stores the id only after its own null check.
     */
    fun observeScroll(scrollView: ObservableScrollView?, screenId: String? = null) {
        this.scrollScreenId = screenId
        if (scrollView == null) return
        scrollView.setOnScrollViewListener(object : ObservableScrollView.ScrollViewScrollListener {
            override fun onScrollChanged(view: ObservableScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
                if (view == null) return
                if (view.canScrollVertically(-1)) {
                    updateScrollViewRate(view)
                }
                val tag = view.tag
                // Recommendation bodies are tracked through the data object set as the view tag,
                // and another screen through a fixed string tag. Both kinds of tracking sit
                // outside the top-of-view check, so they run even at the top.
                if (tag is RecommendPresenter.RecommendBodyScrollData) {
                    presenter.trackRecommendScroll(tag, t, oldt)
                }
                if (tag is String && tag == "1030210032") {
                    presenter.trackInfoDetailScroll(t, oldt)
                }
            }
        })
    }

    fun observeWebViewScroll(webView: ObservableWebView?) {
        if (webView == null) return
        webView.setOnScrollViewListener(object : ObservableWebView.WebViewScrollListener {
            override fun onScrollChanged(view: ObservableWebView, l: Int, t: Int, oldl: Int, oldt: Int) {
                if (view.canScrollVertically(-1)) {
                    updateWebViewScrollRate(view)
                }
            }
        })
    }

    fun observeNestedScroll(scrollView: ObservableNestedScrollView?) {
        if (scrollView == null) return
        scrollView.setOnNestedScrollViewListener(object : ObservableNestedScrollView.OnNestedScrollListener {
            override fun onNestedScroll(view: ObservableNestedScrollView?, scrollX: Int, scrollY: Int,
                                        oldScrollX: Int, oldScrollY: Int) {
                if (view == null) return
                if (view.canScrollVertically(-1)) {
                    updateNestedScrollRate(view)
                }
                // Item detail tracking depends on this screen's event id rather than a view tag,
                // so it follows any override of getEventScreenId.
                if (getEventScreenId() == "1030210036") {
                    presenter.trackItemDetailScroll(scrollY, oldScrollY)
                }
            }
        })
    }

    open fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus, itemId: Long?,
        downloadProgressRate: Int?, aid: String?, filePath: String?
    ) {}

    open fun onDownloadFinished() {}

    /**
     * Updates the scroll rate for a ListView-backed screen.
     */
    private fun updateListScrollRate(listView: ObservableListView) {
        // The rate counts items up to and including the last visible one. A lastVisiblePosition of
        // 9 in a 40-item list gives 10/40 = 0.25; 2 of 3 gives 0.67 under HALF_EVEN at two places.
        // An empty list returns before any division by zero.
        val total = listView.count
        if (total == 0) return
        val lastVisible = listView.lastVisiblePosition + 1
        val rate = BigDecimal.valueOf(lastVisible.toLong())
            .divide(BigDecimal.valueOf(total.toLong()), 2, RoundingMode.HALF_EVEN)
        // The comparison is strict, so an equal or shallower rate leaves both fields alone and an
        // already sent rate is not sent again.
        if (rate > maxScrollRate) {
            maxScrollRate = rate
            maxScrollSent = false
        }
    }

    /**
     * Updates the scroll rate for a RecyclerView-based screen.
     */
    fun updateRecyclerScrollRate(
        recyclerView: RecyclerView,
        itemCount: Int?
    ) {
        // The count comes from the explicit itemCount, else the adapter, else 1, and zero returns
        // early. Without a LinearLayoutManager, the last visible count falls back to 1, so a
        // 4-item list reports 1/4 = 0.25. With nothing visible, findLastVisibleItemPosition
        // returns -1, which becomes 0 and never raises the max.
        val total = itemCount ?: recyclerView.adapter?.itemCount ?: 1
        if (total == 0) return
        val lastVisible = (recyclerView.layoutManager as? LinearLayoutManager)
            ?.findLastVisibleItemPosition()?.plus(1) ?: 1
        val rate = BigDecimal.valueOf(lastVisible.toLong())
            .divide(BigDecimal.valueOf(total.toLong()), 2, RoundingMode.HALF_EVEN)
        if (rate > maxScrollRate) {
            maxScrollRate = rate
            maxScrollSent = false
        }
    }

    /**
     * Updates the scroll rate for ScrollView-based screens.
     */
    private fun updateScrollViewRate(content: ObservableScrollView) {
        // The rate is the share of the child content whose bottom edge has been shown: a scrollY
        // of 500 plus a viewport of 1000, over a child height of 3000, gives 0.50. A scroll view
        // with no child divides by 1, and a zero-height child returns early.
        val height = if (content.childCount > 0) content.getChildAt(0).height else 1
        if (height == 0) return
        val rate =
            BigDecimal.valueOf((content.scrollY + content.height).toLong()).divide(BigDecimal.valueOf(height.toLong()), 2, RoundingMode.HALF_EVEN)
        if (rate > maxScrollRate) {
            maxScrollRate = rate
            maxScrollSent = false
        }
    }

    /**
     * Updates the scroll rate for nested ScrollView-based screens.
     */
    private fun updateNestedScrollRate(content: ObservableNestedScrollView) {
        // Same computation as the plain scroll view, using the nested scroll view's first child.
        val height = if (content.childCount > 0) content.getChildAt(0).height else 1
        if (height == 0) return
        val rate = BigDecimal.valueOf((content.scrollY + content.height).toLong())
            .divide(BigDecimal.valueOf(height.toLong()), 2, RoundingMode.HALF_EVEN)
        if (rate > maxScrollRate) {
            maxScrollRate = rate
            maxScrollSent = false
        }
    }

    /**
     * Updates the scroll rate for WebView-based screens.
     */
    private fun updateWebViewScrollRate(view: ObservableWebView) {
        // The WebView's contentHeight is the denominator. A value of zero returns early, before
        // the division and before the license tracking below.
        val height = view.contentHeight
        if (height == 0) return
        val rate =
            BigDecimal.valueOf((view.scrollY + view.height).toLong()).divide(BigDecimal.valueOf(height.toLong()), 2, RoundingMode.HALF_EVEN)
        if (rate > maxScrollRate) {
            maxScrollRate = rate
            maxScrollSent = false
        }
        // License tracking runs on every update for an untagged view, whether or not the rate
        // rose.
        if (view.tag == null) {
            presenter.trackLicenseScroll()
        }
    }

    fun observeScroll(
        recyclerView: RecyclerView?, screenId: String? = null,
        count: Int? = null
    ) {
        // With a null view, the method returns before the screen id is stored. Each call adds one
        // more listener, so calling it twice on the same view makes both listeners update the
        // rate. The count given here is fixed for the listener's life, so a list that grows later
        // is still measured against it unless count is null.
        if (recyclerView == null) return
        this.scrollScreenId = screenId
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.canScrollVertically(-1)) {
                    updateRecyclerScrollRate(recyclerView, count)
                }
            }
        })
    }

    fun clearScrollListeners(recyclerView: RecyclerView?) {
        // This removes every scroll listener on the view, including ones that observeScroll did
        // not add.
        recyclerView?.clearOnScrollListeners()
    }

    /** Measures the frame rate while the view scrolls, for the measures that are scroll types. */
    fun startFpsMeasurement(view: View?, target: MeasureFpsUseCase.DisplayEvent) {
        (target as? MeasureFpsUseCase.FpsMeasureType)?.let { presenter.attachScrollListener(view, it) }
    }

    fun updateLockState() {
        presenter.updateLockState()
    }

    open fun onTextChanged(text: String) {}

    /**
     * Zeroes the max and clears the flag, so the next scroll that leaves the top counts as a new
     * depth.
     */
    fun resetScrollRate() {
        maxScrollRate = BigDecimal.ZERO
        maxScrollSent = false
    }

    /**
     * Forwards message dialog results to listening dialog fragments, or to this fragment
     * when none of them handled the result.
     */
    private val messageResultListener = FragmentResultListener { _, bundle ->
        val messageId = bundle.getInt("extra_message_id")
        val buttonName = bundle.getString("extra_clicked_button")
        val button = DialogComponent.DialogButton.valueOf(buttonName ?: "")
        val checkboxChecked = bundle.getBoolean(
            "extra_checkbox_checked", false
        )
        val paramsBundle = bundle.getBundle("extra_bundle")
        val aid = paramsBundle?.getString("extra_aid")
        val messageTypeValue = bundle.getString("extra_message_type")
        val messageType = DialogAction.from(messageTypeValue)
        // The presenter hears about the click only when the nested extra_bundle carries an aid,
        // and it hears before any listener below receives the click.
        if (aid != null) {
            presenter.onDialogButtonClicked(messageId, button, aid)
        }

        // Every bottom sheet that also implements ButtonActionListener receives the click, in both
        // the child and the parent manager, not just the first one found. Any one of them stops
        // delivery to this fragment.
        var handled = false

        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseBottomSheetDialogFragment && fragment is DialogComponent.ButtonActionListener) {
                fragment.onDialogButtonClick(button, checkboxChecked, messageId, messageType, paramsBundle)
                handled = true
            }
        }

        parentFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseBottomSheetDialogFragment && fragment is DialogComponent.ButtonActionListener) {
                fragment.onDialogButtonClick(button, checkboxChecked, messageId, messageType, paramsBundle)
                handled = true
            }
        }

        if (handled) return@FragmentResultListener

        // This is reached only when no bottom sheet took the result. A fragment that does not
        // implement the listener drops it.
        if (this is DialogComponent.ButtonActionListener) {
            onDialogButtonClick(button, checkboxChecked, messageId, messageType, paramsBundle)
        }
    }

    /**
     * This uses the Fragment extension, which registers on parentFragmentManager with this
     * fragment as lifecycle owner, under the same key that onViewCreated uses on the child
     * manager. It replaces any listener already set for that key there. Unlike
     * messageResultListener, it does not tell the presenter about an aid and does not forward to
     * bottom sheets.
     */
    fun registerMessageDialogListener() {
        setFragmentResultListener("request_key_message_dialog") { _, bundle ->
            val messageId = bundle.getInt("extra_message_id")
            val buttonName = bundle.getString("extra_clicked_button")
            val button = DialogComponent.DialogButton.valueOf(buttonName ?: "")
            val checkboxChecked = bundle.getBoolean(
                "extra_checkbox_checked", false
            )
            val paramsBundle = bundle.getBundle("extra_bundle")
            val messageTypeValue = bundle.getString("extra_message_type")
            val messageType = DialogAction.from(messageTypeValue)
            (this as? DialogComponent.ButtonActionListener)
                ?.onDialogButtonClick(button, checkboxChecked, messageId, messageType, paramsBundle)
        }
    }

    /**
     * After logging the aid, the method leaves it to the presenter to build and show the download
     * error for that item with the given target.
     */
    fun showDownloadErrorDialog(aid: String, target: BaseFragment? = this) {
        LogUtils.logMessage("BaseFragment#showDownloadErrorDialog aid=$aid")
        presenter.showDownloadError(aid, target)
    }

    open fun onPageStart() {
        Unit
    }
}
