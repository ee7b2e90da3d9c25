/*
 * Runs a tabbed info screen: a ViewPager2 filled by InfoListPagerAdapter and joined to a
 * TabLayout, plus a login layout with a register button. The lazily built InfoListPresenter makes
 * the decisions and calls back into this fragment through the InfoListView methods. onCreateView
 * must build the binding, adapter and listeners before onViewCreated hands the chosen tab and
 * saved state to the presenter. The page-change callback, tab listener and tab-strip scroll
 * listener share three flags that keep one user gesture from logging twice, and postResetFlags
 * clears them together. The coach mark on screen is tracked in pendingCoachMark until it is
 * dismissed, written to the saved state, and requested again in onStart.
 */
package app.infolist

import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.BaseScreenFragment
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.DarkModeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SaleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.SynapseRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.info.InfoListPresenter
import com.sybedor.synapse.kddi.android.library.SynapseAppItem

import app.binding.GarranoFragmentInfoBinding
import app.dialog.DialogAction
import app.fragment.info.InfoDetailFragment
import app.model.InfoType
import app.ixrivex.IxriVexFragment
import app.sale.SaleInfoFragment
import app.ui.setOnGlobalLayoutListener
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.AnalyticsEvent as AnalyticsUseCase
import app.usecase.DisplayInfoListUseCase
import app.usecase.DisplayKddiInfoUseCase
import app.usecase.DisplayIxriVexUseCase
import app.usecase.DisplaySaleInfoUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.NewArrivalCountUseCase
import app.usecase2.CountInformationUseCase
import partnerinfo.PartnerInfoFragment

