/*
 * Gives push handling access to the notification store and to the push preferences. Deleting old
 * notifications, inserting received pushes and counting badges return Rx types wrapped by the
 * tracer's monitor helpers. getNotificationId hands out request codes from a rotating counter kept
 * in preferences, and three properties report whether a push is shown, makes a sound or vibrates.
 * The synchronous members bracket their preference access with startTrace and stopTrace under
 * matching names.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys as BooleanPreferenceKey
import app.preference.PrefIntKey as IntPreferenceKey
import app.model.ReproPushInfoId
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class ReceivePushUseCase(private val notificationRepository: NotificationDao, private val preferenceRepository: PreferenceStore) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun deleteOldNotification(): Completable =
        performanceMonitor.monitorCompletable("ReceivePushUseCase#deleteOldNotification") {
            notificationRepository.deleteOldNotification()
        }

    fun getNotificationId(): Int {
        performanceMonitor.startTrace("ReceivePushUseCase#getNotificationId")

        val reqCode = preferenceRepository.getPrefInt(IntPreferenceKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE)
        // Returns the stored value and saves the next one, cycling through 1 to 100000: 5 saves 6,
        // 99999 saves 100000, and 100000 saves 1.
        preferenceRepository.setPrefInt(IntPreferenceKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE, (reqCode % 100000) + 1)

        performanceMonitor.stopTrace("ReceivePushUseCase#getNotificationId")
        return reqCode
    }

    /**
     * This overload takes a ReproPushInfoId and a non-null picture; the other takes a plain String
     * id and allows a null picture.
     */
    fun insertNotification(
        reproPushInfoId: ReproPushInfoId, receivedTime: String, rprTitle: String, rprBody: String, rprUrl: String,
        rprPicture: String
    ): Completable =
        performanceMonitor.monitorCompletable("ReceivePushUseCase#insert_1") {
            notificationRepository.insert(reproPushInfoId, receivedTime, rprTitle, rprBody, rprUrl, rprPicture)
        }

    fun insertNotification(
        id: String, receivedTime: String, title: String, body: String,
        url: String, picture: String?
    ): Completable =
        performanceMonitor.monitorCompletable("ReceivePushUseCase#insert_2") {
            notificationRepository.insert(id, receivedTime, title, body, url, picture )
        }

    /**
     * diffTime is passed unchanged to the store's badge-count query.
     */
    fun queryBadgeCount(diffTime: Long): Single<Int> =
        performanceMonitor.monitorSingle("ReceivePushUseCase#queryBadgeCount") {
            notificationRepository.queryBadgeCount(diffTime)
        }

    /**
     * プッシュを画面表示するかのどうかをチェックする
     *
     * @return 表示する:true   表示しない:false
     */
    val isShow: Boolean
        get() {
            performanceMonitor.startTrace("ReceivePushUseCase#isShow")

            // Read on every access with no caching, so a changed setting is seen on the next read.
            val isShow = preferenceRepository.getPrefBoolean(BooleanPreferenceKey.PREF_NAME_NOTIFY_RECOMMEND)

            performanceMonitor.stopTrace("ReceivePushUseCase#isShow")
            return isShow
        }


    /**
     * プッシュを音を出すかのどうかをチェックする
     *
     * @return 音を出す:true  出さない:false
     */
    val isSound: Boolean
        get() {
            performanceMonitor.startTrace("ReceivePushUseCase#isSound")

            // Like isShow, this is read fresh each time.
            val isSound = preferenceRepository.getPrefBoolean(BooleanPreferenceKey.PREF_NAME_PUSH_NOTIFY_SOUND)

            performanceMonitor.stopTrace("ReceivePushUseCase#isSound")
            return isSound
        }

    /**
     * プッシュをバイブするかのどうかをチェックする
     *
     * @return バイブする:true  しない:false
     */
    val isVibrate: Boolean
        get() {
            performanceMonitor.startTrace("ReceivePushUseCase#isVibrate")

            // Reads the vibration preference; the local variable name has no effect on what is
            // returned.
            val isSound = preferenceRepository.getPrefBoolean(BooleanPreferenceKey.PREF_NAME_PUSH_NOTIFY_VIBRATION)

            performanceMonitor.stopTrace("ReceivePushUseCase#isVibrate")
            return isSound
        }
}
