/*
 * Lists, moves and deletes book files under the app's internal files folder, its external files
 * folder, or a given path, using the Context and BookEntityRepository stored by init. The public
 * finders build a folder path and pass it to one of three private walkers. findFiles returns
 * everything it walks; findFilesSub filters by excluded id prefix and by extension;
 * findFilesNotMnhSub takes top-level files that are either not .mnh or that the repository
 * verifies. Before init, the methods that check the Context return empty lists or do nothing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context
import app.model.DownloadItem
import app.repository.BookEntityRepository
import app.repository.FileManager
import java.io.File

object FileIORepositoryImpl : FileManager {

    /**
     * 書籍格納フォルダ名
     */
    private const val STORAGE_PATH = "LISMO/book"

    /**
     * プライベート領域格納フォルダ名
     */
    private const val STORAGE_PRIVATE_PATH = "LISMO/bookprivate"

    private var context : Context? = null

    private var syncMnhCommonRepository : BookEntityRepository? = null

    /**
     * A null context leaves the object behaving as if init had not been called.
     */
    fun init(context: Context?, syncMnhCommonRepository : BookEntityRepository) {
        this.context = context
        this.syncMnhCommonRepository = syncMnhCommonRepository
    }

    //<editor-fold desc="Implement FileManager">
    override fun findFilesNotMnhInternal(folderName: String): ArrayList<File> {
        val result = ArrayList<File>()

        context?.let {
            val path = File(it.filesDir, folderName)
            result.addAll(findFilesNotMnhSub(path))
        }

        return result
    }

    override fun findFilesNotMnhExternal(folderName: String): ArrayList<File> {
        val result = ArrayList<File>()

        context?.let {
            // If getExternalFilesDir returns null, File(null, folderName) becomes the relative
            // path folderName alone.
            val path = File(it.getExternalFilesDir(null), folderName)
            result.addAll(findFilesNotMnhSub(path))
        }

        return result
    }

    override fun findFilesExternal(
        folderName: String,
        excludeFileList : List<DownloadItem>?,
        vararg extensions: String
    ): ArrayList<File> {
        val result = ArrayList<File>()

        context?.let {
            val path = File(it.getExternalFilesDir(null), folderName)
            result.addAll(findFilesSub(path, excludeFileList, *extensions))
        }
        return result
    }

    override fun findFilesInternal(
        folderName: String,
        excludeFileList : List<DownloadItem>?,
        vararg extensions: String
    ): ArrayList<File> {
        val result = ArrayList<File>()

        context?.let {
            val path = File(it.filesDir, folderName)
            result.addAll(findFilesSub(path, excludeFileList, *extensions))
        }
        return result
    }

    override fun moveFilesInternal(files: ArrayList<File>, path: String?) {
        context?.let {
            if ( path != null ) {
                val movePath = File(it.filesDir, path)
                moveFilesSub(files, movePath.path)
            }
        }
    }

    override fun moveFilesExternal(files: ArrayList<File>, path: String?) {
        context?.let {
            if ( path != null ) {
                val movePath = File(it.getExternalFilesDir(null), path)
                moveFilesSub(files, movePath.path)
            }
        }
    }

    /**
     * The delete results are ignored, so a file that cannot be deleted stays without any notice.
     */
    override fun removeFiles(files: ArrayList<File>) {
        for (file in files) {
            file.delete()
        }
    }

    /**
     * The context is not used to build this path, but the result is still empty before init.
     */
    override fun getFiles(path: String): List<File>{
        return context?.let {
            val files = File(path)
            findFiles(files)
        } ?: listOf()
    }

    override fun getStorageFiles(path: String): List<File> {
        return context?.let {
            val file = File(path, STORAGE_PATH)
            findFiles(file)
        } ?: listOf()
    }


    override fun getStoragePrivateFiles(path: String): List<File> {
        return context?.let {
            val file = File(path, STORAGE_PRIVATE_PATH)
            findFiles(file)
        } ?: listOf()
    }

    fun getInternalStorageFiles(): List<File> {
        return context?.let {
            val file = File(it.filesDir, STORAGE_PATH)
            findFiles(file)
        } ?: listOf()
    }

    fun getInternalStoragePrivateFiles(): List<File> {
        return context?.let {
            val file = File(it.filesDir, STORAGE_PRIVATE_PATH)
            findFiles(file)
        } ?: listOf()
    }

    fun getExternalStorageFiles(): List<File> {
        return context?.let {
            val file = File(it.getExternalFilesDir(null), STORAGE_PATH)
            findFiles(file)
        } ?: listOf()
    }

    fun getExternalStoragePrivateFiles(): List<File> {
        return context?.let {
            val file = File(it.getExternalFilesDir(null), STORAGE_PRIVATE_PATH)
            findFiles(file)
        } ?: listOf()
    }

    /**
     * The walk is top-down and includes path itself and every nested folder, so directories appear
     * in the list alongside files.
     */
    private fun findFiles(path: File): ArrayList<File>{
        val files = arrayListOf<File>()
        path.walk().forEach {
            files.add(it)
        }
        return files
    }

    private fun findFilesSub(
        path: File,
        excludeList: List<DownloadItem>?,
        vararg typeList: String
    ): ArrayList<File> {
        val result = ArrayList<File>()

        path.walk().forEach {
            // The id is the name up to the first dot. For "book123.epub", the id is "book123", and
            // an item whose prefix is "book" excludes it.
            val id = it.name.split(".")[0]
            var excludeFile = false
            excludeList?.forEach { item ->
                // 除外リストに該当するファイル→除外
                if (id.startsWith(item.content.prefix)) {
                    excludeFile = true
                    // This return only ends the current lambda call, so the remaining items are
                    // still checked; the flag stays true.
                    return@forEach
                }
            }
            if (!excludeFile) {
                // The extension is the text after the last dot, compared exactly without the dot.
                // With no extensions given, nothing is kept.
                for (filter in typeList) {
                    if (it.extension == filter) {
                        result.add(it)
                        break
                    }
                }
            }
        }

        return result
    }

    private fun findFilesNotMnhSub(path: File): ArrayList<File> {
        val result = ArrayList<File>()

        // Only the files directly in path; its subfolders and their files are left where they are.
        path.walk().maxDepth(1).forEach {
            // mnh以外のファイルと、verifyMnhFileが真となるファイルを抽出
            if (it.isFile && (syncMnhCommonRepository?.verifyMnhFile(it) == true || it.extension != "mnh")) {
                // If no repository was set, verifyMnhFile yields null, so .mnh files are left out.
                result.add(it)
            }
        }

        return result
    }

    private fun moveFilesSub(files: java.util.ArrayList<File>, path: String?) {
        // A null path moves nothing.
        path?.let { movePath ->
            files.forEach {
                val dest = File("$movePath/${it.name}")
                // copyTo does not overwrite here: if dest exists it throws, the source is kept,
                // and the remaining files are not moved.
                it.copyTo(dest)
                it.delete()
            }
        }
    }
    //</editor-fold>
}
