package app.model

import android.content.Context
import com.lanretix.android.lismobookstore.R

/**
 * The tabs of the information list, in tab order: the notices, the books near the end of their
 * reading period (IxriVex), the sale information and the partner (KDDI) information. The
 * ordinal is the tab position, and it is what the screens keep in their arguments ("info_type").
 */
enum class InfoType(private val labelResId: Int) {
    Notification(R.string.info_tab_notification),
    IxriVex(R.string.info_tab_near_play_end),
    Sale(R.string.info_tab_sale),
    Kddi(R.string.info_tab_partner);

    /**
     * The tab label; empty without a context.
     */
    fun getLabel(context: Context?): String = context?.getString(labelResId) ?: ""

    companion object {
        /**
         * A position outside the tabs gives the first tab.
         */
        fun fromPosition(position: Int): InfoType = values().getOrNull(position) ?: Notification
    }
}
