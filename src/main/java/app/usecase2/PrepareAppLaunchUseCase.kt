/*
 * Prepares a launch from an Activity and resolves which screen to show first. Logging setup runs
 * first, then book store init, whose Boolean result becomes an error when it is false. After that,
 * authentication, Synapse, Crashlytics keys (started without waiting), badge removal and dark mode
 * run in sequence, and adoptPattern supplies the LaunchTransition. Most steps pass through the
 * shared AppStartTracer with a label string, and a SHOW_HOME result also starts a "p16" trace
 * attribute.
 */
package app.usecase2

import android.app.Activity
import app.model2.Url
import app.repository.AppStartTracer
import app.usecase.DarkModeSwitchUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.CompletableSource

class PrepareAppLaunchUseCase(
    private val prepareLoggingUseCase: PrepareLoggingUseCase,
    private val initializeBookStoreUseCase: InitializeBookStoreUseCase,
    private val initializeAuthenticationServiceUseCase: InitializeAuthenticationServiceUseCase,
    private val initializeSynapseUseCase: InitializeSynapseUseCase,
    private val setCrashlyticsKeyValuesUseCase: SetCrashlyticsKeyValuesUseCase,
    private val removeAppIconBadgeUseCase: RemoveAppIconBadgeUseCase,
    private val adoptLaunchPatternUseCase: AppStartUseCase,
    private val darkModeSwitchUseCase: DarkModeSwitchUseCase,
    private val appStartAnalyticsRepository: AppStartTracer
) {
    /**
     * アプリ起動処理の準備
     * アプリ起動に必要な初期処理を行う
     *
     * @param activity 初期化に使用する Activity
     * @param url ログに出力する URL
     * @return [AppStartUseCase.LaunchTransition] 遷移先画面を指定する列挙型
     */
    fun prepareLaunch(activity: Activity, url: Url?): Single<AppStartUseCase.LaunchTransition> {
        // This logs when prepareLaunch is called, not on subscription; the url is used only in
        // this message.
        LogUtils.logMessage("PrepareAppLaunchUseCase : prepareLaunch() url = $url")
        // The Completables given to andThen are created during this call, but their work starts
        // only on subscription, one after another.
        return appStartAnalyticsRepository.putAppStartAttribute(prepareLoggingUseCase.beginLogOutput(activity), "p01_3")
                .andThen(initializeBookStoreUseCase.initializeBookStore())
                // 初期化に失敗した場合は例外を返す
                .flatMapCompletable(InitResultChecker)
                .andThen(applyLaunchTransitions(activity))
    }


    /**
     * 起動遷移の適用
     * 認証サービスの初期化や通知、ダークモードの適用など、アプリ起動に必要な処理を実施します
     */
    private fun applyLaunchTransitions(activity: Activity): Single<AppStartUseCase.LaunchTransition> {
        // The steps are strictly sequential; an error in any of them ends the chain before
        // adoptPattern, so no LaunchTransition is emitted.
        return appStartAnalyticsRepository.putAppStartAttribute(initializeAuthenticationServiceUseCase.execute(activity), "p04")
                // Synapse のセットアップ
                .andThen(appStartAnalyticsRepository.putAppStartAttribute(initializeSynapseUseCase.initializeSynapse(), "p05"))
                // Crashlytics のキーと値を設定 (完了を待たずに次へ進む)
                .andThen(CompletableSource { emitter ->
                    appStartAnalyticsRepository.putAppStartAttribute(setCrashlyticsKeyValuesUseCase.createCompletable(), "p07")
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    // This block ends with emitter.onComplete() alone. The p07 chain started above is
                    // neither returned nor joined here.
                    emitter.onComplete()
                })
                // アプリアイコンのバッジを削除
                .andThen(appStartAnalyticsRepository.putAppStartAttribute(removeAppIconBadgeUseCase.removeAppIconBadge(), "p08"))
                // ダークモード状態の更新
                .andThen(darkModeSwitchUseCase.applyDarkMode())
                // 起動した時の遷移を決定
                .andThen(appStartAnalyticsRepository.putAppStartAttribute(adoptLaunchPatternUseCase.adoptPattern(), "p13_1_1"))
                .map { launchTransition ->
                    if (launchTransition == AppStartUseCase.LaunchTransition.SHOW_HOME) {
                        // Running inside map means this happens only after every earlier step
                        // succeeded and only for SHOW_HOME; other values pass through with no
                        // trace call.
                        appStartAnalyticsRepository.startTraceAppStartAttribute("p16")
                    }
                    // map returns the transition unchanged, so the trace call is a side effect
                    // only.
                    launchTransition
                }
    }

    /**
     * BookStore初期化の結果チェック
     */
    private object InitResultChecker : (Boolean) -> Completable {
        /**
         * A true result maps to Completable.complete(). A false result throws with the message
         * "initializeBookStore failed" instead of returning.
         */
        override fun invoke(isInitSucceeded: Boolean): Completable {
            // RxJava catches the throw from this mapper and turns it into the Single's error,
            // which stops applyLaunchTransitions from running.
            return when (isInitSucceeded) {
                true -> Completable.complete()
                else -> throw Exception("initializeBookStore failed")
            }
        }
    }

}
