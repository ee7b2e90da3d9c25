/*
 * Activity that takes the URI it was launched with and hands it to a SchemePresenter, which is
 * built here along with all of its use cases. A SignInPresenter handles login and logout for the
 * same screen. In onCreate the URI is read, a logout may run first, the presenter is told to wait
 * for initialization, and a fragment result listener is registered to route dialog button clicks.
 * Message dialogs are kept in maps keyed by an integer id, so later calls can update their
 * progress text or dismiss them. Every dialog is shown through an ActivityExecutionHandler whose
 * activity and pause state follow this Activity's lifecycle.
 */
package com.lanretix.android.lismobookstore.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import app.dialog.DialogHost
import app.dialog.MessageDialogFragment
import app.dialog.SchemePresenter

import app.login.ActivityResultHandler
import app.login.LogoutPresenter
import app.login.SignInPresenter

import app.fragment.progress.ProgressFragment

import app.ui.ActivityExecutionHandler
import app.ui.showWithHandler

import app.usecase.AnalyticsEvent
import app.usecase.BookShelfTransitionSchemeUseCase
import app.usecase.CancelDeleteItemUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.CleanLogUseCase
import app.usecase.ErrorMessageUseCase
import app.usecase.GlobalMenuUseCase
import app.usecase.HiddenItemUseCase
import app.usecase.ItemUseCase
import app.usecase.LaunchSchemeUseCase
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.usecase.LogOutputUseCase
import app.usecase.RebuildDatabaseUseCase
import app.usecase.SendDeviceLogUseCase
import app.usecase.SendLogSchemeUseCase
import app.usecase.StoreTransitionSchemeUseCase
import app.usecase.SyncShelfListUseCase
import app.usecase.UpdateTimelineWhenDownloadUseCase
import app.usecase2.InitializeBookStoreUseCase

import app.repository.PreferenceStore

import app.util.LogUtils

import io.reactivex.rxjava3.schedulers.Schedulers

import app.dialog.DialogAction
import app.preference.PreferenceKeys

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.CleanLogRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.SqlDbDumpRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiCoreTokenRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSendLogRepositoryImpl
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
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * 起動 URL の処理を Presenter へ委譲する Activity。
 */
