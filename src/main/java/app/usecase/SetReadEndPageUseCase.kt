/*
 * Records where the reader stopped in a book, both in local storage and on the server.
 * insertReadEndPage and queryReadStatus go straight to the repository. setReadEndPage sends the
 * position to the server first and writes it locally only when the server does not report success.
 * Each operation is built inside the tracer's monitor calls, and setReadEndPage also stamps the
 * shared firebase parameter object before it builds its source.
 */
package app.usecase

import app.model2.FileId
import app.repository.PerformanceTracer
import app.repository.ReadEndPositionRepository
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class SetReadEndPageUseCase(private val repository: ReadEndPositionRepository, private val firebaseParam: FirebaseEventParameterRepositoryImpl) {

    private val tracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun insertReadEndPage(fileId: String, currentPos: String,
                          updateTime: Long, finishFlag: Boolean, storeServiceId: String,
                          readType: Int, pagePercent: Int, currentPageNumber: Int, totalPage: Int
    ): Single<Long> {
        return tracer.monitorSingle("SetReadEndPageUseCase#insertReadEndPage") {
            repository.insertOrUpdate(
                fileId,
                currentPos,
                updateTime,
                finishFlag,
                storeServiceId,
                readType,
                pagePercent,
                currentPageNumber,
                totalPage
            )
        }
    }

    fun queryReadStatus(fileId: String, readType: Int): Single<Entities.ReadEndPosEntity> {
        return tracer.monitorSingle("SetReadEndPageUseCase#queryReadStatus") {
            repository.queryReadStatus(fileId, readType)
                .flatMap {
                    // first() throws when the query returns an empty list, and flatMap turns that
                    // into an error of the Single. When there are several rows, only the first one
                    // is kept.
                    Single.just(it.first())
                }
        }
    }

    fun setReadEndPage(fileId: String, currentPos: String,
                       updateTime: Long, wasReadAll: Boolean,
                       pagePercent: Int, currentPageNumber: Int, totalPage: Int
    ): Completable {
        // This is stamped before the Completable is built, so the repository call below sees these
        // values.
        firebaseParam.setCallMethod("SetReadEndPageUseCase","setReadEndPage",101)
        return tracer.monitorCompletable("setReadEndPage") {
            // Only a StringIndexOutOfBoundsException from building the AId becomes an error; any
            // other exception is not caught here.
            val aid = try {
                AId(FileId(fileId))
            } catch (e: StringIndexOutOfBoundsException) {
                // The error source is returned from the lambda itself, so no server request is
                // made for a file id that cannot be turned into an AId.
                return@monitorCompletable Completable.error(e)
            }
            // The server gets aid.value, while the local fallback keys on the raw fileId.
            // onErrorReturn maps any request failure to a default response, so failures reach the
            // same isSuccess check instead of failing the Completable.
            repository.setReadEndPage(aid.value, currentPos, updateTime, wasReadAll, pagePercent, currentPageNumber, totalPage,firebaseParam)
                .onErrorReturn { SetCoreApiResponse() }
                .flatMapCompletable {
                    // When the server does not confirm, the position is stored locally instead.
                    // The store service id is passed empty and the use flag as 1.
                    if (!it.isSuccess) {
                        // blockingGet waits for the local write on the thread that runs
                        // flatMapCompletable, and any exception it throws is logged and dropped.
                        try {
                            val result = repository.insertOrUpdate(
                                fileId,
                                currentPos,
                                updateTime,
                                wasReadAll,
                                "",
                                1,
                                pagePercent,
                                currentPageNumber,
                                totalPage
                            ).blockingGet()
                            LogUtils.logMessage("result=$result")
                        } catch (e: Exception) {
                            LogUtils.printError(e)
                        }
                    }
                    // The Completable completes in every case: server success, local write done,
                    // or local write failed.
                    Completable.complete()
                }
        }
    }
}
