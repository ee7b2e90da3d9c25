/*
 * Coordinates the shelf screen for ShelfActivity. It listens for shelf lock and unlock broadcasts,
 * polls DRM initialization status, and on a fresh start runs the app launch flow on the io
 * scheduler, handling results on the main thread. The launch flow reports back through
 * shelfEventListener, whose callbacks turn use-case events into dialogs, progress updates, book
 * opening and shelf sync on the view. Dialog button clicks are routed by content ID to finishing
 * the app, opening review intents, local deauthorization or forwarding to a child fragment.
 * onCreate registers the receiver that onDestroy unregisters, so the two must be called in pairs.
 */
package com.lanretix.android.lismobookstore.scene.activity.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.sybedor.synapse.kddi.android.library.Synapse

import app.model.BookItem
import app.model.ReadingPosition

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayTitleListInAllShelfUseCase
import app.usecase.LogoutUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RatingDialogUseCase
import app.usecase.SetShelfLockStatusUseCase
import app.usecase.SyncShelfListUseCase
import app.usecase2.ExecuteAppLaunchUseCase
import app.usecase2.InitializeBookStoreUseCase
import app.usecase2.OpenReadingBookUseCase
import app.usecase2.SendLaunchFromPushEventUseCase
import app.usecase2.CrashReportingHelper

import app.util.LogUtils

import app.fragment.progress.RootFragment

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.repro.android.Repro

import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import app.dialog.DialogAction
import app.dialog.SchemePresenter
import app.constant.DrmInitStatus


/**
 * State lives in the loading and ratingShown flags and in the two disposable holders. Every screen
 * change goes through the ShelfActivity passed in as view.
 */
