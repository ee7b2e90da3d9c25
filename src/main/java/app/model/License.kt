package app.model

import app.constant.ServiceId
import app.constant.VersionId
import app.model2.LicenseId
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import java.util.Calendar
import java.util.TimeZone

/**
 *  ライセンス情報
 *  @property licenseId ライセンスID
 *  @property itemId アイテムID
 *  @property contentId コンテンツID
 *  @property serviceId サービスID(storeId_versionId_SC)
 *  @property startDate 利用開始日
 *  @property endDate 　利用終了日
 */
data class License (
    val licenseId: LicenseId,
    val itemId: ItemId,
    val contentId: String,
    val serviceId: String,
    val startDate: String,
    val endDate: String
) {
    /**
     * Gets the valid serviceId if version and date check pass
     * @return The validate serviceId. Null is returned if there is a version (and date) error.
     */
    val validServiceId: String?
        get() {
            // serviceId contains "[storeId]_[versionId]_????". Split with "_" and gets storeId, versionId and scValue
            val ids = serviceId.split("_")

            // Check array size
            if (ids.size < 3) {
                // serviceId needs at least three "_"-separated parts. For "a_2_X", part 1 is the
                // version and part 2 the service code. Later parts are ignored.
                return null
            }

            // Checks the versionId
            if (!isVersionAllowed(ids[1], ids[2])) {
                return null
            }

            // Checks the date periods
            return if (isWithinValidPeriod()) serviceId else null
        }

    /**
     * Runs the same format, version and period checks as validServiceId, then classifies by the
     * third part.
     */
    val licenseType: ServiceId?
        get() {
            val sliced = serviceId.split("_")

            if (sliced.size < 3) {
                return null
            }

            val scValue = sliced[2]

            if (!isVersionAllowed(sliced[1], scValue)) {
                return null
            }

            if (!isWithinValidPeriod()) {
                return null
            }

            // Matching is by substring in this order, so a code containing several markers
            // resolves to the first match.
            return if (scValue.contains(ServiceId.SERVICE_ID_PURCHASED.value)) {
                ServiceId.SERVICE_ID_PURCHASED
            }
            else if (scValue.contains(ServiceId.SERVICE_ID_SUBSCRIPTION.value)) {
                ServiceId.SERVICE_ID_SUBSCRIPTION
            }
            else if (scValue.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value)) {
                ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION
            }
            else {
                null
            }
        }

    /**
     * Checks whether the current time is within valid license period
     * @return true if valid. false if invalid.
     */
    fun isWithinValidPeriod(): Boolean {
        // Valid only when now is strictly after the start and strictly before the end. A date that
        // fails to parse is treated as no bound. Both calendars compare as instants, so their
        // differing time zones do not shift the result.
        val current = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))

        val max = CalendarUtil.parseDateString(startDate, TimeZone.getTimeZone("UTC"))

        // startDate validation
        if (max != null && !current.after(max)) {
            return false
        }

        val min = CalendarUtil.parseDateString(endDate, TimeZone.getTimeZone("UTC"))

        // endDate validation
        return if (min != null && !current.before(min)) {
            false
        } else true

    }

    /**
     * start date already passed
     */
    fun hasStarted(): Boolean {
        val tz = TimeZone.getTimeZone("Asia/Tokyo")
        val currentDate = Calendar.getInstance(tz)
        val maxDate: Calendar?

        maxDate = CalendarUtil.parseDateString(startDate, TimeZone.getTimeZone("UTC"))
        // An unparsable startDate also counts as started.
        return if (maxDate != null && currentDate.after(maxDate)) { true }
        else { maxDate == null }
    }

    /**
     * versionが許可されているバージョン以下であるかチェック
     * @return true:許可されているバージョン false:許可されていないバージョン
     */
    fun isVersionAllowed(versionId: String, serviceId: String): Boolean {
        // versionId is the second part of serviceId and must be an integer

        val versionInt: Int
        // A version that is not an integer is never allowed.
        try {
            versionInt = versionId.toInt()
        } catch (e: NumberFormatException) {
            return false
        }

        // Magazine codes are capped by their own version limit, and all others by the general
        // limit. Any lower number, including a negative one, passes.
        return if (serviceId.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value)) {
            // 雑誌の場合は有効なバージョン(雑誌)でなければ許可しない
            versionInt <= VersionId.VERSION_ID_MAGAZINE.value
        } else {
            // 雑誌以外の場合は有効なバージョンでなければ許可しない
            versionInt <= VersionId.VERSION_ID.value
        }

    }
}
