/*
 * Inspects successful OkHttp responses and, when their JSON carries result code 260, gets a new
 * core token and resends the request with the old token replaced by the new one in its body. The
 * refresh is shared across concurrent calls through a status kept on the application object: the
 * first caller claims it under a lock and does the work, and later callers poll until the status
 * leaves PROCESSING. The claimant gets an auone token from AuthService, falling back to a saved
 * preference or a user re-login, then exchanges it for a core token through BookStoreApi and saves
 * it. Failures set replaceResultCode and an ERROR status, which a delayed check reports to the
 * shelf activity and then resets.
 */
package com.lanretix.android.lismobookstore.data.apiservice.retrofit

import android.content.Context
import android.content.Intent
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import app.preference.PrefKeys
import app.constant.RefreshCoreTokenStatus
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import app.repository.AuoneTokenKey
import app.repository.AuthService
import app.repository.BookStoreApi
import app.repository.PreferenceStore
import app.util.LogUtils

class CoreApiInterceptor(private val context: Context, private val coreToken: String, private val api: BookStoreApi, private val userAuthorizationRepository: AuthService, private val preferenceRepository: PreferenceStore, private val firebaseParam: FirebaseEventParameterRepositoryImpl) :
    Interceptor {
    /**
     * Text of the last successful response body read by intercept; each such response overwrites
     * it, whichever call it came from.
     */
    var responseBody: String? = null
    /**
     * Result code recorded by the refresh: Int.MAX_VALUE for timeouts, 1288 when no activity is
     * available, otherwise the auone or core token call's code; set only inside this class.
     */
    var replaceResultCode = 0
        private set
    /**
     * Holds the polling subscriptions started by refreshToken and clearRefreshCoreTokenStatus; the
     * ones that finish remove themselves, which also disposes them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * In milliseconds; a getSecureString call taking longer than this counts as failed even if it
     * returned a token.
     */
    private val getSecureStringTimeOutLimit = 60000

    /**
     * Failures are emitted as the Error value rather than through onError, so blockingGet in
     * intercept does not throw for them.
     */
    sealed class RefreshResult {
        object Error : RefreshResult()
        data class Success(val token: String) : RefreshResult()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val response: Response = chain.proceed(request)
        if (response.isSuccessful) {
            response.apply {
                val responseString = body?.let {
                    val source = it.source()
                    // Buffers the whole body and reads a clone, so the original body is still
                    // unread when the response goes back to the caller; a null body returns the
                    // response untouched.
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer.clone()
                    val charset = Charset.forName("UTF-8")
                    buffer.readString(charset)
                } ?: return response
                responseBody = responseString
                if(responseString.isNotEmpty()) {
                    // A null parse result passes a null result into parseResultCodeFromCoreApi.
                    val coreApiResponse: CoreApiResponse? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(CoreApiResponse::class.java).fromJson(responseString)
                    // Only code 260 triggers a refresh, and the OkHttp thread blocks until
                    // refreshToken emits.
                    if(ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(coreApiResponse?.result) == 260) {
                        // Refresh the core token and resend the request with the new one
                        when(val refreshResult = refreshToken().blockingGet()) {
                            is RefreshResult.Success -> {
                                val b = request.body?.let {
                                     it.bodyToString()
                                } ?: return response

                                // Plain text replacement across the whole body. For example,
                                // "token=A&x=1" with coreToken "A" and new token "B" becomes
                                // "token=B&x=1". If the old token is absent, the strings are equal
                                // and the original response is returned without a resend.
                                val oldBody = b.replace(coreToken, refreshResult.token)
                                if (b != oldBody) {
                                    val newBody = oldBody.toRequestBody(request.body?.contentType())
                                    // The rebuilt request is sent as POST with the original
                                    // content type, whatever the original method was.
                                    val newRequest = request.newBuilder().post(newBody).build()
                                    // Releases the first response before the second chain.proceed
                                    // call.
                                    response.close()
                                    return chain.proceed(newRequest)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        } else {
            return response
        }
        return response
    }

    /**
     * The check and the set run under one lock on the application object, so only one caller moves
     * the status to PROCESSING; callers that find a refresh running get false and go to the
     * waiting branch.
     */
    private fun claimRefresh(bookApplication: GarranoApplication): Boolean = synchronized(bookApplication) {
        if (bookApplication.isRefreshCoreTokenStatusProcessing()) {
            false
        } else {
            bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.PROCESSING)
            true
        }
    }

    /**
     * Writes the whole body into an Okio buffer and decodes it as UTF-8.
     */
    fun RequestBody.bodyToString(): String {
        val buffer = Buffer()
        writeTo(buffer)
        return buffer.readUtf8()
    }

    /**
     * All work runs inside create on the subscribing thread, which intercept blocks on. An ERROR
     * status left by an earlier refresh makes this fail at once, without trying.
     */
    fun refreshToken(): Single<RefreshResult> {
        val bookApplication = context.applicationContext as GarranoApplication
        return Single.create { emitter ->
            if (bookApplication.isRefreshCoreTokenStatusError()) {
                LogUtils.logMessage("CoreApiInterceptor. refreshToken other process error")
                emitter.onSuccess(RefreshResult.Error)
                return@create
            }
            if (!claimRefresh(bookApplication)) {
                // Another refresh is running: poll until it has finished
                var disposable: Disposable? = null
                // Polls every 50 ms. PROCESSING keeps waiting, either error status emits Error,
                // and any other status emits the token held by the application object, or an empty
                // string when that is null.
                disposable = Observable.interval(
                    50,
                    TimeUnit.MILLISECONDS
                ).subscribe({
                    LogUtils.logMessage("CoreApiInterceptor. refreshToken wait")
                    if (bookApplication.isRefreshCoreTokenStatusProcessing()) {
                        return@subscribe
                    } else if (bookApplication.isRefreshCoreTokenStatusNotNotifyError() || bookApplication.isRefreshCoreTokenStatusError()) {
                        LogUtils.logMessage("CoreApiInterceptor. refreshToken error")
                        emitter.onSuccess(RefreshResult.Error)
                        return@subscribe
                    } else {
                        LogUtils.logMessage("CoreApiInterceptor. refreshToken success")
                        disposable?.let { compositeDisposable.remove(it) }
                        val coreToken = bookApplication.getCoreToken() ?: ""
                        emitter.onSuccess(RefreshResult.Success(coreToken))
                    }
                }, {
                    LogUtils.printError(it)

                })
                compositeDisposable.add(disposable)
                return@create
            } else {
                LogUtils.logMessage("CoreApiInterceptor. refreshToken start")
                bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.PROCESSING)

                val startTime = System.currentTimeMillis()
                var result = userAuthorizationRepository.getSecureString(
                    AuoneTokenKey.AUONE_TOKEN, firebaseParam
                ).blockingGet()
                // Elapsed time of the blocking call. For example, 61000 ms exceeds the 60000
                // limit, so the result is discarded and replaceResultCode becomes Int.MAX_VALUE.
                var retryTime = System.currentTimeMillis() - startTime
                LogUtils.logMessage("CoreApiInterceptor. retry getSecureString time = $retryTime")
                if (retryTime > getSecureStringTimeOutLimit) {
                    LogUtils.logMessage("CoreApiInterceptor. retry getSecureString error timeout")
                    replaceResultCode = Int.MAX_VALUE
                    bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.ERROR)
                    clearRefreshCoreTokenStatus(bookApplication)
                    emitter.onSuccess(RefreshResult.Error)
                    return@create
                }
                if (!result.isSuccess || result.token.isNullOrEmpty()) {
                    LogUtils.logMessage("CoreApiInterceptor. retry getSecureString error= " + result.code)
                    var notNotifyError = false
                    // Codes 1289 and 2320 go straight to the re-login dialog; other codes first
                    // try the auone token saved in preferences and only then fall back to
                    // re-login.
                    when (result.code) {
                        1289,
                        2320 -> {
                            reloadAuoneToken(bookApplication, result).blockingGet().let {
                                val reloadResult = it.first
                                notNotifyError = it.second
                                result = reloadResult
                            }
                        }
                        else -> {
                            val auoneToken = preferenceRepository.auoneToken
                            if (!auoneToken.isNullOrEmpty()) {
                                LogUtils.logMessage("CoreApiInterceptor. Preferences auoneToken exists")
                                result = userAuthorizationRepository.createTokenResult(auoneToken)
                            } else {
                                LogUtils.logMessage("CoreApiInterceptor. Preferences empty auoneToken")
                                reloadAuoneToken(bookApplication, result).blockingGet().let {
                                    val reloadResult = it.first
                                    notNotifyError = it.second
                                    result = reloadResult
                                }
                            }
                        }
                    }
                    // Still failing after the fallback: a result that reports success but has no
                    // token records 2448, otherwise its own code. notNotifyError picks
                    // NOT_NOTIFY_ERROR, which waiting callers treat as failure but
                    // clearRefreshCoreTokenStatus does not report.
                    if (!result.isSuccess || result.token.isNullOrEmpty()) {
                        LogUtils.logMessage("CoreApiInterceptor. retry getSecureString error=" + result.code)
                        replaceResultCode = when (result.isSuccess) {
                            true -> 2448
                            false -> result.code
                        }
                        if (notNotifyError) {
                            bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.NOT_NOTIFY_ERROR)
                        } else {
                            bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.ERROR)
                        }
                        clearRefreshCoreTokenStatus(bookApplication)
                        emitter.onSuccess(RefreshResult.Error)
                        return@create
                    }
                }
                // The token is non-null here: either the first result passed the check above or
                // the fallback result did.
                val getCoreTokenAPIResponse =
                    api.getCoreTokenAutoLogin(result.token!!, firebaseParam).blockingGet()

                // Flags that the application sets during the API call are checked and cleared
                // before the API result itself is used; each ends the refresh as an error.
                if (bookApplication.getIsTimeoutError()) {
                    LogUtils.logMessage("CoreApiInterceptor. getCoreToken timeout error")
                    replaceResultCode = Int.MAX_VALUE
                    bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.ERROR)
                    bookApplication.setIsTimeoutError(false)
                    clearRefreshCoreTokenStatus(bookApplication)
                    emitter.onSuccess(RefreshResult.Error)
                    return@create
                }
                if (bookApplication.getIsActivityNull()) {
                    LogUtils.logMessage("CoreApiInterceptor. getCoreToken activity is null error")
                    replaceResultCode = 1288
                    bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.ERROR)
                    bookApplication.setIsActivityNull(false)
                    clearRefreshCoreTokenStatus(bookApplication)
                    emitter.onSuccess(RefreshResult.Error)
                    return@create
                }

                // Records the API's code even when the call succeeded.
                replaceResultCode = getCoreTokenAPIResponse.resultCode
                if (!getCoreTokenAPIResponse.isSuccess) {
                    LogUtils.logMessage("CoreApiInterceptor. getCoreToken error= " + getCoreTokenAPIResponse.resultCode)
                    // トークン取得エラー
                    bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.ERROR)
                    clearRefreshCoreTokenStatus(bookApplication)
                    emitter.onSuccess(RefreshResult.Error)
                    return@create
                }
                val coreToken = getCoreTokenAPIResponse.coreToken
                // Setting NONE releases the callers polling in the waiting branch; the new token
                // is then stored under the session id preference key.
                bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.NONE)

                PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, coreToken)
                emitter.onSuccess(RefreshResult.Success(coreToken))
            }
        }
    }

    /**
     * Runs once, one second later, because the subscription removes and disposes itself on its
     * first tick. If the status is still ERROR, it notifies the shelf activity, broadcasts
     * ACTION_AUTO_SYNC_FINISHED and resets the status to NONE. Until then, new refreshToken calls
     * fail at once.
     */
    private fun clearRefreshCoreTokenStatus(bookApplication: GarranoApplication) {
        var disposable: Disposable? = null
        disposable = Observable.interval(
            1000,
            TimeUnit.MILLISECONDS
        )
            .subscribe({
                if (bookApplication.isRefreshCoreTokenStatusError()) {
                    bookApplication.getShelfActivity()?.onRefreshCoreTokenError()
                    context.sendBroadcast(Intent("ACTION_AUTO_SYNC_FINISHED"))
                    bookApplication.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.NONE)
                }
                disposable?.let { compositeDisposable.remove(it) }
            }, {
                LogUtils.printError(it)
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Blocks while a re-login dialog is shown on the current activity. A confirmed, successful
     * login re-reads the auone token. A declined, failed or throwing login returns the old failed
     * result. With no activity or login use case, it returns an error result with code 1288. Every
     * result is paired with false for the not-notify flag.
     */
    fun reloadAuoneToken(
        bookApplication: GarranoApplication,
        oldAuoneTokenResult: AuthService.TokenAuthResult
    ): Single<Pair<AuthService.TokenAuthResult, Boolean>> {
        return Single.create { emitter ->
            val activity = bookApplication.getCurrentActivity()
            val loginUseCase = bookApplication.setLoginPresenter(bookApplication.getShelfActivity(), activity)

            if (activity != null && loginUseCase != null) {
                val confirm = bookApplication.showReLoginDialog(activity).blockingGet()
                if (confirm) {
                    try {
                        val loginResult = loginUseCase.performLogin(activity, firebaseParam = firebaseParam).blockingGet()
                        if (loginResult.isSuccess2) {
                            emitter.onSuccess(userAuthorizationRepository.getSecureString(
                                AuoneTokenKey.AUONE_TOKEN, firebaseParam).blockingGet() to false)
                            return@create
                        }
                    } catch (e: Throwable) {
                        emitter.onSuccess(oldAuoneTokenResult to false)
                        return@create
                    }
                }
                emitter.onSuccess(oldAuoneTokenResult to false)
            } else {
                LogUtils.logMessage("CoreApiInterceptor. reloadAuoneToken activity is null")
                emitter.onSuccess(
                    userAuthorizationRepository.createErrorTokenResult(
                        1288,
                        "activity is null"
                    ) to false
                )
            }
        }
    }
}