class ShelfActivityPresenter(
    private val view: ShelfActivity,
    private val executeAppLaunchUseCase: ExecuteAppLaunchUseCase,
    private val sendLaunchFromPushEventUseCase: SendLaunchFromPushEventUseCase,
    private val ratingDialogUseCase: RatingDialogUseCase,
    private val openReadingBookUseCase: OpenReadingBookUseCase,
    private val setShelfLockStatusUseCase: SetShelfLockStatusUseCase,
    private val initializeBookStoreUseCase: InitializeBookStoreUseCase,
    private val syncShelfListUseCase: SyncShelfListUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val schemePresenter: SchemePresenter
) {

    /**
     * Built once per presenter from the three repository objects, and getShelfState always returns
     * this same instance.
     */
    private val shelfState: ShelfActivity.TitleStore = ShelfActivity.TitleStore(
        DisplayTitleListInAllShelfUseCase(
            LoginRepositoryImpl,
            TitleRepositoryImpl,
            PreferenceRepositoryImpl
        )
    )

    /**
     * Set true just before the launch flow is subscribed, and set false again on both its success
     * and its error paths.
     */
    private var loading = false
    /**
     * Becomes true only in onRatingResult and is never reset to false. The launch flow reads it
     * through isRatingShown.
     */
    private var ratingShown = false

    /**
     * Collects the subscriptions of the launch flow and of syncShelf.
     */
    private val disposables = mutableListOf<Disposable>()

    /** The DRM status polls. onDestroy ends them; onCreate starts a new one on recreation. */
    private val polls = CompositeDisposable()

    /**
     * The two actions are checked independently. A null intent or any other action matches neither
     * check and is ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "ACTION_START_VIEWER_SHELF_UNLOCK") {
                // A missing extra counts as false, so the use case is told the shelf is not
                // locked.
                val isShelfLock =
                    intent.getBooleanExtra("KEY_IS_SHELF_LOCK", false)
                setShelfLockStatusUseCase.setShelfLock(isShelfLock)
            }
            if (intent?.action == "ACTION_START_VIEWER_SHELF_LOCK") {
                view.lockShelf()
            }
        }
    }

    /**
     * Passed to runAppStartFlow and reused by onSdk30MigrationResult, so both paths show the same
     * dialogs and open books the same way.
     */
    private val shelfEventListener = object : CrashReportingHelper {
        override fun dismissDialog() {
            view.dismissDialogAsync()
        }

        override fun hideProgress() {
            view.hideProgressAsync()
        }

        override fun showReadingBookNotFoundDialog() {
            val dialog = DialogComponent.create(
                "C0014",
                eventScreenId = view.getEventScreenId(),
                className = "ShelfActivityPresenter",
                methodName = "readingBookNotFoundHandler",
                lineNumber = 357
            )
            view.showDialog(dialog)
        }

        // Reports ratingShown as it is at the moment of the call, not as it was when the flow
        // started.
        override fun isRatingShown() = ratingShown

        override fun showBookInfoProgress() {
            view.showProgressAsync(
                true,
                view.getString(R.string.dialog_message_bookinfo_progress)
            )
        }

        // Uses the same message as showBookInfoProgress and passes the counts through unchanged.
        // For example, 3 and 10 show progress 3 of 10.
        override fun updateProgress(count: Int, total: Int) {
            view.updateProgressAsync(
                view.getString(R.string.dialog_message_bookinfo_progress),
                count,
                total
            )
        }

        // The position is only logged. Only the item reaches the view.
        override fun openBook(item: BookItem, position: ReadingPosition?) {
            LogUtils.logMessage("ShelfActivityPresenter#openReadingBookHandler item=$item position=$position")
            view.openBook(item)
        }

        override fun enableReproInAppMessages() {
            // This is null when there is no current fragment. The check below treats null like
            // false, so in-app messages are enabled unless a DialogFragment child is actually
            // found.
            val isShowingDialog =
                view.getCurrentFragment()?.childFragmentManager?.fragments?.any { it is DialogFragment }

            if (isShowingDialog != true) {
                Repro.enableInAppMessagesOnForegroundTransition(view)
            }
        }

        override fun showSdCardNotMountedDialog() {
            val dialog = DialogComponent.create(
                "C0020",
                eventScreenId = view.getEventScreenId(),
                className = "ShelfActivityPresenter",
                methodName = "sdCardNotMountedHandler",
                lineNumber = 297
            )
            view.showDialog(dialog)
        }

        override fun startShelfSync() {
            view.syncShelf()
        }

        override fun showRootHackedDialog() {
            // rootedエラーの場合
            val dialog = DialogComponent.create(
                "C0012",
                eventScreenId = view.getEventScreenId(),
                className = "ShelfActivityPresenter",
                methodName = "rootHackedHandler",
                lineNumber = 285
            )
            view.showDialog(dialog)
        }

        // Downloads are cancelled and a shelf sync starts before the dialog is shown. A null or
        // empty message falls back to the string resource.
        override fun showForceUpdateDialog(message: String?) {
            DownloadUseCase.cancelAllDownloads(view)
            syncShelf()

            val content = if (message.isNullOrEmpty()) {
                view.getString(R.string.bookapp_force_version_up_message)
            } else {
                message
            }

            val dialog = DialogComponent.create("N0020", content)
            view.showDialog(dialog)
        }
    }

    /**
     * Each call makes its own CompositeDisposable and adds it to polls, so onDestroy can stop it.
     * The poll also disposes that composite itself once the status settles. NONE and PROCESSING
     * start a 50 ms interval on the main thread. ERROR shows the dialog at once. Any other status
     * does nothing.
     */
    private fun pollInitializeStatus() {
        val disposable = CompositeDisposable().also { polls.add(it) }
        when (initializeBookStoreUseCase.getDrmInitStatus()) {
            DrmInitStatus.NONE, DrmInitStatus.PROCESSING -> {
                // Poll until initialization leaves the pending states
                disposable.add(Observable.interval(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        // Re-read on every tick. For example, if the status turns from PROCESSING
                        // to ERROR by the third tick (about 150 ms), the dialog is shown on that
                        // tick and polling stops.
                        val status = initializeBookStoreUseCase.getDrmInitStatus()
                        if (status != DrmInitStatus.NONE && status != DrmInitStatus.PROCESSING) {
                            if (status == DrmInitStatus.ERROR) {
                                showDrmErrorDialog()
                            }
                            // Disposing here stops the interval, so the error dialog is shown only
                            // once per poll.
                            disposable.dispose()
                        }
                    },
                    { throwable ->
                        LogUtils.printError(throwable)
                        // A stream error also ends the poll, and no dialog is shown.
                        disposable.dispose()
                    }
                ))
            }

            DrmInitStatus.ERROR -> showDrmErrorDialog()
            else -> Unit
        }
    }

    /**
     * Logs out on the io scheduler and hands the result to launchIntent on the main thread.
     */
    private fun logoutAndReload() {
        view.getLogoutUseCase()
            .logout(view.application)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                launchIntent(result)
            }, { throwable -> LogUtils.printError(throwable) })
    }

    /**
     * Returns whatever getEvent yields for this event type. The caller decides what to do with it.
     */
    fun sendSearchResultFilterEvent() =
        analyticsEventUseCase.getEvent(AnalyticsEvent.AnalyticsEventType.SEARCH_RESULT_FILTER)

    fun sendSearchHeaderEvent() =
        analyticsEventUseCase.getEvent(AnalyticsEvent.AnalyticsEventType.SEARCH_HEADER_SEARCH_IN_STORE)

    /**
     * Starts the reload intent only when the logout succeeded and returned an intent. If the
     * activity was destroyed while logout ran, nothing is started.
     */
    private fun launchIntent(result: LogoutUseCase.Result) {
        if (result.isSuccess() && result.getReloadIntent() != null) {
            val intent = result.getReloadIntent() ?: return
            if (view.isDestroyed) return
            view.startActivity(intent)
        }
    }

    fun getShelfState(): ShelfActivity.TitleStore = shelfState

    /**
     * The receiver and DRM polling run on every creation, including recreation. The launch flow
     * and launch-intent handling run only on a fresh start that is not a reload.
     */
    fun onCreate(savedInstanceState: Bundle?, intent: Intent) {
        val intentFilter = IntentFilter("ACTION_START_VIEWER_SHELF_UNLOCK")
        intentFilter.addAction("ACTION_START_VIEWER_SHELF_LOCK")
        // On API 33 and above, the platform overload takes the not-exported flag directly. Older
        // versions go through ContextCompat. Either way, broadcasts from other apps are not
        // delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(
                view,
                broadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        pollInitializeStatus()

        // A restored state returns here, so the launch flow and handleLaunchIntent are not run
        // again after recreation.
        if (savedInstanceState != null) {
            return
        }

        val extras = intent.extras
        if (extras != null) {
            // The reload marker is removed from the intent before it is acted on, so later reads
            // of the same intent do not see it. Intents with no extras skip this check and go on
            // to the launch flow.
            val isReload: Boolean = "BROADCAST_ALL_FRAGMENT_RELOAD" ==
                    extras.getString("internalExtraReload")
            intent.removeExtra("internalExtraReload")
            if (isReload) {
                return
            }
        }
        loading = true
        // Use AppLaunchUseCase to handle app start flow logic
        disposables.add(
            executeAppLaunchUseCase.runAppStartFlow(extras, shelfEventListener)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success and error both clear loading and register auto sync, so a failed
                    // launch flow still sets up auto sync.
                    loading = false
                    registerAutoSync()
                }, { throwable ->
                    loading = false
                    registerAutoSync()
                    LogUtils.logMessage("ShelfPresenter onCreate $throwable")
                })
        )

        // Push-launch and download-request handling do not wait for the launch flow. They run right
        // after the flow is subscribed.
        handleLaunchIntent(intent)

    }

    /**
     * Stops every poll started by pollInitializeStatus, whether or not it has finished.
     */
    fun onDestroy() {
        view.unregisterReceiver(broadcastReceiver)
        polls.dispose()
    }

    /**
     * The branches are tried in order and only the first match runs. The content IDs are compared
     * as given.
     */
    @SuppressLint("CheckResult")
    fun onDialogButtonClicked(
        button: DialogComponent.DialogButton,
        hiddenDialog: Boolean,
        contentID: Int,
        action: DialogAction?,
        bundleFromClickedDialogButton: Bundle?
    ) {
        // Either of these two IDs closes the app, but only on the CLOSE action.
        if ((contentID == 63353572 && action == DialogAction.CLOSE) || (contentID == 63353601 && action == DialogAction.CLOSE)) {
            view.finishApp()
        } else if (contentID == 73512332 && action == DialogAction.CLOSE) {
            // The first intent is tried, then the web intent, and the app finishes after whichever
            // one starts. If neither can start, dialog C0029 is shown, whose bundle carries
            // key_finish_app, the key the last branch checks before finishing.
            val pair: Pair<Intent, Intent> = ratingDialogUseCase.createReviewIntents()
            val intent = pair.first
            val webIntent = pair.second
            try {
                view.startActivity(intent)
                view.finishApp()
            } catch (e: ActivityNotFoundException) {
                try {
                    view.startActivity(webIntent)
                    view.finishApp()
                } catch (e: ActivityNotFoundException) {
                    val dialog = DialogComponent.create(
                        "C0029",
                        bundle = Bundle().apply {
                            putString("key_finish_app", "")
                        },
                        eventScreenId = view.getEventScreenId(),
                        className = "ShelfActivityPresenter",
                        methodName = "onDialogButtonClicked",
                        lineNumber = 157
                    )
                    view.showDialog(dialog)
                }
            }
        } else if (contentID == 5 && button == DialogComponent.DialogButton.NEGATIVE) {
            // The app finishes whether local deauthorization succeeds or fails.
            DownloadUseCase.forceDeauthorizeLocal(view.applicationContext, true, false)
                .subscribe({
                    view.finishApp()
                }, {
                    view.finishApp()
                })
        } else if (contentID == R.string.dialog_message_confirm_network_error || contentID == 73512277 || contentID == 73512519) {
            // Returns without action if no RootFragment is attached.
            val rootFragment =
                view.supportFragmentManager.fragments.find { it as? RootFragment != null } as? RootFragment
                    ?: return
            val dialogTarget =
                rootFragment.childFragmentManager.fragments.find {
                    it as? ButtonHandlingFragment != null
                } as? ButtonHandlingFragment

            // Forwards the click to the first ButtonHandlingFragment child of the root fragment.
            // If there is no such child, nothing happens.
            dialogTarget?.onDialogButtonClick(
                button,
                hiddenDialog,
                contentID,
                action,
                bundleFromClickedDialogButton
            )

        } else if (contentID == 63353609) {
            // Any other action on this dialog is ignored.
            if (action == DialogAction.CLOSE) {
                view.finishApp()
            }
        } else if (manageCoachMarkUseCase.isCoachMarkContent(contentID)) {
            // A coach mark is recorded as hidden only when the dialog reports the hidden flag.
            if (hiddenDialog) {
                manageCoachMarkUseCase.setHidden(contentID)
            }
        } else if (contentID == -1709363351) {
            (view.application as? GarranoApplication)?.onCloseReLoginDialog()
        } else if (contentID == 63353610 && bundleFromClickedDialogButton != null && bundleFromClickedDialogButton.containsKey(
                "key_finish_app"
            )
        ) {
            // Only the presence of the key is checked, not its value, which is empty in the bundle
            // built above.
            view.finishApp()
        }
    }

    /**
     * A null intent is ignored. Unlike a launch, a new intent goes to handleResumeIntent.
     */
    fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            sendLaunchFromPushEventUseCase.sendLaunchFromPush(intent)
            schemePresenter.handleResumeIntent(intent)
        }
    }

    fun onRatingResult(resultCode: Int?) {
        // Only RESULT_CANCELED sets the flag. Null and every other code leave it as it is.
        if (resultCode != null && resultCode == Activity.RESULT_CANCELED) {
            ratingShown = true
        }
    }

    fun loadUnreadNotifications() {
        // The notification callback does nothing. The token check starts immediately rather than
        // after notifications load.
        Synapse.loadUnreadNotification(view) { }
        // Runs before the empty notification callback can fire.
        logoutIfTokenExpired()
    }

    @SuppressLint("CheckResult")
    fun onSdk30MigrationResult(result: Bundle) {
        // getInt returns 0 when the key is missing. 0 is not RESULT_OK, so a bundle without the
        // key returns here as well.
        if (result.getInt("result_key_sdk30_migration_result") != Activity.RESULT_OK) {
            return
        }

        // ShouldOpen opens the book and ItemNotFound shows the not-found dialog. Any other result
        // is ignored.
        openReadingBookUseCase.createCheckSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result is OpenReadingBookUseCase.ReadingBookResult.ShouldOpen) {
                    shelfEventListener.openBook(result.item, result.position)
                } else if (result is OpenReadingBookUseCase.ReadingBookResult.ItemNotFound) {
                    shelfEventListener.showReadingBookNotFoundDialog()
                }
            }, { throwable -> LogUtils.printError(throwable) })

    }

    /**
     * 自動同期機能の設置
     */
    fun registerAutoSync() {
        (view.application as? GarranoApplication)?.registerAutoSyncLifecycle()
    }

    /**
     * A shelf started by a download request from the store (DownloadRequestSchemeUseCase
     * getTransitionIntent) opens the timeline.
     */
    fun handleLaunchIntent(intent: Intent) {
        // The push-launch event is sent before the scheme presenter handles the intent.
        sendLaunchFromPushEventUseCase.sendLaunchFromPush(intent)
        schemePresenter.handleLaunchIntent(intent)
    }

    /**
     * DRM初期化失敗時の詳細ダイアログ表示
     */
    fun showDrmErrorDialog() {
        // Reached either directly from pollInitializeStatus when the status is already ERROR, or
        // from a poll tick that sees ERROR.
        val dialog = DialogComponent.create(
            "C0028",
            eventScreenId = view.getEventScreenId(),
            className = "ShelfActivityPresenter",
            methodName = "showDrmErrorDialog",
            lineNumber = 261
        )
        view.showDialog(dialog)
    }

    /**
     * Has no observeOn and an empty success callback, so completion runs on the io scheduler and
     * does nothing. Errors are only logged.
     */
    fun syncShelf() {
        disposables.add(
            syncShelfListUseCase.sync(SyncShelfListUseCase.SyncMode.NORMAL_BOOT, SyncShelfListUseCase.SyncTarget.TITLE)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { throwable -> LogUtils.printError(throwable) })
        )
    }

    fun logoutIfTokenExpired() {
        // The check result is observed on the io scheduler. logoutAndReload switches to the main thread
        // on its own before starting an activity.
        view.getLogoutUseCase().refreshTokenForLogout()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                // True starts logout and reload. False does nothing.
                if (it) {
                    logoutAndReload()
                }
            }, { throwable -> LogUtils.printError(throwable) })
    }

    /**
     * Declared empty and holds no members.
     */
    companion object
}
