/*
 * Drives sign-in and silent re-login for the shelf and first-start screens. performLogin shows
 * progress, runs loginUseCase.login, then closes the progress and either starts a reload intent or
 * reports a device-auth error. silentLogin runs a forced silent login and filters its result. Both
 * send each failure through createErrorObservable, which turns the throwable into a result code,
 * an API code and a message. It then resets state, logs out or deletes data, or asks the user in a
 * dialog, and emits true to try again or false to give up. Mapped error codes go to the view
 * through showErrorDialogIfHandled; other dialogs are inflated here and shown on the main thread
 * through mainHandler.
 */
package app.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.binding.DialogCommonBinding
import app.model.ThrowableCustom
import app.model.ThrowableLolaCustom
import app.repository.AuthService
import app.repository.ErrorMessageProvider
import app.usecase.AnalyticsEvent
import app.usecase.ErrorMessageUseCase
import usecase.LoginUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * view receives mapped error dialogs and delivered intents. loginUseCase holds the login-running
 * flag and the login state that performLogin, createErrorObservable and silentLogin read and
 * reset.
 */
public class SignInPresenter(
    private val view: ActivityResultHandler,
    private val loginUseCase: LoginUseCase,
    private val resultCodeRepository: ErrorMessageProvider,
    val userAuthorizationRepository: AuthService,
    private val analyticsUseCase: AnalyticsEvent,
    private val logoutPresenter: LogoutPresenter,
    private val displayErrorDialogUseCase: ErrorMessageUseCase,
) {
    /**
     * Holds the logout and delete-data subscriptions made inside createErrorObservable.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * createErrorObservable can run on an io thread, because performLogin calls it through
     * blockingGet inside retryWhen. Dialog creation, listeners and show are therefore posted here
     * to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The message of a failed call. The store links in it are those for members without the
     * magazine plan.
     */
    private fun getErrorMessage(activity: Activity, resultCode: Int, apiCode: Int): String =
        resultCodeRepository.getErrorMsgByResultCode(activity, resultCode, apiCode, false)

    /**
     * Builds the common dialog but does not show it. Cancel is always labeled. The positive button
     * reads retry only when displayRetry is set and is hidden otherwise. isDisplayException picks
     * the logout-failure title over the generic error title. A null exceptionMessage hides the
     * message block. The error code line appears only when displayErrorCode is true and errorCode
     * is not empty. Example: (false, false, null) gives a cancel-only dialog with the generic
     * title and no message.
     */
    fun inflateErrorDialog(
        activity: Activity,
        displayRetry: Boolean,
        isDisplayException: Boolean,
        exceptionMessage: String?,
        displayErrorCode: Boolean = false,
        errorCode: String = ""
    ): DialogCommonBinding {
        val dialogBinding = DialogCommonBinding.inflate(activity.layoutInflater)
        dialogBinding.dialogTextNegative.setText(R.string.dialog_button_cancel)
        if (displayRetry) {
            dialogBinding.dialogTextPositive.setText(R.string.dialog_button_retry)
        } else {
            dialogBinding.dialogTextPositive.visibility = View.GONE
        }
        if (isDisplayException) {
            dialogBinding.dialogTextTitle.setText(R.string.garrano_setting_detail_dialog_message_logout_failure)
        } else {
            dialogBinding.dialogTextTitle.setText(R.string.dialog_title_error)
        }
        exceptionMessage?.let {
            dialogBinding.dialogTextMessage.setText(exceptionMessage)
        } ?: run {
            dialogBinding.dialogLayoutMessage.visibility = View.GONE
        }

        if (displayErrorCode && errorCode.isNotEmpty()) {
            dialogBinding.dialogErrorCodeText.visibility = View.VISIBLE
            dialogBinding.dialogErrorCodeText.text = activity.getString(R.string.dialog_error_code_format, errorCode)
        }

        return dialogBinding
    }

    /**
     * This returns the login-running flag, which performLogin sets to true when it is called and
     * back to false when it closes the progress.
     */
    fun isLoginRunning(): Boolean {
        return loginUseCase.getIsLoginRunning()
    }

    /**
     * Emits true when the caller should try the login again and false when it should give up. With
     * isSilentLogin true no branch builds a dialog, so the Single settles at once or after the
     * logout or delete-data call. In the interactive case it often settles only when the user taps
     * a dialog button.
     */
    fun createErrorObservable(
        throwable: Throwable,
        activity: Activity,
        isSilentLogin: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ) = Single.create<Boolean> { emitter ->
        val cause = throwable.cause
        // ThrowableCustom, ThrowableLolaCustom and ServerApiException carry their own result code.
        // Any other throwable uses its cause's code when the cause is a ServerApiException, or
        // falls back to 2, which lands in the else branch below.
        val resultCode: Int =
            when (throwable) {
                is ThrowableCustom -> throwable.resultCode
                is ThrowableLolaCustom -> throwable.resultCode
                is ServerApiException -> throwable.resultCode
                else -> if (cause is ServerApiException) cause.resultCode else 2
            }
        // A null apiCode on ThrowableCustom becomes 0, as does any throwable with no
        // ServerApiException as itself or its cause.
        var apiCode: Int =
            when (throwable) {
                is ThrowableCustom -> throwable.apiCode ?: 0
                is ThrowableLolaCustom -> throwable.lolaApiCode
                is ServerApiException -> throwable.apiCode
                else -> if (cause is ServerApiException) cause.apiCode else 0
            }
        // ThrowableLolaCustom supplies its own resultMessage, and the other typed errors look the
        // text up from both codes. An unrelated throwable gets an empty message.
        val message: String = when (throwable) {
            is ThrowableCustom -> {
                getErrorMessage(activity, resultCode, apiCode)
            }

            is ThrowableLolaCustom -> throwable.resultMessage
            is ServerApiException -> getErrorMessage(activity, resultCode, apiCode)
            else -> if (cause is ServerApiException) {
                getErrorMessage(activity, resultCode, apiCode)
            } else {
                ""
            }
        }

        // Logged before branching, so every failure leaves its codes and message in the log.
        LogUtils.logMessage("login resultCode=" + resultCode + " apiCode=" + apiCode + " message=" + message)
        // The first group logs out or deletes data. 2309 and 2358 give up at once, and 2356 and
        // 2360 reset and retry at once. 2306, 2310 and 2355 may show a dialog. Any other code is
        // retried silently or offered a retry dialog.
        when (resultCode) {
            267,
            2320,
            2359 -> {
                // A logged-in user is logged out through logoutPresenter; otherwise
                // userAuthorizationRepository.deleteData runs with firebaseParam. In both paths a
                // success emits true, after resetLoginState in the silent case. A failure emits
                // false, and shows a dialog first only in interactive mode.
                if (loginUseCase.getIsLogin()) {
                    logoutPresenter.logoutForActivity(activity, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { logoutResult ->
                                if (logoutResult.isSuccess()) {
                                    if (isSilentLogin) {
                                        loginUseCase.resetLoginState()
                                        emitter.onSuccess(true)
                                    } else {
                                        emitter.onSuccess(true)
                                    }
                                } else {
                                    // A logout that reports failure is logged as a new Throwable
                                    // carrying its message, then handled the same way as the error
                                    // callback below.
                                    LogUtils.printError(Throwable(logoutResult.message))
                                    if (isSilentLogin) {
                                        emitter.onSuccess(false)
                                    } else {
                                        // When the view shows its own dialog for the mapped code,
                                        // the caller only gets false. Otherwise a cancel-only
                                        // dialog with the logout-failure title and the logout
                                        // message is built here.
                                        if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                                            emitter.onSuccess(false)
                                        } else {
                                            val dialogBuilder = AlertDialog.Builder(activity)
                                            // setCancelable(false) keeps back presses and outside
                                            // taps from dismissing the dialog, so its buttons are
                                            // the only way it settles the emitter.
                                            dialogBuilder.setCancelable(false)
                                            val dialogBinding =
                                                inflateErrorDialog(activity, false, true, logoutResult.message)
                                            dialogBuilder.setView(dialogBinding.root)
                                            mainHandler.post {
                                                val dialog = dialogBuilder.create()
                                                dialogBinding.dialogTextNegative.setOnClickListener {
                                                    dialog.dismiss()
                                                    emitter.onSuccess(false)
                                                }
                                                if (!activity.isFinishing) {
                                                    dialog.show()
                                                }
                                            }
                                        }
                                    }
                                }
                            },
                            { throwable ->
                                LogUtils.printError(throwable)
                                if (isSilentLogin) {
                                    emitter.onSuccess(false)
                                } else {
                                    if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                                        emitter.onSuccess(false)
                                    } else {
                                        val dialogBuilder = AlertDialog.Builder(activity)
                                        dialogBuilder.setCancelable(false)
                                        val dialogBinding =
                                            inflateErrorDialog(activity, false, true, throwable.message)
                                        dialogBuilder.setView(dialogBinding.root)
                                        mainHandler.post {
                                            val dialog = dialogBuilder.create()
                                            dialogBinding.dialogTextNegative.setOnClickListener {
                                                dialog.dismiss()
                                                emitter.onSuccess(false)
                                            }
                                            if (!activity.isFinishing) {
                                                dialog.show()
                                            }
                                        }
                                    }
                                }
                            }
                        )
                        .run { disposables.add(this) }
                } else {
                    // deleteData's result exposes isSuccess as a property rather than the
                    // isSuccess() call used for the logout result. The handling mirrors the logout
                    // path, except that its dialogs use the generic error title because
                    // isDisplayException is false.
                    userAuthorizationRepository.deleteData(firebaseParam)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { logoutResult ->
                                if (logoutResult.isSuccess) {
                                    if (isSilentLogin) {
                                        loginUseCase.resetLoginState()
                                        emitter.onSuccess(true)
                                    } else {
                                        emitter.onSuccess(true)
                                    }
                                } else {
                                    LogUtils.printError(Throwable(logoutResult.message))
                                    if (isSilentLogin) {
                                        emitter.onSuccess(false)
                                    } else {
                                        if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                                            emitter.onSuccess(false)
                                        } else {
                                            val dialogBuilder = AlertDialog.Builder(activity)
                                            dialogBuilder.setCancelable(false)
                                            val dialogBinding =
                                                inflateErrorDialog(activity, false, false, logoutResult.message)
                                            dialogBuilder.setView(dialogBinding.root)
                                            mainHandler.post {
                                                val dialog = dialogBuilder.create()
                                                dialogBinding.dialogTextNegative.setOnClickListener {
                                                    dialog.dismiss()
                                                    emitter.onSuccess(false)
                                                }
                                                if (!activity.isFinishing) {
                                                    dialog.show()
                                                }
                                            }
                                        }
                                    }
                                }
                            },
                            { throwable ->
                                LogUtils.printError(throwable)
                                if (isSilentLogin) {
                                    emitter.onSuccess(false)
                                } else {
                                    if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                                        emitter.onSuccess(false)
                                    } else {
                                        val dialogBuilder = AlertDialog.Builder(activity)
                                        dialogBuilder.setCancelable(false)
                                        val dialogBinding =
                                            inflateErrorDialog(activity, false, false, throwable.message)
                                        dialogBuilder.setView(dialogBinding.root)
                                        mainHandler.post {
                                            val dialog = dialogBuilder.create()
                                            dialogBinding.dialogTextNegative.setOnClickListener {
                                                dialog.dismiss()
                                                emitter.onSuccess(false)
                                            }
                                            if (!activity.isFinishing) {
                                                dialog.show()
                                            }
                                        }
                                    }
                                }
                            }
                        )
                        .run { disposables.add(this) }
                }
            }

            // 2309 ends the attempt with false and no dialog, in both modes.
            2309 -> {
                emitter.onSuccess(false)
            }

            // These codes never retry. Silent mode gives up quietly. Interactive mode shows either
            // the view's mapped dialog or a cancel-only dialog whose error code line comes from
            // getErrorCode.
            2306,
            2310 -> {
                if (isSilentLogin) {
                    emitter.onSuccess(false)
                } else {

                    if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                        emitter.onSuccess(false)
                    } else {

                        val dialogBuilder = AlertDialog.Builder(activity)
                        dialogBuilder.setCancelable(false)
                        // getErrorCode returns a pair: the first value switches the error code
                        // line on, and the second is its text, both passed straight into
                        // inflateErrorDialog.
                        val errorCode = ResultCodeRepositoryImpl.getErrorCode(resultCode, apiCode)
                        val dialogBinding =
                            inflateErrorDialog(
                                activity, false, false, message,
                                errorCode.first,
                                errorCode.second
                            )
                        dialogBuilder.setView(dialogBinding.root)
                        mainHandler.post {
                            val dialog = dialogBuilder.create()
                            dialogBinding.dialogTextNegative.setOnClickListener {
                                dialog.dismiss()
                                emitter.onSuccess(false)
                            }
                            if (!activity.isFinishing) {
                                dialog.show()
                            }
                        }

                    }


                }
            }

            // 2358 gives up in the same way as 2309.
            2358 -> {
                emitter.onSuccess(false)
            }

            // 2356 resets the login state and retries without asking, even in interactive mode.
            2356 -> {
                loginUseCase.resetLoginState()
                emitter.onSuccess(true)
            }

            // 2355 retries silently after a reset, but interactively offers a retry dialog. It
            // alone passes the message to showErrorDialogIfHandled, so the view's dialog can show
            // it as details.
            2355 -> {
                if (isSilentLogin) {
                    loginUseCase.resetLoginState()
                    emitter.onSuccess(true)
                } else {
                    if (showErrorDialogIfHandled(activity, resultCode, apiCode, message)) {
                        emitter.onSuccess(false)
                    } else {

                        val dialogBuilder = AlertDialog.Builder(activity)
                        dialogBuilder.setCancelable(false)

                        val errorCode = ResultCodeRepositoryImpl.getErrorCode(resultCode, apiCode)
                        val dialogBinding =
                            inflateErrorDialog(
                                activity, true, false, message,
                                errorCode.first,
                                errorCode.second
                            )
                        dialogBuilder.setView(dialogBinding.root)

                        mainHandler.post {
                            val dialog = dialogBuilder.create()

                            // Retry emits true, which makes performLogin resubscribe to the login.
                            // Cancel emits false and lets the original error through.
                            dialogBinding.dialogTextPositive.setOnClickListener {
                                dialog.dismiss()
                                emitter.onSuccess(true)
                            }
                            dialogBinding.dialogTextNegative.setOnClickListener {
                                dialog.dismiss()
                                emitter.onSuccess(false)
                            }
                            if (!activity.isFinishing) {
                                dialog.show()
                            }
                        }

                    }

                }
            }

            // 2360 behaves the same as 2356.
            2360 -> {
                loginUseCase.resetLoginState()
                emitter.onSuccess(true)
            }

            else -> {
                // Silent mode always retries here and resets the login state first, except for
                // result code 263, which keeps the state.
                if (isSilentLogin) {
                    if (resultCode != 263) {
                        loginUseCase.resetLoginState()
                    }
                    emitter.onSuccess(true)
                } else {

                    // The builder is made before the handled check, so it is dropped when the view
                    // shows its own dialog.
                    val dialogBuilder = AlertDialog.Builder(activity)
                    dialogBuilder.setCancelable(false)
                    if (showErrorDialogIfHandled(activity, resultCode, apiCode)) {
                        emitter.onSuccess(false)
                    } else {

                        val dialogBinding: DialogCommonBinding;
                        // Result code 3 gets the offline message string and a cancel-only dialog
                        // without an error code line. Every other code gets the looked-up message,
                        // a retry button and the optional code line. Example: a plain exception
                        // with no ServerApiException cause maps to code 2 and apiCode 0. Unless
                        // ErrorCodeMapper maps that pair to an N, C or E code, the user sees a
                        // retry dialog.
                        if (resultCode == 3) {
                            dialogBinding = inflateErrorDialog(
                                activity,
                                false,
                                false,
                                activity.getString(R.string.dialog_message_offline_error)
                            )
                        } else {
                            val errorCode = ResultCodeRepositoryImpl.getErrorCode(resultCode, apiCode)
                            dialogBinding =
                                inflateErrorDialog(
                                    activity, true, false, message,
                                    errorCode.first,
                                    errorCode.second
                                )
                        }
                        dialogBuilder.setView(dialogBinding.root)

                        mainHandler.post {
                            val dialog = dialogBuilder.create()

                            // Both buttons are wired here because displayRetry may be true. For
                            // code 3 the positive button is hidden, so only cancel can be tapped.
                            dialogBinding.dialogTextPositive.setOnClickListener {
                                dialog.dismiss()
                                emitter.onSuccess(true)
                            }
                            dialogBinding.dialogTextNegative.setOnClickListener {
                                dialog.dismiss()
                                emitter.onSuccess(false)
                            }
                            if (!activity.isFinishing) {
                                dialog.show()
                            }
                        }

                    }


                }
            }
        }
    }

    /**
     * Hides the progress shown by showLoginProgress. ShelfActivity hides it directly, and
     * AppFirstStartActivity through a BROADCAST_HIDE_PROGRESS broadcast. Any other activity is
     * left as is.
     */
    fun closeLoginScreen(activity: Activity) {
        if (activity is ShelfActivity) {
            activity.hideProgressAsync()
        } else if (activity is AppFirstStartActivity) {
            activity.sendBroadcast(Intent("BROADCAST_HIDE_PROGRESS"))
        }
    }

    /**
     * Only calls loginUseCase.loginCancel; logoutPresenter is not involved.
     */
    fun logout() {
        loginUseCase.loginCancel()
    }

    /**
     * Any error from forceSilentLogin goes through createErrorObservable in silent mode. A true
     * result makes silentLoginIfExpired supply the replacement result; false rethrows the original
     * throwable. A failure from that second call does not pass through the handler again, but both
     * paths go through the map below.
     */
    @SuppressLint("CheckResult")
    fun silentLogin(
        activity: Activity,
        isNetworkChange: Boolean = false,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<LoginUseCase.LoginResult> =
        loginUseCase.forceSilentLogin(activity, isNetworkChange)
            .onErrorResumeNext { throwable ->
                LogUtils.logMessage("LoginPresenter#doOnError throwable:$throwable")
                val loginErrorObservable =
                    createErrorObservable(throwable, activity, true, firebaseParam)
                loginErrorObservable.flatMap {
                    if (it) {
                        loginUseCase.silentLoginIfExpired(activity, isNetworkChange)
                    } else {
                        Single.error(throwable)
                    }
                }
            }
            .map { loginResult ->
                when {
                    // A result with a reload intent counts as success only if device auth passed.
                    // Otherwise the Single fails with the device-auth code in its message.
                    loginResult.reloadIntent != null -> {
                        if (!loginResult.isDeviceAuthSuccess) {
                            throw Throwable("Device Auth Error code=${loginResult.deviceAuthResultCode}")
                        }
                        // The analytics login event is recorded only on this path.
                        analyticsUseCase.setLoginEvent(true)
                        LogUtils.logMessage("silentLogin success")
                        loginResult
                    }
                    (!loginResult.userAuthResult.isSuccess && loginResult.userAuthResult.code == 2360) ||
                        (loginResult.userAuthResult.code == 2356) ||
                        (loginResult.userAuthResult.code == 2359) -> {
                        // These codes, like token code 267 below, reach the caller as results
                        // rather than errors, after resetLoginState.
                        LogUtils.logMessage("silentLogin error= ${loginResult.userAuthResult.code}login start")
                        loginUseCase.resetLoginState()
                        loginResult
                    }
                    loginResult.getTokenResponse()?.getCode() == 267 -> {
                        LogUtils.logMessage("silentLogin error= ${loginResult.getTokenResponse()?.getCode()}login start")
                        loginUseCase.resetLoginState()
                        loginResult
                    }
                    // コアトークンだけの場合は、情報を渡すだけ
                    loginResult.isCoreToken -> {
                        LogUtils.logMessage("silentLogin success coreToken= true")
                        loginResult
                    }
                    else -> {
                        // Every remaining result ends as an error carrying loginResult.message,
                        // whether isSuccess2 is true or false.
                        if (!loginResult.isSuccess2) {
                            throw Throwable(loginResult.message)
                        }
                        LogUtils.logMessage("silentLogin error${loginResult.message}")
                        throw Throwable(loginResult.message)
                    }
                }
            }

    /**
     * The button is disabled, the running flag set and the progress shown as soon as this is
     * called, before the returned Single is subscribed. Failures go through createErrorObservable
     * in interactive mode, blocking the io thread with blockingGet until its dialog is answered.
     * True resubscribes to loginUseCase.login; false ends the retry loop with the original error.
     * The Single gets a value only on the isExpired path below. The notification and default
     * reload paths return without emitting.
     */
    @SuppressLint("CheckResult")
    fun performLogin(
        activity: Activity,
        button: View? = null,
        isNotificationCallback: Boolean = false,
        isExpired: Boolean = false,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<LoginUseCase.LoginResult> {
        button?.isEnabled = false
        loginUseCase.setLoginRunning(true)
        showLoginProgress(activity)
        return Single.create<LoginUseCase.LoginResult> { emitter ->
            if (emitter.isDisposed) {
                return@create
            }
            loginUseCase.login(activity)
                .retryWhen { flowable ->
                    flowable.flatMap { throwable ->
                        LogUtils.logMessage("LoginPresenter#retryWhen throwable:$throwable")
                        val errorObservable =
                            createErrorObservable(throwable, activity, false, firebaseParam).blockingGet()
                        if (errorObservable) {
                            // A Completable that completes at once, followed by a zero-delay
                            // timer, emits one item. That item tells retryWhen to resubscribe.
                            Completable.create({ subscriber ->
                                subscriber.onComplete()
                            }).andThen(Flowable.timer(0, TimeUnit.MILLISECONDS))
                        } else {
                            // An error item ends retryWhen, so the throwable reaches the error
                            // callback below.
                            Flowable.error(throwable)
                        }
                    }

                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { loginResult ->
                        LogUtils.logMessage("login result: success=" + loginResult.isSuccess2 + ", code=" + loginResult.code + ", message=" + loginResult.message)
                        // For a SettingFragment whose settings are already loaded, the progress
                        // stays visible and loginRunning stays true until the reload intent
                        // restarts the screen; a refused device closes them below.
                        if (activity is ShelfActivity) {
                            // ShelfActivity is told RESULT_OK before the progress is closed.
                            activity.onLoginResult(Activity.RESULT_OK)
                            val fragment = activity.currentFragment
                            if (fragment is SettingFragment) {
                                if (!fragment.isSettingsLoaded) {
                                    closeLoginScreen(activity)
                                    loginUseCase.setLoginRunning(false)
                                }
                            } else {
                                closeLoginScreen(activity)
                                loginUseCase.setLoginRunning(false)
                            }
                        } else {
                            closeLoginScreen(activity)
                            loginUseCase.setLoginRunning(false)
                        }
                        button?.isEnabled = true
                        // This handles a reload intent when device auth passed. A notification
                        // callback hands the intent to the view. An expired session emits the
                        // result, and starts the intent only when a ButtonHandlingFragment is
                        // current. The default path starts the intent and finishes any activity
                        // other than ShelfActivity.
                        loginResult.reloadIntent?.let {
                            if (loginResult.isDeviceAuthSuccess) {
                                if (isNotificationCallback) {
                                    view.deliverIntent(it)
                                } else if (isExpired) {
                                    emitter.onSuccess(loginResult)
                                    if (activity is ShelfActivity && activity.currentFragment is ButtonHandlingFragment) {
                                        startActivityForIntent(activity.applicationContext, it)
                                    }
                                } else {
                                    startActivityForIntent(activity.applicationContext, it)
                                    if (activity !is ShelfActivity) {
                                        activity.finish()
                                    }
                                }
                                analyticsUseCase.setLoginEvent(true)
                            } else {
                                // No reload intent is started here to close the progress, so it is
                                // closed now, or its overlay keeps every tap from the screen.
                                closeLoginScreen(activity)
                                loginUseCase.setLoginRunning(false)
                                showDeviceAuthError(
                                    loginResult.deviceAuthResultCode,
                                    loginResult.deviceAuthCoreApiCode,
                                    it
                                )
                            }
                            // Returning here skips the onError below, which is reached only when
                            // there is no reload intent.
                            return@subscribe
                        }
                        // A login that finished without a reload intent is reported as an error
                        // carrying its message.
                        emitter.onError(Throwable(loginResult.message))
                    },
                    { err ->
                        LogUtils.printError(err)
                        (activity as? ShelfActivity)?.onLoginResult(Activity.RESULT_CANCELED)
                        // The error path always closes the progress, clears the running flag and
                        // re-enables the button, whatever the activity or fragment.
                        closeLoginScreen(activity)
                        loginUseCase.setLoginRunning(false)
                        button?.isEnabled = true
                        // If the use case still yields a reload intent for a logged-in user, it is
                        // started unless the session was expired. The Single errors in both cases.
                        val intent = loginUseCase.getReloadIntentIfLoggedIn(activity)
                        if (intent != null && !isExpired) {
                            startActivityForIntent(activity.applicationContext, intent)
                            emitter.onError(err)
                        } else {
                            emitter.onError(err)
                        }
                    })
        }
    }

    /**
     * performLogin always passes the application context here.
     */
    private fun startActivityForIntent(context: Context, onTapIntent: Intent) {
        context.startActivity(onTapIntent)
    }

    /**
     * Maps the device-auth codes to an error code, counting a null apiCode as 0. It builds a
     * DialogComponent with both codes in hexadecimal and hands it to the view, with the reload
     * intent as the tap target. Example: resultCode 255 and apiCode 16 give subCode "ff" and
     * errorCode "10". A null apiCode gives a null errorCode text but still maps with 0.
     */
    private fun showDeviceAuthError(resultCode: Int, apiCode: Int?, onTapIntent: Intent?) {
        val textResultCodeToHex = Integer.toHexString(resultCode)
        val textApiCode = apiCode?.toString(16)
        LogUtils.logMessage(
            "showDeviceAuthError apiCode= " + apiCode + " toHex=" + textApiCode + ", resultCode= " + resultCode + "toHex=" + textResultCodeToHex
        )
        val errorCode = ErrorCodeMapper.mapErrorCode(apiCode ?: 0, resultCode)
        // The hash of the mapped code is the content key passed to onMessageDialogResult.
        val contentText = errorCode.hashCode()
        val errorCodeText = apiCode?.toString(16)
        val subCodeText = resultCode.toString(16)
        val dialog = DialogComponent.build(
            errorCode,
            errorCode = errorCodeText,
            subCode = subCodeText
        )
        view.onMessageDialogResult(dialog, contentText, onTapIntent)
    }

    /**
     * Only the two activities that closeLoginScreen can close get a progress; any other activity
     * shows none.
     */
    fun showLoginProgress(activity: Activity) {
        if (activity is ShelfActivity) {
            activity.showProgressAsync()
        } else if (activity is AppFirstStartActivity) {
            activity.showProgressAsync()
        }
    }

    /**
     * Returns true when the mapped error code starts with N, C or E. It first hands a
     * DialogComponent to the view, with the code's hashCode as key and no tap intent. Callers then
     * emit false and build no dialog of their own.
     */
    private fun showErrorDialogIfHandled(
        activity: Activity,
        resultCode: Int?,
        apiCode: Int?,
        message: String? = null,
    ): Boolean {

        // With both codes present, ErrorCodeMapper decides. With only a result code, the message
        // use case's text is used, and null becomes empty. With neither code, nothing is handled.
        // Callers in this class always pass both codes, so only the first branch is taken from
        // here.
        val errorCode = when {
            apiCode != null && resultCode != null -> ErrorCodeMapper.mapErrorCode(apiCode, resultCode)
            resultCode != null -> displayErrorDialogUseCase.getErrorMessage(activity, resultCode) ?: ""
            else -> ""
        }

        val handle = errorCode.startsWith("N") || errorCode.startsWith("C") || errorCode.startsWith("E")
        if (handle) {
            // Codes go to the dialog in hexadecimal, and a null stays null, as in
            // showDeviceAuthError.
            val errorCodeText = apiCode?.toString(16)
            val subCodeText = resultCode?.toString(16)
            val dialog = DialogComponent.build(
                errorCode,
                details = message,
                errorCode = errorCodeText,
                subCode = subCodeText
            )
            view.onMessageDialogResult(dialog, errorCode.hashCode(), null)
        }
        return handle
    }
}
