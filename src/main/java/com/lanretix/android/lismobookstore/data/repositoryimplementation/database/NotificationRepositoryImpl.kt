package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2
import app.model.ReproPushInfoId
import app.repository.NotificationDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every method returns an error result instead of throwing when dao or api is null.
 */
object NotificationRepositoryImpl : BaseRepository(), NotificationDao {
    /**
     * The "SS" field is milliseconds padded to at least two digits, so 5 ms gives "05" but 123 ms
     * gives "123".
     */
    const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SS"

    override fun insert(id: String, receivedTime: String, title: String, body: String, url: String, endDate: String?, isAlreadyRead: Boolean): b_2 {
        return dao?.insertNotification(Entities.NotificationEntity(id, receivedTime, title, body, isAlreadyRead, url, endDate)) ?: b_2.p(Throwable("dao is null"))
    }

    override fun insert(reproPushInfoId: ReproPushInfoId, receivedTime: String, rprTitle: String, rprBody: String, rprUrl: String, rprPicture: String, isAlreadyRead: Boolean): b_2 {
        return dao?.insertNotification(Entities.NotificationEntity(receivedTime, rprTitle, rprBody, isAlreadyRead, rprUrl, rprPicture, reproPushInfoId)) ?: b_2.p(Throwable("dao is null"))
    }

    override fun queryAllNotificationList(): v_2<List<Entities.NotificationEntity>> {
        // Locale.JAPAN only fixes the formatting symbols; the time itself is in the device's
        // default time zone.
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date())
        return dao?.getNotificationList(currentDateTime) ?: v_2.h(Throwable("dao is null"))
    }

    override fun queryNotificationCount(): v_2<Int> {
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date())
        return dao?.getNotificationCount(currentDateTime) ?: v_2.h(Throwable("dao is null"))
    }

    override fun queryBadgeCount(now: Long): v_2<Int> {
        // The cutoff comes from the caller's now, not the current clock, unlike the other list
        // queries.
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date(now))
        // counts the entries whose isNew flag is not 0
        return dao?.getNotificationList(currentDateTime)?.p { notificationList ->
            notificationList.count { it.isNew != 0 }
        } ?: v_2.h(Throwable("dao is null"))
    }

    override fun queryNewArrivalNotificationFCMCount(): v_2<Int> {
        // This query takes epoch milliseconds rather than a formatted date string.
        return dao?.getNewArrivalNotificationFCMCount(Date().time) ?: v_2.h(Throwable("dao is null"))
    }

    override fun queryNewArrivalNotificationREPROCount(): v_2<Int> {
        return dao?.getNewArrivalNotificationREPROCount(Date().time) ?: v_2.h(Throwable("dao is null"))
    }

    override fun updateApproval(coreToken: String, noticeDeviceId: String, isNew: Boolean, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2 {
        return api?.setNoticeApproval(coreToken, noticeDeviceId, if (isNew) ApiServiceEntity.NoticeKindFlag.NEW else ApiServiceEntity.NoticeKindFlag.SALE, if (isOn) ApiServiceEntity.NoticeApprovalFlag.NOTIFY else ApiServiceEntity.NoticeApprovalFlag.NOT_NOTIFY, firebaseParam)?.k {
            if (it.isSuccess) {
                b_2.i()
            } else {
                // A failed response and a null api both end in ServerApiException with code
                // 192512.
                b_2.p(ServerApiException(it, 192512))
            }
        } ?: b_2.p(ServerApiException(CoreApiResponse(), 192512))
    }

    // fcm通知登録
    override fun setNoticeDevice(coreToken: String, fcmToken: String, noticeDeviceId: String?, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<String> {
        return api?.setNoticeDevice(coreToken, fcmToken, noticeDeviceId, firebaseParam)?.j {
            if (it.isSuccess) {
                // Prefers the id the server returns, then the one passed in, and an empty string
                // when both are null.
                v_2.o(it.retrievedData?.noticeDeviceId ?: noticeDeviceId ?: "")
            } else {
                v_2.h(ServerApiException(it, 188416))
            }
        } ?: v_2.i {
            throw ServerApiException(CoreApiResponse(), 188416)
        }
    }

    override fun updateReadNotification(id: Int): b_2 {
        return dao?.updateNotificationReading(id) ?: b_2.p(Throwable("dao is null"))
    }

    override fun updateAllReadNotification(): b_2 {
        return dao?.updateNotificationAllReading() ?: b_2.p(Throwable("dao is null"))
    }

    override fun deleteOldNotification(): b_2 {
        return dao?.deleteOldNotification() ?: b_2.p(Throwable("dao is null"))
    }

    override fun deleteAllNotification(): b_2 {
        return dao?.deleteAllNotification() ?: b_2.p(Throwable("dao is null"))
    }
}
