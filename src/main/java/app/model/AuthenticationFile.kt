package app.model

import app.util.CalendarUtil

/**
 * 인증 정보 관리 파일 table 데이터
 *
 * @property localDate 로컬용 날짜
 * @property errorCount 오류 횟수
 */
data class AuthenticationFile(
    val localDate: Long,
    var errorCount: Int
) {

    companion object {}

    /**
     * csv 파일로부터 생성
     *
     * @param array csv파일의 line데이터
     */
    constructor(
        array: Array<String>
    ) : this(
        array[0].toLong(),
        array[1].toInt()
    )

    /**
     * 오류 카운트 증가
     */
    fun incrementErrorCount() {
        errorCount += 1
    }

    /**
     * csv파일에 저장시 사용.
     *
     * @return csv파일에 write시킬 string배열 데이터
     */
    fun toStringArray(): Array<String> = arrayOf(
        localDate.toString(),
        errorCount.toString()
    )

    /**
     * 로컬용 날짜와 오류 횟수를 가져와서 유효한 데이터인지 체크한다.
     * @param nowTime 현재 날짜 (로컬용)
     * @return 유요한 데이터 여부. true:유효, false:유효하지 않음
     */
    fun isValidAt(nowTime: Long): Boolean {
        return CalendarUtil.isSameDay(nowTime, localDate) && isRetryAllowed()
    }

    /**
     * 데이터를 정해진 유예기간 이내에 있는 데이터인지 체크한다.
     * @param nowTime 현재 날짜 (로컬용)
     * @return true:정해진 유예기간 이내, false:유예기간 초과
     */
    fun isUsableAt(nowTime: Long): Boolean {
        // Unlike isValidAt, this does not require the same day. The window comes from CalendarUtil
        // with a period of 1.
        return isRetryAllowed() && CalendarUtil.isWithinGracePeriod(nowTime, localDate, 1)
    }

    /**
     * 데이터의 날짜가 지났는지 체크한다.
     * @param nowTime 현재 날짜 (로컬용)
     * @return true:날짜 지남, false:지나지 않음
     */
    fun isStaleAt(nowTime: Long): Boolean {
        // Any strictly later timestamp counts as stale, even on the same day. An equal value does
        // not.
        return nowTime > localDate
    }

    // region: private
    /**
     * 오류 횟수가 인증 재시도 가능 횟수를 초과하는지 체크한다.
     * @return true:재시도 가능, false:재시도 불가능
     */
    private fun isRetryAllowed(): Boolean {
        // Retry is allowed while the count is 0, 1 or 2, and is refused from 3 on.
        return errorCount < 3
    }
    // endregion
}
