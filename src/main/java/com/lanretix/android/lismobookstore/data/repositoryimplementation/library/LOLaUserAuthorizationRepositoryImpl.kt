package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.auth.oidc.AuthManager
import app.repository.AuoneTokenKey
import app.repository.AuthService
import app.repository.PerformanceTracer
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lola.client.oidc.OidcParam
import errors.OidcErrors
import io.reactivex.rxjava3.core.Single
import sdk.OidcApi
import java.util.UUID

/**
 * au ID のユーザー認証（LOLa）
 *
 * The sign-in goes through the app's OIDC client (AuthManager): the authorization page opens in
 * custom tabs or the web view, its redirect is exchanged for tokens at the token endpoint of the
 * core server (path /oidc/), and the access token is the au ID token (auone token) that the core
 * API takes. The token is kept in the app's private preferences ("secure string"), the refresh
 * token in the OIDC client's session.
 *
 * Every result carries the app's result code (ResultCodeRepositoryImpl.parseResultCodeFromLOLa)
 * and the code of the LOLa call that gave it (apiCode).
 */
@SuppressLint("StaticFieldLeak")
object LOLaUserAuthorizationRepositoryImpl : AuthService {

    /** OIDC クライアントID */
    private const val CLIENT_ID = "lismobookstore"

    /** 認可サーバーからのリダイレクト先（CustomURLSchemeReceiveActivity） */
    private const val REDIRECT_URI = "com.lanretix.android.lismobookstore://oidc/callback"

    private const val SCOPE = "openid"

    private const val SECURE_PREFERENCE_NAME = "lola_secure_string"

    private var context: Context? = null
    private var performanceMonitoringRepository: PerformanceTracer? = null
    private var startListener: OidcApi.StartListener? = null

    /**
     * LOLa の認証結果
     *
     * @property code アプリの結果コード（0 は成功）
     * @property apiCode 結果を返した LOLa の処理（ResultCodeRepositoryImpl.LOLA_API_*）
     */
    class LOLaResult(
        override val code: Int,
        override val message: String,
        override val apiCode: Int = 0,
        override val isRefreshToken: Boolean = false
    ) : AuthService.AuthResult() {
        override val isSuccess: Boolean
            get() = code == ResultCodeRepositoryImpl.STATUS_OK

        /** The session is gone (or refused): the user has to sign in again. */
        override val isNeedsToReLogin: Boolean
            get() = code == ResultCodeRepositoryImpl.LOLA_ERR_NEED_RELOGIN ||
                    code == ResultCodeRepositoryImpl.LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST
    }

    /**
     * トークン付きの認証結果. The token is "" when the call failed.
     */
    class LOLaTokenResult(result: AuthService.AuthResult, override val token: String) :
        AuthService.TokenAuthResult(result)

    /**
     * Configures the OIDC client with the core server's token endpoint. startListener is told when
     * the authorization page has been opened.
     */
    fun init(context: Context, performanceMonitoringRepository: PerformanceTracer, startListener: OidcApi.StartListener?) {
        this.context = context.applicationContext
        this.performanceMonitoringRepository = performanceMonitoringRepository
        this.startListener = startListener
        configure()
    }

    private fun configure(): OidcApi.Result? {
        val context = context ?: return null
        val issuer = "${ApiServiceEntity.getScheme()}${ApiServiceEntity.getHostName()}/oidc/"
        return performanceMonitoringRepository?.setMonitor("LOLa.configure") {
            AuthManager.getInstance().configure(context, REDIRECT_URI, issuer, CLIENT_ID)
        } ?: AuthManager.getInstance().configure(context, REDIRECT_URI, issuer, CLIENT_ID)
    }

    /**
     * OIDC client code -> LOLa return value -> app result code. Success (and a valid call) is 0.
     */
    private fun toResultCode(oidcCode: Int): Int {
        val lolaReturnCode = when (oidcCode) {
            OidcErrors.VALID.code, OidcErrors.SUCCESS.code -> 0
            OidcErrors.INVALID_PARAM.code -> 1
            OidcErrors.NOT_CONFIGURED.code -> 2
            OidcErrors.NOT_EXECUTING.code -> 4
            OidcErrors.ALREADY_STARTED.code -> 5
            OidcErrors.BROWSER_LAUNCH_FAILED.code, OidcErrors.WEBVIEW_LAUNCH_FAILED.code -> 8
            OidcErrors.AUTHORIZATION_ERROR.code -> 52
            OidcErrors.NETWORK_ERROR.code, OidcErrors.SERVER_ERROR.code -> 53
            OidcErrors.CANCELED.code -> 54
            OidcErrors.NO_SESSION.code -> 56
            else -> 3
        }
        return ResultCodeRepositoryImpl.parseResultCodeFromLOLa(lolaReturnCode)
    }

    private fun resultOf(result: OidcApi.Result, apiCode: Int, isRefreshToken: Boolean = false): LOLaResult =
        LOLaResult(toResultCode(result.code()), result.message() ?: "", apiCode, isRefreshToken)

    private fun preferences(): SharedPreferences? =
        context?.getSharedPreferences(SECURE_PREFERENCE_NAME, Context.MODE_PRIVATE)

    private fun storeToken(token: String) {
        preferences()?.edit()?.putString(AuoneTokenKey.AUONE_TOKEN.name, token)?.apply()
    }

