/*
 * Runs the app start sequence as one Completable. adoptLaunchPattern supplies the list of
 * ProcessType steps plus the first-start and database-rebuilt flags. runAllProcesses then runs the
 * root check, SD card check, migration and MNH database setup one after another, runs the
 * remaining steps in parallel, and at the end hides progress and dismisses the dialog. All UI
 * effects go through the CrashReportingHelper passed in. Selected steps are wrapped by
 * AppStartTracer.putAppStartAttribute under keys such as "p18" and "p21".
 */
package app.usecase2

import android.os.Bundle
import app.util.LogUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Each start step runs only when its ProcessType is in the list from adoptLaunchPattern. Otherwise
 * Completable.complete() takes its place.
 */
class ExecuteAppLaunchUseCase(
        private val adoptLaunchPatternUseCase: app.usecase2.AppStartUseCase,
        private val checkRootHackUseCase: app.usecase2.CheckRootHackUseCase,
        private val checkSdCardMountedUseCase: app.usecase2.CheckSdCardMountedUseCase,
        private val migrateDatabaseUseCase: app.usecase2.MigrateDatabaseUseCase,
        private val buildDatabaseFromMnhFileUseCase: app.usecase.BuildDatabaseFromMnhFileUseCase,
        private val prepareDownloadingUseCase: app.usecase2.PrepareDownloadUseCase,
        private val autoSynchronizeDatabaseUseCase: app.usecase2.AutoSynchronizeDatabaseUseCase,
        private val sendItemCountUseCase: app.usecase2.SendReproUserProfileUseCase,
        private val checkNeedsForceUpdateUseCase: app.usecase2.CheckNeedsForceUpdateUseCase,
        private val fetchSimpleSubscriptionUseCase: app.usecase2.FetchSimpleSubscriptionUseCase,
        private val fetchSafeSearchStatusUseCase: app.usecase2.FetchSafeSearchStatusUseCase,
        private val fetchCategoryListUseCase: app.usecase2.FetchCategoryListUseCase,
        private val deleteExpiredDownloadFilesUseCase: app.usecase2.DeleteExpiredDownloadFilesUseCase,
        private val countInformationUseCase: app.usecase2.CountInformationUseCase,
        private val parseUrlSchemeUseCase: app.usecase2.ParseUrlSchemeUseCase,
        private val openReadingBookUseCase: app.usecase2.OpenReadingBookUseCase,
        private val displayReproMessageUseCase: app.usecase2.DisplayReproMessageUseCase,
        private val syncShelfListUseCase: app.usecase.SyncShelfListUseCase,
        private val appStartAnalyticsRepository: app.repository.AppStartTracer
) {

    // The value from adoptLaunchPattern is destructured into three parts: the step list,
    // isFirstStart and isDatabaseRebuilt. Those three then drive the rest of the flow.
    fun runAppStartFlow(extraBundle: Bundle?, handlers: CrashReportingHelper): Completable {
        // These two trace calls run as soon as runAppStartFlow is called, not when the returned
        // Completable is subscribed.
        appStartAnalyticsRepository.stopTraceAppStartAttribute("p16")
        appStartAnalyticsRepository.startTraceAppStartAttribute("screen_transition")
        return appStartAnalyticsRepository.putAppStartAttribute(adoptLaunchPatternUseCase.adoptLaunchPattern(extraBundle), "p13_1_2")
                .flatMapCompletable { (processList, isFirstStart, isDatabaseRebuilt) -> runAllProcesses(processList, extraBundle, handlers, isFirstStart, isDatabaseRebuilt) }
    }

    private fun runAllProcesses(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            extraBundle: Bundle?,
            handlers: CrashReportingHelper,
            isFirstStart: Boolean,
            isDatabaseRebuilt: Boolean
    ): Completable {
        // Read once while the chain is built, before updateLaunchPattern() is called below. The
        // same value is passed to every step that uses it.
        val isRenewal = adoptLaunchPatternUseCase.isRenewal()
        // andThen runs the steps in order, each one only after the previous step completes, and an
        // error ends the chain at once. Its arguments are evaluated now, so the eager parts of
        // setupDatabaseFromMnhIfNeed run while the chain is built, before the root check has run.
        // Those parts are the pref checks, the file lookup and showBookInfoProgress().
        return appStartAnalyticsRepository.putAppStartAttribute(adoptLaunchPatternUseCase.updateLaunchPattern(), "p13_2")
                .andThen(checkRootHack(processList, handlers))
                .andThen(checkSdCardMounted(processList, handlers))
                .andThen(migrateDatabase(processList, handlers))
                .andThen(appStartAnalyticsRepository.putAppStartAttribute(setupDatabaseFromMnhIfNeed(processList, handlers), "p21"))
                .andThen(buildCompletable(processList, extraBundle, handlers, isFirstStart, isDatabaseRebuilt, isRenewal))
                .andThen(CompletableSource { observer ->
                    handlers.hideProgress()
                    // Reached only when every merged step completes. If any step errors,
                    // mergeArray errors and this block is skipped, so progress and dialogs stay
                    // up.
                    handlers.dismissDialog()
                    observer.onComplete()
                })
    }

    // The completable argument is already built by the caller, so any eager work in creating it
    // happens even when the process is absent. Only its place in the chain is swapped for Completable.complete().
    private fun skipUnlessProcess(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            process: app.usecase2.AppStartUseCase.ProcessType,
            completable: Completable
    ): Completable =
            if (process !in processList) Completable.complete() else completable

    // Needs both the LAUNCH_BY_URL_SCHEME process and a non-null bundle; otherwise it gives
    // Completable.complete().
    fun launchByUrlScheme(processList: List<app.usecase2.AppStartUseCase.ProcessType>, extraBundle: Bundle?): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.LAUNCH_BY_URL_SCHEME !in processList || extraBundle == null) Completable.complete() else parseUrlSchemeUseCase.launchAppByScheme(extraBundle)


    // Every step here gets the same .subscribeOn(Schedulers.io()) call. Only the shelf sync inside the subscription
    // step uses Schedulers.newThread().
    private fun buildCompletable(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            extraBundle: Bundle?,
            handlers: CrashReportingHelper,
            isFirstStart: Boolean,
            isDatabaseRebuilt: Boolean,
            isRenewal: Boolean
    ): Completable =
            Completable.mergeArray(
                    // DL準備
                    prepareDownload(processList).subscribeOn(Schedulers.io()),

                    // 自動同期
                    skipUnlessProcess(
                            processList,
                            app.usecase2.AppStartUseCase.ProcessType.SYNCHRONIZE_AUTO,
                            autoSynchronizeDatabaseUseCase.synchronizeIfNeeded(isFirstStart, isDatabaseRebuilt, isRenewal)
                    ).subscribeOn(Schedulers.io()),

                    // itemCount を送信
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.SEND_ITEM_COUNT, sendItemCountUseCase.sendUserProfileIfDue()).subscribeOn(Schedulers.io()),

                    // 強制アップデートの確認
                    checkForceUpdate(processList, handlers).subscribeOn(Schedulers.io()),

                    // サブスクリプションの状態を取得
                    skipUnlessProcess(
                            processList,
                            app.usecase2.AppStartUseCase.ProcessType.FETCH_SUBSCRIPTION,
                            fetchSimpleSubscriptionUseCase.fetchSubscription()
                    ).subscribeOn(Schedulers.io()).doOnComplete {
                        // リニューアル時・初回起動時は本棚を同期する
                        if (isRenewal || isFirstStart) {
                            // The shelf sync gets its own subscription and is not part of the
                            // returned chain. Both of its callbacks call subscription.dispose().
                            val subscription = CompositeDisposable()
                            // Runs inside doOnComplete, so it starts once the subscription step
                            // completes. That also happens when FETCH_SUBSCRIPTION is absent,
                            // since the skipped step is Completable.complete().
                            val disposable = syncShelfListUseCase.syncShelfList(
                                    app.usecase.SyncShelfListUseCase.SyncMode.FIRST_BOOT,
                                    app.usecase.SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM,
                                    isRetryNeeded = true,
                                    startPage = null,
                                    isLogin = true
                            ).subscribeOn(Schedulers.newThread()).subscribe({ subscription.dispose() }) {
                                // Sync errors are only logged. They never reach the start chain,
                                // so a failed shelf sync does not fail the app start.
                                LogUtils.printError(it)
                                subscription.dispose()
                            }
                            // If a callback has already disposed the composite,
                            // CompositeDisposable.add disposes this disposable at once.
                            subscription.add(disposable)
                        }
                    },

                    // SafeSearchの状態を取得
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.FETCH_SAFE_SEARCH, fetchSafeSearchStatusUseCase.fetchSafeSearchStatus()).subscribeOn(Schedulers.io()),

                    // Categoryリストを取得
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.FETCH_CATEGORY_LIST, fetchCategoryListUseCase.fetchCategoryList()).subscribeOn(Schedulers.io()),

                    // 期限切れのDLファイルを削除
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.DELETE_EXPIRED_FILES, deleteExpiredDownloadFilesUseCase.deleteExpiredFiles()).subscribeOn(Schedulers.io()),

                    // お知らせ件数のカウント
                    countInformation(processList).subscribeOn(Schedulers.io()),

                    launchByUrlScheme(processList, extraBundle).subscribeOn(Schedulers.io()),

                    openReadingBook(processList, handlers, isRenewal).subscribeOn(Schedulers.io()),

                    showReproMessage(processList, handlers).subscribeOn(Schedulers.io())
            )


    // The force-update result only shows its message in the force-update dialog. Both outcomes map to
    // Completable.complete().
    private fun checkForceUpdate(processList: List<app.usecase2.AppStartUseCase.ProcessType>, handlers: CrashReportingHelper): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_FORCE_UPDATE !in processList) Completable.complete() else checkNeedsForceUpdateUseCase.checkNeedsUpdate().flatMapCompletable { (needsUpdate, message) ->
                if (needsUpdate) handlers.showForceUpdateDialog(message)
                // The dialog is the only effect, and the start flow goes on whether or not an
                // update is needed.
                Completable.complete()
            }

    // The use case's Completable is returned as is, so its error fails the whole merge.
    private fun countInformation(processList: List<app.usecase2.AppStartUseCase.ProcessType>): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.COUNT_INFORMATION !in processList) Completable.complete()
            else countInformationUseCase.execute()

    // The "p23" attribute wraps only the download preparation, not the gate check.
    private fun prepareDownload(processList: List<app.usecase2.AppStartUseCase.ProcessType>): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.PREPARE_DOWNLOAD !in processList) Completable.complete()
            else appStartAnalyticsRepository.putAppStartAttribute(prepareDownloadingUseCase.prepareDownload(), "p23")

    // There are three early exits: the step is absent, this is not a renewal first start, or no
    // files are found. Only the first-start case and a full load clear the first-start flag.
    private fun setupDatabaseFromMnhIfNeed(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): Completable {
        if (app.usecase2.AppStartUseCase.ProcessType.SETUP_DATABASE_FROM_MNH !in processList) return Completable.complete()
        LogUtils.logMessage("ExecuteAppLaunchUseCase#setupDatabaseFromMnhIfNeed() needExec")
        // When this is not a renewal first start, the flag is cleared at once, while the chain is
        // still being built.
        if (!buildDatabaseFromMnhFileUseCase.isPrefRenewalFirstStart()) {
            buildDatabaseFromMnhFileUseCase.setPrefFirstStartOff()
            return Completable.complete()
        }
        val mnhFiles = buildDatabaseFromMnhFileUseCase.setupDatabaseFromMnhFile()
        // An empty file list returns without touching the handlers or the flag, so the next
        // launch checks for files again.
        if (mnhFiles.isEmpty()) return Completable.complete()
        // Shown while the chain is built, before subscription, so the progress dialog appears
        // before the root and SD checks run.
        handlers.showBookInfoProgress()
        // Counts loaded files for updateProgress(total, loaded). With 3 files the calls are (3, 1),
        // (3, 2), (3, 3).
        var fileCount = 0
        // concatMapCompletable handles one file at a time, in list order. Each load is a
        // synchronous call inside the mapper.
        return Observable.fromIterable(mnhFiles)
                .concatMapCompletable {
                    // While the rating is shown, a file is skipped and not counted. With 3 files
                    // and the rating shown only for the second, the calls are (3, 1) and then (3,
                    // 2), and the skipped file is not retried because the flag is still cleared
                    // afterwards.
                    if (!handlers.isRatingShown()) {
                        // If this call throws, the stream errors. The completion block below is
                        // then skipped, so the flag stays set and the dialog is not dismissed.
                        buildDatabaseFromMnhFileUseCase.loadMnhFileToDatabase(it)
                        fileCount = fileCount.inc()
                        handlers.updateProgress(mnhFiles.size, fileCount)
                    }
                    Completable.complete()
                }.andThen(CompletableSource { observer ->
                    handlers.dismissDialog()
                    // The first-start flag is cleared only after every file has been processed.
                    buildDatabaseFromMnhFileUseCase.setPrefFirstStartOff()
                    observer.onComplete()
                })
    }

    // When migration is needed, startShelfSync() runs before the migration Completable and
    // hideProgress() runs after it. A failed migration skips hideProgress() and stops the start
    // chain.
    private fun migrateDatabase(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.MIGRATE_DATABASE !in processList) Completable.complete()
            else migrateDatabaseUseCase.checkNeedsMigration().flatMapCompletable { needMigrate ->
                if (needMigrate) {
                    handlers.startShelfSync()
                    migrateDatabaseUseCase.createMigrationCompletable().andThen(CompletableSource { observer ->
                        handlers.hideProgress()
                        observer.onComplete()
                    })
                } else Completable.complete()
            }

    // A renewal skips opening the reading book, even when OPEN_READING_BOOK is in the list.
    private fun openReadingBook(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper,
            isRenewal: Boolean
    ): Completable =
            if (isRenewal) Completable.complete()
            else if (app.usecase2.AppStartUseCase.ProcessType.OPEN_READING_BOOK !in processList) Completable.complete()
            else openReadingBookUseCase.createCheckSingle().flatMapCompletable { result ->
                when (result) {
                    is app.usecase2.OpenReadingBookUseCase.ReadingBookResult.ShouldOpen -> handlers.openBook(result.item, result.position)
                    is app.usecase2.OpenReadingBookUseCase.ReadingBookResult.ItemNotFound -> handlers.showReadingBookNotFoundDialog()
                    is app.usecase2.OpenReadingBookUseCase.ReadingBookResult.NothingToOpen -> Unit
                }
                // Every result kind ends in Completable.complete() after its handler call.
                Completable.complete()
            }

    // This is the first gate in the sequential chain. Its error stops every later step, including
    // the merged ones and the final dialog dismissal.
    private fun checkRootHack(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_ROOT_HACK !in processList) Completable.complete()
            else appStartAnalyticsRepository.putAppStartAttribute(checkRootHackUseCase.checkRootHacked(), "p18").flatMapCompletable { isHacked ->
                if (isHacked) {
                    handlers.showRootHackedDialog()
                    // A rooted device turns into Completable.error with a "Root Hacked" Throwable. The "p18"
                    // attribute wraps only the check itself.
                    Completable.error(Throwable("Root Hacked"))
                } else Completable.complete()
            }

    // The "p19" attribute wraps only checkSdCardNotMounted. A true result means the card is not
    // mounted.
    private fun checkSdCardMounted(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper)
            : Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_SD_CARD_MOUNTED !in processList) Completable.complete()
            else appStartAnalyticsRepository.putAppStartAttribute(checkSdCardMountedUseCase.checkSdCardNotMounted(), "p19").flatMapCompletable { isNotMounted ->
                if (isNotMounted) {
                    handlers.showSdCardNotMountedDialog()
                    // As with the root check, this error ends the chain after the dialog is shown.
                    Completable.error(Throwable("SD Card is not Mounted"))
                } else Completable.complete()
            }

    // needShow only switches on in-app messages. Both results end in Completable.complete(), so
    // this step cannot fail the merge by its result.
    private fun showReproMessage(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): Completable =
            if (app.usecase2.AppStartUseCase.ProcessType.DISPLAY_REPRO_MESSAGE !in processList) Completable.complete()
            else displayReproMessageUseCase.createReproMessageSingle().flatMapCompletable { needShow ->
                if (needShow) handlers.enableReproInAppMessages()
                Completable.complete()
            }
}
