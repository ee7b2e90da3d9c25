/*
 * Loads cover images through a Glide-style wrapper and counts or deletes leftover download cache
 * and temp files in the storage directories. init supplies the wrapper, dao, file manager and
 * storage paths; before it runs, getCoverImage returns null and each directory path falls back to
 * an empty string. Work directories are scanned for cache and part files and library directories
 * for tmp_mnh files, top level only. deleteDownloadCache first counts those files for progress,
 * then threads a running position through four directory passes so the listener sees one
 * continuous progress.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

import app.repository.CoverImageCache
import app.repository.StorageFileManager
import app.repository.StorageInfo

import app.usecase.PositionListener

import app.util.LogUtils

import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.File

/**
 * Downloder Files Repositories Implementation
 *
 */
object DownloaderFileRepositoryImpl : BaseRepository(), CoverImageCache {

    private var glideWrapper: GlideWrapper? = null
    var fileRepository: StorageFileManager? = null
    var storageRepository: StorageInfo? = null

    fun init(glideWrapper: GlideWrapper,
             dao: Dao,
             fileRepository: StorageFileManager,
             storageRepository: StorageInfo) {
        super.init(dao)
        this.glideWrapper = glideWrapper
        this.fileRepository = fileRepository
        this.storageRepository = storageRepository
    }

    override fun getCoverImage(uri: String): Bitmap? {
        // get() waits for the load to finish, so this blocks the calling thread; a result that is
        // not a BitmapDrawable, or any exception, yields null after logging.
        return try {
            val target = glideWrapper
                ?.load(uri)
                // Fetched without the disk cache, at the image's own size (Target.SIZE_ORIGINAL).
                ?.diskCacheStrategy(DiskCacheStrategy.NONE)
                ?.error(R.drawable.garrano_no_coverimage)
                ?.submit(Int.MIN_VALUE, Int.MIN_VALUE)
                ?.get()
            (target as BitmapDrawable?)?.bitmap
        } catch (e: Exception) {
            LogUtils.logMessage(e.toString())
            null
        }
    }

    /**
     * Sums matching files over four directories, and a directory whose listing is null adds 0. For
     * example, 2 internal work files, 1 external work file, 3 internal tmp_mnh files and none
     * external gives 6.
     */
    fun numberOfDownloadCache(): Int {
        val internalLibrary = storageRepository?.internalLibraryDirectoryPath ?: ""
        val internalWork = storageRepository?.internalWorkDirectoryPath ?: ""
        val externalLibrary = storageRepository?.externalLibraryDirectoryPath ?: ""
        val externalWork = storageRepository?.externalWorkDirectoryPath ?: ""
        val internalFiles = fullPathListWithExtensions(internalWork, cacheExtensions)
        val externalFiles = fullPathListWithExtensions(externalWork, cacheExtensions)
        val tmpInternalFiles = fullPathListWithExtensions(internalLibrary, tmpExtensions)
        val tmpExternalFiles = fullPathListWithExtensions(externalLibrary, tmpExtensions)
        var number = internalFiles?.size ?: 0
        number += externalFiles?.size ?: 0
        number += tmpInternalFiles?.size ?: 0
        number += tmpExternalFiles?.size ?: 0
        return number
    }

    /**
     * downloder áÜÇÃcache / temp ÉtÉ@ÉCÉãÇçÌèúÇ∑ÇÈ
     * @param aid:ç≈êVãNìÆÇ≈ÇÕNULLÇàÛéƒÇƒõÉãÅ[ÉvèàóùÇçsÇ§
     * @param downloadProgress:åò
     */
    override fun deleteDownloadCache(aid: String?, downloadProgress: PositionListener?) {
        LogUtils.logMessage("start delete all downloadCache")
        // The count is taken only when there is a listener, which first hears (total, 0); without
        // one numberOfFile stays 0 and no progress is reported.
        val numberOfFile = if (downloadProgress != null) {
            numberOfDownloadCache().apply { downloadProgress.onPositionChanged(this, 0) }
        } else 0
        val internalLibrary = storageRepository?.internalLibraryDirectoryPath ?: ""
        val internalWork = storageRepository?.internalWorkDirectoryPath ?: ""
        val externalLibrary = storageRepository?.externalLibraryDirectoryPath ?: ""
        val externalWork = storageRepository?.externalWorkDirectoryPath ?: ""
        // Each pass returns its last position and the next pass starts from it. For example, with
        // aid null, 3 files in the internal work directory and 2 in the external one, the third
        // pass starts at 5.
        var loopCount = deleteCacheFiles(internalWork, aid, downloadProgress, numberOfFile, 0)  // tmpFileî÷óp
        loopCount = deleteCacheFiles(externalWork, aid, downloadProgress, numberOfFile, loopCount)
        loopCount = deleteTmpFiles(internalLibrary, aid, downloadProgress, numberOfFile, loopCount)
        deleteTmpFiles(externalLibrary, aid, downloadProgress, numberOfFile, loopCount)
    }

