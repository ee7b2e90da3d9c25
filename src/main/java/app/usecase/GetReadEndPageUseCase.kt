/*
 * Keeps a book's last-read position in step between the local store and the server, and formats
 * the stored values for display. getReadEndPage is the sync path: it uploads local records not yet
 * synced, then fetches the server's read status for the file. ReadEndPageResultHandler then
 * decides whether to save that status. The two synchronous getters block on the io scheduler and
 * turn any failure into null. isBeforeSaveDate is the time rule the handler uses to decide which
 * side is newer.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.ReadEndPositionRepository
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import java.util.Calendar
import io.reactivex.rxjava3.schedulers.Schedulers

class GetReadEndPageUseCase(
    val repository: ReadEndPositionRepository,
    val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object

    /**
     * ローカルタイムとサーバータイムを比較するときに使用します
     *
     * @localtime ローカルの最終閲覧時間
     * @servertime サーバの最終閲覧時間
     * @return サーバータイムが新しい場合true、そうでなければfalse
     */
    fun isBeforeSaveDate(localtime: Long, servertime: Long?): Boolean {
        // Returns true in two cases: the server time is present and the local time is negative, or
        // the server time is positive and later than the local time. Example: local 1000 and
        // server 2000 give true; a null or 0 server time gives false; local -1 with server 0 gives
        // true.
        var ret = false
        if (servertime != null) {
            if (localtime < 0) {
                ret = true
            } else if (servertime > 0) {
                val localCal = Calendar.getInstance()
                val serverCal = Calendar.getInstance()
                localCal.timeInMillis = localtime
                serverCal.timeInMillis = servertime
                if (serverCal.timeInMillis > localCal.timeInMillis) {
                    ret = true
                }
            }
        }
        LogUtils.logMessage("checkBeforeSaveDate localTime :" + localtime + " serverTime :" + servertime + " ret :" + ret)
        return ret
    }

    /**
     * The result is the stored position bytes turned into a String by ReadEndPositionMapper. Any
     * exception thrown by blockingGet ends as null, after the trace is stopped.
     */
    fun getReadEndCurrentPosition(fileId: String): String? {
        performanceMonitoringRepository.startTrace("GetReadEndPageUseCase#getReadEndCurrentPosition")
        return try {
            val result = repository.getReadEndCurrentPosition(fileId)
                .flatMap(ReadEndPositionMapper)
                .subscribeOn(Schedulers.io())
                .blockingGet()
            performanceMonitoringRepository.stopTrace("GetReadEndPageUseCase#getReadEndCurrentPosition")
            result
        } catch (e: Exception) {
            performanceMonitoringRepository.stopTrace("GetReadEndPageUseCase#getReadEndCurrentPosition")
            null
        }
    }

    fun getReadEndLastUpdateTime(fileId: String): String? {
        performanceMonitoringRepository.startTrace("GetReadEndPageUseCase#getReadEndLastUpdateTime")
        return try {
            val result = repository.getReadEndUpdateTime(fileId)
                .flatMap(UpdateTimeFormatter)
                .subscribeOn(Schedulers.io())
                .blockingGet()
            performanceMonitoringRepository.stopTrace("GetReadEndPageUseCase#getReadEndLastUpdateTime")
            result
        } catch (e: Exception) {
            performanceMonitoringRepository.stopTrace("GetReadEndPageUseCase#getReadEndLastUpdateTime")
            null
        }
    }

    fun getReadEndPage(fileId: String) : Completable {
        firebaseParam.setCallMethod("GetReadEndPageUseCase", "getReadEndPage", 45)
        // Order matters: unsynced local records are sent first, and the server read starts only
        // after that Completable ends. Pending local changes therefore reach the server before its
        // position is fetched and compared.
        return performanceMonitoringRepository.monitorCompletable("GetReadEndPageUseCase#getReadEndPage") {
            repository
                .getUnsyncedEndPageRecords()
                .flatMapCompletable(UnsyncedReadEndPageSaver(this))
                .andThen(ContentIdFactory.createFileIdObservable(fileId))
                .flatMap(ReadStatusFetcher(this))
                .flatMapCompletable(ReadEndPageResultHandler(this, fileId))
        }
    }
}
