/*
 * Hosts the e-book store app process and serves as the epub reader library's application object.
 * onCreate initializes the repository singletons, several of which take an earlier-initialized one
 * as an argument, then hands the shared API client to the startup presenter. The reader callbacks
 * load and save viewer settings, markups and the last reading position. A save then writes the
 * read-end position and timeline status through use cases on io threads, using the
 * ReaderInformation set beforehand. login and silentLogin build a SignInPresenter for the current
 * screen and may block on a re-login dialog that onCloseReLoginDialog resolves, while
 * ActivityMonitor records created activities newest-first for these checks.
 */
package com.lanretix.android.lismobookstore

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import auth.UserAuthorizationCallback
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.BrowseSchemeActivity
import com.lanretix.android.lismobookstore.activity.HandleNotificationActivity
import com.lanretix.android.lismobookstore.activity.IndicatorActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.IntentRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.DarkModeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.VersionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.VibrateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiCoreTokenRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowTitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiNonBillingItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWellaLioRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiRecommendRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSaleListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSameAuthorRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSearchSuggestRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSendLogRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStoreSearchRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiTerminalListDrmidAplRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserAttributeUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserSubscriptionServiceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishItemAidRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishItemListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.PointRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ServerApiRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UriRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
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
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderAuthorizeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.CrashlyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DatabaseFileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmManagerRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseMessagingRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FontDecrypterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.SynapseRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.IsValidLicenseUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.addwishlist.ItemListAddWishListActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.setting.notification.NotificationSettingActivity
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfListActivity
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import com.draratro.drbd.epubreader2.IEpubMarkupStore
import com.draratro.drbd.epubreader2.IEpubPackage
import com.draratro.drbd.epubreader2.IEpubSetting
import com.draratro.drbd.epubreader2.IMagnifySetting
import com.draratro.drbd.epubreader2.IReaderApplication
import com.draratro.drbd.epubreader2.ReaderApplication
import com.draratro.jp.DrmManager.MetadataParser
import app.constant.DrmInitStatus
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.constant.ReadingStatus
import app.constant.RefreshCoreTokenStatus
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import app.login.LogoutPresenter
import app.login.ActivityResultHandler
import app.login.SignInPresenter
import app.model.BrowserStatus
import app.notification.NotificationHelper
import app.reader.FontSetup
import app.reader.ReaderMarkupStore
import app.repository.BookStoreApi
import app.repository.DrmController
import viewer.settings.SettingStore
import app.startup2.ApplicationStartup
import app.usecase2.ConfigureFirebaseUseCase
import app.usecase2.InitializeAppUseCase
import app.usecase2.InitializeBookStoreUseCase
import app.usecase2.RebuildDatabaseUseCase
import app.usecase2.SetCrashlyticsKeyValuesUseCase
import app.usecase2.SetReproUserProfileUseCase
import app.usecase2.SetupDatabaseUseCase
import timber.log.Timber
import app.usecase.AnalyticsEvent
import app.usecase.DisplayTimelineUseCase
import app.usecase.ErrorMessageUseCase
import app.usecase.ItemUseCase
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.usecase.SetReadEndPageUseCase
import app.usecase.TimelineUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase.VersionCheckUseCase
import app.util.ContentIdFactory
import app.util.LogUtils
import app.model2.FileId
import viewer.ReaderInformation
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset

/**
 * Besides overriding the reader hooks, the class implements FirebaseEventSender, which is why
 * every FirebaseEventParameterRepositoryImpl in this file is built with this instance. Most
 * collaborators are reached as Kotlin objects rather than injected, so the init calls in onCreate
 * are what configure them.
 */
