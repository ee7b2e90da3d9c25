/*
 * Finds the app's primary and removable storage roots, keeps them in shared singleton fields, and
 * builds directory paths, free-space figures and .MNH file listings from them. Call init, or
 * reStart, before the other methods: checkDeleteEnableFilePath uses mInternalSdPath with !!, and
 * the path builders put the fields straight into strings, so a null field becomes the text "null".
 * getSdCardInfo wraps StatFs and backs every capacity query. The download-cache figure chooses
 * between the roots using the mount state and the stored storage-type preference. The "root" and
 * "second" path methods come from the shared storage directory or from the external root cut
 * before "/Android/data", not from the fields themselves.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import app.repository.StorageInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import java.io.File
import java.io.FilenameFilter
import java.io.IOException
import java.util.Locale
import app.preference.PrefIntKey
import app.preference.PreferenceKeys
import timber.log.Timber

object StorageRepositoryImpl : StorageInfo {
    /**
     * These type codes are compared with the PREF_NAME_STORAGE_TYPE preference and passed as the
     * type argument to moveFiles, getMnhList and getAllMnhSize.
     */
    const val STORAGE_TYPE_INTERNAL = 0
    const val STORAGE_TYPE_EXTERNAL = 1

    /**
     * These relative directories start with "/", so they are appended to a root path that has no
     * trailing slash.
     */
    private const val CONTENTFILE_PRIVATE_DIR = "/LISMO/bookprivate/"
    const val CONTENTFILE_LIBRARY_DIR = "/LISMO/book/"

    /**
     * Byte counts filled by getSdCardInfo; all three stay zero when StatFs fails.
     */
    class StorageCapacity {
        var totalSize: Long = 0
        var usedSize: Long = 0
        var freeSize: Long = 0
    }

    /**
     * FIXME: Static var
     * Used internal storage root path
     */
    private var mInternalSdPath: String? = null

    /**
     * Available external storage root path
     */
    private var mExternalSdPath: String? = null

    /**
     * FIXME: Static var
     * Internal storage flag
     */
    private var hasInternalSd = false


    /**
     * Storage root initialize
     */
    fun init(context: Context) {
        // If the later call throws, this stays null, and init takes the single-storage branch.
        var externalDirs: Array<File?>? = null

        Timber.d("First getExternalFilesDirs start")
        try {
            ContextCompat.getExternalFilesDirs(context, null)
            Timber.d("First getExternalFilesDirs end")
        } catch (e: Exception) {
            Timber.e(e)
        }
        val appExternalFilesDir = context.getExternalFilesDir(null)
        // If getExternalFilesDir returns null, the root becomes the literal string "null".
        val appPath = appExternalFilesDir?.path ?: "null"
        mInternalSdPath = appPath
        Timber.d("Second getExternalFilesDirs start")
        try {
            externalDirs = ContextCompat.getExternalFilesDirs(context, null)
            Timber.d("Second getExternalFilesDirs end")
        } catch (e: Exception) {
            Timber.e(e)
        }

        /* devices with internal storage and removable storage*/
        if (externalDirs != null && externalDirs.size == 2) {
            for (selectableFile in externalDirs) {
                if (selectableFile == null) {
                    continue
                }
                // An entry outside the primary app directory is taken as the removable root. For
                // example, with primary "/storage/emulated/0/Android/data/pkg/files", the entry
                // "/storage/ABCD-1234/Android/data/pkg/files" does not match, so it becomes
                // mExternalSdPath and hasInternalSd becomes true.
                if (!selectableFile.absolutePath.startsWith(mInternalSdPath!!)) {
                    hasInternalSd = true
                    mExternalSdPath = selectableFile.absolutePath
                }
            }

            /* devices with the only removable storage*/
            if (mExternalSdPath.isNullOrEmpty()) {
                hasInternalSd = false
                mInternalSdPath = appPath
                mExternalSdPath = appPath
            }
        }
        /* devices with the only internal storage*/
        else {
            hasInternalSd = false
            mInternalSdPath = appPath
            mExternalSdPath = appPath
        }
    }


    /**
     * Storage root initialize
     */
    fun reStart(context: Context) {
        // The fields must be cleared first. Otherwise a stale mExternalSdPath would fail the
        // isNullOrEmpty check in init, skip the fallback, and keep an old card path together with
        // hasInternalSd = true.
        Timber.d(StorageRepositoryImpl::class.java.simpleName + ".reStart")
        mInternalSdPath = null
        mExternalSdPath = null
        hasInternalSd = false
        init(context)
    }


    /**
     * get Storage Capacity
     */
    fun getSdCardInfo(path: String?): StorageCapacity {
        // totalSize is the block count times the block size, freeSize is the bytes available to
        // the app, and usedSize is the difference. For example, 1,000,000 blocks × 4096 gives
        // 4,096,000,000 total; with 1,000,000,000 available, used is 3,096,000,000. Any exception,
        // such as a null or bad path, is logged and leaves zeros.
        val cap = StorageCapacity()
        try {
            val fs = StatFs(path)
            cap.totalSize = fs.blockCountLong * fs.blockSizeLong
            cap.freeSize = fs.availableBytes
            cap.usedSize = cap.totalSize - cap.freeSize

        } catch (e: Exception) {
            Timber.e(e)
        }

        return cap
    }

    /**
     * 削除可能なファイルパスか判定する
     */
    fun checkDeleteEnableFilePath(path: String?): Boolean {
        // A null path, or any path containing "Android/data", counts as deletable. Other paths
        // count only if they start with the internal root. Calling this before init throws at the
        // !!.
        if (path == null) {
            return true
        }
        val isInternalPath = path.startsWith(mInternalSdPath!!)
        return if (path.indexOf("Android/data") < 0) isInternalPath else true
    }

    /**
     * get External Storage Capacity
     */
    override fun getExternalStorage(): Long {
        // Returns 0 before init has set the root.
        val path = mExternalSdPath ?: return 0

        return getSdCardInfo(path).freeSize
    }

    /**
     * get Internal Storage Capacity
     */
    override fun getInternalStorage(): Long {
        val path = mInternalSdPath ?: return 0

        return getSdCardInfo(path).freeSize
    }

    /**
     * get Download Cache Storage Capacity
     */
    override fun getDownloadCacheStorageFreeSize(
            context: Context,
            shouldPutAttributeTrace: Boolean
    ): Long {
        // totalSize - usedSize equals freeSize as getSdCardInfo computes it. When both roots are
        // the same path, as on single-storage devices, only that one volume is measured.
        if (mInternalSdPath == mExternalSdPath) {
            return getSdCardInfo(mInternalSdPath).run { totalSize - usedSize }
        }

        // The internal figure is used when external storage is not mounted or the saved preference
        // is not STORAGE_TYPE_EXTERNAL.
        if (!FileRepositoryImpl.isExternalMounted() || PreferenceRepositoryImpl.getPrefInt(PrefIntKey.PREF_NAME_STORAGE_TYPE) != STORAGE_TYPE_EXTERNAL) {
            return getSdCardInfo(mInternalSdPath).run { totalSize - usedSize }
        }

        val availableExternalStorageSize = getSdCardInfo(mExternalSdPath).run { totalSize - usedSize }
        val availableInternalStorageSize = getSdCardInfo(mInternalSdPath).run { totalSize - usedSize }

        // 2つのうち、データ容量が小さい方を返す
        return availableExternalStorageSize.coerceAtMost(availableInternalStorageSize)
    }

    /**
     * external 2nd path getter
     */
    fun getExternalSdSecondRootPath(): String? {
        val path = mExternalSdPath ?: return null
        // For example, "/storage/ABCD-1234/Android/data/pkg/files" becomes "/storage/ABCD-1234".
        // The result is null before init or when the root has no "/Android/data".
        return if (path.contains("/Android/data")) {
            // "/Android/data"より後ろを切り取ることで外部ストレージ2のパスを取得する
            path.substring(0, path.indexOf("/Android/data"))
        } else {
            null
        }
    }

    override fun getInternalSdPath(): String? = mInternalSdPath

    override fun hasInternalSd(): Boolean {
        return hasInternalSd
    }

    override fun canWriteSD(context: Context?): Boolean {
        // All of these must hold: init found a removable volume, FileRepositoryImpl reports it
        // mounted, primary shared storage is MEDIA_MOUNTED, and the app's external files directory
        // is writable. A null context gives false.
        if (!hasInternalSd()) return false
        if (!FileRepositoryImpl.isExternalMounted()) return false
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return false
        return if (context?.getExternalFilesDir(null)?.canWrite() == true) true else false
    }

    override fun getInternalRootDownloadBookPath(): String? {
        // Built from the shared storage directory, not from mInternalSdPath, so it does not depend
        // on init. It returns null when that path is null or empty.
        val path = internalRootPath
        return if (!path.isNullOrEmpty()) {
            "$path$CONTENTFILE_LIBRARY_DIR"
        } else null

    }

    override fun getExternalSdSecondBookPath(): String? {
        // Uses the removable volume's root above "/Android/data"; null whenever
        // getExternalSdSecondRootPath is null.
        val path = getExternalSdSecondRootPath()
        return if (!path.isNullOrEmpty()) {
            "$path$CONTENTFILE_LIBRARY_DIR"
        } else null
    }

    override fun getInternalRootDownloadPrivatePath(): String? {
        val path = internalRootPath
        return if (!path.isNullOrEmpty()) {
            "$path$CONTENTFILE_PRIVATE_DIR"
        } else null
    }

    override fun getExternalSdSecondPrivatePath(): String? {
        val path = getExternalSdSecondRootPath()
        return if (!path.isNullOrEmpty()) {
            "$path$CONTENTFILE_PRIVATE_DIR"
        } else null
    }

    /**
     * The field is inserted without a null check, so before init this yields "null/LISMO/book/".
     */
    override fun getInternalLibraryDirectoryPath(): String = "$mInternalSdPath$CONTENTFILE_LIBRARY_DIR"

    override fun getExternalLibraryDirectoryPath(): String = "$mExternalSdPath$CONTENTFILE_LIBRARY_DIR"

    override fun getExternalSdPath(): String? = mExternalSdPath

    val internalRootPath: String?
        get() = internalRootFiles?.absolutePath

    /**
     * Reads the platform's shared external storage directory on every access; nothing is cached.
     */
    val internalRootFiles: File?
        get() = Environment.getExternalStorageDirectory()

    /**
     * Same pattern as the library paths, with the work directory written inline instead of as a
     * constant.
     */
    override fun getInternalWorkDirectoryPath(): String = "$mInternalSdPath/LISMO/work/"

    override fun getExternalWorkDirectoryPath(): String = "$mExternalSdPath/LISMO/work/"

    override fun getInternalRootWorkPath(): String? {
        val path = internalRootPath
        return if (!path.isNullOrEmpty()) {
            "$path/LISMO/work/"
        } else null
    }

    override fun getExternalSdSecondWorkPath(): String? {
        val path = getExternalSdSecondRootPath()
        return if (!path.isNullOrEmpty()) {
            "$path/LISMO/work/"
        } else null
    }

    /**
     * file move
     */
    fun moveFiles(type: Int, dirPath: String, file: File, name: String): File? {

        // Any type other than STORAGE_TYPE_INTERNAL selects the external root.
        val path = if (type == STORAGE_TYPE_INTERNAL) {
            "$mInternalSdPath$dirPath"
        } else {
            "$mExternalSdPath$dirPath"
        }

        val moveFile = File(path, name)


        try {
            // createNewFile needs the target directory to already exist, so a missing directory
            // ends in the IOException branch. copyTo with overwrite true then replaces the empty
            // file, and the source file is left in place.
            moveFile.createNewFile()
            file.copyTo(moveFile, true)
            return moveFile
        } catch (e: IOException) {
            return null
        }

    }


    /**
     * list .MNH files in the storage directory
     */
    fun getMnhList(type: Int, targetDirectryPath: String?): ArrayList<File> {
        // A null directory yields an empty list without touching the file system.
        if (targetDirectryPath != null) {

            return findMnhFiles(type, targetDirectryPath)
        }

        return ArrayList()
    }

    private fun findMnhFiles(type: Int, filePath: String?): ArrayList<File> {
        if (filePath == null) {
            return ArrayList()
        }
        // An unknown type or an empty root gives null here, which becomes an empty list.
        val targetDirectryPath = getStoragePath(type, filePath) ?: return ArrayList()
        val dir = File(targetDirectryPath)
        val files =
                dir.listFiles(FilenameFilter { _, s ->
                    s.uppercase(Locale.getDefault()).endsWith(".MNH")
                })
        // listFiles returns null when the directory is missing or unreadable; that case becomes an
        // empty list.
        return files?.toCollection(ArrayList()) ?: ArrayList()
    }

    private fun getStoragePath(type: Int, filePath: String): String? {
        var targetDirectryPath: String? = null

        // Unlike moveFiles, an unrecognised type gets no path here rather than falling back to
        // external.
        if (!mInternalSdPath.isNullOrEmpty() && type == STORAGE_TYPE_INTERNAL) {
            targetDirectryPath = mInternalSdPath + filePath
        } else if (!mExternalSdPath.isNullOrEmpty() && type == STORAGE_TYPE_EXTERNAL) {
            targetDirectryPath = mExternalSdPath + filePath
        }

        return targetDirectryPath
    }

    /**
     * calculation all mnh size
     */
    fun getAllMnhSize(type: Int, targetFiles: String?): Long {
        // Sums File.length of every matching file. The result is 0 for a null directory, a missing
        // directory or no matches.
        var totalSize: Long = 0
        if (targetFiles != null) {

            val mnhFiles = findMnhFiles(type, targetFiles)

            for (mnhFile in mnhFiles) {
                totalSize += mnhFile.length()
            }
        }
        return totalSize
    }
}
