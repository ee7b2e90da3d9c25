/*
 * Wraps NotificationDao for the notification list screen: reading every notification, read or
 * unread, marking all as read, and marking one as read. Each call is wrapped in a performance
 * trace whose name labels the operation. All three methods return Rx types built by the DAO.
 */
package app.usecase

import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * アプリ内通知情報のリストの取得
 *
 * アプリ内通知の各種更新
 */
class DisplayNotificationInfoListUseCase(
    private val preferenceRepository: PreferenceStore,
    private val notificationRepository: NotificationDao,
    private val performanceMonitoringRepository: PerformanceTracer,
) {

    /**
     * 未読、既読すべてのお知らせのリストを取得
     *
     * @return お知らせリスト [Entities.NotificationEntity]
     */
    fun getAllNotificationList(): Single<List<Entities.NotificationEntity>> {
        // This trace uses a Japanese screen label instead of the Class#method form of the other
        // two methods, so it shows under that label in trace results.
        return performanceMonitoringRepository.monitorSingle("お知らせ一覧画面（通知一覧）取得") {
            notificationRepository.queryAllNotificationList()
        }
    }

    /**
     * すべて既読にする
     */
    fun setAllReadInfoList(): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "DisplayNotificationInfoListUseCase#setAllReadInfoList"
        ) {
            notificationRepository.updateAllReadNotification()
        }
    }

    /**
     * お知らせ確認済みにする
     */
    fun setReadInfo(notificationId: Int): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "DisplayNotificationInfoListUseCase#setReadInfo"
        ) {
            // notificationId is passed through unchanged. What happens for an id with no matching
            // row is up to the DAO.
            notificationRepository.updateReadNotification(notificationId)
        }
    }
}