class InfoListFragment : BaseScreenFragment(), InfoListPresenter.InfoListView, DialogComponent.ButtonActionListener,
    CoachMarkView.CoachMarkListener {
    /**
     * Built on first access, wiring the repository objects into the use cases.
     * PackageRepositoryImpl gets the context as it is at that moment, so the first access
     * (normally onCreate) has to come after the fragment is attached.
     */
    val presenter: InfoListPresenter by lazy {
        val loginRepository = LoginRepositoryImpl
        val lockStatusRepository = LockStatusRepositoryImpl
        val preferenceRepository = PreferenceRepositoryImpl
        InfoListPresenter(
            this,
            DisplayInfoListUseCase(loginRepository, NotificationRepositoryImpl, lockStatusRepository),
            DisplayIxriVexUseCase(
                IxriVexRepositoryImpl,
                lockStatusRepository,
                preferenceRepository,
                AppResourceRepositoryImpl,
                PackageRepositoryImpl(context),
                loginRepository
            ),
            DisplaySaleInfoUseCase(SaleRepositoryImpl, lockStatusRepository),
            DisplayKddiInfoUseCase(SynapseRepositoryImpl, DarkModeRepositoryImpl),
            CountInformationUseCase(ShortcutBadgerRepositoryImpl, NewArrivalCountUseCase()),
            ManageCoachMarkUseCase(preferenceRepository, loginRepository, lockStatusRepository),
            AnalyticsUseCase(AnalyticsRepositoryImpl, preferenceRepository)
        )
    }
    /**
     * The view references are set in onCreateView. onDestroyView clears only binding, so viewPager
     * and tabLayout keep pointing at the old views.
     */
    private var viewPager: ViewPager2? = null
    private var tabLayout: TabLayout? = null
    private var binding: GarranoFragmentInfoBinding? = null
    private var pagerAdapter: InfoListPagerAdapter? = null
    /**
     * Id of the coach mark now on screen. It drives hasCoachMark, the repeat request in onStart
     * and the value written in onSaveInstanceState.
     */
    private var pendingCoachMark: CoachMarkId? = null
    /**
     * Kept so setupTabs can replay onPageSelected and onDestroyView can unregister the same
     * instance.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Set in onTabUnselected to the tab id of the page being left, and read when the next tab is
     * selected or the pager settles. It stays null until the first tab change.
     */
    private var screenId: String? = null
    private var horizontalScrollListener: View.OnScrollChangeListener? = null
    private var scrollListener: View.OnScrollChangeListener? = null
    /**
     * skipScrollCheck marks a drag or tab change in progress. scrollHandled marks a scroll event
     * already logged. tabSelectPending marks a logged tab selection. While any of them is set, the
     * listeners below skip their logging.
     */
    private var skipScrollCheck = false
    private var scrollHandled = false
    private var tabSelectPending = false
    /**
     * Clears all three flags together and is only run through postResetFlags.
     */
    private val resetFlagsTask = Runnable {
        skipScrollCheck = false
        scrollHandled = false
        tabSelectPending = false
    }

    /**
     * The id of the tab shown as the subtitle, or null while none is shown.
     */
    val subtitle: String?
        get() = presenter.getTabIdOrNull()

    /**
     * The same string is compared against screenId in the page-change callback.
     */
    override fun getDefaultScreenId(): String = "1030210028"

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    fun getTitle(): String {
        return presenter.getScreenName()
    }

    /**
     * The page shown handles the start of the page first (it scrolls back to its top or leaves);
     * without a page the login layout does.
     */
    override fun onPageStart() {
        super.onPageStart()
        // Falls back to page 0 when the pager is gone.
        val currentFrag = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (currentFrag is BaseFragment) {
            currentFrag.onPageStart()
        } else {
            handleBackPress()
        }
    }

    override fun onItemsReceived(items: List<SynapseAppItem>) {
        presenter.updateKddiBadge(items)
    }

    /**
     * The dismissed argument is ignored. Without a pending coach mark the method returns at once,
     * so a second dismissal does nothing. The field is cleared before the presenter is told, so an
     * id that showCoachMark sets in response is not wiped here.
     */
    override fun onCoachMarkDismissed(dismissed: Boolean) {
        val id = pendingCoachMark ?: return
        (activity as? ShelfActivity)?.removeCoachMark()
        pendingCoachMark = null
        presenter.onCoachMarkClosed(id)
    }

    /**
     * Multiplies by the screen density, for example 50 dp at density 3.0 gives 150f px.
     */
    fun dpToPx(dp: Int): Float {
        return dp * resources.displayMetrics.density
    }

    fun setTabScrollX(scrollX: Int) {
        tabLayout?.scrollX = scrollX
    }

    /**
     * Derived from the selected tab rather than the pager page, with position 0 when the tab
     * layout is gone.
     */
    val currentInfoType: InfoType
        get() {
            val pos = tabLayout?.selectedTabPosition ?: 0
            return InfoType.fromPosition(pos)
        }

    val tabScrollX: Int?
        get() = tabLayout?.scrollX

    override fun hasCoachMark(): Boolean {
        return pendingCoachMark != null
    }

    /**
     * Only IxriVexFragment pages that are still added receive the refresh.
     */
    override fun notifyChildrenRefresh() {
        // Does nothing before the adapter exists. Each page is asked for its content fragment, so
        // wrapped IxriVexFragment instances are reached too.
        val fragments = pagerAdapter?.fragmentList ?: return
        for (fragment in fragments) {
            val contentFragment = fragment.getContentFragment()
            if (contentFragment is IxriVexFragment && contentFragment.isAdded()) {
                contentFragment.reloadItems()
            }
        }
    }

    /**
     * Only the page currently shown gets the change, and only when it is a SaleInfoFragment.
     */
    override fun onAidChanged(aid: String, isTransit: Boolean) {
        val currentFrag = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (currentFrag is SaleInfoFragment) {
            currentFrag.updateItem(aid, isTransit)
        }
    }

    /**
     * A page asks for its tab: the pager moves there (nothing happens when it is shown already).
     */
    override fun selectInfoType(type: InfoType) {
        // false makes the pager jump without a slide animation.
        viewPager?.setCurrentItem(type.ordinal, false)
    }

    /**
     * Looks up the icon view inside the tab's own view. An ordinal past the tab count, a missing
     * tab layout or a missing view all leave the screen unchanged.
     */
    override fun showTabIcon(infoType: InfoType) {
        val tab = tabLayout
        if (tab != null) {
            val tabCount = tab.tabCount
            if (infoType.ordinal < tabCount) {
                val tabAt = tab.getTabAt(infoType.ordinal)
                val tabView = tabAt?.view
                val iconView = tabView?.findViewById<ImageView?>(androidx.media.R.id.icon)
                iconView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same lookup as showTabIcon, but GONE also frees the icon's space in the tab.
     */
    override fun hideTabIcon(infoType: InfoType) {
        val tab = tabLayout
        if (tab != null) {
            val tabCount = tab.tabCount
            if (infoType.ordinal < tabCount) {
                val tabAt = tab.getTabAt(infoType.ordinal)
                val tabView = tabAt?.view
                val iconView = tabView?.findViewById<ImageView?>(androidx.media.R.id.icon)
                iconView?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a CoachMarkView with one of two layouts. INFO_1 highlights the centre of the header,
     * and every other id highlights a spot near the bottom-right corner of drawer_layout. The
     * activity receives the view only when it is a ShelfActivity.
     */
    fun showCoachMark(coachMarkId: CoachMarkId, bookstoreUnlocked: Boolean) {
        val ctx = requireContext()
        val coachMarkView = CoachMarkView(ctx)
        coachMarkView.setup(
            coachMarkId.title,
            coachMarkId.message,
            coachMarkId.buttonText,
            this,
            CoachMarkView.SpeechBalloonPosition.Center
        )
        val rootView = activity?.findViewById<View?>(R.id.drawer_layout)
        if (coachMarkId == CoachMarkId.INFO_1) {
            // Widths become 0 when drawer_layout is not found, which puts the highlight at the
            // left edge.
            val halfWidth = (rootView?.width ?: 0) / 2
            // Example: root width 1080 px, density 3.0 and a header height of 168 px give
            // halfWidth 540, radius 150, halfHeight 84 and offset 54. With no unlock offset the
            // highlight is x 390..690, y 30..138.
            val circleRadius = dpToPx(50)
            val halfHeight =
                coachMarkView.resources.getDimension(R.dimen.garrano_header_content_height)
                    .toInt() / 2
            val offset = dpToPx(18)
            var unlockOffset = 0f
            // When the bookstore is unlocked, the unlock header height pushes both the balloon and
            // the highlight down by that amount.
            if (bookstoreUnlocked) {
                unlockOffset = coachMarkView.resources.getDimension(R.dimen.garrano_header_unlock_height)
            }
            // Passed with the highlight area: 15 on tablets, 30 on other devices.
            val balloonTopMargin = if (coachMarkView.resources.getBoolean(R.bool.is_tablet)) {
                15f
            } else {
                30f
            }
            val contentHeight =
                coachMarkView.resources.getDimension(R.dimen.garrano_header_content_height)
            // The balloon sits below the header content, the unlock header and another 30 dp.
            coachMarkView.setCoachMarkPositionToTop(
                contentHeight + unlockOffset + dpToPx(30)
            )
            coachMarkView.setSpeechBalloonPosition(
                CoachMarkView.SpeechBalloonPosition.Left,
                dpToPx(25).toInt()
            )
            coachMarkView.setHighlightArea(
                RectF(
                    halfWidth - circleRadius,
                    unlockOffset + halfHeight - offset,
                    halfWidth + circleRadius,
                    unlockOffset + halfHeight + offset
                ), balloonTopMargin
            )
        } else {
            // Example: width 1080 px, height 1920 px and density 3.0 give quarterWidth 270,
            // scaledQuarterWidth 108 and rightEdge 972. bottomEdge is 1920 - 81 = 1839 and the
            // radius is 129, so the highlight is x 843..1101, y 1710..1968 and the balloon offset
            // is 108 - 69 = 39.
            val containerWidth = rootView?.width ?: 0
            val containerHeight = rootView?.height ?: 0
            // Integer division, so a width of 1082 still gives 270.
            val quarterWidth = containerWidth / 4
            val scaledQuarterWidth =
                quarterWidth / 2.5f
            val rightEdge =
                containerWidth - scaledQuarterWidth
            val bottomEdge = containerHeight - dpToPx(27)
            val circleRadius = dpToPx(43)
            coachMarkView.setCoachMarkPositionToBottom(dpToPx(100))
            coachMarkView.setSpeechBalloonOffset(
                (scaledQuarterWidth - dpToPx(23)).toInt()
            )
            coachMarkView.setHighlightArea(
                RectF(
                    rightEdge - circleRadius,
                    bottomEdge - circleRadius,
                    rightEdge + circleRadius,
                    bottomEdge + circleRadius
                ), 200f
            )
        }

        (activity as? ShelfActivity)?.showCoachMark(coachMarkView)
        // Recorded even when the host is not a ShelfActivity and nothing was shown.
        pendingCoachMark = coachMarkId
    }

    /**
     * Uses the child fragment manager and the back stack, so popping "infoDetailFragment" brings
     * back what the container held before.
     */
    fun showInfoDetail(fragment: Fragment) {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.garrano_fragment_info_root, fragment)
        transaction.addToBackStack("infoDetailFragment")
        transaction.commit()
    }

    /**
     * OnScrollChangeListener needs API 23, so older devices show the layout without scroll
     * logging. The listener is created once and reused. Every scroll callback calls
     * logLoginScroll, with none of the flags applied.
     */
    fun showScrollView() {
        binding?.loginLayout?.visibility = View.VISIBLE
        binding?.registerButton?.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (scrollListener == null) {
                scrollListener =
                    View.OnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                        presenter.logLoginScroll()
                    }
            }
            binding?.loginLayout?.setOnScrollChangeListener(scrollListener)
        }
    }

    /**
     * お知らせ画面のタブを設定する
     *
     * @param initialTabType お知らせ画面の初期表示タブ
     */
    fun setupTabs(initialTabType: InfoType) {
        // The adapter is set first so the jump to the initial page has items to land on.
        viewPager?.adapter = pagerAdapter
        if (initialTabType.ordinal != 0) {
            viewPager?.setCurrentItem(initialTabType.ordinal, false)
            // Posted so the callback replays onPageSelected on a later main-loop pass, after the
            // jump. That lets a SaleInfoFragment on the initial page get onVisible. Page 0 gets no
            // replay.
            viewPager?.post(Runnable {
                if (pageChangeCallback != null) {
                    pageChangeCallback!!.onPageSelected(initialTabType.ordinal)
                }
            })
        }
        val tabs = tabLayout
        if (tabs != null) {
            val pager = viewPager
            if (pager != null) {
                // The configure lambda is empty: the mediator creates one tab per page, and the
                // labels come from the custom views set below.
                TabLayoutMediator(tabs, pager, { tab: TabLayout.Tab, position: Int -> }).attach()
            }
            val tabCount = tabs.tabCount
            for (i in 0..tabCount) {
                val tabAt = tabs.getTabAt(i)
                // Each tab gets tab_custom_info with its label from InfoType.fromPosition, so a
                // tab's position must match the InfoType order.
                tabAt?.setCustomView(R.layout.tab_custom_info)
                val tabText = tabAt?.customView?.findViewById<TextView?>(R.id.tab_text)
                tabText?.text = InfoType.fromPosition(i).getLabel(getContext())
                // Hooked on the last tab only, so the saved tab-strip scroll is restored through
                // the presenter once layout reaches the final tab view.
                if (i == tabs.tabCount - 1 && tabAt != null) {
                    tabAt.customView?.let {
                        it.setOnGlobalLayoutListener {
                            presenter.restoreScrollPosition()
                        }
                    }
                }
            }
        }
    }

    /**
     * 指定したURLを開く
     *
     * @param url 開くURL
     */
    fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrl(url)
    }

    /**
     * Unlike notifyChildrenRefresh, this checks the page itself rather than its content fragment,
     * and only the current page.
     */
    fun refreshCurrentFragment() {
        val currentFrag = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (currentFrag is IxriVexFragment) {
            currentFrag.reloadItems()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receives the saved state so the presenter can restore what it registered or saved.
        presenter.registerReceivers(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching to the container, because the returned root is attached by
        // the framework.
        binding = GarranoFragmentInfoBinding.inflate(inflater, container, false)
        tabLayout = binding!!.tabLayout
        viewPager = binding!!.viewPager
        // The adapter is built on parentFragmentManager and this fragment's lifecycle, and also
        // gets this fragment.
        pagerAdapter = InfoListPagerAdapter(
            presenter,
            this.parentFragmentManager,
            lifecycle,
            this
        )
        // Removing the state list animator drops the button's press elevation animation.
        binding!!.registerButton.setStateListAnimator(null)
        binding!!.registerButton.setOnClickListener(View.OnClickListener { v: View? ->
            presenter.onRegisterClicked()
        })
        binding!!.headerView.setOnClickListener({
            presenter.goBack()
        })
        binding!!.headerView.setTitle(getTitle())
        // On a swipe, DRAGGING sets skipScrollCheck, so the tab selection that follows does not
        // log a tab screen. When the pager settles on IxriVex, a list scroll is logged, but only
        // if screenId equals the default screen id and no tab selection is pending. Settling on
        // Kddi sends its event log every time.
        val callback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    val infoType = currentInfoType
                    if (infoType == InfoType.IxriVex) {
                        if (screenId == "1030210028" && !tabSelectPending) {
                            presenter.logListScroll()
                            scrollHandled = true
                            postResetFlags()
                        }
                    } else {
                        if (infoType == InfoType.Kddi) {
                            presenter.sendKddiInfoEventLog()
                        }
                    }
                }
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    skipScrollCheck = true
                    postResetFlags()
                }
            }

            // Also reached through the replay posted in setupTabs.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val fragment = pagerAdapter?.getFragmentAt(position)
                if (fragment != null && fragment is SaleInfoFragment) {
                    fragment.onVisible()
                }
            }
        }
        pageChangeCallback = callback
        viewPager!!.registerOnPageChangeCallback(callback)
        if (tabLayout != null) {
            // TabLayout calls onTabUnselected before onTabSelected, so screenId already holds the
            // tab id of the page being left. Example: tapping a tab with no flags set logs the old
            // screenId with the new tabId, then sets skipScrollCheck and tabSelectPending for the
            // next 2 s.
            tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val infoType = currentInfoType
                    val tabId = presenter.getTabIdForInfoType(infoType)
                    if (screenId != null && !scrollHandled && !skipScrollCheck) {
                        presenter.logTabScreen(screenId, tabId)
                        skipScrollCheck = true
                        tabSelectPending = true
                        postResetFlags()
                    } else {
                        // No reset is posted on this path, so skipScrollCheck stays set until a
                        // later postResetFlags runs.
                        skipScrollCheck = true
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // The page being left reports its scroll before screenId is replaced with its
                    // tab id.
                    dispatchFragmentVisible(tab.position)
                    val fragment = pagerAdapter?.getFragmentAt(tab.position)
                    screenId = presenter.getTabIdForFragment(fragment)
                }

                // Tapping the selected tab again logs a screen view for that tab only.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    val fragment = pagerAdapter?.getFragmentAt(tab.position)
                    val tabId = presenter.getTabIdForFragment(fragment)
                    presenter.logTabScreenView(tabId)
                }
            })
        }
        return binding?.root
    }

    // ログイン画面が上までスクロールされていなければ先頭に戻し、そうでなければ前の画面に戻る
    private fun handleBackPress() {
        val scrollView = binding?.loginLayout
        // canScrollVertically(-1) is true while the layout is not at its top.
        if (scrollView != null && scrollView.canScrollVertically(-1)) {
            binding?.loginLayout?.smoothScrollTo(0, 0)
            return
        }
        activity?.onBackPressed()
    }

    /**
     * With the login layout visible on page 0, the parent's back stack is popped. Otherwise the
     * adapter closes the current page. After onDestroyView the binding is null, so the visibility
     * check fails and the second branch runs.
     */
    fun handleBack() {
        if (binding?.loginLayout?.visibility == View.VISIBLE && viewPager?.currentItem == 0) {
            parentFragmentManager.popBackStack()
        } else {
            pagerAdapter?.closeItemAt(viewPager?.currentItem ?: 0)
        }
    }

    /**
     * Called with the old position from onTabUnselected and with the selected position from
     * dispatchCurrentVisible. Missing pages are skipped.
     */
    fun dispatchFragmentVisible(position: Int) {
        val fragment = pagerAdapter?.getFragmentAt(position)
        if (fragment == null) return
        // The page being left sends the furthest it was scrolled; other fragments are ignored.
        if (fragment is BaseFragment) {
            fragment.sendMaxScrollIfNeed(false)
        }
    }

    fun dispatchCurrentVisible() {
        dispatchFragmentVisible(tabLayout?.selectedTabPosition ?: 0)
    }

    /**
     * The pending reset is removed before a new one is posted, so flags clear 2 s after the latest
     * trigger. Example: triggers at 0 s and 1.5 s reset at 3.5 s. With no view, nothing is posted
     * and the flags stay set.
     */
    fun postResetFlags() {
        view?.removeCallbacks(resetFlagsTask)
        view?.postDelayed(resetFlagsTask, 2000L)
    }

    /**
     * onDestroyView already unregistered the receiver, and this call repeats it.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.unregisterBackgroundReceiver()
        if (viewPager != null) {
            // The page's scroll is sent in any case on destroy, on pause only while the app is in
            // the foreground.
            val frag = pagerAdapter?.getFragmentAt(viewPager!!.currentItem)
            if (frag is BaseFragment) {
                frag.sendMaxScrollIfNeed(true)
            }
        }
        // Posted to the main looper, so the pager drops its adapter only after onDestroy has
        // returned.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (viewPager != null) {
                viewPager!!.adapter = null
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unregisterBackgroundReceiver()
        // Sibling NotificationContainerFragment instances in the parent manager are refreshed when
        // this view goes away.
        val children = parentFragmentManager.getFragments()
        for (frag in children) {
            if (frag is NotificationContainerFragment) {
                frag.refreshContent()
            }
        }
        val callback = pageChangeCallback
        if (callback != null) {
            viewPager?.unregisterOnPageChangeCallback(callback)
        }
        // The binding is cleared last, after the callback is removed from the pager.
        this.binding = null
    }

    override fun onPause() {
        super.onPause()
        // The scroll position is saved before the pager check, so it is saved even without a
        // pager.
        presenter.saveScrollPosition()
        if (viewPager == null) return
        val frag = pagerAdapter?.getFragmentAt(viewPager!!.currentItem)
        if (frag is BaseFragment) {
            frag.sendMaxScrollIfNeed(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // An activity coach mark is removed only when this fragment has none of its own pending.
        if (pendingCoachMark == null) {
            (activity as? ShelfActivity)?.removeCoachMark()
        }
        // Both flags are set so scroll and tab events raised while the screen resumes, such as a
        // restored strip scroll, are not logged during the next 2 s.
        scrollHandled = true
        skipScrollCheck = true
        postResetFlags()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveInstanceState(outState)
        val coachMark = pendingCoachMark
        if (coachMark != null) {
            // Written only while a coach mark is pending, so a missing key means none was shown.
            outState.putInt("key_coach_mark_view", coachMark.ordinal)
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter is asked again for the pending coach mark each time the fragment starts.
        pendingCoachMark?.let { presenter.showCoachMark(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        // Without arguments, or without the info_type key, position 0 is used.
        val infoType = InfoType.fromPosition(
            if (bundle != null) bundle.getInt("info_type") else 0
        )
        presenter.setupInfoList(infoType, savedInstanceState, view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Created once and attached to the tab strip. It logs one list scroll event for the
            // selected tab, then blocks further logs until the flags reset. Any drag, tab change
            // or resume in the last 2 s suppresses it.
            if (horizontalScrollListener == null) {
                horizontalScrollListener =
                    View.OnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                        if (skipScrollCheck || scrollHandled) {
                            return@OnScrollChangeListener
                        }
                        var frag: Fragment? = null
                        if (this.tabLayout != null) {
                            frag = pagerAdapter?.getFragmentAt(tabLayout!!.selectedTabPosition)
                        }
                        val tabId = presenter.getTabIdForFragment(frag)
                        presenter.logListScrollEvent(tabId)
                        scrollHandled = true
                        postResetFlags()
                    }
            }
            binding?.tabLayout?.setOnScrollChangeListener(horizontalScrollListener)
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        unregister: Boolean,
        id: Int,
        action: DialogAction?,
        message: Bundle?
    ) {
        // Every NotificationContainerFragment in the parent manager gets the click. The selected
        // page gets it too when it is a SaleInfoFragment.
        val children = parentFragmentManager.getFragments()
        for (frag in children) {
            if (frag is NotificationContainerFragment) {
                frag.onDialogButtonClick(button, unregister, id, action, message)
            }
        }
        val pos = tabLayout?.selectedTabPosition
        var selectedFrag: Fragment? = null
        if (pos != null) {
            selectedFrag = pagerAdapter?.getFragmentAt(pos)
        }
        if (selectedFrag is SaleInfoFragment) {
            selectedFrag.onDialogButtonClick(button, unregister, id, action, message)
        }
    }

    /**
     * 登録（ログイン）ボタン. Runs the login of the hosting ShelfActivity; under any other host,
     * or when detached, nothing happens. Only the messages of the result or the error are logged.
     */
    fun startLogin(sender: com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
        val act = activity as? ShelfActivity ?: return
        // No observeOn is applied, so the logging callbacks can run on an io thread.
        act.createLoginPresenter()
            .performLogin(act, firebaseParam = com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl(sender))
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe(
                { result -> result.message?.let { app.util.LogUtils.logMessage(it) } },
                { error -> error.message?.let { app.util.LogUtils.logMessage(it) } }
            )
    }

    companion object {
        /**
         * A null type is stored as 0, the same default onViewCreated falls back to.
         */
        fun newInstance(infoType: InfoType?): InfoListFragment {
            val fragment = InfoListFragment()
            val bundle = Bundle()
            bundle.putInt("info_type", if (infoType != null) infoType.ordinal else 0)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
