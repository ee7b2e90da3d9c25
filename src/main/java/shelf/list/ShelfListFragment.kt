package shelf.list

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import app.basefragment.BaseMigrationFragment
import app.binding.ShelfListBinding
import app.dialog.DialogAction
import app.pushsetting.PushSettingDialogFragment
import app.ui.setOnSingleClickListener
import app.ui.smoothScrollTo
import app.usecase.AnalyticsEvent
import app.usecase.CanAddShelfUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.DisplayNotificationSettingUseCase
import app.usecase.DisplayShelfUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.UpdateNotificationSettingUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseMessagingRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfListActivity
import com.lanretix.android.lismobookstore.scene.shelf.presenter.ShelfListPresenter
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import app.shelf.item.EditShelfItemViewModel

/**
 * Fragment that shows the list of shelves.
 */
class ShelfListFragment : BaseMigrationFragment(), CoachMarkView.CoachMarkListener {
    /** Stores the bindings. */
    private var binding: ShelfListBinding? = null

    /** Stores the display shelf use case. */
    private val displayShelfUseCase: DisplayShelfUseCase by lazy {
        DisplayShelfUseCase(
            ShelfRepositoryImpl,
            TitleRepositoryImpl,
            ItemRepositoryImpl,
            LockStatusRepositoryImpl,
            LoginRepositoryImpl,
            AppResourceRepositoryImpl,
            PreferenceRepositoryImpl,
            SqlStarRepositoryImpl,
            UpdateShelfRepositoryImpl,
        )
    }

    /** Stores the can add shelf use case. */
    private val canAddShelfUseCase: CanAddShelfUseCase by lazy {
        CanAddShelfUseCase(ShelfRepositoryImpl)
    }

    /** Stores the sync shelf use case. */
    private val syncShelfUseCase: SyncShelfUseCase by lazy {
        SyncShelfUseCase(FirebaseEventParameterRepositoryImpl(this))
    }

    /** Stores the display notification setting use case. */
    private val displayNotificationSettingUseCase: DisplayNotificationSettingUseCase by lazy {
        DisplayNotificationSettingUseCase(PreferenceRepositoryImpl)
    }

