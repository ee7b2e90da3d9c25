package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import android.os.Build
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.service.DownloadService
import constant.NetworkType
import constant.PreferenceKeys
import app.model2.DownloadId
import app.model.DownloadItem
import app.repository.DrmLicenseApi
import app.repository.LibraryDao
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.usecase.SyncTitleSeriesUseCase
import app.util.LogUtils

class DownloadUseCase(
    private val context: Context,
    val downloaderTitleDownloadedRepository: LibraryDao,
    private val downloaderDownloadRepository: LibraryDao,
    val downloaderContentRepository: ContentRepository,
    val downloaderTitleSeriesRepository: TitleSeriesRepository,
    val downloaderRequestFilesRepository: DrmLicenseApi,
    val dLicenseSoapLite: DrmLicenseApi,
    val downloaderUserRepository: UserRepository,
    val downloadSearchRepository: SearchRepository,
    val drmLicenseRepository: DrmLicenseRepository,
    val preferenceStore: PreferenceStore,
    val networkStatus: NetworkStatus,
    private val performanceMonitoringRepository: PerformanceTracer
) {
    /**
     * Each call returns the same single instance given at construction.
     */
    class ConstantSingleCallable(private val single: jb.v_2<Pair<Boolean, DownloadItem>>) :
        () -> jb.v_2<Pair<Boolean, DownloadItem>> {
        override fun invoke(): jb.v_2<Pair<Boolean, DownloadItem>> {
            return single
        }
    }

    class IsDownloadAllowedCallable(private val preferenceStore: PreferenceStore, private val networkStatus: NetworkStatus) :
        () -> jb.v_2<Boolean> {
        override fun invoke(): jb.v_2<Boolean> {
            return jb.v_2.e { emitter: jb.w_2<Boolean> ->
                val prefBoolean = preferenceStore.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)
                val networkType = networkStatus.getNetworkType()
                // Downloading is allowed when the Wi-Fi-only preference is off, or when the
                // current network is WIFI. For example, with the preference on and a network type
                // other than WIFI, this gives false.
                emitter.b(!prefBoolean || networkType == NetworkType.WIFI)
            }
        }
    }

    class IsDownloadExistsCallable(private val downloaderDownloadRepository: LibraryDao, private val aid: AId) : () -> jb.v_2<Boolean> {
        override fun invoke(): jb.v_2<Boolean> {
            return jb.v_2.e { emitter: jb.w_2<Boolean> ->
                if (downloaderDownloadRepository.getDownloadItem(aid.value) != null) {
                    emitter.b(true)
                } else {
                    emitter.b(false)
                }
            }
        }
    }

    class IsDownloadingListExistsCallable(private val downloaderDownloadRepository: LibraryDao) : () -> jb.v_2<Boolean> {
        override fun invoke(): jb.v_2<Boolean> {
            return jb.v_2.e { emitter: jb.w_2<Boolean> ->
                emitter.b(
                    downloaderDownloadRepository.getDownloadingListItem() != null
                )
            }
        }
    }

    class GetDownloadStatusCallable(private val downloaderDownloadRepository: LibraryDao, private val aid: AId) :
        () -> jb.v_2<DownloadItem.DownloadState> {
        override fun invoke(): jb.v_2<DownloadItem.DownloadState> {
            return jb.v_2.e { emitter: jb.w_2<DownloadItem.DownloadState> ->
                val entity = downloaderDownloadRepository.getDownloadItem(aid.value)
                if (entity != null) {
                    // A null dlStatus is read as 0 before being mapped to a state.
                    var downloadStatus = DownloadItem.DownloadState.fromValue(entity.dlStatus ?: 0)
                    if (downloadStatus.isFailed) {
                        // A failure with error code 788 is reported as the normal state
                        if (entity.errCode == 788) {
                            downloadStatus = DownloadItem.DownloadState.NORMAL
                        }
                    }
                    emitter.b(downloadStatus)
                } else {
                    // An aid with no stored download entry reports NORMAL, the same as an entry
                    // that failed with 788.
                    emitter.b(DownloadItem.DownloadState.NORMAL)
                }
            }.s {
                DownloadItem.DownloadState.NORMAL
            }
        }
    }

    class DeleteDownloadListByItemCallable(
        private val libraryDao: LibraryDao,
        private val itemId: ItemId,
        private val context: Context?
    ) : () -> jb.b_2 {
        override fun invoke(): jb.b_2 {
            return jb.v_2.e<DownloadId> { emitter: jb.w_2<DownloadId> ->
                val n = libraryDao.deleteDownloadListByItem(itemId)
                // A null count from deleteDownloadListByItem is turned into a Throwable rather
                // than a DownloadId.
                if (n != null) {
                    emitter.b(DownloadId(n))
                } else {
                    emitter.c(Throwable("deleteDownloadListByItem: can not delete Item"))
                }
            }
                .g { downloadId: DownloadId ->
                    if (context != null) {
                        val intent = DownloadService.createIntent(context, downloadId.value)
                        // From API 26 (O) the service is started with startForegroundService;
                        // older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent)
                        } else {
                            context.startService(intent)
                        }
                    }
                }
                .f { e: Throwable -> LogUtils.logMessage(e.toString()) }
                .n()
                .F(ic.a_2.c())
        }
    }

    internal class ForceLocalDeAuthorizeCallable(private val drmLicenseApi: DrmLicenseApi, private val context: Context, private val firstFlag: Boolean, private val secondFlag: Boolean) :
        () -> jb.b_2 {
        override fun invoke(): jb.b_2 {
            // Both flags are passed through unchanged, in the same order.
            return drmLicenseApi.forceLocalDeAuthorize(context, firstFlag, secondFlag)
        }
    }

    internal class CompleteOnErrorHandler(private val emitter: jb.c_2) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            emitter.a()
        }
    }

    internal class DisposeOnErrorHandler(private val compositeDisposable: mb.b_2) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            compositeDisposable.d()
        }
    }

    class AddDownloadListByItemAction(
        private val itemIdList: List<ItemId>, private val itemId: ItemId?, private val downloadUseCase: DownloadUseCase
    ) : () -> jb.b_2 {
        override fun invoke(): jb.b_2 {
            LogUtils.logMessage("addDownloadListByItem itemIdList:$itemIdList, forceOpenItemId=$itemId")
            return jb.b_2.k { emitter: jb.c_2 ->
                downloadUseCase.performanceMonitoringRepository.startTraceWithDefaults(
                    "DownloadUseCase#onPermissionAllowed_1"
                )
                // addDownloadListByItem adds the whole itemIdList, and the optional itemId is
                // passed with it as the forced-open item.
                downloadUseCase.downloaderDownloadRepository.addDownloadList(itemIdList, itemId)
                    .x(ic.a_2.c())
                    .m {
                        sendDlListFragmentReload(downloadUseCase.context)
                        sendAllFragmentReload(downloadUseCase.context)
                        // The service is started only when it is not already running, so a second
                        // start request is not sent while it runs.
                        if (!DownloadService.isServiceRunning()) {
                            val intent = DownloadService.createIntent(downloadUseCase.context)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                downloadUseCase.context.startForegroundService(intent)
                            } else {
                                downloadUseCase.context.startService(intent)
                            }
                        }
                    }
                    .n { e: Throwable -> LogUtils.logMessage("addDownloadListByAid: fail") }
                    .F(ic.a_2.c())
                    .D(
                        {
                            // The success lambda and the error lambda make the same call,
                            // emitter.a(), so the outer jb.b_2 does not tell a failed add apart
                            // from a successful one.
                            emitter.a()
                        }
                    ) { throwable: Throwable? -> emitter.a() }
                // This stop call runs right after the chain above is set up, in the same block.
                downloadUseCase.performanceMonitoringRepository.stopTraceWithDefaults(
                    "DownloadUseCase#onPermissionAllowed_1"
                )
            }
        }
    }

    /**
     * Each call returns the same completable given at construction.
     */
    internal class ConstantCompletableCallable(private val completable: jb.b_2) : () -> jb.b_2 {
        override fun invoke(): jb.b_2 {
            return completable
        }
    }

    companion object {

        class AddDownloadListByAidAction(
            private val aidList: List<AId>,
            private val forceOpenAid: AId?,
            private val needSyncAidList: List<AId>?,
            private val syncTitleSeriesUseCase: SyncTitleSeriesUseCase?,
            private val libraryDao: LibraryDao,
            private val context: Context
        ) : () -> jb.b_2 {
            override fun invoke(): jb.b_2 {
                LogUtils.logMessage(
                    "addDownloadListByAid aidList:$aidList, forceOpenAid=$forceOpenAid, needSyncAidList=$needSyncAidList"
                )

                // A null needSyncAidList means the full aidList is synced. Without a sync use
                // case, jb.b_2.i() takes the place of the sync step.
                val syncTask = syncTitleSeriesUseCase?.startSyncTitleSeriesByAid(needSyncAidList ?: aidList)
                    ?: jb.b_2.i()

                return syncTask
                    .c(libraryDao.addDownloadListByAid(aidList, forceOpenAid))
                    .x(ic.a_2.c())
                    .m {
                        LogUtils.logMessage("addDownloadListByAid doOnComplete")
                        sendDlListFragmentReload(context)
                        sendAllFragmentReload(context)
                        if (!DownloadService.isServiceRunning()) {
                            val intent = DownloadService.createIntent(context)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent)
                            } else {
                                context.startService(intent)
                            }
                        }
                    }
                    .n { e: Throwable ->
                        LogUtils.logMessage("DownloadUseCase#addDownloadListByAid: doOnError $e")
                        // Every aid in the request gets an error broadcast, with null as the
                        // second argument, whatever the error type.
                        for (aid in aidList) {
                            sendDownloadErrorBroadcast(
                                context,
                                null,
                                aid.value
                            )
                        }
                    }
                    .A { e: Throwable ->
                        when (e) {
                            is ServerApiException -> {
                                // A single ServerApiException marks every aid in aidList as an
                                // error entry with that exception.
                                return@A libraryDao.addErrorDownloadListByAid(aidList, e)
                            }

                            is nb.a_2 -> {
                                val completableList = ArrayList<jb.b_2>()
                                // Each ServerApiException inside e.b() records the whole aidList
                                // again, so aidList is written once per such exception. Other
                                // throwables are skipped. If none qualify, jb.b_2.u gets an empty
                                // list.
                                for (t in e.b()) {
                                    val c: jb.b_2? = if (t is ServerApiException) {
                                        libraryDao.addErrorDownloadListByAid(
                                            aidList, t
                                        )
                                    } else {
                                        null
                                    }
                                    c?.let { completableList.add(it) }
                                }
                                return@A jb.b_2.u(completableList)
                            }

                            else -> {
                                // Any other error type is replaced by jb.b_2.i(), and no error
                                // entry is recorded.
                                return@A jb.b_2.i()
                            }
                        }
                    }
            }
        }
    }
}
