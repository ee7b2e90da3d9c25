/*
 * Declares notification storage together with the server calls for push device registration. Two
 * insert overloads differ in id type (a String or a ReproPushInfoId) and in whether expired may be
 * null. Local queries answer through Single and changes through Completable.
 */
package app.repository

import app.model.ReproPushInfoId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.NotificationEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * 通知DAO
 *
 */
interface NotificationDao {
    /**
     * 通知を追加する
     * @return Success or Failed [Completable]
     */
    fun insert(notificationId: String, timestamp: String, title: String, message: String, url: String, expired: String?, isAlreadyRead: Boolean = false): Completable

    fun deleteAllNotification(): Completable

    fun queryNotificationCount(): Single<Int>

    fun queryAllNotificationList(): Single<List<NotificationEntity>>

    /**
     * Here the id is a ReproPushInfoId and expired must not be null, unlike the String-id insert.
     */
    fun insert(notificationId: ReproPushInfoId, timestamp: String, title: String, message: String, url: String, expired: String, isAlreadyRead: Boolean = false): Completable

    fun deleteOldNotification(): Completable

    /**
     * The caller supplies now as a Long, so the badge count is computed against that time rather
     * than a clock read inside.
     */
    fun queryBadgeCount(now: Long): Single<Int>

    fun updateReadNotification(id: Int): Completable

    fun updateAllReadNotification(): Completable

    fun queryNewArrivalNotificationFCMCount(): Single<Int>

    fun queryNewArrivalNotificationREPROCount(): Single<Int>

    /**
     * The Single yields a String. noticeDeviceId may be null, whereas updateApproval requires one.
     */
    fun setNoticeDevice(coreToken: String, fcmToken: String, noticeDeviceId: String?, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String>

    fun updateApproval(coreToken: String, noticeDeviceId: String, isNew: Boolean, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable
}
