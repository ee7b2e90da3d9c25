package kddi.timeline

import android.view.View

/**
 * Has no bind logic; the view is shown as inflated.
 */
class TimelinePlainViewHolder(view: View) : TimelineBaseViewHolder(view)
