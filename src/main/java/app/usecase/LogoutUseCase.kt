/*
 * Signs the user out of the app, and also offers a token refresh that reports whether the refresh
 * failed because the token expired. logout moves its work onto an io thread and refuses to run
 * while the download service is active. It then deregisters the device from DRM through the
 * current activity, stops downloads and auto sync, and pushes pending shelf updates and play
 * history. After that it deletes key files, local tables and many preferences, removes the user's
 * auth data, and finally clears tokens. Expected stops come back as a Result with a nonzero code,
 * while thrown exceptions and a failed auth deletion come back as errors. The preference store and
 * the tracer are shared by every method here.
 */
package app.usecase

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.service.DownloadService
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import app.preference.LastSyncPreferenceKeys
import app.preference.ListPrefKey
import app.preference.PrefKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.repository.AnnotationDao
import app.repository.AuthService
import app.repository.DirectoryCategoryRepository
import app.repository.DirectoryKeywordRepository
import app.repository.DirectoryTitleRepository
import app.repository.DirectoryUpdateDao
import app.repository.DrmController
import app.repository.ItemRepository
import app.repository.LibraryDao
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadEndPositionRepository
import app.repository.ReadHistoryRepository
import app.repository.SavedSearchRepository
import app.repository.SearchHistoryRepository
import app.repository.ShelfDao
import app.repository.DrmTerminalRepository
import app.repository.ShelfSyncRepository
import app.repository.StarApi
import app.repository.StarDao
import app.repository.StorageFileManager
import app.repository.TimelineRepository
import app.repository.TitleRepository
import app.repository.UserAttributeSource
import app.repository.ViewerController
import app.repository.WishlistDao
import app.repository.WishlistRepository
import app.util.LogUtils
import kotlin.Pair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * ログアウト処理を行うクラスです。
 * あわせて、各種ログアウト時の後処理も呼び出します。
 */
