/*
 * Turns an incoming scheme URI into work once the application reports it is initialized, and sends
 * it by host to one of these: a download request, a database rebuild, the store, the welcome
 * screen, log sending, the bookshelf, or a plain launch. A download request goes through
 * handleDeepLink, openSchemeUri, handleSchemeLaunch (login check) and checkDownloadStatus.
 * getContentsInfo then picks either a choice dialog or processDownloadRequest, which restores
 * hidden items before startDownloadItems begins the download. Each dialog answer comes back
 * through handleDialogResult as an integer tag, and those branches reuse the stored URI and
 * contents info. Long-lived Rx work is collected in subscriptions. Failure bookkeeping in
 * processDownloadRequest and updateItems uses local composites that dispose themselves when they
 * finish.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.BrowseSchemeActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderFileRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent.DialogButton
import app.dialog.DialogAction
import app.model.BrowserStatus
import app.usecase.BookShelfTransitionSchemeUseCase
import app.usecase.CancelDeleteItemUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.GlobalMenuUseCase
import app.usecase.HiddenItemUseCase
import app.usecase.ItemUseCase
import app.usecase.LaunchSchemeUseCase
import app.usecase.RebuildDatabaseUseCase
import app.usecase.SendLogSchemeUseCase
import app.usecase.StoreTransitionSchemeUseCase
import app.usecase.UpdateTimelineWhenDownloadUseCase
import app.usecase2.InitializeBookStoreUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.util.ErrorCodeMapper
import app.util.IntentFactory
import app.util.LogUtils
import app.notification.NotificationHelper
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.exceptions.CompositeException
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Presenter for incoming scheme URIs: it waits for application start-up, routes by URI host, and
 * drives the download-request flow. State that must survive dialog round-trips (pendingUri,
 * downloadContentsInfo, pendingAction) lives here, because dialog answers come back later through
 * handleDialogResult.
 */
