/*
 * Shrinks a log folder by deleting files until it is under a size limit. cleanLog skips a fixed
 * set of text files, deletes empty files and sorts the rest by name. It then deletes them in that
 * order, recomputing the total with filesSizeCheck after each attempt, until the total is under
 * LOG_BYTE_MAX or every file has been tried. filesSizeCheck leaves out files whose deletion threw
 * while they still exist. All the work runs as soon as cleanLog is called; the returned
 * Completable only signals completion afterwards.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import app.repository.LogCleaner
import app.util.LogUtils
import java.io.File
import java.util.Arrays
import io.reactivex.rxjava3.core.Completable

class CleanLogRepositoryImpl: LogCleaner {
    override fun cleanLog(logDir: File): Completable {
        LogUtils.logMessage("cleanLog start")
        // listFiles returns null when logDir is not a readable directory, and then nothing is
        // deleted.
        val files: Array<File>? = logDir.listFiles()
        var totalSize: Long

        if (files != null && files.isNotEmpty()) {
            //titleやcontents等のテキストファイルは処理対象から除外する。
            val tmpList: MutableList<File> = ArrayList<File>()
            for (i in files.indices) {
                if (files[i] != null && files[i].name != "title.txt"
                    && files[i].name != "contents.txt"
                    && files[i].name != "directory.txt"
                    && files[i].name != "downloadlist.txt"
                    && files[i].name != "item.txt"
                    && files[i].name != "readHistory.txt"
                    && files[i].name != "storage_info.txt"
                ) {
                    tmpList.add(files[i])
                }
            }
            // The excluded names are matched exactly and case-sensitively, so a file such as
            // Title.txt is still processed.
            val processFiles: Array<File> = tmpList.toTypedArray()
            //処理対象ファイル一覧の中で、容量が0Byteのファイルは削除する。
            //該当ファイルがなければ処理は行わない。
            for (i in processFiles.indices) {
                // Empty files are deleted here but stay in processFiles. Later they add 0 to the
                // size, and the loop below tries to delete them again.
                if (processFiles[i].length() == 0L) {
                    try {
                        if (!processFiles[i].delete()) {
                            LogUtils.logMessage("cleanLog 0kb file delete failed.")
                        }
                    } catch (e: Exception) {
                        LogUtils.printError(e)
                    }
                }
            }
            //ファイルのソートを行う(アルファベット順)。
            Arrays.sort(
                processFiles,
                Comparator { aFile, bFile ->
                    var af = ""
                    var bf = ""
                    if (aFile != null) {
                        af = aFile.name
                    }
                    if (bFile != null) {
                        bf = bFile.name
                    }
                    // Null entries compare as empty names and sort first. Names are compared with
                    // String.compareTo, so "B.log" sorts before "a.log" and "log10" before "log2".
                    af.compareTo(bf)
                })
            //ログフォルダ全体のサイズを取得する。
            totalSize = filesSizeCheck(processFiles, null)
            val delLogFlag: Boolean = isFilesSizeOverCheck(processFiles, totalSize)
            LogUtils.logMessage("start delLogFlag:$delLogFlag")

            if (delLogFlag) {

                //何らかの理由で削除に失敗したファイルを格納する為の変数
                val failedFiles: ArrayList<File> = ArrayList()

                //5MB以上(かつファイル数が2以上)の場合に処理を行う。
                var i = 0
                // Files are deleted in name order. For example, three files of 3 MB make 9 MB, so
                // the first is deleted; the recount gives 6 MB, still over, so the second goes; 3
                // MB is under 5242880 and the loop stops.
                while (true) {
                    if (!isFilesSizeOverCheck(processFiles, totalSize)) {
                        LogUtils.logMessage("break delLogFlag:" + isFilesSizeOverCheck(processFiles, totalSize))
                        break
                    }
                    // Once every file has been tried, the loop stops even if the total is still
                    // over the limit.
                    if (i >= processFiles.size) {
                        LogUtils.logMessage("i >= files.length break")
                        for (x in failedFiles.indices) {
                            LogUtils.logMessage("[$x]FailedFileName:" + failedFiles[x].name)
                        }
                        break
                    }
                    try {
                        if (!processFiles[i].delete()) {
                            LogUtils.logMessage("cleanLog file delete failed. i=$i")
                        }
                    } catch (e: Exception) {
                        // Only a thrown exception marks a file as failed. A delete that returns
                        // false is just logged, its length still counts, and the loop moves on to
                        // the next file.
                        LogUtils.printError(e)
                        //端末にログファイルがまだ存在するか否かで分岐する。
                        if (processFiles[i].exists()) {
                            //ファイルが端末に残っている場合は、処理失敗ファイルとする。
                            failedFiles.add(processFiles[i])
                        }
                    }
                    i++
                    //ログフォルダ全体のサイズを取得する。
                    totalSize = filesSizeCheck(processFiles, failedFiles)
                }
            }
        }

        LogUtils.logMessage("cleanLog end")

        return Completable.create{emitter-> emitter.onComplete()}
    }

    /**
     * ログファイル保存に割り当てられたトータルのベリファイ
     * @return 合算値が5MBを超えているか判定する。
     */
    private fun isFilesSizeOverCheck(files: Array<File>, totalSize: Long): Boolean {
        // Both conditions must hold. Because files.size never shrinks as files are deleted, a
        // folder with a single processable file is never trimmed, however large it is.
        if (totalSize >= CleanLogRepositoryImpl.LOG_BYTE_MAX && files.size > 1) {
            return true
        }

        return false
    }
    /**
     * ファイル全体のサイズを取得する
     * @return ファイル全体のサイズ
     */
    private fun filesSizeCheck(files: Array<File>?, failedFiles: ArrayList<*>?): Long {
        LogUtils.logMessage("cleanLog.filesSizeCheck")

        //failedFileが存在しない場合の処理
        var totalSize: Long = 0
        if (files != null) {
            // Without failed files, every length is summed. A file that has already been deleted
            // reports length 0 and adds nothing.
            if (failedFiles == null || failedFiles.size == 0) {
                LogUtils.logMessage("have not a failedFiles")
                for (logFile in files) {
                    totalSize += logFile.length()
                }
            } else {//failedFileが存在した場合の処理
                LogUtils.logMessage("have a failedFiles")
                for (logFile in files) {
                    //エラー発生したファイル名の一覧の中に存在していれば
                    //容量に対してカウントを行わない。
                    //failedFiles内の要素はnullチェックを行う。
                    var isFailed = false
                    for (i in failedFiles.indices) {
                        if (failedFiles[i] != null) {
                            val failedFile: File = failedFiles[i] as File
                            // Failed files are matched by name only; every entry comes from the
                            // same logDir listing.
                            if (logFile.name == failedFile.name) {
                                isFailed = true
                                LogUtils.logMessage("failedFile.getName() is : " + failedFile.name)
                            }
                        }
                    }
                    if (!isFailed) {
                        totalSize += logFile.length()
                    }
                }
            }
        }
        LogUtils.logMessage("Log Folder Total Size:" + totalSize + "byte")

        return totalSize
    }

    companion object {
        //5MB:5*1024*1024=5242880
        //ログファイルの存在エリアの容量の容量制限値
        private const val LOG_BYTE_MAX = 5242880

    }
}
