/*
 * Sends analytics events to Firebase Analytics and decides, event by event, which parameters to
 * include from two JSON send-value settings: one stored in preferences and one bundled as an
 * asset. Each sender calls getFirebaseSendValueSetting and reads the policy for its event from
 * both settings. For every field it takes the stored value when present and the asset value
 * otherwise, and only fields that resolve to true are copied or computed into a fresh Bundle,
 * which is then logged inside a PerformanceTracer monitor. State lives in this singleton object:
 * init must run first to supply the Context and repositories, and initializeFirebase must run
 * before any event or user property is sent.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenAction
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenName
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenUi
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import app.core.AppInstance
import app.preference.PrefKeys
import app.repository.FirebaseTracker
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageInfo
import app.usecase.MeasureFpsUseCase
import app.util.LogUtils

/**
 * The object keeps the Context passed to init in a field so it can open assets and look up system
 * services later; the annotation silences the lint check that flags a Context held by a singleton.
 */
@SuppressLint("staticFieldLeak")
object AnalyticsRepositoryImpl : FirebaseTracker {

    /**
     * Screen identifiers that callers pass as screenId to sendFirebaseGaScreenName. That method
     * sends the id itself as screen_id, and it finds screen_name by matching the id against the
     * screenId entries parsed from screen.json. An id added here without an entry in that asset
     * therefore still logs, but with a null screen name.
     */
    const val SCREEN_ID_HOME: String = "1030210012"
    const val SCREEN_ID_HOME_EDIT: String = "1030210013"
    const val SCREEN_ID_RECOMMEND_FOR_YOU: String = "1030210014"
    const val SCREEN_ID_SAVED_SEARCH_CRITERIA: String = "1030210015"
    const val SCREEN_ID_EDIT_SAVED_SEARCH_CRITERIA: String = "1030210017"
    const val SCREEN_ID_NEXT_VOLUME: String = "1030210018"
    const val SCREEN_ID_SELECT_NEXT_VOLUME: String = "1030210019"
    const val SCREEN_ID_RECOMMEND_FREE: String = "1030210020"
    const val SCREEN_ID_RECOMMEND_SALE: String = "1030210021"
    const val SCREEN_ID_WISH: String = "1030210022"
    const val SCREEN_ID_RECOMMEND_RANKING: String = "1030210023"
    const val SCREEN_ID_RECOMMEND_UNLIMITED: String = "1030210024"
    const val SCREEN_ID_INPUT_SEARCH_WORD: String = "1030210025"
    const val SCREEN_ID_SEARCH_RESULT_STORE: String = "1030210026"
    const val SCREEN_ID_SEARCH_RESULT_SHELF: String = "1030210027"
    const val SCREEN_ID_INFO: String = "1030210028"
    const val SCREEN_ID_INFO_NEAR_PLAY_END: String = "1030210029"
    const val SCREEN_ID_INFO_SALE: String = "1030210030"
    const val SCREEN_ID_INFO_KDDI: String = "1030210031"
    const val SCREEN_ID_INFO_DETAIL: String = "1030210032"
    const val SCREEN_ID_32: String = "1030210033"
    const val SCREEN_ID_TITLE_DETAIL: String = "1030210034"
    const val SCREEN_ID_ITEM_DETAIL_HALF_MODAL: String = "1030210035"
    const val SCREEN_ID_ITEM_DETAIL: String = "1030210036"
    const val SCREEN_ID_SHELF_LIST: String = "1030210037"
    const val SCREEN_ID_EDIT_SHELF_LIST: String = "1030210038"
    const val SCREEN_ID_EDIT_SHELF: String = "1030210039"
    const val SCREEN_ID_CHANGE_SHELF_NAME: String = "1030210040"
    const val SCREEN_ID_CREATE_NEW_SHELF: String = "1030210041"
    const val SCREEN_ID_TITLE_LIST_ALL: String = "1030210042"
    const val SCREEN_ID_TITLE_LIST_STAR: String = "1030210043"
    const val SCREEN_ID_TITLE_LIST_AUTO: String = "1030210044"
    const val SCREEN_ID_TITLE_LIST_MANUAL: String = "1030210045"
    const val SCREEN_ID_SORT_TITLE_LIST: String = "1030210046"
    const val SCREEN_ID_EDIT_TITLE_LIST_ALL: String = "1030210047"
    const val SCREEN_ID_EDIT_TITLE_LIST_STAR: String = "1030210048"
    const val SCREEN_ID_EDIT_TITLE_LIST_AUTO: String = "1030210049"
    const val SCREEN_ID_EDIT_TITLE_LIST_MANUAL: String = "1030210050"
    const val SCREEN_ID_EDIT_SELECTED: String = "1030210051"
    const val SCREEN_ID_EDIT_TITLE_LIST_ADD_SHELF: String = "1030210052"
    const val SCREEN_ID_EDIT_TITLE_LIST_CREATE_SHELF: String = "1030210053"
    const val SCREEN_ID_CREATE_SHELF_FROM_FILTER: String = "1030210062"
    const val SCREEN_ID_FILTER_TITLE_LIST: String = "1030210055"
    const val SCREEN_ID_FILTER_TITLE_LIST_KEYWORD: String = "1030210056"
    const val SCREEN_ID_FILTER_TITLE_LIST_CATEGORY: String = "1030210058"
    const val SCREEN_ID_FILTER_TITLE_LIST_READ_STATUS: String = "1030210059"
    const val SCREEN_ID_FILTER_TITLE_LIST_DOWNLOAD: String = "1030210060"
    const val SCREEN_ID_FILTER_TITLE_LIST_ADDTIONAL: String = "1030210061"
    const val SCREEN_ID_VIEWER: String = "1030210063"
    const val SCREEN_ID_READ_END_NEXT_DOWNLOADED: String = "1030210064"
    const val SCREEN_ID_READ_END_NEXT_YET_DOWNLOAD: String = "1030210065"
    const val SCREEN_ID_READ_END_COMPLETE: String = "1030210066"
    const val SCREEN_ID_READ_END_NEXT_YET_PUBLISHED: String = "1030210067"
    const val SCREEN_ID_READ_END_NEXT_YET_PURCHASED: String = "1030210068"
    const val SCREEN_ID_READ_END_NEXT_YET_PURCHASED_UNLIMITED: String = "1030210069"
    const val SCREEN_ID_READ_END_NOT_SERIES: String = "1030210070"
    const val SCREEN_ID_TIMELINE: String = "1030210071"
    const val SCREEN_ID_SETTING: String = "1030210072"
    const val SCREEN_ID_INPUT_PASSCODE: String = "1030210073"
    const val SCREEN_ID_EDIT_FOLLOW: String = "1030210074"
    const val SCREEN_ID_SETTING_NOTIFICATION: String= "1030210075"
    const val SCREEN_ID_WELCOME: String= "1030210076"
    const val SCREEN_ID_REQUEST_PERMISSION: String= "1030210077"
    const val SCREEN_ID_SETTING_AUTO_SYNC: String= "1030210078"
    const val SCREEN_ID_ANNOUNCE_AUTO_SYNC: String= "1030210079"
    const val SCREEN_ID_SETTING_STORAGE: String= "1030210080"
    const val SCREEN_ID_SETTING_NETWORK: String= "1030210081"
    const val SCREEN_ID_LICENSE_OSS: String= "1030210082"
    const val SCREEN_ID_LICENSE_VIEWER: String= "1030210083"
    const val SCREEN_ID_LOGIN_ERROR_LIST: String= "1030210089"
    const val SCREEN_ID_SEARCH_RESULT_FREE: String= "1030210090"
    const val SCREEN_ID_FILTER_SEARCH_RESULT: String= "1030210091"
    const val SCREEN_ID_21: String= "1030210092"
    const val SCREEN_ID_FILTER_SEARCH_RESULT_PRICE: String= "1030210093"
    const val SCREEN_ID_SORT_SEARCH_RESULT: String= "1030210094"
    const val SCREEN_ID_DELETE_AN_ITEM: String= "1030210097"
    const val SCREEN_ID_EDIT_TITLE_LIST_DELETE: String= "1030210096"
    const val SCREEN_ID_CONNECTING_INDICATOR: String= "1030210099"
    const val SCREEN_ID_INDICATOR: String= "1030210100"
    const val SCREEN_ID_FILTER_SEARCH_RESULT_UNLIMITED: String= "1030210185"
    const val SCREEN_ID_FILTER_SEARCH_RESULT_CATEGORY: String= "1030210106"
    const val SCREEN_ID_FILTER_SEARCH_RESULT_ADDITIONAL: String= "1030210107"
    const val SCREEN_ID_READ_END: String= "1030210105"
    const val SCREEN_ID_SPLASH: String= "1030210108"
    const val SCREEN_ID_ADD_WISH: String= "1030210114"
    const val SCREEN_ID_DELETE_ITEM: String= "1030210117"
    const val SCREEN_ID_SETTING_DETAIL: String= "1030210098"
    const val SCREEN_ID_ERROR_ALART: String= "1030210118"
    const val SCREEN_ID_EDIT_TITLE_LIST_DOWNLOAD: String= "1030210116"
    const val SCREEN_ID_NEW_AGREEMENT_CONSENT: String= "1030210115"
    const val SCREEN_ID_GLOBAL_MENU: String= "1030210112"
    const val SCREEN_ID_NOTIFICATION_SETTING_DIALOG: String= "1030210113"
    const val SCREEN_ID_AU_ID_LOGIN: String= "1030210110"
    const val SCREEN_ID_AU_ID_SETTING: String= "1030210111"
    const val SCREEN_ID_AST: String= "1030210109"
    /**
     * Assigned only in init, so reading it earlier throws because the property is lateinit. It
     * supplies both the session id for getCoreToken and the stored copy of the send-value setting.
     */
    private lateinit var preferenceRepository: PreferenceStore
    /**
     * Assigned in init; getDisk reads its internal storage figure, so any disk-enabled event needs
     * init to have run.
     */
    private lateinit var storageRepository: StorageInfo
    /**
     * Bound when the object is created, unlike the two lateinit fields above, so getNetwork does
     * not depend on init having run.
     */
    private val networkRepository: NetworkStatus = NetworkRepositoryImpl
    /**
     * Wraps the FirebaseAnalytics.getInstance lookup and every logEvent call in this object in a
     * monitor identified by a string name.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * Firebase event names that sendAppStartEvent maps its incoming performance-monitoring names
     * onto. For example, AppStartupTimeOk is logged as BpAppStartupTimeOk and
     * AppStartupTime_displayRecommend as BpAppStartupTimeDisplayRecommend.
     */
    private const val FIREBASE_APP_START_START_TIME_EVENT_NAME = "BpAppStartupTime"
    private const val FIREBASE_APP_START_START_TIME_FIRST_EVENT_NAME = "BpAppStartupTimeFirst"
    private const val FIREBASE_APP_START_START_TIME_TOTAL_EVENT_NAME = "BpAppStartupTimeTotal"
    private const val FIREBASE_APP_START_START_TIME_NO_CACHE_EVENT_NAME =
        "BpAppStartupTimeNoCache"
    private const val FIREBASE_APP_START_START_TIME_OK_EVENT_NAME = "BpAppStartupTimeOk"
    private const val FIREBASE_APP_START_DISPLAY_RECOMMEND_EVENT_NAME =
        "BpAppStartupTimeDisplayRecommend"
    const val FIREBASE_SIGNED_IN_PROPERTY_VALUE = "SignedIn"
    const val FIREBASE_SIGNED_IN_STATUS_PROPERTY_KEY = "sign_in_status"
    const val FIREBASE_SIGNED_IN_EVENT_PARAM = "SignedIn"
    const val FIREBASE_NOT_SIGNED_IN_PROPERTY_VALUE = "NotSignedIn"
    const val FIREBASE_NOT_SIGNED_IN_EVENT_PARAM = "NotSignedIn"
    const val FIREBASE_ADD_HEART_EVENT_NAME = "BpAppAddCartPlace"

