package app.repository

import android.content.Context

/**
 * Paths come in internal and external pairs for library, SD, work, private download and book
 * directories. Free space is reported as a Long. Only the download cache size and the SD write
 * check need a Context.
 */
interface StorageInfo {

    /**
     * ブックのディレクトリのパス
     */
    fun getInternalLibraryDirectoryPath(): String
    /**
     * ブックのディレクトリのパス
     */
    fun getExternalLibraryDirectoryPath(): String
    /**
     * DLパス
     */
    fun getInternalSdPath(): String
    /**
     * DLパス
     */
    fun getExternalSdPath(): String
    /**
     * ワークのパス
     */
    fun getInternalRootWorkPath(): String
    /**
     * ワークのパス
     */
    fun getExternalSdSecondWorkPath(): String
    /**
     * DLのパス
     */
    fun getInternalRootDownloadPrivatePath(): String

    /**
     * DLのパス
     */
    fun getExternalSdSecondPrivatePath(): String
    /**
     * 本
     */
    fun getInternalRootDownloadBookPath(): String
    /**
     * 本
     */
    fun getExternalSdSecondBookPath(): String
    /**
     * ワークのパス
     */
    fun getInternalWorkDirectoryPath(): String
    /**
     * ワークのパス
     */
    fun getExternalWorkDirectoryPath(): String
    /**
     * 内部記憶領域の有無
     */
    fun hasInternalSd(): Boolean
    /**
     * 内部ストレージの空き容量を取得する
     */
    fun getInternalStorage(): Long
    /**
     * 外部ストレージの空き容量を取得する
     */
    fun getExternalStorage(): Long
    /**
     * ダウンロードキャッシュのストレージの空き容量を取得する
     */
    fun getDownloadCacheStorageFreeSize(context: Context, shouldPutAttributeTrace: Boolean): Long

    /**
     * SDカードに書き込めるか確認する
     */
    fun canWriteSD(context: Context): Boolean
}