    /**
     * Opens the authorization page. Success means the redirect came back; the tokens are asked
     * for with getToken.
     */
    override fun requestAuthentication(
        activity: Activity,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<AuthService.AuthResult> = Single.create { emitter ->
        val apiCode = ResultCodeRepositoryImpl.LOLA_API_CODE_REQUEST_AUTHENTICATION
        if (!AuthManager.getInstance().isReady) {
            configure()
        }
        val config = OidcParam.OidcParamConfig().apply {
            clientId = CLIENT_ID
            scope = SCOPE
            state = UUID.randomUUID().toString()
            autoLogin = true
        }
        val started = AuthManager.getInstance().startAuthentication(
            activity, "", config,
            object : OidcApi.RedirectListener {
                override fun onSuccess(uri: android.net.Uri) {
                    emitter.onSuccess(LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "", apiCode))
                }

                override fun onFailure(result: OidcApi.Result) {
                    LogUtils.logMessage("LOLa requestAuthentication failed: $result")
                    emitter.onSuccess(resultOf(result, apiCode))
                }
            },
            startListener
        )
        // A call that could not start answers at once; the listener is not called then.
        if (started.code() != OidcErrors.VALID.code && started.code() != OidcErrors.SUCCESS.code) {
            emitter.onSuccess(resultOf(started, apiCode))
        }
    }

    /**
     * Exchanges the authorization for tokens and keeps the access token (auone token).
     */
    override fun getToken(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthService.TokenAuthResult> =
        tokenCall(ResultCodeRepositoryImpl.LOLA_API_GET_AUTH_TOKEN, isUpdateToken = true, isRefresh = false)

    /**
     * @param isUpdateToken トークン更新フラグ（false：取得したトークンを保存しない）
     */
    override fun refreshToken(
        isUpdateToken: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<AuthService.TokenAuthResult> =
        tokenCall(ResultCodeRepositoryImpl.LOLA_API_REFRESH_AUTH_TOKEN, isUpdateToken, isRefresh = true)

    private fun tokenCall(apiCode: Int, isUpdateToken: Boolean, isRefresh: Boolean): Single<AuthService.TokenAuthResult> =
        Single.create { emitter ->
            val listener = object : OidcApi.ResultListener {
                override fun onSuccess(accessToken: String?, idToken: String?, refreshToken: String?, expiresIn: Long, scope: String?) {
                    val token = accessToken ?: ""
                    if (isUpdateToken && token.isNotEmpty()) {
                        storeToken(token)
                    }
                    emitter.onSuccess(
                        LOLaTokenResult(
                            LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "", apiCode, isRefresh), token
                        )
                    )
                }

                override fun onFailure(result: OidcApi.Result) {
                    LogUtils.logMessage("LOLa token call failed: $result")
                    emitter.onSuccess(LOLaTokenResult(resultOf(result, apiCode), ""))
                }
            }
            val started = if (isRefresh) {
                AuthManager.getInstance().refreshToken(listener)
            } else {
                AuthManager.getInstance().startWithParams(OidcApi.RequestParams(), listener)
            }
            if (started.code() != OidcErrors.VALID.code && started.code() != OidcErrors.SUCCESS.code) {
                emitter.onSuccess(LOLaTokenResult(resultOf(started, apiCode), ""))
            }
        }

    /**
     * Success when the OIDC client holds a session (and so a refresh token).
     */
    override fun refreshTokenExists(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthService.AuthResult> =
        Single.fromCallable {
            val apiCode = ResultCodeRepositoryImpl.LOLA_API_REFRESH_TOKEN_EXISTS
            val state = AuthManager.getInstance().sessionState
            if (state.session != null) {
                LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "", apiCode)
            } else {
                LOLaResult(
                    ResultCodeRepositoryImpl.parseResultCodeFromLOLa(56),
                    state.result?.message() ?: "",
                    apiCode
                )
            }
        }

    /**
     * Reads a stored value. A missing one is an error (LOLA_RESULT_ERR_STORE_OR_GET_STRING).
     */
    override fun getSecureString(
        key: AuoneTokenKey,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<AuthService.TokenAuthResult> = Single.fromCallable {
        val apiCode = ResultCodeRepositoryImpl.LOLA_API_GET_SECURE_STRING
        val value = preferences()?.getString(key.name, null)
        if (value.isNullOrEmpty()) {
            LOLaTokenResult(
                LOLaResult(ResultCodeRepositoryImpl.parseResultCodeFromLOLa(9), "no value for $key", apiCode), ""
            )
        } else {
            LOLaTokenResult(LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "", apiCode), value)
        }
    }

    /**
     * Ends the session at the server and forgets the stored token.
     */
    override fun deleteData(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<AuthService.AuthResult> =
        Single.fromCallable {
            val apiCode = ResultCodeRepositoryImpl.LOLA_API_DELETE_DATA
            preferences()?.edit()?.clear()?.apply()
            val revoked = AuthManager.getInstance().revokeSession(null)
            // No session to end counts as deleted.
            if (revoked.code() == OidcErrors.NO_SESSION.code) {
                LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "", apiCode)
            } else {
                resultOf(revoked, apiCode)
            }
        }

    /** ログインが必要なことを表す結果 */
    override fun createDoLoginResult(): AuthService.AuthResult =
        LOLaResult(ResultCodeRepositoryImpl.LOLA_ERR_NEED_RELOGIN, "")

    /** 成功の結果 */
    override fun createResult(): AuthService.AuthResult =
        LOLaResult(ResultCodeRepositoryImpl.STATUS_OK, "")

    override fun createTokenResult(auoneToken: String): AuthService.TokenAuthResult =
        LOLaTokenResult(createResult(), auoneToken)

    override fun createErrorTokenResult(code: Int, message: String): AuthService.TokenAuthResult =
        LOLaTokenResult(LOLaResult(code, message), "")

    /**
     * Cancels a sign-in whose page is open.
     */
    override fun loginCancel() {
        AuthManager.getInstance().cancelInForeground()
    }
}
