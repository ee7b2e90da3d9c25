/*
 * Moves highlight annotations between a remote API and a local annotation DAO, and converts
 * between server response items, database entities, the domain Highlight and reader markup. Reads
 * return RxJava Singles and writes return Completables. If the inherited dao is null, local calls
 * give an empty list or complete at once. If the inherited api is null, server calls fail with
 * ServerApiException. setUnsyncedHighlight drives sync: it sends each pending highlight through
 * setHighlight, then marks it synced or deletes it locally. Positions are stored as byte arrays,
 * encoded as UTF-8 when written from strings here and decoded with the platform default charset
 * when read back.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.Highlight
import app.model.AnnotationType
import app.model.SyncFlag
import app.model2.AnnotationId
import app.model2.ByteBuffer
import app.model2.FileId
import app.repository.HighlightRepository
import app.util.AnnotationsUris
import app.util.CalendarUtil
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHighlightResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.draratro.drbd.epubreader2.EpubHighlight
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.Calendar

/**
 * Kotlin object, so every caller shares one instance and its inherited api, dao and sessionId.
 */
object HighlightRepositoryImpl : BaseApiRepository(), HighlightRepository {

    /**
     * Page size sent with each getHighlight request.
     */
    private const val HIGHLIGHT_LIMIT_DATA_NUM = 25
    /**
     * Maximum title length in characters; insertHighlight keeps only the first 100 characters of a
     * longer title, so a 130-character title is stored as 100.
     */
    private const val HIGHLIGHT_MAX_SIZE = 100

