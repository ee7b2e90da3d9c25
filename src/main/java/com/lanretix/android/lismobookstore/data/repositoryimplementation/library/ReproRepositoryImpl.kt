/*
 * Wraps the Repro analytics SDK as one shared tracker that sets the SDK up, sends named events
 * with property maps built from book and shelf data, and keeps the push on/off setting in step
 * between the core server and Repro. initRepro must run first: it turns in-app messages off before
 * Repro.setup, then enables push, requests the FCM token, fills device profile attributes and sets
 * the user ID from the stored session ID. The launch pattern is shared state:
 * setApplicationLaunchPattern stores it and sendApplicationLaunchPattern turns it into one event
 * and clears it. Push sync runs setSyncCoreServerForRepro, then setCoreServerForReproSettings,
 * which on success writes the Setting_Push profile value.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.Fragment

import com.google.firebase.messaging.FirebaseMessaging
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTopDisplayItemResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import app.model.BookItem
import app.model2.ShelfId
import app.repository.BookStoreApi
import app.repository.PerformanceTracer
import app.repository.ReproTracker
import app.repository.SyncCoreServerListener
import app.util.LogUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.repro.android.Repro

import timber.log.Timber

import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.preference.PrefIntKey

import java.util.Date

/**
 * A Kotlin object, so launchPattern, inAppMessageEnable and the tracer field are one copy per
 * process, shared by every caller on every thread.
 */
object ReproRepositoryImpl: ReproTracker {

    // ----------------------------------------------------
    // CONST
    //-----------------------------------------------------

    const val FROM: String = "from"
    /**
     * The google.* strings match the metadata keys Firebase Cloud Messaging places in a delivered
     * message's data bundle, next to the rpr_* keys.
     */
    const val RPR_BODY: String = "rpr_body"
    const val REPRO_TITLE: String = "rpr_title"
    const val REPRO_PICTURE: String = "rpr_picture"
    const val GOOGLE_ORIGINAL_PRIORITY: String = "google.original_priority"
    const val GOOGLE_MESSAGE_ID: String = "google.message_id"
    const val GOOGLE_TTL: String = "google.ttl"
    const val GOOGLE_SENT_TIME: String = "google.sent_time"
    const val GOOGLE_DELIVERED_PRIORITY: String = "google.delivered_priority"

    /**
     * Profile key for the push flag; this object only writes 0 or 1 under it, from initRepro and
     * after a successful core server update.
     */
    const val USER_PROFILE_REPRO_ENABLE: String = "Setting_Push"

    /**
     * Event names are sent to Repro exactly as written, so changing the text starts a new event in
     * Repro rather than renaming the old one.
     */
    const val EVENT_TAP_CONTENTS_TITLE = "本棚書影タップ"
    const val EVENT_TAP_CONTENTS_ITEM = "コンテンツ書影タップ"
    const val EVENT_TAP_CONTENTS_RECOMMEND = "おすすめ書影タップ"
    const val EVENT_DOWNLOAD = "ダウンロード"
    const val EVENT_START_VIEWER_APP = "アプリビューワ再生"
    const val EVENT_START_VIEWER_BROWSER = "ブラウザビューワ再生"
    const val EVENT_TAP_STORE = "ストアタップ"
    /**
     * These three are the only events sendApplicationLaunchPattern can send.
     */
    const val EVENT_ACTIVE_APPLICATION = "アクティブ"
    const val EVENT_ACTIVE_PUSH_NOTIFICATION = "Push通知起動"
    const val EVENT_ACTIVE_SCHEME_BOOKSHELF = "ストア本棚起動"

    private const val TAG = "ReproUtil"

