/*
 * Loads notification entities on an io thread, turns them into item view models with a relative
 * "elapsed" label, and hands them to the fragment on the main thread. The `items` list is the
 * presenter's copy of what is on screen. Loads clear and refill it, while item clicks and
 * `onVisible` change read flags in it in place. Marking items read goes through the display use
 * case, and the unread count is reloaded after that succeeds. A local "SEND_PUSH" broadcast
 * triggers a full reload, `registerPushReceiver` and `unregisterPushReceiver` are meant to be
 * called as a pair, and `onDestroy` disposes the subscriptions kept in `subscriptions`.
 */
package com.lanretix.android.lismobookstore.scene.info

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.scene.info.viewmodel.NotificationInfoListItemViewModel
import app.infolist.NotificationContainerFragment
import app.infolist.NotificationInfoListFragment
import app.usecase2.CountInformationUseCase
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.model.InfoType
import app.usecase.AnalyticsEvent
import app.usecase.DisplayNotificationInfoListUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.util.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class NotificationInfoListPresenter(
    private val view: NotificationInfoListFragment,
    private val displayNotificationInfoListUseCase: DisplayNotificationInfoListUseCase,
    private val countInformationUseCase: CountInformationUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: RecyclerScrollListenerHelper
) {

    /**
     * Holds the list-load and item-click subscriptions so `onDestroy` can dispose them. The
     * composites made in `loadDisplayState` and `loadUnreadCount` are not added here.
     */
    private val subscriptions = mutableListOf<Disposable>()
    /**
     * The same list instance is passed to `showItemList` and `updateItemAt`, so changing a view
     * model here changes what the view was given.
     */
    private val items = mutableListOf<NotificationInfoListItemViewModel>()
    /**
     * Lazy, so `requireContext` runs only on first register or unregister, once the fragment is
     * attached; called earlier, `requireContext` throws IllegalStateException.
     */
    private val localBroadcastManagerLazy = lazy {
        LocalBroadcastManager.getInstance(view.requireContext())
    }

    /**
     * プッシュ受信時に一覧を再取得する
     */
    private val pushReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 表示中を空にして最新を取得する
            items.clear()
            loadNotifications()
        }
    }

    /**
     * The helper calls this binder, and each call logs one vertical-scroll analytics event.
     */
    private val scrollListener = object : RecyclerViewBinder {
        override fun bindRecyclerView(recyclerView: RecyclerView) {
            analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.INFO_LIST_VERTICAL_SCROLL)
        }
    }

    /**
     * Uses a non-empty `items` as the sign that a list has already been shown; it only marks
     * everything read and does not fetch the list again.
     */
    fun reloadIfNotEmpty() {
        if (items.isNotEmpty()) {
            loadDisplayState()
        }
    }

    fun reload() {
        loadNotifications()
    }

    fun removeScrollListener(recyclerView: RecyclerView) = analyticsEventUseCase.unregisterRecyclerView(recyclerView)

    /**
     * Marks every notification read on a new thread. With `reloadCount` true it then reloads the
     * unread count. The local composite disposes itself only on success.
     */
    private fun loadDisplayState(reloadCount: Boolean = false) {
        val disposables = CompositeDisposable()
        disposables.add(
            displayNotificationInfoListUseCase.setAllReadInfoList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe({
                    if (reloadCount) {
                        loadUnreadCount()
                    }
                    disposables.dispose()
                }, {
                    LogUtils.printError(it)
                })
        )
    }

    /**
     * Cleared here and again in onNext, so the shown list is replaced rather than appended to. The
     * performance trace started here is finished in the success callback.
     */
    private fun loadNotifications() {
        items.clear()
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.INFO_LIST)
        // `subscribeOn(io)` still applies to the upstream even though it is written after
        // `observeOn`, so both the fetch and `toViewModels` run on io.
        subscriptions += displayNotificationInfoListUseCase.getAllNotificationList()
            .map { notificationList -> toViewModels(notificationList) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ viewModels ->
                items.clear()
                if (viewModels.isEmpty()) {
                    view.showEmptyView()
                } else {
                    view.hideEmptyView()
                    items += viewModels
                    view.showItemList(items)
                }
                monitorPerformanceUseCase.finish(MonitorPerformanceUseCase.Screen.INFO_LIST)
            }, {
                NotificationInfoListPresenter::class.java.simpleName.let { tag ->
                    Timber.tag(tag).d(it)
                }
                // On any load error the list area shows the empty view.
                view.showEmptyView()
            })
    }

    private fun loadUnreadCount() {
        val disposables = CompositeDisposable()
        disposables.add(
            countInformationUseCase.execute()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe({
                    disposables.dispose()
                }, {
                    LogUtils.printError(it)
                })
        )
    }

    fun attachScrollTracking(recyclerView: RecyclerView) =
        analyticsEventUseCase.attachScrollListener(recyclerView, scrollListener)

    /**
     * A non-zero `isNew` maps to 1, otherwise 0, and null fields become 0 or "". A new formatter
     * is built on each call, so no formatter is shared across threads.
     */
    private fun toViewModels(notifications: List<Entities.NotificationEntity>): List<NotificationInfoListItemViewModel> {
        val nowDate = Date()
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.JAPAN)
        return notifications.map {
            return@map NotificationInfoListItemViewModel(
                it.id ?: 0,
                if (it.isNew != 0) 1 else 0,
                it.title ?: "",
                try {
                    // A null date parses "" and throws ParseException, which leads to the fallback
                    // below.
                    formatElapsed(nowDate, dateFormat.parse(it.date ?: ""))
                } catch (e: Exception) {
                    val date = it.date
                    // 数字のみの場合はエポックミリ秒として扱う
                    if (!date.isNullOrEmpty() && TextUtils.isDigitsOnly(date)) {
                        // For example "3600000" becomes Date(3600000) and is then bucketed like a
                        // parsed date; other unparsable text gives an empty label.
                        formatElapsed(nowDate, Date(date.toLong()))
                    } else {
                        ""
                    }
                },
                it.date ?: "",
                it.body ?: "",
                it.url ?: ""
            )
        }
    }

    /**
     * Integer division truncates. For example 5,400,000 ms (90 min) is not under 3,600,000, so it
     * falls in the hour bucket as 1. At seven days or more the absolute date is shown instead. A
     * future reception time gives a negative value that lands in the minutes bucket, and a null
     * date gives "".
     */
    private fun formatElapsed(nowDate: Date, receptionDate: Date?): String {
        var elapsedString = ""
        if (receptionDate != null) {
            val elapsedTime: Long = nowDate.time - receptionDate.time
            // 1時間未満
            if (elapsedTime < 1000L * 60 * 60) {
                val minutes = elapsedTime / (1000L * 60)
                elapsedString = view.getString(R.string.garrano_info_list_notification_minutes, minutes)
            } else if (elapsedTime < 1000L * 60 * 60 * 24) {
                // 24時間未満
                val hour = elapsedTime / (1000L * 60 * 60)
                elapsedString = view.getString(R.string.garrano_info_list_notification_hour, hour)
            } else if (elapsedTime < 1000L * 60 * 60 * 24 * 7) {
                // 1週間未満
                val date = elapsedTime / (1000L * 60 * 60 * 24)
                elapsedString = view.getString(R.string.garrano_info_list_notification_day, date)
            } else {
                val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                elapsedString = dateFormat.format(receptionDate)
            }
        }
        return elapsedString
    }

    private fun getLocalBroadcastManager(): LocalBroadcastManager {
        return localBroadcastManagerLazy.value
    }

    /**
     * Does nothing unless the parent fragment is a NotificationContainerFragment.
     */
    private fun selectNotificationTab() {
        (view.parentFragment as? NotificationContainerFragment)?.selectInfoType(InfoType.Notification)
    }

    /**
     * The item to update is found by notification id, while the view is refreshed at the passed
     * `position`. The analytics event is logged at once, before the read update finishes and
     * whether or not it succeeds.
     */
    fun onItemClicked(viewModel: NotificationInfoListItemViewModel, position: Int) {
        val subs = displayNotificationInfoListUseCase.setReadInfo(viewModel.notificationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // 1.未読数更新
                loadUnreadCount()

                // 2.表示更新
                val target = items.firstOrNull { it.notificationId == viewModel.notificationId }
                target?.readStatus = 0
                view.updateItemAt(items, position)
                view.showDetail(viewModel)

                // 3.未読が1件もなくなったら通知タブを選択
                val isAllRead = items.all { it.readStatus == 0 }
                if (isAllRead) {
                    selectNotificationTab()
                }
            }, {
                LogUtils.printError(it)
            })
        subscriptions.add(subs)

        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.INFO_LIST_INFO)
    }

    fun registerPushReceiver() {
        // Pairs with `unregisterPushReceiver`, which removes this same receiver instance.
        val filter = IntentFilter("SEND_PUSH")
        getLocalBroadcastManager().registerReceiver(pushReceiver, filter)
    }

    fun unregisterPushReceiver() {
        getLocalBroadcastManager().unregisterReceiver(pushReceiver)
    }

    /**
     * The loads and read updates still running no longer reach the destroyed view.
     */
    fun onDestroy() {
        // Clearing after disposing keeps disposed handles from piling up if the presenter loads
        // again.
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
    }

    /**
     * Store updates and the unread count run in the background, while the local flags are set to
     * read at once without waiting for them, then the list is shown again.
     */
    fun onVisible() {
        loadDisplayState(true)
        selectNotificationTab()
        if (items.isNotEmpty()) {
            items.forEach { it.readStatus = 0 }
            view.showItemList(items)
        }
    }

    companion object
}
