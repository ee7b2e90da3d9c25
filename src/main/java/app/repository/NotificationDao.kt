package app.repository

import app.model.ReproPushInfoId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.NotificationEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2

/**
 * 通知DAO
 *
 */
interface NotificationDao {
    /**
     * 通知を追加する
     * @return Success or Failed [b_2]
     */
    fun insert(id: String, receivedTime: String, title: String, body: String, url: String, endDate: String, isAlreadyRead: Boolean = false): b_2

    /**
     * Together with deleteOldNotification, these are the two bulk deletes.
     */
    fun deleteAllNotification(): b_2

    fun queryNotificationCount(): v_2<Int>

    fun queryAllNotificationList(): v_2<List<NotificationEntity>>

    /**
     * Overload keyed by ReproPushInfoId. It takes a picture instead of an end date.
     */
    fun insert(reproPushInfoId: ReproPushInfoId, receivedTime: String, rprTitle: String, rprBody: String, rprUrl: String, rprPicture: String, isAlreadyRead: Boolean = false): b_2

    fun deleteOldNotification(): b_2

    /**
     * The caller passes now as a Long, so the time for the badge count is chosen outside this DAO.
     */
    fun queryBadgeCount(now: Long): v_2<Int>

    fun updateReadNotification(id: Int): b_2

    fun updateAllReadNotification(): b_2

    /**
     * New-arrival counts are kept apart for FCM and REPRO notifications.
     */
    fun queryNewArrivalNotificationFCMCount(): v_2<Int>

    fun queryNewArrivalNotificationREPROCount(): v_2<Int>

    /**
     * Unlike updateApproval, this returns a wrapped String instead of a bare result.
     */
    fun setNoticeDevice(coreToken: String, fcmToken: String,noticeDeviceId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<String>

    fun updateApproval(coreToken: String, noticeDeviceId: String, isNew: Boolean, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2
}
