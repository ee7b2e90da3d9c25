/*
 * Keeps reader bookmarks in step between the local annotation database (dao) and the remote
 * bookmark API (api), using the shared sessionId for every server call. The local operations
 * insert, query, update and delete annotation rows; most of them return an empty list, -1 or a
 * completed Completable when dao is null. getBookmark reads server bookmarks page by page and
 * merges them into one list, and setBookmark sends a single add or delete. setUnsyncedBookmark
 * joins the two sides: it pushes each unsynced local bookmark to the server, then marks the row
 * synced or removes it. Positions are stored as byte arrays and turned into strings with the
 * platform default charset.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import analytics.TimingLogger
import app.model.AnnotationType
import app.model.Bookmark
import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.SyncFlag
import app.model2.AnnotationId
import app.model2.ByteBuffer
import app.model2.FileId
import app.reader.ThumbnailBookmark
import app.repository.BookmarkRepository
import app.util.AnnotationsUris
import app.util.CalendarUtil
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.BookmarkManager
import com.draratro.drbd.epubreader2.EpubHighlight
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.Calendar

object BookmarkRepositoryImpl: BaseApiRepository(), BookmarkRepository {
    /**
     * Page size for server reads: it is the limit on each request, the step between offsets, and
     * the total count at or below which one request is enough.
     */
    private const val BOOKMARK_LIMIT_DATA_NUM = 25

    /**
     * Appends one Bookmark per server record to the caller's list, so the merged result builds up
     * in place. The id is -1 because the record has no local row yet. Null server fields become
     * empty strings, and the update time fills both the created and updated dates. Each entry is
     * marked ADD and synced because it came from the server. The annotation path is worked out
     * once per call from filePath.
     */
    private fun joinBookmarkList(
        list: MutableList<Bookmark>,
        responseList: List<GetBookMarkResponse.RetrievedData.Bookmark>,
        fileId: String,
        filePath: String) {
        val bookPath = AnnotationsUris
            .annotationsUri(filePath, false)
            .path ?: ""
        responseList.forEach {
            val startPosition = it.bookmarkPos ?: ""
            val title = it.bookmarkName ?: ""
            val updateDate = it.userUpdateDatetime ?: ""
            list.add(
                Bookmark(
                    AnnotationId(-1L),
                    AnnotationType.BOOKMARK,
                    null,
                    FileId(fileId),
                    bookPath,
                    ByteBuffer(startPosition),
                    title,
                    updateDate,
                    updateDate,
                    BookmarkStatus.ADD,
                    true
                )
            )
        }
    }

    /**
     * Reuses one Calendar for both timestamps, so each date must be formatted before timeInMillis
     * is set again. A null time formats as epoch 0. A null or unknown status code falls back to
     * DELETE, and only a sync flag of exactly 1 counts as synced.
     */
    private fun toBookmark(entity: Entities.AnnotationEntity) =
        Calendar.getInstance().run {
            timeInMillis = entity.createdTime ?: 0L
            val createdTime = CalendarUtil.formatDateTime(this)

            timeInMillis = entity.updatedTime ?: 0L
            val updatedTime = CalendarUtil.formatDateTime(this)

            Bookmark(
                AnnotationId(entity.id ?: -1L),
                AnnotationType.BOOKMARK,
                entity.booksDbId,
                FileId(entity.fileId ?: ""),
                entity.bookPath ?: "",
                ByteBuffer(entity.beginPos ?: ByteArray(0)),
                entity.markuptitle ?: "",
                createdTime,
                updatedTime,
                BookmarkStatus.fromCode(entity.status) ?: BookmarkStatus.DELETE,
                entity.syncFlg == 1
            )
        }

    /**
     * Builds a ThumbnailBookmark from each bookmark's decoded position and title, carrying over
     * its file path as the content path.
     */
    override fun convertBookmarkToEpubMarkup(bookmarkList: List<Bookmark>): List<IEpubMarkup> =
        bookmarkList.map {
            ThumbnailBookmark
                .create(String(it.startPosition.buffer, Charset.defaultCharset()), it.title, 0, null)
                .apply {
                    setContentPath(it.filePath)
                }
        }

    /**
     * With no dao the deletion is skipped and a completed Completable is returned, so callers
     * chained on it still go on.
     */
    override fun deleteBookmark(fileId: String, beginPos: String, syncFlg: SyncFlag) =
        dao?.deleteAnnotation(fileId, beginPos.toByteArray(), syncFlg.code)
            ?: Completable.complete()

    override fun deleteBookmarkByFileId(fileId: String) =
        dao?.deleteAnnotationByFileId(fileId, AnnotationType.BOOKMARK.code)
            ?: Completable.complete()

    override fun deleteBookmarkWithStatus(fileId: String, beginPos: String, status: BookmarkStatus) =
        dao?.deleteAnnotationWithStatus(fileId, beginPos.toByteArray(), status.code)
            ?: Completable.complete()

    /**
     * Fetches the first page at offset 0. If the total count is above the page size, the remaining
     * pages are fetched in parallel and appended to the first page's list. A failed response,
     * missing data or a null api gives a ServerApiException with code 32768.
     */
    override fun getBookmark(
        aid: String,
        fileId: String,
        filePath: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<Bookmark>> =
        api?.getBookMark(
            sessionId,
            aid,
            BOOKMARK_LIMIT_DATA_NUM,
            0,
            firebaseParam
        )
            ?.flatMap { response ->
                if (!response.isSuccess || response.retrievedData == null) {
                    Single.error(ServerApiException(response, 32768))
                } else {
                    // A missing total count is treated as 0, so only the first page is returned.
                    val allDataNum = response.retrievedData?.allDataNum ?: 0

                    ArrayList<Bookmark>().also {
                        response.retrievedData?.bookmark?.run {
                            joinBookmarkList(it, this, fileId, filePath)
                        }
                    }.run bookmarks@{
                        // When everything fits in one page, the list from the first request is
                        // already complete.
                        if (allDataNum <= BOOKMARK_LIMIT_DATA_NUM) {
                            Single.just(this)
                        } else {
                            // Ceiling division for the page count. For example, 60 bookmarks give
                            // 60 / 25 = 2 with remainder 10, so 3 pages.
                            val page = (allDataNum / BOOKMARK_LIMIT_DATA_NUM).let {
                                if (0 != (allDataNum % BOOKMARK_LIMIT_DATA_NUM)) it + 1 else it
                            }

                            // Pages 1 up to page-1 become offsets 25, 50, … (for 3 pages: 25 and
                            // 50), which covers every page after the first. The requests run on
                            // the io scheduler with at most 4 threads, and any page that fails or
                            // has no data fails the whole result.
                            TimingLogger.syncSingleListOnSingle(
                                singleList = mutableListOf<Int>()
                                    .apply {
                                        (1..page)
                                            .filter { page != it }
                                            .forEach {
                                                add(BOOKMARK_LIMIT_DATA_NUM * it)
                                            }
                                    }
                                    .map { offset ->
                                        api?.getBookMark(
                                            sessionId,
                                            aid,
                                            BOOKMARK_LIMIT_DATA_NUM,
                                            offset,
                                            firebaseParam
                                        )
                                            ?.flatMap {
                                                val dataNum =
                                                    it.retrievedData?.dataNum ?: 0

                                                if (!it.isSuccess || it.retrievedData == null) {
                                                    Single.error(ServerApiException(it, 32768))
                                                } else {
                                                    Single.just(it to dataNum)
                                                }
                                            }
                                            ?.subscribeOn(Schedulers.io())
                                            ?: Single.error(
                                                ServerApiException(
                                                    CoreApiResponse(),
                                                    32768
                                                )
                                            )
                                    },
                                maxThread = 4,
                                callClassName = BookmarkRepositoryImpl::class.java.simpleName,
                                callMethodName = "getBookmark"
                            ).map { responseList ->
                                responseList.forEach { response ->
                                    response.retrievedData?.bookmark?.run {
                                        // Adds each later page to the list labelled bookmarks, the
                                        // one that already holds the first page, in the order the
                                        // responses are given.
                                        joinBookmarkList(this@bookmarks, this, fileId, filePath)
                                    }
                                }
                                return@map this
                            }
                        }
                    }
                }
            }
            ?: Single.error(ServerApiException(CoreApiResponse(), 32768))

    /**
     * Looks up rows by file and exact position bytes; the third query argument is left null. An
     * absent dao gives an empty list.
     */
    override fun getBookmarkByFileIdWithPosition(fileId: String, beginPos: String): Single<List<Bookmark>> =
        dao
            ?.getAnnotationsByFileIdWithPosition(fileId, beginPos.toByteArray(), null)
            ?.map {
                mutableListOf<Bookmark>().apply {
                    it.forEach { annotationEntity ->
                        add(toBookmark(annotationEntity))
                    }
                }
            }
            ?: Single.just(emptyList())

    /**
     * Returns unsynced bookmark rows that belong to files other than fileId, converted through
     * toBookmark.
     */
    override fun getUnsyncedBookmarkOfOtherTarget(fileId: String): Single<List<Bookmark>> =
        dao?.getFailureSyncAnnotationsOfOtherTargetFileId(
            fileId, AnnotationType.BOOKMARK.code
        )
            ?.map { entityList ->
                ArrayList<Bookmark>()
                    .apply {
                        entityList.forEach { entity ->
                            add(toBookmark(entity))
                        }
                    }
            }
            ?: Single.just(emptyList())

    /**
     * Same as the method above, but only for fileId's own unsynced bookmark rows.
     */
    override fun getUnsyncedBookmarkOfTargetFile(fileId: String): Single<List<Bookmark>> =
        dao?.getFailureSyncAnnotations(
            fileId, AnnotationType.BOOKMARK.code
        )
            ?.map { entityList ->
                ArrayList<Bookmark>()
                    .apply {
                        entityList.forEach { entity ->
                            add(toBookmark(entity))
                        }
                    }
            }
            ?: Single.just(emptyList())

    /**
     * Creates a new row with a null id, so the database assigns one. createDate serves as both the
     * created and updated time. Sample files are stored with sync flag 1, which toBookmark reads
     * as synced.
     */
    override fun insertBookmark(
        fileId: String,
        filePath: String,
        title: String,
        beginPos: String,
        createDate: Long
    ): Single<Long> =
        Entities.AnnotationEntity(
            null,
            title,
            AnnotationType.BOOKMARK.code,
            beginPos.toByteArray(),
            null,
            createDate,
            createDate,
            AnnotationsUris.annotationsUri(filePath, false).path ?: "",
            null,
            fileId,
            BookmarkStatus.ADD.code,
            if (ContentIdFactory.isSampleFile(fileId)) 1 else 0
        ).run {
            // Emits -1 instead of a row id when there is no dao.
            dao?.insertAnnotation(this) ?: Single.just(-1L)
        }

    /**
     * Stores a bookmark that came from the server. In simple fixed viewer mode, it also marks the
     * page, derived from the position string, as bookmarked in BookmarkManager. If there is no
     * dao, nothing is stored and no page is marked.
     */
    override fun insertBookmarkFromServer(bookmark: Bookmark, simpleFixedViewerMode: Boolean) =
        bookmark.toAnnotationEntity().run {
            dao?.insertAnnotation(this)
        }?.flatMapCompletable {
            LogUtils.logMessage("updateCount = $it")
            if (simpleFixedViewerMode) {
                BookmarkManager.getInstance().apply {
                    setPageBookmarked(
                        pageNumberFromCfi(String(bookmark.startPosition.buffer, Charset.defaultCharset())),
                        true
                    )
                }
            }
            return@flatMapCompletable Completable.complete()
        } ?: Completable.complete()

    /**
     * Any annotation type other than BOOKMARK is built as a highlight with begin and end
     * positions. Output keeps the order of the query results, and a missing position decodes as an
     * empty string.
     */
    override fun queryBookmarkAndHighlight(fileId: String):
            Single<List<IEpubMarkup>> =
        dao?.queryAnnotationByFileId(fileId)?.map { entityList ->
            val markupList = ArrayList<IEpubMarkup>()
            entityList.forEach { entity ->
                val markup = if (entity.annoType != AnnotationType.BOOKMARK.code) {
                    // highlight
                    val beginPos = String(entity.beginPos ?: ByteArray(0), Charset.defaultCharset())
                    val endPos = String(entity.endPos ?: ByteArray(0), Charset.defaultCharset())
                    EpubHighlight.newInstance(beginPos, endPos, entity.markuptitle, 0)
                        .apply {
                            setContentPath(entity.bookPath ?: "")
                        }
                } else {
                    // bookmark
                    val beginPos = String(entity.beginPos ?: ByteArray(0), Charset.defaultCharset())
                    ThumbnailBookmark.create(beginPos, entity.markuptitle, 0, null)
                        .apply {
                            setContentPath(entity.bookPath ?: "")
                        }
                }
                markupList.add(markup)
            }
            markupList
        } ?: Single.just(emptyList())

    /**
     * Delete maps to the DELETE process class and every other operation maps to ADD. The
     * bookmark's updateDate string is sent unchanged. A null api gives code 36864.
     */
    override fun setBookmark(
        aid: String,
        bookmark: Bookmark,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> =
        if (operation == BookmarkSetting.BookmarkOperation.Delete) {
            ApiServiceEntity.ProcessClass2.DELETE
        } else {
            ApiServiceEntity.ProcessClass2.ADD
        }.let { processClass ->
            api?.setBookMark(
                sessionId,
                aid,
                processClass,
                bookmark.title,
                String(bookmark.startPosition.buffer, Charset.defaultCharset()),
                bookmark.updateDate,
                firebaseParam
            )
        }
        ?: Single.error(ServerApiException(CoreApiResponse(), 36864))

    /**
     * Runs inside Completable.create and uses blockingGet for every server and database call, so
     * it blocks the subscribing thread until all bookmarks are handled. It always completes and
     * never emits an error. When isCurrentFile is true, a failure skips only that bookmark.
     * Otherwise the first unsuccessful response or exception stops the rest.
     */
    override fun setUnsyncedBookmark(
        unsyncedList: List<Bookmark>,
        isCurrentFile: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable = Completable.create { emitter ->
        run loop@ {
            unsyncedList.forEach {
                try {
                    val operation =
                        if (it.status == BookmarkStatus.DELETE) {
                            BookmarkSetting.BookmarkOperation.Delete
                        } else {
                            BookmarkSetting.BookmarkOperation.Add
                        }
                    val aId: AId
                    try {
                        // If the file id cannot be read as an AId, the whole loop ends, even for
                        // the current file.
                        aId = AId(it.fileId)
                    } catch (e: StringIndexOutOfBoundsException) {
                        return@loop
                    }
                    val response = setBookmark(aId.value, it, operation, firebaseParam)
                        .blockingGet()
                    // Local rows change only after the server accepts the change. If it does not,
                    // the row keeps its unsynced state for a later attempt.
                    if (response.isSuccess) {
                        val er: Throwable?
                        if (it.status == BookmarkStatus.ADD) {
                            // Changes the caller's Bookmark object before it is written back as
                            // the updated row.
                            it.isSynced = true
                            // The error is taken out of the Completable (null on success) instead
                            // of being thrown.
                            er = dao?.updateAnnotation(it.toAnnotationEntity())?.materialize<Unit>()?.blockingGet()?.error
                            if (null != er) {
                                LogUtils.logMessage("setUnsyncedBookmark#deleteAnnotation:error=$er")
                            }
                        } else {
                            // A successful delete on the server removes the local row, matched by
                            // file id and position bytes.
                            er = dao?.deleteAnnotation(it.fileId.value, it.startPosition.buffer)?.materialize<Unit>()?.blockingGet()?.error
                            if (null != er) {
                                LogUtils.logMessage("setUnsyncedBookmark#deleteAnnotation:error=$er")
                            }
                        }
                    }
                    // For the current file, the loop moves on to the next bookmark whatever the
                    // server answered.
                    if (isCurrentFile) {
                        return@forEach
                    }
                    if (!response.isSuccess) {
                        return@loop
                    }
                } catch (ex: Exception) {
                    // Exceptions are only logged. The current file goes on to the next bookmark,
                    // and any other file stops the loop.
                    LogUtils.printError(ex)
                    if (isCurrentFile) {
                        return@forEach
                    }
                    return@loop
                }
            }
        }
        // Reached on every path out of the loop, including early stops, so subscribers never see a
        // failure from this method.
        emitter.onComplete()
    }

    /**
     * Changes status and sync flag together by row id; this is a no-op when there is no dao.
     */
    override fun updateBookmarkStatusAndSyncFlg(
        id: AnnotationId,
        status: BookmarkStatus,
        syncFlg: SyncFlag
    ) =
        dao?.updateAnnotationStatusAndSyncFlg(
            id.value,
            status.code,
            syncFlg.code
        )
            ?: Completable.complete()

    override fun updateSyncFlg(id: AnnotationId, syncFlg: SyncFlag) =
        dao?.updateAnnotationSyncFlg(id.value, syncFlg.code)
            ?: Completable.complete()

    override fun deleteBookmark(id: AnnotationId) =
        dao?.deleteAnnotation(id.value)
            ?: Completable.complete()

    override fun deleteBookmark(fileId: String, beginPos: String) =
        dao?.deleteAnnotation(fileId, beginPos.toByteArray())
            ?: Completable.complete()

    /**
     * Formats the millisecond timestamp into the date string the API takes, then sends the title
     * and position as given. Like the other setBookmark, it maps only Delete to DELETE and gives
     * code 36864 when api is null.
     */
    override fun setBookmark(
        aid: String,
        title: String,
        beginPos: String,
        createDate: Long,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val formatDate =
            Calendar
                .getInstance()
                .apply {
                    timeInMillis = createDate
                }
                .run {
                    CalendarUtil.formatDateTime(this)
                }

        val processClass =
            if (operation == BookmarkSetting.BookmarkOperation.Delete) {
                ApiServiceEntity.ProcessClass2.DELETE
            } else {
                ApiServiceEntity.ProcessClass2.ADD
            }

        return api?.setBookMark(
            sessionId,
            aid,
            processClass,
            title,
            beginPos,
            formatDate,
            firebaseParam
        )
        ?: Single.error(ServerApiException(CoreApiResponse(), 36864))
    }
}
