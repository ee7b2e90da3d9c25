package scene.search.model

/**
 * 検索結果画面で最初に選ぶタブ。LEFT はストア、RIGHT は本棚（未ログイン時は無料作品）。
 * Passed between screens by ordinal.
 */
enum class SelectTabTarget {
    LEFT,
    RIGHT;

    companion object {
        /**
         * An unknown or null ordinal gives LEFT.
         */
        fun fromOrdinal(ordinal: Int?): SelectTabTarget =
            values().firstOrNull { it.ordinal == ordinal } ?: LEFT
    }
}
