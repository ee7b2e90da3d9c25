package app.util

import android.os.Environment
import java.io.File

/**
 * ダウンロード済み作品ファイルの保存先を判定する
 */
object StorageUtil {

    /**
     * 作品ファイルの保存先種別
     *
     * Fragments put it into their arguments with putSerializable.
     */
    enum class DownloadStorageType {
        /** ダウンロードされていない */
        NON_DOWNLOADED,

        /** 内部ストレージにダウンロード済み */
        DOWNLOADED_INTERNAL,

        /** 外部ストレージ(SDカード)にダウンロード済み */
        DOWNLOADED_EXTERNAL
    }

    /**
     * ファイルパスから保存先種別を判定する
     *
     * A null or empty path, or a path with no file behind it, is NON_DOWNLOADED. An existing file
     * on removable storage (an SD card) is DOWNLOADED_EXTERNAL, any other existing file
     * DOWNLOADED_INTERNAL.
     *
     * @param filePath 作品ファイルの保存パス
     * @return 保存先種別
     */
    @JvmStatic
    fun getDownloadStorageType(filePath: String?): DownloadStorageType {
        if (filePath.isNullOrEmpty()) {
            return DownloadStorageType.NON_DOWNLOADED
        }
        val file = File(filePath)
        if (!file.exists()) {
            return DownloadStorageType.NON_DOWNLOADED
        }
        return if (isOnRemovableStorage(file)) {
            DownloadStorageType.DOWNLOADED_EXTERNAL
        } else {
            DownloadStorageType.DOWNLOADED_INTERNAL
        }
    }

    /**
     * A path on no shared storage volume (the app's private data directory, for example) makes
     * the platform throw IllegalArgumentException; such a file is not on removable storage.
     */
    private fun isOnRemovableStorage(file: File): Boolean {
        return try {
            Environment.isExternalStorageRemovable(file)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
