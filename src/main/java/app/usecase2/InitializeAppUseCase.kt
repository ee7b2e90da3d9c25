/*
 * Builds the startup chain that yields a Dao and picks one of two sequences by process type. For
 * the bookshelf process it resets a preference flag and starts the app-start trace. It then
 * launches the Repro profile setup without waiting, rebuilds and sets up the database, and cancels
 * the trace if the app is not running. For other processes it runs profile setup, book store
 * initialization, a success check, Crashlytics keys and database setup strictly in order. Most
 * steps pass through putAppStartAttribute on the shared AppStartTracer with a label string such as
 * "p10".
 */
package app.usecase2

import android.app.Application
import app.preference.PreferenceKeys
import app.repository.AppStartTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single

class InitializeAppUseCase(
    private val setReproUserProfileUseCase: SetReproUserProfileUseCase,
    private val rebuildDatabaseUseCase: RebuildDatabaseUseCase,
    private val setupDatabaseUseCase: SetupDatabaseUseCase,
    private val initializeBookStoreUseCase: InitializeBookStoreUseCase,
    private val setCrashlyticsKeyValuesUseCase: SetCrashlyticsKeyValuesUseCase,
    private val appStartAnalyticsRepository: AppStartTracer,
    private val preferenceRepository: PreferenceStore
) {

    /**
     * Only BOOKSHELF takes the bookshelf path; every other ProcessType value falls into the
     * background path.
     */
    fun initializeForProcess(application: Application, processType: GarranoApplication.ProcessType): Single<Dao> {
        return when (processType) {
            // 本棚からの起動の場合
            GarranoApplication.ProcessType.BOOKSHELF -> initializeDatabaseForBookshelf(application)
            // その他の場合
            else -> initializeDatabaseForBackground(application)
        }
    }

    private fun initializeDatabaseForBookshelf(application: Application): Single<Dao> {
        // fromAction defers the trace start until subscription, so building the Single touches
        // neither preferences nor the tracer. The Completables given to andThen are created when
        // this method runs but only run on subscription, each after the previous one completes.
        // Any error skips the remaining steps, including the doOnSuccess cancel.
        return Completable.fromAction {
            beginAppStartTrace()
        }
            .andThen(startReproUserProfileSetup(application))
            // データベースの再構築
            .andThen(appStartAnalyticsRepository.putAppStartAttribute(rebuildDatabaseUseCase.createRebuildCompletable(application), "p09"))
            // データベースのセットアップ
            .andThen(appStartAnalyticsRepository.putAppStartAttribute(setupDatabaseUseCase.setupDatabase(), "p10"))
            .doOnSuccess(AppTraceCanceller(application, this))
    }

    /**
     * 本棚以外のプロセスでの初期化を行う
     */
    private fun initializeDatabaseForBackground(application: Application): Single<Dao> {
        // Unlike the bookshelf path, profile setup is awaited here before book store init. A false
        // result from initializeBookStore becomes an error in InitResultChecker, so Crashlytics
        // and database setup are then skipped.
        return appStartAnalyticsRepository.putAppStartAttribute(setReproUserProfileUseCase.createCompletable(application), "p01_2")
            // BookStore を初期化する
            .andThen(initializeBookStoreUseCase.initializeBookStore())
            // 初期化に失敗した場合は例外を返す
            .flatMapCompletable(InitResultChecker)
            // Crashlytics の設定
            .andThen(appStartAnalyticsRepository.putAppStartAttribute(setCrashlyticsKeyValuesUseCase.createCompletable(), "p07"))
            // データベース初期化
            .andThen(appStartAnalyticsRepository.putAppStartAttribute(setupDatabaseUseCase.setupDatabase(), "p10"))
    }

    /**
     * 初回起動フラグをもとに App Start トレースを開始する
     */
    private fun beginAppStartTrace() {
        // コアトークン更新中フラグ初期化
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_FLAG_DURING_CORE_TOKEN_REFRESH, false)

        // The trace flag is the OR of both preferences; for example, first-app-start false and
        // first-start true gives startAppStartTrace(true, false).
        val appStartByLaunchPattern = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START)
        val shouldStartBookshelfTrace = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)

        appStartAnalyticsRepository.startAppStartTrace(
            appStartByLaunchPattern || shouldStartBookshelfTrace,
            false
        )
    }

    /*
     * Repro のユーザープロファイル設定を別スレッドで実行し、
     * 完了を待たずに次の処理へ進む
     */
    private fun startReproUserProfileSetup(application: Application) = CompletableSource { emitter ->
        appStartAnalyticsRepository.putAppStartAttribute(setReproUserProfileUseCase.createCompletable(application), "p01_2")
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
        // onComplete runs right after subscribe returns, so the outer chain moves on to the
        // database rebuild while profile setup continues on an io thread. Its errors go to the
        // empty handler and never reach the returned Single.
        emitter.onComplete()
    }

    /**
     * Implements (Dao) -> Unit so it can be passed directly to doOnSuccess. It holds the use case
     * to reach its private tracer field, which a nested class may access.
     */
    private class AppTraceCanceller(private val application: Application, private val useCase: InitializeAppUseCase) : (Dao) -> Unit {

        override fun invoke(dao: Dao) {
            // Garrano アプリが起動中でなければ App Start トレースを中止する
            cancelTraceIfNotRunning(dao)
        }

        private fun cancelTraceIfNotRunning(dao: Dao) {
            // The cast requires the application to be a GarranoApplication; any other Application
            // type throws ClassCastException here. The dao argument plays no part in the decision.
            val main = application as GarranoApplication
            if (!main.isGarranoAppRunning()) {
                // This runs only when isGarranoAppRunning returns false; otherwise the trace is
                // not touched here.
                useCase.appStartAnalyticsRepository.cancelAppStartTrace()
            }
        }
    }

    /**
     * BookStore初期化の結果チェック
     */
    private object InitResultChecker : (Boolean) -> Completable {
        override fun invoke(isInitSucceeded: Boolean): Completable {
            return when (isInitSucceeded) {
                // An exception thrown in the flatMapCompletable mapper is caught by RxJava and
                // delivered as onError, so no later step subscribes.
                true -> Completable.complete()
                else -> throw Exception("initializeBookStore failed")
            }
        }
    }

}