    /**
     * Keys of the property maps passed with Repro.track; the values that go with them follow
     * below.
     */
    private const val EVENT_PROPERTIES_NAME_POSITION = "書影位置"
    private const val EVENT_PROPERTIES_NAME_CATEGORY = "カテゴリ"
    private const val EVENT_PROPERTIES_NAME_AID = "AID"
    private const val EVENT_PROPERTIES_NAME_COLLECTION_ID = "コレクションID"
    private const val EVENT_PROPERTIES_NAME_SORT = "並び順"
    private const val EVENT_PROPERTIES_NAME_TABS = "タブ"
    private const val EVENT_PROPERTIES_NAME_UNLIMITED = "読み放題"
    private const val EVENT_PROPERTIES_NAME_PRICE = "価格"

    /**
     * Sort values are chosen from the stored sort mode in trackTitleEventProperties, and tab
     * values from the shelf ID.
     */
    private const val EVENT_PROPERTIES_VALUE_SORT_ATOZ = "タイトル名"
    private const val EVENT_PROPERTIES_VALUE_SORT_READ_DATE = "再生日時"
    private const val EVENT_PROPERTIES_VALUE_SORT_CATEGORY = "カテゴリ"
    private const val EVENT_PROPERTIES_VALUE_SORT_AUTHOR = "著者名"
    private const val EVENT_PROPERTIES_VALUE_TABS_SYSTEM = "システム本棚"
    private const val EVENT_PROPERTIES_VALUE_TABS_USER = "ユーザー本棚"
    /**
     * Result of getUnlimitedStringFromItem, sent under the unlimited property.
     */
    private const val EVENT_PROPERTIES_VALUE_UNLIMITED_TRUE = "対象"
    private const val EVENT_PROPERTIES_VALUE_UNLIMITED_FALSE = "対象外"


    // ----------------------------------------------------
    // ENUM
    //-----------------------------------------------------
    enum class LAUNCH_PATTERN {
        /**
         * Only the first two patterns produce an event; OTHER is logged, dropped and cleared like
         * the rest.
         */
        LAUNCH_PATTERN_PUSH_NOTIFICATION, // Push通知起動
        LAUNCH_PATTERN_SCHEME_BOOKSHELF, // ストア本棚起動
        LAUNCH_PATTERN_OTHER, // その他起動
    }

    // カテゴリーID
    enum class CATEGORY(val categoryId: Int) {
        /**
         * Each constant carries the number given in its name as categoryId.
         */
        CATEGORY_1( 1),
        CATEGORY_2( 2),
        CATEGORY_3( 3),
        CATEGORY_4( 4),
        CATEGORY_5( 5),
        CATEGORY_6( 6),
        CATEGORY_7( 7),
        CATEGORY_8( 8),
        CATEGORY_9( 9),
        CATEGORY_10( 10),
        CATEGORY_11( 11),
        CATEGORY_12( 12),
        CATEGORY_13( 13),
    }

    // ----------------------------------------------------
    // VARIABLE
    //-----------------------------------------------------
    private var launchPattern: LAUNCH_PATTERN? = null

    // アプリのAPI時間等を解析するリポジトリ
    private var performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    // 推薦書影で表示されていたかの判定用
    private fun getAidListFromRecommendData(recommendData: String?): List<String> {
        // Returns an empty list on null or empty input, on JSON that fails to parse (the exception
        // is logged) and when the parsed list is null or empty. A new Moshi instance is built on
        // each call.
        val ret: MutableList<String> = ArrayList()

        if (!TextUtils.isEmpty(recommendData)) {
            try {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter: JsonAdapter<GetTopDisplayItemResponse> = moshi.adapter(GetTopDisplayItemResponse::class.java)

                val res = jsonAdapter.fromJson(recommendData!!)
                if (!res?.mDisplayItemInfoList.isNullOrEmpty()) {
                    // The parsed display-item list is taken as plain aid strings and is compared
                    // with BookItem.aid.value by the caller.
                    ret.addAll(res!!.mDisplayItemInfoList!!)
                }
            } catch (e: java.lang.Exception) {
                Timber.e(e)
            }
        }
        return ret
    }

