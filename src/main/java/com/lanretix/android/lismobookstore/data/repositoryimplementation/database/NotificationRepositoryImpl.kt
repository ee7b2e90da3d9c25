/*
 * Implements NotificationDao as a singleton. Local notification storage and queries go to the
 * inherited `dao`, and device registration and approval go to the inherited `api`. Every method
 * returns an RxJava Completable or Single. When `dao` or `api` is null, the returned stream
 * signals an error rather than throwing at call time. Time-filtered queries pass the DAO a cut-off
 * formatted with DATE_FORMAT. Server calls turn an unsuccessful response into a ServerApiException
 * with a fixed result code.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.model.ReproPushInfoId
import app.repository.NotificationDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NotificationRepositoryImpl : BaseRepository(), NotificationDao {
    /**
     * The "SS" field prints milliseconds with at least two digits, so 5 ms becomes "05" and 123 ms
     * stays "123".
     */
    const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SS"

    override fun insert(id: String, receivedTime: String, title: String, body: String, url: String, endDate: String?, isAlreadyRead: Boolean): Completable {
        // Argument order differs from parameter order: the entity takes isAlreadyRead before url.
        return dao?.insertNotification(Entities.NotificationEntity(id, receivedTime, title, body, isAlreadyRead, url, endDate)) ?: Completable.error(Throwable("dao is null"))
    }

    override fun insert(reproPushInfoId: ReproPushInfoId, receivedTime: String, rprTitle: String, rprBody: String, rprUrl: String, rprPicture: String, isAlreadyRead: Boolean): Completable {
        // Uses the entity constructor without an explicit id, with reproPushInfoId passed last.
        return dao?.insertNotification(Entities.NotificationEntity(receivedTime, rprTitle, rprBody, isAlreadyRead, rprUrl, rprPicture, reproPushInfoId)) ?: Completable.error(Throwable("dao is null"))
    }

    override fun queryAllNotificationList(): Single<List<Entities.NotificationEntity>> {
        // SimpleDateFormat is not thread-safe, so each query builds its own instance instead of
        // sharing one.
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date())
        return dao?.getNotificationList(currentDateTime) ?: Single.error(Throwable("dao is null"))
    }

    override fun queryNotificationCount(): Single<Int> {
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date())
        return dao?.getNotificationCount(currentDateTime) ?: Single.error(Throwable("dao is null"))
    }

    override fun queryBadgeCount(now: Long): Single<Int> {
        // Formats the caller-supplied `now` rather than the clock, so the badge cut-off matches
        // the caller's reference time.
        val currentDateTime = SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(Date(now))
        // counts the entries whose isNew flag is not 0
        return dao?.getNotificationList(currentDateTime)?.map { notificationList ->
            notificationList.count { it.isNew != 0 }
        } ?: Single.error(Throwable("dao is null"))
    }

    override fun queryNewArrivalNotificationFCMCount(): Single<Int> {
        // These count queries take epoch milliseconds, unlike the list and count queries that take
        // formatted strings.
        return dao?.getNewArrivalNotificationFCMCount(Date().time) ?: Single.error(Throwable("dao is null"))
    }

    override fun queryNewArrivalNotificationREPROCount(): Single<Int> {
        return dao?.getNewArrivalNotificationREPROCount(Date().time) ?: Single.error(Throwable("dao is null"))
    }

    override fun updateApproval(coreToken: String, noticeDeviceId: String, isNew: Boolean, isOn: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {
        // isNew chooses the NEW or SALE kind flag, and isOn chooses NOTIFY or NOT_NOTIFY.
        return api?.setNoticeApproval(coreToken, noticeDeviceId, if (isNew) ApiServiceEntity.NoticeKindFlag.NEW else ApiServiceEntity.NoticeKindFlag.SALE, if (isOn) ApiServiceEntity.NoticeApprovalFlag.NOTIFY else ApiServiceEntity.NoticeApprovalFlag.NOT_NOTIFY, firebaseParam)?.flatMapCompletable {
            if (it.isSuccess) {
                Completable.complete()
            } else {
                // A response without success fails with code A520. A null `api` fails the same
                // way, using an empty CoreApiResponse.
                Completable.error(ServerApiException(it, ResultCodeRepositoryImpl.CORE_APICODE_A520))
            }
        } ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A520))
    }

    // fcm通知登録
    override fun setNoticeDevice(coreToken: String, fcmToken: String, noticeDeviceId: String?, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        return api?.setNoticeDevice(coreToken, fcmToken, noticeDeviceId, firebaseParam)?.flatMap {
            if (it.isSuccess) {
                // Prefers the server's id, then the id passed in, then "". For example, a null
                // server id with a passed id of "abc" yields "abc", and both null yields "".
                Single.just(it.retrievedData?.noticeDeviceId ?: noticeDeviceId ?: "")
            } else {
                Single.error(ServerApiException(it, ResultCodeRepositoryImpl.CORE_APICODE_A510))
            }
        } ?: Single.fromCallable {
            // Throwing inside fromCallable makes a null `api` surface as an error on subscription
            // with code A510.
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A510)
        }
    }

    override fun updateReadNotification(id: Int): Completable {
        // Marks the single notification with this id as read. Its errors pass through unchanged.
        return dao?.updateNotificationReading(id) ?: Completable.error(Throwable("dao is null"))
    }

    override fun updateAllReadNotification(): Completable {
        return dao?.updateNotificationAllReading() ?: Completable.error(Throwable("dao is null"))
    }

    override fun deleteOldNotification(): Completable {
        // Which rows count as old is decided entirely by the DAO query.
        return dao?.deleteOldNotification() ?: Completable.error(Throwable("dao is null"))
    }

    override fun deleteAllNotification(): Completable {
        return dao?.deleteAllNotification() ?: Completable.error(Throwable("dao is null"))
    }
}
