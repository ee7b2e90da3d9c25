/*
 * Sends app log messages, screen and operation events and a snapshot of stored preference values
 * to Firebase Crashlytics, and echoes most of them to the Timber debug log. One object holds the
 * Crashlytics instance, the preference store, the storage info and a Context, all lateinit, so
 * init has to run before any other method or a property access throws. Every Crashlytics call is
 * handed to PerformanceMonitoringRepositoryImpl.setMonitor under a trace name that names the
 * Crashlytics method. The logging methods return at once when
 * GarranoApplication.isEnableCrashlytics() is false, before touching any lateinit field, while
 * setCrashlyticsEnable and logKeyAndValueCustom skip that check. Integer codes for operations and
 * screens are turned into fixed labels and logged with a "D/" prefix.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.draratro.drbd.epubreader2.IEpubSetting

import app.core.AppInstance


import app.repository.AppLogger
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageInfo

import app.preference.PrefIntKey as IntPreferenceKeys
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.preference.PrefKeys
import timber.log.Timber

/**
 * The object keeps a Context in a field for the life of the process. The annotation silences the
 * lint warning that this static reference can leak it. Which Context is kept is decided by the
 * caller of init.
 */
@SuppressLint("StaticFieldLeak")
/**
 * ログ出力実装。
 */
object CrashlyticsRepositoryImpl : AppLogger {
    /**
     * Prefix put in front of every Crashlytics log line, giving messages such as "D/Custom:
     * hello", "D/Operation: DIR_ADD" or "D/Screen: STORE : IN".
     */
    private const val PRIORITY = "D"
    /**
     * Fixed to the PerformanceMonitoringRepositoryImpl singleton rather than passed in through
     * init, so it is set even before init runs. Every Crashlytics call in this object is handed to
     * its setMonitor as a block, together with a trace name.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    /**
     * Assigned only inside the block that init hands to setMonitor. While the Crashlytics switch
     * is on, any gated method called before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var crashlytics: FirebaseCrashlytics
    /**
     * Set by init and later overwritten with StorageRepositoryImpl by setKeyAndValue. Both
     * key-dumping methods read it for their canWriteSD value.
     */
    private lateinit var storageRepository: StorageInfo
    /**
     * Holds the last SD-mount result computed by setKeyAndValue. It is written and read only
     * there, so no other method depends on it.
     */
    private var mountedSD = false
    /**
     * Source of every preference value that is reported. All reads go through getPrefBoolean,
     * getPrefInt, getPrefLong or getPrefString, and null strings are mapped to "".
     */
    private lateinit var preferenceRepository: PreferenceStore
    /**
     * Passed to canWriteSD. Because the object is never reset, it is held until the process ends
     * or init is called again.
     */
    private lateinit var context: Context

