/*
 * Gets a core token and caches data derived from it. createTokenObservable reads the stored auth
 * token and turns a failed or missing one into ThrowableLolaCustom. Otherwise it fetches the core
 * token with that auth token. On success it writes the session ID, hashed user ID, padded
 * core-token user ID, safe-search flag, birthday and age to preferences, then emits the response.
 * fetchToken subscribes to that chain on the io scheduler inside a performance trace and wraps the
 * response in Result, whose code and message are computed from the response when the Result is
 * built.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

import app.model.ThrowableLolaCustom

import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.preference.PrefIntKey

import app.repository.AuoneTokenKey
import app.repository.AuthService
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReproTracker
import app.repository.TokenRepository

import app.util.LogUtils
import app.util.Md5Utils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * コアトークン取得ユースケース
 */
class CoreTokenUseCase(private val preferenceRepository: PreferenceStore,
                       private val apiCoreTokenRepository: TokenRepository,
                       private val reproRepository: ReproTracker,
                       private val userAuthorizationRepository: AuthService,
                       private val firebaseParam: FirebaseEventParameterRepositoryImpl) {

    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself, not a constructor
     * argument, so it cannot be swapped by the caller.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    //region Public Methods
    /**
     * コアトークン取得用Observableクリーエーター
     *
     */
    fun createTokenObservable(): Single<GetCoreTokenResponse> {

        // Both repository calls below use blockingGet, so whichever thread subscribes waits for
        // them; a failed inner Single is rethrown by blockingGet and lands in the catch.
        return Single.create {

            // Any throw from the steps below, including the number conversions, is caught
            // and emitted through onError.
            try {

                // The same firebaseParam instance is passed to both repository calls, so whatever
                // fetchToken recorded on it is what they receive.
                val authToken = userAuthorizationRepository.getSecureString(
                    AuoneTokenKey.AUONE_TOKEN, firebaseParam)
                    .blockingGet()

                // トークン取得チェック
                if (!authToken.isSuccess || (authToken.token == null)) {
                    // エラーコードが2310または2355の場合、
                    // コールバックにあるエラーメッセージを使用、それ以外はエラーコードからエラーメッセージを取得
                    val errMsg = if (authToken.code == 2310 ||
                        authToken.code == 2355) {
                        // For codes 2310 and 2355 the message already carried by the auth result
                        // is used as is.
                        authToken.message
                    } else {
                        // Every other code, including a success flag with a null token, is mapped
                        // to a message through its result code.
                        ResultCodeRepositoryImpl.getErrorMsgByResultCodeLola(authToken.code)
                    }
                    // The auth token's code and apiCode travel with the error so subscribers can
                    // branch on them.
                    it.onError(ThrowableLolaCustom(authToken.code, errMsg, authToken.apiCode, null))
                    // Returns from the create lambda only; nothing has been written to preferences
                    // on this path.
                    return@create
                }

                // コアトークン取得
                val coreTokenResponse: GetCoreTokenResponse = apiCoreTokenRepository.fetchToken(
                    authToken.token!!, firebaseParam)
                    .blockingGet()

                // Read before the success check but only used after it.
                val coreToken = coreTokenResponse.coreToken

                LogUtils.logMessage("getCoreToken resultCode:${coreTokenResponse.resultCode}")
                // A core-token response that reports failure is still emitted through onSuccess,
                // not onError, with no preferences touched; callers must check the result code
                // themselves.
                if (!coreTokenResponse.isSuccess) {
                    it.onSuccess(coreTokenResponse)
                    return@create
                }

                // コアトークンをセット
                preferenceRepository.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, coreToken)

                // コアトークンをセットしてreproIDを作成する
                reproRepository.setReproUserIdWithCoreToken(coreToken)
                // By here the session ID and Repro user ID are already stored. The user ID is the
                // MD5 of the token's first 32 characters, so a non-empty token shorter than 32
                // makes substring throw and the catch emits an error after those two writes.
                if (coreToken.isNotEmpty()) {
                    val md5UserId = Md5Utils().md5(coreToken.substring(0, 32))
                    preferenceRepository.setPrefString(PrefKeys.PREF_NAME_USER_ID, md5UserId)
                }

                // Each block below runs only when its field is non-null; a missing userId or age
                // leaves the stored values unchanged.
                LogUtils.logMessage("id=${coreTokenResponse.retrievedData?.userId}")
                coreTokenResponse.retrievedData?.userId?.let {
                    // The ID is rendered in decimal and left-padded with zeros to at least 10
                    // characters, e.g. 12345 becomes "0000012345"; longer IDs are kept whole. A
                    // failing conversion ends in the catch.
                    preferenceRepository.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_USER_ID, it.toLong().toString().padStart(10, '0'))
                }

                LogUtils.logMessage("age=${coreTokenResponse.retrievedData?.age}")
                coreTokenResponse.retrievedData?.age?.let {
                    // Ages under 18 store false and 18 or more store true, e.g. 17 gives false and
                    // 18 gives true.
                    val age = it.toInt()
                    if (age < 18) {
                        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE, false)
                    } else {
                        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE, true)
                    }
                    // Birthday and age are only written together, and only when age is present.
                    preferenceRepository.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY, coreTokenResponse.birthday)
                    preferenceRepository.setPrefInt(PrefIntKey.PREF_NAME_CORE_TOKEN_AGE, age)
                }

                // Emitted only after every preference write above has finished.
                it.onSuccess(coreTokenResponse)

            } catch(ex: Throwable) {
                // The error is logged by message only, then passed on unchanged.
                LogUtils.logMessage("error: msg=${ex.message}")
                it.onError(ex)
            }
        }
    }
    //endregion

    //region FetchCoreTokenUseCase
    /**
     * コアトークン取得
     */
    fun fetchToken(): Single<Result> {

        // Recorded when fetchToken is called, before the Single is subscribed, on the shared
        // firebaseParam that the repository calls later receive.
        firebaseParam.setCallMethod("FetchCoreTokenUseCase", "fetchToken", 69)

        // The whole fetch, including waiting for the io work, runs under this trace name.
        return performanceMonitoring.monitorSingle(
            "FetchCoreTokenUseCase#fetchToken",
            method = {
                return@monitorSingle Single.create {

                    // The response is wrapped in Result with this class's tracer; errors are
                    // forwarded unchanged.
                    createTokenObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(
                            { response ->
                                it.onSuccess(
                                    Result(
                                        response = response,
                                        performanceMonitoringRepository = performanceMonitoring
                                    )
                                )
                            },
                            { error ->
                                it.onError(error)
                            })
                }
            })
    }
    //endregion

    /**
     * 取得結果
     *
     * @property response レスポンス
     * @property code コード
     * @property message メッセージ
     * @property performanceMonitoringRepository モニタリングリポ
     */
    data class Result(
        private val response: GetCoreTokenResponse,
        private val code: Int = ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(response.result),
        private val message: String? = response.getMainteMessage(),
        private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    ) {

        /**
         * コード
         *
         * @return[Int] 結果コード
         */
        fun getCode(): Int {
            // The trace is started and stopped with no work between; the value returned was fixed
            // when the Result was built.
            performanceMonitoringRepository.startTrace(
                traceName = "FetchCoreTokenUseCase#getCode")
            performanceMonitoringRepository.stopTrace(
                traceName = "FetchCoreTokenUseCase#getCode")
            return this.code
        }

        /**
         * メッセージ
         *
         * @return[String] 結果メッセージ
         */
        fun getMessage(): String? {
            // Returns the message computed from the response at construction, possibly null.
            performanceMonitoringRepository.startTrace(
                traceName = "FetchCoreTokenUseCase#getMessage")
            performanceMonitoringRepository.stopTrace(
                traceName = "FetchCoreTokenUseCase#getMessage")
            return this.message
        }

        /**
         * レスポンス
         *
         * @return[GetCoreTokenResponse] 結果レスポンス
         */
        fun getResponse(): GetCoreTokenResponse {
            // Returns the same response object passed to the constructor.
            performanceMonitoringRepository.startTrace(
                traceName = "FetchCoreTokenUseCase#getResponse")
            performanceMonitoringRepository.stopTrace(
                traceName = "FetchCoreTokenUseCase#getResponse")
            return this.response
        }

        /**
         * 結果
         *
         * @return[Boolean] true 成功
         */
        fun isSuccess(): Boolean {
            // Success is judged only from the parsed code, not from the response's own isSuccess
            // flag.
            performanceMonitoringRepository.startTrace(
                traceName = "FetchCoreTokenUseCase#isSuccess")
            performanceMonitoringRepository.stopTrace(
                traceName = "FetchCoreTokenUseCase#isSuccess")
            // Only a parsed code of 0 counts as success.
            return code == 0
        }
    }
}
