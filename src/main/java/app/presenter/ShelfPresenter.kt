/*
 * Coordinates a shelf screen hosted by a BaseFragment. When the view is ready, it matches the
 * header to the shelf lock, reports the screen view, runs a manual shelf sync if one is flagged as
 * required, and may remove the coach mark. It also maps scroll callbacks to analytics event names
 * and measures frame rate while the view scrolls. It shows download-error dialogs built from
 * stored error codes and starts a download when the matching dialog button is pressed. Rx work is
 * collected in one CompositeDisposable, which is cleared when the view's lifecycle reaches
 * onDestroy; the download request started from the dialog is not added to it.
 */
package app.presenter

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.infolist.InfoListFragment
import app.model.LockStatus
import app.usecase.AnalyticsEvent
import app.usecase.DialogMessageUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetDownloadErrorItemUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.SetShelfLockStatusUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.message.MessageParamData
import com.lanretix.android.lismobookstore.domain.entity.DialogMessage
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.recommend.presenter.RecommendPresenter
import java.math.BigDecimal
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ShelfPresenter(
    private val view: BaseFragment,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val getShelfLockStatusUseCase: GetShelfLockStatusUseCase,
    private val setShelfLockStatusUseCase: SetShelfLockStatusUseCase,
    private val syncShelfUseCase: SyncShelfUseCase,
    private val getDownloadErrorItemUseCase: GetDownloadErrorItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: RecyclerScrollListenerHelper,
    private val messageListUseCase: DialogMessageUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase
) {

    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        view.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // clear() disposes the tracked work but keeps the container usable, unlike
                // dispose().
                disposables.clear()
            }
        })
    }

    /**
     * The header is brought in line with the lock before the screen event is sent, and the sync
     * flag is checked after both.
     */
    fun onViewReady() {
        updateLockState()
        sendScreenEvent()
        if (syncShelfUseCase.isSyncRequired()) {
            syncShelfManually()
        }
        val activity = view.activity
        // The coach mark is removed only when the host is a ShelfActivity whose current fragment
        // is not an InfoListFragment; any other host leaves it untouched.
        if (activity is ShelfActivity && activity.currentFragment !is InfoListFragment) {
            activity.removeCoachMark()
        }
    }

    fun onRefresh() {
        view.bindHeaderClick()
    }

    fun sendScrollEvent(
        scrollAmount: BigDecimal,
        screenId: String
    ) {
        analyticsUseCase.sendScroll(scrollAmount, screenId)
    }

    fun sendScreenEvent() {
        val eventScreenId = view.getEventScreenId()
        val pageName = view.getPageName()
        // Nothing is sent when the view reports no screen id, no page name or a blank page name,
        // or when it has no attached activity.
        if (eventScreenId == null || pageName == null || pageName.isBlank()) {
            return
        }
        view.activity?.let {
            firebaseAnalyticsUseCase.sendScreenName(it, eventScreenId, pageName)
        }
    }

    fun syncShelfManually() {
        // The flag is cleared before the sync starts, so a later onViewReady does not start
        // another sync even if this one fails.
        syncShelfUseCase.setSyncRequired(false)
        val disposable = syncShelfUseCase.sync(
            SyncShelfUseCase.SyncMode.MANUAL,
            SyncShelfUseCase.SyncTarget.TITLE,
            isRetryNeeded = true
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                { t: Throwable ->
                    // a sync that is already running is not reported as an error
                    if (t?.message != "auto sync is executing") {
                        // Any other failure is logged and shown in an API error dialog with an OK
                        // button. The match is on the exact message text, so any other wording is
                        // reported.
                        LogUtils.printError(t)
                        view.showApiErrorDialog(t, buttonStringId = R.string.dialog_button_ok)
                    }
                }
            )
        disposables.add(disposable)
    }

    /**
     * The header of a screen that shows one follows the shelf lock: locked hides the unlock band
     * and restores the default buttons, unlocked shows the band. A screen without a header has
     * nothing to show.
     */
    fun updateLockState() {
        if (!view.isHeaderVisible()) {
            return
        } else {
            // Any status other than LockStatus.Lock is treated as unlocked.
            if (getShelfLockStatusUseCase.getLockStatus() == LockStatus.Lock) {
                view.resetHeader()
            } else {
                view.refreshHeader()
            }
        }
    }

    /**
     * View.setOnScrollChangeListener exists only from API 23 (M), so older devices, like a null
     * view, get no listener. Each vertical scroll calls start again and moves the stop to one
     * second later, so measuring ends about 1 s after the last such scroll.
     */
    fun attachScrollListener(
        view: View?,
        target: MeasureFpsUseCase.FpsMeasureType
    ) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        // Shared across listener calls so each scroll event can cancel the stop posted by the
        // previous one.
        var fpsRunnable: Runnable? = null

        view.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            view.removeCallbacks(fpsRunnable)
            // Only a change in vertical position starts measuring and schedules the stop.
            if (scrollY != oldScrollY) {
                measureFpsUseCase.start(target)
                fpsRunnable = Runnable {
                    measureFpsUseCase.stop(target)
                    // Cleared after it runs, so the next removeCallbacks is not given a runnable
                    // that has already fired.
                    fpsRunnable = null
                }.also {
                    view.postDelayed(it, 1_000L)
                }
            }
        }
    }

    /**
     * Each tracker below passes the new and old offsets with a fixed event name; the decision
     * whether they produce an event is left to trackScroll.
     */
    fun trackInfoDetailScroll(
        scrollY: Int,
        oldScrollY: Int
    ) = analyticsEventUseCase.trackScroll(scrollY, oldScrollY, AnalyticsEvent.AnalyticsEventName.INFO_DETAIL_VERTICAL_SCROLL)

    fun trackKddiInfoScroll(
        scrollY: Int,
        oldScrollY: Int
    ) = analyticsEventUseCase.trackScroll(scrollY, oldScrollY, AnalyticsEvent.AnalyticsEventName.KDDI_INFO_SCROLL)

    fun trackRecommendScroll(
        data: RecommendPresenter.RecommendBodyScrollData,
        scrollY: Int,
        oldScrollY: Int
    ) {
        // Example: a logged-in user with data.isSuccess true gets RECOMMEND_VERTICAL_SCROLL, and a
        // logged-out user gets the YET_LOGIN name. Only an explicit isSuccess of false overrides
        // either choice with the error name.
        var eventName =
            if (manageCoachMarkUseCase.isLoggedIn()) {
                AnalyticsEvent.AnalyticsEventName.RECOMMEND_VERTICAL_SCROLL
            } else {
                AnalyticsEvent.AnalyticsEventName.RECOMMEND_YET_LOGIN_VERTICAL_SCROLL
            }

        if (data.isSuccess == false) {
            eventName = AnalyticsEvent.AnalyticsEventName.RECOMMEND_ERROR_VERTICAL_SCROLL
        }

        // While data is loading, no event is sent, whichever name was chosen.
        if (!data.isLoading) {
            analyticsEventUseCase.trackScroll(scrollY, oldScrollY, eventName)
        }
    }

    fun trackItemDetailScroll(
        scrollY: Int,
        oldScrollY: Int
    ) = analyticsEventUseCase.trackScroll(scrollY, oldScrollY, AnalyticsEvent.AnalyticsEventName.ITEM_DETAIL_CONTENT_SCROLL)

    /**
     * Sends a plain event with no scroll offsets.
     */
    fun trackLicenseScroll() =
        analyticsEventUseCase.trackEvent(AnalyticsEvent.AnalyticsEventName.LICENSE_SCROLL)

    /**
     * Follows the same two-stage lookup as DownloadErrorPresenter.showDownloadErrorDialog. It
     * shows the same hex codes and mapped message, but fragment is passed to showDialog as target
     * instead of childFragment.
     */
    fun showDownloadError(aid: String, fragment: BaseFragment?) {
        val disposable = getDownloadErrorItemUseCase.getDownloadErrorItem(aid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { pair: Pair<Int, Int> ->
                    val (errorCode, subErrorCode) = pair
                    view.context?.let {
                        val errorCodeStr = errorCode.toString(16)
                        val subErrorCodeStr = subErrorCode.toString(16)
                        val errorId = ErrorCodeMapper.mapErrorCode(errorCode, subErrorCode)
                        val messageDisposable = messageListUseCase.getDialogMessage(
                            it,
                            errorId,
                            null,
                            null,
                            errorCodeStr,
                            subErrorCodeStr,
                            null
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { dialogMessage: DialogMessage ->
                                    val dialog = DialogComponent.newInstance(
                                        "N0081",
                                        dialogMessage.messageCode,
                                        dialogMessage.messageText,
                                        messageParamData = MessageParamData(
                                            dialogMessage.messageCode ?: "",
                                            errorCodeStr,
                                            subErrorCodeStr
                                        )
                                    )
                                    view.showDialog(dialog, target = fragment)
                                },
                                { e -> LogUtils.printError(e) }
                            )

                        disposables.add(messageDisposable)
                    }
                },
                { e -> LogUtils.printError(e) }
            )
        disposables.add(disposable)
    }

    fun unlockShelf() {
        // The lock is stored first (isUnlock false, as BaseActivityPresenter.unlockShelf does), then the unlock band goes and the view is told.
        setShelfLockStatusUseCase.setShelfLock(false)
        view.resetHeader()
        view.onShelfUnlocked()
    }

    fun onDialogButtonClicked(
        messageId: Int,
        button: DialogComponent.DialogButton,
        aid: String?
    ) {
        LogUtils.logMessage("BaseFragmentPresenter#onDialogButtonClicked messageId=$messageId button=${button.name} aid=$aid")
        // With no aid, nothing happens after the log line.
        aid ?: return
        // Only the positive button of a dialog whose messageId is the download-button string id
        // starts a download; every other combination is ignored.
        if (button == DialogComponent.DialogButton.POSITIVE && messageId == R.string.dialog_button_download) {
            view.activity?.let { context ->
                val intent = Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD").apply {
                    putExtra("KEY_DL_ITEM_STATUS", DownloadItemStatus.DOWNLOADING.value)
                    putExtra("KEY_PROGRESS_RATE", 0)
                    putExtra("KEY_AID", aid)
                }
                context.sendBroadcast(intent)
                LogUtils.logMessage("BaseFragmentPresenter sendBroadcast")
                // This subscription is not kept in disposables, so clearing them on destroy does
                // not cancel it. No observeOn is set, and errors are only logged.
                downloadUseCase.addDownloadListByAids(listOf(AId(aid)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> LogUtils.printError(e) }
                    )
            }
        }
    }
}
