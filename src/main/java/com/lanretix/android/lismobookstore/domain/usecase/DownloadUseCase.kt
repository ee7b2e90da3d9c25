/*
 * Queues, cancels and runs book downloads, and answers status questions about the download list,
 * mostly as RxJava Completables and Singles. Instance methods use the constructor's repositories,
 * while the companion DownloadHelper offers the same kind of helpers with their own default
 * repositories, so code without a DownloadUseCase can call them. Many small nested classes
 * implement Kotlin function types so they can be passed as the method argument of the
 * PerformanceTracer monitor calls. After the list changes, the code broadcasts reload intents and
 * starts DownloadService, as a foreground service on Android O and later. Cancelling an entry with
 * dlStatus 1 goes through the service by a cancel intent; any other status is cleaned up directly
 * in the database.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import app.constant.ContentDirectory
import app.constant.DownloadMode
import app.model.DownloadItem
import app.model2.DownloadId
import app.repository.CoverImageCache
import app.repository.DownloaderRepository
import app.repository.DownloadResult
import app.repository.DrmController
import app.repository.DrmLicenseApi
import app.repository.ItemRepository
import app.repository.LibraryDao
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.usecase.AuthorizeUseCase
import app.usecase.DeAuthorizeUseCase
import app.usecase.DownloadItemStatus
import app.usecase.IsDrmActivatedUseCase
import app.usecase.SyncTitleSeriesUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderAuthorizeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderFileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadProgressListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.service.DownloadService
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import app.constant.NetworkType
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.exceptions.CompositeException

/**
 * Default arguments are evaluated in order, so isDrmActivatedUseCase and authorizeUseCase are
 * built on whatever drmRepository was passed, and drmLicenseFileDirPath joins the app's data
 * directory with the content-file directory path. Passing a test double for drmRepository
 * therefore also reaches those two use cases unless they are passed too. The fields are public
 * vals because helper classes such as AddDownloadListByItemAction reach them through the
 * DownloadUseCase instance they are given.
 */
