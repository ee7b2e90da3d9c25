package app.model

import app.model2.AnnotationId
import app.model2.ByteBuffer
import app.model2.FileId
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

/**
 * 북마크 Entity
 *
 * @property annotationId 주석 ID
 * @property fileId 파일 ID
 * @property type 주석 타입
 * @property databaseId 데이터베이스 ID
 * @property filePath 파일 경로
 * @property startPosition 선택 시작 위치
 * @property title 타이틀
 * @property createdDate 주석생성날짜
 * @property updateDate 주석업데이트날짜
 * @property status 상태
 * @property isSynced 상태 싱크 완료 여부 0:완료 안됨, 1:완료
 */
data class Bookmark(
    override val annotationId    : AnnotationId,
    override val type            : AnnotationType,
    override val databaseId      : Int?,
    override val fileId          : FileId,
    override val filePath        : String,
    override val startPosition   : ByteBuffer,
    override val title           : String,
    override val createdDate     : String,
    override val updateDate      : String,
    override val status          : BookmarkStatus,
    override var isSynced        : Boolean
) : BookmarkSetting() {

    /**
     * AnnotationEntity 생성
     * @return AnnotationEntity
     */
    fun toAnnotationEntity(): Entities.AnnotationEntity {
        // A negative annotationId is written as a null id, and zero or positive IDs pass through
        // unchanged. endPosition is always null, and isSynced is stored as 1 for true and 0 for
        // false. Both date strings go through CalendarUtil.parseDateTime, and type and status are
        // stored by their codes.
        return Entities.AnnotationEntity(
            id = if (annotationId.value < 0) null else annotationId.value,
            markuptitle = title,
            annoType = type.code,
            beginPos = startPosition.buffer,
            endPos = null,
            createdTime = CalendarUtil.parseDateTime(createdDate),
            updatedTime = CalendarUtil.parseDateTime(updateDate),
            bookPath = filePath,
            booksDbId = databaseId,
            fileId = fileId.value,
            status = status.code,
            syncFlg = if (isSynced) 1 else 0
        )
    }
}
