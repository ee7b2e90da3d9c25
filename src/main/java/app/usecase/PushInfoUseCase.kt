/*
 * Copies push-notification history, kept as two lists in preferences, into the notification DAO.
 * deliverPushInfo inserts the Repro list first and then the Opo list. Within each list the inserts
 * are concatenated, so each one subscribes only after the previous one completes. A list that is
 * missing or empty contributes an immediately completing Completable, so delivery still goes on to
 * the other list.
 */
package app.usecase

import app.model.ReproPushInfoId
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import push.model.OpoItem
import push.model.ReproItem
import app.preference.ListPrefKey

class PushInfoUseCase(
    private val preferenceRepository: PreferenceStore,
    private val notificationRepository: NotificationDao
) {
    private val performanceMonitor: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun deliverPushInfo(): Completable = performanceMonitor.monitorCompletable(
        traceName ="DeliverPushInfoUseCase#deliver"
    ) {
        // andThen subscribes the Opo inserts only after every Repro insert has completed, and an
        // error in the Repro chain stops the Opo inserts from running.
        insertReproHistory().andThen(insertOpoHistory())
    }

    /**
     * getList may return null, in which case the final elvis yields Completable.complete(). A
     * non-null receivedTime is stored in the form yyyy-MM-dd HH:mm:ss.SS, or as an empty string if
     * formatting returns null.
     */
    private fun insertOpoHistory(): Completable = this.preferenceRepository.getList(
        key = ListPrefKey.KEY_PUSH_HISTORY_OPO,
        clazz = OpoItem::class.java
    )?.map { opo ->
        notificationRepository.insert(
            notificationId = opo.id.toString(),
            timestamp = opo.receivedTime?.let { time ->
                CalendarUtil.formatCalendar(CalendarUtil.toCalendar(time), "yyyy-MM-dd HH:mm:ss.SS") ?: ""
            } ?: opo.receivedTime.toString(),
            title = opo.title.toString(),
            message = opo.content ?: "",
            url = opo.url ?: "",
            expired = when (val endTime = opo.endTime) {
                // A missing end time is stored as no expiry.
                null -> null
                // Zero is also treated as no expiry; any other value is stored as its decimal
                // text, for example 42 becomes "42".
                0L ->  null
                else -> opo.endTime.toString()
            },
            isAlreadyRead = opo.isAlreadyRead ?: false
        )
    }?.let {
        // concatArray runs the inserts in list order, one at a time; the empty case returns
        // complete directly.
        if (it.isEmpty()) Completable.complete() else Completable.concatArray(*it.toTypedArray())
    } ?: Completable.complete()

    /**
     * Mirrors insertOpoHistory for Repro items: the id is wrapped in ReproPushInfoId and null text
     * fields become empty strings.
     */
    private fun insertReproHistory(): Completable = this.preferenceRepository.getList(
        key = ListPrefKey.KEY_PUSH_HISTORY_REPRO,
        clazz = ReproItem::class.java
    )?.map { repro ->
        notificationRepository.insert(
            notificationId = ReproPushInfoId(repro.id),
            timestamp = repro.receivedTime?.let { time ->
                CalendarUtil.formatCalendar(CalendarUtil.toCalendar(time), "yyyy-MM-dd HH:mm:ss.SS") ?: ""
            } ?: repro.receivedTime.toString(),
            title = repro.rprTitle ?: "",
            message = repro.rprBody ?: "",
            url = repro.rprUrl ?: "",
            expired = repro.rprPicture ?: "",
            isAlreadyRead = repro.isAlreadyRead ?: false
        )
    }?.let {
        // Same sequencing as the Opo list: inserts run in order, and an empty list completes at
        // once.
        if (it.isEmpty()) Completable.complete() else Completable.concatArray(*it.toTypedArray())
    } ?: Completable.complete()
}
