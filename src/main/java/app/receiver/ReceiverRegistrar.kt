/*
 * Registers and unregisters an activity's broadcast receivers in two independent groups. The
 * reader and auto-sync-finish receivers go through registerReaderReceivers and
 * unregisterReaderReceivers. The Wi-Fi state, list reload, folder-creation-failure and conditional
 * time tick receivers go through registerReceivers and unregisterReceivers or stop. Each receiver
 * is kept in a field while registered so that the same instance can later be unregistered, and the
 * field is nulled afterwards. Every registration is not exported, using the platform call on API
 * 33 and above and ContextCompat below.
 */
package app.receiver

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.receiver.AutoSyncFinishReceiver
import com.lanretix.android.lismobookstore.receiver.CreateFolderFailedBroadcastReceiver
import com.lanretix.android.lismobookstore.receiver.ListReloadBroadcastReceiver
import com.lanretix.android.lismobookstore.receiver.ReaderBroadcastReceiver
import com.lanretix.android.lismobookstore.receiver.TimeTickBroadcastReceiver
import com.lanretix.android.lismobookstore.receiver.WifiStateBroadcastReceiver
import app.preference.PrefIntKey
import app.repository.PreferenceRepository
import app.usecase.CreateReaderReceiverUseCase
import app.usecase.CreateTimeTickReceiverUseCase
import app.usecase.CreateWifiStateReceiverUseCase
import app.usecase.ItemUseCase

class ReceiverRegistrar(
    private val view: AppCompatActivity,
    private val createWifiStateReceiverUseCase: CreateWifiStateReceiverUseCase,
    private val createReaderReceiverUseCase: CreateReaderReceiverUseCase,
    private val createTimeTickReceiverUseCase: CreateTimeTickReceiverUseCase,
    private val itemUseCase: ItemUseCase,
    private val preferenceRepository: PreferenceRepository
) {
    /**
     * Each field holds the receiver currently registered for this activity, or null when it isn't;
     * unregistering relies on these being the exact registered instances.
     */
    private var wifiStateReceiver: WifiStateBroadcastReceiver? = null
    private var listReloadReceiver: ListReloadBroadcastReceiver? = null
    private var readerReceiver: ReaderBroadcastReceiver? = null
    private var timeTickReceiver: TimeTickBroadcastReceiver? = null
    private var autoSyncFinishReceiver: AutoSyncFinishReceiver? = null
    private var createFolderFailedReceiver: CreateFolderFailedBroadcastReceiver? = null

    /**
     * Each use case returns a pair of receiver and intent filter. This group isn't cleared before
     * registering, so it pairs with unregisterReaderReceivers between calls.
     */
    fun registerReaderReceivers() {
        val readerPair = createReaderReceiverUseCase.createReceiver()
        readerReceiver = readerPair.first
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(readerPair.first, readerPair.second, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(view, readerPair.first, readerPair.second, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        val syncPair = AutoSyncFinishReceiver.createReceiver()
        autoSyncFinishReceiver = syncPair.first
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(syncPair.first, syncPair.second, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(view, syncPair.first, syncPair.second, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * The null checks make a second call a no-op, since unregistering a receiver that isn't
     * registered throws IllegalArgumentException on Android.
     */
    fun unregisterReaderReceivers() {
        readerReceiver?.let {
            view.unregisterReceiver(it)
            readerReceiver = null
        }
        autoSyncFinishReceiver?.let {
            view.unregisterReceiver(it)
            autoSyncFinishReceiver = null
        }
    }

    /**
     * Unregisters only the main group; reader receivers stay registered until
     * unregisterReaderReceivers runs.
     */
    fun stop() = unregisterReceivers()

    fun registerReceivers() {
        // Clearing first keeps a repeated call from leaving earlier receivers registered and
        // unreferenced.
        unregisterReceivers()

        // The application is passed as null when it isn't a GarranoApplication.
        val wifiPair = createWifiStateReceiverUseCase.createReceiver(view.application as? GarranoApplication)
        wifiStateReceiver = wifiPair.first
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(wifiPair.first, wifiPair.second, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(view, wifiPair.first, wifiPair.second, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        listReloadReceiver = ListReloadBroadcastReceiver(itemUseCase)
        // One receiver listens for all four reload actions.
        IntentFilter().apply {
            addAction("BROADCAST_ALL_FRAGMENT_RELOAD")
            addAction("BROADCAST_READ_STATUS_UPDATE")
            addAction("BROADCAST_DLLIST_FRAGMENT_RELOAD")
            addAction("BROADCAST_TAB_RELOAD")
        }.also {
            if (Build.VERSION.SDK_INT >= 33) {
                view.registerReceiver(listReloadReceiver, it, Context.RECEIVER_NOT_EXPORTED)
            } else {
                ContextCompat.registerReceiver(view, listReloadReceiver, it, ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }

        // Listens only for the create-folder-failed dialog action.
        createFolderFailedReceiver = CreateFolderFailedBroadcastReceiver()
        val createFolderFailedFilter = IntentFilter("BROADCAST_SHOW_CREATE_FOLDER_FAILED_DIALOG")
        if (Build.VERSION.SDK_INT >= 33) {
            view.registerReceiver(createFolderFailedReceiver, createFolderFailedFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ContextCompat.registerReceiver(view, createFolderFailedReceiver, createFolderFailedFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        // The time tick receiver is only needed for users under 18
        if (preferenceRepository.getPrefInt(PrefIntKey.PREF_NAME_CORE_TOKEN_AGE) < 18) {
            // With a stored age of 17 this registers the receiver; at 18 or above timeTickReceiver
            // stays null after the earlier unregister.
            createTimeTickReceiverUseCase.createReceiver(view).let { pair ->
                timeTickReceiver = pair.first
                if (Build.VERSION.SDK_INT >= 33) {
                    view.registerReceiver(pair.first, pair.second, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    ContextCompat.registerReceiver(view, pair.first, pair.second, ContextCompat.RECEIVER_NOT_EXPORTED)
                }
            }
        }
    }

    /**
     * Covers every receiver registerReceivers may create, including the optional time tick one,
     * and leaves each field null afterwards.
     */
    fun unregisterReceivers() {
        wifiStateReceiver?.let {
            view.unregisterReceiver(it)
            wifiStateReceiver = null
        }

        listReloadReceiver?.let {
            view.unregisterReceiver(it)
            listReloadReceiver = null
        }

        createFolderFailedReceiver?.let {
            view.unregisterReceiver(it)
            createFolderFailedReceiver = null
        }

        timeTickReceiver?.let {
            view.unregisterReceiver(it)
            timeTickReceiver = null
        }
    }
}