class SchemePresenter(
    private val view: DialogHost,
    private val bookShelfTransitionSchemeUseCase: BookShelfTransitionSchemeUseCase,
    private val downloadRequestSchemeUseCase: DownloadRequestSchemeUseCase,
    private val checkNowLoggedInUseCase: CheckNowLoggedInUseCase,
    private var syncShelfListUseCase: SyncShelfUseCase,
    private val getDeleteItemUseCase: HiddenItemUseCase,
    private val cancelDeleteItemUseCase: CancelDeleteItemUseCase,
    private val itemUseCase: ItemUseCase,
    private val updateTimelineWhenDownloadUseCase: UpdateTimelineWhenDownloadUseCase,
    private val globalMenuUseCase: GlobalMenuUseCase,
) {
    /**
     * Only this constructor fills the five lateinit use cases. routeScheme always reads
     * initializeBookStoreUseCase, and the launch, store, sendlog, initdb and cancel-rebuild paths
     * read the others. An instance built through the primary constructor therefore throws
     * UninitializedPropertyAccessException on those paths.
     */
    constructor(
        view: DialogHost,
        bookShelfTransitionSchemeUseCase: BookShelfTransitionSchemeUseCase,
        downloadRequestSchemeUseCase: DownloadRequestSchemeUseCase,
        launchSchemeUseCase: LaunchSchemeUseCase,
        storeTransitionSchemeUseCase: StoreTransitionSchemeUseCase,
        sendLogSchemeUseCase: SendLogSchemeUseCase,
        rebuildDatabaseFileSchemeUseCase: RebuildDatabaseUseCase,
        checkNowLoggedInUseCase: CheckNowLoggedInUseCase,
        initializeBookStoreUseCase: InitializeBookStoreUseCase,
        syncShelfListUseCase: SyncShelfUseCase,
        getDeleteItemUseCase: HiddenItemUseCase,
        cancelDeleteItemUseCase: CancelDeleteItemUseCase,
        itemUseCase: ItemUseCase,
        updateTimelineWhenDownloadUseCase: UpdateTimelineWhenDownloadUseCase,
        globalMenuUseCase: GlobalMenuUseCase,
    ) : this(
        view,
        bookShelfTransitionSchemeUseCase,
        downloadRequestSchemeUseCase,
        checkNowLoggedInUseCase,
        syncShelfListUseCase,
        getDeleteItemUseCase,
        cancelDeleteItemUseCase,
        itemUseCase,
        updateTimelineWhenDownloadUseCase,
        globalMenuUseCase
    ) {
        this.launchSchemeUseCase = launchSchemeUseCase
        this.storeTransitionSchemeUseCase = storeTransitionSchemeUseCase
        this.sendLogSchemeUseCase = sendLogSchemeUseCase
        this.rebuildDatabaseFileSchemeUseCase = rebuildDatabaseFileSchemeUseCase
        this.initializeBookStoreUseCase = initializeBookStoreUseCase
    }

    companion object {
        /**
         * Dialog id shown by showDownloadConfirmDialog whenever needsConfirmDialog reports that
         * confirmation is required.
         */
        private const val DIALOG_ID_CONFIRM_DOWNLOAD = "C0019"
    }

    private lateinit var launchSchemeUseCase: LaunchSchemeUseCase
    private lateinit var storeTransitionSchemeUseCase: StoreTransitionSchemeUseCase
    private lateinit var sendLogSchemeUseCase: SendLogSchemeUseCase
    private lateinit var rebuildDatabaseFileSchemeUseCase: RebuildDatabaseUseCase
    private lateinit var initializeBookStoreUseCase: InitializeBookStoreUseCase

    /**
     * disposeSubscriptions disposes every entry but does not remove any, so the list keeps growing
     * with each new subscription for the life of the presenter.
     */
    private val subscriptions : MutableList<Disposable> = mutableListOf()

    /**
     * routeScheme sets this for every host, including a null URI. downloadWithInfo does nothing
     * while it is null, and the 73512305 dialog answer reopens it.
     */
    private var pendingUri: Uri? = null
    /**
     * Set only when getContentsInfo succeeds in checkDownloadStatus. startBookViewer,
     * startDownloadItems and the 73512306, 73512307 and 73512308 dialog answers read it, so they
     * need a successful status check first or the lateinit read throws.
     */
    private lateinit var downloadContentsInfo: DownloadRequestSchemeUseCase.DownloadContentsInfo
    /**
     * Captured in processDownloadRequest, and null when isGarranoAppRunning is false.
     * setItemsDownloading later broadcasts a timeline refresh only if this equals Timeline.
     */
    private var currentGlobalMenu: GlobalMenuType? = null

    // Runs once the login started from the scheme has completed
    private var pendingAction: (() -> Unit)? = null

    /**
     * A non-null bundle means the activity is being restored, so the scheme is finished instead of
     * being routed a second time. A null bundle routes at once if the application is already
     * initialized, and otherwise polls until it is.
     */
    fun waitForInitialization(bundle: Bundle?, uri: Uri?, isLaunchedIntent: Boolean) {
        if (bundle != null) {
            finishScheme()
        } else {
            if (GarranoApplication.isInitialized()) {
                LogUtils.logMessage("already initialized")
                routeScheme(uri, isLaunchedIntent)
            } else {
                LogUtils.logMessage("wait initialize")

                // Ticks every 50 ms on the main thread. If initialization ends at 120 ms, the
                // ticks at 50 and 100 ms only log and the tick at 150 ms routes.
                // disposeSubscriptions stops the interval itself, together with every other
                // subscription held so far, so routing happens only once.
                val disposable = Observable.interval(50L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            LogUtils.logMessage("waiting initialize...")
                            if (GarranoApplication.isInitialized()) {
                                disposeSubscriptions()
                                routeScheme(uri, isLaunchedIntent)
                            }
                        },
                        { error ->
                            LogUtils.printError(error)
                        }
                    )
                // Held in subscriptions so that a disposeSubscriptions call from outside also
                // stops the polling before initialization ends.
                subscriptions.add(disposable)
            }
        }
    }

    /**
     * initializeBookStore runs on the io scheduler, and the dispatch runs on the main thread only
     * after it succeeds. If it fails, no host is handled and the C0028 dialog is shown. A null URI
     * or an unknown host falls through to the launch intent.
     */
    fun routeScheme(uri: Uri?, isLaunchedIntent: Boolean) {
        val disposable = initializeBookStoreUseCase.initializeBookStore()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    val application = view.getApplicationInstance()
                    val scheme = uri

                    pendingUri = scheme
                    when (scheme?.host) {
                        "addqueue" -> handleDeepLink(scheme, application)
                        "initdb" -> rebuildDatabase()
                        "store" -> handleStoreScheme(scheme)
                        "welcome" -> startFirstStart()
                        "sendlog" -> sendLog(application)
                        "bookshelf" -> openBookshelfScheme(scheme, application, isLaunchedIntent)
                        else -> startIntent(
                            launchSchemeUseCase.getLaunchIntent(view.context)
                        )
                    }
                },
                {
                    val dialog = DialogComponent.newInstance(
                        "C0028",
                        mEventScreenID = view.eventScreenId,
                        eventClassName = "SchemePresenter",
                        eventFuncID = "executeScheme",
                        eventLineNumber = 254
                    )
                    showDialogFragment(dialog)
                })
        subscriptions.add(disposable)
    }

    /**
     * The order of checks matters. A redirect intent from the use case wins over everything, and
     * the N0014 notice comes next and stops the flow for now. The URI is opened only when neither
     * applies.
     */
    fun handleDeepLink(uri: Uri?, application: GarranoApplication) {
        val intent = downloadRequestSchemeUseCase.getRedirectIntent(application)
        if (intent != null) {
            startIntent(intent)
            return
        }

        if (downloadRequestSchemeUseCase.shouldShowNotice()) {
            showDialogFragment(DialogComponent.newInstance("N0014"))
            return
        }

        openSchemeUri(uri, application)
    }

    private fun openBookshelfScheme(
        uri: Uri?,
        application: GarranoApplication,
        isLaunchedIntent: Boolean
    ) {
        // checkScheme gets the caller's isLaunchedIntent, but startIntent always starts the result
        // with isLaunchedIntent true. A null intent is ignored by startBrowseIntent.
        val intent = bookShelfTransitionSchemeUseCase.checkScheme(uri, application, isLaunchedIntent)
        startIntent(intent)
    }

    private fun handleStoreScheme(uri: Uri?) {
        // A Failed result that carries a dialog shows it. A Failed result without one logs the URI
        // and finishes. StoreTransitionNone finishes. Any other result leaves the activity as it
        // is.
        when (val result = storeTransitionSchemeUseCase.startChromeCustomTabs(uri, view.context, view.eventScreenId)) {
            is StoreTransitionSchemeUseCase.StoreTransitionResult.Failed -> {
                val dialog = result.message
                if (dialog != null) {
                    showDialogFragment(dialog)
                } else {
                    LogUtils.logMessage("invalid uri: uri=$uri")
                    finishScheme()
                }
            }
            is StoreTransitionSchemeUseCase.StoreTransitionResult.StoreTransitionNone -> {
                finishScheme()
            }
            else -> Unit
        }
    }

    /**
     * Used by the dialog answers that start a download. It does nothing when no URI was stored, so
     * the chosen ids are dropped.
     */
    private fun downloadWithInfo(isReDownload: Boolean, downloadIds: List<AId>) {
        pendingUri?.let { processDownloadRequest(isReDownload, downloadIds, it) }
    }

    private fun processDownloadRequest(
        needRedownload: Boolean,
        downloadRequestIds: List<AId>,
        schemeUri: Uri?
    ) {
        // Copied into a mutable list because ids whose restore fails are removed from it later.
        // getAllHiddenItem still receives the original list.
        val downloadIds = downloadRequestIds.toMutableList()
        val application = view.getApplicationInstance()
        currentGlobalMenu = if (application.isGarranoAppRunning()) {
            GlobalMenuType.from(globalMenuUseCase.getGlobalMenuPosition())
        } else {
            null
        }

        // The transition intent starts with isLaunchedIntent false, before the hidden-item lookup
        // finishes, so the screen change does not wait for the download to begin.
        downloadRequestSchemeUseCase.getTransitionIntent(application, schemeUri)?.let {
            startBrowseIntent(it, false)
        }

        // Each terminal branch below disposes this local composite, which ends the lookup and
        // restore chain without touching the shared subscriptions list.
        val subscriptionUser = CompositeDisposable()
        val disposable = getDeleteItemUseCase.getAllHiddenItem(downloadRequestIds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { deletedAids ->
                    val deletedIds = deletedAids.map { AId(it) }
                    // Only requested ids that are currently hidden are restored. For example, a
                    // request for [A, B, C] with hidden [B, D] gives cancelIds [B].
                    val cancelIds = ArrayList<AId>()
                    for (id in downloadIds) {
                        if (deletedIds.contains(id)) {
                            cancelIds.add(id)
                        }
                    }
                    if (cancelIds.isNotEmpty()) {
                        // Items deleted on the shelf are restored before downloading them again
                        val cancelDisposable = cancelDeleteItemUseCase.deleteHiddenItemList(cancelIds)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { results ->
                                    val failed = results.mapNotNull {
                                        // Only failed restores are kept, each paired with its
                                        // throwable, which may be null.
                                        if (!it.isSuccess) Pair(it.aid, it.throwable) else null
                                    }
                                    if (failed.isNotEmpty()) {
                                        val failedIds = failed.map { it.first }
                                        // Every failed id is reported through updateItems with
                                        // downloadedSchemeHome false, so each one gets its own
                                        // notification. The reported error is the first failure's
                                        // throwable, or a bare Throwable when it is null. With
                                        // cancelIds [B] failing, downloadIds shrinks from [A, B,
                                        // C] to [A, C].
                                        updateItems(failedIds, false, failed[0].second ?: Throwable())
                                        downloadIds.removeAll(failedIds)
                                    }
                                    // If every requested id failed to restore, no download starts
                                    // and the scheme is not finished here.
                                    if (downloadIds.isNotEmpty()) {
                                        startDownloadItems(needRedownload, downloadIds)
                                    }
                                    subscriptionUser.dispose()
                                },
                                { error ->
                                    updateItems(cancelIds, false, error)
                                    subscriptionUser.dispose()
                                }
                            )
                        subscriptionUser.add(cancelDisposable)
                    } else {
                        // With no hidden ids, the whole request goes straight to the download
                        // check.
                        startDownloadItems(needRedownload, downloadIds)
                    }
                },
                { error ->
                    updateItems(downloadIds, true, error)
                    subscriptionUser.dispose()
                }
            )
        subscriptionUser.add(disposable)
    }

    /**
     * The confirmation (N0014, asked by handleDeepLink) re-enters through openSchemeUri and reaches
     * this method with its answer; a declined one ends here with C0019. Errors from getContentsInfo
     * are logged and shown in a message dialog that finishes the scheme when closed.
     */
    fun checkDownloadStatus(uri: Uri?) {
        // If confirmation is required, the method returns after showing the dialog, without
        // parsing the URI or asking for contents info.
        val connectivityManager = view.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (downloadRequestSchemeUseCase.needsConfirmDialog(connectivityManager)) {
            showDownloadConfirmDialog()
        } else {
            val request = downloadRequestSchemeUseCase.parseRequest(uri)
            val single = downloadRequestSchemeUseCase.getContentsInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val disposable = single.subscribe(
                { it ->
                    downloadContentsInfo = it
                    // Each state maps to one outcome. EMPTY and INVALID finish silently.
                    // ALL_DOWNLOADED, SINGLE_DOWNLOADED and PARTIALLY_DOWNLOADED ask the user
                    // through N0016, N0017 or N0015. NOT_DOWNLOADED downloads the request's full
                    // aid list at once, with the redownload flag false. Any other state does
                    // nothing.
                    when (it.state) {
                        DownloadRequestSchemeUseCase.DownloadState.EMPTY,
                        DownloadRequestSchemeUseCase.DownloadState.INVALID -> finishScheme()
                        DownloadRequestSchemeUseCase.DownloadState.ALL_DOWNLOADED -> showDialogFragment(
                            DialogComponent.newInstance(
                                "N0016"
                            )
                        )
                        DownloadRequestSchemeUseCase.DownloadState.SINGLE_DOWNLOADED -> {
                            // Every U+30FB character is stripped from the first title. An empty
                            // title list gives an empty string.
                            val title = it.titles.firstOrNull()
                                ?.replace("\u30fb", "")
                                ?: ""
                            showDialogFragment(
                                DialogComponent.newInstance(
                                    "N0017",
                                    title
                                )
                            )
                        }
                        DownloadRequestSchemeUseCase.DownloadState.PARTIALLY_DOWNLOADED -> showDialogFragment(
                            DialogComponent.newInstance(
                                "N0015"
                            )
                        )
                        DownloadRequestSchemeUseCase.DownloadState.NOT_DOWNLOADED -> processDownloadRequest(false, it.request.aidList, uri)
                        else -> Unit
                    }
                },
                { error ->
                    LogUtils.logMessage(error.message ?: "unknown error")
                    // Only the message is logged, and the user always sees the generic network
                    // error text, whatever the cause was.
                    showMessageDialog(view.getString(R.string.bookapp_error_network_error), 4)
                }
            )
            subscriptions.add(disposable)
        }
    }

    /**
     * Rebuilding needs a logged-in user. Without one, C0017 is shown and nothing else runs.
     */
    private fun rebuildDatabase() {
        if (!checkNowLoggedInUseCase.isLoggedIn()) {
            showDialogFragment(
                DialogComponent.newInstance(
                    "C0017",
                    mEventScreenID = view.eventScreenId,
                    eventClassName = "SchemePresenter",
                    eventFuncID = "rebuildScheme",
                    eventLineNumber = 381
                ))
            return
        }
        // The N0021 dialog in slot 10 of BrowseSchemeActivity is the progress display that
        // updateProgress fills and hideProgress dismisses.
        showScreenMessage("N0021")
        val listener = object : RebuildDatabaseUseCase.ProgressListener {
            override fun onProgress(progress: Int, max: Int) {
                updateProgress(progress, max)
            }
        }
        // The shelf sync is cancelled before the rebuild is started.
        syncShelfListUseCase.cancelSync()
        val disposable = rebuildDatabaseFileSchemeUseCase.rebuildDatabase(view.context, listener)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The progress dialog is dismissed first on both outcomes. A failed result
                    // with an empty messageCode falls back to N0018. A failed result with a
                    // messageCode shows that code as the dialog id and logs the result. Only
                    // success finishes the scheme directly.
                    hideProgress()
                    if (!it.isSuccess) {
                        if (it.messageCode.isEmpty()) {
                            showDialogFragment(DialogComponent.newInstance("N0018"))
                        } else {
                            showDialogFragment(DialogComponent.newInstance(it.messageCode))
                            LogUtils.logMessage("error=" + it)
                        }
                    } else {
                        finishScheme()
                    }
                },
                {
                    // An exception from the rebuild is logged and the scheme finishes without any
                    // dialog.
                    hideProgress()
                    LogUtils.logMessage(it.message ?: "unknown error")
                    finishScheme()
                }
            )
        subscriptions.add(disposable)
    }

    /**
     * The first-startup intent takes precedence. When it exists, it is started and no log is sent.
     */
    private fun sendLog(application: GarranoApplication) {
        val intent = sendLogSchemeUseCase.checkFirstStartup(application)
        if (intent != null) {
            startIntent(intent)
            return
        }
        showMessage(R.string.bookapp_store_scheme_sendlog_start)
        val disposable = sendLogSchemeUseCase.sendLog(application, 4)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    checkActivityType()
                    // Result 0 shows N0019 and 1282 shows C0016. Every other value goes to
                    // showErrorDialog, with the result as the category and apiCode as the code.
                    when (it.result) {
                        0 -> {
                            showDialogFragment(DialogComponent.newInstance("N0019"))
                        }
                        1282 -> {
                            showDialogFragment(DialogComponent.newInstance("C0016"))
                        }
                        else -> {
                            showErrorDialog(it.result, it.apiCode)
                        }
                    }
                },
                {
                    checkActivityType()
                    LogUtils.logMessage(it.message ?: "unknown error")
                    // A transport failure shows the network error text with finishMode 0, unlike
                    // the finishMode 4 used by checkDownloadStatus.
                    showMessageDialog(view.getString(R.string.bookapp_error_network_error), 0)
                }
            )
        subscriptions.add(disposable)
    }

    /**
     * Every start through this helper uses isLaunchedIntent true. processDownloadRequest and the
     * 1004 answer call startBrowseIntent with false.
     */
    private fun startIntent(intent: Intent?) {
        startBrowseIntent(intent, true)
    }

    private fun openSchemeUri(schemeUri: Uri?, application: GarranoApplication) {
        handleSchemeLaunch(schemeUri, application)
    }

    /**
     * Called after the login began by handleSchemeLaunch. The use case state is reset even when
     * nothing is pending. The action runs at most once, because it is cleared after the call.
     */
    fun runPendingAction() {
        downloadRequestSchemeUseCase.resetState()
        pendingAction?.invoke()
        pendingAction = null
    }

    /**
     * Only a BrowseSchemeActivity is closed. In any other activity, or with no activity, this does
     * nothing, so every finish path relies on the host being that activity.
     */
    fun finishScheme() {
        val host: Activity? = view.activity
        if (host is BrowseSchemeActivity) {
            host.closeActivity()
        }
    }

    private fun checkActivityType() {
        view.activity
        val isBrowseSchemeActivity = view is BrowseSchemeActivity
    }

    /**
     * Progress goes to dialog slot 10, the slot opened by showScreenMessage. Outside
     * BrowseSchemeActivity the update is dropped.
     */
    private fun updateProgress(progress: Int, max: Int) {
        val activity: Activity? = view.activity
        if (activity is BrowseSchemeActivity) {
            activity.updateDialogProgress(10, max, progress)
        }
    }

    private fun hideProgress() {
        val activity: Activity? = view.activity
        if (activity is BrowseSchemeActivity) {
            activity.dismissMessageDialog(10)
        }
    }

    private fun showScreenMessage(messageId: String) {
        val activity: Activity? = view.activity
        if (activity is BrowseSchemeActivity) {
            activity.showMessageDialog(
                10,
                DialogComponent.newInstance(
                    messageId,
                    "0",
                    "0"
                )
            )
        }
    }

    /**
     * Disposes but does not clear. Later additions are appended behind the disposed entries.
     */
    fun disposeSubscriptions() {
        for (subscription in subscriptions) {
            subscription.dispose()
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button. finishMode is
     * passed through to BookDialogFragment unchanged.
     */
    private fun showMessageDialog(text: String, finishMode: Int) {
        showDialogFragment(BookDialogFragment.newInstance(
            message = BookDialogFragment.DialogText.Plain(text),
            posButton = BookDialogFragment.DialogText.Resource(R.string.dialog_button_ok),
            isCancelable = false,
            finishMode = finishMode
        ))
    }

    /**
     * The intent is built from the application's current activity, and FLAG_ACTIVITY_CLEAR_TOP
     * brings back an existing AppFirstStartActivity instead of stacking a new one.
     */
    private fun startFirstStart() {
        val intent = Intent(view.getApplicationInstance().getCurrentActivity(), AppFirstStartActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startIntent(intent)
    }

    /**
     * Nothing starts unless the view's activity is a BrowseSchemeActivity. A null intent is
     * ignored, and whether that activity then finishes is decided by isLaunchedIntent.
     */
    fun startBrowseIntent(intent: Intent?, isLaunchedIntent: Boolean) {
        val activity: Activity? = view.activity
        if (activity is BrowseSchemeActivity) {
            intent?.let { activity.startActivityAndMaybeFinish(it, isLaunchedIntent) }
        }
    }

    /**
     * The bookshelf check always runs first. Only the TIMELINE destination leads to any action.
     */
    fun handleResumeIntent(intent: Intent?) {
        bookShelfTransitionSchemeUseCase.checkNewLaunchIntent(intent)
        when (downloadRequestSchemeUseCase.getResumeDestination(intent)) {
            DownloadRequestSchemeUseCase.SchemeDestination.TIMELINE -> openTimeline()
            else -> {
            }
        }
    }

    /**
     * The viewer opens the first aid of the request. An empty list puts a null KEY_AID into the
     * extras. Any running viewer is stopped before the new task starts, and the scheme finishes
     * right after the start.
     */
    fun startBookViewer() {
        val application = view.getApplicationInstance()
        val id = downloadContentsInfo.request.aidList.firstOrNull()
        val extras = bundleOf("KEY_AID" to id?.value)
        val intent = IntentFactory.createIntent(
            application,
            null,
            IntentFactory.IntentMode.PUSH,
            IntentFactory.IntentMode.VIEWER,
            extras
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        bookShelfTransitionSchemeUseCase.stopViewerIfNeed(view.getApplicationInstance())
        view.activity?.startActivity(intent)
        finishScheme()
    }

    /**
     * Same order as handleResumeIntent: the bookshelf check first, then the timeline only for the
     * TIMELINE destination.
     */
    fun handleLaunchIntent(intent: Intent) {
        bookShelfTransitionSchemeUseCase.checkLaunchIntent(intent)
        when (downloadRequestSchemeUseCase.getLaunchDestination(intent)) {
            DownloadRequestSchemeUseCase.SchemeDestination.TIMELINE -> {
                openTimeline()
            }
            else -> Unit
        }
    }

    /**
     * A non-zero code from checkDownloadable blocks the download and shows its message with
     * finishMode 8. If the view has no activity, the method returns without a dialog or a
     * download.
     */
    private fun startDownloadItems(shouldDownload: Boolean, originalIds: List<AId>) {
        val result = downloadRequestSchemeUseCase.checkDownloadable(shouldDownload, downloadContentsInfo)
        if (result != 0) {
            showMessageDialog(
                ResultCodeRepositoryImpl.getErrorMsgByResultCode(view.activity ?: return, result),
                8
            )
            return
        }

        // The scheme finishes whether startDownload completes or fails. A failure is only logged.
        val disposable = downloadRequestSchemeUseCase.startDownload(originalIds, view.context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    finishScheme()
                },
                { error ->
                    LogUtils.printError(error)
                    finishScheme()
                }
            )
        subscriptions.add(disposable)
    }

    /**
     * The tag picks the branch, and tags not listed are ignored. cornerPos is read only for
     * 73512305, and action only for the tags that branch on it.
     */
    fun handleDialogResult(button: DialogButton,
                               cornerPos: Boolean,
                               tag: Int,
                               action: DialogAction?) {
        when (tag) {
            73512305 -> {
                // The checkbox state and the confirm answer are saved before the stored URI is
                // reopened. The reopen repeats the login and status checks, and those now see the
                // saved answer.
                downloadRequestSchemeUseCase.setNotShowAgain(cornerPos)
                downloadRequestSchemeUseCase.setConfirmResult(button == DialogButton.POSITIVE)

                pendingUri?.let { openSchemeUri(it, view.getApplicationInstance()) }
            }
            1004 -> {
                // The state is reset and the transition intent is started with isLaunchedIntent
                // false. This answer does not finish the scheme itself.
                downloadRequestSchemeUseCase.resetState()
                val intent = downloadRequestSchemeUseCase.getTransitionIntent(view.getApplicationInstance(), pendingUri)
                if (intent != null) {
                    startBrowseIntent(intent, false)
                }
            }
            73512310, 4, 63353579 -> {
                finishScheme()
            }
            73512308 -> {
                when (action) {
                    // PLAY and DOWNLOAD both read downloadContentsInfo, so this dialog must come
                    // from a successful status check.
                    DialogAction.PLAY -> startBookViewer()
                    DialogAction.DOWNLOAD -> {
                        downloadWithInfo(false, downloadContentsInfo.request.aidList)
                    }
                    else -> finishScheme()
                }
            }
            // An action other than the two download choices does nothing, and the scheme stays
            // open. DOWNLOAD_NOT_DOWNLOADED sends only the missing ids, with the redownload flag
            // true.
            73512306 -> {
                when (action) {
                    DialogAction.DOWNLOAD_ALL -> {
                        downloadWithInfo(false, downloadContentsInfo.request.aidList)
                    }
                    DialogAction.DOWNLOAD_NOT_DOWNLOADED -> {
                        downloadWithInfo(true, downloadContentsInfo.notDownloadedAidList)
                    }
                    else -> Unit
                }
            }
            73512307 -> {
                if (action == DialogAction.DOWNLOAD_ALL) {
                    downloadWithInfo(false, downloadContentsInfo.request.aidList)
                } else {
                    finishScheme()
                }
            }
            // Only cancels the rebuild. The rebuild's own callbacks then dismiss the progress
            // dialog and finish or report.
            73512333 -> rebuildDatabaseFileSchemeUseCase.cancelRebuild()
            63353573 -> {
                // Only MOVE opens the store listing through ACTION_VIEW. The scheme finishes for
                // every answer.
                if (action == DialogAction.MOVE) {
                    val storeIntent = Intent(Intent.ACTION_VIEW)
                    storeIntent.data = Uri.parse("market://details?id=com.android.chrome")
                    view.activity?.startActivity(storeIntent)
                }
                finishScheme()
            }
            63353577,
            73512521,
            8,
            63353632 -> {
                finishScheme()
            }
        }
    }

    private fun handleSchemeLaunch(uri: Uri?, application: GarranoApplication) {

        // A logged-in user goes straight to the status check. Otherwise shouldPromptLogin decides
        // between a login round-trip and an error message.
        if (!checkNowLoggedInUseCase.isLoggedIn()) {
            if (downloadRequestSchemeUseCase.shouldPromptLogin()) {
                // This is a global broadcast through the application, not LocalBroadcastManager.
                // If the current activity is AppFirstStartActivity, it is finished before the view
                // closes and login starts.
                application.sendBroadcast(Intent("ACTION_FINISH_SHELF"))

                val activity = application.getCurrentActivity()
                if (activity is AppFirstStartActivity) {
                    activity.finish()
                }

                view.close()

                view.startLogin()

                // The status check waits in pendingAction until runPendingAction is called, and it
                // reuses this same URI.
                pendingAction = { checkDownloadStatus(uri) }
                return
            }

            // finishMode 4 is the same mode that checkDownloadStatus uses for its network error.
            showMessageDialog(view.getString(R.string.bookapp_store_scheme_unknown_error), 4)
            return
        }

        checkDownloadStatus(uri)
    }

    /**
     * An empty list returns at once, before any subscription is made.
     */
    private fun setItemsDownloading(downloadIds: List<AId>) {
        if (downloadIds.isEmpty()) {
            return
        }
        val subscriptionUser = CompositeDisposable()
        // flatMapCompletable runs one timeline update per id and completes only when all of them
        // complete. The first error ends the whole batch, and the error branch only disposes.
        val disposable = downloadIds.toObservable()
            .flatMapCompletable {
                val aid = it.value
                updateTimelineWhenDownloadUseCase.updateTimelineWhenDownload(aid, BrowserStatus.DownloadStatus.DownLoading)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    // This runs on the io scheduler. The refresh broadcast goes out only if the
                    // timeline was the active menu when processDownloadRequest started and the
                    // global context exists.
                    if (currentGlobalMenu == GlobalMenuType.Timeline) {
                        val globalContext = GarranoApplication.globalContext
                        if (globalContext != null) {
                            LocalBroadcastManager.getInstance(globalContext)
                                .sendBroadcast(Intent("ACTION_UPDATE_TIME_LINE"))
                        }
                    }
                    subscriptionUser.dispose()
                },
                {
                    subscriptionUser.dispose()
                }
            )
        subscriptionUser.add(disposable)
    }

    /**
     * Precondition: downloadIds must be non-empty when downloadedSchemeHome is true, because only
     * its first id gets a notification. cancelDownload and the steps after it always use the full list.
     */
    private fun updateItems(downloadIds: List<AId>, downloadedSchemeHome: Boolean, error: Throwable) {
        // With downloadedSchemeHome true, [A, B, C] narrows to [A], and only A is notified.
        val targetIds = when (downloadedSchemeHome) {
            true -> listOf(downloadIds[0])
            else -> downloadIds
        }
        val subscriptionUpdateItem = CompositeDisposable()
        val aidList = targetIds.map { it.value }
        val disposable = itemUseCase.getTargetItemListByAidList(aidList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entityList ->
                    for (aid in targetIds) {
                        // A target with no matching entity still gets a notification, built from a
                        // null item.
                        val entity: Entities.ItemEntity? = entityList.firstOrNull { it.aid == aid.value }
                        showDownloadFailedNotification(view.context, entity)
                    }
                    // The cancel and the following steps use the full downloadIds, not targetIds.
                    val subscriptionEndItem = downloadRequestSchemeUseCase.cancelDownload(downloadIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The timeline update and the error recording run after the cancel,
                            // whether the cancel succeeded or failed.
                            setItemsDownloading(downloadIds)
                            reportItemErrors(downloadIds, error)
                            subscriptionUpdateItem.dispose()
                        }, { throwable ->
                            LogUtils.printError(throwable)
                            setItemsDownloading(downloadIds)
                            reportItemErrors(downloadIds, error)
                            subscriptionUpdateItem.dispose()
                        })
                    subscriptionUpdateItem.add(subscriptionEndItem)
                },
                { throwable ->
                    LogUtils.printError(throwable)
                    subscriptionUpdateItem.dispose()
                }
            )
        subscriptionUpdateItem.add(disposable)
    }

    /**
     * The branch order matters. RxJava's CompositeException is itself a RuntimeException, so it
     * must be checked before the generic RuntimeException branch, or its inner ServerApiExceptions
     * would be missed. A composite holding two ServerApiExceptions records the same id list twice.
     * Throwables of any other kind are not recorded.
     */
    private fun reportItemErrors(downloadIds: List<AId>, error: Throwable) {
        when (error) {
            is ServerApiException -> {
                DownloadUseCase.addErrorDownloadList(downloadIds, error)
            }
            is CompositeException -> {
                for (reason in error.exceptions) {
                    if (reason is ServerApiException) {
                        DownloadUseCase.addErrorDownloadList(downloadIds, reason)
                    }
                }
            }
            is RuntimeException -> {
                // Only a ServerApiException that is the direct cause is recorded. Deeper causes
                // are not searched.
                val reason = error.cause
                if (reason is ServerApiException) {
                    DownloadUseCase.addErrorDownloadList(downloadIds, reason)
                }
            }
        }
    }

    private fun showErrorDialog(category: Int, code: Int) {
        val message = ErrorCodeMapper.mapErrorCode(code, category)
        // Both numbers are turned into lowercase hex without padding. For example, 255 gives "ff"
        // and 4096 gives "1000". A negative value keeps its sign, so -1 gives "-1".
        val categoryHex = Integer.toString(category, 16)
        val codeHex = Integer.toString(code, 16)
        showDialogFragment(DialogComponent.newInstance(message, mErrorCategory = codeHex, mErrorCode = categoryHex))
    }

    fun showMessage(@StringRes messageId: Int) {
        val activity: Activity? = view.activity
        if (activity is BrowseSchemeActivity) {
            // The message goes to secondary dialog slot 1, and it is shown only when the host is a
            // BrowseSchemeActivity.
            activity.showSecondaryDialog(1, MessageDialogFragment.newInstance(messageId))
        }
    }

    /**
     * Shown instead of the status check when needsConfirmDialog is true. No parse or contents
     * lookup happens until checkDownloadStatus is called again.
     */
    private fun showDownloadConfirmDialog() {
        showDialogFragment(
            DialogComponent.newInstance(
                DIALOG_ID_CONFIRM_DOWNLOAD,
                mEventScreenID = view.eventScreenId,
                eventClassName = "SchemePresenter",
                eventFuncID = "showConfirmDialog",
                eventLineNumber = 712
            )
        )
    }

    fun showDownloadFailedNotification(context: Context, item: Entities.ItemEntity?) {
        // A null item passes null for every field. A cover image is loaded only when a thumbnail
        // URI exists.
        val id = item?.itemId
        val title = item?.contentsName
        val image = item?.thumbnailFileUri?.let {
            DownloaderFileRepositoryImpl.getCoverImage(it)
        }
        NotificationHelper.showDownloadFailedNotification(context, id, title, image, item?.sampleFlg)
    }

    /**
     * The target is the application's current activity, not the view's activity.
     * BrowseSchemeActivity accepts any dialog. ShelfActivity accepts only a BookDialogFragment,
     * and other dialogs are not shown there. Any other activity shows nothing.
     */
    private fun showDialogFragment(dialog: DialogFragment) {
        val activity = view.getApplicationInstance().getCurrentActivity()
        if (activity is BrowseSchemeActivity) {
            activity.showDialogFragment(dialog)
        } else if (activity is ShelfActivity && dialog is BookDialogFragment) {
            activity.showBookDialog(dialog)
        }
    }

    /**
     * Does nothing when the timeline is already the active menu, or when the host is not a
     * ShelfActivity.
     */
    fun openTimeline() {
        val currentMenu = GlobalMenuType.from(globalMenuUseCase.getGlobalMenuPosition())
        if (currentMenu == GlobalMenuType.Timeline) {
            return
        }
        val activity = view.activity
        if (activity is ShelfActivity) {
            // The menu is switched first, and then the global menu view's selection is set to the
            // timeline so that it shows the same menu.
            activity.changeGlobalMenu(GlobalMenuType.Timeline, true)
            (activity.findViewById<View>(R.id.global_menu) as GlobalMenuView).selectGlobalMenu = GlobalMenuType.Timeline
        }
    }
}
