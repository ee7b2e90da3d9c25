package app.util

/**
 * 販売状態。[SalesStatusChecker.resolveStatus] がAPIデータから決める。
 *
 * Screens pass it between fragments as its ordinal, so the order of the entries is part of the
 * stored arguments.
 */
enum class SalesStatus {
    /** 販売中 */
    AVAILABLE,

    /** 販売終了（取り扱い期間外） */
    SALES_END,

    /** 販売停止期間中 */
    SALES_STOP,

    /** 緊急販売停止 */
    EMERGENCY_SALES_STOP
}
