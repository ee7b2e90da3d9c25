package app.model

/**
 * 本棚ロック状態
 *
 * value is what the shelf, title and item queries take as :lockStatus: 1 (Lock) leaves the
 * private titles and shelves out, 0 (Unlock) shows everything. toQueryValue and toCode give the
 * same value.
 */
enum class LockStatus(val value: Int) {
    /** ロック中（非公開本棚を隠す） */
    Lock(1),

    /** ロック解除 */
    Unlock(0);

    fun toQueryValue(): Int = value

    fun toCode(): Int = value
}
