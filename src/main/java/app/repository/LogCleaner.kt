package app.repository

import jb.b_2
import java.io.File

/**
 * 渡されたディレクトリー内のファイルを削除する
 *
 */
interface LogCleaner {
    /**
     * Returns b_2; no per-file outcome reaches the caller.
     */
    fun cleanLog(logDir: File): b_2
}