class LogoutUseCase(
    authorizationFunctionRepository: DrmTerminalRepository,
    timelineRepository: TimelineRepository,
    sqlStarRepository: StarDao,
    apiStarRepository: StarApi,
    apiWishlistRepository: WishlistRepository,
    sqlWishlistRepository: WishlistDao,
    userAttributeRepository: UserAttributeSource,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val preferenceRepository: PreferenceStore,
    private val userAuthorizationRepository: AuthService,
    private val drmRepository: DrmController,
    private val fileRepository: StorageFileManager,
    private val broadcastRepository: ViewerController,
    private val sqlAnnotationRepository: AnnotationDao,
    private val readEndPageRepository: ReadEndPositionRepository,
    private val readRepository: ReadHistoryRepository,
    private val notificationRepository: NotificationDao,
    private val shelfRepository: ShelfDao,
    private val directoryCategoryRelationRepository: DirectoryCategoryRepository,
    private val directoryKeywordRelationRepository: DirectoryKeywordRepository,
    private val directoryTitleRelationRepository: DirectoryTitleRepository,
    private val directoryUpdateRepository: DirectoryUpdateDao,
    private val searchHistoryRepository: SearchHistoryRepository,
    private val syncShelfRepository: ShelfSyncRepository,
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val savedSearchCriteriaListRepository: SavedSearchRepository,
    private val downloaderDownloadRepository: LibraryDao,
    private val isDrmActivatedUseCase: IsDrmActivatedUseCase = IsDrmActivatedUseCase(drmRepository),
    private val deAuthorizeUseCase: DeAuthorizeUseCase = DeAuthorizeUseCase(
        drmRepository,
        authorizationFunctionRepository,
        fileRepository,
        userAuthorizationRepository,
        firebaseParam
    ),
    private val syncShelfListUseCase: SyncShelfListUseCase = SyncShelfListUseCase(firebaseParam),
    private val deleteAllTimelineUseCase: DeleteAllTimelineUseCase = DeleteAllTimelineUseCase(timelineRepository),
    private val deleteStarUseCase: DeleteStarUseCase = DeleteStarUseCase(
        sqlStarRepository,
        apiStarRepository,
        firebaseParam
    ),
    private val deleteWishlistUseCase: DeleteWishlistUseCase = DeleteWishlistUseCase(
        apiWishlistRepository,
        sqlWishlistRepository,
        userAttributeRepository,
        firebaseParam
    )
) {

    // A single shared tracer instance rather than a constructor parameter. It is also handed to
    // every Result built by logout, so the getters of Result trace with the same instance.
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * アクセストークンをリフレッシュ(更新)します。
     * ログアウト時に実施する処理です。
     *
     * @return Single<Boolean> トークン期限切れのエラーだったかどうかを返します。
     */
    fun refreshTokenForLogout(): Single<Boolean> {
        // This uses its own trace name, so a token refresh is recorded apart from a logout.
        return performanceMonitoringRepository.monitorSingle("LogoutUseCase#refreshTokenForLogout") {
            // Maps the refresh outcome through TokenExpiredErrorFilter, so a successful refresh
            // yields false. If the Single returned by refreshToken fails, that error passes
            // through map unchanged instead of becoming false.
            userAuthorizationRepository.refreshToken(
                false,
                firebaseParam
            ).map(TokenExpiredErrorFilter)
        }
    }

    /**
     * ログアウトの処理に伴い、端末の登録を解除します。
     *
     * @param activity 解除時のContext
     * @return Single<Int> 登録解除の結果コードを返します。
     */
    private fun deAuthorizeDevice(activity: Activity): Single<Int> {
        // Any Throwable raised inside this block, including from startDeAuthorize, is passed to
        // emitter.onError instead of escaping the lambda.
        return Single.create { emitter: SingleEmitter<Int> ->
            try {
                // When DRM is not activated, no DRM call is made at all and logout carries on as
                // if deregistration succeeded.
                if (!isDrmActivatedUseCase.isDrmActivated()) {
                    // すでに登録解除済の場合は何もせずに成功を返す。
                    LogUtils.logMessage("device already deAuthorized")
                    // 0 is the value logout compares against, so an already deregistered device
                    // counts as success.
                    emitter.onSuccess(0)
                    return@create
                }

                // DRMの解除
                val id = drmRepository.getDrmManagerDeviceId()
                // blockingGet waits on the calling thread for the deregistration result. Inside
                // logout that thread is the io scheduler thread, so the UI is not held. The Int is
                // passed on unchanged, and any nonzero value stops logout.
                val resultCode = deAuthorizeUseCase.startDeAuthorize(
                    id,
                    activity.applicationInfo.dataDir + "/LISMO/" + "str" + "/",
                    activity,
                    false,
                    null,
                    true
                ).blockingGet()

                // This code becomes deAuthorizeDeviceResult in logout.
                emitter.onSuccess(resultCode)
            } catch (e: Throwable) {
                // logout reads this Single with blockingGet, which rethrows this error into
                // logout's own catch block, so the error surfaces as logout's onError.
                emitter.onError(e)
            }
        }
    }

    /**
     * 書棚書籍ダウンロード中かどうか判定します。
     */
    private val isDownloadServiceRunning: Boolean
        get() = DownloadService.isRunning()

    /**
     * au IDの契約状態チェック要求フラグを取得します。
     * ログアウト用UseCaseのインスタンスメソッドです。
     * [Boolean] 契約状態チェックが要求されているかどうか
     */
    val isNeedCheckAuIdContractStatus: Boolean
        get() {
            // The trace covers only the single preference read below.
            performanceMonitoringRepository.startTrace("LogoutUseCase#isNeedCheckAuIdContractStatus")
            val isNeedCheck =
                preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_NEED_CHECK_AU_ID_CONTRACT_STATUS)
            performanceMonitoringRepository.stopTrace("LogoutUseCase#isNeedCheckAuIdContractStatus")
            return isNeedCheck
        }

    /**
     * ログアウト処理を行います。 途中で残っているダウンロード状態の書籍などがあるばあいは処理を終了します。
     *
     * @param application 画面のapplication情報
     * @return Single<Result> 成功 or エラーが通知されます。
     */
    fun logout(application: Application): Single<Result> {
        // Records this call site on the shared parameter object before any work starts. The same
        // object is later passed to the shelf sync and the auth deletion calls.
        firebaseParam.setCallMethod("LogoutUseCase", "logout", 161)
        // The whole pipeline is built inside the block given to monitorSingle under this trace
        // name.
        return performanceMonitoringRepository.monitorSingle("LogoutUseCase#logout") {
            // Single.create runs the body once per subscription, so each subscriber starts a full,
            // separate logout.
            Single.create { emitter: SingleEmitter<Result> ->
                val rx = Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

                // The empty Completable exists only to hop onto Schedulers.io(). Every blockingGet
                // and blockingAwait below therefore blocks an io thread, not the subscriber's
                // thread.
                rx.subscribe({
                    // Any throw stops the remaining steps. Steps already completed are not undone,
                    // so a failure midway leaves some data deleted and some still present.
                    try {
                        // ダウンロード処理が行われている場合はログアウトしてはいけない
                        if (this@LogoutUseCase.isDownloadServiceRunning) {
                            // Reported through onSuccess with code 1281 rather than as an error.
                            // Nothing has been deregistered or deleted at this point.
                            emitter.onSuccess(Result(CODE_DOWNLOADING, null, null, performanceMonitoringRepository))
                            return@subscribe
                        }
                        LogUtils.logMessage("Check download END")

                        // 本の登録解除
                        val garranoApplication = application as? GarranoApplication
                        // If the application is not a GarranoApplication or has no current
                        // activity, the result falls back to CODE_ERROR_OTHER (1285). Logout then
                        // stops before anything is deleted.
                        val currentActivity = garranoApplication?.getCurrentActivity()
                        val deAuthorizeDeviceResult =
                            currentActivity?.let { deAuthorizeDevice(it).blockingGet() }
                                ?: CODE_ERROR_OTHER
                        // Any nonzero value, whether a DRM result code or the 1285 fallback, is
                        // returned as a Result with a null message, and its isSuccess() is false.
                        // No local data has been touched yet.
                        if (deAuthorizeDeviceResult != 0) {
                            emitter.onSuccess(Result(deAuthorizeDeviceResult, null, null, performanceMonitoringRepository))
                            return@subscribe
                        }
                        // From here on the device is deregistered, so any later failure leaves a
                        // deregistered device with partly cleared data.
                        LogUtils.logMessage("DeAuthroize END")
                        // ダウンロード等を正しく停止させる
                        broadcastRepository.stopAllDownload()
                        LogUtils.logMessage("Stop All download END")

                        // 各種DB操作を行う前に自動アップデートを停止する
                        syncShelfListUseCase.stopAutoSync()
                        // The sends to the server below happen after auto sync has stopped, so
                        // they run without an automatic sync alongside them.
                        LogUtils.logMessage("Stop Auto Sync END")

                        // 更新中のデータがあれば同期
                        syncShelfRepository.sendShelfToServerInUpdateList(firebaseParam).onErrorComplete().blockingAwait()
                        // onErrorComplete turns a failed shelf upload into completion, so logout
                        // continues even if it fails.
                        LogUtils.logMessage("Send Shelf update END")
                        // Unlike the shelf upload, a failure here is not absorbed. It throws out
                        // of blockingAwait and ends logout through the catch block.
                        syncShelfListUseCase.sendPlayHistory().blockingAwait()
                        LogUtils.logMessage("Send Play history END")

                        // 権利情報ファイルを削除
                        fileRepository.deleteFile(application.filesDir.absolutePath + "/garrano_key_user_authorize.txt")
                        // The four deletions cover the two key text files and their .ksf
                        // companions under filesDir. The return values of deleteFile are not
                        // checked, so logout proceeds whatever they report.
                        fileRepository.deleteFile(application.filesDir.absolutePath + "/garrano_key_user_license.txt")
                        fileRepository.deleteFile(application.filesDir.absolutePath + "/garrano_key_user_authorize.txt.ksf")
                        fileRepository.deleteFile(application.filesDir.absolutePath + "/garrano_key_user_license.txt.ksf")
                        LogUtils.logMessage("Delete authorize and rights info END")

                        // 既読情報等削除
                        sqlAnnotationRepository.deleteAnnotation()?.blockingAwait()
                        // The wait finishes before read history is removed. The annotation call
                        // above uses ?. so a null return from deleteAnnotation is skipped without
                        // waiting.
                        readEndPageRepository.deleteReadEndPosition().blockingAwait()
                        readRepository.removeAll()
                        LogUtils.logMessage("Delete bookmark, highlight, and read data END")

                        // お知らせ削除
                        notificationRepository.deleteAllNotification().blockingAwait()
                        LogUtils.logMessage("Delete all notification END")

                        // 書棚情報を削除
                        shelfRepository.deleteAllShelf()
                        // Calls written with ?. wait only when the repository returns a
                        // Completable rather than null. The calls with no blockingAwait are made
                        // as plain calls.
                        directoryUpdateRepository.deleteAllDirectoryUpdate()?.blockingAwait()
                        directoryTitleRelationRepository.deleteAllDirectoryTitleRelation().blockingAwait()
                        directoryKeywordRelationRepository.deleteAllDirectoryKeywordRelation()
                        directoryCategoryRelationRepository.deleteAllDirectoryCategoryRelation()
                        LogUtils.logMessage("Delete shelf related data END")

                        // 検索履歴を削除
                        searchHistoryRepository.removeAll().blockingAwait()
                        // The criteria deletion below is a plain call with no wait.
                        LogUtils.logMessage("Delete search history END")

                        // 検索条件を削除
                        savedSearchCriteriaListRepository.deleteSavedSearchCriteriaList()
                        LogUtils.logMessage("Delete save search END")

                        // パスコードを削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_PRIVATE_PSWD)
                        // This removes the passcode under PREF_NAME_PRIVATE_PSWD. clearPreferences
                        // later removes the separate shelf passcode key.
                        LogUtils.logMessage("Delete passcord END")

                        // タイムラインを削除
                        deleteAllTimelineUseCase.deleteAllTimeline().blockingAwait()
                        LogUtils.logMessage("Delete time line END")

                        // スターを削除
                        deleteStarUseCase.deleteAllStar().blockingAwait()
                        // Timeline, stars and wishlist are cleared through their own use cases.
                        // Each one is awaited, so an error from any of them ends logout.
                        LogUtils.logMessage("Delete all star END")

                        // ほしいものを削除
                        deleteWishlistUseCase.deleteAllWishlist().blockingAwait()
                        LogUtils.logMessage("Delete all wish END")

                        // push synapseに送る
                        LocalBroadcastManager.getInstance(application).sendBroadcast(
                            Intent().setAction(
                                "SEND_PUSH"
                            )
                        )
                        // The SEND_PUSH broadcast above reaches only receivers registered with
                        // LocalBroadcastManager in this process, and sendBroadcast does not wait
                        // for them.
                        LogUtils.logMessage("Send push synapse END")

                        // アプリ評価関連削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_READ_HISTORY_FOR_RATING_POPUP)
                        // Both the rating popup read history and its next popup time are removed,
                        // so the rating state restarts from absent keys.
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_NEXT_RATING_POPUP_TIME)
                        LogUtils.logMessage("Delete app rating END")

                        // 各更新時刻の値をリセット
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_PURCHASE_HISTORY_LAST_UPDATE)
                        // The purchase, unlimited, magazine unlimited and side menu last update
                        // times are removed together, so later reads find no stored time for any
                        // of them.
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_UNLIMITED_HISTORY_LAST_UPDATE)
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_MAGAZINE_UNLIMITED_HISTORY_LAST_UPDATE)
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_SIDEMENU_SYNC_LAST_UPDATE)
                        LogUtils.logMessage("Delete sync update time END")

                        // 定期購読関連のデータを消す
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_SUBSCRIPTION_CHECK_TIME)
                        // Clears both subscription membership flags along with the subscription
                        // check time.
                        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
                        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
                        LogUtils.logMessage("Delete subscription info END")

                        // 1日1更新の更新日と、更新されたコレクションのIDを削除
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_ITEM_UPDATE_DATE)
                        // Removes the stored string set of updated collection IDs together with
                        // its update date above.
                        preferenceRepository.removePref(PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS)
                        LogUtils.logMessage("Delete one day update END")

                        // プッシュ通知関連の情報を削除
                        preferenceRepository.removePref(PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO)
                        LogUtils.logMessage("Delete push info END")

                        // 初回起動判定
                        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FIRST_START)
                        // Removing the first start key makes later reads see it as absent.
                        LogUtils.logMessage("Delete first start info END")

                        // ItemLicense削除
                        itemRepository.deleteAllItemLicense().blockingAwait()
                        // Item licenses, titles and the download list are each awaited in turn. An
                        // error from any of them ends logout before the auth deletion below.
                        LogUtils.logMessage("Delete item license END")

                        // Title削除
                        titleRepository.deleteAllTitle()?.blockingAwait()
                        LogUtils.logMessage("Delete title END")

                        // ダウンロードリスト削除
                        downloaderDownloadRepository.deleteAllDownloadList().blockingAwait()
                        LogUtils.logMessage("Delete downloadList END")

                        // 端末認証削除
                        val authResult =
                            userAuthorizationRepository.deleteData(firebaseParam)
                                .blockingGet()
                        // This is the only step that reports failure through onError with a
                        // ServerApiException built from apiCode and code. Local data is already
                        // gone by now, but the access token, session and user IDs removed below
                        // are still stored.
                        if (!authResult.isSuccess) {
                            emitter.onError(ServerApiException("", authResult.apiCode, null, authResult.code))
                            return@subscribe
                        }

                        // The tokens, IDs and safe search keys below are removed only after the
                        // server side auth deletion succeeded.
                        LogUtils.logMessage("Delete user auth END")

                        // アクセストークン削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_ACCESSTOKEN)

                        // auIDトークンのハッシュを削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_AUIDTOKEN_HASH)

                        // auOne用Token削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_AUONE_TOKEN)

                        // The access token, the token hash and the other token are removed before
                        // the session and user IDs.
                        LogUtils.logMessage("Delete id END")

                        // sessionid,userid削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_SESSION_ID)
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_CORE_TOKEN_USER_ID)
                        // Three separate identifiers are removed: the session ID, the core token
                        // user ID and the user ID.
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_USER_ID)

                        // 生年月日、年齢、年齢の最終取得日を削除
                        preferenceRepository.removePref(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY)
                        preferenceRepository.removePref(PrefIntKey.PREF_NAME_CORE_TOKEN_AGE)
                        // Removes age and birthday together with the date the age was last
                        // fetched, so all three are absent together.
                        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE)
                        LogUtils.logMessage("Delete token END")

                        // セーフサーチ状態の削除
                        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
                        LogUtils.logMessage("Delete safe search enable END")
                        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE)
                        // Both the enabled and mutable safe search keys are removed, one after the
                        // other.
                        LogUtils.logMessage("Delete safe search mutable END")

                        // 選択していたタブをリセット
                        preferenceRepository.setPrefInt(
                            PrefIntKey.PREF_KEY_SELECT_GLOBAL_MENU_POSITION,
                            0
                        )

                        // RecommendApiTrackingIdを更新
                        preferenceRepository.setRecommendApiTrackingId(true)

                        // Runs after the menu position is set to 0 and the tracking ID is updated.
                        // Neither of those keys is among the ones clearPreferences removes.
                        clearPreferences()

                        // onSuccessには書棚に遷移後にいったん一覧をリロードする用にShelfActivityへのインテントを渡す
                        val reloadIntent = Intent(application, ShelfActivity::class.java).apply {
                            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                            // FLAG_ACTIVITY_NEW_TASK. Starting this intent finishes the existing
                            // task and makes ShelfActivity its new root, and it can be started
                            // from the application context.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // This is the only Result in logout that carries a reload intent. Failure
                        // results pass null.
                        emitter.onSuccess(Result(CODE_SUCCESS, null, reloadIntent, performanceMonitoringRepository))
                    } catch (e: Throwable) {
                        // Covers both direct throws and errors rethrown by blocking calls, such as
                        // the DRM deregistration or the play history send.
                        LogUtils.printError(e)
                        emitter.onError(e)
                    }
                }, { throwable: Throwable? -> LogUtils.printError(throwable!!) })
            }
        }
    }

    /**
     * au IDの契約状態チェック要求フラグを設定します。
     * ログアウト用UseCaseのインスタンスメソッドです。
     * @param needCheck 契約状態チェック要求フラグ
     */
    fun setNeedCheckAuIdContractStatus(needCheck: Boolean) {
        // The trace covers only the single preference write below.
        performanceMonitoringRepository.startTrace("LogoutUseCase#setNeedCheckAuIdContractStatus")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_NEED_CHECK_AU_ID_CONTRACT_STATUS,
            needCheck
        )
        performanceMonitoringRepository.stopTrace("LogoutUseCase#setNeedCheckAuIdContractStatus")
    }

    /**
     * ログアウト処理後にPreferenceクリア
     */
    private fun clearPreferences() {
        // Called only from the success path of logout, after the auth data deletion has succeeded.
        // Each key is removed on its own, so their order does not matter.
        preferenceRepository.removePref(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_KPP_SERIAL_ID)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_PENDING_NOTIFICATION_LIST)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_RETRY_PUSH_RESULT_REPORT)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_USER_FAVORITE_JSON)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_RECOMMEND_DATA)
        // The shelf passcode key is separate from the passcode removed earlier in logout.
        preferenceRepository.removePref(PrefKeys.PREF_KEY_SHELF_PASSCODE)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE)

        // Homeの更新処理・チェック処理保存用
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_RECOMMEND_CHECK_TIME)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_NEWLY_ARRIVED_BOOK_FOR_YOU_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_SAVED_SEARCH_CRITERIA_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_POPULAR_ON_SALE_BOOK_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_POPULAR_FREE_BOOK_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_MAGAZINE_POPULAR_UNLIMITED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_COMIC_POPULR_UNLIMITED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_NOVEL_POPULR_UNLIMITED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_BUSINESS_POPULR_UNLIMITED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_LOGOUT_FREE_COMIC_FOR_FEMALE_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_LOGOUT_FREE_COMIC_FOR_MALE_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_LOGOUT_FREE_NOVEL_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_LOGOUT_FREE_BUSINESS_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_COMIC_RANKING_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_NOVEL_RANKING_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_BUSINESS_RANKING_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_NEWLY_ARRIVED_FOLLOWING_TITLE_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_FAVORITE_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_USER_PLAN_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_USER_POINT_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_GET_RECOMMEND_BOOK_FOR_YOU_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY)
        // This removes the last sync date for the shelf after the dates for purchased and
        // unlimited history.
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF)

        // プッシュ通知等の設定保存用
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_OPTIN)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_IS_SEND_OPO)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_READER_DURING_STARTUP)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_IS_READING_ITEM_FIXED)
        // This is the flag read by isNeedCheckAuIdContractStatus and written by
        // setNeedCheckAuIdContractStatus, so a value set before a completed logout does not
        // survive it.
        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_NEED_CHECK_AU_ID_CONTRACT_STATUS)


        // Both push history lists are removed, along with the notice device ID below.
        preferenceRepository.removePref(ListPrefKey.KEY_PUSH_HISTORY_OPO)
        preferenceRepository.removePref(ListPrefKey.KEY_PUSH_HISTORY_REPRO)

        preferenceRepository.removePref(PrefKeys.PREF_NAME_NOTICE_DEVICE_ID)

        // 全冊数関連をリセット
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_ALL_TITLE_COUNT)
        // The title and item counts are removed together, so neither keeps a value from the
        // signed-out user.
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_ALL_ITEM_COUNT)
    }

    /**
     * ログアウト処理結果をエラーコード等とともに保持します。
     */
    data class Result internal constructor(
        private val deviceAuthResult: Pair<Int, String?>,
        /**
         * ログアウト後にリロード用のIntent
         */
        private val reloadIntent: Intent?,
        private val performanceMonitoringRepository: PerformanceTracer
    ) {
        /**
         * Packs the status and message into the Pair held by the primary constructor. Defaults
         * give a success Result with no message or intent that uses the shared tracer. Because it
         * is internal, only code in this module builds a Result.
         */
        internal constructor(
            status: Int = 0,
            message: String? = null,
            reloadIntent: Intent? = null,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ) : this(Pair(status, message), reloadIntent, performanceMonitoringRepository)

        /**
         * True only when the status is 0. For example, the 1281 download result and the 1285
         * fallback both return false.
         */
        fun isSuccess(): Boolean {
            performanceMonitoringRepository.startTrace("LogoutUseCase#isSuccess")
            performanceMonitoringRepository.stopTrace("LogoutUseCase#isSuccess")
            return deviceAuthResult.first == 0
        }

        /**
         * ログアウト後にリロード用のIntentを返します。
         */
        fun getReloadIntent(): Intent? {
            // Non-null only for the success Result built at the end of logout.
            performanceMonitoringRepository.startTrace("LogoutUseCase#getReloadIntent")
            performanceMonitoringRepository.stopTrace("LogoutUseCase#getReloadIntent")
            return reloadIntent
        }

        /**
         * Returns the stored status as it is. For example, 1285 gives 1285, and success gives 0.
         */
        val code: Int
            /**
             * エラーコードを返します。エラーがない場合は0を返します。
             * @return エラーコード
             */
            get() {
                performanceMonitoringRepository.startTrace("LogoutUseCase#getCode")
                val code = if (deviceAuthResult.first != 0) deviceAuthResult.first else 0
                performanceMonitoringRepository.stopTrace("LogoutUseCase#getCode")
                return code
            }
        /**
         * Returns an empty string for status 0. Otherwise it returns the stored message, which is
         * null in every failure Result that logout builds.
         */
        val message: String?
            /**
             * エラーメッセージを返します。
             * エラーがない場合は空文字列を返します。
             * @return エラーメッセージ
             */
            get() {
                performanceMonitoringRepository.startTrace("LogoutUseCase#getMessage")
                val message = if (deviceAuthResult.first != 0) deviceAuthResult.second else ""
                performanceMonitoringRepository.stopTrace("LogoutUseCase#getMessage")
                return message
            }
    }

    // These codes are the values logout places in a Result. DRM deregistration can also supply
    // other nonzero codes of its own.
    companion object {
        /**
         * Used by logout when no current activity is available for DRM deregistration.
         */
        private const val CODE_ERROR_OTHER: Int = 1285
        /**
         * Returned while DownloadService reports that it is running. Logout stops before changing
         * anything.
         */
        private const val CODE_DOWNLOADING: Int = 1281
        /**
         * The code that isSuccess() tests for and that deAuthorizeDevice emits when DRM is not
         * activated.
         */
        private const val CODE_SUCCESS: Int = 0
    }
}
