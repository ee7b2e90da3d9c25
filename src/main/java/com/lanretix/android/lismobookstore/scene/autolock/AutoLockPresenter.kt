/*
 * Locks the shelf automatically when the screen turns off or the whole app process moves to the
 * background. It also switches the activity's secure screen on or off from the lock status stream.
 * startObserving registers the screen receiver, subscribes to the status stream and adds the
 * process lifecycle observer. stopObserving undoes all three, so the two calls should be paired on
 * the same ShelfActivity.
 */
package com.lanretix.android.lismobookstore.scene.autolock

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.receiver.ScreenStateBroadcastReceiver
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.model.LockStatus
import app.usecase.AutoLockUseCase
import app.usecase.CreateScreenStateReceiverUseCase
import app.util.LogUtils
import inputcategory.callbacks.StateCallback

class AutoLockPresenter(
    private val view: ShelfActivity,
    private val autoLockUseCase: AutoLockUseCase,
    private val createScreenStateReceiverUseCase: CreateScreenStateReceiverUseCase,
): StateCallback, DefaultLifecycleObserver {

    /**
     * Kept so the same instance can be unregistered later. It is null while no receiver is
     * registered.
     */
    private var screenStateReceiver: ScreenStateBroadcastReceiver? = null
    private val disposables = CompositeDisposable()

    /**
     * When false, lockShelf does nothing, so screen-off and app pause events no longer lock the
     * shelf.
     */
    var enabled = true

    fun startObserving() {
        val (receiver, intentFilter) = createScreenStateReceiverUseCase.createReceiver()

        screenStateReceiver = receiver

        // From API 33 the call takes an export flag, and this receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(screenStateReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            view.registerReceiver(screenStateReceiver, intentFilter)
        }

        screenStateReceiver?.listener = this

        val disposable = autoLockUseCase.observeLockStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status other than Lock turns the secure screen on. Lock turns it off.
                if (it != LockStatus.Lock) {
                    view.enableSecureScreen()
                } else {
                    view.disableSecureScreen()
                }
            }, {
                LogUtils.printError(it!!)
            })

        disposables.add(disposable)

        // Applies the current status once at start, whether or not the stream emits immediately.
        if (autoLockUseCase.isLocked().not()) {
            view.enableSecureScreen()
        }

        // Observes the process rather than the activity, so onPause here fires when the app as a
        // whole moves to the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun stopObserving() {
        // Removed first, so a process pause during teardown can no longer reach lockShelf.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        unregisterScreenStateReceiver()
        // Unlike dispose, clear leaves the container usable if startObserving runs again.
        disposables.clear()
    }

    fun unregisterScreenStateReceiver() {
        // The null check turns repeated calls into no-ops.
        screenStateReceiver?.let {
            view.unregisterReceiver(it)
            screenStateReceiver = null
        }
    }

    fun lockShelf() {
        // Skips when already locked or when disabled. As a result, repeated screen-off or pause
        // events lock and broadcast only once.
        if (!autoLockUseCase.isLocked() && enabled) {
            autoLockUseCase.setLockStatus(LockStatus.Lock)
            view.apply {
                closeDrawer()
                clearGlobalMenu()
                markGlobalMenuSelected(GlobalMenuType.Shelf)
                updateGlobalMenu(GlobalMenuType.Shelf, true)
            }
            // BaseActivityPresenter's receiver answers this local broadcast by finishing its
            // activity.
            LocalBroadcastManager.getInstance(view)
                .sendBroadcast(Intent("ACTION_SHELF_AUTO_LOCK"))
        }
    }

    // Screen state callback from the receiver: locks the shelf
    override fun onScreenOff() {
        lockShelf()
    }

    override fun onScreenOn() { }

    override fun onPause(owner: LifecycleOwner) {
        lockShelf()
    }
}
