package app.model

import app.model2.AnnotationId
import app.model2.ByteBuffer
import app.model2.FileId

/**
 * しおり (Bookmark) とマーカー (Highlight) に共通の項目
 */
abstract class BookmarkSetting {
    abstract val annotationId: AnnotationId
    abstract val type: AnnotationType
    abstract val databaseId: Int?
    abstract val fileId: FileId
    abstract val filePath: String
    abstract val startPosition: ByteBuffer
    abstract val title: String
    abstract val createdDate: String
    abstract val updateDate: String
    abstract val status: BookmarkStatus
    abstract var isSynced: Boolean

    /**
     * What a change sent to the server does with the annotation.
     */
    enum class BookmarkOperation {
        /** 登録 */
        Add,

        /** 削除 */
        Delete
    }
}
