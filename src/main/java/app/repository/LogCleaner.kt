package app.repository

import io.reactivex.rxjava3.core.Completable
import java.io.File

/**
 * 渡されたディレクトリー内のファイルを削除する
 *
 */
interface LogCleaner {
    /**
     * Returns Completable; no per-file outcome reaches the caller.
     */
    fun cleanLog(logDir: File): Completable
}
