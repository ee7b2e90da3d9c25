/*
 * Runs the app's startup sequence and registers the process lifecycle observer. runBeforeLaunch
 * chains Firebase configuration, a startup analytics event and per-process initialization on the
 * IO scheduler. The Dao that initialization produces is handed to the main thread. There the Dao
 * is passed to every repository singleton, published on GarranoApplication, and the app is flagged
 * as initialized. Stale download entries in the timeline are then cleared, but only when no
 * download is running. registerLifecycleObserver is separate: it attaches one GarranoLifecycle to
 * the process lifecycle no matter how often it is called.
 */
package app.startup2

import android.graphics.drawable.Drawable
import androidx.lifecycle.ProcessLifecycleOwner
import app.repository.BookStoreApi
import app.usecase.AnalyticsEvent
import app.usecase.DisplayTimelineUseCase
import app.usecase.VersionCheckUseCase
import app.usecase2.ConfigureFirebaseUseCase
import app.usecase2.InitializeAppUseCase
import app.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BookmarkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.HighlightRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.SqlDbDumpRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowTitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncTitleSeriesRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.GetDownloadErrorItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRetryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SaleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SetupTitleTableRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlAnnotationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDownloadListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlReadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlSearchHistoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderAuthorizeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderFileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderLicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.GlideWrapper
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.lifecycle.GarranoLifecycle
import com.lanretix.android.lismobookstore.service.DownloadService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.CompletableSource

/**
 * The use cases are injected, and this class only orders their calls. Static repository setup, the
 * Dao hand-off and the initialized flag all happen in runBeforeLaunch's success callback, so
 * nothing here is wired until that chain succeeds.
 */