    /**
     * Writes preference values to the debug log only; nothing here reaches Crashlytics. It is not
     * gated by isEnableCrashlytics, but it still needs init to have run, because
     * preferenceRepository, storageRepository and context are lateinit.
     */
    fun logKeyAndValueCustom() {

        // Each line reads one preference from the store at call time, so the output is a live
        // snapshot and not the values last sent by setKeyAndValue. If init has not run, this first
        // read throws.
        Timber.d("[key=getFirstStart, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)}]")
        Timber.d("[key=getSkbFirstStart, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SKB_FIRST_START)}]")
        Timber.d("[key=getLibralyFirstStart, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LIBRARY_FIRST_START)}]")
        Timber.d("[key=getRebuildDatabase, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_REBUILD_DATABASE)}]")
        // getPrefString can return null, and the elvis turns that into an empty value, so the line
        // shows "value= ]" instead of "value= null]".
        Timber.d("[key=getAppVersionName, value= ${preferenceRepository.getPrefString(PrefKeys.PREF_NAME_APP_VERSION_NAME) ?: ""}]")
        Timber.d(
            "[key=getForceUpdateVersion, value= ${
                preferenceRepository.getPrefString(
                    PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION
                ) ?: ""
            }]"
        )
        // Int and Long preferences go through their typed getters, so each prints as a plain
        // number, e.g. "[key=getBeforeDbVersion, value= 3]".
        Timber.d("[key=getBeforeDbVersion, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_BEFORE_DB_VERSION)}]")
        Timber.d("[key=getFirmRepaireWrongDB, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB)}]")
        Timber.d("[key=getFirmRepaireWrongDB_needFlg, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB_NEED_FLG)}]")
        Timber.d("[key=getApplySymbolicFilePath, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_APPLY_SYMBOLIC_FILE_PATH)}]")
        Timber.d("[key=getNeedDeleteAllDownloadCache, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_DOWNLOAD_CACHE)}]")
        Timber.d("[key=getDeleteMStgContent, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_DELETE_M_STG_CONTENT)}]")
        Timber.d("[key=getNextBookInfoGetTime, value= ${preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_NEXT_BOOK_INFO_GET_TIME)}]")
        Timber.d("[key=getNextBookInfoRetryCount, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT)}]")
        Timber.d("[key=getIsFinishedApplication, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_IS_FINISHED_APPLICATION)}]")
        Timber.d("[key=getNowDownloading, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOW_DOWNLOADING)}]")
        Timber.d("[key=getHasTrialCommCheckDate, value= ${preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE)}]")
        Timber.d("[key=getRetryCountAuthorizeE30d, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_RETRY_COUNT_AUTHORIZE_E30d)}]")
        Timber.d("[key=isLoginExecuting, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LOGIN_EXECUTING)}]")
        Timber.d("[key=getLoginTokenRefreshed, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LOGIN_TOKEN_REFRESH)}]")
        Timber.d("[key=getDetectAuidChange, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_DETECT_AUID_CHANGE)}]")
        Timber.d("[key=getSortMode, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_SORT_MODE)}]")
        Timber.d("[key=getSortModeItem, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_SORT_MODE_ITEM)}]")
        Timber.d("[key=getStorageType, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_STORAGE_TYPE)}]")
        Timber.d("[key=isWifiOnlyDownload, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)}]")
        Timber.d("[key=isGridMode, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LIST_OR_GRID)}]")
        Timber.d("[key=getPrivateShelf, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PRIVATE_SHELF)}]")
        Timber.d("[key=getNotifyRecommend, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)}]")
        Timber.d("[key=getPushNotifySound, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_SOUND)}]")
        Timber.d("[key=getPushNotifyVibration, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_VIBRATION)}]")
        Timber.d("[key=getPushOptin, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_OPTIN)}]")
        Timber.d("[key=getIsSendOpoLisence, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_IS_SEND_OPO)}]")
        Timber.d(
            "[key=getPendingNotificationList, value= ${
                preferenceRepository.getPrefString(
                    PrefKeys.PREF_NAME_PENDING_NOTIFICATION_LIST
                ) ?: ""
            } ]"
        )
        Timber.d("[key=getPendingIntentRequestCode, value= ${preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_PENDING_INTENT_REQUEST_CODE)}]")
        Timber.d("[key=getReadingItemId, value= ${preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)}]")
        Timber.d(
            "[key=getReadingFileId, value= ${
                preferenceRepository.getPrefString(
                    PrefKeys.PREF_NAME_VIEW_READING_FILE_ID
                ) ?: ""
            } ]"
        )
        Timber.d("[key=getSystemSettingOpen, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SYSTEM_SETTING_OPEN)}]")
        Timber.d("[key=getNextRatingPopupTime, value= ${preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_NEXT_RATING_POPUP_TIME)}]")
        Timber.d("[key=getRecommendShelf, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_RECOMMEND_SHELF)}]")
        Timber.d("[key=getFreeComics, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FREE_COMICS)}]")
        Timber.d("[key=isALMLEnabled, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_ALML_ENABLED)}]")
        Timber.d("[key=getAutoSyncEnable, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE)}]")
        Timber.d("[key=showNewlyArrivedFollowingTitle, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_IN_FOLLOW)}]")
        Timber.d("[key=showSavedSearchCriteria, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_SAVED_SEARCH_CRITERIA)}]")
        Timber.d("[key=showNewlyArrivedBookForYou, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_FOR_YOU)}]")
        Timber.d("[key=showRecommendBookForYou, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_RECOMMEND_BOOK_FOR_YOU)}]")
        Timber.d("[key=showPopularFreeBook, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_FREE_BOOK)}]")
        Timber.d("[key=showPopularOnSaleBook, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_ON_SALE_BOOK)}]")
        Timber.d("[key=showFavoriteBook, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_FAVORITE_BOOK)}]")
        Timber.d("[key=showRanking, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_RANKING)}]")
        Timber.d("[key=showPopularTitleInAllYouCanReadPlan, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_TITLE_IN_ALL_YOU_CAN_READ_PLAN)}]")
        Timber.d("[key=isMountedSD, value= ${preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_VIEWER_SELECT)}]")
        Timber.d("[key=canWriteSD, value= ${storageRepository.canWriteSD(context)}]")
    }

    /**
     * Must be the first call on this object, because it stores the collaborators that every other
     * method reads. Calling it again replaces the Crashlytics handle, the store, the storage info
     * and the Context. It also undoes any StorageRepositoryImpl swap made by setKeyAndValue.
     */
    fun init(context: Context, preferenceRepository: PreferenceStore, storageRepository: StorageInfo) {
        AppInstance.initialize(context)

        // FirebaseCrashlytics.getInstance()
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.getInstance"
        ) {
            // Fetching the default instance inside the monitor block lets its cost be measured
            // under the trace name above. FirebaseCrashlytics.getInstance needs the default
            // FirebaseApp to exist, so Firebase must be set up before init.
            crashlytics = FirebaseCrashlytics.getInstance()
        }

        // These three fields are assigned only after the Crashlytics lookup. If getInstance
        // throws, they stay unset and later calls fail on them too.
        this.storageRepository = storageRepository
        this.preferenceRepository = preferenceRepository
        this.context = context
    }

    /**
     * Not gated by isEnableCrashlytics, so collection can be switched on or off even while the
     * logging methods are turned off. It still requires init.
     */
    override fun setCrashlyticsEnable(enable: Boolean) {
        // FirebaseCrashlytics.setCrashlyticsCollectionEnabled(Boolean)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.setCrashlyticsCollectionEnabled"
        ) {
            crashlytics.setCrashlyticsCollectionEnabled(enable)
        }
    }

    /**
     * Free-text breadcrumb: with the switch on, "hello" is logged as "D/Custom: hello". Unlike the
     * other gated methods, it writes nothing to Timber, so custom messages appear only in
     * Crashlytics.
     */
    override fun setCustomLog(msg: String) {
        // The switch is read on every call and not cached, so toggling it at runtime takes effect
        // from the next call.
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        // FirebaseCrashlytics.log(String)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.log"
        ) {
            // The message is placed after the fixed "D/Custom: " prefix as it is; an empty msg
            // still produces a log line holding only the prefix.
            crashlytics.log("$PRIORITY/Custom: $msg")
        }
    }

    /**
     * Pushes a snapshot of preference values, storage state and library counts to Crashlytics
     * custom keys. Each value goes through the setKeyAndValueCustom overload that matches its
     * type. Calling it again refreshes the keys, and a key set twice keeps the last value.
     */
    override fun setKeyAndValue() {
        // Checked once here so that all the preference reads are skipped. Each
        // setKeyAndValueCustom call checks the switch again, so turning it off midway stops the
        // remaining keys.
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        // Printed once per snapshot, before any keys; each key then prints its own line through
        // the overload it reaches.
        Timber.d("CrashlyticsUtil.setKeyAndValue()")
        // The overload is chosen by static type. getPrefBoolean results go to the Boolean
        // overload, getPrefInt to Int and getPrefLong to Long. String results, made non-null by
        // the elvis, go to String.
        setKeyAndValueCustom("getFirstStart", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))
        setKeyAndValueCustom("getSkbFirstStart", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SKB_FIRST_START))
        setKeyAndValueCustom("getLibralyFirstStart", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LIBRARY_FIRST_START))
        setKeyAndValueCustom("getRebuildDatabase", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_REBUILD_DATABASE))
        setKeyAndValueCustom("getAppVersionName", preferenceRepository.getPrefString(PrefKeys.PREF_NAME_APP_VERSION_NAME) ?: "")
        setKeyAndValueCustom("getForceUpdateVersion", preferenceRepository.getPrefString(PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION) ?: "")
        setKeyAndValueCustom("getBeforeDbVersion", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_BEFORE_DB_VERSION))
        setKeyAndValueCustom("getFirmRepaireWrongDB", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB))
        setKeyAndValueCustom("getFirmRepaireWrongDB_needFlg", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB_NEED_FLG))
        setKeyAndValueCustom("getApplySymbolicFilePath", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_APPLY_SYMBOLIC_FILE_PATH))
        setKeyAndValueCustom("getNeedDeleteAllDownloadCache", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_DOWNLOAD_CACHE))
        setKeyAndValueCustom("getDeleteMStgContent", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_DELETE_M_STG_CONTENT))
        setKeyAndValueCustom("getNextBookInfoGetTime", preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_NEXT_BOOK_INFO_GET_TIME))
        setKeyAndValueCustom("getNextBookInfoRetryCount", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT))
        setKeyAndValueCustom("getIsFinishedApplication", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_IS_FINISHED_APPLICATION))
        setKeyAndValueCustom("getNowDownloading", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOW_DOWNLOADING))
        setKeyAndValueCustom("getHasTrialCommCheckDate", preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE))
        setKeyAndValueCustom("getRetryCountAuthorizeE30d", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_RETRY_COUNT_AUTHORIZE_E30d))
        setKeyAndValueCustom("isLoginExecuting", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LOGIN_EXECUTING))
        setKeyAndValueCustom("getLoginTokenRefreshed", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LOGIN_TOKEN_REFRESH))
        setKeyAndValueCustom("getDetectAuidChange", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_DETECT_AUID_CHANGE))
        setKeyAndValueCustom("getSortMode", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_SORT_MODE))
        setKeyAndValueCustom("getSortModeItem", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_SORT_MODE_ITEM))
        setKeyAndValueCustom("getStorageType", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_STORAGE_TYPE))
        setKeyAndValueCustom("isWifiOnlyDownload", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD))
        setKeyAndValueCustom("isGridMode", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_LIST_OR_GRID))
        setKeyAndValueCustom("getPrivateShelf", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PRIVATE_SHELF))
        setKeyAndValueCustom("getNotifyRecommend", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND))
        setKeyAndValueCustom("getPushNotifySound", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_SOUND))
        setKeyAndValueCustom("getPushNotifyVibration", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_VIBRATION))
        setKeyAndValueCustom("getPushOptin", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_OPTIN))
        setKeyAndValueCustom("getIsSendOpoLisence", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_IS_SEND_OPO))
        setKeyAndValueCustom("getPendingNotificationList", preferenceRepository.getPrefString(PrefKeys.PREF_NAME_PENDING_NOTIFICATION_LIST) ?: "")
        setKeyAndValueCustom("getPendingIntentRequestCode", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_NAME_PENDING_INTENT_REQUEST_CODE))
        setKeyAndValueCustom("getReadingItemId", preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID))
        setKeyAndValueCustom("getReadingFileId", preferenceRepository.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID) ?: "")
        setKeyAndValueCustom("getSystemSettingOpen", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SYSTEM_SETTING_OPEN))
        setKeyAndValueCustom("getNextRatingPopupTime", preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_NEXT_RATING_POPUP_TIME))
        setKeyAndValueCustom("getRecommendShelf", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_RECOMMEND_SHELF))
        setKeyAndValueCustom("getFreeComics", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FREE_COMICS))
        setKeyAndValueCustom("isALMLEnabled", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_ALML_ENABLED))
        setKeyAndValueCustom("getAutoSyncEnable", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))
        // This key is read from PREF_NAME_VIEWER_SELECT. The isMountedSD key set below comes from
        // storage checks, not from a preference.
        setKeyAndValueCustom("isSimpleFixedViewerSelect", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_VIEWER_SELECT))
        setKeyAndValueCustom("showNewlyArrivedFollowingTitle", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_IN_FOLLOW))
        setKeyAndValueCustom("showSavedSearchCriteria", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_SAVED_SEARCH_CRITERIA))
        setKeyAndValueCustom("showNewlyArrivedBookForYou", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_FOR_YOU))
        setKeyAndValueCustom("showRecommendBookForYou", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_RECOMMEND_BOOK_FOR_YOU))
        setKeyAndValueCustom("showPopularFreeBook", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_FREE_BOOK))
        setKeyAndValueCustom("showPopularOnSaleBook", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_ON_SALE_BOOK))
        setKeyAndValueCustom("showFavoriteBook", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_FAVORITE_BOOK))
        setKeyAndValueCustom("showRanking", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_RANKING))
        setKeyAndValueCustom("showPopularTitleInAllYouCanReadPlan", preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_POPULAR_TITLE_IN_ALL_YOU_CAN_READ_PLAN))

        // The injected StorageInfo is replaced here by StorageRepositoryImpl. This call and every
        // later use of storageRepository, including logKeyAndValueCustom, go through
        // StorageRepositoryImpl.
        storageRepository = StorageRepositoryImpl
        // True only when both checks hold; for example, hasInternalSd true and isExternalMounted
        // false gives false. The && short-circuits, so isExternalMounted is not called when
        // hasInternalSd is false.
        mountedSD = (storageRepository.hasInternalSd() && FileRepositoryImpl.isExternalMounted())
        setKeyAndValueCustom("isMountedSD", mountedSD)
        setKeyAndValueCustom("canWriteSD", storageRepository.canWriteSD(context))
        // The library title and item counts are reported only by this method; logKeyAndValueCustom
        // does not print them.
        setKeyAndValueCustom("getAllTitleCount", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_KEY_ALL_TITLE_COUNT))
        setKeyAndValueCustom("getAllItemCount", preferenceRepository.getPrefInt(IntPreferenceKeys.PREF_KEY_ALL_ITEM_COUNT))
        // The session id is cut to its first 32 characters with take, which leaves shorter strings
        // whole, and a null id becomes "". For example, a 40-character id reports its first 32
        // characters, and a 10-character id reports all 10.
        setKeyAndValueCustom(
            "getCoreToken",
            preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
                ?.take(32)
                ?: ""
        )
    }

    /**
     * String overload, part of AppLogger. Like the other three overloads, it checks the switch,
     * echoes key and value to Timber, and then sets the custom key inside a setCustomKey trace.
     */
    override fun setKeyAndValueCustom(key: String, value: String) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        // The Timber line runs only when the switch is on, so with Crashlytics disabled the debug
        // log also stays silent for keys.
        Timber.d("CrashlyticsUtil.setKeyAndValueCustom [key=$key, String value=$value]")
        // FirebaseCrashlytics.setCustomKey(String, String)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.setCustomKey"
        ) {
            crashlytics.setCustomKey(key, value)
        }
    }

    fun setKeyAndValueForViewer(setting: IEpubSetting) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }
    }

    /**
     * Maps an operation code to a fixed label and adds it to the Crashlytics log as "D/Operation:
     * label". The codes are not contiguous: 43, 48, 51, 53, 55, 56 and anything outside 0 to 58
     * have no label.
     */
    override fun setOperationLog(operation: Int) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        // This debug line is the only place the raw code number is recorded; the Crashlytics entry
        // carries only the label.
        Timber.d("CrashlyticsUtil.setOperationLog [operation=$operation]")
        // when matches by value, so the order of branches, such as 10 coming before 8 and 9, has
        // no effect. An unmatched code yields "", and the entry is still sent as "D/Operation: "
        // with no label.
        val msg: String = when (operation) {
            // ライブラリ
            0 -> "CHANGE_STORAGE_SETTING"
            1 -> "CHANGE_DOWNLOAD_SETTING"
            2 -> "CHANGE_LIBRARY_TYPE_SETTING"
            3 -> "CHANGE_PRIVATE_SETTING"
            4 -> "CHANGE_RECOMMEND_SETTING"

            // 通知
            5 -> "CHANGE_SOUND_SETTING"
            6 -> "CHANGE_VIBRATION_SETTING"

            // アプリ設定アップデート
            7 -> "UPDATE_SETTING"

            // 設定
            10 -> "CHANGE_PASSCODE_SETTING"
            8 -> "SETTING_REPAIR_LIBRARY"
            9 -> "SETTING_PURCHASE_HISTORY"
            11 -> "SETTING_SYNC_LIBRARY"

            // ライブラリ
            12 -> "DIR_NAME_CHANGE"
            13 -> "DIR_DELETE"
            14 -> "DIR_ADD"
            15 -> "DIR_SORT"
            16 -> "BULK_MOVE"
            17 -> "BULK_DELETE"
            18 -> "BULK_DOWNLOAD"
            19 -> "SORT_EXECUTE"
            20 -> "PUSH_DETAIL_REPORT"
            21 -> "TITLE_LONG_PRESS_DELETE"
            22 -> "TITLE_LONG_PRESS_DOWNLOAD"
            23 -> "TITLE_LONG_PRESS_MOVE"
            24 -> "HOME_ITEM_LONG_PRESS_DELETE"
            25 -> "ITEM_LONG_PRESS_DELETE"

            26 -> "VIEWER_BOOKMARK_INSERT"
            27 -> "VIEWER_BOOKMARK_DELETE"
            28 -> "STORE_SCHEME_BOOKSHELF"
            29 -> "STORE_SCHEME_LOGIN"
            30 -> "STORE_SCHEME_LOGOUT"
            31 -> "STORE_SCHEME_DOWNLOAD"
            32 -> "STORE_SCHEME_BROWSER"
            33 -> "VIEWER_HIGHLIGHT_INSERT"
            34 -> "VIEWER_HIGHLIGHT_DELETE"
            35 -> "SEARCH_OF_GOOGLE_FROM_POPUP"
            36 -> "SEARCH_OF_BOOK_FROM_POPUP"
            37 -> "SEARCH_OF_BOOK_FROM_ACTIONBAR"
            38 -> "SEARCH_OF_BOOK_FROM_MORE_SEARCH"
            39 -> "SEARCH_OF_BOOK_FROM_PREV_SEARCH"

            // おすすめ
            40 -> "CHANGE_RECOMMEND_SHELF_SETTING"

            41 -> "SELECT_STORE"
            42 -> "SELECT_SYNC_LIBRARY"
            44 -> "SETTING_LOGOUT"
            45 -> "SELECT_HELP"
            46 -> "ITEM_NOT_YET_BUY"

            // 自動同期
            47 -> "CHANGE_AUTO_SYNC_SETTING"

            // ストアお気に入り
            49 -> "SELECT_STORE_FAVORITE"

            // ストアマイページ
            50 -> "SELECT_STORE_MYPAGE"

            52 -> "CHANGE_RECOMMEND_SETTING_REPRO"
            54 -> "SORT_ITEM_EXECUTE"

            // フリーコミック
            57 -> "CHANGE_FREE_COMICS_SETTING"

            // フリーコミック：ダウンロード
            58 -> "FREECOMICS_SCHEME_DOWNLOAD"

            else -> ""
        }

        // FirebaseCrashlytics.log(String)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.log"
        ) {
            // Traced under the same FirebaseCrashlytics.log name as setCustomLog and setScreenLog,
            // so all three kinds of breadcrumb share one trace.
            crashlytics.log("$PRIORITY/Operation: $msg")
        }
    }

    /**
     * Delegates with getOut 2, which matches neither 0 nor 1, so the screen label is logged with
     * no IN or OUT suffix. For example, screen 0 gives "D/Screen: BOOKSHELF".
     */
    override fun setScreenLog(screen: Int) {
        setScreenLog(screen, 2)
    }

    /**
     * Builds "D/Screen: label", followed by " : IN" when getOut is 0 or " : OUT" when it is 1. For
     * example, screen 12 with getOut 1 gives "D/Screen: STORE : OUT". Any other getOut leaves the
     * label bare.
     */
    override fun setScreenLog(screen: Int, getOut: Int) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        Timber.d("CrashlyticsUtil.setScreenLog [screen=$screen, getOut=$getOut]")
        // Code 14 and values outside 0 to 16 have no label and map to "". With getOut 0, such a
        // code produces "D/Screen:  : IN", with two spaces.
        var msg: String = when (screen) {
            0 -> "BOOKSHELF"
            1 -> "BOOK_GROUP_LIST"
            2 -> "SETTING"
            3 -> "DIR_EDIT"
            4 -> "BULK_MODE"
            5 -> "SORT_MODE"
            6 -> "PUSH_HISTORY"
            7 -> "PUSH_DETAIL"
            8 -> "VIEWER_PROCESS_BOOKSHELF"
            9 -> "VIEWER_PROCESS_VIEWER"
            10 -> "VIEWER_MENU_SETTING"
            11 -> "VIEWER_MENU_BOOKMARK"
            12 -> "STORE"
            13 -> "VIEWER_SEARCH_RESULT"
            15 -> "SORT_MODE_ITEM"
            16 -> "VIEWER_PAGE_THUMBNAUL_DISPLAY"
            else -> ""
        }

        // Reassigns msg, which is why it is a var. The suffix is applied after the label lookup,
        // so it is added for every screen code, labelled or not.
        msg = when (getOut) {
            0 -> "$msg : IN"
            1 -> "$msg : OUT"
            else -> msg
        }

        // FirebaseCrashlytics.log(String)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.log"
        ) {
            // The screen entry is sent to Crashlytics after its Timber line, using the message
            // with any suffix already added.
            crashlytics.log("$PRIORITY/Screen: $msg")
        }
    }

    /**
     * Int overload, used for the counters, sort modes and storage type that are read through
     * getPrefInt.
     */
    override fun setKeyAndValueCustom(key: String, value: Int) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        Timber.d("CrashlyticsUtil.setKeyAndValueCustom [key=$key, int value=$value]")
        // FirebaseCrashlytics.setCustomKey(String, int)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.setCustomKey"
        ) {
            // Int values are set with the int form of setCustomKey, so Crashlytics keeps them as
            // numbers, not as text.
            crashlytics.setCustomKey(key, value)
        }
    }

    /**
     * Declared without override, so it is not part of AppLogger and can only be called on this
     * object directly. setKeyAndValue relies on it for the getPrefLong values, such as the next
     * rating popup time.
     */
    fun setKeyAndValueCustom(key: String, value: Long) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        Timber.d("CrashlyticsUtil.setKeyAndValueCustom [key=$key, boolean value=$value]")
        // FirebaseCrashlytics.setCustomKey(String, long)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.setCustomKey"
        ) {
            // Uses the long form of setCustomKey, so the full 64-bit value is kept and not
            // narrowed to Int.
            crashlytics.setCustomKey(key, value)
        }
    }

    /**
     * Boolean overload, which carries most of the snapshot keys, including isMountedSD and
     * canWriteSD.
     */
    override fun setKeyAndValueCustom(key: String, value: Boolean) {
        if (!GarranoApplication.isEnableCrashlytics()) {
            return
        }

        Timber.d("CrashlyticsUtil.setKeyAndValueCustom [key=$key, boolean value=$value]")
        // FirebaseCrashlytics.setCustomKey(String, boolean)
        performanceMonitoringRepository.setMonitor(
            traceName = "FirebaseCrashlytics.setCustomKey"
        ) {
            crashlytics.setCustomKey(key, value)
        }
    }

    fun getKeyAndValueForViewer(setting: IEpubSetting) {
    }
}
