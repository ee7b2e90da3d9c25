/*
 * Runs the settings tab inside ShelfActivity. It shows the setting rows in a RecyclerView whose
 * adapter is fed by SettingPresenter, held here as viewModel. The fragment passes lifecycle
 * events, dialog buttons and fragment results on to the presenter. Its public methods let the
 * presenter, which is given this fragment when it is built, replace or refresh rows, switch
 * toggles, open screens and show the passcode dialog. The field coachMarkTarget records the active
 * coach mark: it is saved with the instance state, shown again after the view is rebuilt, and
 * shown again on each resume until the mark is dismissed.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.basefragment.BaseMigrationFragment
import app.binding.SettingFragmentBinding
import app.dialog.DialogAction
import licenseview.LicenseView
import app.login.LogoutPresenter
import passcode.PassCodeDialogFragment
import passcode.PassCodeResult
import passcode.PassCodeType
import app.usecase.UpdateSafeSearchUseCase
import series.follow.SeriesFollowFragment
import app.setting.SettingAdapter
import app.setting.SettingItem
import app.settingdetail.SettingDetailFragment
import app.setting2.SettingPresenter
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.DarkModeSwitchUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.ErrorMessageUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.InitializeApplicationUseCase
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RequestPermissionUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase
import app.usecase.Sdk30StorageCheckUseCase
import app.usecase.SyncShelfListUseCase
import app.usecase2.FetchSafeSearchStatusUseCase
import app.usecase.StorageFreeSpaceUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.usecase.UpdateNotificationSettingUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.RecommendCacheRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.DarkModeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiCoreTokenRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserAttributeUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlAnnotationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlReadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlSearchHistoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseMessagingRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.setting.notification.NotificationSettingActivity

/**
 * A tab fragment driven by a presenter, and also the listener that CoachMarkView calls back when
 * its mark closes.
 */
