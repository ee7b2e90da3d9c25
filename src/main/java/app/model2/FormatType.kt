package app.model2

/**
 * フォーマット種別 (kdr_fmt_type)
 *
 * The flags a book file's licence was issued for. The database keeps them as one Int, the codes
 * of the flags ORed together (see flags).
 */
data class FormatType(val kdrFmtFlags: List<KdrFmtFlag>) {

    /**
     * The codes of all flags ORed together, the form the database stores.
     */
    val flags: Int
        get() = kdrFmtFlags.fold(0) { acc, flag -> acc or flag.code }

    fun contains(flag: KdrFmtFlag): Boolean = kdrFmtFlags.contains(flag)

    enum class KdrFmtFlag(val code: Int) {
        /** 通常（購入・レンタル） */
        NORMAL(1),

        /** 読み放題 */
        PASS(2),

        /** 雑誌読み放題 */
        MAGAZINE_UNLIMITED(4);

        /** The same bit as code. */
        val value: Int
            get() = code
    }
}
