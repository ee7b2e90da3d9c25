/*
 * Runs the app's sign-in flow, in this order: user authentication, core-token fetch, DRM device
 * authorization and safe-search retrieval, and combines the outcomes into a LoginResult. login and
 * the silent-login entry points wrap the steps in an outer Single and block on each step's Single
 * in turn. The mutable loginResult field keeps the outcome of an earlier attempt, so a later call
 * can repeat only the steps that failed; resetLoginState and forceSilentLogin clear it so the next
 * call starts over. Device-authorization and safe-search failures are caught and recorded as
 * result codes, while authentication and token failures end the flow with an error or with a
 * partial LoginResult. Most accessors on LoginResult wrap their read in start/stop trace calls on
 * the shared performance tracer.
 */
package usecase

import app.usecase.AuthorizeUseCase
import app.usecase.CoreTokenUseCase
import app.usecase.DeAuthorizeUseCase
import app.usecase.IsDrmActivatedUseCase
import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

import app.model.ThrowableCustom
import app.model.ThrowableLolaCustom

import app.repository.AuthService
import app.repository.DrmController
import app.repository.DrmTerminalRepository
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReproTracker
import app.repository.SafeSearchApi
import app.repository.AuoneTokenKey
import app.repository.StorageFileManager
import app.repository.TokenRepository

import app.preference.PrefIntKey as IntPreferenceKeys
import app.preference.PreferenceKeys

import app.util.LogUtils

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Parameters declared without val are not kept as properties; they are only handed to the nested
 * use cases built below. firebaseParam is passed to nearly every repository and use case, so the
 * call site set by setCallMethod in login and silentLogin applies to all of them.
 */