    /** Stores the update notification setting use case. */
    private val updateNotificationSettingUseCase: UpdateNotificationSettingUseCase by lazy {
        UpdateNotificationSettingUseCase(
            NotificationRepositoryImpl,
            UserAttributeRepositoryImpl,
            PreferenceRepositoryImpl,
            FirebaseMessagingRepositoryImpl,
            ReproRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this),
        )
    }

    /** Stores the get saved search criteria use case. */
    private val getSavedSearchCriteriaUseCase: GetSavedSearchCriteriaUseCase by lazy {
        GetSavedSearchCriteriaUseCase(SavedSearchCriteriaListRepositoryImpl)
    }

    /** Stores the fetch saved search criteria use case. */
    private val fetchSavedSearchCriteriaUseCase: FetchSavedSearchCriteriaUseCase by lazy {
        FetchSavedSearchCriteriaUseCase(
            ApiSavedSearchCriteriaRepositoryImpl,
            SavedSearchCriteriaListRepositoryImpl,
            PerformanceMonitoringRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this),
        )
    }

    /** Stores the check now logged in use case. */
    private val checkNowLoggedInUseCase: CheckNowLoggedInUseCase by lazy {
        CheckNowLoggedInUseCase(LoginRepositoryImpl)
    }

    /** Stores the manage coach mark use case. */
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase by lazy {
        ManageCoachMarkUseCase(
            PreferenceRepositoryImpl,
            LoginRepositoryImpl,
            LockStatusRepositoryImpl,
        )
    }

    /** Stores the monitor performance use case. */
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase by lazy {
        MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl)
    }

    /** Stores the recycler scroll tracker. */
    private val recyclerScrollTracker: RecyclerScrollTracker by lazy {
        RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
    }

    /** Stores the presenter. */
    val presenter: ShelfListPresenter by lazy {
        ShelfListPresenter(
            this,
            displayShelfUseCase,
            canAddShelfUseCase,
            syncShelfUseCase,
            displayNotificationSettingUseCase,
            updateNotificationSettingUseCase,
            getSavedSearchCriteriaUseCase,
            fetchSavedSearchCriteriaUseCase,
            checkNowLoggedInUseCase,
            manageCoachMarkUseCase,
            monitorPerformanceUseCase,
            recyclerScrollTracker,
            FirebaseEventParameterRepositoryImpl(this),
        )
    }

    /** Stores the scroll position. */
    private var scrollPosition: Pair<Int, Int>? = null

    /** Stores the coach mark target. */
    private var coachMarkTarget: CoachMarkId? = null

    /** Handle the on create operation. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created lazily on this first access, which also builds every use case
        // it takes.
        presenter.registerAutoSync()
    }

    /**
     * Handles the on view created event.
     * @param view The view involved in the operation.
     * @param savedInstanceState The saved instance state used to restore fragment state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.headerView?.setOnClickListener(
            {
                presenter.openShelfSettings()
            },
            {
                openEditShelfList()
            },
        )
        binding?.headerView?.setRightButtonText(R.string.title_list_header_edit_button)
        binding?.viewRecycler?.let { presenter.removeScrollListener(it) }
    }

    /** Handle the on resume operation. */
    override fun onResume() {
        super.onResume()
        presenter.onResume()

        // A coach mark that was showing when the fragment paused is shown again on resume.
        coachMarkTarget?.let {
            presenter.showNextCoachMark(it)
        }
    }

    /** Handle the on pause operation. */
    override fun onPause() {
        super.onPause()

        presenter.onPause()

        // Saves the first visible item and how far its top edge sits from the top padding. The
        // offset is zero or negative when that item is partly scrolled off. For example, item 5
        // with its top 40px above the padding is saved as (5, -40). With no children, the earlier
        // saved value is kept.
        binding?.viewRecycler?.takeIf { it.layoutManager is LinearLayoutManager }?.let {
            val topView = it.getChildAt(0)
            if (topView != null) {
                val layoutManager = it.layoutManager as LinearLayoutManager
                val position = layoutManager.findFirstVisibleItemPosition()
                val offset = topView.top - it.paddingTop
                scrollPosition = Pair(position, offset)
            }
        }
    }

    /** Handle the on destroy view operation. */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
        clearScrollListeners(binding?.viewRecycler)

        presenter.clearDisposables()
    }

    /** Handle the on destroy operation. */
    override fun onDestroy() {
        super.onDestroy()
        presenter.clearDisposables()
    }

    /**
     * Handles the on create view event.
     * @param inflater The inflater used to create layout views.
     * @param container The parent container that hosts the fragment view.
     * @param savedInstanceState The saved instance state used to restore fragment state.
     * @return The view returned by the operation, or `null` when no view is available.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is never cleared in onDestroyView, so after the first call the same root
        // view, adapter, layout manager and refresh listener are reused. The setup in this block
        // runs once per fragment instance, not once per view.
        if (binding == null) {
            binding = ShelfListBinding.inflate(inflater, container, false).apply {
                viewRecycler.layoutManager = LinearLayoutManager(requireContext())
                viewRecycler.adapter = ShelfListAdapter(presenter)
                // With no item animator, notifyItemChanged rebinds in place without a change
                // animation.
                viewRecycler.itemAnimator = null
                swipeRefreshLayout.setOnRefreshListener {
                    presenter.onPullToRefresh()
                    presenter.syncShelves()
                    // The swipe spinner is stopped as soon as the two presenter calls return, so
                    // it never stays visible while the refresh continues.
                    setRefreshing(false)
                }
            }
        } else {
            // The kept view is reused, so detach it from its previous parent first.
            if (binding?.root?.parent is ViewGroup) {
                (binding?.root?.parent as? ViewGroup)?.removeView(binding?.root)
            }
        }
        // Runs on every view creation, including when the kept root view is reused.
        presenter.onViewCreated(savedInstanceState, binding?.root)
        // Registered with viewLifecycleOwner, so it is dropped when the view is destroyed and
        // registered again on the next onCreateView.
        childFragmentManager.setFragmentResultListener(
            REQUEST_KEY_NOTIFICATION_SETTING,
            viewLifecycleOwner,
        ) { _, result ->
            val action = result.getInt(KEY_RESULT_NOTIFICATION_SETTING)
            if (action == Activity.RESULT_OK) presenter.registerAutoSync()
        }
        // Posted so the listeners are added after this method has returned the view. onDestroyView
        // removes them again, so each view lifetime adds them once.
        binding?.root?.post {
            binding?.viewRecycler?.let { presenter.addScrollListener(it) }
        }
        return binding?.root
    }

    /**
     * Handles the on save instance state event.
     * @param outState The bundle used to persist fragment state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        coachMarkTarget?.let {
            // Stored as the enum ordinal, so reordering CoachMarkId changes what a saved value
            // refers to.
            outState.putInt(KEY_COACH_MARK_VIEW, it.ordinal)
        }
    }

    /** Scrolls the list back to the top when it is not already there. */
    override fun onPageStart() {
        binding?.viewRecycler?.let {
            // canScrollVertically(-1) is true only when the list is not already at the top.
            if (it.canScrollVertically(-1)) {
                binding?.viewRecycler?.smoothScrollTo()
            }
        }
    }

    /**
     * Retrieves the page name.
     * @return A text value used inside the ShelfListFragment workflow.
     */
    override fun getPageName(): String {
        return "ShelfListFragment"
    }

    override fun isTabBarVisible(): Boolean = true

    /**
     * Retrieves the default screen id.
     * @return A text value used inside the ShelfListFragment workflow.
     */
    override fun getDefaultScreenId(): String {
        return "1030210037"
    }

    /**
     * Retrieves the event screen id.
     * @return A text value used inside the ShelfListFragment workflow.
     */
    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    /**
     * Returns whether migration is enabled for this screen.
     * @return Always `false`.
     */
    fun isMigrationEnabled(): Boolean {
        return false
    }

    /**
     * Sets the refreshing.
     * @param isRefresh Flag indicating whether the operation should be treated as a refresh action.
     */
    private fun setRefreshing(isRefresh: Boolean) {
        binding?.swipeRefreshLayout?.isRefreshing = isRefresh
    }

    /**
     * Sets the refresh enabled.
     * @param isEnabled Flag indicating whether the target state should be enabled.
     */
    fun setRefreshEnabled(isEnabled: Boolean) {
        binding?.swipeRefreshLayout?.isEnabled = isEnabled
    }

    /**
     * Returns whether shelf activity mode enabled.
     * @return The flag held by the hosting [ShelfActivity].
     */
    fun isShelfActivityModeEnabled() = (activity as ShelfActivity).getM3Flag()

    /**
     * Sets the shelf activity mode.
     * @param enabled Flag indicating whether shelf activity mode should be enabled.
     */
    fun setShelfActivityMode(enabled: Boolean) {
        (activity as ShelfActivity).setM3Flag(enabled)
    }

    /** Disables the left button. */
    fun disableLeftButton() {
        binding?.headerView?.setLeftButtonEnable(false)
        // The left button is also dimmed to half alpha, which resetHeaderButtons restores.
        binding?.headerView?.setLeftButtonAlpha(0.5f)
    }

    /** Disables the right button. */
    fun disableRightButton() {
        binding?.headerView?.setRightButtonEnable(false)
    }

    /** Resets the header buttons. */
    fun resetHeaderButtons() {
        binding?.headerView?.setDefaultButton()
        // setDefaultButton is followed by an explicit alpha reset, undoing the dimming applied by
        // disableLeftButton.
        binding?.headerView?.setLeftButtonAlpha(1f)
    }

    /** Resets the header state. */
    fun resetHeaderState() {
        binding?.headerView?.resetState()
    }

    /**
     * Opens the title list of the given shelf item.
     * @param viewModel The shelf item to open.
     */
    fun openTitleList(viewModel: EditShelfItemViewModel) {
        // Items without a shelf type are not opened.
        val shelfType = viewModel.shelfType ?: return
        showFragment(
            TitleListFragment.newInstance(
                viewModel.shelfId,
                viewModel.shelfName,
                viewModel.conditionText(),
                viewModel.isPrivate,
                shelfType,
                viewModel.filterSetting?.shelfKeywordFilters,
                viewModel.filterSetting?.shelfCategoryFilters,
                viewModel.filterSetting?.readingStatusFilter,
                viewModel.filterSetting?.downloadStatusFilter,
                viewModel.filterSetting?.additionalFilter,
            ),
            true,
        )
    }

    /** Shows the empty view. */
    @SuppressLint("CheckResult")
    fun showEmptyView() {
        binding?.apply {
            layoutLogin.root.visibility = View.VISIBLE
            layoutLogin.root.setOnClickListener {
                // Login starts only while the fragment is attached, but the click is reported to
                // the presenter either way.
                if (activity != null) {
                    startLogin(this@ShelfListFragment)
                }
                presenter.sendLoginEvent()
            }
        }
    }

    /**
     * Sets the edit mode.
     * @param isEditMode Flag indicating whether edit mode is active.
     */
    fun setEditMode(isEditMode: Boolean) {
        // Pull-to-refresh is off while the list is being edited.
        setRefreshEnabled(!isEditMode)
    }

    /** Handle the on first load operation. */
    override fun onFirstLoad() {
        super.onFirstLoad()
        presenter.onEnterScreen()
    }

    /** The shelves are read again under the stored lock: a private shelf is listed only while unlocked. */
    override fun onShelfUnlocked() {
        super.onShelfUnlocked()
        presenter.loadShelves(forceEnd = true)
    }

    /** Loads the shelf data. */
    fun loadShelfData() {
        presenter.reloadShelves()
    }

    /** Handle the start migration operation. */
    override fun startMigration() {
        presenter.onStartShelves()
    }

    /** Clears the recycled views. */
    fun clearRecycledViews() {
        // Empties the pool, then rebinds every item.
        binding?.viewRecycler?.recycledViewPool?.clear()
        binding?.viewRecycler?.adapter?.notifyDataSetChanged()
    }

    /**
     * Opens the create shelf.
     */
    fun openCreateShelf() {
        launchIntent(createShelfLauncher, CreateShelfActivity.createIntent(requireContext()))
    }

    /**
     * Opens the edit shelf list.
     */
    fun openEditShelfList() {
        launchIntent(editShelfLauncher, Intent(requireContext(), EditShelfListActivity::class.java))
    }

    /**
     * Shows the push setting dialog.
     */
    fun showPushSettingDialog() {
        showDialog(PushSettingDialogFragment.newInstance())
    }

    /** Shows the progress bar. */
    public fun showProgressBar() {
        binding?.progressBar?.max = 100
        binding?.progressBar?.progress = 0
        binding?.progressBar?.visibility = View.VISIBLE
    }

    /** Resets the progress bar. */
    public fun resetProgressBar() {
        binding?.progressBar?.visibility = View.INVISIBLE
        binding?.progressBar?.progress = 0
    }

    /**
     * Hides and resets the progress bar after one second.
     */
    fun scheduleProgressReset() {
        // The delayed hide is not cancelled if showProgressBar runs again within the second, so it
        // also hides and zeroes that newer bar.
        Handler(Looper.getMainLooper()).postDelayed({
            binding?.progressBar?.visibility = View.INVISIBLE
            binding?.progressBar?.progress = 0
        }, 1000)
    }

    /**
     * Handles the animate progress flow.
     */
    fun animateProgress(shelfIndex: Int, totalShelves: Int) {
        // Example: shelfIndex 3, totalShelves 12, max 100 gives 25. With totalShelves 0 the float
        // division yields Infinity, which toInt turns into Int.MAX_VALUE, or yields NaN when
        // shelfIndex is also 0, which toInt turns into 0.
        val targetProgress: Float = (shelfIndex.toFloat() / totalShelves.toFloat()) * (binding?.progressBar?.max ?: 100)

        // The bar never animates backwards: a target below the current progress is ignored until
        // the bar is reset to 0. A NaN target fails this comparison and is not ignored.
        if (targetProgress < (binding?.progressBar?.progress ?: 0)) {
            return
        }

        // ObjectAnimator drives the bar through its "progress" property setter, moving it to the
        // target over 200 ms.
        val animator = ObjectAnimator.ofInt(binding?.progressBar, "progress", targetProgress.toInt())
        animator.duration = 200
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /** Scrolls the recycler view to the last item after the given delay in milliseconds. */
    public fun scrollToLastItem(offset: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            // The delay is given in milliseconds by offset.
            val count = binding?.viewRecycler?.adapter?.itemCount ?: 0
            binding?.viewRecycler?.smoothScrollToPosition(maxOf(count - 1, 0))
        }, offset)
    }

    /**
     * Notifies that the item at the given index changed, unless the list holds fewer items.
     * @param index The index value.
     */
    public fun notifyItemChanged(index: Int) {
        val adapter = binding?.viewRecycler?.adapter ?: return
        // Indices at or above itemCount are ignored.
        if (adapter.itemCount <= index) {
            return
        }
        // The pool is emptied before notifying, so no previously recycled holder is reused
        // afterwards.
        binding?.viewRecycler?.recycledViewPool?.clear()
        binding?.viewRecycler?.adapter?.notifyItemChanged(index)
    }

    /**
     * Handles the restore scroll position flow.
     */
    fun restoreScrollPosition() {
        // The saved position is used once and then cleared, so a later call does not jump back. If
        // the layout manager is not linear, nothing is restored and the saved value stays.
        binding?.viewRecycler?.takeIf { it.layoutManager is LinearLayoutManager }?.let {
            scrollPosition?.let { (position, offset) ->
                val layoutManager = it.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, offset)
            }
            scrollPosition = null
        }
    }

    /**
     * Shows the notice dialog.
     */
    fun showNoticeDialog() {
        showDialog(DialogComponent.newInstance("N0064"))
    }

    /**
     * Shows the terms dialog.
     */
    fun showTermsDialog() {
        showDialog(DialogComponent.newInstance("N0092"))
    }

    /**
     * Shows the coach mark for the given target.
     * @param id The coach mark to show.
     * @param isUnlocking The is unlocking value used by the method.
     */
    fun showCoachMark(id: CoachMarkId, isUnlocking: Boolean) {
        context?.let {
            val coachMarkView = CoachMarkView(it)
            val drawerView = activity?.findViewById<View>(R.id.drawer_layout)
            coachMarkView.setUp(id.title, id.message, id.buttonText, this, CoachMarkView.SpeechBalloonPosition.Center)
            when (id) {
                CoachMarkId.SHELF_1, CoachMarkId.SHELF_YET_LOGIN -> {
                    // Target box centred on the drawer. Example: drawer width 1080, density 3 on a
                    // phone gives centerX 540, targetWidth 150, margin 30, so the box spans x 360
                    // to 720.
                    val centerX = (drawerView?.width ?: 0) / 2
                    val targetWidth = 50.dpToPx()
                    val dpMargin = if (it.resources.getBoolean(R.bool.is_tablet)) 20 else 10
                    val pixelsMargin = dpMargin.dpToPx()
                    // Integer half of the header content height, used as the vertical centre of
                    // the target box.
                    val drawerHeaderBottom =
                        it.resources.getDimension(R.dimen.garrano_header_content_height).toInt() / 2
                    val animCoachMarkMargin = 18.dpToPx()
                    // When unlocking, the whole target and balloon move down by the unlock header
                    // height.
                    val calculatedTop = if (isUnlocking) {
                        it.resources.getDimension(R.dimen.garrano_header_unlock_height)
                    } else {
                        0f
                    }
                    // The corner radius is smaller on tablets.
                    val radius = if (it.resources.getBoolean(R.bool.is_tablet)) 15f else 30f
                    // The balloon sits 30dp below the header content, plus the unlock height when
                    // unlocking.
                    coachMarkView.setCoachMarkPositionToTop(
                        it.resources.getDimension(R.dimen.garrano_header_content_height) + calculatedTop + 30.dpToPx(),
                    )
                    coachMarkView.setSpeechBalloonPosition(
                        CoachMarkView.SpeechBalloonPosition.Left,
                        25.dpToPx().toInt(),
                    )
                    // The box spans animCoachMarkMargin above and below the header centre, 18dp
                    // each way.
                    val rect = RectF(
                        centerX - targetWidth - pixelsMargin,
                        drawerHeaderBottom + calculatedTop - animCoachMarkMargin,
                        centerX + targetWidth + pixelsMargin,
                        drawerHeaderBottom + calculatedTop + animCoachMarkMargin,
                    )
                    coachMarkView.setHighlightArea(rect, radius)
                }

                CoachMarkId.SHELF_2 -> {
                    val totalWidth = drawerView?.width ?: 0
                    val buttonWidth = activity?.findViewById<View>(R.id.right_button)?.width ?: 0
                    val drawerHeaderBottom =
                        it.resources.getDimension(R.dimen.garrano_header_content_height).toInt() / 2
                    val animCoachMarkMargin = 15.dpToPx()
                    val calculatedTop = if (isUnlocking) {
                        it.resources.getDimension(R.dimen.garrano_header_unlock_height)
                    } else {
                        0f
                    }
                    val radius = if (it.resources.getBoolean(R.bool.is_tablet)) 15f else 30f
                    coachMarkView.setCoachMarkPositionToTop(
                        it.resources.getDimension(R.dimen.garrano_header_content_height) + calculatedTop + 30.dpToPx(),
                    )
                    // The balloon anchor sits 50dp in from the right edge of the drawer.
                    coachMarkView.setSpeechBalloonPosition(
                        CoachMarkView.SpeechBalloonPosition.Left,
                        (totalWidth.toFloat() - 50.dpToPx()).toInt(),
                    )
                    // The box covers the right button and stops 15dp short of the drawer edge.
                    // Example: width 1080, button 144, density 3 gives x 936 to 1035.
                    val rect = RectF(
                        (totalWidth - buttonWidth).toFloat(),
                        drawerHeaderBottom + calculatedTop - animCoachMarkMargin,
                        totalWidth.toFloat() - 15.dpToPx(),
                        drawerHeaderBottom + calculatedTop + animCoachMarkMargin,
                    )
                    coachMarkView.setHighlightArea(rect, radius)
                }

                CoachMarkId.SHELF_3 -> {
                    coachMarkView.setCoachMarkPositionToBottom(0f)
                    coachMarkView.setArrowVisibility(0)
                }

                else -> {}
            }
            coachMarkView.setOnSingleClickListener {
                when (id) {
                    CoachMarkId.SHELF_1 -> {
                        presenter.sendSkipOtherTutorial1Event()
                    }

                    CoachMarkId.SHELF_2 -> {
                        presenter.sendSkipOtherTutorial2Event()
                    }

                    else -> {}
                }
            }
            (activity as? ShelfActivity)?.showCoachMark(coachMarkView)
            // Set only when a context was available. hasCoachMark and onResume rely on this value.
            coachMarkTarget = id
        }
    }

    /**
     * Returns whether a coach mark is shown.
     * @return `true` when a coach mark target is set.
     */
    override fun hasCoachMark(): Boolean {
        return coachMarkTarget != null
    }

    /**
     * Invokes code when the dismiss action triggers.
     * @param isEnd The is end value used by the method.
     */
    override fun onCoachMarkDismissed(isEnd: Boolean) {
        // The target is cleared before the presenter is told, so hasCoachMark is already false
        // during that callback. A second dismissal with no target does nothing.
        val target = coachMarkTarget
        if (target != null) {
            (activity as? ShelfActivity)?.removeCoachMark()
            coachMarkTarget = null
            presenter.onCoachMarkClosed(isEnd, target)
        }
    }

    /**
     * Handles a dialog button click.
     * @param button The button value used by the method.
     * @param isFirstButton Flag indicating whether the target state should be first button.
     * @param requestCode The request code used to identify the request.
     * @param value The action passed with the click, if any.
     * @param arguments The bundle used to pass arguments to the operation.
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isFirstButton: Boolean,
        requestCode: Int,
        value: DialogAction?,
        arguments: Bundle?,
    ) {
        super.onDialogButtonClick(button, isFirstButton, requestCode, value, arguments)

        presenter.onDialogResult(requestCode, value)
    }

    /** Whether the list must load again when the screen is next entered. */
    private var reloadRequired = false

    fun isReloadRequired(): Boolean = reloadRequired

    fun setReloadRequired(required: Boolean) {
        reloadRequired = required
    }

    /** The rows changed: every row is bound again. */
    fun refreshList() {
        binding?.viewRecycler?.adapter?.notifyDataSetChanged()
    }

    fun scrollToTop() {
        binding?.viewRecycler?.scrollToPosition(0)
    }

    /** Ends the pull-to-refresh spinner after the given delay in milliseconds. */
    fun finishPullToRefresh(delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ setRefreshing(false) }, delay)
    }

    /** While logged in, the list can be refreshed and the header buttons work. */
    fun showLoggedInMenu() {
        setRefreshEnabled(true)
        resetHeaderButtons()
    }

    fun showLoggedInHeader() {
        binding?.layoutLogin?.root?.visibility = View.GONE
        resetHeaderState()
    }

    fun showYetLoginHeader() {
        disableRightButton()
    }

    fun showYetLoginView() {
        showEmptyView()
    }

    fun showLoginButton() {
        showEmptyView()
    }

    fun showLoginCompleted() {
        showSnackbar(getString(R.string.shelf_list_login_completed))
    }

    /** Login ended (done or cancelled): the screen state follows the login state again. */
    fun onLoginFinished() {
        presenter.onEnterScreen()
    }

    fun showCreateShelfDialog() {
        openCreateShelf()
    }

    fun showShelfLimitDialog() {
        showNoticeDialog()
    }

    fun retry() {
        presenter.reloadShelves()
    }

    fun openShelf(viewModel: EditShelfItemViewModel) {
        openTitleList(viewModel)
    }

    fun showErrorDialog(throwable: Throwable, positiveButtonResId: Int) {
        showApiErrorDialog(throwable, buttonStringId = positiveButtonResId)
    }

    /** The notification setting prompt: the push setting dialog. */
    fun showNotificationSetting() {
        showPushSettingDialog()
    }

    fun hideNotificationSetting() {
        activity?.supportFragmentManager?.fragments?.filterIsInstance<PushSettingDialogFragment>()?.forEach { it.dismiss() }
    }

    /** The spinner of the list stands for a pending load. */
    fun showPendingDialog(show: Boolean) {
        setRefreshing(show)
    }

    fun showSyncProgress() {
        showProgressBar()
    }

    fun updateSyncProgress(done: Int, total: Int) {
        animateProgress(done, total)
    }

    fun showSyncCompleted() {
        scheduleProgressReset()
    }

    fun hideSyncProgress() {
        resetProgressBar()
    }

    /**
     * Dp to px.
     * @return The resolved value from the DP TO PX operation.
     */
    private fun Int.dpToPx(): Float {
        // Converts dp to px using the display density. Example: 50 at density 2.625 gives 131.25.
        // It reads resources, so the fragment must be attached.
        return this * resources.displayMetrics.density
    }

    companion object {
        /** Stores the coach mark view. */
        private const val KEY_COACH_MARK_VIEW = "key_coach_mark_view"

        /** Stores the request key notification setting. */
        private const val REQUEST_KEY_NOTIFICATION_SETTING = "request_key_notification_setting"
        /** Stores the key result notification setting fragment. */
        private const val KEY_RESULT_NOTIFICATION_SETTING = "key_result_notification_setting_fragment"
    }

    /** Stores the create shelf launcher. */
    private val createShelfLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The launcher is a property initializer, so it is registered during construction, before
        // the fragment is created, as the Activity Result API requires. Any result other than
        // RESULT_OK, such as a cancel, never reaches the presenter.
        presenter.reloadShelves()
    }

    /** Stores the edit shelf launcher. */
    private val editShelfLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // Only RESULT_OK reaches the presenter.
        presenter.reloadShelves()
    }
}
