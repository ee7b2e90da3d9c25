package app.repository

/**
 * Removing the count is a separate call from applyCount, which takes a plain Int.
 */
interface BadgeCounter {
    /**
     * カウントの適用処理
     * @param count
     */
    fun applyCount(count: Int)

    /**
     * カウントの削除処理
     */
    fun removeCount()
}

/** BadgeCounter under the name ShortcutBadgerRepositoryImpl uses. */
typealias ShortcutBadgerRepository = BadgeCounter
