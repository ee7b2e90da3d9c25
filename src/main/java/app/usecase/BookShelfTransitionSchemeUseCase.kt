/*
 * Decides how the app reacts to a launch carrying an "extraUrl" Uri extra. It strips URIs whose
 * host is bookshelf from incoming intents, chooses the activity intent for a scheme launch, and
 * stops an open viewer when needed. The stored viewing item ID is the shared state:
 * checkNewLaunchIntent resets it to -1, and checkScheme and stopViewerIfNeed treat any value of 0
 * or more as an open viewer. Each public method wraps its work in a start/stop trace under its own
 * name.
 */
package app.usecase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ViewerController
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class BookShelfTransitionSchemeUseCase(private val preferenceRepository: PreferenceStore,
                                       private val broadcastRepository: ViewerController) {
    /**
     * Not a constructor parameter: the init block always binds it to the
     * PerformanceMonitoringRepositoryImpl object, so every instance reports to that same tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer

    init {
        performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
    }

    /**
     * 起動時にintentを初期化する
     * @param intent
     */
    fun checkLaunchIntent(intent: Intent) {
        performanceMonitoringRepository.startTrace(
            "BookShelfTransitionSchemeUseCase#checkLaunchIntent"
        )
        //hostがbookshelfのschemeを削除する。
        val extraUrl =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                "extraUrl",
                Uri::class.java
            ) else intent.getParcelableExtra<Uri>(
                "extraUrl"
            )
        // The Uri is read with the typed getParcelableExtra overload on API 33 (TIRAMISU) and
        // later, and with the older form below that. A missing extra gives null, and the intent is
        // then left unchanged.
        if (extraUrl != null && extraUrl.host == "bookshelf") {
            intent.removeExtra("extraUrl")
        }
        performanceMonitoringRepository.stopTrace(
            "BookShelfTransitionSchemeUseCase#checkLaunchIntent"
        )
    }

    /**
     * 本棚起動時にintentを初期化する
     * @param intent
     */
    fun checkNewLaunchIntent(intent: Intent?) {
        performanceMonitoringRepository.startTrace(
            "BookShelfTransitionSchemeUseCase#checkNewLaunchIntent"
        )
        //hostがbookshelfのschemeを削除し、閲覧中アイテムIDをリセットする。
        val extraUrl: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // intent may be null here; the safe calls then give a null extraUrl, and nothing is
            // reset or removed.
            extraUrl =
                intent?.getParcelableExtra("extraUrl", Uri::class.java)
        } else {
            extraUrl = intent?.getParcelableExtra("extraUrl")
        }
        if (extraUrl != null && extraUrl.host == "bookshelf") {
            // Unlike checkLaunchIntent, this also writes -1 to the viewing item ID. The viewingId
            // >= 0 checks in checkScheme and stopViewerIfNeed then see no open viewer.
            preferenceRepository.setPrefLong(
                LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID,
                -1L
            )
            intent?.removeExtra("extraUrl")
        }
        performanceMonitoringRepository.stopTrace(
            "BookShelfTransitionSchemeUseCase#checkNewLaunchIntent"
        )
    }

    /**
     * schemeなどからの遷移先Intentを決定する
     * @param schemeUri
     * @return Intent
     */
    fun checkScheme(
        schemeUri: Uri?,
        app: GarranoApplication,
        isLoginCanceled: Boolean
    ): Intent {
        performanceMonitoringRepository.startTrace(
            "BookShelfTransitionSchemeUseCase#checkScheme"
        )
        var intent: Intent
        val isFirstStart =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)
        // First start takes priority over every other case. A splash intent is returned with no
        // URI, so the scheme target is dropped, and neither the app-running state nor the viewer
        // state is consulted.
        if (isFirstStart) {
            LogUtils.logMessage("first start")
            // Every early return stops the trace itself; a return that skipped stopTrace would
            // leave the checkScheme trace open.
            performanceMonitoringRepository.stopTrace(
                "BookShelfTransitionSchemeUseCase#checkScheme"
            )
            return buildSplashIntent(app, null)
        }

        val isAppRunning = app.isGarranoAppRunning()
        // The ID is read before the running check but only used after it. -1, as written by
        // checkNewLaunchIntent, means no item is open.
        val viewingId: Long = preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)
        if (!isAppRunning) {
            LogUtils.logMessage("app not running")
            performanceMonitoringRepository.stopTrace(
                "BookShelfTransitionSchemeUseCase#checkScheme"
            )
            // When the app is not running, the scheme URI is passed on to the splash intent,
            // unlike on the first-start and open-viewer paths.
            return buildSplashIntent(app, schemeUri)
        }

        // Example: with the app running, viewingId 42 stops the viewer through broadcastRepository
        // and restarts at the splash screen without the URI, while viewingId -1 falls through to
        // the shelf intents.
        if (viewingId >= 0) {
            LogUtils.logMessage("viewer is running")
            broadcastRepository.stopViewer()
            performanceMonitoringRepository.stopTrace(
                "BookShelfTransitionSchemeUseCase#checkScheme"
            )
            return buildSplashIntent(app, null)
        }

        // Both shelf branches carry the URI to ShelfActivity. A cancelled login gets CLEAR_TOP |
        // NEW_TASK; otherwise the intent only asks for REORDER_TO_FRONT.
        if (isLoginCanceled) {
            LogUtils.logMessage("re create shelf")
            intent = buildOrderShelfIntent(
                app,
                schemeUri,
                ShelfActivity::class.java
            )
        } else {
            LogUtils.logMessage("re order shelf")
            intent = buildReorderShelfIntent(
                app,
                schemeUri,
                ShelfActivity::class.java
            )
        }

        performanceMonitoringRepository.stopTrace(
            "BookShelfTransitionSchemeUseCase#checkScheme"
        )
        return intent
    }

    private fun buildSplashIntent(context: Context, schemeUri: Uri?): Intent {
        val intent = Intent(context, SplashActivity::class.java)
        intent.apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // The flags assignment replaces any earlier flags, and the addFlags calls OR more in,
            // giving NEW_TASK | RESET_TASK_IF_NEEDED | CLEAR_TOP. Adding NEW_TASK a second time
            // leaves that set unchanged.
            flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null schemeUri is still stored under "extraUrl", so a later read of that extra
            // gives a null Uri.
            putExtra("extraUrl", schemeUri)
        }
        return intent
    }

    private fun buildOrderShelfIntent(
        context: Context, schemeUri: Uri?,
        orderClass: Class<*>?
    ): Intent {
        val intent = Intent(context, orderClass)
        intent.apply {
            flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or (Intent.FLAG_ACTIVITY_NEW_TASK))
            putExtra("extraUrl", schemeUri)
        }
        return intent
    }

    private fun buildReorderShelfIntent(
        context: Context, schemeUri: Uri?,
        reorderClass: Class<*>?
    ): Intent {
        val intent = Intent(context, reorderClass)
        intent.apply {
            // Assigning flags leaves REORDER_TO_FRONT as the only flag; the CLEAR_TOP and NEW_TASK
            // used by the other builders are not set here.
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra("extraUrl", schemeUri)
        }
        return intent
    }

    /**
     * アプリ起動中かつビューワー表示中であればビューワーを停止する
     *
     * @param app
     */
    fun stopViewerIfNeed(app: GarranoApplication) {
        performanceMonitoringRepository.startTrace(
            "BookShelfTransitionSchemeUseCase#stopViewerIfNeed"
        )
        // These are the same three conditions under which checkScheme stops the viewer: app
        // running, not first start, viewing ID 0 or more. No intent is built here. The &&
        // short-circuits, so the preferences are read only while the app is running.
        if (app.isGarranoAppRunning()
            && !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)
            && preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) >= 0
        ) {
            broadcastRepository.stopViewer()
        }
        performanceMonitoringRepository.stopTrace(
            "BookShelfTransitionSchemeUseCase#stopViewerIfNeed"
        )
    }
}