    /**
     * Free (price 0) or unlimited items always count as covered. Other items count as covered only if their
     * aid appears in the stored recommend data.
     */
    private fun getUnlimitedStringFromItem(item: BookItem): String {
        // A free item (price 0) counts as covered without reading preferences; other items parse
        // the stored recommend JSON again on every call.
        return if (item.isUnlimited || item.price == 0) {
            EVENT_PROPERTIES_VALUE_UNLIMITED_TRUE
        } else {
            // 推薦書影で表示されていたかの判定
            val aidList: List<String> =
                getAidListFromRecommendData(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_RECOMMEND_DATA))
            if (aidList.isNotEmpty() && aidList.contains(item.aid.value)) {
                EVENT_PROPERTIES_VALUE_UNLIMITED_TRUE
            } else {
                EVENT_PROPERTIES_VALUE_UNLIMITED_FALSE
            }
        }
    }

    /**
     * Builds an integer from a dotted three-part version: parts after the first are padded to two
     * digits, x becomes 0, and the first p and first s are removed. For "06.17.03" the text
     * becomes "061703", so the result is 61703. For "6.4.x" the parts become "6", "04" and "00",
     * giving 60400.
     */
    private fun getVersionCodeFromVersionName(): Int {
        // The version text is fixed here, not read from the package, so the result is the same on
        // every run.
        var version: String = "06.17.03"
        var versionCode: Int = 0
        // Anything from the first underscore on is dropped before the split, so "06.17.03_b" is
        // parsed as "06.17.03".
        if (version.contains("_")) {
            // "_" 以降を取り除く
            version = version.substring(0, version.indexOf("_"))
        }
        // The dot is escaped because split takes a regex here; an unescaped dot would match every
        // character.
        val valueArray: Array<String> = version.split("\\.".toRegex()).toTypedArray()
        // Two or four parts give 0, and initRepro then skips the version profile.
        if (valueArray.size == 3) {
            val checkArray: StringBuilder = StringBuilder()
            var idx = 0
            while (idx < 3) {
                // The first part is never padded, so "6.4.5" gives 60405 while "06.04.05" gives
                // 60405 too, because toInt drops the leading zero.
                if (idx != 0 && valueArray.get(idx).length == 1) {
                    // 1桁の場合は先頭に0を付けて2桁にする (4 -> 04)
                    checkArray.append("0")
                }
                if (valueArray.get(idx).contains("x")) {
                    // "x" を "0" に置き換える
                    checkArray.append(valueArray.get(idx).replace("x".toRegex(), "0"))
                } else {
                    checkArray.append(valueArray.get(idx))
                }
                idx++
            }
            // Only the first p and the first s are removed; a second one stays.
            if (checkArray.indexOf("p") >= 0) {
                // remove "p"
                checkArray.deleteCharAt(checkArray.indexOf("p"))
            }
            if (checkArray.indexOf("s") >= 0) {
                // remove "s"
                checkArray.deleteCharAt(checkArray.indexOf("s"))
            }
            // Any other non-digit left in the text makes toInt throw NumberFormatException, which
            // is not caught here and would leave initRepro.
            versionCode = checkArray.toString().toInt()
        } else {
            versionCode = 0
        }
        return versionCode
    }

    // ----------------------------------------------------
    // FUNCTION
    //-----------------------------------------------------

    fun disableInAppMessage() {
        // initRepro calls this before Repro.setup, so in-app messages are off from the start of a
        // session.
        Timber.d("ReproUtil.disableInAppMessage")
        performanceMonitoringRepository.setMonitor("Repro.disableInAppMessagesOnForegroundTransition") {
            Repro.disableInAppMessagesOnForegroundTransition()
        }

        // inAppMessageを無効にするとき一緒にフラグをfalseに
        inAppMessageEnable = false
    }

    /**
     * Public to read, written only in this object. The enable methods set it to true before their
     * delayed SDK call runs, so it can read true for about 500 ms while Repro still has messages
     * off.
     */
    var inAppMessageEnable: Boolean = false
        private set

    @SuppressLint("CheckResult")
    fun enableInAppMessage(activity: Activity?) {
        // A null activity returns without touching the flag or the SDK.
        if (activity == null) {
            return
        }

        Timber.d("ReproUtil.enableInAppMessage")

        // inAppMessageを有効にするとき一緒にフラグをtrueに
        inAppMessageEnable = true

        // The body runs on an io thread: it sleeps 500 ms there and then calls Repro with the
        // captured activity, which stays referenced until then. Errors go to LogUtils.printError.
        // The subscription is not kept, so it cannot be cancelled; CheckResult is suppressed for
        // this reason.
        Completable.create(
            CompletableOnSubscribe { emitter: CompletableEmitter ->
                Thread.sleep(500)
                performanceMonitoringRepository.setMonitor("Repro.enableInAppMessagesOnForegroundTransition") {
                    Repro.enableInAppMessagesOnForegroundTransition(activity)
                }
                }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }) { onError: Throwable? ->
                LogUtils.printError(
                    onError!!
                )
            }
    }

    @SuppressLint("CheckResult")
    fun enableInAppMessageOnlyWhenHiddenDialog( activity: Activity?, dialogList: List<Fragment?>) {
        if (activity == null) {
            return
        }

        // An empty list returns without enabling, unlike a list whose dialogs are all hidden.
        if (dialogList.isEmpty()) {
            return
        }


        for (fragment in dialogList) {
            // 一つでも表示しているdialogが有る場合は処理をしない
            if (fragment != null && !fragment.isHidden) {
                // One visible dialog is enough to skip the whole call, and the flag stays as it
                // was.
                return
            }
        }

        Timber.d("ReproUtil.enableInAppMessageOnlyWhenHiddenDialog")

        // inappは有効なのでフラグをtrueに
        inAppMessageEnable = true

        // Same delayed enable as enableInAppMessage: a 500 ms sleep on an io thread, then the
        // Repro call with errors logged.
        Completable.create(
            CompletableOnSubscribe { emitter: CompletableEmitter ->
                Thread.sleep(500)
                // 少し間を置いてからin-app messageを有効にする
                performanceMonitoringRepository.setMonitor("Repro.enableInAppMessagesOnForegroundTransition") {
                    Repro.enableInAppMessagesOnForegroundTransition(activity)
                }
                }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }) { onError: Throwable? -> LogUtils.printError(onError!!) }
    }

    /**
     * Order matters: log level, in-app messages off, setup, push, then profile values and user ID,
     * so every profile call comes after setup.
     */
    override fun initRepro(application: Application) {
        // ログレベルの設定
        performanceMonitoringRepository.setMonitor("Repro.setLogLevel") {
            // Only error-level SDK logs are kept.
            Repro.setLogLevel(Log.ERROR)
        }

        // InAppをこのタイミングでOFFにする。
        disableInAppMessage()

        // Reproのセットアップ
        performanceMonitoringRepository.setMonitor("Repro.setup") {
            Repro.setup(application, "YOUR_REPRO_SDK_TOKEN")
        }

        // プッシュ通知の有効化
        try {
            // NullPointerException発生時はログを出して処理しない
            performanceMonitoringRepository.setMonitor("Repro.enablePushNotification") {
                // A NullPointerException from enabling push is logged and setup carries on; other
                // exceptions are not caught here.
                Repro.enablePushNotification()
            }
        }catch (e: NullPointerException){
            Timber.e(e)
        }

        // The token arrives later in the listener. The try covers only exceptions thrown while
        // asking for it, not those thrown inside the listener.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.w(task.exception, "ReproUtil Fetching FCM registration token failed")
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token: String = (task.result as String).toString()
                // An empty token is neither sent to Repro nor stored, but it is still logged
                // below.
                if (token.isNotEmpty() == true) {
                    performanceMonitoringRepository.setMonitor("Repro.setPushRegistrationID") {
                        Repro.setPushRegistrationID(token)
                    }
                    // The stored FCM token is replaced on every successful non-empty fetch.
                    PreferenceRepositoryImpl.setPrefString(
                        PrefKeys.PREF_NAME_FCMTOKEN,
                        token
                    )
                }
                LogUtils.logMessage("fcm token=" + token)
            }
        } catch (e: Exception) {
            Timber.d("GetFirebaseTokenTask Exception: $e")
        }

        // ReproのUserProfileの設定
        // OS名
        setStringUserProfile("State_OS", "Android")
        // OSバージョン
        setStringUserProfile(
            "State_OSversion",
            "Android " + Build.VERSION.RELEASE)
        // 端末名
        setStringUserProfile(
            "State_Device",
            Build.MODEL
        )
        // Version code. if success parse int value, set UserProfile
        val versionCode: Int = getVersionCodeFromVersionName()
        // A result of 0 from the version parse means the version could not be read, so no version
        // attribute is sent.
        if (versionCode > 0) {
            setIntUserProfile("State_VersionCode", versionCode)
        }

        // プッシュ設定(Reproは0か1で返す)
        val reproValue: Int = PreferenceRepositoryImpl.getPrefInt(PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO)
        // Only a stored 0 or 1 is copied to the Setting_Push profile; any other stored value
        // leaves the profile unchanged.
        if (reproValue == 0 || reproValue == 1) {
            setIntUserProfile(USER_PROFILE_REPRO_ENABLE, reproValue)
        }

        // userIdの設定
        setReproUserIdWithCoreToken(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
    }

    /** アプリ起動パターンログ送信  */
    override fun sendApplicationLaunchPattern() {
        // Called with no pattern set, it sends the plain active event. A second call in a row
        // therefore sends active again.
        if (launchPattern == null) {
            // none pattern
            // アクティブ
            track(EVENT_ACTIVE_APPLICATION)
        } else {
            if (launchPattern == LAUNCH_PATTERN.LAUNCH_PATTERN_PUSH_NOTIFICATION) {
                // Push通知起動
                track(EVENT_ACTIVE_PUSH_NOTIFICATION)
            } else if (launchPattern == LAUNCH_PATTERN.LAUNCH_PATTERN_SCHEME_BOOKSHELF) {
                // ストア本棚起動
                track(EVENT_ACTIVE_SCHEME_BOOKSHELF)
            } else {
                // other pattern : nonitems
                Timber.d("not Repro track pattern.")
            }
        }
        // trackしたら削除
        launchPattern = null
    }

    /** アプリ起動パターンセット
     * @param launchPattern 起動パターン
     */
    override fun setApplicationLaunchPattern(launchPattern: LAUNCH_PATTERN?) {
        if (launchPattern == null) {
            Timber.d("ReproUtil.setApplicationLaunchPattern reset")
        } else {
            Timber.d("ReproUtil.setApplicationLaunchPattern launchPattern: $launchPattern")
        }
        // Passing null resets the pattern, and the next send reports plain activity.
        this.launchPattern = launchPattern
    }

    /**
     * Repro上の通知設定をコアサーバーに設定
     */
    fun setCoreServerForReproSettings(
        api: BookStoreApi,
        pushEnable: Int,
        loggingApiNo: Int,
        listener: SyncCoreServerListener?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ) {
        // With no stored session ID, nothing is sent and the method returns quietly.
        val sessionId: String = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID) ?: return
        // The flag goes to the server as text, so 1 is sent as "1".
        val result: Single<SetCoreApiResponse> = api.setUserAttribute(
            sessionId,
            ApiServiceEntity.UserInfoType.REPRO,
            pushEnable.toString(),
            firebaseParam
        )
        // Any error is ignored, and a non-zero result code leaves Repro as it was.
        result.subscribe(
            { response: SetCoreApiResponse ->
                /**
                 * 成功時はRepro上のプッシュオンオフ状態をコアサーバーの値に合わせる
                 */
                if (response.resultCode == 0) {
                    // Repro's Setting_Push follows the server only after the server accepts the
                    // value.
                    setIntUserProfile(USER_PROFILE_REPRO_ENABLE, pushEnable)
                }
            },
            { throwable: Throwable? -> }
        )

        return
    }

    /** Date型でUserProfileを設定
     * @param key パラメータキー
     * @param value 値
     */
    fun setDateUserProfile(key: String, value: Date) {
        // Every setter logs the key and value, then makes the SDK call inside a named setMonitor
        // block.
        Timber.d("ReproUtil.setDateUserProfile: $key = $value")
        performanceMonitoringRepository.setMonitor("Repro.setDateUserProfile") {
            Repro.setDateUserProfile(key, value)
        }
    }

    /** Double型でUserProfileを設定
     * @param key パラメータキー
     * @param value 値
     */
    fun setDoubleUserProfile(key: String, value: Double) {
        Timber.d("ReproUtil.setDoubleUserProfile: $key = $value")
        performanceMonitoringRepository.setMonitor("Repro.setDoubleUserProfile") {
            Repro.setDoubleUserProfile(key, value)
        }
    }

    /** Int型でUserProfileを設定
     * @param key パラメータキー
     * @param value 値
     */
    override fun setIntUserProfile(key: String?, value: Int) {
        Timber.d("ReproUtil.setIntUserProfile: $key = $value")
        // A profile without a key is not sent.
        key ?: return
        performanceMonitoringRepository.setMonitor("Repro.setIntUserProfile") {
            Repro.setIntUserProfile(key, value)
        }
    }

    /**
     * コアトークンのうち、32バイト取り出してReproのユーザーIDとして設定
     * @param coreToken コアトークン文字列
     */
    override fun setReproUserIdWithCoreToken(coreToken: String?) {
        // Tokens shorter than 32 characters, or null, leave the Repro user ID unset; longer ones
        // use only their first 32 characters.
        if (coreToken != null && coreToken.length >= 32) {
            // Reproログイン
            val userId = coreToken.substring(0, 32)
            Timber.d("ReproUtil set userId")
            performanceMonitoringRepository.setMonitor("Repro.setUserID") {
                Repro.setUserID(userId)
            }
        }
    }

    /** String型でUserProfileを設定
     * @param key パラメータキー
     * @param value 値
     */
    fun setStringUserProfile(key: String, value: String) {
        Timber.d("ReproUtil.setStringUserProfile: $key = $value")
        performanceMonitoringRepository.setMonitor("Repro.setStringUserProfile") {
            Repro.setStringUserProfile(key, value)
        }
    }

    /**
     * Sync the core server and Repro push notification on / off.
     * (1) check core server push ON / OFF
     * (2) CORE server ON -> Repro ON, CORE server OFF -> ReproOFF
     */
    @SuppressLint("CheckResult")
    fun setSyncCoreServerForRepro(
        api: BookStoreApi,
        listener: SyncCoreServerListener?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Boolean {
        Timber.d("GetNotificationSettingOnServerTask start")
        // Returns false only when no session ID is stored; otherwise true as soon as the request
        // is subscribed, before any reply.
        val sessionId: String = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID) ?:return false
        val result: Single<GetUserAttributeResponse> = api.getUserAttribute(
            sessionId,
            ApiServiceEntity.UserInfoType.REPRO,
            firebaseParam
        )
        // Errors are swallowed, and a non-zero result code does nothing at all.
        result.subscribe({ response: GetUserAttributeResponse ->
            Timber.d("GetUserAttributeResponse.getResultCode:" + response.resultCode + " getMainteMessage:" + response.getMainteMessage())

            if (response.resultCode == 0) {
                // コアサーバーのプッシュオンオフ状態をRepro値へ適用
                if (response.retrievedData?.info.isNullOrEmpty()) {
                    Timber.d("GetUserAttributeResponse:mRetrievedData or mRetrievedData.mInfo is null")

                    // Reproの設定値を元に、コアサーバーのプッシュオンオフ状態をON/OFFする
                    val reproNotifySetting: Int = PreferenceRepositoryImpl.getPrefInt(PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO)
                    if (reproNotifySetting == 0 || reproNotifySetting == 1) {
                        // Reproの設定値を元に、コアサーバーのプッシュオンオフ状態をON/OFFする
                        Timber.d("setCoreServerForReproSettings value of repro settings")
                        setCoreServerForReproSettings(
                            api,
                            reproNotifySetting,
                            110592,
                            null,
                            firebaseParam
                        )
                    } else {
                        // Reproの設定値が無い場合は通知設定の値を元にする
                        Timber.d("setCoreServerForReproSettings value of opo settings")
                        setCoreServerForReproSettings(
                            api,
                            if (PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)) 1 else 0,
                            110592,
                            null,
                            firebaseParam
                        )
                    }
                    // Skips the branch below, which would otherwise read the missing info.
                    return@subscribe
                }
                Timber.d("GetUserAttributeResponse:mRetrievedData.mInfo=" + response.retrievedData?.info)
                // Only the exact text "1" means on; "0", "true" or any other text becomes 0.
                val pushEnable: Int =
                    if (response.retrievedData!!.info == "1") 1 else 0
                // The value is stored locally first and then written back to the server, whose
                // success reply updates Repro's Setting_Push.
                PreferenceRepositoryImpl.setPrefInt(PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO, pushEnable)
                setCoreServerForReproSettings(
                    api,
                    pushEnable,
                    110592,
                    null,
                    firebaseParam
                )
            }
        }) { throwable: Throwable? ->
        }
        return true
    }

    /**
     * Trackイベントの設定
     * @param event イベント名
     */
    fun track(event: String) {
        // A track call with no properties.
        Timber.d("ReproUtil .track: event = + $event")
        performanceMonitoringRepository.setMonitor("Repro.track") {
            Repro.track(event)
        }
    }

    /**
     * The price argument is sent as given, but the unlimited value is worked out from item.price
     * and item.isUnlimited, not from that argument. context is only checked for null.
     */
    fun trackItemEventProperties(context: Context?, aid: AId, category: Category, price: Int, event: String, item: BookItem?) {
        if (item == null || context == null) {
            Timber.d("ReproUtil.trackItemEventProperties: item or context is null. event = " + event)
            return
        }
        // category
        var category: String = category.name

        // print all conditions
        val eventProperty: MutableMap<String?, Any> = java.util.HashMap<String?, Any>()
        eventProperty.put(EVENT_PROPERTIES_NAME_AID, aid.value) // aid
        // An empty category name leaves the category key out of the map.
        if (category.length > 0) {
            eventProperty.put(EVENT_PROPERTIES_NAME_CATEGORY, category)
        }
        // price
        if (price >= 0) {
            eventProperty.put(EVENT_PROPERTIES_NAME_PRICE, price)
        }
        // unlimited
        eventProperty.put(EVENT_PROPERTIES_NAME_UNLIMITED, getUnlimitedStringFromItem(item))

        Timber.d("ReproUtil.trackItemEventProperties: event = " + event + "  eventProperty = " + eventProperty)
        performanceMonitoringRepository.setMonitor("Repro.track") {
            Repro.track(event, eventProperty)
        }
    }

    /**
     * Recommendトラックイベントの設定
     * @param item  アイテム情報
     * @param position 表示位置
     */
    fun trackRecommendEventProperties(item: BookItem?, position: Int) {
        // A null item sends no event and is only logged.
        if (item == null) {
            Timber.d("ReproUtil.trackRecommendEventProperties: item is null. event = " + EVENT_TAP_CONTENTS_RECOMMEND)
            return
        }
        // Category here is the item's numeric category ID as text, for example 5 becomes "5", not
        // a Category name as in the other track methods.
        val category = item.categoryId.value.toString()

        // print all conditions
        val eventProperty: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The position is sent as given, with no range check.
        eventProperty.put(EVENT_PROPERTIES_NAME_POSITION, position) // position
        eventProperty.put(EVENT_PROPERTIES_NAME_AID, item.aid.value) // aid
        if (category.length > 0) {
            eventProperty.put(EVENT_PROPERTIES_NAME_CATEGORY, category)
        }

        Timber.d("ReproUtil.trackRecommendEventProperties: event = $EVENT_TAP_CONTENTS_RECOMMEND  eventProperty = $eventProperty")
        performanceMonitoringRepository.setMonitor("Repro.track") {
            Repro.track(EVENT_TAP_CONTENTS_RECOMMEND, eventProperty)
        }
    }

    /** タイトルトラックイベントの設定
     * @param context              コンテキスト
     * @param dao                  Dao
     * @param shelfId              本棚ID
     * @param category             カテゴリ
     * @param collectionId         コレクションID
     * @param displayTitlePosition 表示タイトル位置
     */
    @SuppressLint("CheckResult")
    fun trackTitleEventProperties(
        context: Context,
        dao: Dao,
        shelfId: ShelfId,
        category: Category,
        collectionId: CollectionId,
        displayTitlePosition: Int)
    {
        val tabName: String
        // These six shelf IDs never produce an event.
        if (shelfId.value == 0 || shelfId.value == 1 || shelfId.value == 3 || shelfId.value == 4 || shelfId.value == 100000000 || shelfId.value == 100000001) {
            // これらの本棚はtrack対象外なので何もしない
            Timber.d("ReproUtil trackTitleEventProperties: getDirectoryId is not target directory. event = " + EVENT_TAP_CONTENTS_TITLE + "  directoryId = " + shelfId)

            return
        } else if (shelfId.value > 4) {
            tabName = EVENT_PROPERTIES_VALUE_TABS_USER
        } else {
            tabName = EVENT_PROPERTIES_VALUE_TABS_SYSTEM
        }

        // The event is sent only when the lookup by collection ID emits an item, and it is sent on
        // the main thread. A failed lookup is logged and sends nothing.
        dao.getItemByCollectionId(collectionId.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { itemEntity: Entities.ItemEntity ->
                    // sort condition
                    val pref: Int = PreferenceRepositoryImpl.getPrefInt(PrefIntKey.PREF_NAME_SORT_MODE)
                    val sort: String
                    // Stored sort modes 2, 3 and 4 map to category, play date and author. Every
                    // other value, 1 or 0 included, is reported as title order.
                    when (pref) {
                        2 -> sort = EVENT_PROPERTIES_VALUE_SORT_CATEGORY
                        3 -> sort = EVENT_PROPERTIES_VALUE_SORT_READ_DATE
                        4 -> sort = EVENT_PROPERTIES_VALUE_SORT_AUTHOR
                        else -> sort = EVENT_PROPERTIES_VALUE_SORT_ATOZ
                    }

                    // 書影位置、コレクションID、カテゴリ、 並び順、タブ
                    // category
                    val category: String = category.name

                    // print all conditions
                    val eventProperty: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
                    eventProperty.put(EVENT_PROPERTIES_NAME_POSITION, displayTitlePosition)
                    eventProperty.put(EVENT_PROPERTIES_NAME_COLLECTION_ID, collectionId.value)
                    // As in trackItemEventProperties, an empty category name leaves the key out,
                    // and the collection ID is sent as its raw value.
                    if (category.length > 0) {
                        eventProperty.put(EVENT_PROPERTIES_NAME_CATEGORY, category)
                    }
                    eventProperty.put(EVENT_PROPERTIES_NAME_SORT, sort)
                    eventProperty.put(EVENT_PROPERTIES_NAME_TABS, tabName)

                    Timber.d("ReproUtil.trackTitleEventProperties: event = " + EVENT_TAP_CONTENTS_TITLE + "  eventProperty = " + eventProperty)
                    performanceMonitoringRepository.setMonitor("Repro.track") {
                        Repro.track(EVENT_TAP_CONTENTS_TITLE, eventProperty)
                    }
                },
                { onError: Throwable? ->
                    LogUtils.printError(
                        onError!!
                    )
                })
    }
}
