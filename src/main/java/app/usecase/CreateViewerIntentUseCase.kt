/*
 * Builds Intents that open ReaderJSActivity, either for a chosen book or for resuming the book
 * whose item id was last saved in preferences. createViewerIntent writes that item id and the file
 * id to preferences, joins the licences' service ids and starts a background read-history insert
 * before it fills the intent, and createRestartViewerIntent later reads the same item id back.
 * isViewerClosed and setViewerStartUpFlag share one boolean preference, so after
 * setViewerStartUpFlag the check returns false. Each public method is timed under a named trace.
 */
package app.usecase

import android.content.Intent
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.constant.ReadingStatus
import app.constant.ServiceId
import app.constant.StartStatus
import app.model.BookItem
import app.model.License
import app.model.LockStatus
import app.model.ReadHistory
import app.model.ReadHistory.ViewTypeOfBook
import app.model2.ReadId
import app.repository.IntentFactory
import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadHistoryRepository
import app.repository.StorageFileManager
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.util.Date

class CreateViewerIntentUseCase(
    private val readRepository: ReadHistoryRepository,
    private val itemRepository: ItemRepository,
    private val preferenceRepository: PreferenceStore,
    private val intentRepository: IntentFactory,
    private val fileRepository: StorageFileManager,
    private val lockStatusRepository: LockStatusStore
) {
    /**
     * A shared tracer object rather than a constructor argument, so each instance reports to the
     * same monitor.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The repository reads happen inside Single.create, so they run at subscription. The item id
     * comes from the preference that createViewerIntent writes, so a restart finds whichever book
     * was opened last.
     */
    fun createRestartViewerIntent(serviceId: String): Single<Intent> {
        return performanceMonitor.monitorSingle("CreateViewerIntentUseCase#createRestartViewerIntent") {
            Single.create { emitter: SingleEmitter<Intent> ->
                val path = preferenceRepository.getPrefLong(
                    LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID
                )
                val targetItem = itemRepository.queryItem(ItemId(path))
                // With no item for the stored id, the Single fails instead of emitting an intent.
                if (targetItem != null) {
                    val viewerIntentTmp = intentRepository.createIntentAndSetClass(
                        targetClass = ReaderJSActivity::class.java,
                    )
                    viewerIntentTmp.putExtra(
                        "path",
                        "file://" + fileRepository.convertSymbolicPathToActualPath(targetItem.filePath)
                    )
                    viewerIntentTmp.putExtra(
                        "start_status",
                        StartStatus.START_STATUS_MOVE_FIRST_PAGE.value
                    )
                    viewerIntentTmp.putExtra(
                        "select_simple_fixed_viewer",
                        preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_VIEWER_SELECT)
                    )
                    viewerIntentTmp.putExtra(
                        "file_id",
                        targetItem.fileId.value
                    )
                    viewerIntentTmp.putExtra(
                        "service_id",
                        serviceId
                    )
                    viewerIntentTmp.putExtra(
                        "core_token",
                        preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
                    )
                    viewerIntentTmp.putExtra(
                        "contents_name",
                        targetItem.contentsName
                    )
                    emitter.onSuccess(viewerIntentTmp)
                } else {
                    // A plain Throwable carrying only a message; subscribers receive it through
                    // onError.
                    emitter.onError(Throwable("reading item not found"))
                }
            }
        }
    }

    /**
     * Runs synchronously with side effects in this order: the ids are saved, the read record is
     * started, and then the intent is filled. It carries the same extras as the restart intent
     * plus the shelf lock, the item's privacy and an optional menu position.
     */
    fun createViewerIntent(
        targetItem: BookItem,
        licenseList: List<License>,
        globalMenuType: GlobalMenuType?
    ): Intent {
        performanceMonitor.startTrace("CreateViewerIntentUseCase#createViewerIntent")
        // 閲覧中書籍: the markup store saves bookmarks and highlights under this file id, and the
        // viewer's close clears both (UpdatePreferenceAfterViewerUseCase).
        preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, targetItem.itemId.value)
        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID, targetItem.fileId.value)
        // Licences whose validServiceId is null are dropped before the ids are joined.
        val serviceIds = licenseList.mapNotNull { it.validServiceId }

        var tmpServiceId = ""
        // Builds a comma-separated list of the distinct ids, e.g. ids "1", "3" and "1" give "1,3";
        // with no ids the value stays empty.
        for (serviceId in serviceIds.distinct()) {
            tmpServiceId = if (tmpServiceId.isEmpty()) {
                serviceId
            } else {
                "$tmpServiceId,$serviceId"
            }
        }
        // Returns at once because the insert runs on the io scheduler, so the intent is built
        // without waiting for the database. The same joined id string goes into both the record
        // and the "service_id" extra.
        recordReadAsync(
            targetItem = targetItem,
            licenseList = licenseList,
            serviceId = tmpServiceId,
        )
        val viewerIntent = intentRepository.createIntentAndSetClass(
            targetClass = ReaderJSActivity::class.java,
        )
        viewerIntent.putExtra(
            "path",
            "file://" + fileRepository.convertSymbolicPathToActualPath(targetItem.filePath)
        )
        viewerIntent.putExtra(
            "start_status",
            StartStatus.START_STATUS_NORMAL.value
        )
        viewerIntent.putExtra(
            "select_simple_fixed_viewer",
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_VIEWER_SELECT)
        )
        viewerIntent.putExtra(
            "file_id",
            targetItem.fileId.value
        )
        viewerIntent.putExtra(
            "service_id",
            tmpServiceId
        )
        viewerIntent.putExtra(
            "core_token",
            preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        )
        viewerIntent.putExtra(
            "contents_name",
            targetItem.contentsName
        )
        viewerIntent.putExtra(
            "is_shelf_locked",
            lockStatusRepository.getLockStatus() == LockStatus.Lock
        )
        viewerIntent.putExtra(
            "is_item_private",
            targetItem.isPrivate
        )
        // With a null menu type the "global_menu_type" key is left out entirely, not written with
        // a default.
        globalMenuType?.let {
            viewerIntent.putExtra(
                "global_menu_type",
                it.position
            )
        }

        performanceMonitor.stopTrace("CreateViewerIntentUseCase#createViewerIntent")
        return viewerIntent
    }

    /**
     * Returns the view type of the first licence whose type matches one of three service ids, so
     * order decides the outcome. For example, a subscription licence followed by a purchased one
     * gives PASS. An empty list, or one with no matching type, gives null.
     */
    fun getViewType(licenseList: List<License>): ViewTypeOfBook? {
        for (license in licenseList) {
            when (license.licenseType) {
                ServiceId.SERVICE_ID_PURCHASED -> return ViewTypeOfBook.ALACARTE
                ServiceId.SERVICE_ID_SUBSCRIPTION -> return ViewTypeOfBook.PASS
                ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION -> return ViewTypeOfBook.MAGAZINE_UNLIMITED
                else -> {}
            }
        }
        return null
    }

    /**
     * Inserts a read history record for the item in the background.
     */
    fun recordReadAsync(
        targetItem: BookItem,
        licenseList: List<License>,
        serviceId: String,
    ) {
        // The aid is the first 20 characters of the file id. File ids shorter than that are not
        // kept; an empty id is stored instead.
        val aId = if (targetItem.fileId.value.length >= 20) {
            AId(targetItem.fileId)
        } else {
            AId("")
        }
        // The session is keyed by the item's browse start time, the same key that
        // UpdateDataBaseAfterViewerUseCase looks the row up by when the viewer closes.
        val playStartDatetime = DateUtils.formatWithUnderscore(Date(targetItem.browseStartTime))
        val isRead = targetItem.readingStatus == ReadingStatus.READ
        // Without a recognised licence type, no history row is inserted at all.
        val readFileType = getViewType(licenseList) ?: return

        // The insert runs on the io scheduler and is not awaited. The subscription is not kept,
        // and a failure is only logged, so the caller never learns whether the row was written.
        Completable.fromAction {
            val history = ReadHistory(
                readId = ReadId(0),
                aId = aId,
                playStartDateTime = playStartDatetime,
                playEndDateTime = "",
                isRead = isRead,
                viewType = readFileType,
                savedServiceId = serviceId,
            )
            readRepository.insertRead(history)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                },
                { error ->
                    LogUtils.printError(error)
                }
            )
    }

    fun isViewerClosed(): Boolean {
        performanceMonitor.startTrace("CreateViewerIntentUseCase#isViewerClosed")
        // The flag is stored as "viewer starting up", so its negation is returned: a stored false,
        // or an unset flag if the default is false, counts as closed.
        val isClosed = !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_READER_DURING_STARTUP)
        performanceMonitor.stopTrace("CreateViewerIntentUseCase#isViewerClosed")
        return isClosed
    }

    fun setViewerStartUpFlag() {
        performanceMonitor.startTrace("CreateViewerIntentUseCase#turnOnViewerStartUpFlg")
        // This class only sets the flag to true; nothing here clears it again.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_READER_DURING_STARTUP, true)
        performanceMonitor.stopTrace("CreateViewerIntentUseCase#turnOnViewerStartUpFlg")
    }
}
