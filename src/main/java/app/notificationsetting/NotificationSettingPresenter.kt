/*
 * Drives the push-setting dialog. It reads the two notification flags, asks for the notification
 * runtime permission on API 33 and above, and otherwise writes both switch states straight away.
 * The two writes run in parallel, then the dialog reports OK or CANCELED to its fragment and
 * dismisses itself. The requesting flag blocks a second request until the writes finish, and the
 * other methods only log analytics or screen events.
 */
package app.notificationsetting

import android.app.Activity
import android.os.Build
import app.pushsetting.PushSettingDialogFragment
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayNotificationSettingUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.RequestPermissionUseCase
import app.usecase.UpdateNotificationSettingUseCase

class NotificationSettingPresenter(
    private val view: PushSettingDialogFragment,
    private val displayNotificationSettingUseCase: DisplayNotificationSettingUseCase,
    private val updateNotificationSettingUseCase: UpdateNotificationSettingUseCase,
    private val requestPermissionUseCase: RequestPermissionUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    private val disposables = CompositeDisposable()
    private var requesting = false

    fun isNotificationEnabled(): Boolean = displayNotificationSettingUseCase.isRecommendNotifyEnabled()

    fun isNotificationPermitted(): Boolean = displayNotificationSettingUseCase.isStoreNotifyEnabled()

    fun requestPermission() {
        // requesting is cleared only in updateNotificationSetting's callbacks, so on API 33 and
        // above it stays set after the permission request goes out.
        if (requesting) return
        requesting = true

        if (Build.VERSION.SDK_INT >= 33) {
            val permissions = requestPermissionUseCase.getPermissionNotification()
            // No permission request is made when the use case returns null or an empty string.
            if (!permissions.isNullOrEmpty()) {
                view.requestPermissions(arrayOf(permissions))
            }
        } else {
            // パーミッションのリクエストが必要ない場合、直接更新処理を実施
            updateNotificationSetting()
        }
    }

    fun updateNotificationSetting() {
        updateNotificationSettingUseCase.clearNotificationSettingAlert()

        // The switch states are read from the view on the calling thread before the writes are
        // scheduled on io.
        val recommendNotifyUpdate = updateNotificationSettingUseCase.setRecommendNotify(view.isPushChecked, false)
            .subscribeOn(Schedulers.io())
        val storeNotifyUpdate = updateNotificationSettingUseCase.setStoreNotify(view.isSubscriptionChecked)
            .subscribeOn(Schedulers.io())

        // mergeArray subscribes to both writes at once. It completes when both complete, or fails
        // on the first error.
        Completable.mergeArray(recommendNotifyUpdate, storeNotifyUpdate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // UI calls are skipped once the fragment is detached, but the flag and
                // subscriptions are reset either way.
                if (view.isAdded) {
                    view.sendResultToFragment(Activity.RESULT_OK)
                    view.dismissAllowingStateLoss()
                }
                requesting = false
                // clear drops the finished subscription and keeps the container usable for the
                // next update.
                disposables.clear()
            }, { e ->
                if (view.isAdded) {
                    view.showErrorDialog(e)
                    view.sendResultToFragment(Activity.RESULT_CANCELED)
                    view.dismissAllowingStateLoss()
                }
                requesting = false
                disposables.clear()
            })
            .let(disposables::add)
    }

    fun sendPermissionSwitchNewEvent(): AnalyticsEventName {
        return analyticsEventUseCase.logEvent(AnalyticsEventName.PERMISSION_SWITCH_NEW)
    }

    fun sendPermissionCloseTutorialEvent(): AnalyticsEventName {
        return analyticsEventUseCase.logEvent(AnalyticsEventName.PERMISSION_CLOSE_TUTORIAL)
    }

    fun sendPermissionSwitchStoreEvent(): AnalyticsEventName {
        return analyticsEventUseCase.logEvent(AnalyticsEventName.PERMISSION_SWITCH_STORE)
    }

    // 画面判別
    fun logScreenEvent() {
        // The screen event is sent only while the fragment has an activity.
        view.activity?.let {
            firebaseAnalyticsUseCase.sendScreenName(
                it,
                "1030210113",
                "NotificationSettingFragment"
            )
        }
    }
}
