/*
 * Handles the server read status for one file inside the sync chain. A failed response, or one
 * without playEndPos, becomes a ServerApiException. Otherwise the server position is compared with
 * the local one. When they differ, the server record is stored only if isBeforeSaveDate finds the
 * server time newer. Every path returns a Completable, and exceptions thrown while reading or
 * writing become an error Completable instead of being thrown.
 */
package app.usecase

import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import app.util.LogUtils
import app.model2.ByteBuffer

// サーバーの既読位置がローカルと異なり、より新しい場合に保存する
class ReadEndPageResultHandler(
    private val useCase: GetReadEndPageUseCase,
    private val fileId: String
) : Function1<GetReadStatusResponse, CompletableSource> {
    override fun invoke(response: GetReadStatusResponse): CompletableSource {
        LogUtils.logMessage("GetReadEndPageTask ResultCode : " + response.result)
        if (!response.isSuccess) {
            return Completable.error(ServerApiException(response, 24576))
        }
        val playEndPos = response.playEndPos
            ?: return Completable.error(ServerApiException(response, 24576))
        val serverPosition = ByteBuffer(playEndPos)
        var currentPosition: ByteBuffer? = null
        // A missing local row is not an error: EmptyResultSetException just leaves currentPosition
        // null.
        try {
            currentPosition = useCase.repository.getReadEndCurrentPosition(fileId).blockingGet()
        } catch (e: EmptyResultSetException) {
        }
        return try {
            if (serverPosition != currentPosition) {
                val userUpdateDateTime = response.userUpdateDateTime
                // With no local row the local time is null and becomes 0 below, so any positive
                // server time wins; a failed time read also counts as 0.
                val localUpdateTime: Long? = if (currentPosition != null) {
                    try {
                        useCase.repository.getReadEndUpdateTime(fileId).blockingGet()
                    } catch (e: Exception) {
                        0L
                    }
                } else {
                    null
                }
                if (useCase.isBeforeSaveDate(localUpdateTime ?: 0L, userUpdateDateTime?.time)) {
                    val rowId = useCase.repository.insertOrUpdate(
                        fileId,
                        playEndPos,
                        userUpdateDateTime?.time,
                        response.readStatus ?: "",
                        response.readRate,
                        response.readPosition,
                        response.totalPageNum
                    ).blockingGet()!!
                    // A row id of zero or less counts as a failed write and ends the chain with an
                    // error.
                    if (rowId <= 0L) {
                        LogUtils.logMessage("GetReadEndPageUseCase insert failed.")
                        Completable.error(RuntimeException(""))
                    } else {
                        Completable.complete()
                    }
                } else {
                    Completable.error(RuntimeException(""))
                }
            } else {
                Completable.complete()
            }
        } catch (e: Exception) {
            Completable.error(RuntimeException(""))
        }
    }
}
