/*
 * Rebuilds the local book database from MNH files on internal and, when mounted, external storage,
 * and reports progress and the outcome to a RepairCallback and the shelf screen. execRepairDb
 * subscribes on an io thread to the Single from repairDb. repairDb collects the files, then runs
 * one Single per 25-file chunk, strictly one after another. Each chunk parses its files, asks the
 * item repository which ids are purchased or unlimited, and writes only those entries. Afterwards
 * the database is cleaned up against all purchased ids, two last-sync preferences are removed and,
 * outside rebuilds, the shelf is resynced. The counters totalCount and progressCount belong to the
 * instance, and each run resets them.
 */
package app.usecase

import android.annotation.SuppressLint
import android.content.Context
import analytics.TimingLogger
import app.model.ApiErrorCode
import app.preference.LastSyncPreferenceKeys
import app.model.ParseData
import app.model2.FileId
import app.repository.BookEntityRepository
import app.repository.CacheCleaner
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.chromium.base.ThreadUtils

/**
 * repairRepository serves two roles: its isCancel flag is read between steps, and it also does the
 * file listing, entity loading, database cleanup and thumbnail deletion.
 */
class SyncMnhAndDbUseCase(
    private val context: Context,
    private val repairRepository: CacheCleaner,
    private val syncShelfUseCase: SyncShelfListUseCase,
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl,
    private val syncMnhCommonRepository: BookEntityRepository
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    private val itemRepository: ItemRepository = ItemRepositoryImpl

    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    // Total and processed counts for progress display
    private var totalCount = 0
    /**
     * totalCount is the number of MNH files found; progressCount adds each chunk's allDataNum, so
     * it can stay below totalCount until the final forced update.
     */
    private var progressCount = 0


    /**
     * Callback interface for repair operation progress and result.
     */
    interface RepairCallback {
        /**
         * Called with (0, 0) at start, with the running counts after each chunk, and with (total,
         * total) once all chunks have run, unless the run was cancelled.
         */
        fun onProgress(current: Int, total: Int)
        /**
         * success is true only when no chunk reported a non-empty error code; message then holds
         * the display code from toErrorMessage.
         */
        fun onComplete(
            success: Boolean,
            message: String = "",
            isCancel: Boolean,
            throwable: Throwable? = null
        )
    }


    /**
     * Executes the full repair DB process asynchronously.
     *
     * @param callback Callback for progress and completion.
     * @param isRebuild Whether this is a rebuild operation.
     * @param isFirstErrorReturn Whether to return on an error of the first chunk.
     */
    @SuppressLint("CheckResult")
    fun execRepairDb(
        callback: RepairCallback? = null,
        isRebuild: Boolean = false,
        isFirstErrorReturn: Boolean = false
    ) {
        // cancel(false) is invoked before the pipeline starts; every later step consults
        // repairRepository.isCancel.
        repairRepository.cancel(false)
        notifyProgress(0, 0, null, callback)
        showShelfLoading(message = context.getString(R.string.bookapp_loadmnh_progress_text))
        // Both scheduler calls keep the blocking steps inside repairDb, blockingGet and
        // blockingAwait, and the callbacks on io threads. The returned Disposable is discarded, so
        // a running repair is stopped only through isCancel.
        val observable = repairDb(callback, isRebuild, isFirstErrorReturn)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

        observable.subscribe(
            { resultCodeList ->
                refreshShelfActivity()
                // The codes come one per chunk in chunk order, so ["", "X1", "", "X2"] gives "X2",
                // and all empty strings give success.
                val failCode = resultCodeList.findLast { it.isNotEmpty() } ?: ""
                if (failCode.isEmpty()) {
                    callback?.onComplete(true, isCancel = repairRepository.isCancel)
                } else {
                    callback?.onComplete(
                        false,
                        toErrorMessage(failCode, isRebuild),
                        repairRepository.isCancel
                    )
                }
                if (repairRepository.isCancel) {
                    if (isRebuild) {
                        // A rebuild that was cancelled removes this database through
                        // Context.deleteDatabase, after onComplete has already been reported.
                        context.deleteDatabase("lismobookstore2.db")
                    }
                    LogUtils.logMessage("repairDb finish : canceled")
                } else {
                    LogUtils.logMessage("repairDb finish : result = $resultCodeList, isRebuild = $isRebuild, isFirstErrorReturn = $isFirstErrorReturn")
                }
            },
            { e ->
                refreshShelfActivity()
                // The error path always starts a shelf sync, even for rebuilds, while the success
                // path leaves that to repairDb.
                runShelfSync()
                // A mapped message is produced only when the cause of e is a ServerApiException.
                // Any other error reports just the throwable with an empty message.
                if (e.cause is ServerApiException) {
                    val result = (e.cause as ServerApiException).result
                    val errorMessage = toErrorMessage(result, isRebuild)
                    callback?.onComplete(false, errorMessage, repairRepository.isCancel, e)
                } else {
                    callback?.onComplete(false, isCancel = repairRepository.isCancel, throwable = e)
                }
                if (repairRepository.isCancel) {
                    LogUtils.logMessage("repairDb throwable : canceled")
                } else {
                    LogUtils.logMessage("repairDb throwable : throwable = $e, isRebuild = $isRebuild, isFirstErrorReturn = $isFirstErrorReturn")
                }
            }
        )
    }

    /**
     * リペア処理のメイン流れ（MNHスキャン→パース→コンテンツ情報取得→DB反映→後処理）
     */
    @SuppressLint("CheckResult")
    fun repairDb(
        callback: RepairCallback?,
        isRebuild: Boolean,
        isFirstErrorReturn: Boolean
    ): Single<List<String>> {
        // The whole chain runs inside monitorSingle under this trace name.
        return performanceMonitoringRepository.monitorSingle<List<String>>(
            "SyncMnhAndDbUseCase#repairDb"
        ) {
            // 1) MNH ファイル候補の収集
            return@monitorSingle Single.create<List<Single<Pair<RepairResultData, Int>>>> { emitter ->
                var allMnhFileList: List<File> = mutableListOf()
                // When already cancelled, the list stays empty, no chunk Singles exist, and the
                // run ends with an empty code list, which execRepairDb reports as success with
                // isCancel true.
                if (repairRepository.isCancel.not()) {
                    allMnhFileList = collectMnhFiles()
                    totalCount = allMnhFileList.size
                    progressCount = 0
                    notifyProgress(
                        progressCount,
                        totalCount,
                        context.getString(R.string.bookapp_loadmnh_progress_text),
                        callback
                    )
                }
                // The chunk Singles are only built here. Their Single.create bodies run later,
                // when the flatMap below subscribes to each one.
                emitter.onSuccess(createRepairSingleList(allMnhFileList, isFirstErrorReturn))
            }.flatMap { singleList ->
                val className = SyncMnhAndDbUseCase::class.java.simpleName
                Single.create<List<RepairResultData>> { emitter ->
                    val startTime = System.currentTimeMillis()
                    try {
                        val useZip = false // 必要に応じて切り替え
                        // 全チャンクの結果を格納するリスト
                        val allPairs = mutableListOf<Pair<RepairResultData, Int>>()
                        // 各Chunkの件数合計も記録
                        val allPerformanceLogs = mutableListOf<Int>()
                        // chunked(1) plus a one-element zip and blockingGet runs the chunks one at
                        // a time on the current io thread. If any chunk fails, blockingGet throws
                        // and the remaining chunks never run.
                        singleList.chunked(1).forEach { chunk ->
                            val pairs = Single.zip(chunk) { args: Array<Any> ->
                                args.filterIsInstance<Pair<RepairResultData, Int>>()
                            }.blockingGet()

                            // 2. Singleが完了したら、その時点で結果を使って呼び出す
                            val repairResultList = pairs.map { it.first }
                            if (useZip) {
                                ThreadUtils.runOnUiThread {
                                    var successEvent: Disposable? = null
                                    if (successEvent != null && !successEvent.isDisposed) {
                                        repairResultList.forEach { result ->
                                            if (repairRepository.isCancel.not()) {
                                                progressCount += repairResultList.sumOf { it.allDataNum }
                                                notifyProgress(
                                                    progressCount,
                                                    totalCount,
                                                    context.getString(R.string.bookapp_loadmnh_progress_text),
                                                    callback
                                                )
                                                LogUtils.logMessage("execRepairDb  successEvent : result = $repairResultList, isRebuild = $isRebuild, isFirstErrorReturn = $isFirstErrorReturn")
                                            } else {
                                                LogUtils.logMessage("execRepairDb  successEvent : cancel")
                                            }
                                        }
                                    }
                                }
                            } else {
                                // pairs holds a single element here. For 60 files in chunks of 25,
                                // 25 and 10 that all parse with valid ids, progress reads 25, 50
                                // and then 60.
                                repairResultList.forEach { result ->
                                    if (repairRepository.isCancel.not()) {
                                        progressCount += repairResultList.sumOf { it.allDataNum }
                                        notifyProgress(
                                            progressCount,
                                            totalCount,
                                            context.getString(R.string.bookapp_loadmnh_progress_text),
                                            callback
                                        )
                                        LogUtils.logMessage("execRepairDb  successEvent : result = $repairResultList, isRebuild = $isRebuild, isFirstErrorReturn = $isFirstErrorReturn")
                                    } else {
                                        LogUtils.logMessage("execRepairDb  successEvent : cancel")
                                    }
                                }
                            }
                            // ここでChunkの結果をリストに追加
                            allPairs.addAll(pairs)
                            // Each pair's second value is the total MNH file count set in
                            // createRepairSingleList, so each entry here equals that count.
                            val chunkTime = pairs.sumOf { it.second }
                            allPerformanceLogs.add(chunkTime)
                        }
                        // すべてのChunkの結果を1つのPairにまとめる
                        val finalResult = Pair(allPairs, allPerformanceLogs)
                        // The count logged is the sum of every pair's second value; for example, 3
                        // chunks over 60 files give 180. threadCount is the number of chunk
                        // Singles.
                        TimingLogger.logComplete(
                            className,
                            "execRepairDb",
                            "syncSingleListOnSingle()",
                            startTime,
                            System.currentTimeMillis(),
                            finalResult.first.sumOf { it.second },
                            drawDataCount = finalResult.second.joinToString(","),
                            threadCount = singleList.size
                        )
                        // Only the RepairResultData parts are passed on, in chunk order.
                        emitter.onSuccess(finalResult.first.map { it.first })
                    } catch (e: Throwable) {
                        // The failure is logged with timing only, then forwarded unchanged, so
                        // execRepairDb's error handler still sees the original throwable.
                        TimingLogger.logError(
                            className,
                            "execRepairDb",
                            "syncSingleListOnSingle()",
                            startTime,
                            System.currentTimeMillis()
                        )
                        // 3. エラーが発生した場合はエラーとして通知する
                        emitter.onError(e)
                    }
                }
            }.map { result ->
                if (repairRepository.isCancel.not()) {
                    // Progress is forced to the full total because progressCount skips files that
                    // failed to parse or had no usable id.
                    notifyProgress(
                        totalCount,
                        totalCount,
                        context.getString(R.string.bookapp_loadmnh_progress_text),
                        callback
                    )
                    // purchasedAidListを集めてDBクリーンアップを呼び出す
                    val purchasedAidList = result.map { it.purchasedAidList }
                    // The ids from every chunk are flattened into one list. A chunk whose request
                    // failed contributes none.
                    repairRepository.cleanupDb(purchasedAidList.flatten())

                    // 前回取得日（棚同期系）をリセット
                    preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY)
                    preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY)

                    // 6) 後処理（Rebuildでないときのみ）
                    if (isRebuild.not()) {
                        // A failure to delete the thumbnail cache is only logged and does not turn
                        // the repair into an error.
                        try {
                            repairRepository.deleteThumbnailCache().blockingAwait()
                        } catch (e: Throwable) {
                            LogUtils.printError(e)
                        }
                        // Shelf sync after a successful repair happens only outside rebuilds.
                        runShelfSync()
                    }
                    LogUtils.logMessage("execRepairDb finish : result = $result, isRebuild = $isRebuild, isFirstErrorReturn = $isFirstErrorReturn, totalFileListSize = $totalCount")
                } else {
                    LogUtils.logMessage("execRepairDb finish : cancel")
                }
                // The result is one code per chunk, empty unless that chunk's request failed
                // without aborting; when cancelled the codes are returned as well.
                return@map result.map { it.lastErrorCode }

            }
        }
    }

    /**
     * エラーコード→表示用コード変換
     */
    private fun toErrorMessage(errorCode: String, isRebuild: Boolean): String {
        // For rebuilds the parsed numeric code picks a fixed display code: 258 gives "E30102",
        // both 2 and 6 give "E30002", and any unlisted value such as 7 gives "C30107".
        return if (isRebuild) {
            when (ErrorCodeMapper.parseResultCode(errorCode, ApiErrorCode.CORE)) {
                1 -> "E30001"
                2 -> "E30002"
                3 -> "C30001"
                6 -> "E30002"
                257 -> "E30101"
                258 -> "E30102"
                259 -> "E30103"
                260 -> "C30104"
                261 -> "C30105"
                262 -> "C30106"
                264 -> "E30108"
                267 -> "E3010b"
                289 -> "E30121"
                305 -> "E30131"
                else -> "C30107"
            }
        } else {
            // Non-rebuild runs format the raw code with the same 4096 value that
            // createRepairSingleList passes to ServerApiException.
            ErrorCodeMapper.formatErrorCode(4096, errorCode, ApiErrorCode.CORE)
        }
    }

    /**
     * UIの画面更新（Activityの更新）
     */
    private fun refreshShelfActivity() {
        // Nothing happens unless the current activity is a ShelfActivity.
        val activityObject = (context.applicationContext as? GarranoApplication)?.getCurrentActivity()
        if (activityObject is ShelfActivity) {
            activityObject.dismissDialogAsync()
        }
    }

    /**
     * パースしたコンテンツ情報をDBに反映させるメソッド
     */
    private fun loadEntitiesToDb(parseDataListResult: List<ParseData>) {
        // Each entry is written separately through repairRepository; an empty list writes nothing.
        if (parseDataListResult.isNotEmpty()) {
            parseDataListResult.forEach { parseData ->
                repairRepository.loadEntityToDb(parseData)
            }
        }
    }

    /**
     * パース→購入情報取得→DB登録までの一連のチェインを作るメソッド。
     * MNHファイルリストをチャンク単位で分割して処理する。
     */
    private fun createRepairSingleList(
        allMnhFileList: List<File>,
        isFirstErrorReturn: Boolean
    ): List<Single<Pair<RepairResultData, Int>>> {
        // 1チャンクあたり25件のMNHファイルを処理する
        val chunks = allMnhFileList.chunked(25)
        val singleResultList = mutableListOf<Single<Pair<RepairResultData, Int>>>()
        // The index is kept so that only the first chunk (index 0) can abort the whole repair when
        // isFirstErrorReturn is set.
        chunks.forEachIndexed { index, chunk ->
            val singleChain = Single.create<List<ParseData>> { emitter ->
                // キャンセル時は空リストを返す
                if (repairRepository.isCancel) {
                    // Cancellation is checked each time a chunk is subscribed. Because chunks run
                    // in sequence, a cancel mid-run makes every later chunk yield no ids and
                    // allDataNum 0.
                    emitter.onSuccess(listOf())
                    return@create
                }
                val parseDataList = mutableListOf<ParseData>()
                chunk.forEach {
                    // Files for which parseFile returns null are dropped and do not count toward
                    // allDataNum.
                    val parseData = syncMnhCommonRepository.parseFile(it)
                    if (parseData != null) {
                        parseDataList.add(parseData)
                    }
                }
                emitter.onSuccess(parseDataList)
            }.flatMap { parseDataListResult ->
                val aidList = mutableListOf<AId>()
                parseDataListResult.forEach { parseData ->
                    val aid = try {
                        // A null fileId yields no id. A StringIndexOutOfBoundsException thrown by
                        // the FileId or AId conversion is logged and that file is skipped.
                        parseData.fileId?.let { FileId(it).let { AId(it) } }
                    } catch (e: java.lang.StringIndexOutOfBoundsException) {
                        LogUtils.printError(e)
                        null
                    }
                    aid?.let { aidList.add(it) }
                }
                var latestResultCode = ""
                if (aidList.isNotEmpty()) {
                    // One request per chunk covers up to 25 ids.
                    itemRepository.fetchContentsObtainActual(
                        aidList,
                        firebaseEventParameterRepository
                    )
                        .flatMap { response ->
                            if (response.isSuccess) {
                                val validParseDataListWithAid =
                                    mutableListOf<Pair<ParseData, AId>>()
                                parseDataListResult.forEach { parseData ->
                                    val aid: AId? = try {
                                        // The id is derived again to pair it with its ParseData;
                                        // here any Exception just skips the entry.
                                        parseData.fileId?.let { FileId(it).let { AId(it) } }
                                    } catch (e: Exception) {
                                        null
                                    }
                                    // Only entries the response marks as purchased or unlimited
                                    // are kept, and only these are written to the database and
                                    // passed to cleanupDb.
                                    if (aid != null && response.isPurchasedOrUnlimitedFound(aid.value)) {
                                        validParseDataListWithAid.add(Pair(parseData, aid))
                                    }
                                }
                                Single.just(validParseDataListWithAid.toList())
                            } else if (isFirstErrorReturn && index == 0) {
                                // 初回チャンクのエラーは早期に中断する
                                LogUtils.logMessage("createRepairSingleList FirstErrorReturn : response = $response")
                                // The error escapes through blockingGet in repairDb, which stops
                                // all later chunks and reaches execRepairDb's error handler.
                                Single.error<List<Pair<ParseData, AId>>>(
                                    ServerApiException(
                                        response,
                                        4096
                                    )
                                )
                            } else {
                                // The captured var is set inside flatMap, before the following map
                                // reads it. A successful response leaves it empty.
                                latestResultCode = response.result
                                val purchasedAidList = mutableListOf<Pair<ParseData, AId>>()
                                Single.just(purchasedAidList)
                            }
                        }.map { PurchasedResultData(it.map { it.first }, it.map { it.second }, latestResultCode, parseDataListResult.size) }
                } else {
                    // When no file yields an id, no request is made and the default result carries
                    // allDataNum 0, so these files add nothing to progress.
                    Single.just(PurchasedResultData())
                }
            }.map {
                // 5) コンテンツ有効データ登録
                loadEntitiesToDb(it.parseDataList)
                // allDataNum is the number of parsed files in the chunk, counting purchased and
                // unpurchased alike. For 23 parsed files, 20 valid ids and 15 found, 15 entries
                // are written and allDataNum is 23.
                return@map Pair(
                    RepairResultData(
                        it.purchasedAidList,
                        it.lastErrorCode,
                        it.allDataNum
                    ), allMnhFileList.size
                )
            }
            // Chains are added in chunk order, which repairDb keeps when it collects the results.
            singleResultList.add(singleChain)
        }
        return singleResultList
    }

    /**
     * 棚画面にローディングを表示する
     */
    fun showShelfLoading(show: Boolean = true, message: String? = null) {
        (context.applicationContext as? GarranoApplication)?.getCurrentActivity()?.let {
            if (it is ShelfActivity) {
                // The change is applied only when the current activity is a ShelfActivity.
                it.setProgressVisibleAsync(show, message, true)
            }
        }
    }

    /**
     * 棚の同期を開始するメソッド。
     */
    private fun runShelfSync() {
        // reset is called before each sync, which then targets titles and items in MANUAL mode.
        syncShelfUseCase.reset()
        val disposable = CompositeDisposable()
        val observable = syncShelfUseCase.sync(
            syncMode = SyncShelfListUseCase.SyncMode.MANUAL,
            syncTarget = SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM
        )
        // Either terminal event disposes the composite. If sync finishes before add runs, RxJava
        // disposes the added subscription at once, because the composite is already disposed.
        val successEvent = observable.subscribe(
            {
                disposable.dispose()
            },
            {
                disposable.dispose()
            }
        )
        disposable.add(successEvent)
    }

    /**
     * 進捗通知メソッド（UI表示＆コールバック）
     */
    private fun notifyProgress(current: Int, total: Int, message: String?, callback: RepairCallback?) {
        // 前面Activityのプログレス更新
        (context.applicationContext as? GarranoApplication)?.getCurrentActivity()?.let {
            if (it is ShelfActivity) {
                // The shelf screen is updated first, then the callback, both on the caller's
                // thread.
                it.updateProgressAsync(message, current, total)
            }
        }
        callback?.onProgress(current, total)
    }

    /**
     * MNHファイルを収集してファイルリストを返す
     */
    private fun collectMnhFiles(): List<File> {
        val allMnhFileList = mutableListOf<File>()
        with(StorageRepositoryImpl) {
            // Files are gathered in a fixed order: internal book, internal bookprivate, then the
            // same two folders on external storage.
            allMnhFileList.addAll(repairRepository.cleanupAndGetFileList("${this.internalSdPath}/LISMO/book/"))
            allMnhFileList.addAll(
                repairRepository.cleanupAndGetFileList(
                    "${this.internalSdPath}/LISMO/bookprivate/"
                )
            )
            // External folders are scanned only when hasInternalSd() is true and the external path
            // is mounted.
            if (this.hasInternalSd() && FileRepositoryImpl.isMounted(this.externalSdPath)) {
                allMnhFileList.addAll(repairRepository.cleanupAndGetFileList("${this.externalSdPath}/LISMO/book/"))
                allMnhFileList.addAll(
                    repairRepository.cleanupAndGetFileList(
                        "${this.externalSdPath}/LISMO/bookprivate/"
                    )
                )
            }
        }
        return allMnhFileList
    }

    companion object

    /**
     * リペア結果データ。購入済みAIDリスト、エラーコード、データ件数。
     */
    data class RepairResultData(
        val purchasedAidList: List<AId> = listOf(),
        val lastErrorCode: String = "", val allDataNum: Int = 0
    )

    /**
     * 購入済みと判定されたパース済みデータとAIDのリスト、エラーコード、データ件数
     */
    data class PurchasedResultData(
        val parseDataList: List<ParseData> = listOf(),
        val purchasedAidList: List<AId> = listOf(),
        val lastErrorCode: String = "", val allDataNum: Int = 0
    )
}
