/*
 * Formats a stored update time in milliseconds as year/month/day hour:minute with Locale.JAPAN, in
 * the device's default time zone.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import java.text.SimpleDateFormat
import java.util.Locale

object UpdateTimeFormatter : Function1<Long, SingleSource<out String>> {
    override fun invoke(updateTime: Long): SingleSource<out String> {
        return Single.just(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(updateTime))
    }
}
