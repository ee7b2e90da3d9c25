package app.model

/**
 * サーバとの同期状態 (sync_status column of star_v1 and wishlist_v1)
 *
 * value and code are the stored number.
 */
enum class SyncStatus(val value: Int) {
    /** 未同期（サーバへ送っていない） */
    Unsynchronized(0),

    /** 同期済み */
    Synchronized(1);

    val code: Int
        get() = value
}