    override fun getHighlight(
        aid: String,
        fileId: String,
        filePath: String,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Pair<List<Highlight>, Int>> {
        // Fetches one page of at most 25 highlights starting at offset. The page counts as a
        // success only when isSuccess is true and retrievedData is present. The result pairs the
        // converted list with allDataNum, or 0 if that is absent. Failures, and a null api,
        // surface as ServerApiException errors.
        return api?.getHighlight(
            sessionId, aid, HIGHLIGHT_LIMIT_DATA_NUM, offset, firebaseParam
        )
            ?.flatMap { response ->
                if (response.isSuccess && response.retrievedData != null) {
                    val list = convertHighlightList(
                        response.retrievedData?.highlight,
                        fileId,
                        filePath
                    )
                    Single.just(Pair(list, response.retrievedData?.allDataNum ?: 0))
                } else {
                    Single.error(ServerApiException(response, 102400))
                }
            } ?: Single.error(ServerApiException(CoreApiResponse(), 102400))
    }

    override fun getUnsyncedHighlightOfOtherTarget(fileId: String): Single<List<Highlight>> {
        // Rows whose sync failed for files other than fileId, limited to the highlight annotation
        // type.
        return dao?.getFailureSyncAnnotationsOfOtherTargetFileId(
            fileId, AnnotationType.HIGHLIGHT.code
        )?.map { list -> list.map { it.toHighlight() } } ?: Single.just(listOf())
    }

    override fun getUnsyncedHighlightOfTargetFile(fileId: String): Single<List<Highlight>> {
        // Same query as above, but restricted to fileId itself.
        return dao?.getFailureSyncAnnotations(
            fileId, AnnotationType.HIGHLIGHT.code
        )?.map { list -> list.map { it.toHighlight() } } ?: Single.just(listOf())
    }

    override fun setUnsyncedHighlight(
        unsyncedList: List<Highlight>,
        isCurrentFile: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {

        // Nothing to send, so the method returns without building any requests.
        if (unsyncedList.isEmpty()) {
            return Completable.complete()
        }

        val observableList = ArrayList<Completable>(unsyncedList.size)
        unsyncedList.forEach { highlight ->

            val status =
                if (highlight.status == BookmarkStatus.DELETE) {
                    BookmarkSetting.BookmarkOperation.Delete
                } else {
                    BookmarkSetting.BookmarkOperation.Add
                }

            val observable = setHighlight(
                AId(highlight.fileId).value,
                highlight,
                status,
                firebaseParam
            )
                .flatMapCompletable { response ->
                    if (response.isSuccess) {
                        // On a successful response, an ADD highlight is written back as synced and
                        // any other status removes the local row by file id and start position. A
                        // non-success response completes without touching the database, so the row
                        // stays as it is.
                        if (highlight.status == BookmarkStatus.ADD) {
                            highlight.isSynced = true
                            // -1 is the placeholder id used by toHighlight and
                            // convertHighlightList, so it becomes null instead of being written as
                            // a real id.
                            val annotationId =
                                if (highlight.annotationId.value == -1L) null else highlight.annotationId
                            val entity = highlight.toEntity(annotationId)
                            // The returned Completable waits for this update; its error is only
                            // logged, so it does not stop the other requests.
                            return@flatMapCompletable Completable.fromAction {
                                // blockingSubscribe runs inside fromAction, so the update finishes
                                // on the io thread before this request's Completable completes.
                                dao?.updateAnnotation(entity)?.blockingSubscribe({ }, { LogUtils.printError(it) })
                            }
                        } else {
                            return@flatMapCompletable Completable.fromAction {
                                dao?.deleteAnnotation(highlight.fileId.value, highlight.startPosition.buffer)
                                    ?.blockingSubscribe({ }, { LogUtils.printError(it) })
                            }
                        }
                    }
                    Completable.complete()
                }
                .subscribeOn(Schedulers.io())
            observableList.add(observable)
        }
        // Completes when every request completes. An error from setHighlight itself ends the
        // merged Completable and disposes the requests still running.
        return Completable.merge(observableList)
    }

    override fun convertHighlightToEpubMarkup(highlightList: List<Highlight>): List<IEpubMarkup> {
        val epubMarkups = ArrayList<IEpubMarkup>(highlightList.size)

        highlightList.forEach {
            // Positions are decoded with the default charset. This matches insertHighlight's UTF-8
            // encoding only when the platform default is UTF-8.
            val markup = EpubHighlight.newInstance(
                String(it.startPosition.buffer, Charset.defaultCharset()),
                String(it.endPosition.buffer, Charset.defaultCharset()),
                it.title,
                0
            )
            // The content path is set after creation because newInstance does not take it.
            markup.setContentPath(it.filePath)
            epubMarkups.add(markup)
        }
        return epubMarkups
    }

    override fun updateHighlightStatusAndSyncFlg(
        id: AnnotationId,
        status: BookmarkStatus,
        syncFlg: SyncFlag
    ): Completable {
        // Changes status and sync flag in one DAO call; a null dao completes with no change.
        return dao?.updateAnnotationStatusAndSyncFlg(
            id.value, status.code, syncFlg.code
        ) ?: Completable.complete()
    }

    override fun updateSyncFlg(id: AnnotationId, syncFlg: SyncFlag): Completable {
        return dao?.updateAnnotationSyncFlg(id.value, syncFlg.code) ?: Completable.complete()
    }

    override fun deleteHighlight(id: AnnotationId): Completable {
        return dao?.deleteAnnotation(id.value) ?: Completable.complete()
    }

    override fun deleteHighlight(
        fileId: String,
        beginPos: String,
        syncFlg: SyncFlag
    ): Completable {
        // Matches by file, UTF-8 begin position and sync flag, so a row with the same position but
        // another flag is kept.
        return dao?.deleteAnnotation(
            fileId, beginPos.toByteArray(Charsets.UTF_8), syncFlg.code
        ) ?: Completable.complete()
    }

    override fun deleteHighlightByFileId(fileId: String): Completable {
        return dao?.deleteAnnotationByFileId(fileId, AnnotationType.HIGHLIGHT.code) ?: Completable.complete()
    }

    override fun deleteHighlight(fileId: String, beginPos: String, endPos: String): Completable {
        // Matches on both ends, so highlights that share only a start position are kept.
        return dao?.deleteAnnotation(
            fileId,
            beginPos.toByteArray(Charsets.UTF_8),
            endPos.toByteArray(Charsets.UTF_8)
        ) ?: Completable.complete()
    }

    /**
     * 指定したファイルIDのアノテーションに対してステータスを指定して削除する
     *
     * @param fileId ファイルID
     * @param beginPos 開始位置
     * @param status ステータス
     * @return 削除のCompletable
     */
    override fun deleteHighlightWithStatus(
        fileId: String,
        beginPos: String,
        status: BookmarkStatus
    ): Completable {
        // The begin position is UTF-8 encoded to match the bytes stored by insertHighlight.
        return dao?.deleteAnnotationWithStatus(
            fileId,
            beginPos.toByteArray(Charsets.UTF_8),
            status.code
        ) ?: Completable.complete()
    }

    override fun getHighlightByFileIdWithPosition(
        fileId: String,
        beginPos: String,
        endPos: String
    ): Single<List<Highlight>> {
        // Exact byte match on both positions; used to find the stored rows for a given range.
        return dao?.getAnnotationsByFileIdWithPosition(
            fileId,
            beginPos.toByteArray(Charsets.UTF_8),
            endPos.toByteArray(Charsets.UTF_8)
        )?.map { list -> list.map { it.toHighlight() } } ?: Single.just(listOf())
    }

    override fun insertHighlight(
        fileId: String,
        filePath: String,
        title: String,
        beginPos: String,
        endPos: String,
        createDate: Long
    ): Single<Long> {
        // Truncation uses character count, e.g. a 150-character title keeps characters 0 to 99.
        val highlightTitle = if (title.length > HIGHLIGHT_MAX_SIZE) {
            title.substring(0, HIGHLIGHT_MAX_SIZE)
        } else {
            title
        }
        // Blocks the calling thread until the duplicate query returns. The result is the number of
        // rows with the same file and both positions, or null if dao is null.
        val count = dao?.searchSameHighlightCount(
            fileId,
            beginPos.toByteArray(Charsets.UTF_8),
            endPos.toByteArray(Charsets.UTF_8)
        )?.blockingGet()?.size

        // Inserts only when no duplicate exists and the untruncated title is not blank. A blank
        // title, a duplicate or a null dao all produce the "already exist" error.
        return if (count == 0 && !title.isBlank()) {

            // Stored as an integer flag, 1 for sample files and 0 otherwise.
            val isSample = if (ContentIdFactory.isSampleFile(fileId)) 1 else 0
            // Created and updated times both start as createDate. The book path is the annotations
            // URI path, or "" when it has none.
            val entity = Entities.AnnotationEntity(
                null,
                highlightTitle,
                AnnotationType.HIGHLIGHT.code,
                beginPos.toByteArray(Charsets.UTF_8),
                endPos.toByteArray(Charsets.UTF_8),
                createDate,
                createDate,
                AnnotationsUris.annotationsUri(filePath, false).path ?: "",
                null,
                fileId,
                BookmarkStatus.ADD.code,
                isSample
            )
            // Emits the value the DAO's insert returns, or -1 when dao is null.
            dao?.insertAnnotation(entity) ?: Single.just(-1L)
        } else {
            Single.error(RuntimeException("insertHighlight: already exist."))
        }
    }

    override fun insertHighlightFromServer(highlight: Highlight): Completable {
        val entity = highlight.toEntity()
        // The insert result is only logged; the Completable completes either way.
        return dao?.insertAnnotation(entity)?.flatMapCompletable { updateCount ->
            LogUtils.logMessage("updateCount = $updateCount")
            Completable.complete()
        } ?: Completable.complete()
    }

    override fun setHighlight(
        aid: String,
        highlight: Highlight,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Single<SetCoreApiResponse> {
        // Delete maps to DELETE and every other operation to ADD; the second overload uses the
        // same mapping.
        val pc = if (operation == BookmarkSetting.BookmarkOperation.Delete) {
            ApiServiceEntity.ProcessClass2.DELETE
        } else {
            ApiServiceEntity.ProcessClass2.ADD
        }
        // Sends the title, both positions decoded with the default charset, and the highlight's
        // already formatted updateDate string.
        return api?.setHighlight(
            sessionId,
            aid,
            pc,
            highlight.title,
            String(highlight.startPosition.buffer, Charset.defaultCharset()),
            String(highlight.endPosition.buffer, Charset.defaultCharset()),
            highlight.updateDate,
            firebaseParam
        ) ?: Single.error(ServerApiException(CoreApiResponse(), 106496))
    }

    override fun setHighlight(
        aid: String,
        title: String,
        beginPos: String,
        endPos: String,
        createDate: Long,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {

        // Epoch milliseconds are converted through a Calendar into CalendarUtil's date-time text
        // before sending, unlike the first overload, which sends a string as is.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = createDate
        val dateTime = CalendarUtil.formatDateTime(calendar)

        val pc = if (operation == BookmarkSetting.BookmarkOperation.Delete) {
            ApiServiceEntity.ProcessClass2.DELETE
        } else {
            ApiServiceEntity.ProcessClass2.ADD
        }
        return api?.setHighlight(
            sessionId,
            aid,
            pc,
            title,
            beginPos,
            endPos,
            dateTime,
            firebaseParam
        ) ?: Single.error(ServerApiException(CoreApiResponse(), 106496))
    }

    /**
     * Entity型からHighlight型へ変換する
     * @return Highlight型
     */
    private fun Entities.AnnotationEntity.toHighlight(): Highlight {

        // A null createdTime becomes 0, so the formatted date is the epoch start instead of
        // failing.
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = this.createdTime ?: 0

        val startDateTime = CalendarUtil.formatDateTime(startCalendar)

        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = this.updatedTime ?: 0

        val endDateTime = CalendarUtil.formatDateTime(endCalendar)

        // Missing values get defaults: id -1, empty file id, path and title, and empty position
        // buffers. An unknown status code becomes DELETE, and only a syncFlg of 1 counts as
        // synced.
        return Highlight(
            AnnotationId(this.id ?: -1L),
            AnnotationType.HIGHLIGHT,
            this.booksDbId,
            FileId(this.fileId ?: ""),
            this.bookPath ?: "",
            ByteBuffer(this.beginPos ?: byteArrayOf()),
            this.markuptitle ?: "",
            startDateTime,
            endDateTime,
            BookmarkStatus.fromCode(this.status) ?: BookmarkStatus.DELETE,
            this.syncFlg == 1,
            ByteBuffer(this.endPos ?: byteArrayOf())
        )
    }

    /**
     * Server items become local-style highlights with placeholder id -1, status ADD and synced set
     * to true. Both dates come from userUpdateDatetime, and a null list gives an empty result.
     */
    private fun convertHighlightList(
        joinList: List<GetHighlightResponse.RetrievedData.Highlight>?,
        fileId: String,
        filePath: String
    ): List<Highlight> {
        // Computed once, because every item in a page shares the same file path.
        val savePath = AnnotationsUris.annotationsUri(filePath, false).path ?: ""
        return joinList?.map {
            Highlight(
                AnnotationId(-1),
                AnnotationType.HIGHLIGHT,
                null,
                FileId(fileId),
                savePath,
                ByteBuffer(it.highlightBegin ?: ""),
                it.highlightName ?: "",
                it.userUpdateDatetime ?: "",
                it.userUpdateDatetime ?: "",
                BookmarkStatus.ADD,
                isSynced = true,
                endPosition = ByteBuffer(it.highlightEnd ?: "")
            )
        } ?: run { emptyList() }
    }

}
