package app.model

/**
 * しおり・マーカーの同期フラグ (sync_flg column of the annotation table): code 1 when the server
 * has the annotation, 0 while it still has to be sent.
 */
enum class SyncFlag(val code: Int) {
    /** 未同期 */
    NG(0),

    /** 同期済み */
    OK(1)
}
