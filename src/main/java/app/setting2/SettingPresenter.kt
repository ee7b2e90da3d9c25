/*
 * Drives the settings list shown by SettingFragment. buildSettingItems fills settingItems with one
 * row object per section and submits it. Later callbacks find a row by its type, change its fields
 * in place and ask the view to redraw that position. Background work for notifications, safe
 * search, shelf sync and logout runs through RxJava off the main thread, returns to the main
 * thread, and is held in one CompositeDisposable that onDestroy clears. Boolean flags ignore
 * repeated taps and remember pending work between callbacks, and dialog button presses come back
 * through onDialogButtonClicked, which dispatches on the message code or error id.
 */
package app.setting2

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.service.DownloadService
import app.dialog.DialogAction
import app.model.ThrowableCustom
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import licenseview.LicenseView
import app.login.LogoutPresenter
import passcode.PassCodeResult
import passcode.PassCodeType
import app.usecase2.FetchSafeSearchStatusUseCase
import app.setting.AppInfoViewHolder
import app.setting.DownloadViewHolder
import app.setting.OtherViewHolder
import app.setting.DisplayViewHolder
import app.setting.SettingItem
import app.setting.LicenseSettingViewHolder
import app.setting.NotifyViewHolder
import app.setting.ShelfSettingViewHolder
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.DarkModeSwitchUseCase
import app.usecase.ErrorMessageUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.InitializeApplicationUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MigrationUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RequestPermissionUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase.MigrationState
import app.usecase.Sdk30MigrationUseCase
import app.usecase.Sdk30StorageCheckUseCase
import app.usecase.StorageFreeSpaceUseCase
import app.usecase.SyncShelfListUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.usecase.UpdateNotificationSettingUseCase
import app.usecase.UpdateSafeSearchUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils

/**
 * buildSettingItems must run before any method that looks up a row: those methods cast
 * firstOrNull's result to a non-null row type and throw when that row is absent.
 */
