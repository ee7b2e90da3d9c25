package app.constant

/**
 * 既読ステータス
 *
 * code is the value stored in the read_type columns of item_v1, title_v1 and timeline_v1
 * (0: unread, 1: reading, 2: read).
 */
enum class ReadingStatus(val code: Int) {
    /** 未読 */
    NOT_YET_READ(0),

    /** 閲覧中 */
    READING(1),

    /** 既読 */
    READ(2);

    companion object {
        /**
         * Returns null for a value that is not one of the codes above.
         */
        fun fromValue(value: Int?): ReadingStatus? = values().find { it.code == value }
    }
}