    /**
     * Animation FPS event name and its only parameter key. sendFpsEvent treats any event name
     * other than the display and scroll names as this animation case.
     */
    const val FIREBASE_ANIMATION_FPS_EVENT_NAME = "BpFpsAnimation"
    const val FIREBASE_ANIMATION_FPS_EVENT_PARAM_TIMELINE_ANIMATION = "timeline_animation"

    /**
     * Display FPS event name and the parameter keys sendFpsEvent accepts for it. A DisplayEvent
     * whose paramKey equals one of these keys, and whose matching policy flag resolves to true,
     * gets its FPS value stored under that key.
     */
    const val FIREBASE_DISPLAY_FPS_EVENT_NAME = "BpFpsDisplay"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH_COUNT = "recommend_wish_count"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED_STATUS =
        "recommend_unlimited_status"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_POINT = "recommend_point"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_NEW = "recommend_new"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOLLOW_NEW = "recommend_follow_new"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOR_YOU = "recommend_for_you"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SALE = "recommend_sale"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FREE = "recommend_free"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH = "recommend_wish"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_RANKING = "recommend_ranking"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED = "recommend_unlimited"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SAVED_SEARCH = "recommend_saved_search"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_SEARCH_RESULT_STORE = "search_result_store"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST_SWITCH = "title_list_switch"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_WISH_LIST = "wish_list"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST = "title_list"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_TIMELINE = "timeline"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_CRITERIA = "save_search_criteria"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_IMAGE = "save_search_image"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_FOLLOW_SERIES = "follow_series"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_NEAR_PLAY_END = "near_play_end"
    const val FIREBASE_DISPLAY_FPS_EVENT_PARAM_SALE = "sale"

