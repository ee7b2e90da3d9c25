/*
 * Tracks whether the device is on Wi-Fi from network-state broadcasts, and on each switch to Wi-Fi
 * asks DownloadUseCase to react. initialize must run first, because onReceive ignores broadcasts
 * until it has set the repositories. While the application is still starting, onReceive polls
 * every 50 ms and only then calls notifyNetworkChanged. If the Wi-Fi state looks unchanged,
 * notifyNetworkChanged rechecks it up to four more times, about a second apart.
 */
package com.lanretix.android.lismobookstore.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl.FirebaseEventSender
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.constant.NetworkType
import app.preference.PreferenceKeys
import app.repository.NetworkStatus
import app.repository.PreferenceStore
import app.util.LogUtils
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class WifiStateBroadcastReceiver : BroadcastReceiver() {
    private lateinit var networkRepository: NetworkStatus
    private lateinit var preferenceRepository: PreferenceStore
    private var firebaseEventSender: FirebaseEventSender? = null
    /**
     * Last seen Wi-Fi state. It is null until the first notification, so the first check never
     * equals it and is always recorded as a change.
     */
    private var isWifiConnected: Boolean? = null
    private var initialized = false
    /**
     * Polling subscriptions started by onReceive while the application is still starting; all of
     * them are disposed together once it has started.
     */
    private val disposables = mutableListOf<Disposable>()

    companion object

    fun initialize(networkRepository: NetworkStatus,
                   preferenceRepository: PreferenceStore,
                   firebaseEventSender: FirebaseEventSender?) {
        this.networkRepository = networkRepository
        this.preferenceRepository = preferenceRepository
        this.firebaseEventSender = firebaseEventSender
        initialized = true
    }

    @SuppressLint("CheckResult")
    fun notifyNetworkChanged(context: Context, retryCount: Int = 0) {
        // preferenceRepository is lateinit, so this throws if initialize has not run; onReceive
        // avoids that by checking initialized.
        if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)) {
            // 初回起動時には実施しない
            return
        }

        val networkType = networkRepository.getNetworkType()
        val isWifiConnect = when {
            networkType === NetworkType.WIFI -> true
            else -> false
        }

        // 状態が変わっていなくて、まだリトライ回数に余裕がある場合は再チェック
        if (isWifiConnect == isWifiConnected && retryCount < 4) {
            // retryNetworkCheck sleeps on an io thread, then posts back to the main looper with
            // retryCount + 1. Starting from 0, calls with counts 0 to 3 schedule a retry and the
            // call with 4 falls through, so one broadcast leads to at most four rechecks.
            Completable.fromAction {
                retryNetworkCheck(context, retryCount)
            }
                .subscribeOn(Schedulers.io())
                .subscribe()
            return
        }

        // 状態が変わっていない場合、および最大リトライ回数に達した場合は何もしない
        if (isWifiConnect == isWifiConnected) {
            return
        }

        // Stored before any download work, so later broadcasts and retries compare against the new
        // state.
        isWifiConnected = isWifiConnect
        LogUtils.logMessage("WifiStateReceiver#notificationNetworkChanged isWifiConnected:${isWifiConnect}")

        // Only a switch to Wi-Fi starts download work; a switch away just updates isWifiConnected.
        // onErrorComplete ends the chain quietly on errors from notifyWifiStatusChanged.
        if (isWifiConnect) {
            DownloadUseCase(context, FirebaseEventParameterRepositoryImpl(firebaseEventSender))
                .notifyWifiStatusChanged()
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {},
                    { th -> LogUtils.printError(th)
                    }
                )
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        LogUtils.logMessage( "WifiStateReceiver#onReceive" )
        val action = intent?.action ?: return

        if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION && initialized) {

            if (GarranoApplication.isInitialized()) {
                notifyNetworkChanged(context)
            } else {
                // The first tick comes after 50 ms, on the main thread, and ticks repeat until the
                // application reports it is initialized.
                val disposable = Observable.interval(50, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            if (GarranoApplication.isInitialized()) {
                                // 先に監視を解除する
                                disposables.forEach { it.dispose() }
                                notifyNetworkChanged(context)
                            }
                        },
                        { th -> LogUtils.printError(th) }
                    )
                disposables.add(disposable)
            }
        }
    }

    private fun retryNetworkCheck(context: Context, retryCount: Int) {
        // Blocks the io thread, not the main thread, for one second between checks.
        Thread.sleep(1000)
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            retryOnMainThread(context, retryCount)
        }
    }

    private fun retryOnMainThread(context: Context, retryCount: Int) {
        notifyNetworkChanged(context, retryCount + 1)
    }
}