class LoginUseCase(
    private val drmRepository: DrmController,
    private val preferenceRepository: PreferenceStore,
    authorizationFunctionRepository: DrmTerminalRepository,
    private val userAuthorizationRepository: AuthService,
    private val apiUserAttributeUpdateRepository: SafeSearchApi,
    fileRepository: StorageFileManager,
    apiCoreTokenRepository: TokenRepository,
    private val loginRepository: LoginStateStore,
    reproRepository: ReproTracker,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    /**
     * A fixed singleton rather than a constructor parameter, so every trace started here and in
     * each LoginResult goes to the same object.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * requestDeviceAuthorization uses this to skip authorization entirely when the device is
     * already activated.
     */
    private val deviceAuthChecker = IsDrmActivatedUseCase(
        drmRepository,
    )

    /**
     * The DeAuthorizeUseCase is built inline and owned by the AuthorizeUseCase, sharing its DRM,
     * terminal and Firebase parameter dependencies.
     */
    private val deviceAuthUseCase = AuthorizeUseCase(
        drmRepository,
        authorizationFunctionRepository,
        DeAuthorizeUseCase(
            drmRepository,
            authorizationFunctionRepository,
            fileRepository,
            userAuthorizationRepository,
            firebaseParam
        ),
        firebaseParam
    )

    /**
     * getTokenResponse is the only place this class fetches the core token, and it always goes
     * through this instance.
     */
    private val coreTokenUseCase = CoreTokenUseCase(
        preferenceRepository,
        apiCoreTokenRepository,
        reproRepository,
        userAuthorizationRepository,
        firebaseParam
    )

    /**
     * Outcome of the previous login or silentLogin attempt; null means no attempt yet or a reset.
     * Both flows read it to choose a retry path, and they write it whenever authentication or
     * token fetching fails so the next call knows what to repeat. login writes it from a
     * new-thread scheduler while the other methods touch it from the caller's thread, and nothing
     * here synchronizes those accesses.
     */
    private var loginResult: LoginResult? = null

    /**
     * Returns null, not an empty intent, when the login store reports logged out; the trace name
     * here does not match the method name.
     */
    fun getReloadIntentIfLoggedIn(context: Context): Intent? {
        performanceMonitoringRepository.startTrace("LoginUseCase#checkExpectToReload")
        val result = if (loginRepository.isLoggedIn()) {
            createReloadIntent(context)
        } else {
            null
        }
        performanceMonitoringRepository.stopTrace("LoginUseCase#checkExpectToReload")
        return result
    }

    /**
     * Shared by every successful login path, which attach the intent to their LoginResult so the
     * caller can restart on the shelf screen.
     */
    private fun createReloadIntent(context: Context): Intent {
        val intent = Intent(context, ShelfActivity::class.java)
        // NEW_TASK together with CLEAR_TASK makes ShelfActivity the root of a fresh task and
        // discards the existing back stack; NEW_TASK also lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return intent
    }

    /**
     * ThrowableCustom failures are emitted as a value, not an error: first is the result code (0
     * on success), second the error type, third the API code. Only other throwables reach
     * emitter.onError.
     */
    private fun requestDeviceAuthorization(activity: Activity): Single<Triple<Int, Int?, Int?>> {
        // An already activated device reports (0, null, null) without calling the authorize use
        // case, so repeated logins on an activated device do no DRM work.
        return Single.create<Triple<Int, Int?, Int?>> { emitter ->
            if (deviceAuthChecker.isDrmActivated()) {
                LogUtils.logMessage("device already authorized")
                emitter.onSuccess(Triple(0, null, null))
                return@create
            }
            // The authorize use case receives the DRM manager's device ID and a storage directory
            // under the app's private data directory, with the activity passed as its context.
            val drmManagerDeviceId = drmRepository.getDrmManagerDeviceId()
            deviceAuthUseCase.startAuthorize(
                drmManagerDeviceId,
                activity.applicationInfo.dataDir + "/LISMO/str/",
                activity
            ).subscribe({
                emitter.onSuccess(Triple(0, null, null))
            }, { e ->
                when (e) {
                    is ThrowableCustom -> emitter.onSuccess(
                        Triple(
                            e.resultCode,
                            e.errorType,
                            e.apiCode
                        )
                    )
                    else -> emitter.onError(e)
                }
            })
        }
    }

    /**
     * Thin wrapper, so every login path fetches the token the same way; the returned result
     * exposes isSuccess, getCode, getMessage and getResponse.
     */
    private fun getTokenResponse(): Single<CoreTokenUseCase.Result> {
        return coreTokenUseCase.fetchToken()
    }

    /**
     * Gets a token without the interactive screen, which is why only the silent paths use it. The
     * emitted result is always a LOLaResult rebuilt from just the code and message, whatever the
     * repository returned.
     */
    private fun requestUserAuthorization(): Single<AuthService.AuthResult> {
        return Single.create<AuthService.AuthResult> { emitter ->
            val tokenResponse = userAuthorizationRepository.getToken(firebaseParam = firebaseParam)
            // Only transport errors from getToken reach onError; every outcome that comes back as
            // a result is emitted as a value.
            tokenResponse.subscribe({ result ->
                val lolaResult = LOLaUserAuthorizationRepositoryImpl.LOLaResult(result.code, result.message)

                LogUtils.logMessage("result=${result.code}, message=${result.message}")

                // A failed token call is passed on as a value and leaves the stored token
                // untouched.
                if (!result.isSuccess) {
                    emitter.onSuccess(lolaResult)
                } else {
                    val newToken = result.token
                    // A successful call with a null or empty token is turned into failure code
                    // 2448, so callers see a failed result and the preference store keeps its old
                    // token.
                    if (!newToken.isNullOrEmpty()) {
                        // トークンから返ってきたトークンを設定する
                        setAuoneToken(newToken)
                        emitter.onSuccess(lolaResult)
                    } else {

                        LogUtils.logMessage("token is null or empty")

                        // トークンの取得に失敗した場合はエラー処理
                        val tokenResult = userAuthorizationRepository.createErrorTokenResult(2448, "token is null or empty")
                        emitter.onSuccess(LOLaUserAuthorizationRepositoryImpl.LOLaResult(tokenResult.code, tokenResult.message))
                    }
                }

            }, { error ->
                emitter.onError(error)
            })
        }
    }

    /**
     * Emits (0, null) when the setting was stored, the server result code plus its maintenance
     * message when the call failed, or (1392, null) when a successful response carries no value.
     * Callers wrap this in try/catch because transport errors go to onError.
     */
    private fun getSafeSearch() : Single<Pair<Int, String?>> {
        // The fetch runs on the io scheduler, and callers block on this Single with blockingGet
        // until the inner subscription emits.
        return Single.create<Pair<Int, String?>> { emitter ->
            apiUserAttributeUpdateRepository.fetchSafeSearchSetting(firebaseParam)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response ->
                    if (!response.isSuccess) {
                        emitter.onSuccess(Pair(response.resultCode, response.getMainteMessage()))
                    } else {
                        val retrievedData = response.retrievedData

                        val safeSearch = retrievedData?.safeSearch

                        if (safeSearch == null) {
                            LogUtils.logMessage("safe search is null")

                            emitter.onSuccess(Pair(1392, null)) // セーフサーチが取得できなかった場合はエラー
                        } else {
                            // Only a non-null value is written, so a missing setting leaves the
                            // previously stored preference in place.
                            preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED, safeSearch)
                            emitter.onSuccess(Pair(0, null)) // セーフサーチが取得できた場合は成功
                        }
                    }
                }, { error ->
                    emitter.onError(error)
                })
        }
    }

    /**
     * Runs the interactive authentication using the activity, then on success fetches and stores
     * the token at once. On success the emitted value is the token call's result, not the
     * authentication result, so login records the token call's code as its userAuthResult.
     */
    private fun requestAuthentication(activity: Activity) : Single<AuthService.AuthResult> {
        return Single.create<AuthService.AuthResult> { emitter ->
            userAuthorizationRepository.requestAuthentication(activity, firebaseParam).subscribe({ result ->
                if (!result.isSuccess) {
                    // When authentication itself fails, its result is emitted unchanged and no
                    // token is requested.
                    LogUtils.logMessage("result=${result.code}, message=${result.message}")
                    emitter.onSuccess(result)
                } else {
                    // Chained inside the authentication callback, so the token is requested only
                    // after authentication has succeeded.
                    val tokenResponse = userAuthorizationRepository.getToken(firebaseParam)
                    tokenResponse.subscribe({ tokenResult ->

                        LogUtils.logMessage("result=${tokenResult.code}, message=${tokenResult.message}")

                        if (!tokenResult.isSuccess) {
                            emitter.onSuccess(tokenResult)
                        } else {
                            val newToken = tokenResult.token
                            if (!newToken.isNullOrEmpty()) {
                                // トークンから返ってきたトークンを設定する
                                setAuoneToken(newToken)
                                emitter.onSuccess(tokenResult)
                            } else {

                                LogUtils.logMessage("token is null or empty")

                                // トークンの取得に失敗した場合はエラー処理
                                val errorResult = userAuthorizationRepository.createErrorTokenResult(2448, "token is null or empty")
                                // As in requestUserAuthorization, an empty token becomes a 2448
                                // failure result instead of an error.
                                emitter.onSuccess(errorResult)
                            }
                        }

                    }, { error ->
                        emitter.onError(error)
                    })
                }
            }, { error ->
                emitter.onError(error)
            })
        }
    }

    /**
     * For codes 2310, 2313 and 2355 the server's own message is shown; every other code is mapped
     * to a locally held message through the result-code table.
     */
    private fun getResultMessage(result: AuthService.AuthResult): String {
        when (result.code) {
            2310,
            2313,
            2355 -> {
                return result.message
            }
            else -> return ResultCodeRepositoryImpl.getErrorMsgByResultCodeLola(result.code)
        }
    }

    /**
     * Interactive login. With no stored result it runs authentication, token, device authorization
     * and safe search in order. With a stored result it repeats authentication only if that or the
     * token step failed before, always fetches a new token, and skips both steps when the stored
     * code is 2310 or 2306. Authentication and token failures end with an error; later steps never
     * do.
     */
    fun login(activity: Activity): Single<LoginResult> {
        // Records this method as the call site on the shared Firebase parameter object before any
        // repository call uses it; the number is passed through as given.
        firebaseParam.setCallMethod("LoginUseCase", "login", 241)

        return performanceMonitoringRepository.monitorSingle("LoginUseCase#login") {
            // Completable.complete() only hops threads: the body runs on a new thread, so its
            // repeated blockingGet calls do not block the thread that subscribed to login.
            Single.create<LoginResult> { emitter ->
                Completable.complete()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribe({
                        try {
                            // A non-null stored result means an earlier attempt was made, so only
                            // the steps that did not succeed are repeated.
                            if (loginResult != null) {
                                // Example: a stored code of 2310 makes isValidResultCode return
                                // false, so authentication and token fetching are skipped and the
                                // flow goes straight to device authorization with the stored
                                // result.
                                if (isValidResultCode(loginResult?.code)) {
                                    // getTokenResponse returns null when the stored authentication
                                    // failed or no token result was stored, and isTrue turns that
                                    // null into false, so either case forces a new interactive
                                    // authentication.
                                    if (!isTrue(loginResult?.userAuthResultData?.isSuccess) ||
                                        !isTrue(loginResult?.getTokenResponse()?.isSuccess())
                                    ) {
                                        // blockingGet rethrows any onError from
                                        // requestAuthentication, and the outer catch forwards it
                                        // to the emitter.
                                        val userAuthResult = requestAuthentication(activity).blockingGet()
                                        // A failure with code 1289 does not stop the flow; the
                                        // flow goes on to fetch the token. Every other failure is
                                        // stored and reported as ThrowableLolaCustom, with the
                                        // message chosen by getResultMessage.
                                        if (!userAuthResult.isSuccess && userAuthResult.code != 1289) {
                                            loginResult = LoginResult(userAuthResult, performanceMonitoringRepository)
                                            emitter.onError(
                                                ThrowableLolaCustom(
                                                    userAuthResult.code,
                                                    getResultMessage(userAuthResult),
                                                    userAuthResult.apiCode,
                                                    null
                                                )
                                            )
                                            return@subscribe
                                        }
                                        // Replaces the stored result with one holding only the new
                                        // authentication outcome, so the token stored from the
                                        // earlier attempt is dropped.
                                        loginResult = LoginResult(userAuthResult, performanceMonitoringRepository)
                                    }
                                    // Reached whether or not authentication was repeated, so the
                                    // token is fetched again even when the stored token result had
                                    // succeeded.
                                    val tokenResult = getTokenResponse().blockingGet()
                                    if (!tokenResult.isSuccess()) {
                                        // The failed token result is stored next to the current
                                        // authentication result, so on the next login
                                        // getTokenResponse reports failure and authentication is
                                        // repeated.
                                        loginResult = loginResult?.userAuthResultData?.let {
                                            LoginResult(it, tokenResult, performanceMonitoringRepository)
                                        }
                                        // In login() every token failure surfaces as
                                        // ServerApiException with 53248, whatever tokenResult.code
                                        // was. tokenResult.getResponse() is passed along with it.
                                        emitter.onError(ServerApiException(tokenResult.getResponse(), 53248, null))
                                        return@subscribe
                                    }
                                    // Only a successful token result replaces the stored one, and
                                    // the authentication result carries over unchanged.
                                    loginResult = loginResult?.let {
                                        LoginResult(
                                            it.userAuthResultData,
                                            tokenResult,
                                            performanceMonitoringRepository
                                        )
                                    }
                                }
                                // 取得できなかった場合は 1392 を結果とする
                                var deviceAuthResult: Triple<Int, Int?, Int?> = Triple(1392, null, null)
                                // ThrowableCustom failures come back as values; only other errors
                                // land in this catch, which leaves the 1392 default in place.
                                try {
                                    deviceAuthResult = requestDeviceAuthorization(activity).blockingGet()
                                    LogUtils.logMessage("error result=${deviceAuthResult.first}, message=${deviceAuthResult.second}")
                                } catch (error: Throwable) {
                                    LogUtils.printError(error)
                                    LogUtils.logMessage("error: ${error.message}")
                                }
                                // Defaults to (1392, null) when the safe-search call throws,
                                // matching the device-authorization default.
                                var safeSearchResult: Pair<Int, String?> = Pair(1392, null)
                                try {
                                    safeSearchResult = getSafeSearch().blockingGet()
                                    LogUtils.logMessage("error result=${safeSearchResult.first}, message=${safeSearchResult.second}")
                                } catch (error: Throwable) {
                                    LogUtils.printError(error)
                                    LogUtils.logMessage("error: ${error.message}")
                                }
                                // Written after both optional steps and before the result is
                                // emitted, on every path of login that reaches this point.
                                preferenceRepository.setPrefInt(IntPreferenceKeys.PREF_KEY_SELECT_GLOBAL_MENU_POSITION, 1)
                                val intent = createReloadIntent(activity)
                                loginResult?.let {
                                    // The stored result can lack a token result when
                                    // isValidResultCode skipped the token step. In that case the
                                    // device, safe-search and intent fields are assigned directly,
                                    // because the full constructor needs a token result and
                                    // tokenResponseResult2 would throw on the unset lateinit.
                                    if (!it.hasTokenResponse()) {
                                        val result = LoginResult(it.userAuthResultData, performanceMonitoringRepository)
                                        result.deviceAuthResult = deviceAuthResult
                                        result.safeSearchResult = safeSearchResult
                                        result.reloadIntent = intent
                                        emitter.onSuccess(result)
                                        return@let
                                    }
                                    // The emitted result is built fresh from the stored
                                    // authentication and token results, while loginResult keeps
                                    // its earlier form without device or safe-search outcomes.
                                    emitter.onSuccess(
                                        LoginResult(
                                            it.userAuthResultData,
                                            it.tokenResponseResult2,
                                            deviceAuthResult,
                                            safeSearchResult,
                                            intent,
                                            performanceMonitoringRepository
                                        )
                                    )
                                }
                            } else {
                                // First attempt: authentication and token must both pass, apart
                                // from the 1289 exception, before device authorization and safe
                                // search run.
                                val userAuthResult = requestAuthentication(activity).blockingGet()
                                // The failed result is stored before the error is emitted, so the
                                // next login call takes the retry branch and repeats
                                // authentication.
                                if (!userAuthResult.isSuccess && userAuthResult.code != 1289) {
                                    loginResult = LoginResult(userAuthResult, performanceMonitoringRepository)
                                    emitter.onError(
                                        ThrowableLolaCustom(
                                            userAuthResult.code,
                                            getResultMessage(userAuthResult),
                                            userAuthResult.apiCode,
                                            null
                                        )
                                    )
                                    return@subscribe
                                }
                                // The token is fetched only after authentication has passed or
                                // returned 1289.
                                val tokenResult = getTokenResponse().blockingGet()
                                if (!tokenResult.isSuccess()) {
                                    // Both results are stored; if authentication had returned
                                    // 1289, getTokenResponse on this stored result yields null, so
                                    // the retry re-authenticates.
                                    loginResult = LoginResult(userAuthResult, tokenResult, performanceMonitoringRepository)
                                    emitter.onError(ServerApiException(tokenResult.getResponse(), 53248, null))
                                    return@subscribe
                                }
                                // On this path loginResult is not updated on success and still
                                // holds whatever it had before.
                                var deviceAuthResult: Triple<Int, Int?, Int?> = Triple(1392, null, null)
                                try {
                                    deviceAuthResult = requestDeviceAuthorization(activity).blockingGet()
                                    LogUtils.logMessage("error result=${deviceAuthResult.first}, message=${deviceAuthResult.second}")
                                } catch (error: Throwable) {
                                    LogUtils.printError(error)
                                    LogUtils.logMessage("error: ${error.message}")
                                }
                                var safeSearchResult: Pair<Int, String?> = Pair(1392, null)
                                try {
                                    safeSearchResult = getSafeSearch().blockingGet()
                                    LogUtils.logMessage("error result=${safeSearchResult.first}, message=${safeSearchResult.second}")
                                } catch (error: Throwable) {
                                    LogUtils.printError(error)
                                    LogUtils.logMessage("error: ${error.message}")
                                }
                                // The preference write and intent creation happen in the reverse
                                // order from the retry branch; neither depends on the other.
                                val intent = createReloadIntent(activity)
                                preferenceRepository.setPrefInt(IntPreferenceKeys.PREF_KEY_SELECT_GLOBAL_MENU_POSITION, 1)
                                emitter.onSuccess(
                                    LoginResult(
                                        userAuthResult,
                                        tokenResult,
                                        deviceAuthResult,
                                        safeSearchResult,
                                        intent,
                                        performanceMonitoringRepository
                                    )
                                )
                            }
                        } catch (error: Throwable) {
                            // Catches exceptions from any blockingGet above, including repository
                            // errors, and ends the Single with that error.
                            LogUtils.printError(error)
                            emitter.onError(error)
                        }
                    }, { error ->
                        LogUtils.printError(error)
                    })
            }
        }
    }

    /**
     * Delegates the cancel to the authorization repository; loginResult is not reset here.
     */
    fun loginCancel() {
        userAuthorizationRepository.loginCancel()
    }

    /**
     * Clearing loginResult makes the next login take its first-attempt branch and the next
     * silentLogin take its isExpired or stored-token branch.
     */
    fun resetLoginState() {
        performanceMonitoringRepository.startTrace("LoginUseCase#needLoginPrepare")
        loginResult = null
        performanceMonitoringRepository.stopTrace("LoginUseCase#needLoginPrepare")
    }

    /**
     * Keeps any stored result, so silentLogin may take its retry branch.
     */
    fun silentLoginIfExpired(activity: Activity, isExpired: Boolean) : Single<LoginResult> {
        return silentLogin(activity, isExpired)
    }

    /**
     * Discards the stored result first, so silentLogin decides only from isExpired and the stored
     * token.
     */
    fun forceSilentLogin(activity: Activity, isExpired: Boolean) : Single<LoginResult> {
        loginResult = null
        return silentLogin(activity, isExpired)
    }

    /**
     * Unlike login, this switches no scheduler, so every blockingGet runs on the thread that
     * subscribes. There are three branches: retry from a stored result, forced re-authorization
     * when isExpired, or a check for a stored token. A token failure ends with an error only when
     * its code is 263; other token failures are emitted as a successful LoginResult that carries
     * the failed token.
     */
    private fun silentLogin(activity: Activity, isExpired: Boolean): Single<LoginResult> {
        // Records this method as the call site before any repository call.
        firebaseParam.setCallMethod("LoginUseCase", "silentLogin", 376)

        return performanceMonitoringRepository.monitorSingle("LoginUseCase#silentLogin") {
            Single.create<LoginResult> { emitter ->
                try {
                    // A stored result takes priority over isExpired; the flag is not consulted in
                    // this branch.
                    if (loginResult != null) {
                        // Silent re-authorization runs only when the stored token result has code
                        // 263. getTokenResponse returns null when the stored authentication
                        // failed, so the comparison is then false and the flow skips straight to
                        // the token fetch.
                        if (loginResult?.getTokenResponse()?.getCode() == 263) {
                            val userAuthResult = requestUserAuthorization().blockingGet()
                            // On 2356 the stored state is cleared and createDoLoginResult is
                            // emitted as a success value rather than as an error.
                            if (!userAuthResult.isSuccess && userAuthResult.code == 2356) {
                                resetLoginState()
                                val result = userAuthorizationRepository.createDoLoginResult()
                                emitter.onSuccess(LoginResult(result, performanceMonitoringRepository))
                                return@create
                            } else if (!userAuthResult.isSuccess && userAuthResult.code != 1289) {
                                // A successful silent authorization here does not replace the
                                // stored authentication result; the steps below keep using the old
                                // one.
                                loginResult = LoginResult(userAuthResult, performanceMonitoringRepository)
                                emitter.onError(
                                    ThrowableLolaCustom(
                                        userAuthResult.code,
                                        getResultMessage(userAuthResult),
                                        userAuthResult.apiCode,
                                        null
                                    )
                                )
                                return@create
                            }
                        }
                        // Fetched on every retry, whether or not re-authorization ran.
                        val tokenResult = getTokenResponse().blockingGet()
                        if (!tokenResult.isSuccess()) {
                            // Example: a token failure with code 263 is stored and ends the Single
                            // with an error, while any other failing code is emitted through
                            // onSuccess with loginResult left unchanged. Because the stored
                            // authentication succeeded, that result's code getter then returns the
                            // token's code.
                            if (tokenResult.getCode() == 263) {
                                loginResult = loginResult?.let {
                                    LoginResult(
                                        it.userAuthResultData,
                                        tokenResult,
                                        performanceMonitoringRepository
                                    )
                                }
                                emitter.onError(ServerApiException(tokenResult.getResponse(), 53248, null))
                                return@create
                            }
                            // If loginResult had been cleared meanwhile, for example by
                            // resetLoginState on another thread, nothing is emitted here.
                            loginResult?.let {
                                emitter.onSuccess(
                                    LoginResult(
                                        it.userAuthResultData,
                                        tokenResult,
                                        performanceMonitoringRepository
                                    )
                                )
                            }
                            return@create
                        }
                        // A successful token result is stored so later retries see it succeed.
                        loginResult = loginResult?.let {
                            LoginResult(
                                it.userAuthResultData,
                                tokenResult,
                                performanceMonitoringRepository
                            )
                        }
                        // From here on this path matches login's: failures fall back to 1392 and
                        // are only logged.
                        var deviceAuthResult: Triple<Int, Int?, Int?> = Triple(1392, null, null)
                        try {
                            deviceAuthResult = requestDeviceAuthorization(activity).blockingGet()
                            LogUtils.logMessage("error result=${deviceAuthResult.first}, message=${deviceAuthResult.second}")
                        } catch (error: Throwable) {
                            LogUtils.logMessage("error: ${error.message}")
                        }

                        // Errors here are only logged by message, unlike in login, where the stack
                        // trace is also printed.
                        var pair: Pair<Int, String?> = Pair(1392, null)
                        try {
                            pair = getSafeSearch().blockingGet()
                        } catch (error: Throwable) {
                            LogUtils.logMessage("error: ${error.message}")
                        }
                        val intent = createReloadIntent(activity)
                        // The emitted result carries the device and safe-search outcomes, while
                        // the stored loginResult keeps only the authentication and token results.
                        loginResult?.let {
                            emitter.onSuccess(
                                LoginResult(
                                    it.userAuthResultData,
                                    it.tokenResponseResult2,
                                    deviceAuthResult,
                                    pair,
                                    intent,
                                    performanceMonitoringRepository
                                )
                            )
                        }
                    } else if (isExpired) {
                        // loginResult is null in this branch, so resetLoginState below only
                        // records its trace.
                        val userAuthResult = requestUserAuthorization().blockingGet()
                        // Codes 2356, 2360 and 2359 are reported as a success value that carries
                        // the failed authentication result, not as an error; the caller reads its
                        // code.
                        if (!userAuthResult.isSuccess &&
                            (userAuthResult.code == 2356 ||
                                    userAuthResult.code == 2360 ||
                                    userAuthResult.code == 2359
                                    )
                        ) {
                            resetLoginState()
                            emitter.onSuccess(LoginResult(userAuthResult, performanceMonitoringRepository))
                            return@create
                        } else if (!userAuthResult.isSuccess && userAuthResult.code != 1289) {
                            // 1289 falls through to the else branch and continues to the token
                            // fetch like a success.
                            loginResult = LoginResult(userAuthResult, performanceMonitoringRepository)
                            emitter.onError(
                                ThrowableLolaCustom(
                                    userAuthResult.code,
                                    getResultMessage(userAuthResult),
                                    userAuthResult.apiCode,
                                    null
                                )
                            )
                            return@create
                        } else {
                            // The token is fetched only after silent authorization passed or
                            // returned 1289.
                            val tokenResult = getTokenResponse().blockingGet()
                            if (!tokenResult.isSuccess()) {
                                // Stored before the code check so a later silentLoginIfExpired
                                // call takes the retry branch whatever the code was.
                                loginResult = LoginResult(
                                    userAuthResult,
                                    tokenResult,
                                    performanceMonitoringRepository
                                )
                                // Only 263 becomes an error; any other failing token code is
                                // returned as a success value carrying the failed token result.
                                if (tokenResult.getCode() == 263) {
                                    emitter.onError(
                                        ServerApiException(
                                            tokenResult.getResponse(),
                                            53248,
                                            null
                                        )
                                    )
                                    return@create
                                }
                                // A fresh LoginResult equal in content to the stored one is
                                // emitted.
                                emitter.onSuccess(
                                    LoginResult(
                                        userAuthResult,
                                        tokenResult,
                                        performanceMonitoringRepository
                                    )
                                )
                                return@create
                            }
                            // On success, loginResult stays null on this path, so the next call
                            // again chooses between isExpired and the stored-token check.
                            var deviceAuthResult: Triple<Int, Int?, Int?> = Triple(1392, null, null)
                            try {
                                deviceAuthResult = requestDeviceAuthorization(activity).blockingGet()
                                LogUtils.logMessage("error result=${deviceAuthResult.first}, message=${deviceAuthResult.second}")
                            } catch (error: Throwable) {
                                LogUtils.logMessage("error: ${error.message}")
                            }
                            var pair: Pair<Int, String?> = Pair(1392, null)
                            try {
                                pair = getSafeSearch().blockingGet()
                            } catch (error: Throwable) {
                                LogUtils.logMessage("error: ${error.message}")
                            }
                            val intent = createReloadIntent(activity)
                            emitter.onSuccess(
                                LoginResult(
                                    userAuthResult,
                                    tokenResult,
                                    deviceAuthResult,
                                    pair,
                                    intent,
                                    performanceMonitoringRepository
                                )
                            )
                            return@create
                        }
                    } else {
                        // No stored result and not expired: the outcome depends on whether a token
                        // can be read from secure storage under AUONE_TOKEN.
                        val getTokenResult: AuthService.TokenAuthResult =
                            userAuthorizationRepository.getSecureString(AuoneTokenKey.AUONE_TOKEN, firebaseParam).blockingGet()
                        // A successful read with the user already logged in emits at once, without
                        // token, device or safe-search steps.
                        if (getTokenResult.isSuccess) {
                            if (loginRepository.isLoggedIn()) {
                                val userAuthResult = userAuthorizationRepository.createResult()
                                // This result sets isCoreToken, while its token,
                                // device-authorization and safe-search lateinit fields stay unset,
                                // so reading them throws UninitializedPropertyAccessException.
                                emitter.onSuccess(LoginResult(userAuthResult, isCoreToken = true, performanceMonitoringRepository = performanceMonitoringRepository))
                                return@create
                            }
                            // Not logged in but a token is stored: a synthetic authentication
                            // result from createResult stands in for the authentication step,
                            // followed by the usual token, device and safe-search steps.
                            val userAuthResult = userAuthorizationRepository.createResult()
                            val tokenResult = getTokenResponse().blockingGet()
                            // Same rule as the isExpired branch: 263 is stored and raised as an
                            // error, and any other failure is stored and emitted as a value.
                            if (!tokenResult.isSuccess()) {
                                loginResult = LoginResult(userAuthResult, tokenResult, performanceMonitoringRepository)
                                if (tokenResult.getCode() == 263) {
                                    emitter.onError(ServerApiException(tokenResult.getResponse(), 53248, null))
                                    return@create
                                }
                                emitter.onSuccess(LoginResult(userAuthResult, tokenResult, performanceMonitoringRepository))
                                return@create
                            }
                            // On success loginResult is not written on this path either.
                            var deviceAuthResult: Triple<Int, Int?, Int?> = Triple(1392, null, null)
                            try {
                                deviceAuthResult = requestDeviceAuthorization(activity).blockingGet()
                                LogUtils.logMessage("error result=${deviceAuthResult.first}, message=${deviceAuthResult.second}")
                            } catch (error: Throwable) {
                                LogUtils.logMessage("error: ${error.message}")
                            }
                            var safeSearchResult: Pair<Int, String?> = Pair(1392, null)
                            try {
                                safeSearchResult = getSafeSearch().blockingGet()
                            } catch (error: Throwable) {
                                LogUtils.logMessage("error: ${error.message}")
                            }
                            val intent = createReloadIntent(activity)
                            emitter.onSuccess(
                                LoginResult(
                                    userAuthResult,
                                    tokenResult,
                                    deviceAuthResult,
                                    safeSearchResult,
                                    intent,
                                    performanceMonitoringRepository
                                )
                            )
                            return@create
                        } else {
                            // With no readable stored token the caller gets a do-login result as a
                            // success value, not an error.
                            val result = userAuthorizationRepository.createDoLoginResult()
                            emitter.onSuccess(LoginResult(result, performanceMonitoringRepository))
                            return@create
                        }
                    }
                } catch (error: Throwable) {
                    // Catches exceptions from any blockingGet in the three branches and forwards
                    // them, so the Single always terminates.
                    LogUtils.printError(error)
                    emitter.onError(error)
                }
            }
        }
    }

    /**
     * Same check as getReloadIntentIfLoggedIn, traced under its own name.
     */
    fun getIsLogin(): Boolean {
        performanceMonitoringRepository.startTrace("LoginUseCase#getIsLogin")
        val result = loginRepository.isLoggedIn()
        performanceMonitoringRepository.stopTrace("LoginUseCase#getIsLogin")
        return result
    }

    /**
     * The flag lives in the login store, so other holders of that store see it; neither login nor
     * silentLogin sets or clears it, which is left to callers.
     */
    fun getIsLoginRunning(): Boolean {
        return loginRepository.loginRunning
    }

    /**
     * Only stores the value; no check prevents two logins from running at once.
     */
    fun setLoginRunning(isRunning: Boolean) {
        loginRepository.loginRunning = isRunning
    }

    // null は false として扱う
    private fun isTrue(isSuccess: Boolean?): Boolean {
        return isSuccess ?: false
    }

    /**
     * Called only with a non-empty token, from requestUserAuthorization and requestAuthentication.
     */
    private fun setAuoneToken(token: String) {
        preferenceRepository.auoneToken = token
    }

    /**
     * Holds each step's outcome. The four constructors match how far a flow got, and lateinit
     * fields that were never set mark steps that did not run. code and message walk the steps in
     * flow order and report the first one that failed.
     */
    class LoginResult {

        /**
         * Used for authentication failures, do-login results and the retry case in login, where
         * device, safe-search and intent fields are assigned after construction.
         */
        constructor(userAuthResult: AuthService.AuthResult, performanceMonitoringRepository: PerformanceTracer) {
            this.userAuthResult = userAuthResult
            this.performanceMonitoringRepository = performanceMonitoringRepository
        }

        /**
         * Only silentLogin's logged-in shortcut passes isCoreToken here.
         */
        constructor(authResult: AuthService.AuthResult, isCoreToken: Boolean, performanceMonitoringRepository: PerformanceTracer) {
            this.userAuthResult = authResult
            this.performanceMonitoringRepository = performanceMonitoringRepository
            this.isCoreToken = isCoreToken
        }

        /**
         * Used when the flow stopped at or just after the token step, so device and safe-search
         * fields stay unset.
         */
        constructor(authResult: AuthService.AuthResult, tokenResponse: CoreTokenUseCase.Result, performanceMonitoringRepository: PerformanceTracer) {
            this.userAuthResult = authResult
            this.tokenResponse = tokenResponse
            this.performanceMonitoringRepository = performanceMonitoringRepository
        }

        /**
         * The only constructor that sets every field, used when all four steps ran.
         */
        constructor(authResult: AuthService.AuthResult, tokenResponse: CoreTokenUseCase.Result, deviceResult: Triple<Int, Int?, Int?>, safeSearchResult: Pair<Int, String?>, reloadIntent: Intent, performanceMonitoringRepository: PerformanceTracer) {
            this.userAuthResult = authResult
            this.tokenResponse = tokenResponse
            this.deviceAuthResult = deviceResult
            this.safeSearchResult = safeSearchResult
            this.reloadIntent = reloadIntent
             this.performanceMonitoringRepository = performanceMonitoringRepository
        }

        /**
         * For results built by requestAuthentication on success, this holds the token call's
         * result rather than the authentication call's.
         */
        val userAuthResult: AuthService.AuthResult
        val performanceMonitoringRepository: PerformanceTracer
        /**
         * Set only by the third and fourth constructors. hasTokenResponse and getTokenResponse
         * check it, while code, message, isSuccess2 and tokenResponseResult2 read it directly and
         * throw once evaluation gets past a successful authentication result.
         */
        private lateinit var tokenResponse: CoreTokenUseCase.Result
        /**
         * Set together with safeSearchResult everywhere in this file, either by the full
         * constructor or by direct assignment in login's retry branch.
         */
        lateinit var deviceAuthResult: Triple<Int, Int?, Int?>
        lateinit var safeSearchResult: Pair<Int, String?>
        /**
         * Null unless a successful flow attached the shelf intent.
         */
        var reloadIntent: Intent? = null
        /**
         * True only through the second constructor; reloads in this file never copy it into a new
         * result.
         */
        var isCoreToken: Boolean = false

        /**
         * Example: authentication and token succeed, device is (0, null, null) and safe search is
         * (1392, null), so the code is 1392. With the third constructor and a successful token,
         * deviceAuthResult is unset and the code is 0 without touching safeSearchResult.
         */
        val code: Int
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getCode")
                // The first failing step wins, so a failed authentication hides every later
                // outcome.
                val result = if (!userAuthResult.isSuccess) {
                    userAuthResult.code
                } else if (!tokenResponse.isSuccess()) {
                    tokenResponse.getCode()
                } else if (!this::deviceAuthResult.isInitialized) {
                    0
                } else if (deviceAuthResult.first != 0) {
                    deviceAuthResult.first
                } else if (safeSearchResult.first != 0) {
                    safeSearchResult.first
                } else {
                    0
                }
                performanceMonitoringRepository.stopTrace("LoginUseCase#getCode")
                return result
            }

        /**
         * Unlike code, this has no isInitialized check, so a result without device outcomes throws
         * here once authentication and token both succeeded. The device branch returns the error
         * type from the Triple as text; a device result of (x, 7, null) with x non-zero yields
         * "7".
         */
        val message: String?
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getMessage")
                val result = if (!userAuthResult.isSuccess) {
                    userAuthResult.message
                } else if (!tokenResponse.isSuccess()) {
                    tokenResponse.getMessage()
                } else if (deviceAuthResult.first != 0) {
                    // The early returns stop the trace themselves, so each path stops it exactly
                    // once.
                    performanceMonitoringRepository.stopTrace("LoginUseCase#getMessage")
                    return deviceAuthResult.second?.toString()
                } else if (safeSearchResult.first != 0) {
                    performanceMonitoringRepository.stopTrace("LoginUseCase#getMessage")
                    return safeSearchResult.second
                } else {
                    ""
                }
                performanceMonitoringRepository.stopTrace("LoginUseCase#getMessage")
                return result
            }

        /**
         * Lets callers test the lateinit without triggering an exception.
         */
        fun hasTokenResponse(): Boolean = this::tokenResponse.isInitialized
        /**
         * Returns null when authentication failed even if a token result was stored, for example
         * after a 1289 authentication followed by a failed token; login's retry check treats that
         * null as failure.
         */
        fun getTokenResponse(): CoreTokenUseCase.Result? {
            performanceMonitoringRepository.startTrace("LoginUseCase#getTokenResponse")
            return if (userAuthResult.isSuccess && hasTokenResponse()) {
                performanceMonitoringRepository.stopTrace("LoginUseCase#getTokenResponse")
                tokenResponse
            } else {
                performanceMonitoringRepository.stopTrace("LoginUseCase#getTokenResponse")
                null
            }
        }

        /**
         * True only when all four steps report success, and it needs every lateinit field set.
         */
        val isSuccess2: Boolean
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#isSuccess")
                val result =  userAuthResult.isSuccess &&
                        tokenResponse.isSuccess() &&
                        deviceAuthResult.first == 0 && safeSearchResult.first == 0
                performanceMonitoringRepository.stopTrace("LoginUseCase#isSuccess")
                return result
            }

        /**
         * Traces around a plain field read; holds the value set by the second constructor.
         */
        val isCoreToken2: Boolean
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#isCoreToken")
                performanceMonitoringRepository.stopTrace("LoginUseCase#isCoreToken")
                return isCoreToken
            }

        /**
         * The 1392 default from a thrown device-authorization error also counts as failure here.
         */
        val isDeviceAuthSuccess: Boolean
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#isDeviceAuthSuccess")
                performanceMonitoringRepository.stopTrace("LoginUseCase#isDeviceAuthSuccess")
                return deviceAuthResult.first == 0
            }

        /**
         * 0 on success or an already-activated device; otherwise the ThrowableCustom result code,
         * or 1392 when authorization threw anything else.
         */
        val deviceAuthResultCode: Int
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getDeviceAuthResultCode")
                performanceMonitoringRepository.stopTrace("LoginUseCase#getDeviceAuthResultCode")
                return deviceAuthResult.first
            }

        /**
         * The API code from a ThrowableCustom failure; null on success and on the 1392 fallback.
         */
        val deviceAuthCoreApiCode: Int?
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getDeviceAuthCoreApiCode")
                performanceMonitoringRepository.stopTrace("LoginUseCase#getDeviceAuthCoreApiCode")
                return deviceAuthResult.third
            }

        /**
         * The flows use this accessor whenever they rebuild the stored result around a new token
         * result.
         */
        val userAuthResultData: AuthService.AuthResult
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getUserAuthResult")
                val result = userAuthResult
                performanceMonitoringRepository.stopTrace("LoginUseCase#getUserAuthResult")
                return result
            }
        /**
         * Unlike getTokenResponse, this does no check and throws when no token result was set;
         * login guards it with hasTokenResponse.
         */
        val tokenResponseResult2: CoreTokenUseCase.Result
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getTokenResponseResult")
                performanceMonitoringRepository.stopTrace("LoginUseCase#getTokenResponseResult")
                return tokenResponse
            }
        /**
         * Traced read of reloadIntent, null when the result was built without an intent.
         */
        val reloadIntent2: Intent?
            get() {
                performanceMonitoringRepository.startTrace("LoginUseCase#getReloadIntent")
                val result = reloadIntent
                performanceMonitoringRepository.stopTrace("LoginUseCase#getReloadIntent")
                return result
            }

        /**
         * Only the authentication result and the tracer are compared, so two results that differ
         * only in token, device or safe-search outcomes are equal. Inside LoginUseCase the tracer
         * is always the same singleton, so equality reduces to userAuthResult.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoginResult) return false

            if (userAuthResult != other.userAuthResult) return false
            if (performanceMonitoringRepository != other.performanceMonitoringRepository) return false

            return true
        }

        /**
         * Uses the same two fields as equals, combined with the usual 31 multiplier, which keeps
         * hashCode consistent with equals.
         */
        override fun hashCode(): Int {
            var result = userAuthResult.hashCode()
            result = 31 * result + performanceMonitoringRepository.hashCode()
            return result
        }

        /**
         * Prints only the two fields that equals compares.
         */
        override fun toString(): String {
            return "Result(userAuthResult=$userAuthResult, performanceMonitoringRepository=$performanceMonitoringRepository)"
        }
    }

    /**
     * False only for 2310 and 2306; any other code, including null, counts as valid and lets
     * login's retry branch repeat authentication and the token fetch.
     */
    private fun isValidResultCode(code: Int?): Boolean {
        return when (code) {
            2310,
            2306 -> false
            else -> true
        }

    }

    companion object
}
