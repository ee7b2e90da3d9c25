package app.usecase2

import android.os.Bundle
import app.util.LogUtils
import ic.a_2
import jb.b_2
import jb.f_2
import jb.p_2

/**
 * Each start step runs only when its ProcessType is in the list from adoptLaunchPattern. Otherwise
 * b_2.i() takes its place.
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
        private val syncShelfListUseCase: app.usecase.SyncShelfUseCase,
        private val appStartAnalyticsRepository: app.repository.AppStartTracer
) {

    fun runAppStartFlow(extraBundle: Bundle?, handlers: CrashReportingHelper): b_2 {
        appStartAnalyticsRepository.stopTraceAppStartAttribute("p16")
        appStartAnalyticsRepository.startTraceAppStartAttribute("screen_transition")
        // The launch pattern is destructured into the process list plus the first-start and
        // rebuilt flags, which every later step reads.
        return appStartAnalyticsRepository.putAppStartAttribute(adoptLaunchPatternUseCase.adoptLaunchPattern(extraBundle), "p13_1_2")
                .k { (processList, isFirstStart, isDatabaseRebuilt) -> runAllProcesses(processList, extraBundle, handlers, isFirstStart, isDatabaseRebuilt) }
    }

    private fun runAllProcesses(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            extraBundle: Bundle?,
            handlers: CrashReportingHelper,
            isFirstStart: Boolean,
            isDatabaseRebuilt: Boolean
    ): b_2 {
        // Captured before updateLaunchPattern() is chained below and passed down, so every later
        // step sees this single value.
        val isRenewal = adoptLaunchPatternUseCase.isRenewal()
        // Argument expressions are evaluated while this chain is built, so plain calls inside them
        // run before any link of the chain does. For example, the preference reads in
        // setupDatabaseFromMnhIfNeed run at that point.
        return appStartAnalyticsRepository.putAppStartAttribute(adoptLaunchPatternUseCase.updateLaunchPattern(), "p13_2")
                .c(checkRootHack(processList, handlers))
                .c(checkSdCardMounted(processList, handlers))
                .c(migrateDatabase(processList, handlers))
                .c(appStartAnalyticsRepository.putAppStartAttribute(setupDatabaseFromMnhIfNeed(processList, handlers), "p21"))
                .c(buildCompletable(processList, extraBundle, handlers, isFirstStart, isDatabaseRebuilt, isRenewal))
                .c(f_2 { observer ->
                    handlers.clearCrashlyticsKeys()
                    handlers.setupCrashlytics()
                    observer.a()
                })
    }

    // The completable argument is already built by the caller, so any eager work in creating it
    // happens even when the process is absent. Only its place in the chain is swapped for b_2.i().
    private fun skipUnlessProcess(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            process: app.usecase2.AppStartUseCase.ProcessType,
            completable: b_2
    ): b_2 =
            if (process !in processList) b_2.i() else completable

    // Needs both the LAUNCH_BY_URL_SCHEME process and a non-null bundle; otherwise it gives
    // b_2.i().
    fun launchByUrlScheme(processList: List<app.usecase2.AppStartUseCase.ProcessType>, extraBundle: Bundle?): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.LAUNCH_BY_URL_SCHEME !in processList || extraBundle == null) b_2.i() else parseUrlSchemeUseCase.launchAppByScheme2(extraBundle)


    // Every step here gets the same .F(a_2.c()) call. Only the shelf sync inside the subscription
    // step uses a_2.d().
    private fun buildCompletable(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            extraBundle: Bundle?,
            handlers: CrashReportingHelper,
            isFirstStart: Boolean,
            isDatabaseRebuilt: Boolean,
            isRenewal: Boolean
    ): b_2 =
            b_2.v(
                    // DL準備
                    prepareDownload(processList).F(a_2.c()),

                    // 自動同期
                    skipUnlessProcess(
                            processList,
                            app.usecase2.AppStartUseCase.ProcessType.SYNCHRONIZE_AUTO,
                            autoSynchronizeDatabaseUseCase.synchronizeIfNeeded(isFirstStart, isDatabaseRebuilt, isRenewal)
                    ).F(a_2.c()),

                    // itemCount を送信
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.SEND_ITEM_COUNT, sendItemCountUseCase.sendItemCount()).F(a_2.c()),

                    // 強制アップデートの確認
                    checkForceUpdate(processList, handlers).F(a_2.c()),

                    // サブスクリプションの状態を取得
                    skipUnlessProcess(
                            processList,
                            app.usecase2.AppStartUseCase.ProcessType.FETCH_SUBSCRIPTION,
                            fetchSimpleSubscriptionUseCase.fetchSubscription2()
                    ).F(a_2.c()).m {
                        // リニューアル時・初回起動時は本棚を同期する
                        if (isRenewal || isFirstStart) {
                            // The shelf sync gets its own subscription and is not part of the
                            // returned chain. Both of its callbacks call subscription.d().
                            val subscription = mb.b_2()
                            val disposable = syncShelfListUseCase.syncShelfList(
                                    app.usecase.SyncShelfUseCase.SyncMode.FIRST_BOOT,
                                    app.usecase.SyncShelfUseCase.SyncTarget.TITLE_AND_ITEM,
                                    isRetryNeeded = true,
                                    startPage = null,
                                    isLogin = true
                            ).F(a_2.d()).D({ subscription.d() }) {
                                // Sync errors are only logged here, not passed on to the start
                                // flow.
                                LogUtils.printError(it)
                                subscription.d()
                            }
                            subscription.b(disposable)
                        }
                    },

                    // SafeSearchの状態を取得
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.FETCH_SAFE_SEARCH, fetchSafeSearchStatusUseCase.fetchSafeSearchStatus2()).F(a_2.c()),

                    // Categoryリストを取得
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.FETCH_CATEGORY_LIST, fetchCategoryListUseCase.fetchCategoryList2()).F(a_2.c()),

                    // 期限切れのDLファイルを削除
                    skipUnlessProcess(processList, app.usecase2.AppStartUseCase.ProcessType.DELETE_EXPIRED_FILES, deleteExpiredDownloadFilesUseCase.deleteExpiredFiles2()).F(a_2.c()),

                    // お知らせ件数のカウント
                    countInformation(processList).F(a_2.c()),

                    launchByUrlScheme(processList, extraBundle).F(a_2.c()),

                    openReadingBook(processList, handlers, isRenewal).F(a_2.c()),

                    showReproMessage(processList, handlers).F(a_2.c())
            )


    // The force-update result only writes its message to the custom log. Both outcomes map to
    // b_2.i().
    private fun checkForceUpdate(processList: List<app.usecase2.AppStartUseCase.ProcessType>, handlers: CrashReportingHelper): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_FORCE_UPDATE !in processList) b_2.i() else checkNeedsForceUpdateUseCase.checkNeedsUpdate2().k { (needsUpdate, message) ->
                if (needsUpdate) handlers.setCustomLog(message)
                b_2.i()
            }

    private fun countInformation(processList: List<app.usecase2.AppStartUseCase.ProcessType>): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.COUNT_INFORMATION !in processList) b_2.i()
            else countInformationUseCase.updateInformationCountBadge2()

    private fun prepareDownload(processList: List<app.usecase2.AppStartUseCase.ProcessType>): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.PREPARE_DOWNLOAD !in processList) b_2.i()
            else appStartAnalyticsRepository.putAppStartAttribute(prepareDownloadingUseCase.prepareDownload2(), "p23")

    private fun setupDatabaseFromMnhIfNeed(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): b_2 {
        if (app.usecase2.AppStartUseCase.ProcessType.SETUP_DATABASE_FROM_MNH !in processList) return b_2.i()
        LogUtils.logMessage("ExecuteAppLaunchUseCase#setupDatabaseFromMnhIfNeed() needExec")
        // Without the renewal-first-start preference, the flag is still turned off, so later
        // launches take this early return too.
        if (!buildDatabaseFromMnhFileUseCase.isPrefRenewalFirstStart()) {
            buildDatabaseFromMnhFileUseCase.setPrefFirstStartOff()
            return b_2.i()
        }
        val mnhFiles = buildDatabaseFromMnhFileUseCase.setupDatabaseFromMnhFile()
        // An empty file list returns without touching the crash helper or the flag, so the next
        // launch checks for files again.
        if (mnhFiles.isEmpty()) return b_2.i()
        handlers.enableCrashlytics()
        // Counts loaded files for updateCount(total, loaded). With 3 files the calls are (3, 1),
        // (3, 2), (3, 3).
        var fileCount = 0
        return p_2.K(mnhFiles)
                .i {
                    if (!handlers.isCrashlyticsEnabled()) {
                        buildDatabaseFromMnhFileUseCase.loadMnhFileToDatabase(it)
                        fileCount = fileCount.inc()
                        handlers.updateCount(mnhFiles.size, fileCount)
                    }
                    b_2.i()
                }.c(f_2 { observer ->
                    handlers.setupCrashlytics()
                    // The first-start flag is turned off only in this final link. A launch that
                    // stops partway through the files still sees the flag next time.
                    buildDatabaseFromMnhFileUseCase.setPrefFirstStartOff()
                    observer.a()
                })
    }

    private fun migrateDatabase(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.MIGRATE_DATABASE !in processList) b_2.i()
            else migrateDatabaseUseCase.checkNeedsMigration2().k { needMigrate ->
                if (needMigrate) {
                    handlers.enableDebugLogs()
                    migrateDatabaseUseCase.createMigrationCompletable().c(f_2 { observer ->
                        handlers.clearCrashlyticsKeys()
                        observer.a()
                    })
                } else b_2.i()
            }

    // Renewal launches skip this step even when OPEN_READING_BOOK is listed.
    private fun openReadingBook(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper,
            isRenewal: Boolean
    ): b_2 =
            if (isRenewal) b_2.i()
            else if (app.usecase2.AppStartUseCase.ProcessType.OPEN_READING_BOOK !in processList) b_2.i()
            else openReadingBookUseCase.createCheckSingle().k { result ->
                when (result) {
                    is app.usecase2.OpenReadingBookUseCase.ReadingBookResult.ShouldOpen -> handlers.recordError(result.item, result.position)
                    is app.usecase2.OpenReadingBookUseCase.ReadingBookResult.ItemNotFound -> handlers.logNonFatalError()
                }
                // Both result kinds end in b_2.i() after their handler call.
                b_2.i()
            }

    private fun checkRootHack(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_ROOT_HACK !in processList) b_2.i()
            else appStartAnalyticsRepository.putAppStartAttribute(checkRootHackUseCase.checkRootHacked2(), "p18").k { isHacked ->
                if (isHacked) {
                    handlers.disableDebugLogs()
                    // A rooted device turns into b_2.p with a "Root Hacked" Throwable. The "p18"
                    // attribute wraps only the check itself.
                    b_2.p(Throwable("Root Hacked"))
                } else b_2.i()
            }

    private fun checkSdCardMounted(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper)
            : b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.CHECK_SD_CARD_MOUNTED !in processList) b_2.i()
            else appStartAnalyticsRepository.putAppStartAttribute(checkSdCardMountedUseCase.checkSdCardMounted2(), "p19").k { isNotMounted ->
                if (isNotMounted) {
                    handlers.resetCrashlytics()
                    b_2.p(Throwable("SD Card is not Mounted"))
                } else b_2.i()
            }

    private fun showReproMessage(
            processList: List<app.usecase2.AppStartUseCase.ProcessType>,
            handlers: CrashReportingHelper
    ): b_2 =
            if (app.usecase2.AppStartUseCase.ProcessType.DISPLAY_REPRO_MESSAGE !in processList) b_2.i()
            else displayReproMessageUseCase.createReproMessageSingle().k { needShow ->
                if (needShow) handlers.flushReports()
                b_2.i()
            }
}