class SettingFragment : BaseMigrationFragment(),
    CoachMarkView.CoachMarkListener {

    /**
     * Adapter displaying setting items.
     */
    val adapter by lazy {
        // SettingAdapter takes the presenter, so the first use of adapter (in onViewCreated) also
        // builds viewModel if that has not happened yet.
        SettingAdapter(viewModel)
    }

    /**
     * Setting screen ViewModel.
     */
    val viewModel by lazy {
        // Built lazily because it calls requireContext(), which throws unless the fragment is
        // attached; onCreate is its first use. AnalyticsEventUseCase is the import alias of
        // RecyclerScrollListenerHelper, while LogoutPresenter receives AnalyticsEvent. The
        // repositories written without parentheses are passed as they stand, and the ones with
        // parentheses are built here.
        SettingPresenter(
            this,
            CheckNowLoggedInUseCase(LoginRepositoryImpl),
            DisplayLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(context)
            ),
            UpdateLocalSettingUseCase(LockStatusRepositoryImpl, PreferenceRepositoryImpl),
            DarkModeSwitchUseCase(PreferenceRepositoryImpl, DarkModeRepositoryImpl),
            FetchSafeSearchStatusUseCase(
                UserAttributeRepositoryImpl,
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            UpdateSafeSearchUseCase(FirebaseEventParameterRepositoryImpl(this)),
            StorageFreeSpaceUseCase(StorageRepositoryImpl, FileRepositoryImpl),
            SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(this)),
            LogoutPresenter(
                LogoutUseCase(
                    ApiAuthorizationFunctionRepositoryImpl,
                    SqlTimelineRepositoryImpl,
                    SqlStarRepositoryImpl,
                    ApiStarRepositoryImpl,
                    ApiWishListRepositoryImpl,
                    SqlWishlistRepositoryImpl,
                    UserAttributeRepositoryImpl,
                    FirebaseEventParameterRepositoryImpl(this),
                    PreferenceRepositoryImpl,
                    LOLaUserAuthorizationRepositoryImpl,
                    DrmRepositoryImpl,
                    FileRepositoryImpl,
                    BroadcastRepositoryImpl,
                    SqlAnnotationRepositoryImpl,
                    ReadEndPageRepositoryImpl,
                    SqlReadRepositoryImpl,
                    NotificationRepositoryImpl,
                    ShelfRepositoryImpl,
                    SqlDirectoryCategoryRelationRepositoryImpl,
                    SqlDirectoryKeywordRelationRepositoryImpl,
                    SqlDirectoryTitleRelationRepositoryImpl,
                    SqlDirectoryUpdateRepositoryImpl,
                    SqlSearchHistoryRepositoryImpl,
                    SyncShelfRepositoryImpl,
                    ItemRepositoryImpl,
                    TitleRepositoryImpl,
                    SavedSearchCriteriaListRepositoryImpl,
                    DownloaderDownloadRepositoryImpl
                ),
                LoginUseCase(
                    DrmRepositoryImpl,
                    PreferenceRepositoryImpl,
                    ApiAuthorizationFunctionRepositoryImpl,
                    LOLaUserAuthorizationRepositoryImpl,
                    ApiUserAttributeUpdateRepositoryImpl,
                    FileRepositoryImpl,
                    ApiCoreTokenRepositoryImpl,
                    LoginRepositoryImpl,
                    ReproRepositoryImpl,
                    FirebaseEventParameterRepositoryImpl(this)
                ),
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            ),
            InitializeApplicationUseCase(
                PreferenceRepositoryImpl,
                FileRepositoryImpl,
                RecommendCacheRepositoryImpl(PreferenceRepositoryImpl),
                StorageRepositoryImpl
            ),
            UpdateNotificationSettingUseCase(
                NotificationRepositoryImpl,
                UserAttributeRepositoryImpl,
                PreferenceRepositoryImpl,
                FirebaseMessagingRepositoryImpl,
                ReproRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            Sdk30StorageCheckUseCase(PreferenceRepositoryImpl, StorageRepositoryImpl, FileIORepositoryImpl),
            Sdk30CheckMigrationConfirmUseCase(PreferenceRepositoryImpl),
            RequestPermissionUseCase(requireContext(), PreferenceRepositoryImpl),
            ErrorMessageUseCase(ResultCodeRepositoryImpl, PreferenceRepositoryImpl),
            DownloadUseCase(requireContext(), FirebaseEventParameterRepositoryImpl(this)),
            FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            AnalyticsEventUseCase(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            FirebaseEventParameterRepositoryImpl(this)
        )
    }

    /**
     * Setting screen ViewBinding.
     */
    private var _binding: SettingFragmentBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so each access below goes through ?. and
     * does nothing outside the view's lifetime.
     */
    private val binding get() = _binding

    /**
     * Target of the coach mark being shown.
     */
    private var coachMarkTarget: ManageCoachMarkUseCase.CoachMarkId? = null
    /**
     * True from showCoachMark until onCoachMarkDismissed clears the target; onResume and
     * onSaveInstanceState rely on the same field.
     */
    fun isCoachMarkShowing(): Boolean {
        return coachMarkTarget != null
    }

    /**
     * Passcode dialog.
     */
    private var passCodeDialog: PassCodeDialogFragment? = null

    /**
     * Analytics events use the same screen id as the default one.
     */
    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun getDefaultScreenId(): String {
        return "1030210072"
    }

    override fun getPageName(): String {
        return "SettingFragment"
    }

    override fun isTabBarVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter restores its state before any view exists; this call is also where the
        // lazy viewModel is first built, at a point where the context is attached.
        viewModel.onRestoreState(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container; the fragment manager adds the returned root
        // itself.
        _binding = SettingFragmentBinding.inflate(inflater, container, false)
        // The tab's header names it; its buttons do nothing here, so they are not shown.
        binding?.headerView?.updateButtons()
        val root = binding?.root
        // 保存されていたコーチマークがあれば、描画後に再表示する
        val coachMarkViewId = ManageCoachMarkUseCase.CoachMarkId.fromValue(
            savedInstanceState?.getInt("key_coach_mark_view", -1)
        )
        // savedInstanceState is null on a fresh start, and the key is missing when no mark was
        // active, so fromValue gets null or -1. The mark is shown again only for a non-null id,
        // and through root.post so that showCoachMark reads drawer_layout's size after the current
        // message, once layout has had a chance to run.
        if (coachMarkViewId != null && root != null) {
            root.post {
                showCoachMark(coachMarkViewId)
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is torn down with the view, and the binding is dropped after it, so later
        // presenter callbacks find a null binding.
        viewModel.onDestroy()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // A mark that was active when the fragment paused is drawn again: showCoachMark builds a
        // fresh CoachMarkView each time.
        coachMarkTarget?.let(::showCoachMark)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // On the first load of the tab, the presenter disables the shelf row.
        viewModel.disableShelfItem()
    }

    /** A shelf sync ended (ShelfActivity.refreshFragments): the shelf row shows its end. */
    override fun onContentReady() = viewModel.shelfSyncDone()

    /** The shelf row's switch follows the stored lock too. */
    override fun onShelfUnlocked() {
        super.onShelfUnlocked()
        // After the base class handles the unlock, the presenter rebuilds the shelf row from the
        // stored lock state.
        viewModel.refreshShelfItem()
    }

    /**
     * The storage check that the base class runs here is the settings presenter's own: it shows
     * the SDK 30 migration dialog once, without touching the storage setting.
     */
    override fun releasePresenter() {
        viewModel.handleStoragePermission(isEnable = false, isManualAdd = true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own state first; the coach mark key below is added on top of
        // the same bundle.
        viewModel.saveState(outState)
        // The mark's value is saved, which fromValue maps back in onCreateView. Nothing is
        // written while no mark is active.
        coachMarkTarget?.let { id ->
            outState.putInt("key_coach_mark_view", id.value)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ダイアログ結果
        setFragmentResultListener("pass_code_request_key") { _, bundle ->
            val passCodeType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33 and above use the typed getSerializable overload, while older levels
                    // use the deprecated untyped one. In both cases the dialog must put a value
                    // under this key, because a missing value fails the non-null cast.
                    bundle.getSerializable("pass_code_type", PassCodeType::class.java) as PassCodeType
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getSerializable("pass_code_type") as PassCodeType
                }

            // Read the same way as the type above; both values are required before the presenter
            // is told.
            val passCodeResult =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable("pass_code_result", PassCodeResult::class.java) as PassCodeResult
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getSerializable("pass_code_result") as PassCodeResult
                }
            // The key "pass_code_request_key" matches the one showPassCodeDialog gives the dialog,
            // so every passcode outcome ends up here.
            viewModel.onUnlockResult(passCodeResult, passCodeType)
        }

        // Each setting-detail result below is reported as a press of the positive button.
        val button = DialogComponent.DialogButton.POSITIVE

        setFragmentResultListener("request_key_setting_detail") { _, bundle ->
            // ダイアログ結果
            val messageId = bundle.getInt("key_setting_detail_message_id")
            val messageType = bundle.getString("key_setting_detail_message_type")
            val detailSwitchChecked = bundle.getBoolean("key_setting_detail_message_is_check")
            // Calling super and then the presenter repeats what the onDialogButtonClick override
            // does, with a fixed POSITIVE button and no extra bundle.
            super.onDialogButtonClick(
                button,
                detailSwitchChecked,
                messageId,
                DialogAction.fromValue(messageType),
                null
            )

            viewModel.onDialogButtonClicked(
                messageId,
                DialogAction.fromValue(messageType),
                detailSwitchChecked,
                null
            )
        }

        binding?.recyclerView?.run {
            // A vertical list that is not reversed.
            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
            )
        }

        binding?.recyclerView?.adapter = adapter
        // With no item animator, notifyItemChanged redraws a row in place without the default
        // change animation.
        binding?.recyclerView?.itemAnimator = null

        // 設定項目リストの生成
        viewModel.buildSettingItems()

        // Deferred one message. If the view is destroyed before the message runs, binding is null
        // and observeNestedScroll receives null.
        binding?.root?.post {
            observeNestedScroll(binding?.scrollView)
        }
    }

    override fun startMigration() {
        // Migration on this tab shows the settings coach mark through the presenter instead.
        viewModel.showSettingCoachMark()
    }

    override fun shouldHandleSavedState(): Boolean {
        // Saved state is handled by this class itself, through onCreate and onSaveInstanceState,
        // not by the base class.
        return false
    }

    override fun onPageStart() {
        // 上部までスクロールさせておく
        binding?.scrollView?.let { scrollView ->
            if (scrollView.canScrollVertically(-1)) {
                // Scrolls back to the top only when the view can still scroll upward, so a list
                // already at the top is left alone.
                binding?.scrollView?.smoothScrollTo(0, 0, 300)
            }
        }
    }

    /**
     * Show passcode dialog.
     */
    fun showPassCodeDialog(type: PassCodeType) {
        // The request key ties the result to the listener in onViewCreated. The reference is kept
        // so dismissPassCodeDialog can close this instance; a second call replaces it.
        passCodeDialog = PassCodeDialogFragment.create(type, "pass_code_request_key")
        passCodeDialog?.show(parentFragmentManager, "SETTING")
    }

    /**
     * Dismiss passcode dialog.
     */
    fun dismissPassCodeDialog() {
        // Allows state loss so it still works after onSaveInstanceState. The reference is not
        // cleared, so a later call reaches the same dialog again.
        passCodeDialog?.dismissAllowingStateLoss()
    }

    /**
     * True once the setting rows have been built; SignInPresenter keeps its progress up for a
     * login started from loaded settings.
     */
    val isSettingsLoaded: Boolean
        get() = adapter.itemCount > 0

    /**
     * Whether the presenter is processing.
     */
    fun isProcessing(): Boolean {
        // Passes the presenter's busy flag through to callers outside this fragment.
        return viewModel.isProcessing()
    }

    /**
     * Reload setting items.
     */
    fun reloadSettings() {
        // Rebuilds every row through the presenter, which then hands the list back through
        // submitList.
        viewModel.buildSettingItems()
    }

    /**
     * Open the url on the shelf screen.
     */
    fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrl(url)
    }

    /**
     * Refresh a single setting item; -1 is ignored.
     */
    fun notifySettingItemChanged(position: Int) {
        // -1 stands for a row that was not found; any other value is passed to the adapter
        // unchecked.
        if (position != -1) {
            adapter.notifyItemChanged(position)
        }
    }

    fun setPassCodeEnabled(enabled: Boolean) {
        // Only changes the adapter's toggle state; redrawing the row is up to the adapter or to
        // notifySettingItemChanged.
        adapter.setPassCodeEnabled(enabled)
    }

    fun setDarkModeEnabled(enabled: Boolean) {
        adapter.setDarkModeEnabled(enabled)
    }

    fun setNotificationEnabled(enabled: Boolean) {
        adapter.setNotificationEnabled(enabled)
    }

    /**
     * Open setting detail screen.
     */
    fun showSettingDetailScreen() {
        // The detail screen opens as a bottom sheet; its result comes back through
        // "request_key_setting_detail".
        showBottomSheetDialog(SettingDetailFragment.createInstance())
    }

    /**
     * Open file save screen.
     */
    fun showFileSaveScreen() {
        // ファイル保存先Fragment遷移
        showFragment(FileSaveFragment.newInstance(), true)
    }

    /**
     * Open network setting screen.
     */
    fun showSettingNetworkScreen() {
        // ネットワーク利用設定Fragment遷移
        showFragment(SettingNetworkFragment.newInstance(), true)
    }

    /**
     * Open series follow screen.
     */
    fun showSeriesFollowScreen() {
        // Each screen opened with showFragment passes true as its second argument, as the
        // file-save, network and recommend screens do.
        showFragment(SeriesFollowFragment.newInstance(), true)
    }

    /**
     * Open recommend setting screen.
     */
    fun showSettingRecommendScreen() {
        showFragment(SettingRecommendFragment.newInstance(), true)
    }

    /**
     * Open html page.
     */
    fun showHtmlPage(htmlType: LicenseView.LicenseHtmlType) {
        // htmlType picks which page LicenseView shows.
        showFragment(LicenseView.newInstance(htmlType), true)
    }

    /**
     * Open external market.
     */
    fun openMarket(marketUrl: String) {
        // Uri.parse does not validate the URL, so a malformed one fails only when no activity can
        // handle the intent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no installed app can open the market link, the presenter's app-store fallback
            // runs instead.
            viewModel.openAppStoreUrl()
        }
    }

    /**
     * Show the login guidance and start login when it is tapped.
     */
    @SuppressLint("CheckResult")
    fun bindFooterClick() {
        // Shows the login footer. The click starts login only while attached to an activity, but
        // the login event is logged on every tap.
        binding?.layoutLogin?.root?.visibility = View.VISIBLE
        binding?.layoutLogin?.root?.setOnClickListener {
            if (activity != null) {
                startLogin(this)
            }
            viewModel.logLoginEvent()
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isDialogChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extra: Bundle?
    ) {
        // The base class handles the button first, then the presenter acts on the same message id
        // and action.
        super.onDialogButtonClick(button, isDialogChecked, messageId, action, extra)
        viewModel.onDialogButtonClicked(messageId, action, isDialogChecked, extra)
    }

    /**
     * Update setting items.
     */
    fun submitList(list: List<SettingItem>) {
        // Replaces the adapter's whole row list.
        adapter.setItems(list)
    }

    /**
     * Open notification settings.
     */
    fun openNotificationSettings() {
        // API 26 and above open the system notification page for this package, with the package
        // name read from a nullable context. Older levels open the app's own
        // NotificationSettingActivity.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
        } else {
            NotificationSettingActivity.createIntent(requireContext())
        }
        startActivity(intent)
    }

    override fun onCoachMarkDismissed(isTimeout: Boolean) {
        // Removes the mark from ShelfActivity and clears the target only when a mark is active.
        // onCloseTutorial runs in every case, whether or not a mark was active.
        coachMarkTarget?.let {
            val holder = activity
            if (holder != null && holder is ShelfActivity) {
                holder.removeCoachMark()
            }
            coachMarkTarget = null
        }
        viewModel.onCloseTutorial()
    }

    fun showCoachMark(target: ManageCoachMarkUseCase.CoachMarkId) {
        // フッタータブの位置はdrawer_layoutの大きさから求める
        val targetBottomLine = activity?.findViewById<View>(R.id.drawer_layout)
        var targetWidth = 0
        var targetHeight = 0
        if (targetBottomLine != null) {
            targetWidth = targetBottomLine.width
            targetHeight = targetBottomLine.height
        }
        val position = targetWidth / 4
        // フッタータブ
        val buttonWidth = position / 2.5f
        val posx = targetWidth - buttonWidth
        // フッタータブ
        val buttonHeight = dpToPx(27)
        val posy = targetHeight - buttonHeight
        val cutOutRadius = dpToPx(43)
        val targetRect = RectF(
            posx - cutOutRadius,
            posy - cutOutRadius,
            posx + cutOutRadius,
            posy + cutOutRadius
        )
        // 下方固定チュートリアル
        val popUp = CoachMarkView(requireContext())
        popUp.setUp(
            target.title,
            target.message,
            target.buttonText,
            this
        )
        // The balloon offset is truncated to an int; in the example above it is 108 - 69 = 39 px.
        popUp.setCoachMarkPositionToBottom(dpToPx(100))
        popUp.setSpeechBalloonOffset((buttonWidth - dpToPx(23)).toInt())
        popUp.setHighlightArea(targetRect, 200f)
        // コーチマーク表示
        (activity as? ShelfActivity)?.showCoachMark(popUp)
        coachMarkTarget = target
    }

    private fun dpToPx(dp: Int): Float {
        // Converts dp to px by multiplying by the screen density, for example 27 dp at density 3
        // gives 81f, not rounded.
        return resources.displayMetrics.density * dp
    }

    companion object {
    }
}
