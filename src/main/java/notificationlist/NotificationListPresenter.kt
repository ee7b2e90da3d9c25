/*
 * Presents a list of partner apps with icons, notification text and unread badges, loading it
 * through Synapse with this presenter as the callback. loadNotifications records the theme, starts
 * performance monitoring and requests the list, and onLoadingListFinished stops that monitoring,
 * fills the fragment or shows the no-information text, logs the count and forwards the list to the
 * parent container. bindViewHolder reads the theme flag captured by the last load, so a load must
 * run before binding for dark icons to be chosen. markVisible and markHidden toggle the flag that
 * gates the count event.
 */
package notificationlist

import app.infolist.NotificationContainerFragment
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayKddiInfoUseCase
import app.usecase.MonitorPerformanceUseCase
import com.sybedor.synapse.kddi.android.library.Synapse
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import com.sybedor.synapse.kddi.android.library.SynapseListCallback
import partnerinfo.PartnerInfoFragment
import partnerinfo.PartnerInfoViewHolder

/**
 * KDDI info のViewModel
 */
class NotificationListPresenter(
    private val view: PartnerInfoFragment,
    private val displayKddiInfoUseCase: DisplayKddiInfoUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val analyticsUseCase: AnalyticsEvent,
) : SynapseListCallback {

    private var isDarkTheme = false
    private var isVisible = false

    fun sendKddiInfoItemEvent() = analyticsEventUseCase.resolveEvent(AnalyticsEvent.EventName.KDDI_INFO_ITEM)

    /**
     * thumbnail画像および、ベージの表示データを取得する
     */
    fun bindViewHolder(viewHolder: PartnerInfoViewHolder, synapseAppItem: SynapseAppItem) {
        // The icon variant follows the theme read at the last load, not the theme at binding time.
        if (isDarkTheme) {
            viewHolder.loadImage(synapseAppItem.darkIconUrl)
        } else {
            viewHolder.loadImage(synapseAppItem.lightIconUrl)
        }
        viewHolder.setAppName(synapseAppItem.appName)

        val notificationTextList = synapseAppItem.notificationTextList
        // Only the first entry of the text list is shown.
        if (!notificationTextList.isNullOrEmpty()) {
            viewHolder.setNotificationText(notificationTextList[0])
        } else {
            viewHolder.hideNotificationText()
        }

        // Get the notification count
        val notificationCount = synapseAppItem.unreadNotificationCount
        if (notificationCount <= 0) {
            viewHolder.hideBadges()
        } else {
            // Badges are cleared before one is shown so a recycled holder never keeps both; a
            // count of 5 shows a single badge, while 12 goes through getDigitNumber and the
            // returned pair is shown as a double badge.
            viewHolder.hideBadges()
            if (notificationCount in 1..9) {
                viewHolder.showSingleBadge(notificationCount)
            } else {
                val pair = displayKddiInfoUseCase.getDigitNumber(notificationCount)
                viewHolder.showDoubleBadge(pair.first, pair.second)
            }
        }
    }

    fun markVisible() {
        isVisible = true
    }

    fun markHidden() {
        displayKddiInfoUseCase.sendEventLog()
        isVisible = false
    }

    fun refresh() {
        loadNotifications()
    }

    /**
     * Load the list of icons and notifications
     */
    fun loadNotifications() {
        monitorPerformanceUseCase.startMonitoring(MonitorPerformanceUseCase.Screen.INFO_FROM_KDDI)
        isDarkTheme = displayKddiInfoUseCase.isDarkMode()
        val activity = view.activity
        // Without an activity no load is issued, and only the no-information text is shown.
        if (activity != null) {
            // Results arrive later in onLoadingListFinished, which stops the monitoring started
            // above.
            Synapse.loadList(activity, this)
        } else {
            view.showNoInfoText()
        }
    }

    /**
     * Send SynapseAppItem to Parent Fragment
     */
    fun pushToParent(list: List<SynapseAppItem>?) {
        // The list is dropped unless the parent is a NotificationContainerFragment.
        if (view.parentFragment is NotificationContainerFragment) {
            (view.parentFragment as NotificationContainerFragment).showItems(list.orEmpty())
        }
    }

    /**
     * Call from Synapse.loadList to loading data
     */
    override fun onLoadingListFinished(list: List<SynapseAppItem>?) {
        monitorPerformanceUseCase.stopMonitoring(MonitorPerformanceUseCase.Screen.INFO_FROM_KDDI)
        // A null or empty result shows the no-information text.
        if (list.isNullOrEmpty()) {
            view.showNoInfoText()
        } else {
            view.updateItems(list)
        }
        // Log the item count while the page is visible
        if (isVisible) {
            // The count is sent as text, so an empty list sends "0".
            analyticsUseCase.sendEvent(list?.size.toString())
        }
        pushToParent(list)
    }
}
