package app.usecase2

import app.model.DownloadItem
import app.repository.DownloadRepository
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class PrepareDownloadUseCase(
        private val downloadListRepository: DownloadRepository
) {
    /**
     * ダウンロード準備処理
     */
    fun prepareDownload(): Completable {
        // Both status updates run inside the emitter block, WAIT before DOWNLOAD. emitter.onComplete() is
        // reached only after both calls return without throwing.
        return Completable.create { emitter ->
            LogUtils.logMessage("PrepareDownloadingUseCase#prepareDownload()")

            // WAIT 状態のダウンロードのステータスを一括更新する
            downloadListRepository.updateDownloadStatusNoneAtOnce(DownloadItem.DownloadState.WAIT)
            // DOWNLOAD 状態のダウンロードのステータスを一括更新する
            downloadListRepository.updateDownloadStatusNoneAtOnce(DownloadItem.DownloadState.DOWNLOAD)

            emitter.onComplete()
        }
    }
}
