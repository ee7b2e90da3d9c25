/*
 * Runs the download of one content file from a download list entry: downloadExec records the entry
 * and its item, fetches the cover image, requests a DRM id and uses it to choose a DownloadMode
 * and build a DownloadInfo. That DownloadInfo supplies the inputs of executeDownload, which
 * fetches a new file, and of updateLicense, which downloads again into an existing file. Both call
 * drmRepository.download synchronously inside Single.create, and a DownloadProgressListener
 * reports progress back through changeCurrentDownloadItemProgress and records the error code, path
 * and abort state. Every outcome is written back to the download list, item and title records. The
 * mutable fields currentDownloadItem, currentItem, listener, isAbort and lastNetworkStatus carry
 * state between these calls, so downloadExec has to run before the download step for the same
 * item.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.content.Context
import android.text.TextUtils
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.draratro.jp.DrmManager.DrmListener
import app.constant.DownloadMode
import app.constant.NetworkType
import app.preference.PreferenceKeys
import app.constant.ContentDirectory
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.kotlin.toObservable
import app.model.SampleType
import app.repository.BookEntityRepository
import app.repository.BookLicenseRepository
import app.repository.CoverImageCache
import app.repository.DownloaderRepository
import app.repository.DownloadResult
import app.repository.DrmController
import app.repository.DrmLicenseApi
import app.repository.ErrorMessageProvider
import app.repository.LibraryDao
import app.repository.NetworkStatus
import app.repository.PreferenceRepository
import app.repository.StorageFileManager
import app.repository.StorageInfo
import app.util.LogUtils
import app.model2.DownloadId
import app.model2.TitleId
import java.io.File
import java.util.Date

/**
 * Implements DownloaderRepository over injected collaborators that default to singleton objects.
 * The instance keeps the state of a single current download in its fields, so starting a second
 * download on the same instance overwrites the first one's entry, item and listener.
 */
