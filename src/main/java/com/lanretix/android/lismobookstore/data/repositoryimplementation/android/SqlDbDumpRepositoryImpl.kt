/*
 * Exports the contents of the local database to plain text files for diagnostics. Each call builds
 * one Completable, and its work runs only when it is subscribed to. The work reads the tables one
 * after another in a fixed order through dao, turns each row into one line with toString, and
 * overwrites a separate file in the directory given by LogUtils, eighteen files in all. One
 * StringBuilder is shared by all the tables and is cleared before each one. The first exception
 * stops the sequence, is logged, and is passed downstream as a generic error; otherwise the
 * Completable completes once, after the last file is written.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository

import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException

import io.reactivex.rxjava3.core.Completable

import app.repository.DbDumpWriter

import app.util.LogUtils

// Writes the rows of every database table as text files into the log directory.
object SqlDbDumpRepositoryImpl : BaseRepository(), DbDumpWriter {

    /**
     * Every failure reaches the subscriber with this same message, whatever its cause, so the
     * original exception and its stack trace can be seen only in the output of
     * LogUtils.printError.
     */
    const val DB_DUMP_ERROR = "createDbDump ERROR"

    /**
     * The returned Completable is cold, so nothing is read or written until a caller subscribes.
     * Each subscription runs the whole dump again and overwrites the files from the previous run.
     */
    override fun createDbDump(context: Context): Completable {
        // The body runs on the subscribing thread and makes many blocking calls to blockingGet, so
        // the thread it runs on depends only on how the caller schedules the subscription.
        return Completable.create { emitter ->
            try {
                // All the file names below are relative to this directory, so every dump replaces
                // the same set of files in place.
                val directory = LogUtils.getLogDirectory(context)

                // The list is typed List<Any> so that this one variable can hold the rows of each
                // table in turn. The safe calls and the elvis operator turn a null dao or a null
                // query result into an empty list, and in that case the table's file is still
                // written, with zero bytes.
                var list: List<Any> = dao?.getItemList()?.blockingGet() ?: emptyList()
                // Rows from getItemList go to item.txt.
                val itemFile = File(directory, "item.txt")

                // The text of a table is built in full before the file is opened, so the file's
                // contents are written in one call. A table is therefore held entirely in memory
                // while its file is written.
                val sb = StringBuilder()
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    // Each row ends with a newline, including the last one. For three rows the
                    // file holds three lines and ends with "\n", and for zero rows it is empty.
                    sb.append("\n")
                }
                // Passing false to FileOutputStream truncates an existing file rather than
                // appending to it. Setting UTF-8 explicitly keeps the encoding the same on every
                // device. The use block closes the writer even if write throws, and that exception
                // then reaches the catch blocks below.
                BufferedWriter(OutputStreamWriter(FileOutputStream(itemFile, false), "UTF-8")).use { itemWriter ->
                    itemWriter.write(sb.toString())
                }

                // Reassigning list is allowed only because of the List<Any> type above, which
                // takes rows of a different type from each query.
                list = dao?.getTitleList()?.blockingGet() ?: emptyList()
                val titleFile = File(directory, "title.txt")

                // Clearing the shared builder is what keeps each file to its own table. Without
                // it, title.txt would also begin with every line from item.txt, and later files
                // would hold more and more earlier tables.
                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(titleFile, false), "UTF-8")).use { titleWriter ->
                    titleWriter.write(sb.toString())
                }

                list = dao?.getDirectoryList()?.blockingGet() ?: emptyList()
                val dirFile = File(directory, "directory.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(dirFile, false), "UTF-8")).use { dirWriter ->
                    dirWriter.write(sb.toString())
                }

                list = dao?.getDownloadListList()?.blockingGet() ?: emptyList()
                val dlFile = File(directory, "downloadlist.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(dlFile, false), "UTF-8")).use { dlWriter ->
                    dlWriter.write(sb.toString())
                }

                // Rows from getBrowseHistoryList are written to readHistory.txt, so the file names
                // do not always match the names of the queries.
                list = dao?.getBrowseHistoryList()?.blockingGet() ?: emptyList()
                val readFile = File(directory, "readHistory.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(readFile, false), "UTF-8")).use { readWriter ->
                    readWriter.write(sb.toString())
                }
                list = dao?.getLicenseList()?.blockingGet() ?: emptyList()
                val licenseFile = File(directory, "license.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(licenseFile, false), "UTF-8")).use { licenseWriter ->
                    licenseWriter.write(sb.toString())
                }

                list = dao?.getCategoryList()?.blockingGet() ?: emptyList()
                val categoryFile = File(directory, "category.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(categoryFile, false), "UTF-8")).use { categoryWriter ->
                    categoryWriter.write(sb.toString())
                }

                // The relation tables follow the same steps as the rest: read, clear the builder,
                // build the lines, overwrite the file.
                list = dao?.getDirectoryCategoryRelationList()?.blockingGet() ?: emptyList()
                val shelfCategoryRelationFile = File(directory, "directory_category_relation.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }

                BufferedWriter(OutputStreamWriter(FileOutputStream(shelfCategoryRelationFile, false), "UTF-8")).use { directoryCategoryRelationWriter ->
                    directoryCategoryRelationWriter.write(sb.toString())
                }

                // The relation tables are read into a separate variable, relationList. They follow the
                // same null-to-empty rule as the other tables.
                var relationList: List<Any> = dao?.getDirectoryKeywordRelationList()?.blockingGet() ?: listOf()
                val shelfKeywordRelationFile = File(directory, "directory_keyword_relation.txt")

                sb.setLength(0)
                (0 until relationList.size).forEach { i ->
                    sb.append(relationList[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(shelfKeywordRelationFile, false), "UTF-8")).use { directoryKeywordRelationWriter ->
                    directoryKeywordRelationWriter.write(sb.toString())
                }

                // This reuses relationList, so the builder must still be cleared next, before the
                // rows of the second relation table are added.
                relationList = dao?.getDirectoryTitleRelationList()?.blockingGet() ?: listOf()

                val shelfTitleRelationFile = File(directory, "directory_title_relation.txt")

                sb.setLength(0)
                (0 until relationList.size).forEach { i ->
                    sb.append(relationList[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(shelfTitleRelationFile, false), "UTF-8")).use { directoryTitleRelationWriter ->
                    directoryTitleRelationWriter.write(sb.toString())
                }

                // Unlike the other queries, this call returns its list directly, without
                // blockingGet. Only a null dao or a null return leads to the empty listOf()
                // default.
                val updateList = dao?.queryDirectoryUpdateAllList() ?: listOf()
                val shelfUpdateFile = File(directory, "directory_update.txt")

                sb.setLength(0)
                (0 until updateList.size).forEach { i ->
                    sb.append(updateList[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(shelfUpdateFile, false), "UTF-8")).use { shelfUpdateWriter ->
                    shelfUpdateWriter.write(sb.toString())
                }

                // If any earlier step throws, this file and every file after it keep their
                // contents from the previous dump, while the earlier files already hold new data.
                // A partial failure can therefore leave a mix of old and new files.
                list = dao?.getItemRetryList()?.blockingGet() ?: emptyList()
                val itemRetryFile = File(directory, "item_retry.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(itemRetryFile, false), "UTF-8")).use { itemRetryWriter ->
                    itemRetryWriter.write(sb.toString())
                }

                list = dao?.getReadingDeadlineNoticeList()?.blockingGet() ?: emptyList()
                val readingDeadlineNoticeFile = File(directory, "reading_deadline_notice.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(readingDeadlineNoticeFile, false), "UTF-8")).use { readingDeadlineNoticeWriter ->
                    readingDeadlineNoticeWriter.write(sb.toString())
                }

                list = dao?.getSaleList()?.blockingGet() ?: emptyList()
                val saleFile = File(directory, "sale.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(saleFile, false), "UTF-8")).use { saleWriter ->
                    saleWriter.write(sb.toString())
                }

                list = dao?.getSearchHistoryList()?.blockingGet() ?: emptyList()
                val searchHistoryFile = File(directory, "search_history.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(searchHistoryFile, false), "UTF-8")).use { searchHistoryWriter ->
                    searchHistoryWriter.write(sb.toString())
                }

                list = dao?.getStarList()?.blockingGet() ?: emptyList()
                val starFile = File(directory, "star.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(starFile, false), "UTF-8")).use { starWriter ->
                    starWriter.write(sb.toString())
                }

                list = dao?.getTimelineList()?.blockingGet() ?: emptyList()
                val timelineFile = File(directory, "timeline.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(timelineFile, false), "UTF-8")).use { timelineWriter ->
                    timelineWriter.write(sb.toString())
                }

                list = dao?.getWishlistList()?.blockingGet() ?: emptyList()
                val wishlistFile = File(directory, "wishlist.txt")

                sb.setLength(0)
                (0 until list.size).forEach { i ->
                    sb.append(list[i].toString())
                    sb.append("\n")
                }
                BufferedWriter(OutputStreamWriter(FileOutputStream(wishlistFile, false), "UTF-8")).use { wishlistWriter ->
                    wishlistWriter.write(sb.toString())
                }

                // Completion is signalled only after the last file, wishlist.txt, has been written
                // and closed.
                emitter.onComplete()
            } catch (error: NullPointerException) {
                // Every catch branch below does the same two things: it logs the original
                // exception, then signals a new Throwable that carries only DB_DUMP_ERROR. Which
                // branch matches does not change the result the subscriber sees.
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            } catch (error: FileNotFoundException) {
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            } catch (error: ArrayIndexOutOfBoundsException) {
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            } catch (error: UnsupportedEncodingException) {
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            } catch (error: IOException) {
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            } catch (error: Exception) {
                LogUtils.printError(error)
                emitter.onError(Throwable(DB_DUMP_ERROR))
            }
        }
    }
}
