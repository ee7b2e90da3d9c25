package app.model

/**
 * しおり・マーカーの状態 (status column of the annotation table). A deleted annotation keeps its
 * row with DELETE until the deletion has reached the server.
 */
enum class BookmarkStatus(val code: Int) {
    /** 追加 */
    ADD(0),

    /** 削除 */
    DELETE(1);

    companion object {
        /** Returns null for a code that is not one of the above, or for null. */
        fun fromCode(code: Int?): BookmarkStatus? = values().find { it.code == code }
    }
}