class ApplicationStartup(
    private val configureFirebaseUseCase: ConfigureFirebaseUseCase,
    private val beforeAppLaunchUseCase: InitializeAppUseCase,
    private val versionCheckUseCase: VersionCheckUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val displayTimelineUseCase: DisplayTimelineUseCase
) {
    /**
     * Holds the startup chain subscription, one entry for each runBeforeLaunch call. The list is
     * only appended to in this class.
     */
    private val subscriptions: MutableList<Disposable> = ArrayList()
    /**
     * Stays null until the first registerLifecycleObserver call, and acts as the guard that keeps
     * the observer from being added twice.
     */
    private var garranoLifecycle: GarranoLifecycle? = null

    /**
     * Each step waits for the previous one to complete: Firebase is configured, then the startup
     * event is logged, then initialization runs. An error in any step skips the rest and goes to
     * ErrorLogger. In that case the Dao is never set and the initialized flag stays false.
     */
    fun runBeforeLaunch(
        application: GarranoApplication,
        api: BookStoreApi,
        processType: GarranoApplication.ProcessType
    ) {
        // Because of andThen, the value reaching the success callback is the Dao from
        // initializeForProcess. The completions of the two earlier steps carry no value.
        val subscription = configureFirebaseUseCase.createCompletable()
            .andThen(CompletableSource {
                // Records the startup event, then lets the chain continue.
                analyticsUseCase.logEvent(AnalyticsEvent.EventType.STARTUP)
                // Signalling completion here is what lets the chain move on to initialization.
                // Without it the startup chain would stall after the analytics event.
                it.onComplete()
            })
            .andThen(beforeAppLaunchUseCase.initializeForProcess(application, processType))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dao ->
                    this.initRepositories(application, api, dao)
                    // Repositories receive the Dao before it is published here. Any code that
                    // reads the Dao from the application therefore finds the repositories already
                    // wired.
                    GarranoApplication.setDao(dao)
                    versionCheckUseCase.checkVersion()
                    // The flag is set only after repositories, the Dao and the version check are
                    // in place. Code that waits on it can then rely on all three.
                    GarranoApplication.setInitialized(true)
                    // Cleanup starts only after the flag is set, and it runs asynchronously, so it
                    // does not hold up startup.
                    deleteStaleTimelineIfIdle()
                },
                ErrorLogger
            )

        subscriptions.add(subscription)
    }

    /**
     * Calling this again keeps the first observer and its sender. A different sender passed later
     * is ignored.
     */
    fun registerLifecycleObserver(firebaseEventSender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
        if (garranoLifecycle == null) {
            val lifecycle = GarranoLifecycle()
            lifecycle.setFirebaseEventSender(firebaseEventSender)
            // ProcessLifecycleOwner reports app-wide foreground and background transitions. Its
            // addObserver is expected to be called on the main thread.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycle)
            garranoLifecycle = lifecycle
        }
    }

    /**
     * Each repository object is given the shared Dao, the API, or both. Some also take other
     * repository objects. Where such a collaborator is itself initialized in this method, it comes
     * earlier in the list. Keep that order when adding or moving entries.
     */
    private fun initRepositories(application: GarranoApplication, bookStoreApi: BookStoreApi, database: Dao) {
        LicenseRepositoryImpl.init(database)
        ShelfRepositoryImpl.init(database)
        TitleRepositoryImpl.init(database)
        ItemRepositoryImpl.init(database, bookStoreApi)
        SqlDirectoryTitleRelationRepositoryImpl.init(database)
        SqlDirectoryUpdateRepositoryImpl.init(database)
        CategoryRepositoryImpl.init(database, bookStoreApi)
        SqlTimelineRepositoryImpl.init(database)
        SqlDownloadListRepositoryImpl.init(database)
        NotificationRepositoryImpl.init(database, bookStoreApi)
        IxriVexRepositoryImpl.init(database)
        SqlSearchHistoryRepositoryImpl.init(database)
        SqlStarRepositoryImpl.init(database)
        ApiStarRepositoryImpl.init(bookStoreApi)
        SaleRepositoryImpl.init(database)
        ItemRetryRepositoryImpl.init(database)
        ReadStatusRepositoryImpl.init(database, bookStoreApi)
        DirectoryRepositoryImpl.init(database)
        SqlDbDumpRepositoryImpl.init(database)
        DownloaderDownloadRepositoryImpl.init(database, bookStoreApi)
        DownloaderAuthorizeRepositoryImpl.init(database, bookStoreApi)
        // The file repository receives a Glide-backed loader tied to the application context, plus
        // the file and storage repository objects.
        DownloaderFileRepositoryImpl.init(
            GlideImageLoader(application),
            database,
            FileRepositoryImpl,
            StorageRepositoryImpl
        )
        // ItemRepositoryImpl, passed here as a collaborator, was initialized earlier in this
        // method.
        DownloaderLicenseRepositoryImpl.init(database, DrmRepositoryImpl, ItemRepositoryImpl)
        SqlWishlistRepositoryImpl.init(database)
        // Of the repository objects passed here, only SqlWishlistRepositoryImpl is initialized in
        // this method, and it comes just above.
        RecommendContentsRepositoryImpl.init(
            database,
            bookStoreApi,
            PreferenceRepositoryImpl,
            LoginRepositoryImpl,
            ApiFollowTitleRepositoryImpl,
            SqlWishlistRepositoryImpl
        )
        SqlReadRepositoryImpl.init(database, bookStoreApi)
        SyncMnhCommonRepositoryImpl.init(database)

        // Takes the application instead of the Dao. The SyncMnhCommonRepositoryImpl it is given
        // was initialized on the line before.
        FileIORepositoryImpl.init(application, SyncMnhCommonRepositoryImpl)

        SetupTitleTableRepositoryImpl.init(database)
        SyncItemDetailRepositoryImpl.init(database, bookStoreApi)
        SyncShelfRepositoryImpl.init(database, bookStoreApi)
        SyncTitleSeriesRepositoryImpl.init(database, bookStoreApi)
        UpdateShelfRepositoryImpl.init(database, bookStoreApi)
        SqlDirectoryCategoryRelationRepositoryImpl.init(database)
        SqlDirectoryKeywordRelationRepositoryImpl.init(database)

        BookmarkRepositoryImpl.init(database, bookStoreApi)
        HighlightRepositoryImpl.init(database, bookStoreApi)
        ReadEndPageRepositoryImpl.init(database, bookStoreApi)
        SqlAnnotationRepositoryImpl.init(database)
        GetDownloadErrorItemRepositoryImpl.init(database)
    }

    // Deletes the timeline entries of downloads left in Downloading or Waiting, only while no download is in progress;
    // the subscription is disposed when it ends.
    private fun deleteStaleTimelineIfIdle() {
        // While a download is running, its entries are kept, and nothing here retries the
        // cleanup later.
        if (!DownloadService.isRunning()) {
            // A fresh container is made per call. Both the success path and the error path clear
            // this same container, so no subscription is kept once the delete finishes either way.
            val compositeDisposable = CompositeDisposable()
            // The io/main scheduler pair matches the startup chain: the delete runs off the main
            // thread, and its completion is handled on the main thread.
            compositeDisposable.add(
                displayTimelineUseCase.deleteTimelineDownloadHistory()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ compositeDisposable.dispose() }, DisposeOnErrorHandler(compositeDisposable))
            )
        }
    }

    /**
     * Adapts Glide to the GlideWrapper interface. Each load call builds a new request through the
     * application context, so requests are not tied to any activity's lifecycle.
     */
    private class GlideImageLoader constructor(private val application: GarranoApplication) :
        GlideWrapper {

        /**
         * Returns an unstarted request builder for the given URI. The caller decides the target
         * and any further options.
         */
        override fun load(uri: String): RequestBuilder<Drawable> {
            return Glide.with(application).load(uri)
        }
    }

    /**
     * Error path for the timeline cleanup. It disposes the container it was built with, and the
     * throwable itself is not used.
     */
    private class DisposeOnErrorHandler(private val compositeDisposable: CompositeDisposable) :
        (Throwable) -> Unit {

        override fun invoke(e: Throwable) {
            compositeDisposable.dispose()
        }
    }

    /**
     * Single shared error handler for the startup chain. It wraps the error's text in a new
     * Throwable with a fixed label, so the logged stack trace is the one created here, not the
     * original error's.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            LogUtils.printError(Throwable("ApplicationPresenter#onCreate $e"))
        }
    }

    companion object
}
