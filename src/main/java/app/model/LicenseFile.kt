/*
 * Stores one license record made of a timestamp, an error count and a comma-separated license
 * string, and tests it against a given time. The array constructor and toStringArray use the same
 * three-element order, so a record round-trips through a string array. The usability checks
 * combine the three-error retry limit with day, month or grace-period comparisons from
 * CalendarUtil.
 */
package app.model

import app.constant.ServiceId
import app.util.CalendarUtil

data class LicenseFile(
    val localDate: Long,
    var errorCount: Int,
    val license: String
) {
    /**
     * Expects at least three elements; a non-numeric first or second element makes toLong or toInt
     * throw.
     */
    constructor(array: Array<String>) : this(array[0].toLong(), array[1].toInt(), array[2])

    /**
     * エラー回数加算
     */
    fun incrementErrorCount() {
        errorCount++
    }

    /**
     * ArrayString変換
     */
    fun toStringArray(): Array<String> {
        return arrayOf(localDate.toString(), errorCount.toString(), license)
    }

    /**
     * リトライ回数残あるか
     */
    fun hasRetriesLeft(): Boolean {
        // Error counts 0 to 2 pass, so the third incrementErrorCount ends the retries.
        return errorCount < 3
    }

    /**
     * 日付のライセンスがあるか
     */
    fun isDateValid(nowTime: Long): Boolean {
        return CalendarUtil.isSameDay(nowTime, localDate)
    }

    /**
     * 期限切れか
     */
    fun isExpired(nowTime: Long): Boolean {
        // This is a strict comparison, so a time equal to localDate is not expired.
        return nowTime > localDate
    }

    /**
     * 現在時刻に対してライセンス利用可能期間か
     */
    fun isUsableAt(nowTime: Long): Boolean {
        // 同月ならtrue
        return CalendarUtil.isSameMonth(nowTime, localDate)
                && this.hasRetriesLeft() // リトライ回数残あるか
    }

    /**
     * 現在時刻に対してライセンスが規定期間内か
     */
    fun isUsableWithinPeriod(nowTime: Long): Boolean {
        return hasRetriesLeft() // リトライ回数残あるか
                && CalendarUtil.isWithinGracePeriod(
            nowTime,
            localDate,
            1
        ) // ライセンス有効か
    }

    /**
     * 指定サービスIDのライセンスがあるか
     */
    fun hasService(serviceId: String): Boolean {
        // An entry matches by its third underscore-separated part, e.g. "a_b_X" gives X; entries
        // with fewer than three parts never match.
        val licenses = license.split(",")

        return licenses.any { license ->
            val parts = license.split("_")
            if (parts.size >= 3) {
                val containedServiceId = parts[2]
                when {
                    // 完全一致
                    containedServiceId == serviceId -> true

                    // 購読サービスのライセンスは雑誌購読サービスにも該当するとみなす
                    containedServiceId.contains(ServiceId.SERVICE_ID_SUBSCRIPTION.value) &&
                            serviceId.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value) -> true

                    else -> false
                }
            } else false
        }
    }

    companion object
}
