package app.util

import java.util.Calendar

/**
 * Works out a SalesStatus from an availability flag and pairs of date strings, compared against a
 * timestamp in milliseconds supplied by the caller. Each date is parsed with
 * CalendarUtil.parseDateString, and a null or unparsable bound becomes 0. resolveStatus checks the
 * emergency stop period before the sales period when the flag is 1. Otherwise it checks whether
 * the sales period has ended, then falls back on the stop period.
 */
object SalesStatusChecker {

    /**
     * 現在時刻が指定期間を過ぎているかどうか
     */
    fun isAfterSalesPeriod(nowTime: Long, from: String?, to: String?): Boolean {
        val fromTime =
            CalendarUtil.parseDateString(from)?.timeInMillis ?: 0L
        val toTime = CalendarUtil.parseDateString(to)?.timeInMillis ?: 0L

        // Because an unparsable end bound becomes 0, any positive nowTime then counts as after the
        // period.
        return (nowTime >= fromTime) && (nowTime > toTime)
    }

    /**
     * 現在時刻が指定期間内にあるかどうか
     */
    fun isWithinPeriod(nowTime: Long, from: String?, to: String?): Boolean {
        val fromTime =
            CalendarUtil.parseDateString(from)?.timeInMillis
                ?: 0L
        val toTime = CalendarUtil.parseDateString(to)?.timeInMillis ?: 0L
        // Both bounds are inclusive, and an unparsable end bound of 0 makes this false for any
        // positive nowTime.
        return (fromTime <= nowTime) && (nowTime <= toTime)
    }


    /**
     * APIデータからSalesStatusを作成する
     */
    fun resolveStatus(
        isAvailable: Int?,
        salesFrom: String?,
        salesTo: String?,
        salesStopFrom: String?,
        salesStopTo: String?,
        nowTime: Long
    ): SalesStatus {
        // is_availableをチェック
        if (isAvailable != null && isAvailable == 1) {
            // When the flag is 1, an active stop period outranks the sales period, and each range
            // is used only if both of its strings are non-empty.
            return when {
                // 緊急販売停止期間
                !salesStopFrom.isNullOrEmpty() && !salesStopTo.isNullOrEmpty() &&
                    isWithinPeriod(nowTime, salesStopFrom, salesStopTo) -> SalesStatus.SALES_STOP

                // 販売期間内であれば、利用可能
                !salesFrom.isNullOrEmpty() && !salesTo.isNullOrEmpty() &&
                    isWithinPeriod(nowTime, salesFrom, salesTo) -> SalesStatus.AVAILABLE
                // それ以外のis_availableが1の場合:
                else -> SalesStatus.SALES_END
            }
        }

        // is_available!=1 の場合
        if (!salesFrom.isNullOrEmpty() && !salesTo.isNullOrEmpty() && isAfterSalesPeriod(
                nowTime,
                salesFrom,
                salesTo
            )
        ) {
            // 取り扱い期間外 = 販売終了
            return SalesStatus.SALES_END
        }

        // 緊急販売停止期間のチェック
        if (salesStopFrom.isNullOrEmpty() || salesStopTo.isNullOrEmpty()) {
            // With no complete stop period, an item that is not available and whose sales period
            // has not ended is reported as an emergency stop.
            return SalesStatus.EMERGENCY_SALES_STOP
        }

        // Inside the stop period the result is SALES_STOP, and outside it the result is still
        // EMERGENCY_SALES_STOP.
        return if (isWithinPeriod(nowTime, salesStopFrom, salesStopTo)) {
            SalesStatus.SALES_STOP
        } else {
            SalesStatus.EMERGENCY_SALES_STOP
        }
    }
}