    /**
     * Scroll FPS keys. Several share their strings with display keys, such as search_result_store,
     * wish_list, title_list, timeline and sale. They cannot collide because sendFpsEvent first
     * branches on the event name and only then compares keys.
     */
    const val FIREBASE_SCROLL_FPS_EVENT_NAME = "BpFpsScroll"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_RECOMMEND = "recommend"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_SEARCH_RESULT_STORE = "search_result_store"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_WISH_LIST = "wish_list"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_TITLE_LIST = "title_list"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_TIMELINE = "timeline"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_SAVE_SEARCH = "save_search"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_FOLLOW_SERIES = "follow_series"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_NEAR_PLAY_END = "near_play_end"
    const val FIREBASE_SCROLL_FPS_EVENT_PARAM_SALE = "sale"

    /**
     * Custom screen-view event name. sendFirebaseGaScreenName logs it with screen_id, screen_name
     * and screen_class, plus any context values that are enabled.
     */
    private const val FIREBASE_SCREEN_VIEW_EVENT_NAME = "BpScreenView"
    const val FIREBASE_EVENT_PARAM_SCREEN_CLASS = "screen_class"
    const val FIREBASE_EVENT_PARAM_SCREEN_NAME = "screen_name"
    const val FIREBASE_EVENT_PARAM_SCREEN_ID = "screen_id"
    /**
     * Keys for the four context values produced by getCoreToken, getNetwork, getMemory and
     * getDisk. Every policy handled in this object can switch each of these on independently of
     * the others.
     */
    const val FIREBASE_EVENT_PARAM_CORE_TOKEN = "coretoken"
    const val FIREBASE_EVENT_PARAM_NETWORK = "network"
    const val FIREBASE_EVENT_PARAM_MEMORY = "memory"
    const val FIREBASE_EVENT_PARAM_DISK = "disk"
    const val FIREBASE_ERROR_EVENT_NAME = "BpAppError"
    const val FIREBASE_ERROR_EVENT_PARAM_EXCEPTION = "exception"
    const val FIREBASE_ERROR_EVENT_PARAM_EXCEPTION_INFO = "exception_info"
    const val FIREBASE_ERROR_EVENT_PARAM_API_RESULT = "api_result"
    const val FIREBASE_ERROR_EVENT_PARAM_TOKEN_ERROR_CODE = "token_error_code"
    const val FIREBASE_ERROR_EVENT_PARAM_ERROR_CODE = "error_code"
    const val FIREBASE_ERROR_EVENT_PARAM_ERROR_MESSAGE = "error_message"
    const val FIREBASE_ERROR_EVENT_PARAM_API_CODE = "api_code"
    const val FIREBASE_ERROR_EVENT_PARAM_REQUEST = "request"
    const val FIREBASE_ERROR_EVENT_PARAM_RESPONSE = "response"
    const val FIREBASE_ERROR_EVENT_PARAM_LINES = "lines"
    const val FIREBASE_ERROR_EVENT_PARAM_METHOD = "method"
    const val FIREBASE_SUBMIT_EVENT_NAME = "BpAppStartSubmitSignIn"
    const val FIREBASE_USE_FUNCTION_EVENT_NAME = "BpAppStartProcedure"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_CONDITION = "action_condition"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_UI_TYPE = "ui_type"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_UI_CLASS = "ui_class"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_UI_ID = "ui_id"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_UI_PLACE = "ui_place"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_OPERATION = "action_operation"
    const val FIREBASE_USE_FUNCTION_EVENT_PARAM_ACTION_ID = "action_id"
    const val FIREBASE_LOAD_SYNAPSE_FINISHED_EVENT_NAME = "BpAppLoadSynapseFinished"
    const val FIREBASE_LOAD_SYNAPSE_FINISHED_PARAM_ITEM_COUNT = "item_count"
    const val FIREBASE_WITHDRAWAL_EVENT_NAME = "BpAppWithdrawalrateAfterSecond"
    const val FIREBASE_WITHDRAWAL_EVENT_PARAM = "operation"
    const val FIREBASE_MAX_SCROLL_EVENT_NAME = "BpAppScreenScroll"
    const val FIREBASE_MAX_SCROLL_EVENT_PARAM = "maximum_scroll_amount"
    /**
     * Directory prefixed to every asset name read by getFirebaseEventJsonData. The file names
     * below are appended to it with no separator, so the trailing slash is required.
     */
    private const val FIREBASE_EVENT_FILE_DIRECTORY = "firebaseevent/"
    private const val FIREBASE_SCREEN_NAME_FILE_NAME = "screen.json"
    private const val FIREBASE_SCREEN_ACTION_FILE_NAME = "screen_action.json"
    private const val FIREBASE_SCREEN_UI_FILE_NAME = "screen_ui.json"
    private const val FIREBASE_SEND_VALE_SETTING_FILE_NAME =
        "firebase_send_value_settings.json"

    /**
     * Upper bound, in characters, that eventParamSubString applies to parameter text.
     */
    private const val FIREBASE_EVENT_PARAM_MAX_LENGTH = 100

    /**
     * Assigned by initializeFirebase. Every logEvent and setUserProperty call in this object reads
     * it, so it must be set before the first event is sent.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Assigned by init. It is used to open the firebaseevent assets, to get the FirebaseAnalytics
     * instance and AppInstance setup, and to look up the activity service in getMemory.
     */
    lateinit var context: Context

    /**
     * Must run before anything reads the send-value setting, the core token, the disk figure or an
     * asset, because those paths dereference the lateinit fields assigned here. Calling it again
     * simply replaces the stored Context.
     */
    fun init(context: Context) {
        // Qualified with the object name because the parameter named context shadows the property
        // of the same name.
        AnalyticsRepositoryImpl.context = context
        preferenceRepository = PreferenceRepositoryImpl
        storageRepository = StorageRepositoryImpl
    }


    /**
     * 送信設定を２つ読み込んで返す
     * first: PREF_KEY_FIREBASE_SEND_VALUE_SETTING に保存されている設定
     * second: アセットの firebase_send_value_settings.json の設定
     * 読み込めない場合はそれぞれ null
     */
    override fun getFirebaseSendValueSetting(): Pair<FirebaseEventSendValueSetting?, FirebaseEventSendValueSetting?> {
        // Stored copy of the setting. An absent preference is replaced by an empty string so that
        // fromJson always receives a non-null String and goes through the same catch as a
        // malformed value.
        val settingDefaultValueString =
            preferenceRepository.getPrefString(PrefKeys.PREF_KEY_FIREBASE_SEND_VALUE_SETTING) ?: ""
        // Bundled default copy. getFirebaseEventJsonData hands back an empty string instead of
        // throwing when the asset cannot be read.
        val defaultValueSettingString =
            getFirebaseEventJsonData(FIREBASE_SEND_VALE_SETTING_FILE_NAME)
        // A new Moshi instance with the reflective Kotlin adapter factory is built on every call,
        // so each event re-reads and re-parses both sources. As a result, a change to the stored
        // preference applies to the very next event, with no caching in between.
        val defaultValueSettingMoshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val defaultValueSettingBody = defaultValueSettingMoshi.adapter(
            FirebaseEventSendValueSetting::class.java
        )
        // Each source is parsed under its own try, so a malformed stored value leaves the asset
        // defaults usable, and the reverse also holds. Any exception turns only that side into
        // null.
        val settingDefaultValueFirst = try {
            defaultValueSettingBody.fromJson(settingDefaultValueString)
        } catch (e: Exception) {
            null
        }
        val settingDefaultValueSecond = try {
            defaultValueSettingBody.fromJson(defaultValueSettingString)
        } catch (e: Exception) {
            null
        }
        // Callers resolve each flag as first ?: second, so a non-null stored field overrides the
        // asset even when it is false. If the stored setting lacks the whole policy object, for
        // example bpAppStartupTime is null, every flag of that event falls back to the asset
        // policy.
        return Pair(settingDefaultValueFirst, settingDefaultValueSecond)
    }