class DownloadUseCase(
    val context: Context,
    val firebaseParam: FirebaseEventParameterRepositoryImpl,
    val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl,
    val networkRepository: NetworkStatus = NetworkRepositoryImpl,
    val downloaderDownloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
    val downloaderRepository: DownloaderRepository = DownloaderRepositoryImpl(context),
    val downloaderFileRepository: CoverImageCache = DownloaderFileRepositoryImpl,
    val drmRepository: DrmController = DrmRepositoryImpl,
    val itemRepository: ItemRepository = ItemRepositoryImpl,
    val isDrmActivatedUseCase: IsDrmActivatedUseCase = IsDrmActivatedUseCase(drmRepository),
    val syncTitleSeriesUseCase: SyncTitleSeriesUseCase = SyncTitleSeriesUseCase(firebaseParam),
    val authorizeUseCase: AuthorizeUseCase = AuthorizeUseCase(
        drmRepository,
        ApiAuthorizationFunctionRepositoryImpl,
        DeAuthorizeUseCase(
            drmRepository,
            ApiAuthorizationFunctionRepositoryImpl,
            FileRepositoryImpl,
            LOLaUserAuthorizationRepositoryImpl,
            firebaseParam
        ),
        firebaseParam
    ),
    val drmLicenseFileDirPath: String = context.applicationInfo.dataDir + ContentDirectory.CONTENTFILE_STR_DIR.path,
    val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
) {
    /**
     * Adapts an already built Single to the () -> Single function type, handing back the same
     * instance on every call, so checkDownloadingState can pass it to monitorSingle.
     */
    class ConstantSingleCallable(private val single: Single<Pair<Boolean, DownloadItem?>>) :
        () -> Single<Pair<Boolean, DownloadItem?>> {
        override fun invoke(): Single<Pair<Boolean, DownloadItem?>> {
            return single
        }
    }

    /**
     * Both the preference and the network type are read inside Single.create, so each subscription
     * sees their values at that moment rather than when the callable was built.
     */
    class IsDownloadAllowedCallable(private val preferenceStore: PreferenceStore, private val networkStatus: NetworkStatus) :
        () -> Single<Boolean> {
        override fun invoke(): Single<Boolean> {
            return Single.create { emitter: SingleEmitter<Boolean> ->
                val prefBoolean = preferenceStore.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)
                val networkType = networkStatus.getNetworkType()
                // With the Wi-Fi-only preference true and NetworkType.WIFI the result is !true ||
                // true = true; with the preference true on any other network it is false; with the
                // preference false it is true on every network.
                emitter.onSuccess(!prefBoolean || networkType == NetworkType.WIFI)
            }
        }
    }

    /**
     * Resolves true when the download list has an entry for the aid; the DAO lookup runs anew on
     * each subscription.
     */
    class IsDownloadExistsCallable(private val downloaderDownloadRepository: LibraryDao, private val aid: AId) : () -> Single<Boolean> {
        override fun invoke(): Single<Boolean> {
            return Single.create { emitter: SingleEmitter<Boolean> ->
                if (downloaderDownloadRepository.getDownloadItem(aid.value) != null) {
                    emitter.onSuccess(true)
                } else {
                    emitter.onSuccess(false)
                }
            }
        }
    }

    /**
     * Resolves true when the DAO reports an entry that is currently downloading, false when it
     * returns null.
     */
    class IsDownloadingListExistsCallable(private val downloaderDownloadRepository: LibraryDao) : () -> Single<Boolean> {
        override fun invoke(): Single<Boolean> {
            return Single.create { emitter: SingleEmitter<Boolean> ->
                emitter.onSuccess(
                    downloaderDownloadRepository.getDownloadingListItem() != null
                )
            }
        }
    }

    class GetDownloadStatusCallable(private val downloaderDownloadRepository: LibraryDao, private val aid: AId) :
        () -> Single<DownloadItem.DownloadState> {
        override fun invoke(): Single<DownloadItem.DownloadState> {
            return Single.create { emitter: SingleEmitter<DownloadItem.DownloadState> ->
                val entity = downloaderDownloadRepository.getDownloadItem(aid.value)
                if (entity != null) {
                    // A null dlStatus is mapped through fromValue(0), so a row with no status is
                    // treated like status 0.
                    var downloadStatus = DownloadItem.DownloadState.fromValue(entity.dlStatus ?: 0)
                    if (downloadStatus.isFailed()) {
                        // A failure with error code 788 is reported as the normal state
                        if (entity.errCode == 788) {
                            downloadStatus = DownloadItem.DownloadState.NORMAL
                        }
                    }
                    emitter.onSuccess(downloadStatus)
                } else {
                    emitter.onSuccess(DownloadItem.DownloadState.NORMAL)
                }
            }.onErrorReturn {
                DownloadItem.DownloadState.NORMAL
            }
        }
    }

    /**
     * Deletes the download-list rows of one item, then tells DownloadService about the removed
     * download id; a null context skips the service start but not the deletion. The whole chain
     * runs on the io scheduler.
     */
    class DeleteDownloadListByItemCallable(
        private val libraryDao: LibraryDao,
        private val itemId: ItemId,
        private val context: Context?
    ) : () -> Completable {
        override fun invoke(): Completable {
            return Single.create<DownloadId> { emitter: SingleEmitter<DownloadId> ->
                val n = libraryDao.deleteDownloadListByItem(itemId)
                if (n != null) {
                    emitter.onSuccess(DownloadId(n))
                } else {
                    emitter.onError(Throwable("deleteDownloadListByItem: can not delete Item"))
                }
            }
                .doOnSuccess { downloadId: DownloadId ->
                    if (context != null) {
                        // The intent carries the id of the removed download, which lets the
                        // service tell which download to drop.
                        val intent = DownloadService.createIntent(context, downloadId.value)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent)
                        } else {
                            context.startService(intent)
                        }
                    }
                }
                .doOnError { e: Throwable -> LogUtils.logMessage(e.toString()) }
                .ignoreElement()
                .subscribeOn(Schedulers.io())
        }
    }

    internal class ForceLocalDeAuthorizeCallable(private val drmLicenseApi: DrmLicenseApi, private val context: Context, private val firstFlag: Boolean, private val secondFlag: Boolean) :
        () -> Completable {
        override fun invoke(): Completable {
            // forceDeauthorizeLocal passes isStopDownload as the first flag and
            // shouldReInitializing as the second, in that order.
            return drmLicenseApi.forceLocalDeAuthorize(context, firstFlag, secondFlag)
        }
    }

    internal class CompleteOnErrorHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // The throwable is discarded and the emitter completes, so the failure never reaches
            // that emitter's subscriber.
            emitter.onComplete()
        }
    }

    internal class DisposeOnErrorHandler(private val compositeDisposable: CompositeDisposable) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // Disposes the whole composite on error; addErrorDownloadList also disposes it on
            // success, so the composite is released on both outcomes.
            compositeDisposable.dispose()
        }
    }

    /**
     * When subscribed, adds the item ids to the download list, refreshes the list screens, starts
     * DownloadService if it is not running and then completes the outer Completable.
     */
    class AddDownloadListByItemAction(
        private val itemIdList: List<ItemId>, private val itemId: ItemId?, private val downloadUseCase: DownloadUseCase
    ) : () -> Completable {
        override fun invoke(): Completable {
            LogUtils.logMessage("addDownloadListByItem itemIdList:$itemIdList, forceOpenItemId=$itemId")
            return Completable.create { emitter: CompletableEmitter ->
                downloadUseCase.performanceMonitoringRepository.startTrace(
                    "DownloadUseCase#onPermissionAllowed_1"
                )
                // The reload broadcasts and the service start run in doOnComplete, before the
                // outer emitter completes, so a subscriber of the returned Completable sees
                // completion only after the service start was requested.
                downloadUseCase.downloaderDownloadRepository.addDownloadList(itemIdList, itemId)
                    .observeOn(Schedulers.io())
                    .doOnComplete {
                        sendDlListFragmentReload(downloadUseCase.context)
                        sendAllFragmentReload(downloadUseCase.context)
                        // The start intent is sent only when the service is not already running;
                        // the DAO add has already happened either way.
                        if (!DownloadService.isServiceRunning()) {
                            val intent = DownloadService.createIntent(downloadUseCase.context)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                downloadUseCase.context.startForegroundService(intent)
                            } else {
                                downloadUseCase.context.startService(intent)
                            }
                        }
                    }
                    .doOnError { e: Throwable -> LogUtils.logMessage("addDownloadListByAid: fail") }
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        {
                            // Completion is forwarded to the outer Completable, and an error from the
                            // add is passed on to it as an error.
                            emitter.onComplete()
                        }
                    ) { throwable: Throwable -> emitter.onError(throwable) }
                downloadUseCase.performanceMonitoringRepository.stopTrace(
                    "DownloadUseCase#onPermissionAllowed_1"
                )
            }
        }
    }

    /**
     * Returns the same prebuilt Completable on every call, for APIs that expect a () ->
     * Completable.
     */
    internal class ConstantCompletableCallable(private val completable: Completable) : () -> Completable {
        override fun invoke(): Completable {
            return completable
        }
    }

    /**
     * Builds the queueing chain through DownloadHelper.addDownloadList and relays its completion
     * or error to the outer emitter; the disposable from subscribe is not kept, which is why
     * CheckResult is suppressed. The outer Completable is then passed to monitorCompletable by a
     * lambda that returns it unchanged.
     */
    @SuppressLint("CheckResult")
    fun startDownload(
        aidList: List<AId>, forceOpenAid: AId?, isNeedSync: Boolean, needSyncAidList: List<AId>?
    ): Completable {
        return Completable.create { emitter ->
            performanceMonitoringRepository.startTrace("DownloadUseCase#onPermissionAllowed_2")
            // With isNeedSync false the sync use case is passed as null, so
            // AddDownloadListByAidAction uses Completable.complete() for the sync step and
            // needSyncAidList then has no effect.
            DownloadHelper.addDownloadList(
                context = context,
                aidList = aidList,
                forceOpenAid = forceOpenAid,
                syncTitleSeriesUseCase = if (isNeedSync) syncTitleSeriesUseCase else null,
                needSyncAidList = needSyncAidList,
                downloadRepository = downloaderDownloadRepository,
                performanceMonitoringRepository = performanceMonitoringRepository
            )
                .subscribeOn(Schedulers.io()).subscribe({
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                })
            performanceMonitoringRepository.stopTrace("DownloadUseCase#onPermissionAllowed_2")
        }
            .let { completable ->
                performanceMonitoringRepository.monitorCompletable("ダウンロード開始") { completable }
            }
    }

    @SuppressLint("CheckResult")
    fun addDownloadListByItemIds(
        itemIdList: List<ItemId>, forceOpenItemId: ItemId? = null
    ): Completable {
        // The work is done by AddDownloadListByItemAction. This method only wraps it in a trace.
        return performanceMonitoringRepository.monitorCompletable(
            "DownloadUseCase#addDownloadList_1",
            method = AddDownloadListByItemAction(itemIdList, forceOpenItemId, this)
        )
    }

    /**
     * Queries the item table for rows whose aid is in aidList, then hands those rows to
     * ItemIdFilterFunction together with the original aidList, this use case and forceOpenAid,
     * which produces the Completable for the step after the database check.
     */
    fun addDownloadListByAids(aidList: List<AId>, forceOpenAid: AId? = null): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "DownloadUseCase#addDownloadListAfterDbCheck"
        ) {
            itemRepository.queryAidMatchItemList(
                aidList.map { it.value }
            ).flatMapCompletable(
                ItemIdFilterFunction(aidList, this, forceOpenAid)
            )
        }
    }

    /**
     * Chooses between two cancel paths by dlStatus: with 1, the service is asked to cancel by id;
     * with any other value, including null, the entry is removed here. Errors are logged and then
     * dropped by onErrorComplete, so callers always see completion.
     */
    fun cancelDownloadEntity(download: DownloadListEntity
    ): Completable {
        return Single.create<Pair<DownloadId?, Boolean>> { emitter ->
            if (download.dlStatus != 1) {
                // For a non-1 status the item's downloadStatus is set to 1 and saved, then its
                // list row and its cached download data for the aid are deleted, in that order; a
                // null itemId or downloadId throws inside create, which ends as a silent
                // completion.
                downloaderDownloadRepository.getItem(ItemId(download.itemId!!)).also {
                    it.downloadStatus = 1
                    downloaderDownloadRepository.updateItem(it)
                    downloaderDownloadRepository.deleteDownLoadListById(DownloadId(download.downloadId!!))
                    downloaderFileRepository.deleteDownloadCache(it.aid)
                }
                emitter.onSuccess(Pair(null, false))
            } else {
                // A null downloadId gives a null first value, so the cancel intent is then built
                // with a null id.
                emitter.onSuccess(Pair(download.downloadId?.let { DownloadId(it) }, true))
            }
        }
            .doOnSuccess { pair ->
                LogUtils.logMessage("DownloadUseCase#cancelDownload doOnSuccess pair:$pair")
                // second is true only on the dlStatus 1 path, so the service is contacted only for
                // that case.
                if (pair.second) {
                    val intent = DownloadService.createCancelIntent(context, pair.first?.value)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent)
                    } else {
                        context.startService(intent)
                    }
                }
            }.doOnError { CancelDownloadErrorLogger(it) }
            .ignoreElement()
            .onErrorComplete()
    }

    /* id 指定でのダウンロードキャンセル処理 */
    fun cancelDownload(downloadId: DownloadId): Completable {
        LogUtils.logMessage("DownloadUseCase#cancelDownload downloadId:$downloadId")
        return performanceMonitoringRepository.monitorCompletable("ダウンロードキャンセル") {
            cancelById(downloadId)
        }
    }

    /**
     * A missing list entry ends in NoDownloadItemException; unlike errors inside
     * cancelDownloadEntity, this one is not swallowed and reaches the subscriber. The lookup runs
     * on the io scheduler.
     */
    fun cancelById(downloadId: DownloadId): Completable {
        return Single.create<DownloadListEntity> { emitter ->
            val downloadItem = downloaderDownloadRepository.getDownloadItem(downloadId)
            if (downloadItem != null) {
                emitter.onSuccess(downloadItem)
            } else {
                emitter.onError(NoDownloadItemException())
            }
        }.flatMapCompletable {
            cancelDownloadEntity(it)
        }.subscribeOn(Schedulers.io())
    }

    fun executeDownload(
        retryCount: Int,
        alreadyDrmActivated: Boolean,
        doOnSuccess: (Pair<DownloadMode, DownloadInfo>) -> Unit,
        listener: DownloadProgressListener.ProgressListener,
        current: Date,
        activity: Activity,
        timeout: Long = 20000L
    ): Single<DownloadResult> {
        // The call is recorded when executeDownload is called, not when the returned Single is
        // subscribed, so resubscribing does not record it again.
        firebaseParam.setCallMethod("DownloadUseCase", "executeDownload", 135)
        // Every argument, plus this use case, goes into PrepareDownloadSupplier, which
        // monitorSingle receives as the function that supplies the Single.
        return PrepareDownloadSupplier(
            retryCount,
            alreadyDrmActivated,
            this,
            doOnSuccess,
            listener,
            current,
            activity,
            timeout
        ).let {
            performanceMonitoringRepository.monitorSingle("DownloadUseCase#executeDownload", method = it)
        }
    }

    fun executeDownloadInfo(
        isNeedDownload: DownloadMode, info: DownloadInfo,
        listener: DownloadProgressListener.ProgressListener, current: Date,
    ): Single<DownloadResult> {
        LogUtils.logMessage("DownloadUseCase#executeDownload isNeedDownload=$isNeedDownload, info=$info, current:$current")
        // Any failure to load the pair, whether no list entry or no item, is replaced by a
        // DownloadFailedException, so the original cause does not reach the subscriber.
        return fetchDownloadPair(info.downloadId).onErrorResumeNext { _: Throwable ->
            val forceOpenItemId = downloaderDownloadRepository.forceOpenItemId
            // Both values are read when the failure happens, so they reflect the download list at
            // that moment.
            val hasDownloadItem = downloaderDownloadRepository.getNextDownloadItem() != null
            Single.error<Pair<DownloadListEntity, ItemEntity>>(
                DownloadFailedException(
                    true, forceOpenItemId, hasDownloadItem, ItemId(
                        info.item.itemId!!.toLong()
                    ), info.item, false
                )
            )
        }.flatMap(
            DownloadOrLicenseUpdateFlow(
                isNeedDownload, this, info, listener, current
            )
        )
    }

    /**
     * With a downloadId this loads that exact entry; with null it takes the next entry from
     * getNextDownloadItem. No entry gives NoDownloadItemException. The item row is then loaded by
     * the entry's itemId, errors from that load go through NoItemErrorMapper, and PairWithItem
     * combines entry and item.
     */
    fun fetchDownloadPair(downloadId: DownloadId? = null): Single<Pair<DownloadListEntity, ItemEntity>> =
        Single.create<DownloadListEntity> { emitter ->
            /* DB の download_list からレコードを取り出す */
            val list = if (downloadId != null) {
                downloaderDownloadRepository.getDownloadItem(downloadId)
            } else {
                downloaderDownloadRepository.getNextDownloadItem()
            }
            // The elvis branch runs only when list is null, because onSuccess returns Unit, which
            // is not null, after a successful emit.
            list?.let(emitter::onSuccess)
                ?: emitter.onError(NoDownloadItemException())
        }
            .flatMap { download ->
                /* DB の item からレコードを取り出す */
                Single.create<ItemEntity> { emitter ->
                    emitter.onSuccess(downloaderDownloadRepository.getItem(ItemId(download.itemId!!)))
                }.onErrorResumeNext(NoItemErrorMapper(this, download)
                ).map(PairWithItem(download)
                )
            }

    /**
     * Carries whether a progress display is needed along with the failure.
     */
    class ProgressRequiredException(val needShowProgress: Boolean) : Exception()

    /**
     * Raised by cancelById and fetchDownloadPair when no download-list entry matches.
     */
    class NoDownloadItemException : Exception()

    /**
     * Carries the item (which may be null) and whether a force-open id was set.
     */
    class NotDownloadableItemException(val item: ItemEntity?, val hasForceOpenId: Boolean) : Exception()

    /**
     * Both fields have defaults: a null item and a resultCode of 2.
     */
    class DownloadResultException(
        val currentItem: ItemEntity? = null,
        val resultCode: Int = 2
    ) : Exception()

    /**
     * Carries the same retryCount and alreadyDrmActivated values that executeDownload accepts,
     * together with the item concerned.
     */
    class DrmActivationException(
        val retryCount: Int,
        val alreadyDrmActivated: Boolean,
        val item: ItemEntity
    ) : Exception()

    /**
     * Helpers usable without a DownloadUseCase instance; each takes its repositories as parameters
     * that default to the singleton implementations, and the instance methods call them through
     * the DownloadHelper name.
     */
    companion object DownloadHelper {
        /**
         * When invoked, syncs the title series, adds the aids to the download list, then refreshes
         * screens and starts the service. On failure it broadcasts an error for each aid and
         * records error entries for ServerApiException failures.
         */
        class AddDownloadListByAidAction(
            private val aidList: List<AId>,
            private val forceOpenAid: AId?,
            private val needSyncAidList: List<AId>?,
            private val syncTitleSeriesUseCase: SyncTitleSeriesUseCase?,
            private val libraryDao: LibraryDao,
            private val context: Context
        ) : () -> Completable {
            override fun invoke(): Completable {
                LogUtils.logMessage(
                    "addDownloadListByAid aidList:$aidList, forceOpenAid=$forceOpenAid, needSyncAidList=$needSyncAidList"
                )

                // A null needSyncAidList means the full aidList is synced. Without a sync use
                // case, Completable.complete() takes the place of the sync step.
                val syncTask = syncTitleSeriesUseCase?.startSyncTitleSeriesByAid(needSyncAidList ?: aidList)
                    ?: Completable.complete()

                // andThen makes the add wait for the sync; if the sync fails, the add never runs
                // and the error goes straight to doOnError and onErrorResumeNext.
                return syncTask
                    .andThen(libraryDao.addDownloadListByAid(aidList, forceOpenAid))
                    .observeOn(Schedulers.io())
                    .doOnComplete {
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
                    .doOnError { e: Throwable ->
                        LogUtils.logMessage("DownloadUseCase#addDownloadListByAid: doOnError $e")
                        // One error broadcast is sent per aid with a null itemId, so each intent
                        // carries only the status and aid extras.
                        for (aid in aidList) {
                            sendDownloadErrorBroadcast(
                                context,
                                null,
                                aid.value
                            )
                        }
                    }
                    .onErrorResumeNext { e: Throwable ->
                        when (e) {
                            is ServerApiException -> {
                                // The returned Completable is the recording of error entries, so
                                // the caller sees completion or the recording's own error instead
                                // of the ServerApiException.
                                return@onErrorResumeNext libraryDao.addErrorDownloadListByAid(aidList, e)
                            }

                            is CompositeException -> {
                                val completableList = ArrayList<Completable>()
                                // Each ServerApiException inside e.exceptions records the whole aidList
                                // again, so aidList is written once per such exception. Other
                                // throwables are skipped. If none qualify, Completable.merge gets an empty
                                // list.
                                for (t in e.exceptions) {
                                    val c: Completable? = if (t is ServerApiException) {
                                        libraryDao.addErrorDownloadListByAid(
                                            aidList, t
                                        )
                                    } else {
                                        null
                                    }
                                    c?.let { completableList.add(it) }
                                }
                                // When no ServerApiException was found, merge receives an empty
                                // list and completes at once.
                                return@onErrorResumeNext Completable.merge(completableList)
                            }

                            else -> {
                                // Any other error type is replaced by Completable.complete(), and no error
                                // entry is recorded.
                                return@onErrorResumeNext Completable.complete()
                            }
                        }
                    }
            }
        }
    

        /**
         * Sends a broadcast with no extras asking all fragments to reload.
         */
        fun sendAllFragmentReload(context: Context) {
            context.sendBroadcast(Intent("BROADCAST_ALL_FRAGMENT_RELOAD"))
        }

        fun sendDlListFragmentReload(context: Context) {
            context.sendBroadcast(Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD"))
        }

        /**
         * Uses the same action as sendDlListFragmentReload but adds an ERROR status extra; itemId
         * and aid are added only when non-null, so a call with a null itemId and an aid puts only
         * the status and aid extras.
         */
        fun sendDownloadErrorBroadcast(context: Context, itemId: Long?, aid: String?) {
            val intent = Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD")
            intent.putExtra("KEY_DL_ITEM_STATUS", DownloadItemStatus.ERROR.value)
            itemId?.let { intent.putExtra("KEY_ITEM_ID", it) }
            aid?.let { intent.putExtra("KEY_AID", it) }
            context.sendBroadcast(intent) // Broadcast送信
        }

        /* ダウンロードリストの追加 */
        fun addDownloadList(
            context: Context, aidList: List<AId>, forceOpenAid: AId? = null,
            syncTitleSeriesUseCase: SyncTitleSeriesUseCase? = null,
            needSyncAidList: List<AId>? = null,
            downloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            preferenceRepository: PreferenceStore = PreferenceRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Completable {
            return AddDownloadListByAidAction(
                aidList,
                forceOpenAid,
                needSyncAidList,
                syncTitleSeriesUseCase,
                downloadRepository,
                context
            ).let {
                performanceMonitoringRepository.monitorCompletable(
                    "DownloadUseCase#addDownloadList_3", method = it
                )
            }
        }

        /**
         * Subscribes at once and returns nothing, so the caller cannot observe the outcome; the
         * composite is disposed on completion and on error alike.
         */
        fun addErrorDownloadList(
            aidList: List<AId>,
            exception: ServerApiException,
            downloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl
        ) {
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                downloadRepository.addErrorDownloadListByAid(aidList, exception).subscribe({
                    compositeDisposable.dispose()
                }, DisposeOnErrorHandler(compositeDisposable)
                )
            )
        }

        /* ダウンロード全てキャンセル */
        fun cancelAllDownloads(
            context: Context,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ) {
            performanceMonitoringRepository.startTrace("DownloadUseCase#cancelDownloadAll")
            context.sendBroadcast(Intent("BROADCAST_DL_ABORT_ALL"))
            performanceMonitoringRepository.stopTrace("DownloadUseCase#cancelDownloadAll")
        }

        /**
         * A null context deletes the rows but sends no service intent; see
         * DeleteDownloadListByItemCallable.
         */
        fun deleteDownloadByItem(
            context: Context? = null,
            itemId: ItemId,
            downloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Completable {
            return DeleteDownloadListByItemCallable(
                downloadRepository,
                itemId,
                context
            ).let {
                performanceMonitoringRepository.monitorCompletable(
                    "DownloadUseCase#deleteDownloadListByItem", method = it
                )
            }
        }

        /**
         * Wraps the repository's forceLocalDeAuthorize call in monitorCompletable; nothing runs
         * until the result is subscribed.
         */
        fun forceDeauthorizeLocal(
            context: Context, isStopDownload: Boolean,
            shouldReInitializing: Boolean,
            downloaderAuthorizeRepository: DrmLicenseApi = DownloaderAuthorizeRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Completable {
            return performanceMonitoringRepository.monitorCompletable(
                "DownloadUseCase#forceLocalDeAuthorize",
                method = ForceLocalDeAuthorizeCallable(
                    downloaderAuthorizeRepository,
                    context,
                    isStopDownload,
                    shouldReInitializing
                )
            )
        }

        /**
         * Resolves to the entry's state, NORMAL when there is no entry, or NORMAL on any lookup
         * error.
         */
        fun getDownloadState(
            aid: AId,
            downloaderDownloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Single<DownloadItem.DownloadState> {
            return performanceMonitoringRepository.monitorSingle(
                "ダウンロード実施中判定",
                method = GetDownloadStatusCallable(downloaderDownloadRepository, aid)
            )
        }

        /**
         * Resolves true when a download-list entry exists for the aid.
         */
        fun isDownloadContains(
            aid: AId, downloaderDownloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Single<Boolean> {
            return performanceMonitoringRepository.monitorSingle(
                "DownloadUseCase#isDownloadContains", method = IsDownloadExistsCallable(
                    downloaderDownloadRepository, aid
                )
            )
        }

        /**
         * Resolves whether downloading is allowed now under the Wi-Fi-only preference.
         */
        fun isDownloadableWiFi(
            preferenceRepository: PreferenceStore = PreferenceRepositoryImpl,
            networkRepository: NetworkStatus = NetworkRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Single<Boolean> {
            return performanceMonitoringRepository.monitorSingle(
                "DownloadUseCase#isDownloadableWiFiStatus", method = IsDownloadAllowedCallable(
                    preferenceRepository,
                    networkRepository
                )
            )
        }

        /**
         * Resolves (true, entry) only when the currently downloading entry has this aid; a
         * different aid or no such entry gives (false, null). The Single is built here, but the
         * DAO read runs only on subscription.
         */
        fun checkDownloadingState(
            aid: AId,
            downloaderDownloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Single<Pair<Boolean, DownloadItem?>> {
            val itemExists = Single.create<Pair<Boolean, DownloadItem?>> { emitter ->
                val dbItem: DownloadItem? = downloaderDownloadRepository.getDownloadingListItem()
                dbItem?.let {
                    if (AId(it.aid) == aid) {
                        emitter.onSuccess(Pair(true, it))
                        return@create
                    }
                }
                emitter.onSuccess(Pair(false, null))
            }
            return itemExists.let {
                performanceMonitoringRepository.monitorSingle(
                    "ダウンロード実施中判定", method = ConstantSingleCallable(it)
                )
            }
        }

        /**
         * Resolves true when any entry is currently downloading.
         */
        fun isDownloading(
            downloaderDownloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
            performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
        ): Single<Boolean> {
            return performanceMonitoringRepository.monitorSingle(
                "DownloadUseCase#isDownloading_2", method = IsDownloadingListExistsCallable(
                    downloaderDownloadRepository
                )
            )
        }
    }

    fun getDeviceId(): String {
        performanceMonitoringRepository.startTrace("DownloadUseCase#getDeviceId")
        // stopTrace runs in also, after the DRM manager returns the id.
        return drmRepository.getDrmManagerDeviceId().also {
            performanceMonitoringRepository.stopTrace("DownloadUseCase#getDeviceId")
        }
    }

    /* 待ち状態のダウンロードリスト取得 */
    fun getStatusWaitDownloadList(): Single<List<DownloadListEntity>> {
        // Keeps only entries whose dlStatus equals the WAIT value; a null list from the DAO gives
        // an empty list instead of an error.
        return performanceMonitoringRepository.monitorSingle(
            "DownloadUseCase#getStatusWaitDownloadList"
        ) {
            Single.create<List<DownloadListEntity>> { emitter ->
                val downloadItemList = downloaderDownloadRepository.getDownloadItemList()
                if (downloadItemList != null) {
                    emitter.onSuccess(downloadItemList.filter { it.dlStatus == DownloadStatus.WAIT.value })
                } else {
                    emitter.onSuccess(emptyList())
                }
            }
        }
    }

    fun notifyWifiStatusChanged(): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "DownloadUseCase#notifyWifiStatusChanged"
        ) {
            // The Wi-Fi check is resolved with blockingGet when the supplier runs, and its result
            // picks which Completable is built.
            DownloadHelper.isDownloadableWiFi(preferenceRepository, networkRepository, performanceMonitoringRepository
            ).blockingGet()!!.let { dled ->
                if (dled) {
                    // When downloading is allowed, the WIFI_WAIT and WAIT statuses are updated,
                    // the service is started and the screens reloaded. An empty or null list fails
                    // with "downloadList is empty", which this branch does not swallow, so the
                    // subscriber sees that error.
                    Completable.create { emitter ->
                        if (!downloaderDownloadRepository.getDownloadItemList().isNullOrEmpty()) {
                            downloaderDownloadRepository.updateDownloadStatus(
                                DownloadStatus.WIFI_WAIT.value,
                                DownloadStatus.WAIT.value)
                            emitter.onComplete()
                        } else {
                            emitter.onError(Throwable("downloadList is empty"))
                        }
                    }
                        .doOnComplete {
                            LogUtils.logMessage("DownloadUseCase#notifyWifiStatusChanged doOnComplete")
                            val intent = DownloadService.createStartIntent(context)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent)
                            } else {
                                context.startService(intent)
                            }
                            DownloadHelper.sendDlListFragmentReload(context)
                            DownloadHelper.sendAllFragmentReload(context)
                        }.doOnError { WifiStatusErrorLogger(it) }
                } else {
                    // When downloading is not allowed, updateDownloadStatus is called with the two
                    // statuses in the opposite order from the other branch. If an entry is
                    // mid-download the service is started by a plain startService; no such entry
                    // gives an error that is logged and then turned into completion.
                    Single.create<DownloadListEntity> { emitter ->
                        downloaderDownloadRepository.updateDownloadStatus(
                            DownloadStatus.WAIT.value,
                            DownloadStatus.WIFI_WAIT.value
                        )
                        val dbItem: DownloadListEntity? =
                            downloaderDownloadRepository.getDownloadingItem()
                        dbItem?.let {
                            emitter.onSuccess(it)
                            return@create
                        }
                        emitter.onError(Exception("no downloading item"))
                    }.doOnSuccess { downloadingItem ->
                        context.startService(
                            Intent(
                                context, DownloadService::class.java
                            )
                        )
                    }.doOnError {
                        WifiWaitErrorLogger(it)
                    }.ignoreElement().onErrorComplete()
                }
            }
        }
    }

    fun updateDownloadStatus(
        old: DownloadStatus, new: DownloadStatus,
        errorCode: Int? = null, apiCode: Int? = null, extMessage: String? = null
    ): Completable {
        // StatusUpdateAction receives both statuses, the optional codes and message, and this use
        // case, and monitorCompletable runs it under the updateDownloadStatus trace name.
        return StatusUpdateAction(
            old, new, errorCode, apiCode, extMessage, this
        ).let {
            performanceMonitoringRepository.monitorCompletable(
                "DownloadUseCase#updateDownloadStatus", method = it
            )
        }
    }

    fun abortDownload() {
        performanceMonitoringRepository.startTrace("DownloadUseCase#abortDownload")
        LogUtils.logMessage("DownloadUseCase#abortDownload")
        // Sets the abort flag on this instance's downloaderRepository synchronously; this method
        // neither changes the download list nor contacts the service.
        downloaderRepository.setAbortFlag(true)
        performanceMonitoringRepository.stopTrace("DownloadUseCase#abortDownload")
    }
}
