/*
 * Reads the library download list as a Single and updates download states together in one call
 * with a given state.
 */
package app.repository

import app.model.DownloadItem
import io.reactivex.rxjava3.core.Single

interface DownloadRepository {
    /**
     * ライブラリーのダウンロード一覧を取得する.
     *
     * @return ダウンロード一覧
     */
    fun getDownloadList(): Single<List<DownloadItem>>

    /**
     * ダウンロード状態を一括で更新する.
     *
     * @param state ダウンロード状態
     */
    fun updateDownloadStatusNoneAtOnce(state: DownloadItem.DownloadState)
}
