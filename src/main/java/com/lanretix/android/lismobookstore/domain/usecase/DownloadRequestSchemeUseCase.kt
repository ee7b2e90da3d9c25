package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.repository.FirebaseTracker
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import app.repository.StorageInfo
import app.repository.ViewerController
import app.usecase.SyncTitleSeriesUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * ダウンロード要求スキーム (garrano://addqueue) のビジネスロジック
 *
 * The store hands the app the books to download as
 * `garrano://addqueue?aid=AID1,AID2&limit=N`: one or more aid parameters, each a single aid or a
 * comma-separated list, and an optional limit for a package of which only the first N items may be
 * downloaded. SchemePresenter drives the flow:
 * 1. getRedirectIntent: before the first start has finished, the app starts from the splash
 *    screen instead.
 * 2. shouldShowNotice: on a mobile connection the user is asked first, unless they ticked
 *    "never show again"; the answer is kept here (setConfirmResult) until resetState.
 * 3. needsConfirmDialog: after the user declined, the request ends with a message.
 * 4. parseRequest and getContentsInfo: the request is compared with the stored items and the
 *    files on the device (ItemDownloadStatusMapper).
 * 5. checkDownloadable and startDownload: the book folders are made ready, the items and their
 *    title series are synced and the items are added to the download list.
 * When the "move to the shelf after a download from the store" setting is on, the shelf is
 * brought forward with the scheme URI, and the shelf then opens the timeline, where the download
 * progress shows (getTransitionIntent, getLaunchDestination, getResumeDestination).
 */
class DownloadRequestSchemeUseCase(
    private val preferenceRepository: PreferenceStore,
    private val itemRepository: ItemRepository,
    private val storageRepository: StorageInfo,
    private val fileRepository: StorageFileManager,
    private val analyticsRepository: FirebaseTracker,
    private val broadcastRepository: ViewerController,
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The storage holding the item files; ItemDownloadStatusMapper reads its external path to
     * tell the SD card from the internal storage.
     */
    val storageHelper: StorageInfo get() = storageRepository

    /**
     * The user's answer to the download confirmation: null while unanswered, true to download,
     * false to cancel. It lives as long as this use case (one BrowseSchemeActivity) and is
     * cleared by resetState.
     */
    private var confirmResult: Boolean? = null

    /**
     * A download request read from the scheme URI.
     *
     * @property items every aid of the URI, in order and without repeats
     * @property isLimited whether the URI carried a limit
     * @property limit how many items may be downloaded; meaningful only when isLimited
     */
    data class DownloadRequest(
        val items: List<AId>,
        val isLimited: Boolean = false,
        val limit: Int = 0
    ) {
        /**
         * The aids to download: all items, or the first [limit] of them for a limited package.
         * Example: items [a, b, c] with limit 2 give [a, b].
         */
        val aidList: List<AId>
            get() = if (isLimited) items.take(limit.coerceAtLeast(0)) else items
    }

    /**
     * How much of a request is already on the device.
     */
    enum class DownloadState {
        /** the URI named no item */
        EMPTY,
        /** a limited package whose limit allows no item */
        INVALID,
        /** several items requested, all of them on the device */
        ALL_DOWNLOADED,
        /** one item requested and on the device */
        SINGLE_DOWNLOADED,
        /** several items requested, some of them on the device */
        PARTIALLY_DOWNLOADED,
        /** none of the requested items is on the device */
        NOT_DOWNLOADED
    }

    /**
     * Where the shelf goes when it is started or brought forward by a download request.
     */
    enum class SchemeDestination {
        TIMELINE,
        NONE
    }

    /**
     * The result of comparing a request with the device.
     *
     * @property launchItemsInfo the requested aids whose files are not on the device
     * @property launchingSavingPlace storage keys of the places the request's files are in or go to
     * @property DBSavingPlace storage keys of the places of the stored items that have no file
     * @property titles the names of the items on the device, each as "・name"; one empty string
     * when none is on the device
     */
    data class DownloadContentsInfo(
        val state: DownloadState,
        val request: DownloadRequest,
        val launchItemsInfo: List<AId>,
        val launchingSavingPlace: Set<String>,
        val DBSavingPlace: Set<String>,
        val titles: List<String> = emptyList()
    ) {
        /** The requested aids still to be downloaded. */
        val notDownloadedAidList: List<AId> get() = launchItemsInfo
    }

    /**
     * The storage keys are the prefixes of the stored symbolic file paths ("internalSD:/book/x").
     */
    fun getInternalStorageKey(): String = STORAGE_KEY_INTERNAL

    fun getExternalStorageKey(): String = STORAGE_KEY_EXTERNAL

    /**
     * Before the first start has finished, the app is started from the splash screen (as a
     * launcher start) instead of handling the request; null otherwise.
     */
    fun getRedirectIntent(application: GarranoApplication): Intent? {
        performanceMonitor.startTrace(TRACE_CHECK_FIRST_STARTUP)
        val intent = if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START)) {
            Intent(application, SplashActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            }
        } else {
            null
        }
        performanceMonitor.stopTrace(TRACE_CHECK_FIRST_STARTUP)
        return intent
    }

    /**
     * The confirmation is asked once per request, and only when the download would go over a
     * mobile connection: the network is up but not Wi-Fi, and downloads are not held back until
     * Wi-Fi. Ticking "never show again" turns it off for good.
     */
    fun shouldShowNotice(): Boolean {
        performanceMonitor.startTrace(TRACE_CHECK_NEED_DIALOG)
        val connectivityManager = GarranoApplication.getGlobalContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val needed = confirmResult == null &&
            !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_LAUNCH_DOWNLOAD_CONFIRM) &&
            !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD) &&
            connectivityManager != null && isMobileConnection(connectivityManager)
        performanceMonitor.stopTrace(TRACE_CHECK_NEED_DIALOG)
        return needed
    }

    /**
     * A not logged-in user is taken to the login unless a login is already running; then the
     * request ends with an error message.
     */
    fun shouldPromptLogin(): Boolean {
        performanceMonitor.startTrace(TRACE_CHECK_NEEDS_LOGIN)
        val isLoginExecuting = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LOGIN_EXECUTING)
        performanceMonitor.stopTrace(TRACE_CHECK_NEEDS_LOGIN)
        return !isLoginExecuting
    }

    /**
     * The user declined the download over the mobile connection: the request ends with a message
     * that nothing was started.
     */
    fun needsConfirmDialog(connectivityManager: ConnectivityManager): Boolean {
        performanceMonitor.startTrace(TRACE_CHECK_LAUNCH_DOWNLOAD_CONFIRM)
        val needed = confirmResult == false && isMobileConnection(connectivityManager)
        performanceMonitor.stopTrace(TRACE_CHECK_LAUNCH_DOWNLOAD_CONFIRM)
        return needed
    }

    private fun isMobileConnection(connectivityManager: ConnectivityManager): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * "Never show again" on the confirmation. Only a ticked box is stored; an unticked one leaves
     * an earlier choice as it is.
     */
    fun setNotShowAgain(notShowAgain: Boolean) {
        performanceMonitor.startTrace(TRACE_SET_IGNORE_LAUNCH_DOWNLOAD_CONFIRM)
        if (notShowAgain) {
            preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_LAUNCH_DOWNLOAD_CONFIRM, true)
        }
        performanceMonitor.stopTrace(TRACE_SET_IGNORE_LAUNCH_DOWNLOAD_CONFIRM)
    }

    fun setConfirmResult(isConfirmed: Boolean) {
        confirmResult = isConfirmed
    }

    /**
     * Forgets the confirmation answer, so the next request is asked again.
     */
    fun resetState() {
        confirmResult = null
    }

    /**
     * Reads the request from the URI. After the user declined the confirmation the request is
     * empty, so the flow ends without a download. A limit that is not a number counts as 0, which
     * makes the request INVALID.
     */
    fun parseRequest(uri: Uri?): DownloadRequest {
        performanceMonitor.startTrace(TRACE_GET_TARGET_AID_LIST)
        val request = if (uri == null || confirmResult == false) {
            DownloadRequest(emptyList())
        } else {
            val items = uri.getQueryParameters(PARAM_AID)
                .flatMap { it.split(",") }
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .map { AId(it) }
            val limitParam = uri.getQueryParameter(PARAM_LIMIT)
            DownloadRequest(
                items = items,
                isLimited = limitParam != null,
                limit = limitParam?.trim()?.toIntOrNull() ?: 0
            )
        }
        performanceMonitor.stopTrace(TRACE_GET_TARGET_AID_LIST)
        LogUtils.logMessage("download request: $request")
        return request
    }

    /**
     * Compares the request with the stored items: ItemDownloadStatusMapper reports exactly one
     * DownloadContentsInfo, and a failed lookup fails the Single (DownloadErrorForwarder).
     */
    fun getContentsInfo(request: DownloadRequest): Single<DownloadContentsInfo> {
        return Single.create { emitter ->
            val mapper = ItemDownloadStatusMapper(this, request, emitter)
            val forwarder = DownloadErrorForwarder(emitter)
            val disposable = itemRepository.queryAidMatchItemList(request.items.map { it.value })
                .subscribe({ mapper(it) }, { forwarder(it) })
            emitter.setDisposable(disposable)
        }
    }

    /**
     * Makes the book folders ready before a download: the folder new files go to, the folders of
     * the stored items without a file and, for a download of items that are already on the device
     * (shouldDownload), the folders those files are in. Returns 0 when all exist or were created,
     * otherwise the result code of a failed folder creation.
     */
    fun checkDownloadable(shouldDownload: Boolean, info: DownloadContentsInfo): Int {
        performanceMonitor.startTrace(TRACE_CHECK_FOLDER_EXISTS_BEFORE_DOWNLOAD)
        val places = LinkedHashSet<String>(info.DBSavingPlace)
        if (shouldDownload) {
            places.addAll(info.launchingSavingPlace)
        }
        val folders = LinkedHashSet<String>()
        folders.add(fileRepository.getContentSavePath(0))
        for (place in places) {
            bookFolderOf(place)?.let { folders.add(it) }
        }
        val failed = folders.firstOrNull { !fileRepository.createFolderBeforeDownload(it) }
        performanceMonitor.stopTrace(TRACE_CHECK_FOLDER_EXISTS_BEFORE_DOWNLOAD)
        if (failed != null) {
            LogUtils.logMessage("download folder not available: $failed")
            return ResultCodeRepositoryImpl.CREATE_FOLDER_FAILED_ERROR
        }
        return 0
    }

    private fun bookFolderOf(storageKey: String): String? {
        val root = when (storageKey) {
            STORAGE_KEY_INTERNAL -> storageRepository.internalSdPath
            STORAGE_KEY_EXTERNAL -> storageRepository.externalSdPath
            else -> null
        }
        return root?.let { "$it/LISMO/book/" }
    }

    /**
     * Syncs the items' details and title series from the server (the store may have sold them
     * after the last shelf sync) and adds them to the download list, which starts the download
     * service.
     */
    fun startDownload(aidList: List<AId>, context: Context): Completable {
        return performanceMonitor.monitorCompletable(TRACE_START_DOWNLOAD) {
            DownloadUseCase.addDownloadList(
                context = context,
                aidList = aidList,
                syncTitleSeriesUseCase = SyncTitleSeriesUseCase(firebaseEventParameterRepository)
            )
        }
    }

    /**
     * Takes the items out of the download list, e.g. when they could not be restored on the
     * shelf; aids without a stored item are skipped.
     */
    fun cancelDownload(aidList: List<AId>): Completable {
        return itemRepository.queryAidMatchItemList(aidList.map { it.value })
            .flatMapCompletable { items ->
                Completable.merge(
                    items.mapNotNull { it.itemId }.map { itemId ->
                        DownloadUseCase.deleteDownloadByItem(itemId = ItemId(itemId.toLong()))
                    }
                )
            }
    }

    /**
     * The shelf intent for a request when the "move to the shelf after a download from the
     * store" setting is on; it carries the scheme URI as "extraUrl", which the shelf reads
     * through getLaunchDestination or getResumeDestination. Null when the setting is off.
     */
    fun getTransitionIntent(application: GarranoApplication, schemeUri: Uri?): Intent? {
        performanceMonitor.startTrace(TRACE_IS_LAUNCH_DOWNLOAD_FROM_STORE)
        val moveToShelf = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE)
        performanceMonitor.stopTrace(TRACE_IS_LAUNCH_DOWNLOAD_FROM_STORE)
        if (!moveToShelf || schemeUri == null) {
            return null
        }
        return Intent(application, ShelfActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(EXTRA_URL, schemeUri)
        }
    }

    /**
     * The shelf was started with a download request: it opens the timeline, and the request is
     * taken out of the intent so that a recreated shelf does not open it again.
     */
    fun getLaunchDestination(intent: Intent?): SchemeDestination {
        performanceMonitor.startTrace(TRACE_CHECK_LAUNCH_INTENT)
        val destination = takeDownloadRequest(intent)
        performanceMonitor.stopTrace(TRACE_CHECK_LAUNCH_INTENT)
        return destination
    }

    /**
     * Same as getLaunchDestination for a shelf brought forward; a book left open in the reader
     * no longer counts as open, as the request came from the store.
     */
    fun getResumeDestination(intent: Intent?): SchemeDestination {
        performanceMonitor.startTrace(TRACE_CHECK_NEW_LAUNCH_INTENT)
        val destination = takeDownloadRequest(intent)
        if (destination == SchemeDestination.TIMELINE) {
            preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1L)
        }
        performanceMonitor.stopTrace(TRACE_CHECK_NEW_LAUNCH_INTENT)
        return destination
    }

    private fun takeDownloadRequest(intent: Intent?): SchemeDestination {
        performanceMonitor.startTrace(TRACE_CHECK_TIMELINE_LAUNCH)
        val extraUrl: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_URL, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra(EXTRA_URL)
        }
        val destination = if (extraUrl?.host == HOST_DOWNLOAD_REQUEST) {
            intent?.removeExtra(EXTRA_URL)
            SchemeDestination.TIMELINE
        } else {
            SchemeDestination.NONE
        }
        performanceMonitor.stopTrace(TRACE_CHECK_TIMELINE_LAUNCH)
        return destination
    }

    companion object {
        const val HOST_DOWNLOAD_REQUEST = "addqueue"
        const val PARAM_AID = "aid"
        const val PARAM_LIMIT = "limit"
        private const val EXTRA_URL = "extraUrl"
        private const val STORAGE_KEY_INTERNAL = "internalSD"
        private const val STORAGE_KEY_EXTERNAL = "externalSD"

        private const val TRACE_CHECK_FIRST_STARTUP = "DownloadRequestSchemeUseCase#checkFirstStartup"
        private const val TRACE_CHECK_NEED_DIALOG = "DownloadRequestSchemeUseCase#checkNeedDialog"
        private const val TRACE_CHECK_NEEDS_LOGIN = "DownloadRequestSchemeUseCase#checkNeedsLogin"
        private const val TRACE_CHECK_LAUNCH_DOWNLOAD_CONFIRM = "DownloadRequestSchemeUseCase#checkLaunchDownloadConfirm"
        private const val TRACE_SET_IGNORE_LAUNCH_DOWNLOAD_CONFIRM = "DownloadRequestSchemeUseCase#setIgnoreLaunchDownloadConfirm"
        private const val TRACE_GET_TARGET_AID_LIST = "DownloadRequestSchemeUseCase#getTargetAidList"
        private const val TRACE_CHECK_FOLDER_EXISTS_BEFORE_DOWNLOAD = "DownloadRequestSchemeUseCase#checkFolderExistsBeforeDownload"
        private const val TRACE_START_DOWNLOAD = "DownloadRequestSchemeUseCase#startDownload"
        private const val TRACE_IS_LAUNCH_DOWNLOAD_FROM_STORE = "DownloadRequestSchemeUseCase#isLaunchDownloadFromStore"
        private const val TRACE_CHECK_LAUNCH_INTENT = "DownloadRequestSchemeUseCase#checkLaunchIntent"
        private const val TRACE_CHECK_NEW_LAUNCH_INTENT = "DownloadRequestSchemeUseCase#checkNewLaunchIntent"
        private const val TRACE_CHECK_TIMELINE_LAUNCH = "DownloadRequestSchemeUseCase#checkTimelineLaunch"
    }
}