    /**
     * Reads a whole asset under firebaseevent/ into a String. It allocates available() bytes,
     * reads into that buffer once and decodes the bytes as UTF-8, while use closes the stream on
     * both success and failure. Any exception, such as a missing file, yields an empty string, so
     * callers never receive an exception from here.
     */
    private fun getFirebaseEventJsonData(filePath: String): String {
        return try {
            context.assets.open("$FIREBASE_EVENT_FILE_DIRECTORY$filePath").use { inputStream ->
                val size = inputStream.available()

                val buffer = ByteArray(size)
                inputStream.read(buffer)
                String(buffer, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Copies one key from sourceBundle into bundle as a String. Bundle.getString returns null when
     * the key is missing or holds a non-String value, and that null is still stored. An enabled
     * parameter is therefore always present in the output, possibly with a null value.
     */
    private fun putNewBundle(bundle: Bundle, sourceBundle: Bundle, paramName: String) {
        bundle.putString(paramName, sourceBundle.getString(paramName))
    }

    /**
     * Sets up AppInstance with the stored Context, then obtains the FirebaseAnalytics instance
     * inside a monitor named FirebaseAnalytics.getInstance. The value returned by setMonitor is
     * force-unwrapped and cast, so this relies on setMonitor handing back what its block produced.
     * A null result throws NullPointerException here and leaves firebaseAnalytics unassigned.
     */
    override fun initializeFirebase() {
        AppInstance.initialize(context)
        val monitoringAction = performanceMonitoringRepository.setMonitor(
            "FirebaseAnalytics.getInstance"
        ) {
            FirebaseAnalytics.getInstance(context)
        }
        firebaseAnalytics = monitoringAction!! as FirebaseAnalytics
    }

    /**
     * Logs BpScreenView for one screen id. It resolves the screen name from screen.json, loads
     * both send-value settings and reads their bpScreenView policies, then builds the Bundle and
     * calls logEvent inside a monitor. Only NullPointerException is caught and logged with this
     * method's name attached; other exceptions propagate to the caller.
     */
    override fun sendFirebaseGaScreenName(activity: Activity?, screenId: String, className: String) {
        try {
            val firebaseEventScreenNameList = getFirebaseEventScreenName()
            // If the asset lists the same screenId twice, the first entry wins. With no match the
            // item is null, and screen_name is stored as null rather than left out.
            val firebaseEventScreenNameItem =
                firebaseEventScreenNameList.firstOrNull { it.screenId == screenId }
            val (defaultValueSettingFirst, defaultValueSettingSecond) = getFirebaseSendValueSetting()
            // Either policy is null when its setting failed to parse or has no bpScreenView. When
            // both are null, every optional context parameter below is skipped.
            val screenViewFirst = defaultValueSettingFirst?.bpScreenView
            val screenViewSecond = defaultValueSettingSecond?.bpScreenView

            performanceMonitoringRepository.setMonitor(
                "FirebaseAnalytics.logEvent"
            ) {
                // The Bundle is assembled inside the block handed to setMonitor, so the
                // preference, network, memory and disk lookups below run within that monitor along
                // with logEvent.
                val screenViewParams = Bundle()
                screenViewParams.putString(FIREBASE_EVENT_PARAM_SCREEN_ID, screenId)
                screenViewParams.putString(
                    FIREBASE_EVENT_PARAM_SCREEN_NAME,
                    firebaseEventScreenNameItem?.screenName
                )
                // className is sent exactly as given, with no length limit applied here;
                // eventParamSubString is available for callers that need one.
                screenViewParams.putString(FIREBASE_EVENT_PARAM_SCREEN_CLASS, className)
                // Each field resolves on its own. Stored isCoreToken=false with asset true gives
                // false, so no token is sent. Stored null with asset true gives true. Both null
                // gives null, which is not == true, so the value is skipped.
                if ((screenViewFirst?.isCoreToken ?: screenViewSecond?.isCoreToken) == true) screenViewParams.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((screenViewFirst?.isNetwork ?: screenViewSecond?.isNetwork) == true) screenViewParams.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((screenViewFirst?.isMemory ?: screenViewSecond?.isMemory) == true) screenViewParams.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((screenViewFirst?.isDisk ?: screenViewSecond?.isDisk) == true) screenViewParams.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
                // Logged under the custom BpScreenView name rather than through
                // sendFirebaseGaEventTracking, so that method's debug log line does not appear for
                // screen views.
                firebaseAnalytics.logEvent(FIREBASE_SCREEN_VIEW_EVENT_NAME, screenViewParams)
            }

            // Reached only when logEvent and the monitor returned without throwing.
            LogUtils.logMessage("sendFirebaseGaScreenName=$screenId className=$className")
        } catch (e: NullPointerException) {
            // Wraps the caught exception in a new Throwable whose message names this method, so
            // the error log shows where the null was hit.
            LogUtils.printError(
                Throwable(
                    "AnalyticsRepositoryImpl#sendFirebaseGaScreenName",
                    e
                )
            )
        }
    }

    /**
     * Parses screen.json into its list of screens. An unreadable asset, malformed JSON, a null
     * document or a null screens field all produce an empty list. The file is read and parsed
     * again on every call, and sendFirebaseGaScreenName makes one such call per screen view.
     */
    override fun getFirebaseEventScreenName(): List<FirebaseEventScreenName.Screen> {
        val screenNameJsonData = getFirebaseEventJsonData(FIREBASE_SCREEN_NAME_FILE_NAME)
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val body: JsonAdapter<FirebaseEventScreenName> =
            moshi.adapter(FirebaseEventScreenName::class.java)
        return try {
            // fromJson may return null, for example for a JSON null literal, which the elvis below
            // turns into an empty list.
            val firebaseEventScreenNameList = body.fromJson(screenNameJsonData)
            firebaseEventScreenNameList?.screens ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Applies the same read, parse and empty-list fallback as getFirebaseEventScreenName, here to
     * screen_action.json and its screenActions field.
     */
    override fun getFirebaseEventScreenAction(): List<FirebaseEventScreenAction.ScreenAction> {
        val screenActionJsonData = getFirebaseEventJsonData(FIREBASE_SCREEN_ACTION_FILE_NAME)
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val body: JsonAdapter<FirebaseEventScreenAction> =
            moshi.adapter(FirebaseEventScreenAction::class.java)
        return try {
            // A missing screenActions field or a null document gives an empty list, just as a
            // parse exception does.
            val screenActionItem = body.fromJson(screenActionJsonData)
            screenActionItem?.screenActions ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Applies the same read, parse and empty-list fallback, here to screen_ui.json and its
     * screenUis field.
     */
    override fun getFirebaseEventScreenUi(): List<FirebaseEventScreenUi.ScreenUi> {
        val screenUiJsonData = getFirebaseEventJsonData(FIREBASE_SCREEN_UI_FILE_NAME)
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val body: JsonAdapter<FirebaseEventScreenUi> =
            moshi.adapter(FirebaseEventScreenUi::class.java)
        return try {
            // A null document or a null screenUis field gives an empty list, matching the
            // exception path.
            val screenUiItem = body.fromJson(screenUiJsonData)
            screenUiItem?.screenUis ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }


    /**
     * Maps a performance-monitoring event name to its Firebase event name. It then copies into a
     * new Bundle only those entries of bundle that the matching policy enables, adds any enabled
     * context values, and sends the result. Names outside the six cases return before the settings
     * are loaded, so nothing is logged for them. The caller's bundle is only read.
     */
    override fun sendAppStartEvent(
        performanceMonitoringEventName: String,
        bundle: Bundle
    ) {
        // Starts empty, and only flags that resolve to true add keys. If every flag is off, or
        // both settings are null, the event is still sent, just with no parameters.
        val shouldSendEventParameters = Bundle()
        // The name match is exact and case-sensitive. For example, AppStartupTime_displayRecommend
        // maps to BpAppStartupTimeDisplayRecommend, while an unknown string such as
        // AppStartupTimeX takes the else branch and returns from the whole method.
        val firebaseEventName = when (performanceMonitoringEventName) {
            "AppStartupTime" -> {
                FIREBASE_APP_START_START_TIME_EVENT_NAME
            }

            "AppStartupTimeFirst" -> {
                FIREBASE_APP_START_START_TIME_FIRST_EVENT_NAME
            }

            "AppStartupTimeTotal" -> {
                FIREBASE_APP_START_START_TIME_TOTAL_EVENT_NAME
            }

            "AppStartupTimeNoCache" -> {
                FIREBASE_APP_START_START_TIME_NO_CACHE_EVENT_NAME
            }

            "AppStartupTimeOk" -> {
                FIREBASE_APP_START_START_TIME_OK_EVENT_NAME
            }

            "AppStartupTime_displayRecommend" -> {
                FIREBASE_APP_START_DISPLAY_RECOMMEND_EVENT_NAME
            }

            else -> {
                return
            }
        }
        // Loaded once per call and shared by whichever case below matches; the second when repeats
        // the first one's names so that each case can read its own policy object.
        val (defaultValueSettingFirst, defaultValueSettingSecond) = getFirebaseSendValueSetting()
        // 項目ごとに first の設定を優先し、無ければ second の設定を使う
        when (performanceMonitoringEventName) {
            "AppStartupTime" -> {
                // Policies for the plain start-up event. Either one may be null, and then only the
                // other side can turn a flag on.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTime
                val policySecond = defaultValueSettingSecond?.bpAppStartupTime
                // Each p-key is copied from the caller's bundle under the same key only when its
                // flag resolves to true. Keys the caller supplied but that are not listed here are
                // never forwarded.
                if ((policyFirst?.isP1_2 ?: policySecond?.isP1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_2"
                )
                if ((policyFirst?.isP1_3 ?: policySecond?.isP1_3) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_3"
                )
                if ((policyFirst?.isP4 ?: policySecond?.isP4) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p04"
                )
                if ((policyFirst?.isP5 ?: policySecond?.isP5) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p05"
                )
                if ((policyFirst?.isP7 ?: policySecond?.isP7) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p07"
                )
                if ((policyFirst?.isP8 ?: policySecond?.isP8) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p08"
                )
                if ((policyFirst?.isP9 ?: policySecond?.isP9) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p09"
                )
                if ((policyFirst?.isP10 ?: policySecond?.isP10) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p10"
                )
                if ((policyFirst?.isP13_1_1 ?: policySecond?.isP13_1_1) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_1"
                )
                if ((policyFirst?.isP13_1_2 ?: policySecond?.isP13_1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_2"
                )
                if ((policyFirst?.isP13_2 ?: policySecond?.isP13_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_2"
                )
                if ((policyFirst?.isP16 ?: policySecond?.isP16) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p16"
                )
                if ((policyFirst?.isP18 ?: policySecond?.isP18) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p18"
                )
                if ((policyFirst?.isP19 ?: policySecond?.isP19) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p19"
                )
                if ((policyFirst?.isP21 ?: policySecond?.isP21) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p21"
                )
                if ((policyFirst?.isP23 ?: policySecond?.isP23) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p23"
                )
                // Named measurements follow the same copy rule as the p-keys. Each check writes a
                // different key, so reordering them does not change the result.
                if ((policyFirst?.isScreenTransition ?: policySecond?.isScreenTransition) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "screen_transition"
                )
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isContentsCount ?: policySecond?.isContentsCount) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "contents_count"
                )
                if ((policyFirst?.isTotal ?: policySecond?.isTotal) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "total"
                )
                // Context values are computed fresh rather than copied from bundle, so a
                // coretoken, network, memory or disk entry in the caller's bundle is ignored.
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                // getDisk reads storageRepository, which init assigns, so a disk-enabled policy
                // requires init to have run.
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            "AppStartupTimeFirst" -> {
                // Uses the same key set and first-then-second resolution as AppStartupTime, but
                // reads the bpAppStartupTimeFirst policies. This lets the stored or asset setting
                // enable a different subset for this event.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTimeFirst
                val policySecond = defaultValueSettingSecond?.bpAppStartupTimeFirst
                if ((policyFirst?.isP1_2 ?: policySecond?.isP1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_2"
                )
                if ((policyFirst?.isP1_3 ?: policySecond?.isP1_3) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_3"
                )
                if ((policyFirst?.isP4 ?: policySecond?.isP4) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p04"
                )
                if ((policyFirst?.isP5 ?: policySecond?.isP5) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p05"
                )
                if ((policyFirst?.isP7 ?: policySecond?.isP7) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p07"
                )
                if ((policyFirst?.isP8 ?: policySecond?.isP8) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p08"
                )
                if ((policyFirst?.isP9 ?: policySecond?.isP9) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p09"
                )
                if ((policyFirst?.isP10 ?: policySecond?.isP10) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p10"
                )
                if ((policyFirst?.isP13_1_1 ?: policySecond?.isP13_1_1) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_1"
                )
                if ((policyFirst?.isP13_1_2 ?: policySecond?.isP13_1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_2"
                )
                if ((policyFirst?.isP13_2 ?: policySecond?.isP13_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_2"
                )
                if ((policyFirst?.isP16 ?: policySecond?.isP16) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p16"
                )
                if ((policyFirst?.isP18 ?: policySecond?.isP18) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p18"
                )
                if ((policyFirst?.isP19 ?: policySecond?.isP19) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p19"
                )
                if ((policyFirst?.isP21 ?: policySecond?.isP21) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p21"
                )
                if ((policyFirst?.isP23 ?: policySecond?.isP23) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p23"
                )
                if ((policyFirst?.isScreenTransition ?: policySecond?.isScreenTransition) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "screen_transition"
                )
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isContentsCount ?: policySecond?.isContentsCount) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "contents_count"
                )
                if ((policyFirst?.isTotal ?: policySecond?.isTotal) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "total"
                )
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            "AppStartupTimeTotal" -> {
                // Same keys and resolution again, read from the bpAppStartupTimeTotal policies. A
                // flag left null on both sides stays off for this event even if it is on for
                // another start-up event.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTimeTotal
                val policySecond = defaultValueSettingSecond?.bpAppStartupTimeTotal
                if ((policyFirst?.isP1_2 ?: policySecond?.isP1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_2"
                )
                if ((policyFirst?.isP1_3 ?: policySecond?.isP1_3) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_3"
                )
                if ((policyFirst?.isP4 ?: policySecond?.isP4) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p04"
                )
                if ((policyFirst?.isP5 ?: policySecond?.isP5) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p05"
                )
                if ((policyFirst?.isP7 ?: policySecond?.isP7) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p07"
                )
                if ((policyFirst?.isP8 ?: policySecond?.isP8) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p08"
                )
                if ((policyFirst?.isP9 ?: policySecond?.isP9) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p09"
                )
                if ((policyFirst?.isP10 ?: policySecond?.isP10) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p10"
                )
                if ((policyFirst?.isP13_1_1 ?: policySecond?.isP13_1_1) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_1"
                )
                if ((policyFirst?.isP13_1_2 ?: policySecond?.isP13_1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_2"
                )
                if ((policyFirst?.isP13_2 ?: policySecond?.isP13_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_2"
                )
                if ((policyFirst?.isP16 ?: policySecond?.isP16) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p16"
                )
                if ((policyFirst?.isP18 ?: policySecond?.isP18) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p18"
                )
                if ((policyFirst?.isP19 ?: policySecond?.isP19) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p19"
                )
                if ((policyFirst?.isP21 ?: policySecond?.isP21) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p21"
                )
                if ((policyFirst?.isP23 ?: policySecond?.isP23) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p23"
                )
                if ((policyFirst?.isScreenTransition ?: policySecond?.isScreenTransition) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "screen_transition"
                )
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isContentsCount ?: policySecond?.isContentsCount) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "contents_count"
                )
                if ((policyFirst?.isTotal ?: policySecond?.isTotal) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "total"
                )
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            "AppStartupTimeNoCache" -> {
                // Same keys and resolution, read from the bpAppStartupTimeNoCache policies.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTimeNoCache
                val policySecond = defaultValueSettingSecond?.bpAppStartupTimeNoCache
                if ((policyFirst?.isP1_2 ?: policySecond?.isP1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_2"
                )
                if ((policyFirst?.isP1_3 ?: policySecond?.isP1_3) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_3"
                )
                if ((policyFirst?.isP4 ?: policySecond?.isP4) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p04"
                )
                if ((policyFirst?.isP5 ?: policySecond?.isP5) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p05"
                )
                if ((policyFirst?.isP7 ?: policySecond?.isP7) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p07"
                )
                if ((policyFirst?.isP8 ?: policySecond?.isP8) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p08"
                )
                if ((policyFirst?.isP9 ?: policySecond?.isP9) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p09"
                )
                if ((policyFirst?.isP10 ?: policySecond?.isP10) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p10"
                )
                if ((policyFirst?.isP13_1_1 ?: policySecond?.isP13_1_1) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_1"
                )
                if ((policyFirst?.isP13_1_2 ?: policySecond?.isP13_1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_2"
                )
                if ((policyFirst?.isP13_2 ?: policySecond?.isP13_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_2"
                )
                if ((policyFirst?.isP16 ?: policySecond?.isP16) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p16"
                )
                if ((policyFirst?.isP18 ?: policySecond?.isP18) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p18"
                )
                if ((policyFirst?.isP19 ?: policySecond?.isP19) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p19"
                )
                if ((policyFirst?.isP21 ?: policySecond?.isP21) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p21"
                )
                if ((policyFirst?.isP23 ?: policySecond?.isP23) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p23"
                )
                if ((policyFirst?.isScreenTransition ?: policySecond?.isScreenTransition) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "screen_transition"
                )
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isContentsCount ?: policySecond?.isContentsCount) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "contents_count"
                )
                if ((policyFirst?.isTotal ?: policySecond?.isTotal) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "total"
                )
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            "AppStartupTimeOk" -> {
                // Same keys and resolution, read from the bpAppStartupTimeOk policies.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTimeOk
                val policySecond = defaultValueSettingSecond?.bpAppStartupTimeOk
                if ((policyFirst?.isP1_2 ?: policySecond?.isP1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_2"
                )
                if ((policyFirst?.isP1_3 ?: policySecond?.isP1_3) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p01_3"
                )
                if ((policyFirst?.isP4 ?: policySecond?.isP4) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p04"
                )
                if ((policyFirst?.isP5 ?: policySecond?.isP5) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p05"
                )
                if ((policyFirst?.isP7 ?: policySecond?.isP7) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p07"
                )
                if ((policyFirst?.isP8 ?: policySecond?.isP8) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p08"
                )
                if ((policyFirst?.isP9 ?: policySecond?.isP9) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p09"
                )
                if ((policyFirst?.isP10 ?: policySecond?.isP10) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p10"
                )
                if ((policyFirst?.isP13_1_1 ?: policySecond?.isP13_1_1) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_1"
                )
                if ((policyFirst?.isP13_1_2 ?: policySecond?.isP13_1_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_1_2"
                )
                if ((policyFirst?.isP13_2 ?: policySecond?.isP13_2) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p13_2"
                )
                if ((policyFirst?.isP16 ?: policySecond?.isP16) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p16"
                )
                if ((policyFirst?.isP18 ?: policySecond?.isP18) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p18"
                )
                if ((policyFirst?.isP19 ?: policySecond?.isP19) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p19"
                )
                if ((policyFirst?.isP21 ?: policySecond?.isP21) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p21"
                )
                if ((policyFirst?.isP23 ?: policySecond?.isP23) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "p23"
                )
                if ((policyFirst?.isScreenTransition ?: policySecond?.isScreenTransition) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "screen_transition"
                )
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isContentsCount ?: policySecond?.isContentsCount) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "contents_count"
                )
                if ((policyFirst?.isTotal ?: policySecond?.isTotal) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "total"
                )
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            "AppStartupTime_displayRecommend" -> {
                // A narrower policy: only display_recommend can be copied from the caller's bundle
                // here. Any p-keys or other measurements in bundle are dropped for this event,
                // though the four context values can still be added.
                val policyFirst = defaultValueSettingFirst?.bpAppStartupTimeDisplayRecommend
                val policySecond = defaultValueSettingSecond?.bpAppStartupTimeDisplayRecommend
                if ((policyFirst?.isDisplayRecommend ?: policySecond?.isDisplayRecommend) == true) putNewBundle(
                    shouldSendEventParameters,
                    bundle,
                    "display_recommend"
                )
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParameters.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }
        }

        // activity is passed as null, and the event goes out under the mapped Firebase name, not
        // the incoming performance-monitoring name.
        sendFirebaseGaEventTracking(null, firebaseEventName, shouldSendEventParameters)
    }

    /**
     *  @param bundle Firebase Analytics に送信するイベントパラメータ
     */
    override fun sendFirebaseGaEventTracking(
        activity: Activity?,
        eventName: String,
        bundle: Bundle?
    ) {
        // Single logging point for the start-up and FPS senders and for the overload below. It
        // calls logEvent inside the FirebaseAnalytics.logEvent monitor and then writes a debug log
        // line. Only NullPointerException is caught and printed, so other exceptions propagate to
        // the caller.
        try {
            performanceMonitoringRepository.setMonitor(
                "FirebaseAnalytics.logEvent"
            ) {
                // bundle may be null here. The start-up and FPS senders and the overload below
                // always pass a non-null one.
                firebaseAnalytics.logEvent(eventName, bundle)
            }
            LogUtils.logMessage("sendFirebaseGaEventTracking eventName:$eventName")
        } catch (e: NullPointerException) {
            LogUtils.printError(e)
        }
    }

    /**
     * Convenience overload that adds one String parameter before sending. With a null bundle it
     * sends a new Bundle holding only paramKey. Otherwise it writes paramKey into the caller's own
     * bundle, overwriting any earlier value, so the caller sees that key afterwards. paramValue is
     * not trimmed.
     */
    fun sendFirebaseGaEventTracking(
        activity: Activity?,
        eventName: String,
        paramKey: String,
        paramValue: String?,
        bundle: Bundle?
    ) {
        if (bundle == null) {
            // apply returns the new Bundle itself, so the single put lands in the instance that is
            // sent.
            sendFirebaseGaEventTracking(activity, eventName, Bundle().apply {
                this.putString(paramKey, paramValue)
            })
        } else {
            bundle.putString(paramKey, paramValue)
            sendFirebaseGaEventTracking(activity, eventName, bundle)
        }
    }

    /**
     * Passes straight through with no exception handling, so initializeFirebase must have run
     * first.
     */
    override fun setUserProperty(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    /**
     * Builds and sends one FPS event for a DisplayEvent. The event name chooses the policy:
     * display, scroll, or animation for any other name. Within that branch an else-if chain stores
     * the FPS value under paramKey only if the branch knows that key and its flag is on. The four
     * context values are then added independently, and the event is sent even when no key matched.
     */
    override fun sendFpsEvent(target: MeasureFpsUseCase.DisplayEvent, fpsValue: Float) {
        // Float.toString gives the plain decimal form, with no rounding; for example 59.5f becomes
        // 59.5 and 60f becomes 60.0.
        val fpsValueText = fpsValue.toString()
        val shouldSendEventParams = Bundle()
        val fpsEventName = target.eventName
        val fpsEventParamKey = target.paramKey
        when (fpsEventName) {
            // Settings are loaded inside each branch rather than before the when. Because every
            // branch loads them, each call still reads both sources exactly once.
            FIREBASE_DISPLAY_FPS_EVENT_NAME -> {
                val (defaultValueSettingFirst, defaultValueSettingSecond) = getFirebaseSendValueSetting()
                val policyFirst = defaultValueSettingFirst?.bpFpsDisplay
                val policySecond = defaultValueSettingSecond?.bpFpsDisplay
                // Each link needs both its flag and an exact key match, so at most one FPS value
                // is written. For example, paramKey recommend_sale with stored
                // isRecommendSale=false and asset true resolves to false. No value is added, yet
                // the event is still sent with any enabled context fields.
                if ((policyFirst?.isRecommendWishCount ?: policySecond?.isRecommendWishCount) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH_COUNT) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH_COUNT,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendUnlimitedStatus ?: policySecond?.isRecommendUnlimitedStatus) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED_STATUS) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED_STATUS,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendPoint ?: policySecond?.isRecommendPoint) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_POINT) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_POINT,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendNew ?: policySecond?.isRecommendNew) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_NEW) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_NEW,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendFollowNew ?: policySecond?.isRecommendFollowNew) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOLLOW_NEW) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOLLOW_NEW,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendForYou ?: policySecond?.isRecommendForYou) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOR_YOU) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOR_YOU,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendSale ?: policySecond?.isRecommendSale) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SALE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SALE,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendFree ?: policySecond?.isRecommendFree) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FREE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FREE,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendWish ?: policySecond?.isRecommendWish) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendRanking ?: policySecond?.isRecommendRanking) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_RANKING) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_RANKING,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendUnlimited ?: policySecond?.isRecommendUnlimited) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED,
                    fpsValueText
                )
                else if ((policyFirst?.isRecommendSavedSearch ?: policySecond?.isRecommendSavedSearch) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SAVED_SEARCH) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SAVED_SEARCH,
                    fpsValueText
                )
                else if ((policyFirst?.isSearchResultStore ?: policySecond?.isSearchResultStore) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_SEARCH_RESULT_STORE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_SEARCH_RESULT_STORE,
                    fpsValueText
                )
                else if ((policyFirst?.isWishList ?: policySecond?.isWishList) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_WISH_LIST) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_WISH_LIST,
                    fpsValueText
                )
                else if ((policyFirst?.isTitleList ?: policySecond?.isTitleList) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST,
                    fpsValueText
                )
                else if ((policyFirst?.isTitleListSwitch ?: policySecond?.isTitleListSwitch) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST_SWITCH) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST_SWITCH,
                    fpsValueText
                )
                else if ((policyFirst?.isTimeline ?: policySecond?.isTimeline) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_TIMELINE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_TIMELINE,
                    fpsValueText
                )
                else if ((policyFirst?.isSaveSearchCriteria ?: policySecond?.isSaveSearchCriteria) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_CRITERIA) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_CRITERIA,
                    fpsValueText
                )
                else if ((policyFirst?.isSaveSearchImage ?: policySecond?.isSaveSearchImage) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_IMAGE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_IMAGE,
                    fpsValueText
                )
                else if ((policyFirst?.isLorvaNor ?: policySecond?.isLorvaNor) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_FOLLOW_SERIES) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_FOLLOW_SERIES,
                    fpsValueText
                )
                else if ((policyFirst?.isIxriVex ?: policySecond?.isIxriVex) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_NEAR_PLAY_END) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_NEAR_PLAY_END,
                    fpsValueText
                )
                else if ((policyFirst?.isSale ?: policySecond?.isSale) == true && fpsEventParamKey == FIREBASE_DISPLAY_FPS_EVENT_PARAM_SALE) shouldSendEventParams.putString(
                    FIREBASE_DISPLAY_FPS_EVENT_PARAM_SALE,
                    fpsValueText
                )

                // These context checks are separate ifs outside the else-if chain, so they apply
                // whether or not an FPS value matched above.
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            // Scroll policy and keys. A paramKey that matches none of the scroll keys falls
            // through every link and leaves only the context fields.
            FIREBASE_SCROLL_FPS_EVENT_NAME -> {
                val (defaultValueSettingFirst, defaultValueSettingSecond) = getFirebaseSendValueSetting()
                val policyFirst = defaultValueSettingFirst?.bpFpsScroll
                val policySecond = defaultValueSettingSecond?.bpFpsScroll
                // recommend is the only key here without a display counterpart of the same string;
                // the display branch splits recommendations into many separate keys.
                if ((policyFirst?.isRecommend ?: policySecond?.isRecommend) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_RECOMMEND) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_RECOMMEND,
                    fpsValueText
                )
                else if ((policyFirst?.isSearchResultStore ?: policySecond?.isSearchResultStore) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_SEARCH_RESULT_STORE) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_SEARCH_RESULT_STORE,
                    fpsValueText
                )
                else if ((policyFirst?.isWishList ?: policySecond?.isWishList) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_WISH_LIST) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_WISH_LIST,
                    fpsValueText
                )
                else if ((policyFirst?.isTitleList ?: policySecond?.isTitleList) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_TITLE_LIST) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_TITLE_LIST,
                    fpsValueText
                )
                else if ((policyFirst?.isTimeline ?: policySecond?.isTimeline) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_TIMELINE) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_TIMELINE,
                    fpsValueText
                )
                else if ((policyFirst?.isSaveSearch ?: policySecond?.isSaveSearch) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_SAVE_SEARCH) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_SAVE_SEARCH,
                    fpsValueText
                )
                else if ((policyFirst?.isLorvaNor ?: policySecond?.isLorvaNor) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_FOLLOW_SERIES) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_FOLLOW_SERIES,
                    fpsValueText
                )
                else if ((policyFirst?.isIxriVex ?: policySecond?.isIxriVex) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_NEAR_PLAY_END) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_NEAR_PLAY_END,
                    fpsValueText
                )
                else if ((policyFirst?.isSale ?: policySecond?.isSale) == true && fpsEventParamKey == FIREBASE_SCROLL_FPS_EVENT_PARAM_SALE) shouldSendEventParams.putString(
                    FIREBASE_SCROLL_FPS_EVENT_PARAM_SALE,
                    fpsValueText
                )

                // Added independently of the chain, exactly as in the display branch, so a scroll
                // event with an unknown key can still carry all four context values.
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }

            else -> {
                // Reached for every event name other than the display and scroll names. An
                // unexpected name is still handled with the bpFpsAnimation policy and sent under
                // its own name.
                val (defaultValueSettingFirst, defaultValueSettingSecond) = getFirebaseSendValueSetting()
                val policyFirst = defaultValueSettingFirst?.bpFpsAnimation
                val policySecond = defaultValueSettingSecond?.bpFpsAnimation
                // In this branch only timeline_animation can carry the FPS value; any other
                // paramKey adds nothing.
                if ((policyFirst?.isTimelineAnimation ?: policySecond?.isTimelineAnimation) == true && fpsEventParamKey == FIREBASE_ANIMATION_FPS_EVENT_PARAM_TIMELINE_ANIMATION) shouldSendEventParams.putString(
                    FIREBASE_ANIMATION_FPS_EVENT_PARAM_TIMELINE_ANIMATION,
                    fpsValueText
                )

                // Same independent context checks as the other branches, resolved from the
                // bpFpsAnimation policies.
                if ((policyFirst?.isCoreToken ?: policySecond?.isCoreToken) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_CORE_TOKEN,
                    getCoreToken()
                )
                if ((policyFirst?.isNetwork ?: policySecond?.isNetwork) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_NETWORK,
                    getNetwork()
                )
                if ((policyFirst?.isMemory ?: policySecond?.isMemory) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_MEMORY,
                    getMemory()
                )
                if ((policyFirst?.isDisk ?: policySecond?.isDisk) == true) shouldSendEventParams.putString(
                    FIREBASE_EVENT_PARAM_DISK,
                    getDisk()
                )
            }
        }

        // target.eventName is the same value already held in fpsEventName, so the event goes out
        // under the name that chose the branch.
        sendFirebaseGaEventTracking(
            null,
            target.eventName,
            shouldSendEventParams
        )
    }

    /**
     * Reads the preference stored under PREF_NAME_SESSION_ID. An absent value becomes an empty
     * string, so putString always receives a non-null value.
     */
    override fun getCoreToken(): String {
        return preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID) ?: ""
    }

    /**
     * Returns the enum constant name of the current network type, so the text that is sent changes
     * if that enum's constants are renamed.
     */
    override fun getNetwork(): String {
        return networkRepository.getNetworkType().name
    }

    /**
     * Reports ActivityManager.MemoryInfo.availMem, the available memory in bytes, formatted with
     * grouping separators in the default locale. For example, 1234567890 becomes 1,234,567,890
     * under an English locale.
     */
    override fun getMemory(): String {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // If the as? cast yields null, getMemoryInfo is skipped and the untouched MemoryInfo
        // reports 0, which is formatted as 0.
        activityManager?.getMemoryInfo(memoryInfo)
        return String.format("%,d", memoryInfo.availMem)
    }

    /**
     * Formats StorageInfo.getInternalStorage with the same %,d grouping and default locale as
     * getMemory. %d requires that value to be an integral type.
     */
    override fun getDisk(): String {
        return String.format("%,d", storageRepository.getInternalStorage())
    }

    /**
     * Cuts parameter text to at most 100 characters by keeping the first 100, while empty input is
     * returned as given. For example, a 150-character message returns characters 0 to 99. A
     * 100-character one comes back unchanged because the check is strictly greater than. Length
     * here counts UTF-16 code units.
     */
    override fun eventParamSubString(eventParamText: String): String {
        return if (TextUtils.isEmpty(eventParamText)) {
            eventParamText
        } else {
            if (eventParamText.length > FIREBASE_EVENT_PARAM_MAX_LENGTH) eventParamText.substring(
                0,
                FIREBASE_EVENT_PARAM_MAX_LENGTH
            ) else eventParamText
        }
    }
}
