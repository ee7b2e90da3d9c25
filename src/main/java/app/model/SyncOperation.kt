package app.model

/**
 * ローカルの変更の種別 (operation column of star_v1 and wishlist_v1)
 *
 * A star or wishlist change made on the device is kept with its operation until the server has
 * it. value and code are the stored number (see Entities.StarEntity.OPERATION_ADD / _DELETE).
 */
enum class SyncOperation(val value: Int) {
    /** 追加 */
    Add(0),

    /** 削除 */
    Delete(1);

    val code: Int
        get() = value
}

/** SyncOperation under the name the star repositories use. */
typealias StarAction = SyncOperation
