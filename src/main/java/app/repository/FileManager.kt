/*
 * Declares file operations on paths and folders: listing files, finding files in internal or
 * external folders with exclusions and extension filters, removing files, and moving them between
 * locations.
 */
package app.repository

import app.model.DownloadItem
import java.io.File
import java.io.IOException

/**
 * ファイル操作を扱うためのクラス
 */
interface FileManager {
    fun getFiles(path: String): List<File>
    fun getStorageFiles(path: String): List<File>
    fun getStoragePrivateFiles(path: String): List<File>
    fun findFilesNotMnhInternal(folderName: String): ArrayList<File>
    fun findFilesNotMnhExternal(folderName: String): ArrayList<File>
    /**
     * extensions is a vararg, so a call may pass none, and excludeFileList may be null.
     */
    fun findFilesInternal(
        folderName: String,
        excludeFileList: List<DownloadItem>?,
        vararg extensions: String
    ): ArrayList<File>
    fun findFilesExternal(folderName: String, excludeFileList: List<DownloadItem>?, vararg extensions: String): ArrayList<File>
    fun removeFiles(files: ArrayList<File>)
    /**
     * Both move methods declare IOException, so Java callers must catch it, and the target path
     * may be null.
     */
    @Throws(IOException::class)
    fun moveFilesInternal(files: ArrayList<File>, internalPaths: String?)
    @Throws(IOException::class)
    fun moveFilesExternal(files: ArrayList<File>, externalPaths: String?)

}
