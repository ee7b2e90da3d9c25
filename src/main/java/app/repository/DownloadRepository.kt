package app.repository

import app.model.DownloadItem

/**
 * updateDownloadStatusNoneAtOnce returns nothing, so call getDownloadList again to see its effect.
 */
interface DownloadRepository {
    /**
     * ライブラリーのダウンロード一覧を取得する.
     *
     * @return ダウンロード一覧
     */
    fun getDownloadList(): jb.v_2<List<DownloadItem>>

    /**
     * ダウンロード状態を一括で更新する.
     *
     * @param state ダウンロード状態
     */
    fun updateDownloadStatusNoneAtOnce(state: DownloadItem.DownloadState)
}
