/*
 * Ties a BaseActivity to the shelf lock state. It shows or clears the secure header, unlocks the
 * shelf, and closes the activity when an auto-lock local broadcast arrives. It also forwards
 * scroll and screen-name analytics. registerAutoLockReceiver and unregisterAutoLockReceiver should
 * be paired, and both use the single receiver instance held here.
 */
package com.lanretix.android.lismobookstore.scene.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.model.LockStatus
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import java.math.BigDecimal
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.SetShelfLockStatusUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.AnalyticsEvent
class BaseActivityPresenter(
    private val view: BaseActivity,
    private val getShelfLockStatusUseCase: GetShelfLockStatusUseCase,
    private val setShelfLockStatusUseCase: SetShelfLockStatusUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val analyticsUseCase: AnalyticsEvent
) {
    /**
     * Finishes the activity on any matching broadcast and ignores the intent's contents.
     * AutoLockPresenter.lockShelf is the sender.
     */
    private val autoLockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            view.finish()
        }
    }

    /**
     * Lazy, so the manager is looked up only on the first register or unregister.
     */
    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(view)
    }

    fun unlockShelf() {
        // Clears the lock flag before clearing the header and marking the page ready.
        setShelfLockStatusUseCase.setShelfLock(false)
        view.clearHeader()
        view.onPageReady()
    }

    fun registerAutoLockReceiver() {
        val intentFilter = IntentFilter("ACTION_SHELF_AUTO_LOCK")

        localBroadcastManager.registerReceiver(
            autoLockReceiver,
            intentFilter
        )
    }

    /**
     * Must receive the same autoLockReceiver instance that was registered.
     */
    fun unregisterAutoLockReceiver() {
        localBroadcastManager.unregisterReceiver(autoLockReceiver)
    }

    fun refreshShelfLockState() {
        // When locked, the header is cleared. Any other status shows the secure header.
        if (getShelfLockStatusUseCase.getLockStatus() == LockStatus.Lock) {
            view.clearHeader()
        } else {
            view.setScreenSecureHeader()
        }

        // Screen analytics are sent on every refresh, whatever the lock state.
        sendScreenAnalytics()
    }

    fun bindHeaderClick() {
        view.setHeaderClickListener()
    }

    fun trackScroll(scrollAmount: BigDecimal, screenId: String) {
        analyticsUseCase.sendScrollEvent(scrollAmount, screenId)
    }

    fun sendScreenAnalytics() {
        val refTag = view.getReferenceTag()
        val pageTag = view.getPageTag()
        // Nothing is sent when the page tag is null or blank, for example "  ". The reference tag
        // is passed on unchecked.
        if (!pageTag.isNullOrBlank()) {
            firebaseAnalyticsUseCase.sendScreenName(view, refTag, pageTag)
        }
    }

}
