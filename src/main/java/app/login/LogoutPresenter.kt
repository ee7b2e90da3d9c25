/*
 * Logs the user out on an IO thread and, if asked, logs in again until the login use case reports
 * code 0. It keeps analytics login state and a ShelfActivity caller in step. logoutForActivity and
 * logoutForFragment share one flow: refresh the shelf's login state, log out, hide the shelf
 * progress, then either pass on the logout result or poll createLoginSingle through
 * createPollingCompletable. clearSessionIfLoggedIn stands apart: it refreshes the token only while
 * the contract-status check flag is set.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.usecase.AnalyticsEvent
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class LogoutPresenter(
        private val logoutUseCase: LogoutUseCase,
        private val loginUseCase: LoginUseCase,
        private val analyticsUseCase: AnalyticsEvent
) {
    /**
     * Emits false with no call when no check is pending; otherwise emits the refresh result and
     * clears the flag, so a second call emits false. If the refresh fails, map is skipped and the
     * flag stays set.
     */
    fun clearSessionIfLoggedIn(): Single<Boolean> {

        return if (logoutUseCase.isNeedCheckAuIdContractStatus) {
            logoutUseCase.refreshTokenForLogout().map {
                logoutUseCase.setNeedCheckAuIdContractStatus(false)
                it
            }
        } else {
            Single.just(false)
        }
    }

    /**
     * Blocks its subscriber's thread on login. With no reload intent it emits the login code; with
     * one it starts that intent and emits 0, which ends polling.
     */
    private fun createLoginSingle(activity: Activity): Single<Int> {

        return Single.create { emitter ->
            try {
                val loginResult = loginUseCase.login(activity).blockingGet()
                when (val intent = loginResult.reloadIntent) {
                    null -> {
                        emitter.onSuccess(loginResult.code)
                    }
                    else -> {
                        launchIntent(activity.applicationContext, intent)
                        emitter.onSuccess(0)
                    }
                }
            } catch (e: Throwable) {
                LogUtils.printError(e)
                emitter.onError(e)
            }
        }
    }

    /**
     * Only a ShelfActivity caller has progress to hide; other activities are left as they are.
     */
    private fun hideShelfProgress(activity: Activity) {

        if (activity is ShelfActivity) {
            activity.hideProgressAsync()
        }
    }

    private fun notifyShelfActivity(activity: Activity) {

        if (activity is ShelfActivity) {
            activity.refreshLoginState()
        }
    }

    /**
     * Runs createLoginSingle once per pass and blocks on it; a code such as 1 starts another pass
     * at once, and only 0 or an error ends the loop.
     */
    private fun createPollingCompletable(activity: Activity): Completable {

        return Completable.create { emitter ->

            // ログイン結果が 0 になるまで再試行する
            // A failed login ends the polling with its error.
            while (true) {

                try {

                    if (createLoginSingle(activity).blockingGet() == 0) {
                        break
                    }

                } catch (e: Throwable) {
                    LogUtils.printError(e)
                    throw e
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * アクティビティより認証処理を実行する。
     *
     * @param activity 呼び出し元アクティビティ
     * @param doLoginAfter ログアウト後、ログインを行う場合は true
     */
    fun logoutForActivity(activity: Activity, doLoginAfter: Boolean): Single<LogoutUseCase.Result> {

        // Runs at call time on the caller's thread, before the returned Single is subscribed.
        notifyShelfActivity(activity)

        // The work runs on an io scheduler thread, so the blocking calls below stay off the
        // caller's thread; disposing the returned Single disposes this inner subscription.
        return Single.create { emitter ->

            emitter.setDisposable(Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        try {
                            val logoutResult = logoutUseCase.logout(activity.application).blockingGet()
                            // Progress is hidden before the branch, so this happens on failure, on
                            // a plain logout and before a relogin alike.
                            hideShelfProgress(activity)
                            when {
                                // A failed logout is passed on as a result, not as an error, and
                                // leaves analytics untouched.
                                !logoutResult.isSuccess() -> emitter.onSuccess(logoutResult)
                                !doLoginAfter -> {
                                    analyticsUseCase.setLoggedIn(false)
                                    emitter.onSuccess(logoutResult)
                                }
                                else -> {
                                    // Polling finishes before a fresh Result is passed on, and
                                    // setLoggedIn(true) runs after that.
                                    createPollingCompletable(activity).blockingAwait()
                                    emitter.onSuccess(LogoutUseCase.Result())
                                    analyticsUseCase.setLoggedIn(true)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.printError(e)
                            hideShelfProgress(activity)
                            // tryOnError keeps an error raised after disposal away from the global
                            // error handler.
                            emitter.tryOnError(e)
                        }
                    }, {
                        // Completable.complete itself never errors, so this handler only logs.
                        LogUtils.printError(it)
                    }))
        }
    }

    /**
     * フラグメントより認証処理を実行する。
     *
     * @param fragment 呼び出し元フラグメント
     * @param doLoginAfter ログアウト後、ログインを行う場合は true
     */
    fun logoutForFragment(fragment: Fragment, doLoginAfter: Boolean): Single<LogoutUseCase.Result> {

        // requireActivity throws if the fragment is not attached, before any Single is built.
        val activity = fragment.requireActivity()

        notifyShelfActivity(activity)

        return Single.create { emitter ->

            emitter.setDisposable(Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        try {
                            val logoutResult = logoutUseCase.logout(activity.application).blockingGet()
                            hideShelfProgress(activity)
                            when {
                                !logoutResult.isSuccess() -> emitter.onSuccess(logoutResult)
                                !doLoginAfter -> {
                                    analyticsUseCase.setLoggedIn(false)
                                    emitter.onSuccess(logoutResult)
                                }
                                else -> {
                                    // Same relogin order as logoutForActivity: poll to code 0,
                                    // emit a fresh Result, then mark analytics as logged in.
                                    createPollingCompletable(activity).blockingAwait()
                                    emitter.onSuccess(LogoutUseCase.Result())
                                    analyticsUseCase.setLoggedIn(true)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.printError(e)
                            hideShelfProgress(activity)
                            emitter.tryOnError(e)
                        }
                    }, {
                        LogUtils.printError(it)
                    }))
        }
    }

    /**
     * Starts the intent from the given context; createLoginSingle passes the application context.
     */
    private fun launchIntent(context: Context, intent: Intent) {
        context.startActivity(intent)
    }
}
