package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.usecase.AnalyticsEvent
import app.usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import ic.a_2
import jb.b_2
import jb.v_2

/**
 * The shelf-related steps only take effect when the caller is a ShelfActivity. Any other activity
 * gets the same logout and login flow without those UI updates.
 */
class LoginPresenter(
        private val logoutUseCase: LogoutUseCase,
        private val loginUseCase: LoginUseCase,
        private val analyticsUseCase: AnalyticsEvent
) {
    fun clearSessionIfLoggedIn(): v_2<Boolean> {

        // The flag is cleared only after the refresh result is mapped, so a failed refresh leaves
        // it set for the next call. When the flag is off, false is returned and the logout use
        // case is never called.
        return if (logoutUseCase.isNeedCheckAuIdContractStatus) {
            logoutUseCase.refreshTokenForLogout().p {
                logoutUseCase.isNeedCheckAuIdContractStatus = false
                it
            }
        } else {
            v_2.o(false)
        }
    }

    private fun createLoginSingle(activity: Activity): v_2<Int> {

        return v_2.e { emitter ->
            try {
                val loginResult = loginUseCase.login(activity).d()
                // A non-null reload intent is started and 0 is passed instead of loginResult.code.
                // 0 is the value that ends polling.
                when (val intent = loginResult.getReloadIntent()) {
                    null -> {
                        emitter.b(loginResult.code)
                    }
                    else -> {
                        // The application context is used, so the start does not depend on the
                        // calling activity.
                        launchIntent(activity.applicationContext, intent)
                        emitter.b(0)
                    }
                }
            } catch (e: Throwable) {
                LogUtils.printError(e)
                emitter.c(e)
            }
        }
    }

    /**
     * Both the success and the failure paths call this, so the shelf's progress is hidden either
     * way.
     */
    private fun refreshShelf(activity: Activity) {

        if (activity is ShelfActivity) {
            activity.hideProgressAsync()
        }
    }

    private fun notifyShelfActivity(activity: Activity) {

        if (activity is ShelfActivity) {
            activity.refreshLoginState()
        }
    }

    private fun createPollingCompletable(activity: Activity): b_2 {

        return b_2.k { emitter ->

            // ログイン結果が 0 になるまで再試行する
            while (true) {

                try {

                    if (createLoginSingle(activity).d() == 0) {
                        break
                    }

                } catch (e: Throwable) {
                    LogUtils.printError(e)
                }
            }
            emitter.a()
        }
    }

    /**
     * アクティビティより認証処理を実行する。
     *
     * @param activity 呼び出し元アクティビティ
     * @param doLoginAfter ログアウト後、ログインを行う場合は true
     */
    fun loginForActivity(activity: Activity, doLoginAfter: Boolean): v_2<LogoutUseCase.Result> {

        // This runs when the method is called, not when the returned value is used.
        notifyShelfActivity(activity)

        return v_2.e { emitter ->

            b_2.i()
                    .F(a_2.c())
                    .x(a_2.c())
                    .D({
                        try {
                            val logoutResult = logoutUseCase.logout(activity.application).d()
                            refreshShelf(activity)
                            when {
                                !logoutResult.isSuccess -> emitter.b(logoutResult)
                                !doLoginAfter -> emitter.b(logoutResult)
                                else -> {
                                    // Polling finishes before a fresh Result is passed on, and
                                    // setLoggedIn(false) runs after that.
                                    createPollingCompletable(activity).g()
                                    emitter.b(LogoutUseCase.Result())
                                    analyticsUseCase.setLoggedIn(false)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.printError(e)
                            refreshShelf(activity)
                            emitter.c(e)
                        }
                    }, {
                        LogUtils.printError(it)
                    })
        }
    }

    /**
     * フラグメントより認証処理を実行する。
     *
     * @param fragment 呼び出し元フラグメント
     * @param doLoginAfter ログアウト後、ログインを行う場合は true
     */
    fun loginForFragment(fragment: Fragment, doLoginAfter: Boolean): v_2<LogoutUseCase.Result> {

        // requireActivity throws IllegalStateException if the fragment is not attached.
        val activity = fragment.requireActivity()

        notifyShelfActivity(activity)

        return v_2.e { emitter ->

            b_2.i()
                    .F(a_2.c())
                    .x(a_2.c())
                    .D({
                        try {
                            val logoutResult = logoutUseCase.logout(activity.application).d()
                            refreshShelf(activity)
                            when {
                                !logoutResult.isSuccess -> emitter.b(logoutResult)
                                !doLoginAfter -> emitter.b(logoutResult)
                                else -> {
                                    createPollingCompletable(activity).g()
                                    emitter.b(LogoutUseCase.Result())
                                    analyticsUseCase.setLoggedIn(false)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.printError(e)
                            refreshShelf(activity)
                            emitter.c(e)
                        }
                    }, {
                        LogUtils.printError(it)
                    })
        }
    }

    private fun launchIntent(context: Context, intent: Intent) {
        context.startActivity(intent)
    }
}