class GarranoApplication : ReaderApplication(), FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    /**
     * Carries a result code for login callers, either on its own, as in the early 1392 return, or
     * together with the presenter's LoginUseCase.LoginResult.
     */
    data class LoginResult(
        private val result: Int,
        private val response: LoginUseCase.LoginResult? = null
    ) {
        /**
         * The response's code wins whenever a response exists: LoginResult(1392).code is 1392,
         * while LoginResult(0, r).code is r.code whatever the first argument is.
         */
        val code: Int
            get() = response?.code ?: result

        /**
         * Null when no response was attached or when the response carries no token response.
         */
        val tokenResponse: GetCoreTokenResponse?
            get() = response?.getTokenResponse()?.getResponse()
    }

    /**
     * Set through setShelfActivity. setLoginPresenter prefers it over the current activity, so a
     * registered shelf screen receives sign-in results even when another activity is current.
     */
    private var mShelfActivity: ShelfActivity? = null
    /**
     * Replaced on each loadMarkups call and exposed through getMarkupStore; null until the reader
     * loads its first book.
     */
    private var mMarkupStore: ReaderMarkupStore? = null
    /**
     * The activity registered through setCurrentActivity, read by settings loading, markups,
     * login, dialogs and screen IDs. It is a strong reference, and in this class it is cleared
     * only when provider setup closes a non-reader activity.
     */
    private var mCurrentActivity: AppCompatActivity? = null
    /**
     * Set to true by login and silentLogin when no activity or presenter is available; this class
     * itself only ever sets it to true, and callers read it through getIsActivityNull.
     */
    private var isActivityNull = false
    /**
     * Set by silentLogin: true when the blocking silent login took longer than
     * silentLoginTimeOutLimit, false when it finished within the limit.
     */
    private var isTimeout = false

    /**
     * Non-null while a re-login dialog is waiting for an answer. showReLoginDialog refuses to show
     * a second one meanwhile, and onCloseReLoginDialog completes it and clears the field.
     */
    private var reLoginEmitter: SingleEmitter<Boolean>? = null
    /**
     * Returns the string stored under the PREF_NAME_SESSION_ID key, or null when none is stored.
     */
    fun getCoreToken(): String? =
        PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)

    /**
     * Built lazily on first use, which is the runBeforeLaunch call in onCreate, so it is
     * constructed only after the repositories initialized above it. registerAutoSyncLifecycle
     * reuses this same instance.
     */
    private val applicationPresenter: ApplicationStartup by lazy {
        ApplicationStartup(
            ConfigureFirebaseUseCase(AnalyticsRepositoryImpl, CrashlyticsRepositoryImpl),
            InitializeAppUseCase(
                SetReproUserProfileUseCase(ReproRepositoryImpl),
                RebuildDatabaseUseCase(PreferenceRepositoryImpl, FileRepositoryImpl),
                SetupDatabaseUseCase(DatabaseFileRepositoryImpl),
                InitializeBookStoreUseCase(DrmRepositoryImpl),
                SetCrashlyticsKeyValuesUseCase(CrashlyticsRepositoryImpl),
                AppStartAnalyticsRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            VersionCheckUseCase(PreferenceRepositoryImpl, VersionRepositoryImpl, FileRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            DisplayTimelineUseCase(
                SqlTimelineRepositoryImpl,
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(this)
            )
        )
    }

    /**
     * Describes the book currently open in the reader. It is set through setReaderInformation, and
     * both read-end methods return without doing anything while it is null.
     */
    private var readerInformation: ReaderInformation? = null

    /**
     * Prefix of the per-book SharedPreferences file name: a book file "abc.epub" uses the file
     * "setting:abc.epub".
     */
    private val kSetting = "setting:"
    /**
     * Key in that per-book file for the last reading position string; the key on the next line
     * holds the media player status.
     */
    private val kLastReadingPosition = "lastReadingPosition"
    private val kLastMediaPlayerStatus = "lastMediaPlayerStatus"
    /**
     * getSystemTapArea returns this same mutable RectF on every call, so a caller that changes it
     * changes it for every later call. It spans 0.25 to 0.75 on x and 0.33 to 0.66 on y.
     */
    private val systemTapArea = RectF(0.25f, 0.33f, 0.75f, 0.66f)
    /**
     * One monitor per process, registered in onCreate. Its list feeds topVisibleActivityClass,
     * isGarranoAppRunning, isApplicationForeground and the login prechecks.
     */
    private val mActivityMonitor = ActivityMonitor()

    /**
     * Written through setRefreshCoreTokenStatus, or directly from the same module since it is
     * internal, and read by the three isRefreshCoreTokenStatus checks. It starts at NONE in each
     * process.
     */
    internal var refreshCoreTokenStatus: RefreshCoreTokenStatus = RefreshCoreTokenStatus.NONE
    /**
     * The single instance that getMagnifySetting hands back, so any change made on it is seen by
     * every caller.
     */
    private val defMagnifySetting: IMagnifySetting = GarranoMagnifySetting()

    /**
     * Tells the app's main process apart from any other process of the same package. On API 28 and
     * above the name comes from Application.getProcessName; below that it is looked up among the
     * running app processes by this process's pid.
     */
    private fun getProcessType(): ProcessType {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val pid = android.os.Process.myPid()
            val applicationList = (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses?.toList()
            val process = applicationList?.firstOrNull { it.pid == pid }
            process?.processName
        }
        LogUtils.logMessage("process name=$processName")
        // An unknown name is treated like the main process. A process named exactly as the package
        // is BOOKSHELF, while one named "<package>:suffix" is OTHER.
        return if (processName == null) {
            ProcessType.BOOKSHELF
        } else if (processName == this.packageName) {
            ProcessType.BOOKSHELF
        } else {
            ProcessType.OTHER
        }
    }

    /**
     * Order matters where one repository is passed to another. The global context is set first,
     * the API client is built before any Api repository init, and the DAO-processing flag is
     * raised before the startup presenter runs.
     */
    override fun onCreate() {
        super.onCreate()

        // Pins the whole app to the light theme regardless of the system's dark mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Set before anything else so that companion helpers such as getApi and getDao find a
        // context while the rest of onCreate runs.
        globalContext = this

        // Computed once here; within this method its only consumer is runBeforeLaunch.
        val processType = getProcessType()

        // リポジトリ
        val performanceMonitoringRepositoryImpl = PerformanceMonitoringRepositoryImpl // トレース
        val uriRepositoryImpl = UriRepositoryImpl // URI作成
        // This one client instance is handed to every Api repository below and to runBeforeLaunch.
        // It is not stored in the companion, so getApi builds a separate instance when it is first
        // asked.
        val bookStoreApi = ServerApiRepositoryImpl(this, performanceMonitoringRepositoryImpl, uriRepositoryImpl, Build.PRODUCT, Build.VERSION.RELEASE)

        // ActivityMonitor（ライフサイクルイベント追跡クラス）登録
        registerActivityLifecycleCallbacks(mActivityMonitor)

        // クラッシュ解析ライブラリ初期化
        CrashlyticsRepositoryImpl.init(this, PreferenceRepositoryImpl, StorageRepositoryImpl)

        // LOLaライブラリ 初期化
        LOLaUserAuthorizationRepositoryImpl.init(this, performanceMonitoringRepositoryImpl, UserAuthorizationCallback())

        // アナリティクスライブラリ初期化
        val analyticsRepositoryImpl = AnalyticsRepositoryImpl
        analyticsRepositoryImpl.init(this)

        //アプリケーションのリソース管理を担当するクラスの初期化
        val appResourceRepositoryImpl = AppResourceRepositoryImpl
        appResourceRepositoryImpl.init(this)

        // 設定ファイル（Preferencesファイル）へアクセスするクラスの初期化
        val preferenceRepositoryImpl = PreferenceRepositoryImpl // パラメータ保存
        preferenceRepositoryImpl.init(this)

        // ファイル関係を担当するクラスの初期化
        val fileRepositoryImpl = FileRepositoryImpl
        // FileRepositoryImpl receives the analytics repository that was initialized just above.
        fileRepositoryImpl.init(this, analyticsRepositoryImpl)

        // Intentを生成し、Activityを開始するクラスの初期化
        val intentRepositoryImpl = IntentRepositoryImpl // Intent生成

        intentRepositoryImpl.init(this)

        val synapseRepositoryImpl = SynapseRepositoryImpl
        synapseRepositoryImpl.init(this)

        val shortcutBadgerRepositoryImpl = ShortcutBadgerRepositoryImpl
        shortcutBadgerRepositoryImpl.init(this)

        // ネット接続情報を管理するクラスの初期化
        val networkRepositoryImpl = NetworkRepositoryImpl // ネットワーク管理
        networkRepositoryImpl.init(this)

        // データベースファイルを管理するクラスの初期化
        val databaseRepositoryImpl = DatabaseFileRepositoryImpl // DB
        databaseRepositoryImpl.init(this)

        val darkModeRepositoryImpl = DarkModeRepositoryImpl
        darkModeRepositoryImpl.init(this)

        val vibrateRepositoryImpl = VibrateRepositoryImpl
        vibrateRepositoryImpl.init(this)

        val drmManagerRepositoryImpl = DrmManagerRepositoryImpl // DRMマネージャー
        drmManagerRepositoryImpl.init(this)

        val drmRepositoryImpl = DrmRepositoryImpl // DRM関連
        // DrmRepositoryImpl wraps the DRM manager initialized on the line above, and is in turn
        // handed to AppStartAnalyticsRepositoryImpl.
        drmRepositoryImpl.init(drmManagerRepositoryImpl)

        AppStartAnalyticsRepositoryImpl.init(
            analyticsRepositoryImpl,
            performanceMonitoringRepositoryImpl,
            drmRepositoryImpl
        )

        val storageRepositoryImpl = StorageRepositoryImpl // ストレージ
        storageRepositoryImpl.init(this)
        LockStatusRepositoryImpl.init() // 端末ロック解除の状態

        val apiSavedSearchCriteriaRepositoryImpl = ApiSavedSearchCriteriaRepositoryImpl // 保存済み検索条件
        // Saved search criteria and store search also take CategoryRepositoryImpl, unlike the
        // other Api repositories, which need only the client.
        apiSavedSearchCriteriaRepositoryImpl.init(bookStoreApi, CategoryRepositoryImpl)
        val apiUserSubscriptionServiceRepositoryImpl = ApiUserSubscriptionServiceRepositoryImpl // ユーザー購読契約
        apiUserSubscriptionServiceRepositoryImpl.init(bookStoreApi)

        val apiWishItemListRepositoryImpl = ApiWishItemListRepositoryImpl // 欲しいものリスト（WishList）の商品一覧
        apiWishItemListRepositoryImpl.init(bookStoreApi)

        val apiWishItemAidRepositoryImpl = ApiWishItemAidRepositoryImpl // 欲しいものリスト（WishList）の商品
        apiWishItemAidRepositoryImpl.init(bookStoreApi)

        val apiWishListRepositoryImpl = ApiWishListRepositoryImpl // 欲しいものリスト（WishList）
        apiWishListRepositoryImpl.init(bookStoreApi)

        val apiRecommendRepositoryImpl = ApiRecommendRepositoryImpl // おすすめ情報
        apiRecommendRepositoryImpl.init(bookStoreApi)

        val apiSameAuthorRepositoryImpl = ApiSameAuthorRepositoryImpl // 同じ著者の商品
        apiSameAuthorRepositoryImpl.init(bookStoreApi)

        val pointRepositoryImpl = PointRepositoryImpl // ポイント
        pointRepositoryImpl.init(bookStoreApi)

        val searchSuggestRepositoryImpl = ApiSearchSuggestRepositoryImpl // 検索サジェスト
        searchSuggestRepositoryImpl.init(bookStoreApi)

        val apiUpdatedTimelineRepositoryImpl = ApiUpdatedTimelineRepositoryImpl // タイムライン更新
        apiUpdatedTimelineRepositoryImpl.init(bookStoreApi)

        val apiSaleListRepositoryImpl = ApiSaleListRepositoryImpl // セール情報一覧取得
        apiSaleListRepositoryImpl.init(bookStoreApi)

        val apiContentsObtainActualRepositoryImpl = ApiContentsObtainActualRepositoryImpl // 獲得実績
        apiContentsObtainActualRepositoryImpl.init(bookStoreApi)

        val apiTerminalListDrmidAplRepositoryImpl = ApiTerminalListDrmidAplRepositoryImpl // 端末情報
        apiTerminalListDrmidAplRepositoryImpl.init(bookStoreApi)

        val userAttributeRepositoryImpl = UserAttributeRepositoryImpl // ユーザー属性
        userAttributeRepositoryImpl.init(bookStoreApi)

        val apiStoreSearchRepositoryImpl = ApiStoreSearchRepositoryImpl // 検索
        apiStoreSearchRepositoryImpl.init(bookStoreApi, CategoryRepositoryImpl)

        val apiWellaLioRepositoryImpl = ApiWellaLioRepositoryImpl
        apiWellaLioRepositoryImpl.init(bookStoreApi)

        val apiFollowRepositoryImpl = ApiFollowRepositoryImpl // フォロー
        apiFollowRepositoryImpl.init(bookStoreApi)

        val apiNonBillingItemRepositoryImpl = ApiNonBillingItemRepositoryImpl // 無料商品
        apiNonBillingItemRepositoryImpl.init(bookStoreApi)

        val apiUserAttributeUpdateRepositoryImpl = ApiUserAttributeUpdateRepositoryImpl // ユーザー属性更新
        apiUserAttributeUpdateRepositoryImpl.init(bookStoreApi)

        val apiSendLogRepositoryImpl = ApiSendLogRepositoryImpl // ログ送信
        apiSendLogRepositoryImpl.init(bookStoreApi)

        val apiFollowTitleRepositoryImpl = ApiFollowTitleRepositoryImpl // タイトルフォロー
        apiFollowTitleRepositoryImpl.init(bookStoreApi)

        val apiAuthorizationFunctionRepositoryImpl = ApiAuthorizationFunctionRepositoryImpl // 認可
        apiAuthorizationFunctionRepositoryImpl.init(bookStoreApi)

        val apiItemDetailRepositoryImpl = ApiItemDetailRepositoryImpl // 書影・書誌情報
        apiItemDetailRepositoryImpl.init(bookStoreApi)

        val apiAddHiddenBookRepositoryImpl = ApiAddHiddenBookRepositoryImpl
        apiAddHiddenBookRepositoryImpl.init(bookStoreApi)

        val broadcastRepositoryImpl = BroadcastRepositoryImpl
        // BroadcastRepositoryImpl gets the download repository and the preference repository
        // initialized earlier in this method.
        broadcastRepositoryImpl.init(this, DownloaderDownloadRepositoryImpl, preferenceRepositoryImpl)

        val fontDecrypterRepositoryImpl = FontDecrypterRepositoryImpl
        fontDecrypterRepositoryImpl.init(bookStoreApi)

        val apiCoreTokenRepositoryImpl = ApiCoreTokenRepositoryImpl // トークン
        apiCoreTokenRepositoryImpl.init(bookStoreApi)

        // Firebase Cloud Messaging
        FirebaseMessagingRepositoryImpl.init()

        uriRepositoryImpl.init(5)
        // LoginRepositoryImpl receives the preference repository initialized above.
        LoginRepositoryImpl.init(preferenceRepositoryImpl)

        ResultCodeRepositoryImpl.init(appResourceRepositoryImpl)
        // FPS計測はChoreographerのフレーム通知で行う
        FpsRepositoryImpl.init(ChoreographerFrameCallbackPoster())

        // DB初期化フラグ=true
        isProcessingInitializeDao = true

        // First use of applicationPresenter, which builds it. This runs after every repository
        // init above, with isProcessingInitializeDao already true; setDao or getDao clear that
        // flag later.
        applicationPresenter.runBeforeLaunch(this, bookStoreApi, processType)

        preferenceRepositoryImpl.setRecommendApiTrackingId(false)

        // The cancellation of notification 100 and the channel setup both happen only on API 26
        // and above; on older versions neither runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.cancelNotification(this, 100)

            // Android 8.0以上の場合、独自の通知チャネルを作成
            NotificationHelper.createChannel(
                this,
                "garrano_channel_download",
                "本のダウンロード",
                2,
                0,
                true
            )
            NotificationHelper.createChannel(
                this,
                "garrano_channel_push",
                "お知らせ",
                3,
                0,
                true
            )
        }

        // フォント登録
        FontSetup.setupFonts(this, true)

        // Without a global handler, RxJava 3 sends errors that can no longer be delivered, such as
        // those from already disposed streams, to the thread's uncaught exception handler, which
        // crashes the app. Here they are only printed.
        RxJavaPlugins.setErrorHandler { throwable ->
            throwable.printStackTrace()
        }
    }

    /**
     * Starts lifecycle observation for auto sync on the same presenter used at launch. onCreate
     * does not call it, so it only happens when a caller asks for it.
     */
    fun registerAutoSyncLifecycle() {
        applicationPresenter.registerLifecycleObserver(this)
    }

    /**
     * Checks the epub metadata's isFixed flag, then loads the stored setting. For a fixed book
     * whose setting has pageTransition 2, the value becomes 0 only when the current activity is a
     * ReaderJSActivity that is not a simple fixed viewer. Other activities keep 2.
     */
    override fun loadSetting(contentPath: String): IEpubSetting {
        val isFixedEpubMetaData = MetadataParser(contentPath).isFixed
        val epubSetting = loadSetting(contentPath, isFixedEpubMetaData)
        if (isFixedEpubMetaData && epubSetting.pageTransition == 2) {
            val activity = getCurrentActivity()
            if (activity is ReaderJSActivity && !activity.isSimpleFixedViewer) {
                LogUtils.logMessage("Opens the viewer with no page turn effect")
                epubSetting.pageTransition = 0
                return epubSetting
            }
        }
        LogUtils.logMessage("Opens the viewer with page turn effect")
        return epubSetting
    }

    // 読了処理
    private fun setReadEndPage(
        cfi: String?,
        pagePercent: Int,
        currentPageNum: Int,
        totalPageCounts: Int
    ) {
        // Nothing is recorded without reader information, for reading status 2 or 3, or for a book
        // without a file ID.
        val info = readerInformation ?: return
        if (info.getReadingStatus() == 2 ||
            info.getReadingStatus() == 3 ||
            TextUtils.isEmpty(info.getFileID())
        ) return

        val contentid = info.getFileID() ?: return
        // Sample files and excluded books never get a read-end position.
        if (ContentIdFactory.isSampleFile(contentid) || info.isExcluded()) return
        // Runs on an io thread, so each blocking call below waits inside that thread, not the
        // caller's.
        Completable.create {
            val readEndPageUseCase = SetReadEndPageUseCase(ReadEndPageRepositoryImpl, FirebaseEventParameterRepositoryImpl(this))
            var readendposEntity: Entities.ReadEndPosEntity? = null

            // A failed lookup is only logged. The method then falls back to the cfi and current
            // time it was given.
            try {
                readendposEntity =
                    readEndPageUseCase.queryReadStatus(contentid, 0).blockingGet()
            } catch (e: Exception) {
                LogUtils.printError(e)
            }

            var endPage = cfi
            var updateTime = System.currentTimeMillis()

            // A stored position takes precedence over the cfi passed in. Its bytes are decoded
            // with the default charset, and its update time, when present, replaces the current
            // time.
            readendposEntity?.let { entity ->
                entity.currenPos?.let { endPageByte ->
                    endPage = endPageByte.toString(Charset.defaultCharset())
                }
                updateTime = entity.updateTime ?: updateTime
            }

            // Stops when neither source gave a position or when the book has no store service IDs.
            if (endPage.isNullOrBlank() || info.getStoreServiceIds().isNullOrBlank()) return@create

            LogUtils.logMessage("start setReadEndPage. endPage=${endPage}, updateTime=${updateTime}")

            // 端末の読書ステータスを取得
            val itemUseCase = ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl)

            // The item ID is the first 20 characters of the content ID. A 26-character ID yields
            // its first 20, while an ID of 20 or fewer characters yields null and skips the read
            // status check.
            val aid = if (contentid.length > 20) {
                contentid.substring(0, 20)
            } else null

            if (aid != null) {
                try {
                    val itemEntity = itemUseCase.getTargetItem(AId(aid)).blockingGet()
                    // A readType that matches no ReadingStatus code counts as NOT_YET_READ, so
                    // only an item stored as READ stops the update. A failed lookup is logged and
                    // the update goes ahead.
                    val readingStatus = ReadingStatus.values()
                        .firstOrNull { status ->
                            status.code == itemEntity.readType
                        } ?: ReadingStatus.NOT_YET_READ

                    // 既読の場合は読了位置を更新しない
                    if (readingStatus == ReadingStatus.READ) {
                        LogUtils.logMessage("end setReadEndPage. readStatus=${readingStatus}")
                        return@create
                    }
                } catch (e: Exception) {
                    LogUtils.printError(e)
                }
            }

            // materialize turns completion or error into a value, so blockingGet does not throw.
            // result is the error, or null on success, and it is only logged.
            val result = readEndPageUseCase.setReadEndPage(
                contentid,
                endPage!!,
                updateTime,
                info.isFinished(),
                pagePercent,
                currentPageNum,
                totalPageCounts
            ).materialize<Unit>().blockingGet().error

            LogUtils.logMessage("end setReadEndPage. result=$result")

        }.subscribeOn(Schedulers.io())
            .subscribe({
                // noop
            }, { throwable -> throwable.printStackTrace() })
    }

    // ブックマーク処理
    private fun insertReadEndPosition(
        cfi: String?,
        pagePercent: Int,
        currentPageNum: Int,
        totalPageCounts: Int
    ) {
        // Called for every saved position; with no reader information nothing happens at all.
        readerInformation?.let { info ->
            val currentViewingPageID = info.getFileID() ?: ""
            val currentReadingStatus = info.getReadingStatus()
            val readEndPageUseCase = SetReadEndPageUseCase(
                ReadEndPageRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
            // Fixed books keep the real page count, while reflowable ones use 99999 instead. For
            // example, totalPageCounts 240 becomes 99999 unless PREF_NAME_IS_READING_ITEM_FIXED is
            // true. The same value also goes to the timeline and to setReadEndPage.
            var resultBookmarkFixed = totalPageCounts

            // リフロー・フィックス両対応
            if (!PreferenceRepositoryImpl.getPrefBoolean(
                    PreferenceKeys.PREF_NAME_IS_READING_ITEM_FIXED
                )
            ) {
                resultBookmarkFixed = 99999
            }

            // ブックマーク登録(ローカル)
            // 読書開始位置がnullの場合は実行無し
            if (!cfi.isNullOrBlank()) {
                val contentids = info.getStoreServiceIds()
                // Inserts when the status is neither 2 nor 3, or when a file ID exists. Status 2
                // with ID "x" still inserts, but status 2 with an empty ID does not.
                if ((currentReadingStatus != 2 && currentReadingStatus != 3) || !TextUtils.isEmpty(currentViewingPageID)) {
                    try {
                        // subscribeOn moves the work to an io thread, but blockingGet still makes
                        // the caller wait for the local insert. A RuntimeException rethrown by
                        // blockingGet is logged, and the timeline step still runs.
                        val localResult = readEndPageUseCase.insertReadEndPage(
                            currentViewingPageID,
                            cfi,
                            System.currentTimeMillis(),
                            info.isFinished(),
                            contentids,
                            0,
                            pagePercent,
                            currentPageNum,
                            resultBookmarkFixed
                        ).subscribeOn(Schedulers.io()).blockingGet()
                        LogUtils.logMessage("result=$localResult")
                    } catch (e: RuntimeException) {
                        LogUtils.printError(e)
                    }
                }
                val totalPage = resultBookmarkFixed
                // The timeline update runs on an io thread without blocking the caller. Exceptions
                // inside are logged by the try, so the error callback below only sees failures
                // that escape it.
                Completable.create {
                    try {
                        val useCase = TimelineUseCase(
                            SqlTimelineRepositoryImpl,
                            ApiUpdatedTimelineRepositoryImpl,
                            LoginRepositoryImpl,
                            FirebaseEventParameterRepositoryImpl(this)
                        )
                        var updateFlag = true
                        var timelineEntity: Entities.TimelineEntity? = null

                        try {
                            // Looks up the first timeline entry for this item. A lookup failure is
                            // logged and leaves updateFlag true, so the current progress is sent.
                            timelineEntity =
                                useCase.getTimelineByAid(AId(FileId(currentViewingPageID))).firstOrNull()

                            // An entry already marked Read takes the else branch below, so it is
                            // not sent as Reading.
                            timelineEntity?.let { entity ->
                                if (entity.readingStatus == BrowserStatus.ReadingStatus.Read.value) {
                                    updateFlag = false
                                    LogUtils.logMessage("updateTimelineWhenReading#readingStatus=${entity.readingStatus}")
                                }
                            }
                        } catch (e: Exception) {
                            LogUtils.printError(e)
                        }

                        // Sends Read when the viewer reports the book finished, otherwise Reading,
                        // together with the page total from above and the current percent and
                        // page.
                        if (updateFlag) {
                            val updateTimelineWhenReadingResult = UpdateTimelineWhenReadingUseCase(
                                SqlTimelineRepositoryImpl,
                                ApiUpdatedTimelineRepositoryImpl,
                                FirebaseEventParameterRepositoryImpl(this)
                            ).updateTimelineWhenReading(
                                AId(FileId(currentViewingPageID)).value,
                                if (info.isFinished()) BrowserStatus.ReadingStatus.Read else BrowserStatus.ReadingStatus.Reading,
                                totalPage,
                                pagePercent,
                                currentPageNum,
                                BrowserStatus.ReadOnBrowserStatus.Viewer
                            ).subscribeOn(Schedulers.io()).materialize<Unit>().blockingGet().error

                            LogUtils.logMessage("updateTimelineWhenReading#result=$updateTimelineWhenReadingResult")
                        } else {
                            // Re-sends Read using the stored entity's readingPage,
                            // readingPageReflow and readingPageFixed in the three page argument
                            // positions instead of the current values, so the recorded progress is
                            // kept.
                            timelineEntity?.let { entity ->
                                val updateTimelineWhenReadingResult =
                                    UpdateTimelineWhenReadingUseCase(
                                        SqlTimelineRepositoryImpl,
                                        ApiUpdatedTimelineRepositoryImpl,
                                        FirebaseEventParameterRepositoryImpl(this)
                                    ).updateTimelineWhenReading(
                                        AId(FileId(currentViewingPageID)).value,
                                        BrowserStatus.ReadingStatus.Read,
                                        entity.readingPage ?: 0,
                                        entity.readingPageReflow ?: 0,
                                        entity.readingPageFixed ?: 0,
                                        BrowserStatus.ReadOnBrowserStatus.Viewer
                                    ).subscribeOn(Schedulers.io()).materialize<Unit>().blockingGet().error

                                LogUtils.logMessage("updateTimelineWhenReading#result=${updateTimelineWhenReadingResult}")
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.printError(e)
                    }
                }.subscribeOn(Schedulers.io())
                    .subscribe({
                        // noop
                    }, { throwable -> throwable.printStackTrace() })
            }

            // Runs even when cfi is blank, since setReadEndPage can still use a position stored
            // earlier. It receives the adjusted total, not totalPageCounts.
            setReadEndPage(cfi, pagePercent, currentPageNum, resultBookmarkFixed)
        }
    }

    /**
     * The brightness call is posted to the main looper, so it runs on the main thread after the
     * current main-thread message, even when loadSetting is called from another thread. Only a
     * ReaderJSActivity gets it.
     */
    private fun loadSetting(contentPath: String, isFixedEpubMetaData: Boolean): IEpubSetting {
        val setting = SettingStore.createSetting(this, contentPath, isFixedEpubMetaData)
        getCurrentActivity()?.let { cAct ->
            if (cAct is ReaderJSActivity) {
                Handler(Looper.getMainLooper()).postDelayed({ cAct.applyScreenBrightness() }, 0)
            }
        }
        return setting
    }

    fun getMarkupStore(): ReaderMarkupStore? = mMarkupStore

    /**
     * Each call replaces the stored markup store with a new one for this content. If the current
     * activity is a ReaderJSActivity, it is then asked to register its listener on the new store.
     */
    override fun loadMarkups(contentPath: String): IEpubMarkupStore? {
        LogUtils.logMessage("loadMarkups")
        mMarkupStore = ReaderMarkupStore.create(contentPath)
        (mCurrentActivity as? ReaderJSActivity)?.registerMarkupStoreListener()
        return mMarkupStore
    }

    override fun saveMarkups(epubMarkupStore: IEpubMarkupStore?) {
        LogUtils.logMessage("saveMarkups")
        super.saveMarkups(epubMarkupStore)
    }

    /**
     * After the library stores the setting, a non-null setting is also saved through SettingStore
     * and handed to the Crashlytics repository; a null setting skips both.
     */
    override fun saveSetting(epubSetting: IEpubSetting?) {
        LogUtils.logMessage("saveSetting")
        super.saveSetting(epubSetting)
        epubSetting?.let {
            SettingStore.saveViewerSetting(this, it)
            CrashlyticsRepositoryImpl.setKeyAndValueForViewer(it)
        }
    }

    /**
     * Runs the library's own save first, then keeps three things keyed by the book file name: a
     * page snapshot image, the position in SharedPreferences, and the read-end and timeline
     * records written through insertReadEndPosition.
     */
    override fun saveLastReadingPosition(
        contentPath: String,
        lastPageImage: Bitmap?,
        cfi: String?,
        pagePercent: Int,
        currentPageNum: Int,
        totalPageCounts: Int,
        mediaStatusData: String?
    ) {
        super.saveLastReadingPosition(
            contentPath,
            lastPageImage,
            cfi,
            pagePercent,
            currentPageNum,
            totalPageCounts,
            mediaStatusData
        )

        LogUtils.logMessage(
            """
            BookappApplication.saveLastReadingPosition
            contentPath:$contentPath
            lastPageImageString:${lastPageImage?.toString() ?: "null"}
            cfi:$cfi
            pagePercent:$pagePercent
            currentPageNum:$currentPageNum
            totalPageCounts:$totalPageCounts
            mediaStatusData:$mediaStatusData
            """.trimIndent()
        )

        // The file name is the part after the last '/'. "/books/abc.epub" gives "abc.epub", and a
        // path without '/' is used whole because lastIndexOf returns -1 and -1 + 1 is 0.
        val fileName = contentPath.substring(contentPath.lastIndexOf('/') + 1)
        // Written on an io thread to the private file "<name>_img". PNG is lossless, so the
        // quality argument 100 has no effect. Write failures are printed and otherwise ignored.
        lastPageImage?.let {
            Completable.fromAction {
                try {
                    val imgOut = openFileOutput(
                        fileName + "_img",
                        Context.MODE_PRIVATE
                    )
                    it.compress(Bitmap.CompressFormat.PNG, 100, imgOut)
                    imgOut.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }.subscribeOn(Schedulers.io())
                .subscribe({
                    // noop
                }, { throwable -> throwable.printStackTrace() })
        }

        // The same per-book file that getLastReadingPosition reads: "setting:" plus the file name.
        val setting = getSharedPreferences(
            kSetting + fileName,
            Context.MODE_MULTI_PROCESS
        )
        val editor = setting.edit()
        editor.putString(kLastReadingPosition, cfi)
        // An empty media status leaves any earlier stored status in place instead of clearing it.
        // apply writes to disk asynchronously.
        if (!TextUtils.isEmpty(mediaStatusData)) {
            editor.putString(kLastMediaPlayerStatus, mediaStatusData)
        }
        editor.apply()

        insertReadEndPosition(cfi, pagePercent, currentPageNum, totalPageCounts)
    }

    /**
     * Returns the saved snapshot, position and media status through the callback, or three nulls
     * for a book that the last-pages list marks fixed.
     */
    override fun getLastReadingPosition(
        contentPath: String,
        callback: IReaderApplication.ILastReadingPositionCallback?
    ) {
        LogUtils.logMessage("getLastReadingPosition($contentPath, callback)")

        // The image and preferences are found only when this name matches the one
        // saveLastReadingPosition derived from the same path.
        val fileName = SettingStore.getFileName(contentPath)
        var image: Bitmap? = null

        try {
            val imageFileName = "${fileName}_img"
            val imageFile = getFileStreamPath(imageFileName)
            // The snapshot file is deleted right after it is decoded, so each saved image is
            // delivered at most once. This also happens when no callback is passed.
            if (imageFile.exists()) {
                val imgIn = openFileInput(imageFileName)
                image = BitmapFactory.decodeStream(imgIn)
                imgIn.close()
                LogUtils.logMessage("imageFile delete result=${imageFile.delete()}")
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // getGlobalContext()!! throws if the companion context was never set.
        callback?.let { cb ->
            val loadLastPages = SettingStore.loadLastPages(getGlobalContext()!!)

            // Only an entry whose anchor equals this file name and which is fixed short-circuits.
            // Any other entry, or no match, falls through to the stored values.
            if (loadLastPages.size > 0) {
                loadLastPages.firstOrNull { entity ->
                    entity != null
                            && !entity.anchor.isNullOrEmpty()
                            && entity.anchor == fileName
                }?.let {
                    // For a fixed book, the image that was just read and deleted is not delivered.
                    if (it.isFixed) {
                        cb.onResult(null, null, null)
                        return
                    }
                }
            }

            // Keys that were never written come back as null.
            val setting = getSharedPreferences(kSetting + fileName, Context.MODE_MULTI_PROCESS)
            cb.onResult(
                image,
                setting.getString(kLastReadingPosition, null),
                setting.getString(kLastMediaPlayerStatus, null)
            )
        }
    }

    /**
     * Double tap is ignored when the setting disables it. Without a global context it is not
     * ignored.
     */
    override fun ignoreDoubleTap(): Boolean {
        getGlobalContext()?.let { context ->
            return !SettingStore.isDoubleTapEnabled(context)
        }
        return false
    }

    override fun enableBackgroundPlayback(): Boolean {
        return true
    }

    override fun getExtFlags(): Int {
        return 0
    }

    override fun getSystemTapArea(): RectF {
        return systemTapArea
    }

    override fun getMagnifySetting(): IMagnifySetting {
        return defMagnifySetting
    }

    /**
     * Background color index 1 gets the night magnifier drawable; every other index gets no
     * overlay.
     */
    override fun getMagnifierOverlay(bgColorIndex: Int): Drawable? {
        return if (bgColorIndex == 1) {
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.viewer_magnifier_night,
                null
            )
        } else {
            null
        }
    }

    override fun getMaxTextureSize(): Int {
        return super.getMaxTextureSize()
    }

    override fun ignoreFocusInQuickZooming(): Boolean {
        // True only for API 23 through 27. until excludes P, so API 28 returns false.
        return Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.P
    }

    override fun ignoreDoubleTapInPageTurnArea(): Boolean {
        return false
    }

    /**
     * Returns the library's provider when it is null, when DRM reported no error and the license
     * check passes, or when the license table lists this file. Otherwise it closes the current
     * screen and returns null. When all licenses are invalid but no activity is registered, the
     * provider is still returned.
     */
    override fun setupPackageProvider(contentPath: String): IEpubPackage? {
        LogUtils.logMessage("setupPackageProvider contentPath=$contentPath")
        val provider = super.setupPackageProvider(contentPath)
        if (provider != null) {
            val lastError = provider.lastError
            // 0 = DRM_ERR_NOERROR
            if (lastError == 0) {

                // licenseInfo is asserted non-null. A provider without an extractor skips this
                // check.
                provider.extractor?.let { extractor ->
                    val validInfo = extractor.licenseInfo!!
                    // Closes only when at least one license exists and none is valid. An empty
                    // list is accepted.
                    if (validInfo.isNotEmpty() && validInfo.none { it.mValid }) {

                        // ライセンスが有効ではない場合、ビューワーを閉じてリターンする
                        mCurrentActivity?.run {
                            // A reader is closed with finishForBack and stays as mCurrentActivity,
                            // while any other activity is removed from its task and the reference
                            // is cleared.
                            if (this is ReaderJSActivity) {
                                finishForBack()
                                LogUtils.logMessage("setupPackageProvider return null. mCurrentActivity is ReaderJSActivity. it is DRM_ERR_NOERROR.")
                            } else {
                                finishAndRemoveTask()
                                mCurrentActivity = null
                                LogUtils.logMessage("setupPackageProvider return null. mCurrentActivity is not ReaderJSActivity. it is DRM_ERR_NOERROR.")
                            }
                            // This return is inside run, so when mCurrentActivity is null it is
                            // not reached and the provider is returned.
                            return null
                        }
                    }
                }

            } else {
                LogUtils.logMessage("setupPackageProvider getLastError is not DRM_ERR_NOERROR. getLastError=$lastError")

                // With a DRM error, an empty path fails at once; otherwise the license table
                // decides.
                if (TextUtils.isEmpty(contentPath)) {
                    LogUtils.logMessage("setupPackageProvider. contentPath is null")
                    setupPackageProviderError()
                    return null
                }

                val useCase = IsValidLicenseUseCase(
                    FileRepositoryImpl,
                    ItemRepositoryImpl,
                    TitleRepositoryImpl,
                    LicenseRepositoryImpl,
                    DrmRepositoryImpl,
                    PreferenceRepositoryImpl,
                    ApiUserSubscriptionServiceRepositoryImpl,
                    DownloaderAuthorizeRepositoryImpl,
                    DownloaderDownloadRepositoryImpl,
                    FirebaseEventParameterRepositoryImpl(this)
                )
                try {
                    // Same last-segment rule as saveLastReadingPosition: "/x/y.epub" gives
                    // "y.epub".
                    val filePath = contentPath.substring(contentPath.lastIndexOf('/') + 1)
                    LogUtils.logMessage("setupPackageProvider. filePath=$filePath")
                    // Waits on the calling thread for the io lookup. A false result or any
                    // exception closes the screen and returns null, while true returns the
                    // provider despite the nonzero DRM error.
                    val containsLicenseFromItemFilePath =
                        useCase.isContainsLicenseFromItemFilePath(filePath).subscribeOn(Schedulers.io()).blockingGet()
                    if (!containsLicenseFromItemFilePath) {
                        setupPackageProviderError()
                        LogUtils.logMessage("setupPackageProvider return null. license is empty from license table")
                        return null
                    }
                } catch (exp: Exception) {
                    LogUtils.logMessage("setupPackageProvider return null. contents is null from item table")
                    setupPackageProviderError()
                    return null
                }
            }
        }
        LogUtils.logMessage("setupPackageProvider end. result success.")
        return provider
    }

    /**
     * Shared error exit. A reader activity is finished through finishForBack. Otherwise the
     * activity, if any, is removed from its task and the reference cleared, which also runs when
     * it was already null.
     */
    private fun setupPackageProviderError() {
        val activity = mCurrentActivity
        if (activity is ReaderJSActivity) {
            activity.finishForBack()
        } else {
            activity?.finishAndRemoveTask()
            mCurrentActivity = null
            LogUtils.logMessage("setupPackageProviderError. mCurrentActivity is not ReaderJSActivity.")
        }
    }

    fun isRefreshCoreTokenStatusNotNotifyError(): Boolean {
        return refreshCoreTokenStatus == RefreshCoreTokenStatus.NOT_NOTIFY_ERROR
    }

    fun isRefreshCoreTokenStatusProcessing(): Boolean {
        return refreshCoreTokenStatus == RefreshCoreTokenStatus.PROCESSING
    }

    fun isRefreshCoreTokenStatusError(): Boolean {
        return refreshCoreTokenStatus == RefreshCoreTokenStatus.ERROR
    }

    fun setRefreshCoreTokenStatus(status: RefreshCoreTokenStatus) {
        refreshCoreTokenStatus = status
    }

    fun setReaderInformation(info: ReaderInformation) {
        readerInformation = info
    }

    fun getCurrentActivity(): AppCompatActivity? {
        return mCurrentActivity
    }

    fun setCurrentActivity(activity: AppCompatActivity) {
        mCurrentActivity = activity
    }

    fun getShelfActivity(): ShelfActivity? {
        return mShelfActivity
    }

    fun setShelfActivity(activity: ShelfActivity) {
        mShelfActivity = activity
    }

    fun getIsActivityNull(): Boolean {
        return isActivityNull
    }

    fun setIsActivityNull(isActivityNull: Boolean) {
        this.isActivityNull = isActivityNull
    }

    fun getIsTimeoutError(): Boolean {
        return isTimeout
    }

    fun setIsTimeoutError(isTimeout: Boolean) {
        this.isTimeout = isTimeout
    }

    /**
     * Class of the newest created activity other than BrowseSchemeActivity, or null. The choice
     * follows creation order as recorded by ActivityMonitor.
     */
    val topVisibleActivityClass: Class<Activity>?
        get() = mActivityMonitor.getTopVisibleActiveData()?.activityClass

    /**
     * False with no recorded activities, and false when the only recorded activity is a
     * BrowseSchemeActivity or HandleNotificationActivity; any other state counts as running. For
     * example, BrowseSchemeActivity plus ShelfActivity gives true.
     */
    fun isGarranoAppRunning(): Boolean {
        var isRunning = false
        if (!mActivityMonitor.isEmpty()) {
            isRunning =
                !(mActivityMonitor.isAlone(BrowseSchemeActivity::class.java.simpleName) || mActivityMonitor.isAlone(
                    HandleNotificationActivity::class.java.simpleName
                ))
        }
        return isRunning
    }

    /**
     * True while at least one activity is between onResume and onPause.
     */
    fun isApplicationForeground(): Boolean {
        return mActivityMonitor.getResumeCount() > 0
    }

    /**
     * Keeps activities in activeDataList newest first, adding them on create and removing them on
     * destroy, and counts resumes minus pauses. It also starts the startup trace when the splash
     * screen is the first activity.
     */
    class ActivityMonitor : Application.ActivityLifecycleCallbacks {

        /**
         * Incremented on resume and decremented on pause, so it counts the activities currently
         * resumed.
         */
        private var resumedCount = 0

        /**
         * Set by the first onActivityDestroyed in the process and never reset, so startup time is
         * measured only before any activity has been destroyed.
         */
        private var isAppStartupTimeDone = false

        /**
         * Index 0 is the most recently created activity. Entries are matched to activities by
         * simple class name.
         */
        private var activeDataList = mutableListOf<ActiveData>()


        data class ActiveData(val name: String, val activityClass: Class<Activity>, val activity: Activity)

        /**
         * True only when no "AppStartupTime" trace is running, no activity has been destroyed yet,
         * and the sole recorded activity is SplashActivity.
         */
        private fun isMeasureStartupTime(): Boolean {
            return !PerformanceMonitoringRepositoryImpl.isRunningTrace("AppStartupTime")
                    && !isAppStartupTimeDone && activeDataList.size == 1 && activeDataList[0].name == "SplashActivity"
        }

        /**
         * Returns the newest entry not named BrowseSchemeActivity, or null when the list is empty
         * or holds only BrowseSchemeActivity entries. For example, [BrowseScheme, Shelf, Splash]
         * gives Shelf.
         */
        fun getTopVisibleActiveData(): ActiveData? {
            if (isEmpty()) {
                return null
            }
            fun isTarget(data: ActiveData): Boolean {
                return data.name != BrowseSchemeActivity::class.java.simpleName
            }

            // The loop rescans index 0 too. If nothing matches, activeData ends at the last entry,
            // and the check below turns that into null.
            var activeData = activeDataList[0]

            if (!isTarget(activeData)) {
                for (activeData_ in activeDataList) {
                    activeData = activeData_
                    if (isTarget(activeData)) {
                        break
                    }
                }

            }

            return if (isTarget(activeData)) {
                activeData
            } else {
                null
            }
        }

        fun isActive(activityName: String): Boolean {
            for (activeData in activeDataList) {
                if (activityName == activeData.name) {
                    return true
                }
            }
            return false
        }

        /**
         * True only when exactly one activity is recorded and it has this name.
         */
        fun isAlone(activityName: String): Boolean {
            return isActive(activityName) && activeDataList.size == 1
        }

        fun isEmpty(): Boolean {
            return activeDataList.isEmpty()
        }

        fun getResumeCount(): Int {
            return resumedCount
        }

        /**
         * The entry is inserted at index 0 before the startup check, so a splash screen created as
         * the first activity makes the list size 1, as isMeasureStartupTime requires.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val cl = activity.javaClass
            activeDataList.add(0, ActiveData(activity.javaClass.simpleName, cl, activity))

            val app = activity.application as GarranoApplication
            // app.mActivityMonitor is this same registered monitor.
            if (app.mActivityMonitor.isMeasureStartupTime()) {
                app.measureStartupTime()
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            resumedCount++
        }

        override fun onActivityPaused(activity: Activity) {
            resumedCount--
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        /**
         * Removes the first entry with the destroyed activity's class name. That is the most
         * recently created instance of that class, not necessarily the one being destroyed.
         */
        override fun onActivityDestroyed(activity: Activity) {
            isAppStartupTimeDone = true
            val iterator = activeDataList.iterator()

            while (iterator.hasNext()) {
                val local = iterator.next()
                if (activity.javaClass.simpleName == local.name) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    /**
     * Passes every call unchanged to Timber's DebugTree.
     */
    class LogTree(private val context: Context) : Timber.DebugTree() {
        public override fun log(
            priority: Int,
            tag: String?,
            message: String,
            t: Throwable?
        ) {
            super.log(priority, tag, message, t)
        }
    }

    /**
     * Completable.fromAction runs on the subscribing thread because no scheduler is given, so when
     * called from onActivityCreated the preference reads happen on the main thread. The trace
     * counts as a first start if either preference flag is true.
     */
    fun measureStartupTime() {
        Completable.fromAction {
            val isFirstAppStart =
                PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START)
            val isFirstStart = PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)
            AppStartAnalyticsRepositoryImpl.startAppStartTrace((isFirstAppStart || isFirstStart), true)
        }.subscribe()
    }

    /**
     * BOOKSHELF is the package's main process, or one whose name could not be found; OTHER is any
     * process with a different name.
     */
    enum class ProcessType {
        BOOKSHELF, OTHER
    }

    /**
     * A registered ShelfActivity takes precedence over the passed activity. Otherwise only a
     * BrowseSchemeActivity, which is cast to ActivityResultHandler, gets a presenter; every other case returns
     * null.
     */
    fun setLoginPresenter(shelfActivity: ShelfActivity?, activity: AppCompatActivity?): SignInPresenter? {
        // Each call builds a new presenter and use case graph. The shelf and BrowseScheme branches
        // construct identical dependencies, each containing two separate LoginUseCase instances.
        if (shelfActivity != null) {
            return SignInPresenter(
                shelfActivity,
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
                ResultCodeRepositoryImpl,
                LOLaUserAuthorizationRepositoryImpl,
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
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
                ErrorMessageUseCase(ResultCodeRepositoryImpl, PreferenceRepositoryImpl)
            )
        }
        // Reached only when no shelf activity is passed. Here the BrowseSchemeActivity itself
        // receives the results as the ActivityResultHandler.
        if (activity != null && activity is BrowseSchemeActivity) {
            return SignInPresenter(
                activity as ActivityResultHandler,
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
                ResultCodeRepositoryImpl,
                LOLaUserAuthorizationRepositoryImpl,
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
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
                ErrorMessageUseCase(ResultCodeRepositoryImpl, PreferenceRepositoryImpl)
            )
        }
        return null
    }

    /**
     * Interactive re-login. It gives code 1392 when no screen is usable and fails without an
     * activity or presenter. Otherwise it shows the re-login dialog, deletes the stored
     * authorization data and runs performLogin, blocking the subscribing thread at each step.
     */
    fun login(): Single<LoginResult> = Single.create { emitter ->
        val isActiveActivity: Boolean = mActivityMonitor.getTopVisibleActiveData() != null || getCurrentActivity() is BrowseSchemeActivity

        // A screen counts as active when the monitor has a non-BrowseScheme entry or the current
        // activity is a BrowseSchemeActivity.
        if (!isActiveActivity) {
            emitter.onSuccess(LoginResult(1392))
            return@create
        }

        val activity = getCurrentActivity()
        // With a registered shelf activity this returns a presenter even when the current activity
        // is null; the next check still fails in that case.
        val loginPresenter = setLoginPresenter(getShelfActivity(), activity)

        if (activity == null || loginPresenter == null) {
            setIsActivityNull(true)
            LogUtils.logMessage("CoreTokenApiInterceptor. login activity is null")
            emitter.onError(Throwable("activity is null"))
            return@create
        }

        // On the shelf, a ButtonHandlingFragment must be showing the re-login or login layout, be
        // mid-login, or host an ItemDetailHalfModalFragment. Any other current fragment is not
        // checked and goes on to the dialog.
        if (activity is ShelfActivity) {
            val currentFragment = activity.getCurrentFragment()
            (currentFragment as? ButtonHandlingFragment)?.let {
                val isReLoginLayout = it.isReLoginLayout() ?: false
                val isDetailLayout = it.childFragmentManager.fragments.any { fragment -> fragment is ItemDetailHalfModalFragment }
                if (!(isReLoginLayout || it.isLoginLayoutShown() || it.isLoginProcessing() || isDetailLayout)) {
                    emitter.onError(Throwable("login error ShelfActivity"))
                    return@create
                }
            }
        }

        // blockingGet waits until the dialog is answered through onCloseReLoginDialog. It gets
        // false at once when another dialog is pending or the activity type has no dialog path,
        // and false leads to an error.
        if (showReLoginDialog(activity).blockingGet()) {
            try {
                LogUtils.logMessage("CoreTokenApiInterceptor. deleteData start")
                // The stored authorization data is deleted before logging in again. A failed
                // deletion ends with its message as the error, and performLogin is not attempted.
                val authResult = loginPresenter.userAuthorizationRepository.deleteData(
                    FirebaseEventParameterRepositoryImpl(this)
                ).blockingGet()
                if (!authResult.isSuccess) {
                    LogUtils.logMessage("CoreTokenApiInterceptor. deleteData error= ${authResult.code}")
                    emitter.onError(Throwable(authResult.message))
                    return@create
                }
                // LoginResult takes the response's code, so the first argument matters only when
                // no response is attached.
                val result = loginPresenter.performLogin(activity, null, false, true, FirebaseEventParameterRepositoryImpl(this)).blockingGet()
                emitter.onSuccess(LoginResult(result.code, result))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        } else {
            emitter.onError(Throwable("showReLoginDialog not login"))
        }
    }

    /**
     * Tries a silent login first, and falls back to the same dialog, delete and performLogin
     * sequence as login only for the codes checked below. The prechecks match login but skip the
     * shelf fragment check.
     */
    fun silentLogin(): Single<LoginResult> {
        return Single.create { emitter ->
            val isActiveActivity: Boolean = mActivityMonitor.getTopVisibleActiveData() != null || getCurrentActivity() is BrowseSchemeActivity
            if (!isActiveActivity) {
                emitter.onSuccess(LoginResult(1392))
                return@create
            }

            val activity = getCurrentActivity()
            val loginPresenter = setLoginPresenter(getShelfActivity(), activity)
            if (activity == null || loginPresenter == null) {
                setIsActivityNull(true)
                LogUtils.logMessage("CoreTokenApiInterceptor. silentLogin activity is null")
                emitter.onError(Throwable("activity is null"))
                return@create
            }

            try {
                // Elapsed time around the blocking call is measured in milliseconds and compared
                // with silentLoginTimeOutLimit.
                val startTime = System.currentTimeMillis()
                val result =
                    loginPresenter.silentLogin(activity, true, FirebaseEventParameterRepositoryImpl(this)).blockingGet()

                // A result that arrives after more than 120000 ms is discarded as a timeout even
                // if it succeeded. At 130000 ms, for example, the timeout flag is set and an error
                // is emitted.
                if (System.currentTimeMillis() - startTime > silentLoginTimeOutLimit) {
                    LogUtils.logMessage("CoreTokenApiInterceptor. retry silentLogin error timeout")
                    setIsTimeoutError(true)
                    emitter.onError(Throwable("timeout error"))
                    return@create
                }

                // The timeout flag is cleared only when the call finished within the limit.
                setIsTimeoutError(false)
                LogUtils.logMessage("CoreTokenApiInterceptor. retry silentLogin error = ${result.code}")
                // Because && binds tighter than ||, the 2356 check also needs isSuccess2 to be
                // false. The 2359, 2360 and token result code 267 cases lead to the dialog
                // whatever isSuccess2 is.
                if (!result.isSuccess2 && result.userAuthResult.code == 2356 || result.userAuthResult.code == 2359 || result.userAuthResult.code == 2360 || result.getTokenResponse()?.getCode() == 267) {
                    // 再ログインが必要と通知があった場合再ログイン
                    if (showReLoginDialog(activity).blockingGet()) {
                        try {
                            LogUtils.logMessage("CoreTokenApiInterceptor. deleteData start")
                            val authResult = loginPresenter.userAuthorizationRepository.deleteData(
                                FirebaseEventParameterRepositoryImpl(this)
                            ).blockingGet()
                            if (!authResult.isSuccess) {
                                LogUtils.logMessage("CoreTokenApiInterceptor. deleteData error= ${authResult.code}")
                                emitter.onError(Throwable(authResult.message))
                                return@create
                            }
                            val loginResult = loginPresenter.performLogin(activity, null, false, true, FirebaseEventParameterRepositoryImpl(this)).blockingGet()
                            emitter.onSuccess(LoginResult(loginResult.code, loginResult))
                        } catch (e: Throwable) {
                            emitter.onError(e)
                        }
                    } else {
                        // When the dialog is refused or unavailable, the silent login's own
                        // message becomes the error.
                        emitter.onError(Throwable(result.message))
                    }
                } else {
                    // その他のエラーコードを呼び元に返す
                    emitter.onSuccess(LoginResult(result.userAuthResult.code, result))
                }
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
    }

    /**
     * Shows at most one re-login dialog at a time: while reLoginEmitter is set, a new call yields
     * false without showing anything. The check runs when this method is called, and the emitter
     * is stored when the returned Single is subscribed.
     */
    fun showReLoginDialog(activity: Activity): Single<Boolean> {
        return if (reLoginEmitter != null) {
            Single.just(false)
        } else {
            Single.create { emitter ->
                reLoginEmitter = emitter
                val component = DialogComponent.create("E204934")
                // Each supported activity shows the "E204934" dialog through its own method, and
                // the Single stays pending until onCloseReLoginDialog.
                when (activity) {
                    is ShelfActivity -> activity.addComponent(component)
                    is CreateShelfActivity -> activity.showDialogFragment(component, null)
                    is ItemListAddWishListActivity -> activity.showDialogFragment(component, null)
                    is ReaderJSActivity -> activity.showDialog(component, null as String?)
                    is NotificationSettingActivity -> activity.showMessageDialog(component)
                    else -> {
                        // Unsupported activities clear the field and answer false at once, so the
                        // caller treats it as not logged in.
                        reLoginEmitter = null
                        emitter.onSuccess(false)
                    }
                }
            }
        }
    }

    /**
     * Resolves the pending showReLoginDialog with true and clears the field, so a later dialog can
     * be shown. With no pending dialog it does nothing.
     */
    fun onCloseReLoginDialog() {
        reLoginEmitter?.onSuccess(true)
        reLoginEmitter = null
    }

    companion object {
        /**
         * Milliseconds, compared with a System.currentTimeMillis difference: 120000 ms is two
         * minutes.
         */
        const val silentLoginTimeOutLimit = 120000
        /**
         * Created lazily by getDao or supplied through setDao, and shared by the whole process.
         */
        internal var dao: Dao? = null
        internal var api: BookStoreApi? = null
        /**
         * Holds the Application set in onCreate; storing a Context statically is what the
         * suppressed lint warning is about.
         */
        @SuppressLint("StaticFieldLeak")
        internal var globalContext: Context? = null
        private var isInitialized = false
        /**
         * Raised in onCreate and by getDao while the database is being set up. It is lowered by
         * setDao, or when getDao finishes or fails.
         */
        private var isProcessingInitializeDao = false
        private var isEnableCrashlytics = true

        /**
         * Returns the cached client, creating it on the first call. It returns null when no global
         * context is set or when construction throws, and the next call then tries again.
         */
        fun getApi(): BookStoreApi? {
            getGlobalContext()?.let {
                try {
                    LogUtils.logMessage("GarranoApplication : getApi() init start.")
                    api = api ?: ServerApiRepositoryImpl(it, PerformanceMonitoringRepositoryImpl, UriRepositoryImpl, Build.PRODUCT, Build.VERSION.RELEASE)
                    return api
                } catch (e: Exception) {
                    LogUtils.logMessage("GarranoApplication : getApi() error = $e")
                }
            }
            return null
        }

        /**
         * Sets up the database on first use and blocks the caller until it is ready. On failure
         * the flag is lowered and null is returned, and the next call retries. With no global
         * context it returns null without touching the flag.
         */
        fun getDao(): Dao? {
            if (dao == null) {
                val context = getGlobalContext() ?: return null
                setProcessingInitializeDao(true)
                try {
                    LogUtils.logMessage("GarranoApplication : getDao() init start.")
                    DatabaseFileRepositoryImpl.init(context)

                    dao = SetupDatabaseUseCase(DatabaseFileRepositoryImpl).setupDatabase()
                        .subscribeOn(Schedulers.io()).blockingGet()
                    setProcessingInitializeDao(false)
                    return dao

                } catch (e: Exception) {
                    setProcessingInitializeDao(false)
                    LogUtils.logMessage("GarranoApplication : getDao() error = $e")
                }
            } else {
                LogUtils.logMessage("GarranoApplication : getDao() normal return.")
                return dao
            }
            return null
        }

        fun getGlobalContext(): Context? {
            return globalContext
        }

        fun setGlobalContext(context: Context?) {
            globalContext = context
        }

        /**
         * Accepting a DAO from elsewhere also ends the processing state raised in onCreate.
         */
        fun setDao(dao_: Dao) {
            dao = dao_
            setProcessingInitializeDao(false)
        }

        fun isInitialized(): Boolean {
            return isInitialized
        }

        fun setInitialized(aInitialized: Boolean) {
            isInitialized = aInitialized
        }

        /**
         * Starts DRM initialization only when it is not initialized and not already in progress.
         * It returns DrmRepositoryImpl as the controller either way, so a caller may receive it
         * while initialization is still running.
         */
        fun getDrmManager(): DrmController {
            DrmRepositoryImpl.apply {
                if (!isInitialized && drmInitStatus != DrmInitStatus.PROCESSING) {
                    initializeDrmManager()
                }
                return this
            }
        }

        fun setProcessingInitializeDao(flag: Boolean) {
            isProcessingInitializeDao = flag
        }

        fun isProcessingInitializeDao(): Boolean {
            return isProcessingInitializeDao
        }

        fun isEnableCrashlytics(): Boolean{
            return isEnableCrashlytics
        }

        fun setEnableCrashlytics(enableCrashlytics: Boolean) {
            GarranoApplication.isEnableCrashlytics = enableCrashlytics
        }
    }

    /**
     * Maps the current activity to its analytics screen ID. The shelf's current fragment, the
     * first-start screen and the reader report their own IDs, and several activities use fixed
     * IDs. BrowseSchemeActivity or any unlisted activity gives null.
     */
    override fun getEventScreenId(): String? {
        return when (val activity = getCurrentActivity()) {
            is ShelfActivity -> {
                activity.getCurrentFragment()?.getEventScreenId()
            }
            is AppFirstStartActivity -> {
                activity.getEventScreenId()
            }
            is BrowseSchemeActivity -> {
                null
            }
            is IndicatorActivity -> {
                "1030210100"
            }
            is SplashActivity -> {
                "1030210108"
            }
            is CreateShelfActivity -> {
                "1030210041"
            }
            is EditShelfListActivity -> {
                "1030210038"
            }
            is ReaderJSActivity -> {
                activity.getEventScreenId()
            }
            else -> null
        }
    }
}
