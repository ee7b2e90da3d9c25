/*
 * Keeps the time an item was last finished, in epoch milliseconds, and decides from it whether a
 * rating prompt is due. The companion converts lists of these records to and from a JSON array of
 * string pairs with Moshi.
 */
package app.model

import app.constant.RatingPopupSettings
import app.util.CalendarUtil
import app.util.DateUtils
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.EOFException
import java.util.Calendar
import java.util.Date

data class RatingHistory(
    val aid: AId,
    var playEndDatetime: Long
) {

    /**
     * The decision depends only on the two epoch-millisecond values given, since nowTime is passed
     * in rather than read from the clock here.
     */
    fun shouldShowRating(nowTime: Long): Boolean {
        val lastEndDatetime = CalendarUtil.toCalendar(playEndDatetime)

        val calendarNow = CalendarUtil.toCalendar(nowTime)

        // An end time later than "now" also counts as due
        if (lastEndDatetime.time.after(calendarNow.time)) {
            return true
        }

        // add changes calendarNow in place into the cutoff; only an end time strictly before it is
        // due, and one exactly at the cutoff is not.
        calendarNow.add(Calendar.DATE, -RatingPopupSettings.RATING_POPUP_READ_PERIOD.value)
        return lastEndDatetime < calendarNow
    }

    override fun toString() : String {
        return "HistoryForRatingDialog(aid=$aid, playEndDatetime=$playEndDatetime)"
    }

    companion object HistoryCodec  {
        fun fromJson(json: String) : MutableList<RatingHistory> {
            return try {
                val type = Types.newParameterizedType(List::class.java,
                    List::class.java,
                    String::class.java)
                // Expects a top-level array of string arrays; JSON null gives a null result and so
                // an empty list.
                val moshi = Moshi.Builder().build().adapter<List<List<String>>>(type).fromJson(json)

                moshi?.mapNotNull {
                    // Rows with fewer than two strings are skipped, and any extra strings are
                    // ignored.
                    if (it.size >= 2) {
                        val aid = it[0]

                        // parseDateTime gives -1 for a date it cannot read; such entries are dropped.
                        val t = CalendarUtil.parseDateTime(it[1])
                        if (t >= 0) {
                            return@mapNotNull RatingHistory(AId(aid), t)
                        }
                    }

                    return@mapNotNull null
                }?.toMutableList() ?: arrayListOf()
            }

            catch (e: EOFException) {
                // Empty input makes Moshi throw EOFException, which is read as no history; other
                // parse exceptions reach the caller.
                arrayListOf()
            }
        }

        /**
         * Writes the same [aid, datetime] pair shape that fromJson reads.
         */
        fun toJson(historyList : List<RatingHistory>) : String {
            val t = historyList.map {
                val playEndDateTimeStr = DateUtils.formatCompact(Date(it.playEndDatetime))
                listOf(it.aid.value, playEndDateTimeStr)
            }
            val type = Types.newParameterizedType(List::class.java, List::class.java, String::class.java)
            return Moshi.Builder().build().adapter<List<List<String>>>(type).toJson(t)
        }
    }
}
