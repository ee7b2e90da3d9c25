package partnerinfo

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lanretix.android.lismobookstore.R
import com.sybedor.synapse.kddi.android.library.SynapseViewHolder

/**
 * 情報リストの ViewHolder。
 */
class PartnerInfoViewHolder(view: View) : SynapseViewHolder(view) {

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val imageView = view.findViewById<ImageView>(R.id.list_item_synapse_image)
    private val appNameView = view.findViewById<TextView>(R.id.list_item_synapse_app_name)
    private val notificationTextView = view.findViewById<TextView>(R.id.list_item_synapse_notification_text)
    private val unreadCountView = view.findViewById<FrameLayout>(R.id.list_item_synapse_unread_notification_count)
    private val unreadBackgroundView = view.findViewById<ImageView>(R.id.list_item_synapse_unread_notification_background)
    private val badgeOneView = view.findViewById<ImageView>(R.id.list_item_synapse_unread_notification_badge_1)
    private val badgeTwoView = view.findViewById<ImageView>(R.id.list_item_synapse_unread_notification_badge_2)

    /**
     * The index is the digit shown, so every digit passed in must be 0–9. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private val badgeDrawables = intArrayOf(
        R.drawable.bookapp_badge_num_0,
        R.drawable.bookapp_badge_num_1,
        R.drawable.bookapp_badge_num_2,
        R.drawable.bookapp_badge_num_3,
        R.drawable.bookapp_badge_num_4,
        R.drawable.bookapp_badge_num_5,
        R.drawable.bookapp_badge_num_6,
        R.drawable.bookapp_badge_num_7,
        R.drawable.bookapp_badge_num_8,
        R.drawable.bookapp_badge_num_9,
    )

    fun setAppName(name: String) {
        appNameView.text = name
    }

    /**
     * For example, showDoubleBadge(2, 7) shows num_2 in the first slot and num_7 in the second,
     * over the double background.
     */
    fun showDoubleBadge(digitHigh: Int, digitLow: Int) {
        unreadCountView.visibility = View.VISIBLE
        unreadBackgroundView.visibility = View.VISIBLE
        badgeOneView.visibility = View.VISIBLE
        badgeTwoView.visibility = View.VISIBLE
        
        unreadBackgroundView.setBackgroundResource(R.drawable.bookapp_badge_double)
        badgeOneView.setBackgroundResource(badgeDrawables[digitHigh])
        badgeTwoView.setBackgroundResource(badgeDrawables[digitLow])
    }

    /**
     * Shows one digit over the single background.
     */
    fun showSingleBadge(digit: Int) {
        unreadCountView.visibility = View.VISIBLE
        unreadBackgroundView.visibility = View.VISIBLE
        badgeOneView.visibility = View.VISIBLE
        
        unreadBackgroundView.setBackgroundResource(R.drawable.bookapp_badge_one)
        badgeOneView.setBackgroundResource(badgeDrawables[digit])
    }

    /**
     * Hides every badge view. Holders are reused, so a bind must call this or one of the show
     * methods to clear the previous item's badge.
     */
    fun hideBadges() {
        unreadCountView.visibility = View.GONE
        unreadBackgroundView.visibility = View.GONE
        badgeOneView.visibility = View.GONE
        badgeTwoView.visibility = View.GONE
    }

    fun hideNotificationText() {
        notificationTextView.visibility = View.GONE
    }

    /**
     * The load is tied to this holder's context.
     */
    fun loadImage(url: String) {
        Glide.with(context).load(url).into(imageView)
    }

    fun setNotificationText(text: String) {
        // Set back to VISIBLE because a reused holder may have been hidden by
        // hideNotificationText.
        notificationTextView.visibility = View.VISIBLE
        notificationTextView.text = text
    }
}
