/*
 * Drives the notification detail screen. On initialize it marks the info list as read in the
 * background and switches the parent container to the notification tab. bindInfoDetail fills the
 * fragment's title, formatted date, body and optional link button. Performance timing brackets
 * each bind, and a link click also reports an analytics event. Background errors go to one shared
 * logger.
 */
package app.notificationinfo

import android.widget.Button
import app.fragment.info.InfoDetailFragment
import app.infolist.NotificationContainerFragment
import app.model.InfoType
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayNotificationInfoListUseCase
import app.usecase.MonitorPerformanceUseCase
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class NotificationInfoPresenter(
    private val view: InfoDetailFragment,
    private val displayNotificationInfoListUseCase: DisplayNotificationInfoListUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    companion object
    
    /**
     * Returns yyyy/MM/dd text in the Japan locale. A string CalendarUtil can't parse is read as
     * epoch milliseconds; if that also fails, for example "soon" throwing on toLong, the input
     * comes back unchanged.
     */
    private fun formatDate(date: String): String {
        return try {
            val calendar = CalendarUtil.parseDateString(date)
            if (calendar != null) {
                val formatter = SimpleDateFormat("yyyy/MM/dd",
                    Locale.JAPAN)
                formatter.format(calendar.time)
            } else {
                // Not a parsable date string: treat it as epoch milliseconds
                val timestamp = date.toLong()

                SimpleDateFormat("yyyy/MM/dd",
                    Locale.JAPAN).format(timestamp)
            }
        } catch (e: Exception) {
            date
        }
    }
    
    fun initialize() {
        subscribeToNotifications()
        showNotificationTab()
    }
    
    private fun subscribeToNotifications() {
        // The composite disposes itself once the call completes
        val disposable = CompositeDisposable()
        // Runs on the IO scheduler and delivers its result on the main thread; errors are only
        // logged.
        disposable.add(displayNotificationInfoListUseCase
            .setAllReadInfoList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ disposable.dispose() },
                ErrorLogger.getInstance()))
    }
    
    private fun showNotificationTab() {
        // Does nothing when the fragment has no parent or the parent is another fragment type.
        view.parentFragment?.let { parentFragment ->
            (parentFragment as? NotificationContainerFragment)?.selectInfoType(InfoType.Notification)
        }
    }
    
    fun bindInfoDetail(title: String, infoDate: String, body: String, url: String) {
        monitorPerformanceUseCase.start(
            MonitorPerformanceUseCase.Screen.INFO_DETAIL)
        
        view.setTitle(title)
        view.setData(formatDate(infoDate))
        view.setBody(body)
        
        // A blank url such as "  " hides the link section. Otherwise the button listener is
        // attached only if the fragment's view already exists.
        if (url.isNotBlank()) {
            view.showSection()
            view.view?.findViewById<Button>(R.id.target_page_button)?.let { button ->
                button.setOnClickListener {
                    view.openUrl(url)
                    analyticsEventUseCase.send(
                        AnalyticsEvent.Type.INFO_DETAIL_SHOW)
                }
            }
        } else {
            view.hideSection()
        }
        
        monitorPerformanceUseCase.end(
            MonitorPerformanceUseCase.Screen.INFO_DETAIL)
    }
    
    /**
     * Error callback shared through one instance that prints each throwable via LogUtils.
     */
    private class ErrorLogger : (Throwable) -> Unit {
        companion object {
            fun getInstance() = instance
            private val instance = ErrorLogger()
        }
        
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(throwable)
        }
    }
}
