/*
 * Pushes notification preferences to the notification server, the user-attribute service and Repro
 * through RxJava Completables, and mirrors them in local preferences. The server paths read the
 * session id from preferences, get an FCM token, register the notice device to get a notice device
 * id, store that id, and then update approvals. Local flags are written in andThen steps, so they
 * change only after the remote steps before them complete. setNotificationSettingIfNeed reconciles
 * the two sides: if the remote attribute is unset it pushes the local values up, and otherwise it
 * copies the remote value into local preferences. Sound, vibration and alert flags stay local
 * only.
 */
package app.usecase

import app.preference.PrefKeys as AccountPrefKeys
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.preference.PrefIntKey as ReproPrefKeys
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReproTracker
import app.repository.TokenProvider
import app.repository.UserAttributeSource
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl.ReproNotificationEnable
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class UpdateNotificationSettingUseCase(
    private val notificationRepository: NotificationDao,
    private val userAttributeRepository: UserAttributeSource,
    private val preferenceRepository: PreferenceStore,
    private val firebaseMessagingRepository: TokenProvider,
    private val reproRepository: ReproTracker,
    firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    /**
     * This one instance is passed into every repository call below and is tagged by setCallMethod
     * before each flow is built.
     */
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl = firebaseParam

    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Reads the local flag only; what a never-set key returns depends on PreferenceStore.
     */
    fun getSoundSetting(): Boolean = performanceMonitoring.setMonitor("UpdateNotificationSettingUseCase#getSoundSetting"){

        preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_SOUND)

    }

    fun getVibrationSetting(): Boolean = performanceMonitoring.setMonitor("UpdateNotificationSettingUseCase#getVibrationSetting"){

        preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_VIBRATION)

    }

    /**
     * setCallMethod runs as soon as this method is called, even if the returned Completable is
     * never subscribed.
     */
    fun setNextVolumeNotify(isOn: Boolean): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "UpdateNotificationSettingUseCase",
            "setNextVolumeNotify",
            107
        )
        return performanceMonitoring.monitorCompletable("UpdateNotificationSettingUseCase#setNextVolumeNotify"){
            // The first argument is fixed at true, so the recommend approval is always sent as
            // granted while isOn goes to the sale approval; the local step then stores isOn under
            // PREF_NAME_NOTIFY_RECOMMEND only if that approval chain succeeds.
            setNoticeDeviceApproval(true, isOn)
                .andThen(
                    CompletableSource {
                        preferenceRepository.setPrefBoolean(
                            PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND, isOn
                        )
                        // A CompletableSource written by hand must signal onComplete, otherwise
                        // the chain would never finish.
                        it.onComplete()
                    })
        }
    }

    fun setStoreNotify(isOn: Boolean): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "UpdateNotificationSettingUseCase",
            "setStoreNotify",
            61
        )
        return performanceMonitoring.monitorCompletable("UpdateNotificationSettingUseCase#setStoreNotify"){
            // For example, true becomes 1 and false becomes 0, and the same value is used for the
            // local pref and the Repro profile.
            val reproNotificationFlag = if (isOn) 1 else 0
            // The steps run in order: remote user attribute, then local int pref, then the Repro
            // profile key "Setting_Push". A failure at any step skips every later one.
            setReproNotificationSetting(isOn)
                .andThen(
                    CompletableSource {
                        preferenceRepository.setPrefInt(
                            ReproPrefKeys.PREF_NAME_NOTIFY_RECOMMEND_REPRO,
                            reproNotificationFlag
                        )
                        it.onComplete()
                    })
                // repro のカスタムデータに設定変更を送る
                .andThen(createIntProfileSave("Setting_Push", reproNotificationFlag))
        }
    }

    /**
     * The names passed to setCallMethod and the monitor say setFcmNotify, not this method's name.
     */
    fun setRecommendNotify(isRecommendOn: Boolean, isRecommendSaleOn: Boolean): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "UpdateNotificationSettingUseCase",
            "setFcmNotify",
            142
        )
        return performanceMonitoring.monitorCompletable("UpdateNotificationSettingUseCase#setFcmNotify"){
            // Unlike setNoticeDeviceApproval, the session id is checked inside the flow, so it is
            // read when the token arrives and not when the Completable is built.
            firebaseMessagingRepository.getToken()
                // set new notice device info
                .flatMap { fcmToken ->
                    when (val coreToken = preferenceRepository.getPrefString(
                        AccountPrefKeys.PREF_NAME_SESSION_ID)) {
                        // A missing or empty session id fails the whole Completable before any
                        // server call, and neither local flag is written.
                        null, "" -> {
                            return@flatMap Single.error(Throwable("CoreToken is Null or Empty"))
                        }
                        else -> {
                            // The previously stored notice device id is sent along with the new
                            // FCM token, and the emitted id replaces it in the next step.
                            notificationRepository.setNoticeDevice(
                                coreToken,
                                fcmToken,
                                preferenceRepository.getPrefString(AccountPrefKeys.PREF_NAME_NOTICE_DEVICE_ID),
                                firebaseEventParameterRepository
                            ).subscribeOn(Schedulers.io())
                        }
                    }
                }.flatMapCompletable { noticeDeviceId ->
                    when (val coreToken = preferenceRepository.getPrefString(AccountPrefKeys.PREF_NAME_SESSION_ID)){
                        // The session id is read again here rather than reused from the step
                        // above, and this check covers only null.
                        null -> {
                            return@flatMapCompletable Completable.error(Throwable("CoreToken is Null"))
                        }
                        else->{
                            // The new id is saved before the approval calls, so it stays stored
                            // even if they fail.
                            preferenceRepository.setPrefString(
                                AccountPrefKeys.PREF_NAME_NOTICE_DEVICE_ID,
                                noticeDeviceId
                            )
                            // Both approvals are subscribed at once on io; they differ only in the
                            // third argument (true with isRecommendOn, false with
                            // isRecommendSaleOn). mergeArray completes when both do and fails as
                            // soon as either fails.
                            Completable.mergeArray(
                                notificationRepository.updateApproval(
                                    coreToken,
                                    noticeDeviceId,
                                    true,
                                    isRecommendOn,
                                    firebaseEventParameterRepository
                                ).subscribeOn(Schedulers.io()),
                                notificationRepository.updateApproval(
                                    coreToken,
                                    noticeDeviceId,
                                    false,
                                    isRecommendSaleOn,
                                    firebaseEventParameterRepository
                                ).subscribeOn(Schedulers.io())
                            )
                        }
                    }

                }.andThen(CompletableSource {
                    // pref 設定両方に行う
                    preferenceRepository.setPrefBoolean(
                        PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND,
                        isRecommendOn
                    )
                    // Both local flags are written only after both approvals succeed, so a partial
                    // server failure leaves them unchanged.
                    preferenceRepository.setPrefBoolean(
                        PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE,
                        isRecommendSaleOn
                    )
                    it.onComplete()
                })
        }
    }

    /**
     * Writes only the local flag; no server call is made.
     */
    fun setSoundSetting(isSoundOn: Boolean ) = performanceMonitoring.setMonitor("UpdateNotificationSettingUseCase#setSoundSetting"){
           preferenceRepository.setPrefBoolean(
                PreferenceKeys.PREF_NAME_PUSH_NOTIFY_SOUND,
               isSoundOn
           )

    }

    fun  setVibrationSetting(isVibrationOn: Boolean ) = performanceMonitoring.setMonitor("UpdateNotificationSettingUseCase#setVibrationSetting"){
         preferenceRepository.setPrefBoolean(
             PreferenceKeys.PREF_NAME_PUSH_NOTIFY_VIBRATION,
             isVibrationOn
         )
    }


    // 端末通知許可の設定
    private fun setNoticeDeviceApproval(isRecommendApproved: Boolean, isSaleRecommendApproval: Boolean): Completable {
        // The session id is checked up front, so a missing or empty value returns a failed
        // Completable right away without asking for a token.
        return when (val coreToken = preferenceRepository.getPrefString(
            AccountPrefKeys.PREF_NAME_SESSION_ID)) {
            null, "" -> {
                return Completable.error(Throwable("CoreToken is Null or Empty"))
            }

            else -> {
                // After observeOn, the notice-device and approval calls are subscribed on the
                // computation thread, because unlike setRecommendNotify they get no subscribeOn. A
                // single updateApproval call carries both flags.
                firebaseMessagingRepository
                    .getToken()
                    .observeOn(Schedulers.computation())
                    .flatMap { fcmToken ->
                        LogUtils.logMessage("fcm token received")
                        notificationRepository.setNoticeDevice(
                            coreToken,
                            fcmToken,
                            preferenceRepository.getPrefString(
                             AccountPrefKeys.PREF_NAME_NOTICE_DEVICE_ID),
                            firebaseEventParameterRepository)
                    }.flatMapCompletable { noticeDeviceId ->
                        preferenceRepository.setPrefString(
                            AccountPrefKeys.PREF_NAME_NOTICE_DEVICE_ID,
                            noticeDeviceId
                        )
                        notificationRepository.updateApproval(
                            coreToken,
                            noticeDeviceId,
                            isRecommendApproved,
                            isSaleRecommendApproval,
                            firebaseEventParameterRepository
                        )
                    }
            }
        }
    }


    /**
     * Only null is rejected, with a Throwable that has no message; an empty session id is passed
     * on to updateReproNotificationSetting.
     */
    private fun setReproNotificationSetting(isOn: Boolean): Completable {
        val sessionId = preferenceRepository.getPrefString(AccountPrefKeys.PREF_NAME_SESSION_ID)
        if (sessionId == null) {
            return Completable.error(Throwable())
        }
        return userAttributeRepository.updateReproNotificationSetting(
            sessionId,
            isOn, firebaseEventParameterRepository
        )
    }

    /**
     * Unlike the other flows, this one never reports failure: onErrorComplete turns fetch errors
     * and push errors alike into plain completion.
     */
    fun setNotificationSettingIfNeed(): Completable{
        firebaseEventParameterRepository.setCallMethod(
            "UpdateNotificationSettingUseCase",
            "setNotificationSettingIfNeed",
            194
        )
       return performanceMonitoring.monitorCompletable("UpdateNotificationSettingUseCase#setNotificationSettingIfNeed"){
            // The remote value is fetched first, and the branch below decides the direction of the
            // sync.
            userAttributeRepository.fetchReproSetting(firebaseEventParameterRepository).flatMapCompletable {
                when (it) {
                    ReproNotificationEnable.UNSET -> {
                        // ユーザー属性に値がない場合は、ショップの通知設定をユーザー属性に保存する
                        val isStoreNotifyOn = preferenceRepository.getPrefInt(ReproPrefKeys.PREF_NAME_NOTIFY_RECOMMEND_REPRO) == 1
                        // The store flag counts as on only when the stored int is exactly 1, so
                        // any other stored value is treated as off.
                        val isRecommendNotifyOn = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)
                        val isRecommendSaleNotifyOn = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE)
                        // Both pushes run concurrently on io; the sale flag is sent from the
                        // stored sale preference on this path.
                        Completable.mergeArray(
                            setStoreNotify(isStoreNotifyOn).subscribeOn(
                                Schedulers.io()
                            ),
                            setRecommendNotify(isRecommendNotifyOn, isRecommendSaleNotifyOn).subscribeOn(
                                Schedulers.io()
                            )
                        )
                    }
                    else -> {
                        // ON maps to 1, and every other value except UNSET maps to 0.
                        val isStoreNotifyOn: Int = when (it) {
                            ReproNotificationEnable.ON -> {
                                1
                            }
                            else -> {
                                0
                            }
                        }
                        // Only the local pref is updated on this branch, and nothing is sent to
                        // the server or Repro.
                        preferenceRepository.setPrefInt(
                                ReproPrefKeys.PREF_NAME_NOTIFY_RECOMMEND_REPRO,
                                isStoreNotifyOn
                        )
                        return@flatMapCompletable Completable.complete()
                    }
                }
            }.onErrorComplete()
       }
    }
    /**
     * Sets the alert flag to false, although the monitor name says setNotificationSetting.
     */
    fun clearNotificationSettingAlert() =  performanceMonitoring.setMonitor("UpdateNotificationSettingUseCase#setNotificationSetting"){
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NOTIFICATION_SETTING_ALERT,false)
    }
    /**
     * The Repro call runs on each subscription, not at creation; an exception thrown by
     * setIntUserProfile is delivered as the Completable's error.
     */
    private fun createIntProfileSave(key: String, value: Int): Completable {
        return Completable.create {
            reproRepository.setIntUserProfile(key, value)
            it.onComplete()
        }
    }

    companion object


}
