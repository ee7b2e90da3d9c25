package app.model

/**
 * 新刊一覧の表示順。RECOMMENDED_NEW_BOOK はあなたへのおすすめ新刊、FOLLOWED_SERIES_NEW_BOOK は
 * フォロー中シリーズの新刊。
 *
 * Screens keep the type in bundles by ordinal (fromValue reads it back); the order dialog uses
 * getOrderValue and fromPosition.
 */
enum class NextVolumeDisplayType {
    RECOMMENDED_NEW_BOOK,
    FOLLOWED_SERIES_NEW_BOOK;

    /**
     * 並び順ダイアログでの位置
     */
    fun getOrderValue(): Int = ordinal

    companion object {
        /**
         * Null for a value no type has.
         */
        fun fromValue(value: Int): NextVolumeDisplayType? = values().firstOrNull { it.ordinal == value }

        /**
         * An unknown dialog position gives RECOMMENDED_NEW_BOOK.
         */
        fun fromPosition(position: Int): NextVolumeDisplayType =
            values().firstOrNull { it.getOrderValue() == position } ?: RECOMMENDED_NEW_BOOK
    }
}
