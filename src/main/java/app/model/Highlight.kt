/*
 * Holds one highlight as a bookmark setting that spans a start and an end buffer position, and
 * maps it to the annotation database entity through toEntity.
 */
package app.model

import app.model2.AnnotationId
import app.model2.ByteBuffer
import app.model2.FileId
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

data class Highlight(
    override val annotationId: AnnotationId,
    override val type: AnnotationType,
    override val databaseId: Int?,
    override val fileId: FileId,
    override val filePath: String,
    override val startPosition: ByteBuffer,
    override val title: String,
    override val createdDate: String,
    override val updateDate: String,
    override val status: BookmarkStatus,
    override var isSynced: Boolean,
    val endPosition: ByteBuffer,
) : BookmarkSetting() {
    /**
     * The entity id comes from this argument, not from the highlight's own annotationId, so a call
     * with no argument leaves it null; both date strings are parsed into date-times, and the sync
     * flag is stored as 1 or 0.
     */
    fun toEntity(annotationId: AnnotationId? = null): Entities.AnnotationEntity {
        val createdDateTime = CalendarUtil.parseDateTime(this.createdDate)
        val updateDate = CalendarUtil.parseDateTime(this.updateDate)
        return Entities.AnnotationEntity(
            annotationId?.value,
            this.title,
            this.type.code,
            startPosition.buffer,
            endPosition.buffer,
            createdDateTime,
            updateDate,
            this.filePath,
            this.databaseId,
            this.fileId.value,
            this.status.code,
            if (isSynced) 1 else 0
        )
    }
}