class SettingPresenter(
    private val view: SettingFragment,
    private val checkNowLoggedInUseCase: CheckNowLoggedInUseCase,
    private val displayLocalSettingUseCase: DisplayLocalSettingUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val darkModeSwitchUseCase: DarkModeSwitchUseCase,
    private val fetchSafeSearchStatusUseCase: FetchSafeSearchStatusUseCase,
    private val updateSafeSearchUseCase: UpdateSafeSearchUseCase,
    private val getStorageFreeSpaceUseCase: StorageFreeSpaceUseCase,
    private val syncShelfUseCase: SyncShelfListUseCase,
    private val logoutPresenter: LogoutPresenter,
    private val initializeApplicationUseCase: InitializeApplicationUseCase,
    private val updateNotificationSettingUseCase: UpdateNotificationSettingUseCase,
    private val sdk30StorageCheckUseCase: Sdk30StorageCheckUseCase,
    private val sdk30CheckMigrationConfirmUseCase: Sdk30CheckMigrationConfirmUseCase,
    private val requestPermissionUseCase: RequestPermissionUseCase,
    private val displayErrorDialogUseCase: ErrorMessageUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    /**
     * Holds the subscriptions this presenter starts. onDestroy clears it. The abort-download
     * poller in onDialogButtonClicked uses a separate local container.
     */
    private val disposables = CompositeDisposable()

    /**
     * Records the isEnable argument whenever handleStoragePermission reaches the ShowDialog state.
     */
    private var storageDialogFlag: Boolean = false

    /**
     * Set while a next-volume notification update is in flight, so a second toggle is ignored. It
     * is cleared on success, or when the error dialog tagged with id 500 is answered.
     */
    private var notificationNewInProgress: Boolean = false

    /**
     * Same guard for the store notification. It is cleared on success or through the dialog tagged
     * with id 502.
     */
    private var notificationStoreInProgress: Boolean = false

    /**
     * True from a manual syncShelf until shelfSyncDone. It makes a rebuilt shelf row show
     * progress. It also makes shelfSyncDone report the sync error, so a sync finishing with no
     * manual request shows no error dialog.
     */
    private var shelfSyncPending: Boolean = false

    /**
     * Cleared when a dialog carrying error id 501 is answered.
     */
    private var notificationNextVolumeInProgress: Boolean = false

    /**
     * Null until startSyncTimer first creates a timer. After that, each rebuild made while safe
     * search is not mutable cancels the old timer and replaces it.
     */
    private var syncTimer: Timer? = null

    /**
     * Stops handleStoragePermission from stacking a second N0075 dialog. It is saved in the
     * Bundle, so the guard survives recreation of the screen.
     */
    private var sdk30DialogShowing: Boolean = false

    /**
     * Reported by isProcessing. True from logout until its observable delivers a response or an
     * error.
     */
    private var logoutInProgress: Boolean = false

    /**
     * Set by the dialog branch that calls finishAndRemoveTask. onDestroy then kills the process.
     */
    private var processKillRequested: Boolean = false

    /**
     * The single list instance handed to view.submitList. Row methods change its elements in place
     * and pass their index as the adapter position, so the order here has to match what the
     * adapter shows.
     */
    private val settingItems = ArrayList<SettingItem>()

    companion object {
        // Bundle key used by saveState and onRestoreState for sdk30DialogShowing.
        private const val KEY_SDK30_DIALOG = "key_sdk30_dialog_showing_setting"
        // Serves as both the first delay and the repeat period of SyncTimerTask, so the first poll
        // comes 30 seconds after the timer starts.
        private const val SYNC_INTERVAL_MS = 30_000L
    }

    // Re-fetches the safe search status once it has become available.
    private inner class SyncTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread. refreshDisplayStatus subscribes on io and handles the
         * result on the main thread, so the list is only touched there.
         */
        override fun run() {
            if (displayLocalSettingUseCase.isSafeSearchMutable()) {
                refreshDisplayStatus()
            }
        }
    }

    /**
     * True while safe search cannot be changed. It decides whether the poll timer runs and whether
     * a logged-in user gets a display row at all.
     */
    private fun isDisabled(): Boolean = !displayLocalSettingUseCase.isSafeSearchMutable()

    fun openAppStoreUrl() {
        view.openUrl("https://play.google.com/store/apps/details?id=com.example.bookstore")
    }

    /**
     * Like the other entries reachable in both states, this sends a separate YET_LOGIN analytics
     * event when the user is logged out.
     */
    fun openOssLicense() {
        view.showHtmlPage(LicenseView.LicenseHtmlType.OpenSource)
        if (checkNowLoggedInUseCase.isLoggedIn()) {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_LICENSE_OSS)
        } else {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_LICENSE_OSS)
        }
    }

    fun showDetail() {
        view.showSettingDetailScreen()
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_SHOW_DETAIL)
    }

    fun showNoticeDialog() {
        view.showDialog(DialogComponent.build("N0078"))
    }

    /**
     * Rebuilds every row from the stored settings and submits the same list instance. It then
     * handles the logged-out coach mark and footer and restarts the safe search timer.
     */
    fun buildSettingItems() {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.SETTING)
        if (settingItems.isNotEmpty()) {
            settingItems.clear()
        }
        // Keeps a manual sync marked pending only while the use case still reports syncing, so the
        // rebuilt shelf row shows progress just in that case.
        if (shelfSyncPending) {
            shelfSyncPending = syncShelfUseCase.isSyncing()
        }
        val isLoggedIn = checkNowLoggedInUseCase.isLoggedIn()
        // Rows are added in this fixed order: shelf, display, download storage, notification,
        // other, app info, license. addDisplayItem may add nothing; refreshDisplayStatus later
        // inserts the row by sorting on type order.
        addShelfItem(isLoggedIn)
        addDisplayItem(isLoggedIn)
        addStorageItem(isLoggedIn)
        addNotificationItem(isLoggedIn)
        settingItems.add(OtherViewHolder.SettingOtherItemType(isLoggedIn))
        val version = displayLocalSettingUseCase.getApplicationVersion()
        settingItems.add(
            AppInfoViewHolder.SettingAppInfoItemType(
                isLoggedIn,
                view.getString(R.string.garrano_setting_app_version_format, version),
            ),
        )
        settingItems.add(LicenseSettingViewHolder.SettingLicenseItemType(isLoggedIn))
        view.submitList(settingItems)
        // The coach mark is marked done right after it is shown, so it is not shown again on a
        // later rebuild.
        if (!isLoggedIn) {
            val id = ManageCoachMarkUseCase.CoachMarkId.SETTING
            if (manageCoachMarkUseCase.isNeeded(id)) {
                view.showCoachMark(id)
                manageCoachMarkUseCase.done(id)
            }
        }
        // Only logged-out users get the footer click handler.
        if (!isLoggedIn) {
            view.bindFooterClick()
        }
        startSyncTimer()
    }

    /**
     * Polls only while safe search is not mutable. Cancelling first keeps a single timer alive
     * when the list is rebuilt. refreshDisplayStatus cancels the timer once it updates or adds the
     * display row.
     */
    private fun startSyncTimer() {
        if (isDisabled()) {
            syncTimer?.cancel()
            syncTimer = Timer()
            syncTimer?.schedule(SyncTimerTask(), SYNC_INTERVAL_MS, SYNC_INTERVAL_MS)
        }
    }

    /**
     * Ends the SETTING performance trace that buildSettingItems starts. syncTimer itself is
     * cancelled in onDestroy and refreshDisplayStatus.
     */
    fun syncTimerStop() {
        monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.SETTING)
    }

    fun onCloseTutorial() {
        if (checkNowLoggedInUseCase.isLoggedIn()) {
            return
        }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_CLOSE_TUTORIAL)
    }

    fun isProcessing(): Boolean = logoutInProgress

    fun isDarkMode(): Boolean = darkModeSwitchUseCase.isDarkModeEnabled()

    /**
     * Returns whatever the use case returns for the save.
     */
    fun toggleDarkMode(isChecked: Boolean): Boolean =
        darkModeSwitchUseCase.saveDarkModeEnabled(isChecked)

    /**
     * Stores the follow-device-settings choice, not the dark mode flag itself.
     */
    fun applyDarkMode(isDark: Boolean) {
        darkModeSwitchUseCase.saveDarkModeFollowDeviceSettingsEnabled(isDark)
    }

    /**
     * Same check as at the end of buildSettingItems. onRestoreState calls it on a fresh start.
     */
    fun showSettingCoachMark() {
        if (!checkNowLoggedInUseCase.isLoggedIn()) {
            val id = ManageCoachMarkUseCase.CoachMarkId.SETTING
            if (manageCoachMarkUseCase.isNeeded(id)) {
                view.showCoachMark(id)
                manageCoachMarkUseCase.done(id)
            }
        }
    }

    /**
     * Handles the end of a shelf sync: sets the last-sync text and clears progress on the shelf
     * row. The stored sync error is shown only for a sync this screen started, and the pending
     * flag is cleared either way.
     */
    fun shelfSyncDone() {
        val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
            as ShelfSettingViewHolder.SettingShelfItemType
        val position = settingItems.indexOf(shelfItem)
        shelfItem.lastSyncTime = getLastSyncTimeText()
        if (shelfSyncPending) {
            syncShelfUseCase.getSyncError()?.let { throwable ->
                view.showApiErrorDialog(throwable, buttonStringId = R.string.dialog_button_ok)
            }
        }
        shelfSyncPending = false
        shelfItem.isSyncProgress = false
        view.notifySettingItemChanged(position)
    }

    /**
     * Saves the setting and updates the row object without calling notifySettingItemChanged.
     */
    fun setAutoSyncEnabled(isEnabled: Boolean) {
        updateLocalSettingUseCase.setAutoSyncEnabled(isEnabled)
        val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
            as ShelfSettingViewHolder.SettingShelfItemType
        shelfItem.isAutoSync = isEnabled
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_ENABLE_AUTO_SYNC)
    }

    fun setStartAppDownload(isEnable: Boolean) {
        updateLocalSettingUseCase.setMoveToShelf(isEnable)
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_ENABLE_START_APP_DOWNLOAD)
    }

    /**
     * The progress is hidden for any result. Only a successful UNLOCK or LOCK_SHELF passcode turns
     * the shelf switch on and refreshes the header; any other result leaves the row unchanged.
     */
    fun onUnlockResult(result: PassCodeResult, viewType: PassCodeType) {
        (view.activity as? ShelfActivity)?.hideProgressAsync()
        if (result == PassCodeResult.SUCCESS &&
            (viewType == PassCodeType.UNLOCK || viewType == PassCodeType.LOCK_SHELF)
        ) {
            val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
                as ShelfSettingViewHolder.SettingShelfItemType
            val position = settingItems.indexOf(shelfItem)
            shelfItem.isShelfLock = true
            view.notifySettingItemChanged(position)
            view.refreshHeader()
        }
    }

    /**
     * Runs again after sdk30StorageCheckUseCase.checkContentsFileExists() in the NeedStorageCheck branch, so it relies
     * on run() moving the state away from NeedStorageCheck.
     */
    fun handleStoragePermission(isEnable: Boolean = true, isManualAdd: Boolean = false) {
        // States not listed here fall to the empty else branch and do nothing.
        when (sdk30CheckMigrationConfirmUseCase.check()) {
            MigrationState.ShowDialog -> {
                storageDialogFlag = isEnable
                // With isManualAdd, the user is asked first through the N0075 dialog, at most once
                // while sdk30DialogShowing is set. Otherwise the permission request starts at
                // once.
                if (isManualAdd) {
                    if (sdk30DialogShowing) return
                    sdk30DialogShowing = true
                    val dialog = DialogComponent.build("N0075")
                    view.showDialog(dialog)
                } else {
                    requestStoragePermission()
                }
            }
            MigrationState.NeedStorageCheck -> {
                // Below Android 13 the file check needs the storage permission. If the permission
                // is missing, the view requests it and this method is not re-entered here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (requestPermissionUseCase.isStoragePermissionGranted()) {
                        sdk30StorageCheckUseCase.checkContentsFileExists()
                        handleStoragePermission(isEnable, isManualAdd)
                    } else {
                        view.requestPermissions(
                            arrayOf(requestPermissionUseCase.getPermissionStorage()),
                        )
                    }
                } else {
                    // From Android 13 on, the file check runs without asking for a permission.
                    sdk30StorageCheckUseCase.checkContentsFileExists()
                    handleStoragePermission(isEnable, isManualAdd)
                }
            }
            MigrationState.None -> {
                // With isEnable false, as when called from onRestoreState, this state does
                // nothing.
                if (isEnable) {
                    // The storage repository is initialised with the application context before
                    // either migration path runs.
                    GarranoApplication.getGlobalContext()?.let {
                        StorageRepositoryImpl.init(it)
                    }
                    // Storage is fine once no book of the old SD layout is left to move.
                    val isStorageOK = !sdk30StorageCheckUseCase.checkSdk29UpdateExternalFileExists()
                    if (isStorageOK) {
                        showSdk30MigrationDialog()
                    } else {
                        runStorageMigration()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Storage can be used: the migration dialog of the storage (BaseMigrationFragment) takes over.
     */
    private fun showSdk30MigrationDialog() {
        view.showSdk30MigrationDialog()
    }

    /**
     * On Android 13 and later the migration dialog opens directly. Below that, the dialog opens
     * only when permission is already granted; otherwise the view is asked to request it.
     */
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (requestPermissionUseCase.isStoragePermissionGranted()) {
                showSdk30MigrationDialog()
            } else {
                view.requestPermissions(
                    arrayOf(requestPermissionUseCase.getPermissionStorage()),
                )
            }
        } else {
            showSdk30MigrationDialog()
        }
    }

    fun openMarketPage() {
        view.openMarket("market://details?id=com.example.bookstore")
        if (checkNowLoggedInUseCase.isLoggedIn()) {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_CONFIRM)
        } else {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_CONFIRM)
        }
    }

    fun openChangePasscode() {
        view.showPassCodeDialog(PassCodeType.CHANGE_PASS_CODE)
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_CHANGE_PASSCODE)
    }

    /**
     * Ignores toggles while an earlier update is in flight, and then sends no analytics either. An
     * error shows a dialog tagged with id 500; onDialogButtonClicked uses that id to reset the
     * switch from stored settings and clear the guard.
     */
    fun setNotificationNew(isEnabled: Boolean) {
        if (notificationNewInProgress) return
        notificationNewInProgress = true
        updateNotificationSettingUseCase.setNextVolumeNotify(isEnabled)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { clearNotificationNewFlag() },
                { error -> view.showApiErrorDialog(error, messageId = 500) },
            ).also { disposables.add(it) }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_NOTIFICATION_NEW)
    }

    /**
     * The screen-name event is sent only on Android 8.0 and later, and only while the fragment has
     * an activity.
     */
    fun openNotificationSoundSettings() {
        view.openNotificationSettings()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.activity?.let { activity ->
                firebaseAnalyticsUseCase.sendScreenName(
                    activity,
                    "1030210075",
                    "android.settings.APP_NOTIFICATION_SETTINGS",
                )
            }
        }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_NOTIFICATION_SOUND)
    }

    fun openDrmLicense() {
        view.showHtmlPage(LicenseView.LicenseHtmlType.ReaderKit)
        if (checkNowLoggedInUseCase.isLoggedIn()) {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_LICENSE_DRM)
        } else {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_LICENSE_DRM)
        }
    }

    fun openEditRecommend() {
        view.showSettingRecommendScreen()
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_EDIT_RECOMMEND)
    }

    fun openEditFollowTitle() {
        view.showSeriesFollowScreen()
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_EDIT_FOLLOW_TITLE)
    }

    fun openDownloadNetwork() {
        view.showSettingNetworkScreen()
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_DOWNLOAD_NETWORK)
    }

    /**
     * Appends query parameters to the FAQ base URL with the error code left empty. For example,
     * version 1.2.0 and screen id S1 give the suffix
     * "&did=lbs_A00_sidemenu_help&appVer=1.2.0&screenId=S1&errorCode=".
     */
    fun openHelp() {
        val appVersionString = "&appVer=" + displayLocalSettingUseCase.getApplicationVersion()
        val screenIdString = "&screenId=" + view.getDefaultScreenId()
        val errorIdString = "&errorCode="
        val didString = "&did=lbs_A00_sidemenu_help" + appVersionString + screenIdString + errorIdString
        val baseHelpUrl = displayLocalSettingUseCase.getFaqUrl()
        view.openUrl("$baseHelpUrl$didString")
        if (checkNowLoggedInUseCase.isLoggedIn()) {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_HELP)
        } else {
            analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_HELP)
        }
    }

    /**
     * Uses the same in-flight guard as setNotificationNew. Errors carry id 502, which
     * onDialogButtonClicked uses to restore the store switch and reset this flag.
     */
    fun setNotificationStore(isEnabled: Boolean) {
        if (notificationStoreInProgress) return
        notificationStoreInProgress = true
        updateNotificationSettingUseCase.setStoreNotify(isEnabled)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { storeNotifyInProgressReset() },
                { e -> view.showApiErrorDialog(e, messageId = 502) },
            ).also { disposables.add(it) }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_NOTIFICATION_STORE)
    }

    private fun storeNotifyInProgressReset() {
        this.notificationStoreInProgress = false
    }

    /**
     * Redraws only the notification row's store switch from stored settings.
     * fetchNotificationSettings calls it on completion.
     */
    private fun refreshStoreNotifyItem() {
        val storeNotifyItem = settingItems.firstOrNull { it is NotifyViewHolder.SettingNotifyItemType }
            as NotifyViewHolder.SettingNotifyItemType
        val position = settingItems.indexOf(storeNotifyItem)
        storeNotifyItem.isStoreNotify = displayLocalSettingUseCase.isStoreNotify()
        view.notifySettingItemChanged(position)
    }

    fun logLoginEvent(): AnalyticsEventName = analyticsEventUseCase.send(AnalyticsEventName.SETTING_YET_LOGIN_LOGIN)

    /**
     * The unchecked cast throws unless the fragment's activity is a ShelfActivity.
     */
    fun closeShelf() {
        val activity = view.activity as ShelfActivity
        activity.finishShelf()
    }

    /**
     * Turns the shelf switch off in the row only; the stored lock setting is not changed here.
     */
    fun disableShelfItem() {
        val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
            as ShelfSettingViewHolder.SettingShelfItemType
        val position = settingItems.indexOf(shelfItem)
        shelfItem.isShelfLock = false
        view.notifySettingItemChanged(position)
    }

    /** The shelf row's switch as addShelfItem reads it: on while the shelf is open. */
    fun refreshShelfItem() {
        val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
            as ShelfSettingViewHolder.SettingShelfItemType
        shelfItem.isShelfLock = !displayLocalSettingUseCase.isShelfLock()
        view.notifySettingItemChanged(settingItems.indexOf(shelfItem))
    }

    /**
     * Same cast requirement as closeShelf.
     */
    private fun hideShelfProgress() {
        val activity = view.activity as ShelfActivity
        activity.hideProgressAsync()
    }

    /**
     * Passing false stores the setting at once, turns the row off and resets the header, without
     * an adapter redraw. Passing true opens the UNLOCK passcode dialog, whose outcome arrives in
     * onUnlockResult. Analytics is sent in both cases.
     */
    fun setShelfUnlock(setShelfUnlock: Boolean) {
        if (!setShelfUnlock) {
            updateLocalSettingUseCase.setShelfLocked(setShelfUnlock)
            val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
                as ShelfSettingViewHolder.SettingShelfItemType
            shelfItem.isShelfLock = false
            view.resetHeader()
        } else {
            view.showPassCodeDialog(PassCodeType.UNLOCK)
        }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_UNLOCK_SHELF)
    }

    /**
     * Marks the sync pending and shows progress before starting a manual sync of titles and items.
     * The success callback does nothing: the row is finished in shelfSyncDone, and errors go to
     * acceptAutoSyncResult.
     */
    fun syncShelf() {
        val shelfItem = settingItems.firstOrNull { it is ShelfSettingViewHolder.SettingShelfItemType }
            as ShelfSettingViewHolder.SettingShelfItemType
        val position = settingItems.indexOf(shelfItem)
        shelfSyncPending = true
        shelfItem.isSyncProgress = true
        view.notifySettingItemChanged(position)
        syncShelfUseCase.syncShelf(
            SyncShelfListUseCase.SyncMode.MANUAL,
            SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM,
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                { acceptAutoSyncResult(it) },
            ).also { disposables.add(it) }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_SYNC_SHELF)
    }

    /**
     * lastSyncTime is empty when no positive sync time is stored. isSyncProgress copies the
     * pending flag that buildSettingItems refreshed just before.
     */
    fun addShelfItem(isLoggedIn: Boolean) {
        val shelfItem = ShelfSettingViewHolder.SettingShelfItemType(
            isLogin = isLoggedIn,
            // The switch is on while the shelf is open: setShelfLocked(true) unlocks the shelf
            // after the passcode, and isShelfLock() is true while it is locked.
            isShelfLock = !displayLocalSettingUseCase.isShelfLock(),
            isAutoSync = displayLocalSettingUseCase.isAutoSync(),
            lastSyncTime = getLastSyncTimeText(),
            isSyncProgress = shelfSyncPending,
        )
        settingItems.add(shelfItem)
    }

    /**
     * Chooses the message code. With both codes, ErrorCodeMapper combines them. Otherwise the
     * error message use case maps resultCode, falling back to an empty string when there is no
     * activity or no resultCode. Codes starting with N, C or E go to a DialogComponent; any other
     * code, an empty one included, shows the logout failure dialog.
     */
    private fun showResultError(resultCode: Int?, coreApiCode: Int?) {
        val resultErrorCode = if (coreApiCode != null && resultCode != null) {
            ErrorCodeMapper.mapErrorCode(coreApiCode, resultCode)
        } else {
            view.activity?.let {
                resultCode?.let { code -> displayErrorDialogUseCase.getErrorMessage(it, code) }
                    ?: ""
            } ?: ""
        }
        if (resultErrorCode.startsWith("N") ||
            resultErrorCode.startsWith("C") ||
            resultErrorCode.startsWith("E")
        ) {
            // The raw codes are passed in base 16 with no prefix; coreApiCode 255 becomes "ff".
            val csOption = if (coreApiCode != null) {
                Integer.toString(coreApiCode, 16)
            } else {
                null
            }
            val edOption = if (resultCode != null) {
                Integer.toString(resultCode, 16)
            } else {
                null
            }
            val dialog = DialogComponent.build(
                code = resultErrorCode,
                csOption = csOption,
                edOption = edOption,
            )
            view.showDialog(dialog)
        } else {
            // Builds the detail line for the fallback dialog. With both codes present they are
            // OR-ed before hex formatting, so resultCode 0x10 and coreApiCode 0x3 give "   E13".
            // With neither code present the detail is null.
            val message =
                if (resultCode != null && coreApiCode != null) {
                    "   E" + Integer.toHexString(resultCode or coreApiCode)
                } else if (coreApiCode != null) {
                    "   E" + Integer.toHexString(coreApiCode)
                } else if (resultCode != null) {
                    "   E" + Integer.toHexString(resultCode)
                } else {
                    null
                }

            // onDialogButtonClicked answers this dialog's message id by calling logout() again.
            view.showDialog(
                BookDialogFragment.create(
                    BookDialogFragment.DialogText.Resource(
                        R.string.garrano_setting_detail_dialog_message_logout_failure,
                    ),
                    BookDialogFragment.DialogText.Plain(resultErrorCode),
                    BookDialogFragment.DialogText.Resource(R.string.dialog_button_retry),
                    BookDialogFragment.DialogText.Resource(R.string.dialog_button_cancel),
                    false,
                    R.string.garrano_setting_detail_dialog_message_logout_failure,
                    message,
                ),
            )
        }
    }

    /**
     * Marks a logout as running and runs logoutPresenter's observable on io. On success with a
     * reload intent, it records the logged-out state, calls setShelfLocked(false) and launches the
     * intent: from the fragment when attached, otherwise through ShelfActivity. Failures reach
     * showResultError only while the fragment is attached.
     */
    fun logout() {
        logoutInProgress = true
        val observable = logoutPresenter.logoutForFragment(view, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe(
            { response ->
                logoutInProgress = false
                if (response.isSuccess()) {
                    // A successful response without a reload intent ends here and leaves the
                    // logged-in state untouched.
                    val intent = response.getReloadIntent() ?: return@subscribe
                    checkNowLoggedInUseCase.setLoggedOut(true)
                    updateLocalSettingUseCase.setShelfLocked(false)
                    if (view.isAdded) {
                        view.startActivity(intent)
                    } else {
                        (view.activity as? ShelfActivity)?.openIntent(intent, true)
                    }
                } else {
                    if (view.isAdded) {
                        showResultError(response.code, null)
                    }
                }
            },
            { error ->
                logoutInProgress = false
                LogUtils.printError(error)
                if (view.isAdded) {
                    // The codes come from the error's cause. A cause of any other type shows the
                    // failure dialog with no codes.
                    val cause = error.cause
                    when (cause) {
                        is ThrowableCustom -> {
                            showResultError(cause.resultCode, cause.apiCode)
                        }
                        is ServerApiException -> {
                            showResultError(cause.resultCode, cause.apiCode)
                        }
                        else -> {
                            showResultError(null, null)
                        }
                    }
                }
            },
        ).also {
            disposables.add(it)
        }
    }

    /**
     * Restores the dialog guard first so the handleStoragePermission call below sees it. For a
     * logged-in user whose ShelfActivity has not set its tablet flag, the flag is set and the
     * storage check runs once with isEnable false. That run can show N0075 or request permission
     * but does nothing in the None state. Otherwise the coach mark is considered only on a fresh
     * start.
     */
    fun onRestoreState(savedInstanceState: Bundle?) {
        val activity = view.activity as? ShelfActivity
        sdk30DialogShowing = savedInstanceState?.getBoolean(KEY_SDK30_DIALOG) ?: false
        if (checkNowLoggedInUseCase.isLoggedIn() && activity != null && !activity.isTabletFlagged()) {
            activity.setTabletFlag(true)
            handleStoragePermission(isEnable = false, isManualAdd = true)
        } else if (savedInstanceState == null) {
            showSettingCoachMark()
        }
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean(KEY_SDK30_DIALOG, sdk30DialogShowing)
    }

    /**
     * Fetches safe search availability on io and handles it on the main thread. If the display row
     * exists, it is updated and redrawn. If it is missing and safe search has become mutable, the
     * row is added and the list is sorted back into type order before resubmitting. The timer is
     * cancelled only in these two cases; otherwise it keeps polling. Errors are only logged.
     */
    private fun refreshDisplayStatus() {
        fetchSafeSearchStatusUseCase.fetchSafeSearchStatusEnable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(
                { isEnable ->
                    val displayItem =
                        settingItems.firstOrNull { item ->
                            item is DisplayViewHolder.SettingDisplayItemType
                        } as DisplayViewHolder.SettingDisplayItemType?
                    if (displayItem != null) {
                        val position = settingItems.indexOf(displayItem)
                        displayItem.isDisplayDarkMode = true
                        displayItem.isSafeSearch = isEnable
                        view.notifySettingItemChanged(position)
                        this.syncTimer?.cancel()
                    } else if (!isDisabled()) {
                        addDisplayItem(checkNowLoggedInUseCase.isLoggedIn())
                        settingItems.sortBy { item -> item.type.order }
                        view.submitList(settingItems)
                        this.syncTimer?.cancel()
                    }
                },
                { error ->
                    acceptDisplayError(error)
                },
            ).also { disposables.add(it) }
    }

    /**
     * A logged-in user gets no row while safe search is not mutable. A logged-out user always gets
     * one; in that case the safe search value shows as true and no live status is fetched.
     */
    private fun addDisplayItem(isLoggedIn: Boolean) {
        if (isDisabled() && isLoggedIn) return
        val isDisplayDark = darkModeSwitchUseCase.isDarkModeEnabled()
        val isDeviceDark = darkModeSwitchUseCase.isDarkModeFollowDeviceSettingsEnabled()
        val isSafeSearchEnable = displayLocalSettingUseCase.isSafeSearchEnable()
        val isSafeSearchMutable = displayLocalSettingUseCase.isSafeSearchMutable()
        // The second argument is always false here. The fifth argument is the stored safe search
        // value only when it can be changed.
        val displayItem = DisplayViewHolder.SettingDisplayItemType(
            isLoggedIn,
            false,
            isDisplayDark,
            isDeviceDark,
            if (isSafeSearchMutable) isSafeSearchEnable else true,
            isSafeSearchMutable,
        )
        settingItems.add(displayItem)
        if (isSafeSearchMutable) {
            refreshDisplayStatus()
        }
    }

    private fun acceptDisplayError(t: Throwable) {
        LogUtils.logMessage(t.toString())
    }

    /**
     * The row reports external storage only when a card is mounted and the stored storage type
     * equals 1; otherwise it reports internal. The free-space text is for whichever location was
     * chosen.
     */
    fun addStorageItem(isLoggedIn: Boolean) {
        val isMounted = getStorageFreeSpaceUseCase.isExternalStorageMounted()
        val storageType = if (isMounted &&
            displayLocalSettingUseCase.getStorageType() == 1
        ) {
            DownloadViewHolder.DownloadStorageLocation.External
        } else {
            DownloadViewHolder.DownloadStorageLocation.Internal
        }
        val storageFreeSpace = if (storageType == DownloadViewHolder.DownloadStorageLocation.External) {
            view.getString(
                R.string.garrano_setting_storage_free_format,
                getStorageFreeSpaceUseCase.getExternalStorageFreeSpace(),
            )
        } else {
            view.getString(
                R.string.garrano_setting_storage_free_format,
                getStorageFreeSpaceUseCase.getInternalStorageFreeSpace(),
            )
        }
        val isDownloadOnWifi = displayLocalSettingUseCase.isOnlyWifiNetwork()
        val downloadItem = DownloadViewHolder.DownloadItem(
            isLogin = isLoggedIn,
            downloadStorageLocation = storageType,
            storageFreeSpace = storageFreeSpace,
            isDownloadOnWifi = isDownloadOnWifi,
            isMountedSdCard = isMounted,
            isMoveToShelf = displayLocalSettingUseCase.isMoveToShelf(),
        )
        settingItems.add(downloadItem)
    }

    /**
     * Returns an empty string when the stored time is zero or negative. Otherwise it formats the
     * time with the pattern yyyy/MM/dd HH:mm, in the Japan locale and the device's default time
     * zone, into the resource string.
     */
    fun getLastSyncTimeText(): String {
        val lastSyncMillis: Long = displayLocalSettingUseCase.getLastSyncDateOfShelf()
        return if (lastSyncMillis > 0) {
            val lastSyncDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN)
            val lastSyncDateString =
                lastSyncDateFormat.format(lastSyncMillis)
            view.getString(R.string.garrano_setting_last_shelf_sync_time, lastSyncDateString)
        } else {
            ""
        }
    }

    /**
     * Disposes subscriptions and stops the timer before a requested process kill. The container
     * is cleared, not disposed: the fragment keeps this presenter while a screen of its tab hides
     * its view, and the view that comes back subscribes again (a logout among them).
     */
    fun onDestroy() {
        disposables.clear()
        syncTimer?.cancel()
        if (processKillRequested) {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * Runs setNotificationSettingIfNeed on the computation scheduler and then redraws the store
     * switch. Errors are only logged, wrapped under the label SettingPresenter#onCreate.
     */
    fun fetchNotificationSettings() {
        updateNotificationSettingUseCase.setNotificationSettingIfNeed()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe(
                { refreshStoreNotifyItem() },
                { error -> acceptNotifyNewResult(error) },
            ).also { disposables.add(it) }
    }

    private fun acceptAutoSyncResult(t: Throwable?) {
        if (t != null) {
            t.message == "auto sync is executing"
        }
    }

    private fun acceptNotifyNewResult(t: Throwable) {
        LogUtils.printError(Throwable("SettingPresenter#onCreate", t))
    }

    private fun acceptAbortError(t: Throwable) {
        LogUtils.printError(t)
    }

    private fun clearNotificationNewFlag() {
        notificationNewInProgress = false
    }

    /**
     * Needs an attached context; when the fragment is detached nothing runs. The callback shows a
     * dialog with the returned message code only for a failure that was not cancelled, and
     * progress reports are ignored.
     */
    private fun runStorageMigration() {
        val context = view.context
        if (context != null) {
            Sdk30MigrationUseCase(context, firebaseParam).execute(
                object : MigrationUseCase.Callback {
                    override fun onComplete(
                        isSuccess: Boolean,
                        messageCode: String,
                        isCanceled: Boolean,
                        e: Throwable?,
                    ) {
                        if (!isSuccess && !isCanceled) {
                            view.showDialog(DialogComponent.build(messageCode))
                        }
                    }

                    override fun onProgress(current: Int, total: Int) {}
                },
                true,
            )
        }
    }

    /**
     * Initialises the storage repository first. The file save screen opens only when external
     * storage is mounted; otherwise the C0020 dialog carries the screen id and call-site fields.
     * Analytics is sent either way.
     */
    fun chooseDownloadStorage() {
        GarranoApplication.getGlobalContext()?.let { StorageRepositoryImpl.init(it) }
        if (getStorageFreeSpaceUseCase.isExternalStorageMounted()) {
            view.showFileSaveScreen()
        } else {
            val dialog = DialogComponent.build(
                code = "C0020",
                pageId = view.getEventScreenId(),
                objectId = "SettingPresenter",
                event = "onClickFileSaveStorage",
                lineNumber = 238,
            )
            view.showDialog(dialog)
        }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_DOWNLOAD_TO)
    }

    /**
     * Logged-out users get every switch off and no fetch. Logged-in users see the stored values,
     * and fetchNotificationSettings then redraws the store switch.
     */
    fun addNotificationItem(isLoggedIn: Boolean) {
        val notificationItem = NotifyViewHolder.SettingNotifyItemType(
            isLogin = isLoggedIn,
            isNextVolumeNotify = if (isLoggedIn) displayLocalSettingUseCase.isNextVolumeNotify() else false,
            isSaleNotify = if (isLoggedIn) displayLocalSettingUseCase.isSaleNotify() else false,
            isStoreNotify = if (isLoggedIn) displayLocalSettingUseCase.isStoreNotify() else false,
        )
        settingItems.add(notificationItem)
        if (isLoggedIn) {
            fetchNotificationSettings()
        }
    }

    /**
     * closeShelf runs first and needs a ShelfActivity. On success the shelf progress is hidden; on
     * error acceptSaveSafeSearchError takes over.
     */
    fun setSafeSearchEnabled(isEnabled: Boolean) {
        closeShelf()
        updateSafeSearchUseCase.updateSafeSearch(isEnabled)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { hideShelfProgress() },
                { acceptSaveSafeSearchError(it) },
            ).also { disposables.add(it) }
        analyticsEventUseCase.send(AnalyticsEventName.SETTING_ENABLE_SAFE_SEARCH)
    }

    /**
     * Shows the error, then resets the safe search switch from stored settings and hides the shelf
     * progress.
     */
    private fun acceptSaveSafeSearchError(e: Throwable) {
        LogUtils.logMessage(e.toString())
        view.showApiErrorDialog(e)
        val isSafeSearchEnable = displayLocalSettingUseCase.isSafeSearchEnable()
        val displayItem = settingItems.firstOrNull { it is DisplayViewHolder.SettingDisplayItemType }
            as DisplayViewHolder.SettingDisplayItemType
        val position = settingItems.indexOf(displayItem)
        displayItem.isSafeSearch = isSafeSearchEnable
        view.notifySettingItemChanged(position)
        (view.activity as? ShelfActivity)?.hideProgressAsync()
    }

    /**
     * Dispatches on msgCode first. For any other code, it dispatches on the error id that
     * ErrorCodeMapper extracts from the bundle; ids 500 and 502 match the messageId values passed
     * by the notification setters. Call-site details are given to firebaseParam before
     * dispatching.
     */
    fun onDialogButtonClicked(
        msgCode: Int,
        event: DialogAction?,
        isLastItem: Boolean,
        bundle: Bundle?,
    ) {
        firebaseParam.setCallMethod("SettingPresenter", "onDialogButtonClicked", 668)
        when {
            msgCode == R.string.garrano_setting_detail_dialog_message_logout_failure -> {
                logout()
            }
            // Each of these codes acts only for the listed DialogAction; other buttons do nothing.
            msgCode == 73512272 -> {
                if (event == DialogAction.LOGOUT) {
                    logout()
                }
            }
            msgCode == 73512273 -> {
                if (event == DialogAction.EXECUTE) {
                    handleStoragePermission()
                }
            }
            // Abort-all path. It closes the shelf, cancels syncs and broadcasts
            // BROADCAST_DL_ABORT_ALL. It then polls every 50 ms on the main thread until
            // DownloadService reports it is not running, and then reinitialises the application,
            // hides progress and shows N0005.
            msgCode == 73512274 -> {
                if (event == DialogAction.EXECUTE) {
                    closeShelf()
                    syncShelfUseCase.cancelAll()
                    view.context?.sendBroadcast(Intent("BROADCAST_DL_ABORT_ALL"))
                    // This local container shadows the field, so the poller sits outside the
                    // presenter's disposables and stops only through the dispose call in its own
                    // callback.
                    val disposables = CompositeDisposable()
                    // Polls until the download service has stopped.
                    val interval = Observable.interval(50L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                if (!DownloadService.isRunning()) {
                                    initializeApplicationUseCase.initializeApplication()
                                    hideShelfProgress()
                                    val finishDialog = DialogComponent.build("N0005")
                                    view.showDialog(finishDialog)
                                    disposables.dispose()
                                }
                            },
                            { error ->
                                acceptAbortError(error)
                            },
                        )
                    disposables.add(interval)
                }
            }
            // The flag is set before finishing so that a later onDestroy kills the process.
            msgCode == 73512275 -> {
                processKillRequested = true
                view.activity?.finishAndRemoveTask()
            }
            else -> {
                // Each branch redraws the matching switch from stored settings and clears the
                // in-flight flag for that id.
                when (ErrorCodeMapper.extractErrorId(bundle)) {
                    500 -> {
                        view.adapter.updateNextVolumeNotify(displayLocalSettingUseCase.isNextVolumeNotify())
                        this.notificationNewInProgress = false
                    }
                    501 -> {
                        view.adapter.updateNextVolumeNotify(displayLocalSettingUseCase.isNextVolumeNotify())
                        this.notificationNextVolumeInProgress = false
                    }
                    502 -> {
                        view.adapter.updateStoreNotify(displayLocalSettingUseCase.isStoreNotify())
                        storeNotifyInProgressReset()
                    }
                }
            }
        }
    }
}
