package app.usecase

import jb.v_2
import jb.z_2
import java.text.SimpleDateFormat
import java.util.Locale

object UpdateTimeFormatter : Function1<Long, z_2<out String>> {
    override fun invoke(updateTime: Long): z_2<out String> {
        // The pattern is yyyy/MM/dd HH:mm, and SimpleDateFormat applies the device's default time
        // zone.
        return v_2.o(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(updateTime))
    }
}