class DownloaderRepositoryImpl(
    private val service: Context,
    private val libraryDirectoryPath: String = service.getExternalFilesDir(null)?.absolutePath +
            ContentDirectory.CONTENTFILE_LIBRARY_DIR.dirName(),
    private val workDirectoryPath: String = service.getExternalFilesDir(null)?.absolutePath +
            ContentDirectory.CONTENTFILE_WORK_DIR.dirName(),
    private val preferenceRepository: PreferenceRepository = PreferenceRepositoryImpl,
    private val downloadRepository: LibraryDao = DownloaderDownloadRepositoryImpl,
    private val authorizeRepository: DrmLicenseApi = DownloaderAuthorizeRepositoryImpl,
    private val licenseRepository: BookLicenseRepository = DownloaderLicenseRepositoryImpl,
    private val downloadFileRepository: CoverImageCache = DownloaderFileRepositoryImpl,
    private val networkRepository: NetworkStatus = NetworkRepositoryImpl,
    private val storageRepository: StorageInfo = StorageRepositoryImpl,
    private val fileRepository: StorageFileManager = FileRepositoryImpl,
    private val drmRepository: DrmController = DrmRepositoryImpl,
    private val resultCodeRepository: ErrorMessageProvider = ResultCodeRepositoryImpl,
    private val syncMnhRepository: BookEntityRepository = SyncMnhCommonRepositoryImpl
) : DownloaderRepository {
    /**
     * Set by downloadExec and reloaded from the database by setDownloadingItemCurrent. Most
     * updates replace it with a copy from copyDownloadList and then persist it with
     * updateDownloadList. updateStatus is the exception: it changes the entity in place.
     */
    private var currentDownloadItem: Entities.DownloadListEntity? = null

    /**
     * Item that belongs to currentDownloadItem. Its fullFilePath is the file that gets moved,
     * parsed, deleted on a store error or passed to the DRM download when a license is updated.
     */
    private var currentItem: Entities.ItemEntity? = null

    /**
     * Non-null only while executeDownload or updateLicense is inside drmRepository.download.
     * setAbortFlag and getCurrentDownloadId act on it only during that window.
     */
    private var listener: DownloadProgressListener? = null

    /**
     * Pending abort request. It is copied into each new DownloadProgressListener, so an abort
     * requested before the download starts still applies. It is cleared after every DRM download
     * call.
     */
    private var isAbort = false

    // for NetworkRetry
    private var lastNetworkStatus: NetworkType? =
        NetworkType.NONE

    /**
     * Raised by createFolderBeforeDownload with the code that resultCodeRepository derives from
     * DRM value 23.
     */
    class CreateDirectoryFailedException(val errorCode: Int) :
        Exception()

    /**
     * Result of downloadExec, passed unchanged to executeDownload or updateLicense.
     * licenseUpdateFilePath is the second element returned by isNeedDownload. mbbsUpdateString is
     * the date that drmRepository extracts from mbbs.
     */
    data class DownloadInfo(
        val deviceId: String,
        val downloadId: DownloadId,
        val item: ItemEntity,
        val titleId: TitleId?,
        val aid: String,
        val sampleFlag: SampleType,
        val mbbs: String,
        val retryCount: Int,
        val shouldDownloadTrace: Boolean,
        val licenseUpdateFilePath: String,
        val mbbsUpdateString: String?
    )

    /**
     * Ensures that the library and work directories exist before any download. The first folder
     * that cannot be created fails the whole Completable with CreateDirectoryFailedException.
     */
    override fun createFolderBeforeDownload(): Completable {
        val directories = listOf(libraryDirectoryPath, workDirectoryPath)
        /**
         * flatMapCompletable subscribes to one inner Completable per path. Because the emitter
         * calls are synchronous, the library folder is attempted first, and an error in either
         * folder ends the stream.
         */
        return directories.toObservable()
            .flatMapCompletable { folderPath: String ->
                Completable.create { subscriber: CompletableEmitter ->
                    if (!fileRepository.createFolderBeforeDownload(folderPath)) {
                        val errorCode =
                            resultCodeRepository.parseResultCodeFromDrm(
                                23
                            )
                        // The error code comes from parseResultCodeFromDrm rather than from the
                        // file layer, so it uses the same code space as DRM failures.
                        subscriber.onError(CreateDirectoryFailedException(errorCode))
                    } else {
                        subscriber.onComplete()
                    }
                }
            }
    }

    override fun downloadExec(
        deviceId: String, downloadEntity: DownloadListEntity,
        itemEntity: ItemEntity, retryCount: Int, shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ):
            Single<Pair<DownloadMode, DownloadInfo>> {
        val downloadId = downloadEntity.downloadId
        val itemId = itemEntity.itemId
        LogUtils.logMessage(
            String.format(
                "downloadExec deviceId=%s, downloadId=%s,itemId=%s, retryCount=%s",
                deviceId, downloadId, itemId, retryCount
            )
        )
        // Created lazily, so currentDownloadItem and currentItem change only when the returned
        // Single is subscribed and not when downloadExec is called.
        val setCurrentItemInfo =
            Completable
                .create { emitter: CompletableEmitter ->
                    setNextDownloadItem(downloadEntity, itemEntity)
                    emitter.onComplete()
                }
        // Requests the cover only when the item has a thumbnail URI. The completable completes in
        // both cases, so a missing thumbnail never stops the download.
        val getCoverImage =
            Completable
                .create { emitter: CompletableEmitter ->
                    val thumbnailFileUri = itemEntity.thumbnailFileUri
                    if (thumbnailFileUri != null) {
                        downloadFileRepository.getCoverImage(thumbnailFileUri)
                    }
                    emitter.onComplete()
                }
        val getDrmId: Single<Pair<DownloadMode, DownloadInfo>>
        val aid = itemEntity.aid
        // The authorize call sits inside flatMap, so it runs only on subscription, after the two
        // completables above. An item without aid fails immediately without contacting the server.
        getDrmId = if (aid != null) {
            // sampleFlg 1 selects SAMPLE; any other value, null included, selects PRODUCT. The
            // same SampleType later chooses the file suffix and the flag reported by
            // setDownloadContentsSrvc.
            Single.just(if(itemEntity.sampleFlg == 1) SampleType.SAMPLE else SampleType.PRODUCT)
                .flatMap { sampleFlag: SampleType->
                    authorizeRepository
                        .getDownloadContentsSrvcDrmid(
                            aid, deviceId, sampleFlag.apiValue(),
                            shouldDownloadTrace, firebaseParam)
                        .flatMap{ response: GetDownloadContentsSrvcDrmidResponse ->
                            Single.create { emitter: SingleEmitter<Pair<DownloadMode, DownloadInfo>> ->
                                if (response.isDownloadOk()) {
                                    // An OK response continues to the success handler. Result 262
                                    // takes the not-auth path, and any other result is treated as
                                    // a DRM id error with retry bookkeeping.
                                    afterGetDownloadDrmIdSuccess(
                                        deviceId, downloadEntity, itemEntity, aid,
                                        retryCount, response, sampleFlag, shouldDownloadTrace, emitter
                                    )
                                } else if (response.resultCode == 262) {
                                    // This emits DownloadResultException(262), which the
                                    // onErrorResumeNext below catches. That handler then records
                                    // the result code and retry status on the list entry.
                                    afterGetDownloadDrmIdNotAuthError(emitter, response.resultCode)
                                } else {
                                    afterGetDownloadDrmIdError(retryCount, response, emitter, null)
                                }
                            }
                        }
                        .onErrorResumeNext { e: Throwable ->
                            LogUtils.logMessage(e.toString())
                            // Handles errors both from the authorize call and from the emitters
                            // above. GetSrvcDrmIdFailedException has already been recorded and is
                            // passed through unchanged, which prevents the entry from being
                            // written twice.
                            Single.create { emitter: SingleEmitter<Pair<DownloadMode, DownloadInfo>> ->
                                if (e is GetSrvcDrmIdFailedException) {
                                    emitter.onError(e)
                                } else if (e is DownloadUseCase.DownloadResultException && e.resultCode == 262) {
                                    // Passing e makes afterGetDownloadDrmIdError store code 262 on
                                    // the entry and emit e itself rather than
                                    // GetSrvcDrmIdFailedException.
                                    afterGetDownloadDrmIdError(
                                        retryCount, null,
                                        emitter, e
                                    )
                                } else {
                                    // Transport and other failures have neither a response nor a
                                    // code, so afterGetDownloadDrmIdError falls back to result
                                    // code 2.
                                    afterGetDownloadDrmIdError(retryCount, null, emitter, null)
                                }
                            }
                        }
                }
        } else {
            // if not have aid, download aborted
            Single.error(Throwable("no aid in currentItem"))
        }
        // Order: record the current item, then fetch the cover, then query the DRM id. The error
        // handlers used by getDrmId read currentDownloadItem, so it must be set first.
        return setCurrentItemInfo.andThen(getCoverImage.andThen(getDrmId))
    }

    /**
     * Only here are both fields set from the caller's entities; every later step reads them rather
     * than its own parameters.
     */
    private fun setNextDownloadItem(
        currentDownloadItem: DownloadListEntity,
        currentItem: ItemEntity
    ) {
        this.currentDownloadItem = currentDownloadItem
        this.currentItem = currentItem
    }

    /**
     * Writes status 1 to the entry before looking at mbbs. An empty mbbs is then handled as a DRM
     * id error with the response's result code.
     */
    private fun afterGetDownloadDrmIdSuccess(deviceId: String,
                                             currentDownloadItem: DownloadListEntity,
                                             currentItem: ItemEntity,
                                             aid: String,
                                             retryCount: Int,
                                             response: GetDownloadContentsSrvcDrmidResponse,
                                             sampleFlag: SampleType,
                                             shouldDownloadTrace: Boolean,
                                             emitter: SingleEmitter<Pair<DownloadMode, DownloadInfo>>) {
        // updateStatus changes currentDownloadItem in place, because downloadExec passed this same
        // entity to setNextDownloadItem.
        updateStatus(currentDownloadItem, 1)

        val mbbs: String? = response.mbbs
        if(mbbs.isNullOrEmpty()) {
            afterGetDownloadDrmIdError(
                retryCount,
                response,
                emitter,
                null
            )
        } else {
            // The update date taken from mbbs decides, through isNeedDownload, between a full
            // download and a license update. It is also stored on the item after a successful
            // parse.
            val mbbsUpdateString: String? = drmRepository.getContentUpdateDate(mbbs)
            val downloadPair = downloadRepository.isNeedDownload(
                currentDownloadItem.itemId?.let { ItemId(it.toLong()) },
                mbbsUpdateString
            )
            val downloadMode = downloadPair.first
            // downloadId must be non-null here; titleId stays null when the item has none.
            val downloadInfo = DownloadInfo(
                deviceId = deviceId,
                downloadId = DownloadId(currentDownloadItem.downloadId!!),
                item = currentItem,
                titleId = currentItem.titleId?.let { TitleId(it) },
                aid = aid,
                sampleFlag = sampleFlag,
                mbbs = mbbs,
                retryCount = retryCount,
                shouldDownloadTrace = shouldDownloadTrace,
                licenseUpdateFilePath = downloadPair.second,
                mbbsUpdateString = mbbsUpdateString)

            emitter.onSuccess(Pair(downloadMode, downloadInfo))
        }
    }

    /**
     * Records a failed DRM id request on currentDownloadItem and then fails the emitter. Nothing
     * is persisted when there is no current entry, but the emitter still fails.
     */
    private fun afterGetDownloadDrmIdError(
        retryCount: Int,
        response: GetDownloadContentsSrvcDrmidResponse?,
        emitter: SingleEmitter<Pair<DownloadMode, DownloadInfo>>,
        e: DownloadUseCase.DownloadResultException?
    ) {
        val itemId: Any = currentDownloadItem?.itemId ?: "null"
        LogUtils.logMessage("afterGetDownloadDrmIdError mCurrentDownloadListDto.getItemId : $itemId")
        // The stored code is the response code if present, then the exception code, then 2. Status
        // is 4 while retryCount is below 3 and 2 from then on, for example 4 when retryCount is 2
        // and 2 when it is 3. errorDetail is always 16384.
        currentDownloadItem?.let { item ->
            val result = response?.resultCode ?: e?.resultCode ?: 2
            // drmidResult is kept only for response code 289 and stored as an empty string
            // otherwise.
            val drmidResult = if (response != null && response.resultCode == 289) response.drmidResult else ""
            currentDownloadItem =
                downloadRepository.copyDownloadList(
                    item,
                    resultCode = result,
                    dlStatus = if (retryCount < 3) 4 else 2,
                    errorDetail = 16384,
                    drmidResult = drmidResult,
                )
            downloadRepository.updateDownloadList(currentDownloadItem!!)
        }
        // Without an exception this wraps the current item, its ItemId and forceOpenItemId in
        // GetSrvcDrmIdFailedException. With one, the same exception is re-emitted so that its code
        // reaches the caller.
        if (e == null) {
            val forceOpenItemId = downloadRepository.forceOpenItemId
            val currentItem = currentItem
            val errorInfo = GetSrvcDrmIdFailedException(
                currentItem?.itemId?.let { ItemId(it.toLong()) },
                forceOpenItemId,
                currentItem
            )
            emitter.onError(errorInfo)
        } else {
            emitter.onError(e)
        }
    }

    /**
     * Used only for response code 262. The emitted exception carries currentItem and the raw
     * result code.
     */
    private fun afterGetDownloadDrmIdNotAuthError(
        emitter: SingleEmitter<Pair<DownloadMode, DownloadInfo>>,
        resultCode: Int
    ) {
        // Status 5 is written first; the error handler after the flatMap in downloadExec then
        // stores the code with the retry status (4, or 2 after three tries).
        currentDownloadItem?.let { updateStatus(it, 5) }
        emitter.onError(
            DownloadUseCase.DownloadResultException(
                currentItem,
                resultCode
            )
        )
    }

    /**
     * Unlike copyDownloadList, this mutates the passed entity, so every holder of the reference
     * sees the new dlStatus. The entity is also persisted and returned.
     */
    private fun updateStatus(
        listDto: DownloadListEntity,
        status: Int
    ): DownloadListEntity {
        val downloadId = listDto.downloadId
        val oldStatus = listDto.dlStatus
        LogUtils.logMessage(
            String.format(
                "DownloaderRepositoryImpl#updateStatus downloadId:%s, oldStatus:%s, newStatus:%s",
                downloadId,
                oldStatus,
                status
            )
        )
        listDto.dlStatus = status
        downloadRepository.updateDownloadList(listDto)
        return listDto
    }

    /**
     * Called from DownloadProgressListener.onProgress. Each accepted progress value replaces the
     * entry with a copy and writes it to the database.
     */
    override fun changeCurrentDownloadItemProgress(progress: Int) {
        currentDownloadItem?.let {
            currentDownloadItem = downloadRepository.copyDownloadList(it, progressRate = progress)
        }
        currentDownloadItem?.let { downloadRepository.updateDownloadList(it) }
    }

    /**
     * Downloads a new content file for info. Any existing file for the item is moved aside
     * beforehand and then either deleted on success or moved back on failure. The file is moved
     * aside when executeDownload is called, not when the Single is subscribed.
     */
    override fun executeDownload(
        info: DownloadInfo, itemEntity: ItemEntity, downloadEntity: DownloadListEntity,
        progressListener: DownloadProgressListener.ProgressListener,
        current: Date, firebaseParam: FirebaseEventParameterRepositoryImpl
    ):
            Single<DownloadResult> {
        // Name passed to the DRM download, for example aid "A1" with a sample suffix "_s" gives
        // "A1_s.MNH".
        val fileName = info.aid + info.sampleFlag.fileSuffix() + ".MNH"
        var escMnhFilePath = ""
        LogUtils.logMessage("afterGetDownloadDrmIdSuccess start download")
        val tmpFilePath = itemEntity.fullFilePath
        // An existing file such as "/lib/A1.MNH" is renamed to "/lib/A1.MNH.ESC". Restoring it
        // strips ".ESC" from the path.
        if (!tmpFilePath.isNullOrEmpty()) {
            escMnhFilePath = tmpFilePath + ".ESC"
            fileRepository.moveFile(
                tmpFilePath,
                escMnhFilePath
            )
        } else {
            // Without a stored path, the first MNH file whose name contains the aid is used as the
            // file to back up. If none matches, escMnhFilePath stays empty and no restore or
            // delete happens later.
            val allMnhFileList = downloadRepository.getAllMnhFileList()
            val aid = itemEntity.aid
            if (allMnhFileList.isNotEmpty() && aid != null) {
                val mnhFileDir =
                    allMnhFileList.firstOrNull { it.name.contains(aid) }
                if (mnhFileDir != null) {
                    escMnhFilePath =
                        mnhFileDir.absolutePath + ".ESC"
                    fileRepository.moveFile(
                        mnhFileDir.absolutePath,
                        escMnhFilePath
                    )
                }
            }
        }
        return Single.create { emitter: SingleEmitter<DownloadResult> ->
            val freeSize = storageRepository.getDownloadCacheStorageFreeSize(
                service,
                info.shouldDownloadTrace
            )
            // Created per attempt, with a reference back to this repository so that progress
            // updates reach changeCurrentDownloadItemProgress.
            val listener = DownloadProgressListener(
                downloadEntity,
                itemEntity,
                this,
                progressListener
            )
            // Carries over an abort requested before this point, for example through setAbortFlag.
            listener.abort = isAbort
            this@DownloaderRepositoryImpl.listener = listener
            // Network type at the start. shouldRetryNetworkStatus compares against it to detect a
            // switch during the download.
            lastNetworkStatus = networkRepository.getNetworkType()
            // Blocks until the DRM download finishes, and the listener's fields are read only
            // afterwards. The -1 free size and existing file path used in updateLicense are
            // replaced here by the measured free size and null.
            val errorCode = drmRepository.download(
                info.mbbs, null, freeSize, null, fileName, this@DownloaderRepositoryImpl.listener,
                false, firebaseParam
            )
            // errorNo, downloadPath and doAbort are set only in the listener's abort or error
            // branch. The listener and the abort flag are then cleared so that a later download
            // starts clean.
            val result = this@DownloaderRepositoryImpl.listener!!.errorNo
            val path = this@DownloaderRepositoryImpl.listener!!.downloadPath
            val doAbort = this@DownloaderRepositoryImpl.listener!!.doAbort
            this@DownloaderRepositoryImpl.listener = null
            isAbort = false
            // Both the return value of drmRepository.download and the listener's errorNo must be 0
            // for the file to be stored.
            if (errorCode == 0 && result == 0) {
                // 成功した場合はデータベースに保存する
                try {
                    // A false result, for example a failed move or parse, is treated as failure
                    // code 24 without retry. The backed-up file is then restored.
                    if (!downloadContentStore(
                            info.mbbsUpdateString,
                            path,
                            current
                        )
                    ) {
                        downloadContentError(
                            isUserAbort = false,
                            errorNo = 24,
                            retryCount = info.retryCount,
                            freeSpace = freeSize
                        )
                        val forceOpenItemId = downloadRepository.forceOpenItemId
                        val hasNext = downloadRepository.getNextDownloadItem() != null
                        val id = ItemId(itemEntity.itemId!!.toLong())
                        val errorInfo = DownloadFailedException(
                            forceOpenItemId = forceOpenItemId,
                            existNextDownloadItem = hasNext,
                            currentItemId = id,
                            currentItem = itemEntity,
                            needRetry = false
                        )
                        // Restores the backup so that the previous file stays usable after a
                        // failed store.
                        if (escMnhFilePath.isNotEmpty()) {
                            fileRepository.moveFile(escMnhFilePath, escMnhFilePath.replace(".ESC", ""))
                        }
                        emitter.onError(errorInfo)
                        return@create
                    }
                } catch (e: Throwable) {
                    LogUtils.printError(e)
                    // An exception while storing is recorded with error number -1, and the same
                    // non-retry DownloadFailedException is emitted as for a false store result.
                    downloadContentError(
                        isUserAbort = false,
                        errorNo = -1,
                        retryCount = info.retryCount,
                        freeSpace = freeSize
                    )
                    val forceOpenItemId = downloadRepository.forceOpenItemId
                    val hasNext = downloadRepository.getNextDownloadItem() != null
                    val id = ItemId(itemEntity.itemId!!.toLong())
                    val errorInfo = DownloadFailedException(
                        forceOpenItemId = forceOpenItemId,
                        existNextDownloadItem = hasNext,
                        currentItemId = id,
                        currentItem = itemEntity,
                        needRetry = false
                    )
                    if (escMnhFilePath.isNotEmpty()) {
                        fileRepository.moveFile(escMnhFilePath, escMnhFilePath.replace(".ESC", ""))
                    }
                    emitter.onError(errorInfo)
                    return@create
                }

                // 退避したファイルを削除する
                val orgFilePath = itemEntity.fullFilePath
                // Once the new file is stored, the renamed backup is no longer needed.
                if (escMnhFilePath.isNotEmpty()) {
                    fileRepository.deleteFile(escMnhFilePath)
                }
                // Maps SampleType to the API's own flag type for the status report.
                val sampleFlag =
                    if (info.sampleFlag === SampleType.SAMPLE) ApiServiceEntity.SampleFlag.SAMPLE else ApiServiceEntity.SampleFlag.PRODUCT
                try {
                    // Reporting the download result to the service is best effort. An exception is
                    // only logged and does not turn the success into an error.
                    currentItem?.aid?.let { downloadRepository.setDownloadContentsSrvc(AId(it), sampleFlag, errorCode, firebaseParam) }
                } catch (e: Throwable) {
                    LogUtils.printError(e)
                }

                val forceOpenItemId = downloadRepository.forceOpenItemId
                val hasNext = downloadRepository.getNextDownloadItem() != null
                val id = ItemId(itemEntity.itemId!!.toLong())
                emitter.onSuccess(DownloadResult(forceOpenItemId, id, itemEntity, hasNext))
            } else {
                // ダウンロードできなかった場合
                val deleteResult = downloadContentError(
                    doAbort,
                    result,
                    info.retryCount,
                    freeSize
                )
                // 退避したファイルを元に戻す
                if (escMnhFilePath.isNotEmpty()) {
                    fileRepository.moveFile(
                        escMnhFilePath,
                        escMnhFilePath.replace(".ESC", "")
                    )
                }
                val lastError = drmRepository.lastError
                LogUtils.logMessage("DrmManager.getLastError : $lastError")
                // Prefers the DRM call's return code. For example, download returning 0 with
                // errorNo 5 reports 5, while a return of 7 reports 7 regardless of errorNo.
                val resultCode = if (errorCode == 0) result else errorCode
                val sampleFlag =
                    if (info.sampleFlag === SampleType.SAMPLE) ApiServiceEntity.SampleFlag.SAMPLE else ApiServiceEntity.SampleFlag.PRODUCT
                try {
                    currentItem?.aid?.let {
                        downloadRepository.setDownloadContentsSrvc(AId(it), sampleFlag, resultCode, firebaseParam)
                    }
                } catch (e: Throwable) {
                    LogUtils.printError(e)
                }
                val forceOpenItemId = downloadRepository.forceOpenItemId
                val hasNext = downloadRepository.getNextDownloadItem() != null
                val id = ItemId(itemEntity.itemId!!.toLong())
                // Positional arguments: doAbort marks a user abort, and deleteResult, which is
                // downloadContentError's retry decision, fills the last parameter.
                val errorInfo = DownloadFailedException(
                    doAbort,
                    forceOpenItemId,
                    hasNext,
                    id,
                    itemEntity,
                    deleteResult
                )
                emitter.onError(errorInfo)
            }
        }
    }

    /**
     * Stores the downloaded file: it reloads the downloading entry and item, moves the file to its
     * save folder, parses it and deletes the list entry on success. It returns false both when the
     * store fails and when there is no current item.
     */
    private fun downloadContentStore(
        mbbsUpdateString: String?,
        downloadPath: String,
        current: Date
    ): Boolean {
        LogUtils.logMessage("downloadContentStore downloadPath :$downloadPath")
        var result: Boolean

        if (currentItem != null) {
            // Replaces currentDownloadItem and currentItem with the database's downloading entry
            // when one exists, so the later steps work on the stored records.
            setDownloadingItemCurrent()
        }
        // Returns false without recording anything when there is no current item.
        val itemId = currentItem?.itemId ?: return false
        // DL済みコンテンツの保存先フォルダをセット
        val movedItem = currentItem?.let { downloadContentMoveFolder(it, downloadPath) }
        // A failed move gives null and skips parsing. A null item from either step ends in
        // downloadContentStoreError.
        val item = if (movedItem != null) {
            // DL済みコンテンツのファイルパースをして情報をDBに保存
            downloadContentParse(movedItem, mbbsUpdateString, current)
        } else {
            null
        }
        if (item != null) {
            // ダウンロード登録リストから削除
            currentDownloadItem?.downloadId?.let { downloadRepository.deleteDownLoadListById(DownloadId(it)) }
            result = true
        } else {
            // ダウンロード登録リストにステータスを”保存エラー”で保持
            downloadContentStoreError(movedItem ?: currentItem)
            result = false
        }
        return result
    }

    /**
     * Records a failed download on the current entry and returns whether it was marked for retry.
     * The return value is false when there is no entry and when the final else branch sets status
     * 2.
     */
    private fun downloadContentError(
        isUserAbort: Boolean,
        errorNo: Int,
        retryCount: Int,
        freeSpace: Long
    ): Boolean {
        var isRetry = true
        LogUtils.logMessage(
            "DownloadRepositoryImpl#downloadContentError result:$errorNo, retryCount:$retryCount, freeSpace:$freeSpace"
        )

        if (currentDownloadItem == null) {
            // ダウンロード管理テーブルからダウンロード中のものを取得しカレントに設定
            setDownloadingItemCurrent()
        }

        // 登録リストがなかったら何もしない
        if (currentDownloadItem == null) {
            return false
        }

        // エラーコード変換
        val errorCode = resultCodeRepository.parseResultCodeFromDrm(errorNo)
        // リトライ前にwait処理
        try {
            // Blocks the calling thread for 3 seconds before the retry decision. An interrupt is
            // only logged.
            Thread.sleep(3000)
        } catch (e: InterruptedException) {
            LogUtils.printError(e)
        }

        // Wifi設定確認
        val prefBoolean =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)
        var isConnectSuccess = true
        // With the Wi-Fi-only preference set, any network type other than WIFI counts as not
        // connected.
        if (prefBoolean) {
            // WIFIのみの設定時、WIFI接続か確認
            if (networkRepository.getNetworkType() != NetworkType.WIFI) {
                isConnectSuccess = false
            }
        }
        // Mapped codes 772, 773, 792 and 769 are retried while retryCount is below 3.
        val isFileNotFoundOrDrmError = when (errorCode) {
            772,
            773,
            792,
            769 -> true

            else -> false
        }

        // The first matching branch wins. For example, a Wi-Fi-only user on mobile data gets
        // status 3, and code 772 on the second try gets status 4. A user abort skips the first two
        // branches and gets status 2 unless the network type changed.
        if (!isUserAbort && !isConnectSuccess) {
            currentDownloadItem = currentDownloadItem?.let {
                downloadRepository.copyDownloadList(it, dlStatus = 3)
            }
        } else if (!isUserAbort && isFileNotFoundOrDrmError && retryCount < 3) {
            currentDownloadItem = currentDownloadItem?.let {
                downloadRepository.copyDownloadList(it, dlStatus = 4)
            }
        } else if (shouldRetryNetworkStatus()) {
            // Reached also on a user abort, whenever shouldRetryNetworkStatus reports a switch of
            // network type.
            currentDownloadItem = currentDownloadItem?.let {
                downloadRepository.copyDownloadList(it, dlStatus = 4)
            }
        } else {
            // Final failure: this branch stores the code with errorDetail 1187840, clears
            // drmidResult and makes the method return false.
            currentDownloadItem = currentDownloadItem?.let {
                downloadRepository.copyDownloadList(
                    it,
                    resultCode = errorCode,
                    dlStatus = 2,
                    errorDetail = 1187840,
                    drmidResult = "",
                )
            }
            isRetry = false
        }

        // For codes 778 and 779, free space is measured again with false as the trace flag and can
        // lead to deleting this aid's download cache.
        if (errorCode == 778 || errorCode == 779) {
            val freeSpaceNow =
                storageRepository.getDownloadCacheStorageFreeSize(service, false)
            // For codes 778 and 779, the download cache files of this aid are removed when less than 1024
            // bytes remain free.
            if (freeSpaceNow < 1024L) {
                LogUtils.logMessage("less free space : $freeSpaceNow Byte, result = $errorCode")
                currentItem?.aid?.let {
                    downloadFileRepository.deleteDownloadCache(it)
                }
            }
        }

        // 最新のリスト状態をDBにセット
        currentDownloadItem = currentDownloadItem?.let {
            downloadRepository.copyDownloadList(it, progressRate = 0)
        }
        currentDownloadItem?.let { downloadRepository.updateDownloadList(it) }
        // Progress is reset to 0 in every branch before the entry is persisted.
        return isRetry
    }

    /**
     * True when Wi-Fi-only is off and the current type is WIFI or MOBILE but differs from the type
     * captured at download start.
     */
    private fun shouldRetryNetworkStatus(): Boolean {
        val networkType = networkRepository.getNetworkType()
        val prefBoolean =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)

        // For example, a download started on MOBILE that is now on WIFI returns true. A type that
        // is NONE now, or the same as at the start, returns false.
        return !prefBoolean && (networkType === NetworkType.WIFI ||
                networkType === NetworkType.MOBILE) && lastNetworkStatus !== networkType
    }

    /**
     * Downloads again into the item's existing file to renew its license. The DRM call receives
     * fullFilePath and a free size of -1.
     */
    override fun updateLicense(
        info: DownloadInfo, itemEntity: ItemEntity,
        downloadEntity: DownloadListEntity,
        progressListener: DownloadProgressListener.ProgressListener,
        current: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<DownloadResult> {
        // Runs when updateLicense is called and fills an empty filePath on currentItem from
        // isNeedDownload's path, so that fullFilePath can point at a file.
        if (currentItem?.filePath.isNullOrEmpty()) {
            currentItem?.filePath = info.licenseUpdateFilePath
        }

        // Unlike executeDownload, this Single neither backs up nor restores a file, and it does
        // not record lastNetworkStatus.
        return Single.create { emitter: SingleEmitter<DownloadResult> ->
            val fileName = info.aid + info.sampleFlag.fileSuffix() + ".MNH"

            // 再ダウンロード時の処理
            listener = DownloadProgressListener(downloadEntity, itemEntity, this, progressListener)
            (listener as DownloadProgressListener).abort = isAbort
            // Blocks until the download ends. The listener is read and cleared afterwards.
            val result = drmRepository.download(
                info.mbbs, currentItem?.fullFilePath,
                -1L, null, fileName, listener, false, firebaseParam
            )
            isAbort = false

            val resultCode = listener!!.errorNo
            listener = null
            // Success requires both the DRM call's return value and the listener's errorNo to be
            // 0; failure records only the listener's errorNo.
            if (result == 0 && resultCode == 0) {
                licenseUpdateComplete(current)
                val forceOpenItemId = downloadRepository.forceOpenItemId
                val hasNext = downloadRepository.getNextDownloadItem() != null
                val id = itemEntity.itemId?.let { ItemId(it.toLong()) }
                emitter.onSuccess(DownloadResult(forceOpenItemId, id, itemEntity, hasNext))
            } else {
                licenseUpdateError(resultCode)
                val forceOpenItemId = downloadRepository.forceOpenItemId
                val hasNext = downloadRepository.getNextDownloadItem() != null
                val id = ItemId(itemEntity.itemId!!.toLong())
                // needRetry is always true here, unlike the store failures in executeDownload.
                val errorInfo = DownloadFailedException(
                    forceOpenItemId = forceOpenItemId,
                    existNextDownloadItem = hasNext,
                    currentItemId = id,
                    currentItem = itemEntity,
                    needRetry = true
                )
                emitter.onError(errorInfo)
            }
        }
    }

    /**
     * Records a failed license update as status 2 with the mapped code and progress 0. It returns
     * false in every case.
     */
    private fun licenseUpdateError(result: Int): Boolean {
        LogUtils.logMessage("licenseUpdateError start result=$result")
        if (currentDownloadItem == null) {
            setDownloadingItemCurrent()
            if (currentDownloadItem == null) {
                return false
            }
        }
        // Takes the listener's errorNo, which stays 0 when only the DRM call's return value was
        // nonzero.
        val resultCode = resultCodeRepository.parseResultCodeFromDrm(result)
        // 最新のリスト状態をDBにセット
        currentDownloadItem = currentDownloadItem?.let {
            downloadRepository.copyDownloadList(
                it,
                resultCode = resultCode,
                progressRate = 0,
                dlStatus = 2,
                errorDetail = -1,
                drmidResult = "",
            )
        }

        if (currentDownloadItem != null) {
            downloadRepository.updateDownloadList(currentDownloadItem!!)
        }
        return false
    }

    /**
     * Completes a license update: it removes the list entry, parses the file again, marks the item
     * updated and licensed, and resets the title's extension flag.
     */
    private fun licenseUpdateComplete(currentTime: Date) {
        LogUtils.logMessage("licenseUpdateComplete start")
        if (currentDownloadItem == null) {
            // ダウンロード管理テーブルからダウンロード中のものを取得しカレントに設定
            setDownloadingItemCurrent()

            // 登録リストがなかったら何もしない
            if (currentDownloadItem == null) {
                return
            }
        }

        // The resultCode 0 copy is not persisted, because the entry is deleted right after.
        currentDownloadItem = currentDownloadItem?.let {
            downloadRepository.copyDownloadList(it, resultCode = 0)
        }
        // ダウンロード登録リストから削除
        currentDownloadItem?.downloadId?.let { downloadRepository.deleteDownLoadListById(DownloadId(it)) }

        // itemの日付を更新
        currentItem?.let {
            // The parsed file overrides item fields through convertItemEntity. A missing path or a
            // failed parse keeps the item as loaded.
            var item: ItemEntity = it
            val parseResult = item.fullFilePath?.let { path -> syncMnhRepository.parseFile(File(path)) }
            if (parseResult != null) {
                item = syncMnhRepository.convertItemEntity(parseResult, item)
            }
            // Stores currentTime as lastUpdate, status 0 and licenseStatus 1, with a flag computed
            // from the license repository.
            currentItem = downloadRepository.copyItem(
                item,
                lastUpdate = currentTime.time,
                status = 0,
                flag = licenseRepository.getPassContentTag(item),
                licenseStatus = 1)
            currentItem?.let { updated ->
                downloadRepository.updateItem(updated)
                licenseRepository.replaceBookLicenseInfo(updated)
            }
            val tmpTitleDto = currentItem?.titleId?.let { titleId ->
                downloadRepository.getTitleByTitleId(TitleId(titleId)).let { title ->
                    downloadRepository.copyTitle(title, extensionReset = 0)
                }
            }
            // The title is fetched by titleId and written back with extensionReset 0. Items
            // without a titleId skip this step.
            tmpTitleDto?.let { title -> downloadRepository.updateTitle(title) }
        }
    }

    /**
     * Sets the flag on the running listener, if any, and keeps it for the next listener. The
     * listener reacts on its next progress callback.
     */
    override fun setAbortFlag(isAbort: Boolean) {
        listener?.abort = isAbort
        this.isAbort = isAbort
    }

    /**
     * Non-null only while a DRM download is running, because listener is cleared after each
     * download.
     */
    fun getCurrentDownloadId(): DownloadId? {
        return listener?.downloadEntity?.downloadId?.let { DownloadId(it) }
    }

    /**
     * ダウンロード管理テーブルからダウンロード中のものを取得しカレントに設定する
     * @return true: 対象データあり,false: 対象データなし
     */
    fun setDownloadingItemCurrent(): Boolean {
        // If no entry is downloading, both fields keep their old values and the method returns
        // false.
        currentDownloadItem = downloadRepository.getDownloadingItem() ?: return false
        // currentItem is replaced only when the entry has an itemId.
        currentDownloadItem?.itemId?.let { currentItem = downloadRepository.getItem(ItemId(it.toLong())) }
        return true
    }

    /**
     * Handles a failed store: it deletes the item's file and marks the entry as failed with result
     * code 1284.
     */
    private fun downloadContentStoreError(currentItem: ItemEntity?) {
        // 保存エラー時の処理
        currentItem?.fullFilePath?.let {
            // The result of File.delete is ignored, so a file that cannot be deleted does not
            // change the outcome.
            val uri = File(it)
            uri.delete()
        }
        // Status 2 with progress 0 and an empty drmidResult, the same pattern as
        // licenseUpdateError but with a fixed code.
        currentDownloadItem = currentDownloadItem?.let {
            downloadRepository.copyDownloadList(
                it,
                resultCode = 1284,
                progressRate = 0,
                dlStatus = 2,
                errorDetail = -1,
                drmidResult = "",
            )
        }
        currentDownloadItem?.let { downloadRepository.updateDownloadList(it) }
        LogUtils.logMessage("downloadComplete parse error end")
    }

    /**
     * Moves the downloaded file into its save folder and returns a copy of the item with the new
     * filePath, or null when the move fails. The database is not updated here.
     */
    private fun downloadContentMoveFolder(itemEntity: ItemEntity, downloadPath: String): ItemEntity? {
        var downloadFilePath = downloadPath
        val filePath = File(downloadFilePath)

        // Items with privateFlg 1 always go to save path 1 under the same file name, even when the
        // file is already there.
        if (itemEntity.privateFlg != null && itemEntity.privateFlg == 1) {
            downloadFilePath =
                fileRepository.getContentSavePath(1) + filePath.name
        } else {
            // For example, downloadPath "/cache/A1.MNH" with save path 0 "/lib/" becomes
            // "/lib/A1.MNH". A path that already starts with "/lib/" stays unchanged.
            if (!downloadFilePath.startsWith(fileRepository.getContentSavePath(0))) {
                downloadFilePath =
                    fileRepository.getContentSavePath(0) + filePath.name
            }
        }

        // An unchanged path needs no move and counts as success.
        val isMove = if (downloadPath != downloadFilePath) {
            fileRepository.moveFile(downloadPath, downloadFilePath)
        } else {
            true
        }

        return if (isMove) {
            // itemのパスを更新
            downloadRepository.copyItem(itemEntity, filePath = downloadFilePath)
        } else {
            null
        }
    }

    /**
     * Parses the stored file, updates the item, license and title records, and returns the updated
     * item. It returns null when there is no path, the parse fails, the item has no titleId or the
     * title lookup yields nothing.
     */
    private fun downloadContentParse(
        itemEntity: ItemEntity,
        mbbsUpdateString: String?,
        current: Date
    ): ItemEntity? {
        // The item and license updates happen inside this chain, so they are already written when
        // a missing titleId later makes the method return null.
        val updatedItem = itemEntity.fullFilePath?.let { filePath ->
            syncMnhRepository
                .parseFile(File(filePath)) // ファイルパースを実行
                ?.let { result ->
                    // ファイルパース後処理
                    currentDownloadItem =
                        currentDownloadItem?.let {
                            // The entry's code is reset to 0 only in memory. downloadContentStore
                            // deletes the entry right after a successful parse.
                            downloadRepository.copyDownloadList(
                                it,
                                resultCode = 0,
                            )
                        }

                    syncMnhRepository
                        .convertItemEntity(result, itemEntity)
                        .let {
                            // A parsed downloadStatus of 0 or 2 becomes 0; any other value, such
                            // as 1, becomes 3.
                            val downloadStatus = if (it.downloadStatus == 2 || it.downloadStatus == 0) {
                                0
                            } else {
                                3
                            }
                            // The copy with status 0 and the mbbs update date is written as the
                            // item and also replaces its license info.
                            downloadRepository.copyItem(
                                it,
                                status = 0,
                                downloadStatus = downloadStatus,
                                mbbsUpdateDate = mbbsUpdateString,
                            ).apply {
                                downloadRepository.updateItem(this)
                                // ライセンス登録
                                licenseRepository.replaceBookLicenseInfo(this)
                            }
                        }
                }
        }
        // タイトル情報を最新状態に更新
        val titleEntity = updatedItem
            ?.titleId
            ?.let { downloadRepository.getTitleByTitleId(TitleId(it)) }
            ?: return null
        // The title's extension is recomputed from member status and the current date. The title
        // is updated only when setTitleExtensionFromTitleId returns non-null.
        downloadRepository.copyTitle(titleEntity, extensionReset = 0)
            .let { downloadRepository.setTitleExtensionFromTitleId(it, downloadRepository.getMemberStatus(), current) }
            ?.let { downloadRepository.updateTitle(it) }

        // Non-null here only when the title lookup succeeded.
        return updatedItem
    }

    /**
     * DrmListener passed to drmRepository.download. It throttles progress to the database and UI,
     * handles abort requests and records the error code and final file path for the caller to read
     * after the call returns.
     */
    class DownloadProgressListener(
        val downloadEntity: Entities.DownloadListEntity,
        private val itemEntity: ItemEntity,
        private val downloaderRepository: DownloaderRepository,
        private val listener: ProgressListener
    ) : DrmListener {
        /**
         * Set when a callback arrives while abort is set. executeDownload reads it to mark the
         * failure as a user abort.
         */
        var doAbort = false
        /**
         * Starts at -1, so the first value, 0 included, always counts as a change.
         */
        private var progress = -1
        private var progressTime = 0L
        /**
         * Set from the callback's param in the abort or error branch, and 0 otherwise. The caller
         * treats nonzero as failure.
         */
        var errorNo: Int = 0
        var abort = false
        /**
         * Last non-empty optionData seen on a normal callback. downloadContentStore uses it as the
         * location of the downloaded file.
         */
        var downloadPath = ""

        /**
         * Returns 0 to let the download go on and 2 after an abort or a status of 3.
         */
        override fun onProgress(
            operation: Int,
            status: Int,
            param: Int,
            userData: String,
            optionData: String
        ): Int {
            var result = 0
            LogUtils.logMessage(
                "DownloadProgressListener#onProgress operation:$operation, status:$status, param:$param, userData:$userData, optionData:$optionData"
            )
            // A pending abort and status 3 share one branch, which stores param as errorNo and
            // returns 2.
            if (!abort && status != 3) {
                if (!TextUtils.isEmpty(optionData)) {
                    downloadPath = optionData
                }
                // Repeated values are ignored, so the database and UI see each progress value at
                // most once.
                if (progress != param) {
                    // A jump straight from 0 to 100 is ignored, and so is any value below the last
                    // one, so progress never moves backwards.
                    if (progress == 0 && param == 100) {
                        return result
                    }
                    if (progress > param) {
                        return result
                    }

                    val nowTime = listener.currentTime
                    // 進捗100以外は300ms以内の通知を間引く
                    if (param != 100 && nowTime - progressTime < 300) {
                        return result
                    }
                    // For example, a change at 1200 ms after the last accepted one at 1000 ms is
                    // dropped as being under 300 ms, while 100 always passes.
                    progressTime = nowTime
                    progress = param

                    // itemDTOのprogressの値を変更する
                    downloaderRepository.changeCurrentDownloadItemProgress(progress)

                    listener.onDownloading(
                        itemEntity.itemId,
                        itemEntity.aid,
                        itemEntity.thumbnailFileUri,
                        downloadEntity.titleName,
                        param
                    )
                }
            } else {
                // The abort request is consumed here, so a later callback is handled as if no
                // abort had been requested.
                if (abort) {
                    doAbort = true
                }
                abort = false
                progressTime = 0L
                errorNo = param
                result = 2
            }
            return result
        }

        /**
         * Both hooks are left empty; the result is taken from onProgress and from the download
         * call's return value.
         */
        override fun onPreExecute() {}
        override fun onPostExecute(errCode: Int) {}
        /**
         * Implemented by the caller of executeDownload and updateLicense. currentTime supplies the
         * clock for throttling, in the same unit as the 300 threshold.
         */
        interface ProgressListener {
            fun onDownloading(
                itemId: Int?,
                aid: String?,
                thumbnailUri: String?,
                titleName: String?,
                progress: Int
            )

            val currentTime: Long
        }
    }
}