    private fun deleteCacheFiles(folder: String, aid: String?, downloadProgress: PositionListener?,
                                 progressMax: Int?, progressValue: Int?): Int? {
        return deleteDownloadFiles(folder, aid, listOf("cache", "part"), downloadProgress, progressMax, progressValue)
    }

    private fun deleteTmpFiles(folder: String, aid: String?, downloadProgress: PositionListener?,
                               progressMax: Int?, progressValue: Int?): Int? {
        return deleteDownloadFiles(folder, aid, listOf("tmp_mnh"), downloadProgress, progressMax, progressValue)
    }

    /**
     * With aid null, deletes each matching file that no download list entry claims and reports one
     * step per file. With an aid, deletes files whose name contains it and reports nothing, so the
     * position comes back unchanged.
     */
    private fun deleteDownloadFiles(folder: String, aid: String?, extensions: List<String>,
                                    downloadProgress: PositionListener?, progressMax: Int?,
                                    progressValue: Int?): Int? {
        var loopCount: Int? = progressValue
        fullPathListWithExtensions(folder, extensions)?.let { files ->
            files.forEach { file ->
                var looprangeDB: Entities.DownloadListEntity? = null
                // aidÇnullÇÃèÍçáÇÕDBÇê›íËÇµÇƒâÒÇ∑
                if (aid == null) {
                    // The whole download list is read again for every file; with no dao the list
                    // is null, nothing matches and every listed file is deleted.
                    val downloadList = dao?.getAllDownloadList()
                    if (downloadProgress != null && progressMax != null && loopCount != null) {
                        // Advances only when a listener, a total and a position are all present.
                        loopCount++
                        downloadProgress.onPositionChanged(progressMax, loopCount)
                    }
                    downloadList?.forEach {
                        // return@forEach moves to the next entry, so entries without a fileId are
                        // skipped and the loop continues past a match, leaving the last matching
                        // entry.
                        val fileIdDB = it.fileId ?: return@forEach
                        // Matching is by substring: a file named abc123.cache is kept if any
                        // entry's fileId is abc123 or any part of that name.
                        if (file.name.contains(fileIdDB)) {
                            looprangeDB = it
                            return@forEach
                        }
                    }
                    if (looprangeDB == null) {
                        LogUtils.logMessage("download cache / temp delete : ${file.absolutePath}")
                        fileRepository?.deleteFile(file.absolutePath)
                    }
                } else {
                    // Substring match: any file whose name includes aid anywhere is deleted.
                    if (file.name.contains(aid)) {
                        LogUtils.logMessage("download cache / temp delete : ${file.absolutePath}")
                        fileRepository?.deleteFile(file.absolutePath)
                    }
                }
            }
        }
        return loopCount
    }

    /**
     * Lists only the folder's direct children and compares File.extension, the text after the last
     * dot, so x.cache matches while x.cache.bak does not. Returns null when listFiles does, such
     * as when the path is not a readable directory.
     */
    private fun fullPathListWithExtensions(path: String, extensions: List<String>): List<File>? {
        return File(path).listFiles()?.let { files ->
            ArrayList<File>().also { list ->
                files.forEach { file ->
                    if (extensions.contains(file.extension)) {
                        list.add(file)
                    }
                }
            }
        }
    }

    /**
     * These match the lists passed inline by deleteCacheFiles and deleteTmpFiles; changing one set
     * without the other makes the progress count and the deletions disagree.
     */
    private val cacheExtensions: List<String> = listOf("cache", "part")
    private val tmpExtensions: List<String> = listOf("tmp_mnh")
}