class BrowseSchemeActivity : AppCompatActivity(), DialogComponent.ButtonActionListener, ActivityResultHandler,
    DialogHost {

    /**
     * Id of the last dialog shown through onMessageDialogResult, or null until one is shown. It decides
     * whether a button click finishes the Activity.
     */
    private var lastRequestCode: Int? = null

    /**
     * Built when the Activity object is constructed, before onCreate, and disposed in onDestroy.
     * Every FirebaseEventParameterRepositoryImpl here gets its own instance and uses the as? cast,
     * so a non-GarranoApplication value is passed as null instead of throwing. Repositories
     * written without parentheses are shared objects, so the different use cases refer to the same
     * instances.
     */
    private val presenter: SchemePresenter = SchemePresenter(
        view = this,
        bookShelfTransitionSchemeUseCase = BookShelfTransitionSchemeUseCase(
            preferenceRepository = PreferenceRepositoryImpl,
            broadcastRepository = BroadcastRepositoryImpl
        ),
        downloadRequestSchemeUseCase = DownloadRequestSchemeUseCase(
            preferenceRepository = PreferenceRepositoryImpl,
            itemRepository = ItemRepositoryImpl,
            storageRepository = StorageRepositoryImpl,
            fileRepository = FileRepositoryImpl,
            analyticsRepository = AnalyticsRepositoryImpl,
            broadcastRepository = BroadcastRepositoryImpl,
            firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(
                application as? GarranoApplication
            )
        ),
        launchSchemeUseCase = LaunchSchemeUseCase(),
        storeTransitionSchemeUseCase = StoreTransitionSchemeUseCase(),
        sendLogSchemeUseCase = CleanLogUseCase(
            cleanLogRepository = CleanLogRepositoryImpl()
        ).let { cleanLogUseCase ->
            SendLogSchemeUseCase(
                logOutputUseCase = LogOutputUseCase(
                    cleanLogUseCase = cleanLogUseCase,
                    preferenceRepository = PreferenceRepositoryImpl
                ),
                cleanLogUseCase = cleanLogUseCase,
                sendDeviceLogUseCase = SendDeviceLogUseCase(
                    sendLogRepository = ApiSendLogRepositoryImpl.also {
                        // Runs inside also, so the shared ApiSendLogRepositoryImpl object is given
                        // its dependencies before SendDeviceLogUseCase receives it. This happens
                        // each time an instance of this Activity is constructed.
                        ApiSendLogRepositoryImpl.init(
                            dbDumpRepository = SqlDbDumpRepositoryImpl,
                            preferenceRepository = PreferenceRepositoryImpl,
                            fileRepository = FileRepositoryImpl,
                            resultCodeRepository = ResultCodeRepositoryImpl
                        )
                    },
                    firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(
                        application as? GarranoApplication
                    )
                ),
                drmRepository = DrmRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                broadcastRepository = BroadcastRepositoryImpl
            )
        },
        rebuildDatabaseFileSchemeUseCase = RebuildDatabaseUseCase(
            preferenceRepository = PreferenceRepositoryImpl,
            broadcastRepository = BroadcastRepositoryImpl,
            syncMnhCommonRepository = SyncMnhCommonRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(
                application as? GarranoApplication
            )
        ),
        checkNowLoggedInUseCase = CheckNowLoggedInUseCase(
            loginRepository = LoginRepositoryImpl
        ),
        initializeBookStoreUseCase = InitializeBookStoreUseCase(
            drmRepository = DrmRepositoryImpl
        ),
        syncShelfListUseCase = SyncShelfListUseCase(
            firebaseParam = FirebaseEventParameterRepositoryImpl(
                application as? GarranoApplication
            )
        ),
        getDeleteItemUseCase = HiddenItemUseCase(
            contentsObtainActualRepository = ApiContentsObtainActualRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(
                application as? GarranoApplication
            )
        ),
        cancelDeleteItemUseCase = CancelDeleteItemUseCase(
            addHiddenBookRepository = ApiAddHiddenBookRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(
                application as? GarranoApplication
            )
        ),
        itemUseCase = ItemUseCase(
            itemRepository = ItemRepositoryImpl,
            performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
        ),
        updateTimelineWhenDownloadUseCase = UpdateTimelineWhenDownloadUseCase(
            timelineRepository = SqlTimelineRepositoryImpl
        ),
        globalMenuUseCase = GlobalMenuUseCase(
            preferenceRepository = PreferenceRepositoryImpl,
            loginRepository = LoginRepositoryImpl
        )
    )

    /**
     * Reads startupPresenter, which is declared below this function. That is allowed because the
     * body runs only when the function is called, such as from onCreate, after all property
     * initializers have finished.
     */
    fun isLoginRunning() = startupPresenter.isLoginRunning()

    /**
     * Login presenter used by startLogin, logout and isLoginRunning. The LogoutPresenter inside it
     * gets its own LoginUseCase and AnalyticsEvent, which are separate objects from the ones
     * passed at the top level, although they are built from the same shared repositories.
     */
    private val startupPresenter = SignInPresenter(
        view = this,
        loginUseCase = LoginUseCase(
            drmRepository = DrmRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl,
            authorizationFunctionRepository = ApiAuthorizationFunctionRepositoryImpl,
            userAuthorizationRepository = LOLaUserAuthorizationRepositoryImpl,
            apiUserAttributeUpdateRepository = ApiUserAttributeUpdateRepositoryImpl,
            fileRepository = FileRepositoryImpl,
            apiCoreTokenRepository = ApiCoreTokenRepositoryImpl,
            loginRepository = LoginRepositoryImpl,
            reproRepository = ReproRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
        ),
        resultCodeRepository = ResultCodeRepositoryImpl,
        userAuthorizationRepository = LOLaUserAuthorizationRepositoryImpl,
        analyticsUseCase = AnalyticsEvent(
            analyticsRepository = AnalyticsRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        ),
        logoutPresenter = LogoutPresenter(
            logoutUseCase = LogoutUseCase(
                authorizationFunctionRepository = ApiAuthorizationFunctionRepositoryImpl,
                timelineRepository = SqlTimelineRepositoryImpl,
                sqlStarRepository = SqlStarRepositoryImpl,
                apiStarRepository = ApiStarRepositoryImpl,
                apiWishlistRepository = ApiWishListRepositoryImpl,
                sqlWishlistRepository = SqlWishlistRepositoryImpl,
                userAttributeRepository = UserAttributeRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(application as? GarranoApplication),
                preferenceRepository = PreferenceRepositoryImpl,
                userAuthorizationRepository = LOLaUserAuthorizationRepositoryImpl,
                drmRepository = DrmRepositoryImpl,
                fileRepository = FileRepositoryImpl,
                broadcastRepository = BroadcastRepositoryImpl,
                sqlAnnotationRepository = SqlAnnotationRepositoryImpl,
                readEndPageRepository = ReadEndPageRepositoryImpl,
                readRepository = SqlReadRepositoryImpl,
                notificationRepository = NotificationRepositoryImpl,
                shelfRepository = ShelfRepositoryImpl,
                directoryCategoryRelationRepository = SqlDirectoryCategoryRelationRepositoryImpl,
                directoryKeywordRelationRepository = SqlDirectoryKeywordRelationRepositoryImpl,
                directoryTitleRelationRepository = SqlDirectoryTitleRelationRepositoryImpl,
                directoryUpdateRepository = SqlDirectoryUpdateRepositoryImpl,
                searchHistoryRepository = SqlSearchHistoryRepositoryImpl,
                syncShelfRepository = SyncShelfRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                savedSearchCriteriaListRepository = SavedSearchCriteriaListRepositoryImpl,
                downloaderDownloadRepository = DownloaderDownloadRepositoryImpl
            ),
            loginUseCase = LoginUseCase(
                drmRepository = DrmRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                authorizationFunctionRepository = ApiAuthorizationFunctionRepositoryImpl,
                userAuthorizationRepository = LOLaUserAuthorizationRepositoryImpl,
                apiUserAttributeUpdateRepository = ApiUserAttributeUpdateRepositoryImpl,
                fileRepository = FileRepositoryImpl,
                apiCoreTokenRepository = ApiCoreTokenRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                reproRepository = ReproRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
            ),
            analyticsUseCase = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            )
        ),
        displayErrorDialogUseCase = ErrorMessageUseCase(
            resultCodeRepository = ResultCodeRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        )
    )
    /**
     * Only read by isAutoSyncNotConfirmed, to decide the isNotificationCallback flag passed when
     * login starts.
     */
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    /**
     * Every dialog in this Activity is shown through this handler. onCreate and onDestroy attach
     * and detach this Activity to it, and onPause and onResume forward the pause state.
     */
    private val screenTracker = ActivityExecutionHandler()

    /**
     * Dialogs registered by showSecondaryDialog, keyed by message id. A new dialog under the same
     * id replaces the old entry, and dismissDialogs dismisses the stored one.
     */
    private val secondaryDialogs = mutableMapOf<Int, MessageDialogFragment>()
    private val messageDialogs = mutableMapOf<Int, DialogComponent>()
    /**
     * Dialogs registered through showMessageDialog, keyed by message id. updateDialogProgress and
     * both dismiss paths look dialogs up here, so a dialog shown by any other route cannot be
     * updated or dismissed by id.
     */
    private val activeMessageDialogs = mutableMapOf<Int, DialogComponent>()

    override val context: Context get() = this

    override val activity: Activity get() = this

    /**
     * Returns null, so this screen reports no event screen id to the DialogHost contract.
     */
    override val eventScreenId: String? get() = null

    /**
     * Unlike the `as?` casts above, this throws ClassCastException if the application is not a
     * GarranoApplication.
     */
    override fun getApplicationInstance() = application as GarranoApplication

    fun closeActivity() {
        finish()
    }

    /**
     * The order matters. The layout must exist before close() can add a fragment into
     * layout_browse_scheme, and the tracker must hold this Activity before any dialog is shown
     * through it. Any logout is started before the presenter sees the URI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_scheme)

        screenTracker.setActivity(this)

        val uri = intent.data

        // True only for a URI whose host is exactly "bookshelf" while the login presenter reports
        // a login running. A null URI or null host gives false.
        val isImmediateReturnSyncUriRequest = uri != null &&
            uri.host == "bookshelf" &&
            isLoginRunning()
        // Starts a logout on the login presenter before the same flag is passed on to the
        // presenter below.
        if (isImmediateReturnSyncUriRequest) logout()

        // savedInstanceState is passed through, so the presenter can tell a first launch from a
        // recreated one. The URI may be null when the intent carries no data.
        presenter.waitForInitialization(
            savedInstanceState,
            uri,
            isImmediateReturnSyncUriRequest
        )

        // dialog 情報を受け取る。
        supportFragmentManager.setFragmentResultListener("request_key_message_dialog", this) { _, bundle ->
            val buttonId = bundle.getInt("extra_message_id")
            // A missing button name becomes an empty string. Enum valueOf throws
            // IllegalArgumentException for any name that matches no constant, so a result without
            // "extra_clicked_button" throws here.
            val result = DialogComponent.DialogButton.valueOf(
                bundle.getString("extra_clicked_button") ?: ""
            )
            // An absent checkbox entry reads as unchecked.
            val checked: Boolean = bundle.getBoolean(
                "extra_checkbox_checked",
                false
            )
            val extraBundle: Bundle? = bundle.getBundle("extra_bundle")
            // The message type string is converted by DialogAction.fromString, and the result is
            // nullable, matching the onDialogButtonClick parameter.
            val messageType =
                DialogAction.fromString(bundle.getString("extra_message_type"))
            // The value stored under "extra_message_id" becomes the dialog id, which
            // onDialogButtonClick compares with lastRequestCode.
            onDialogButtonClick(result, checked, buttonId, messageType, extraBundle)
        }
    }

    /**
     * First the tracker is detached, so it no longer holds this Activity, and then the presenter's
     * subscriptions are disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        screenTracker.setActivity(null)
        presenter.disposeSubscriptions()
    }

    override fun onPause() {
        super.onPause()
        screenTracker.pause()
    }

    /**
     * Besides resuming the tracker, this registers this Activity as the current one on the
     * application, but only when the application context is a GarranoApplication. Otherwise the
     * safe cast skips the call.
     */
    public override fun onResume() {
        super.onResume()
        screenTracker.resume()
        (applicationContext as? GarranoApplication)?.setCurrentActivity(this)
    }

    /**
     * The Disposable returned by subscribe below is not stored, and this annotation silences the
     * lint warning about it. The login stream is therefore not among the subscriptions disposed in
     * onDestroy.
     */
    @SuppressLint("CheckResult")
    override fun startLogin() {
        // ログイン処理を行い、失敗時は Activity を閉じる。
        startupPresenter.performLogin(
            activity = this,
            button = null,
            isNotificationCallback = isAutoSyncNotConfirmed(),
            firebaseParam = FirebaseEventParameterRepositoryImpl(application as? GarranoApplication)
        ).subscribeOn(Schedulers.io()).subscribe(
            MessageLogger::invoke
        ) { throwable ->
            val message: String? = throwable.message
            // A throwable without a message is not logged, but the Activity is still closed on the
            // next line.
            if (message != null) {
                LogUtils.logMessage(message)
            }
            closeActivity()
        }
    }

    /**
     * The id is stored before the dialog is shown, so a click on this dialog arriving with the
     * same id is recognised by onDialogButtonClick. The intent argument is not used.
     */
    override fun onMessageDialogResult(messageDialogFragment: DialogComponent, id: Int, intent: Intent?) {
        lastRequestCode = id
        showDialogFragment(messageDialogFragment)
    }

    /**
     * Only these two types are shown, through the tracker; any other DialogFragment passed here does
     * nothing.
     */
    fun showDialogFragment(dialog: DialogFragment) {
        // BookDialogFragment is checked first. Both branches call showThroughHandler with the
        // tracker.
        when (dialog) {
            is BookDialogFragment -> dialog.showThroughHandler(screenTracker)
            is DialogComponent -> dialog.showThroughHandler(screenTracker)
        }
    }

    override fun onDialogButtonClick(
        result: DialogComponent.DialogButton,
        checkBoxChecked: Boolean,
        id: Int,
        messageType: DialogAction?,
        extraBundle: Bundle?
    ) {
        // Example: after onMessageDialogResult(..., 1002, ...), a click reported with id 1002 finishes the
        // Activity. A click with id 1004, with any other id, or before any showDialog call goes to
        // the presenter instead.
        val requestCode = lastRequestCode
        // 直前に表示したダイアログへの応答なら閉じる（id 1004 は除く）
        val shouldClose = (requestCode != null && id == requestCode && id != 1004)

        // Only dialogs shown through onMessageDialogResult can end the Activity here.
        // lastRequestCode is not reset after a match.
        if (shouldClose) {
            closeActivity()
        } else {
            // The extra bundle read from the fragment result is not forwarded. The presenter
            // receives only the button, the checkbox state, the id and the message type.
            presenter.handleDialogResult(result, checkBoxChecked, id, messageType)
        }
    }

    /**
     * The delivered intent is ignored. The call only tells the presenter to run its pending
     * action.
     */
    override fun deliverIntent(intent: Intent?) {
        presenter.runPendingAction()
    }

    /**
     * Adds a ProgressFragment on the UI thread, and only while the Activity is not already
     * finishing.
     */
    override fun close() {
        if (!isFinishing) {
            runOnUiThread { addBrowseFragment(this) }
        }
    }

    /**
     * Registration is posted to the UI thread because it dismisses and shows fragments and changes
     * activeMessageDialogs.
     */
    fun showMessageDialog(messageId: Int, dialog: DialogComponent) {
        runOnUiThread { registerMessageDialog(this, messageId, dialog) }
    }

    /**
     * Any message dialog or secondary dialog already registered under the same id is dismissed
     * first. Unlike the other show methods, this runs on the calling thread and is not posted to
     * the UI thread.
     */
    fun showSecondaryDialog(messageId: Int, dialog: MessageDialogFragment) {
        dismissDialogs(messageId)
        secondaryDialogs[messageId] = dialog
        dialog.runExecution(screenTracker)
    }

    /**
     * Dismisses only the dialog in activeMessageDialogs, not a secondary dialog. The map entry
     * stays in place, so a later progress update can still find it if it is still added.
     */
    fun dismissMessageDialog(id: Int) {
        runOnUiThread { dismissMessageDialogOnUi(this, id) }
    }

    /**
     * The arguments arrive as total then current and are passed on as current then total. For
     * example, updateDialogProgress(7, 10, 3) ends in showProgress("3", "10") on dialog 7.
     */
    fun updateDialogProgress(messageId: Int, total: Int, current: Int) {
        runOnUiThread { setDialogProgressText(this, messageId, current, total) }
    }

    /**
     * True when the auto sync confirmed preference reads false. The result becomes the
     * isNotificationCallback argument in startLogin.
     */
    private fun isAutoSyncNotConfirmed(): Boolean {
        return !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED)
    }

    /**
     * Dismisses both kinds of dialog stored under the id, and skips either one that is absent.
     * Both map entries are left in place.
     */
    fun dismissDialogs(id: Int) {
        activeMessageDialogs[id]?.dismiss()
        secondaryDialogs[id]?.dismiss()
    }

    /**
     * The new Activity is started before finish is called, so this screen closes only once the
     * next one has been requested.
     */
    fun startActivityAndMaybeFinish(intent: Intent, finishAfterStart: Boolean) {
        startActivity(intent)
        if (finishAfterStart) closeActivity()
    }

    /**
     * Triggers logout on the login presenter.
     */
    fun logout() {
        startupPresenter.logout()
    }

    /**
     * An object that implements the login result function type. This lets startLogin pass
     * MessageLogger::invoke as the success consumer. Results with a null message are ignored.
     */
    private object MessageLogger : (LoginUseCase.LoginResult) -> Unit {
        override fun invoke(result: LoginUseCase.LoginResult) {
            result.message?.let { message -> LogUtils.logMessage(message) }
        }
    }

    /**
     * These helpers receive the Activity explicitly and, being inside the class, can reach its
     * private maps and tracker. The public methods above call them from runOnUiThread.
     */
    companion object {
        /**
         * Each call adds a new ProgressFragment instance into the layout_browse_scheme container.
         * commitAllowingStateLoss lets the commit go through even after the Activity's state has
         * been saved, at the cost of losing this change if that state is restored.
         */
        private fun addBrowseFragment(activity: BrowseSchemeActivity) {
            val dialog = ProgressFragment.newInstance()
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.layout_browse_scheme, dialog)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
        }

        /**
         * This already runs on the UI thread, so the runOnUiThread inside dismissMessageDialog
         * executes at once. That means any older dialog with the same id is dismissed before the
         * new one replaces it in the map and is shown.
         */
        private fun registerMessageDialog(
            activity: BrowseSchemeActivity,
            id: Int,
            dialog: DialogComponent
        ) {
            activity.dismissMessageDialog(id)
            activity.activeMessageDialogs[id] = dialog
            showWithHandler(dialog, activity.screenTracker)
        }

        private fun setDialogProgressText(
            activity: BrowseSchemeActivity,
            messageId: Int,
            current: Int,
            total: Int
        ) {
            // Progress text is applied only to a registered dialog that is currently added. A
            // missing or detached dialog makes the call do nothing.
            activity.activeMessageDialogs[messageId]
                ?.takeIf { it.isAdded }
                ?.showProgress(current.toString(), total.toString())
        }

        /**
         * The map entry is kept after dismissal, and a missing id does nothing.
         */
        private fun dismissMessageDialogOnUi(activity: BrowseSchemeActivity, id: Int) {
            activity.activeMessageDialogs[id]?.dismiss()
        }
    }
}
