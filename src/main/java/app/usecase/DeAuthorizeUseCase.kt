/*
 * Releases this device's DRM terminal registration and reports the outcome as a Single<Int> that
 * emits 0 on success. startDeAuthorize is the only public entry point: it fetches the
 * release-terminal DRM id, checks its result code, runs DRM de-authorization with
 * drmidRegistTerminalMbbs, then calls the release-terminal API. A small private checker turns each
 * non-zero code into a ThrowableCustom. A single error handler then maps those failures by code.
 * Result code 262 succeeds only for logout calls, and DRM error codes re-authenticate, call the
 * overlap release API and delete the license file. Plain exceptions are wrapped using the shared
 * releasingInProgress flag.
 */
package app.usecase

import android.app.Activity
import android.os.NetworkOnMainThreadException
import app.model.CoreApiResult
import app.model.ReleaseTerminalDrmid
import app.model.ThrowableCustom
import app.repository.DrmController
import app.repository.DrmTerminalRepository
import app.repository.PerformanceTracer
import app.repository.StorageFileManager
import app.repository.AuthService
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Every repository call made by this class passes firebaseParam along, so the call method set at
 * the start of startDeAuthorize is shared by the whole chain.
 */
class DeAuthorizeUseCase(
    private val drmRepository: DrmController,
    private val authorizationFunctionRepository: DrmTerminalRepository,
    private val fileRepository: StorageFileManager,
    private val userAuthorizationRepository: AuthService,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    /**
     * This flag is shared by every call on this instance. It is set only after DRM
     * de-authorization succeeds and cleared only on the full success path, so a failure in
     * setReleaseTerminal leaves it true. While it is true, non-ThrowableCustom errors carry page
     * 69632 instead of 65536.
     */
    private var releasingInProgress = false
    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself, assigned directly
     * rather than passed in through the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl


    /**
     * 端末返却APIの非同期処理とエラーハンドリングを行う処理
     *
     * @param cDevId cDevId
     * @param drmLicenseFilePath DRMライセンスファイルパス
     * @param activity Activity
     * @param fromAuthorize 強制解除からの呼び出しか判定
     * @param throwable Throwable
     * @param isLogout ログアウトからの呼び出しか判定
     */
    fun startDeAuthorize(
        cDevId: String,
        drmLicenseFilePath: String?,
        activity: Activity,
        fromAuthorize: Boolean = false,
        throwable: Throwable? = ThrowableCustom(0, SEVERE_ERROR_MSG),
        isLogout: Boolean = false
    ): Single<Int> {
        // This records the caller for the Firebase event parameters before any repository call
        // reads firebaseParam.
        firebaseParam.setCallMethod("DeAuthorizeUseCase",
            "startDeAuthorize",
            80)
        return performanceMonitoringRepository.monitorSingle(
            "DeAuthorizeUseCase#startDeAuthorize"){
            // The outer emitter is completed exactly once, either by the early return, by the main
            // chain's success, or by one branch of the error handler below.
            Single.create { handleEmitter ->

                // Throwableからエラーコードを取得
                if(throwable is ThrowableCustom) {
                    // The early exit applies only when the passed throwable is a ThrowableCustom.
                    // For a null or other throwable, the chain always runs. When DRM is not
                    // activated and the code is anything but 799, the method succeeds with 0
                    // without calling any API.
                    val resultCode = throwable.resultCode

                    // DRMアクティベート有無の取得結果を分岐
                    if(!drmRepository.getIsDrmActivatedResult() && resultCode != 799) {
                        // DRMアクティベートしていない場合は返却APIを呼ばずに完了
                        handleEmitter.onSuccess(0)
                        // Without this return, the chain below would still run after onSuccess.
                        return@create
                    }
                }

                // The steps run strictly in order, and each flatMap runs only if the previous step
                // succeeded. Once releaseTerminalDrmidCompletable completes, the
                // drmidRegistTerminalMbbs from the same model is forwarded to the DRM call.
                getReleaseTerminalDrmidSingle(cDevId).flatMap { domainModel ->
                    releaseTerminalDrmidCompletable(domainModel, fromAuthorize).andThen(Single.just(domainModel.drmidRegistTerminalMbbs))
                }.flatMap { drmidRegistTerminalMbbs ->
                    getDrmDeAuthorizeSingle(drmidRegistTerminalMbbs)
                }.flatMap { resultSet ->
                    drmDeAuthorizeSingle(resultSet)
                }.flatMap {
                    // drmDeAuthorizeが成功した場合のみ、以下のフラグをtrueにする
                    releasingInProgress = true
                    // The CoreApiResult returned here is not checked; the next step emits 0
                    // whatever its result field holds.
                    setReleaseTerminalSingle(cDevId)
                }.flatMap {
                    // The flag is cleared inside a new Single so that the reset happens only after
                    // setReleaseTerminal has emitted.
                    Single.create<Int> {
                        releasingInProgress = false
                        it.onSuccess(0)
                    }
                }.subscribe( { result ->
                    // 返却APIが成功した場合、そのまま入れ子元に反映
                    handleEmitter.onSuccess(result)
                }, { throwable ->

                    if(throwable is ThrowableCustom) {
                        // ThrowableCustomの場合
                        // エラーコードを取得
                        val resultCode = throwable.resultCode
                        // The branches are tested top to bottom, so a code that matched both 262
                        // and isDrmErrorCode would take the 262 branch.
                        when {
                            resultCode == 0 -> {
                                LogUtils.logMessage("DeAuthorizeUseCase.resultCode is not error. Make sure the error code is returned correctly! resultCode=${resultCode}")
                                // 返却APIが失敗した場合、入れ子元にそのままエラーを反映
                                handleEmitter.onError(throwable)
                            }
                            // Code 262 can come from releaseTerminalDrmidCompletable, which emits
                            // it for an unregistered terminal whatever the value of fromAuthorize.
                            resultCode == 262 -> {
                                // 未登録端末エラーの場合
                                // DRMライセンスファイルを削除
                                deleteDrmLicenseFileCompletable(drmLicenseFilePath)
                                // For logout calls, the unregistered terminal is treated as
                                // already released and the result is success. Other callers
                                // receive a new ThrowableCustom carrying 806 and 1445888 instead
                                // of the original error.
                                if(!isLogout){
                                    // ログアウト以外からの呼び出しの場合
                                    handleEmitter.onError(ThrowableCustom(
                                        806,
                                        2,
                                        1445888,
                                        null))
                                }else{
                                    // ログアウトからの呼び出しの場合
                                    handleEmitter.onSuccess(0)
                                }
                            }
                            // Recovery chain: authenticate, require a zero token code, call the
                            // overlap release API, require a zero CoreApiResult, then delete the
                            // license file. Because the delete is chained with flatMapCompletable,
                            // it is subscribed, and its completion drives onSuccess(0).
                            ResultCodeRepositoryImpl.isDrmErrorCode(resultCode) -> {
                                // DRMライセンスエラーの場合
                                // 例外処理含むAPI実行処理を関数化したメソッドを呼ぶ
                                authenticateAndGetTokenSingle(activity)
                                    .flatMap(::getAuIdTokenSingle)
                                    .flatMap {
                                        // The token code is dropped here. Only the fact that
                                        // getAuIdTokenSingle passed matters for the overlap
                                        // release.
                                        setReleaseTerminalOverlapSingle(cDevId)
                                    }
                                    .flatMap {
                                        setCoreApiSingle(it)
                                    }
                                    // DRMライセンスファイルを削除
                                    .flatMapCompletable {
                                        deleteDrmLicenseFileCompletable(drmLicenseFilePath)
                                    }.subscribe( {
                                        // DRMライセンスファイルの削除に成功した場合、入れ子元に成功を渡す
                                        // ※DRMライセンスエラーの場合も本処理で正常とする
                                        handleEmitter.onSuccess(0)
                                    }, { throwable ->
                                        if(throwable is ThrowableCustom){
                                            // Both branches perform the same delete and report
                                            // success. isAstErrorCode only contributes its log
                                            // line. For example, a failed authentication yields
                                            // ThrowableCustom(2, 0), which is not an AST code, and
                                            // still ends in onSuccess(0).
                                            if (isAstErrorCode(throwable.resultCode)) {
                                                deleteDrmLicenseFileCompletable(drmLicenseFilePath)
                                                handleEmitter.onSuccess(0)
                                                // ※AstErrorの場合も本処理で正常とする
                                            } else {
                                                deleteDrmLicenseFileCompletable(drmLicenseFilePath)
                                                handleEmitter.onSuccess(0)
                                                // ※AstError以外の場合も正常とする
                                            }
                                        }
                                    })
                            }
                            else -> {
                                // 上記どれでもない場合
                                LogUtils.logMessage("DeAuthorizeUseCase.resultCode that do not need to be handled. resultCode=$resultCode")
                                // Any other ThrowableCustom is passed up unchanged, keeping the
                                // code set by whichever checker failed.
                                handleEmitter.onError(throwable)
                            }
                        }
                    } else {
                        // ThrowableCustomではない場合、エラーを返却
                        LogUtils.logMessage("DeAuthorizeUseCase.onError Throwable is not instance of ThrowableCustom. Throwable.message=$throwable")
                        // 返却処理中フラグに応じて値を切り替え
                        val errorPage = if (releasingInProgress) 69632 else 65536
                        // Example: a ConnectException after DRM de-authorization succeeded in a
                        // non-logout call becomes ThrowableCustom(1285, 1, 69632, cause). The same
                        // exception during logout becomes ThrowableCustom(2, 1, 69632, cause).
                        when (throwable) {
                            is UnknownHostException,
                            is NetworkOnMainThreadException,
                            is ConnectException -> {
                                // Logout calls get 2 for network exceptions, the same code as the
                                // generic branch, so only non-logout callers can tell a network
                                // failure apart.
                                if(isLogout){
                                    handleEmitter.onError(
                                        ThrowableCustom(
                                            2,
                                            1,
                                            errorPage,
                                            throwable
                                        )
                                    )
                                }else{
                                    handleEmitter.onError(
                                        ThrowableCustom(
                                            1285,
                                            1,
                                            errorPage,
                                            throwable
                                        )
                                    )
                                }
                            }
                            else -> {
                                handleEmitter.onError(
                                    ThrowableCustom(
                                        2,
                                        1,
                                        errorPage,
                                        throwable
                                    )
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    // 認証取得を行う処理
    private fun authenticateAndGetTokenSingle(activity: Activity): Single<Int> {
        // A failed authentication is not an error here. It is turned into code 2 so that
        // getAuIdTokenSingle rejects it downstream.
        return userAuthorizationRepository.requestAuthentication(activity,firebaseParam).flatMap {
            if(it.isSuccess) {
                userAuthorizationRepository.getToken(firebaseParam).map { it.code }
            } else{
                Single.just(2)
            }
        }
    }

    // ReleaseTerminalDrmidを取得する処理
    private fun getReleaseTerminalDrmidSingle(cDevId: String): Single<ReleaseTerminalDrmid> {
        // The returned model's result field is checked in releaseTerminalDrmidCompletable. Errors
        // raised by this call itself go straight to the error handler.
        return authorizationFunctionRepository.getReleaseTerminalDrmid(cDevId,firebaseParam)
    }

    // ReleaseTerminalDrmidのレスポンス値チェック結果を返す処理
    private fun releaseTerminalDrmidCompletable(domainModel: ReleaseTerminalDrmid, fromAuthorize: Boolean): Completable {
        // The third argument differs by case. For 262, a forced-release call (fromAuthorize) gets
        // 65536 and other callers get 806. Every other non-zero code gets 65536.
        return Completable.create {
            val resultCode = domainModel.result
            LogUtils.logMessage("DeAuthorizeUseCase.GetReleaseTerminalDrmidResponse resultCode=$resultCode")

            // レスポンス値をチェック
            when(resultCode){
                // Only 0 lets the chain continue to DRM de-authorization.
                0 -> {
                    it.onComplete()
                }
                // 262 is the only non-zero code given its own handling downstream.
                262 -> {
                    LogUtils.logMessage("DeAuthorizeUseCase.GetReleaseTerminalDrmidResponse resultCode is \"not registered terminal error\".")
                    // エラーコード=262は別フラグによりハンドリングを行い、以降の処理はエラーとして処理する
                    if(fromAuthorize) {
                        // 強制解除からの呼び出しの場合
                        it.onError(
                            ThrowableCustom(
                                resultCode,
                                4,
                                65536,
                                null,
                            ))
                    }else{
                        // それ以外の場合
                        it.onError(
                            ThrowableCustom(
                                resultCode,
                                4,
                                806,
                                null))
                    }
                }
                else -> {
                    // エラーコードが想定外の場合は例外をスロー
                    LogUtils.logMessage("DeAuthorizeUseCase.GetReleaseTerminalDrmidResponse resultCode error. resultCode=$resultCode")
                    // The original result code is kept as the error's code, so the error handler
                    // can still match it against isDrmErrorCode.
                    it.onError(
                        ThrowableCustom(
                            resultCode,
                            4,
                            65536,
                            null))
                }
            }
        }
    }

    // SetCoreApiのレスポンス値チェック結果を返す処理
    private fun setCoreApiSingle(domainModel: CoreApiResult): Single<Int> {
        // This checks the result of the overlap release call in the DRM error recovery chain. Only
        // 0 lets the license file deletion run.
        return Single.create {
            val resultCode = domainModel.result
            // レスポンス値をチェック
            when(resultCode){
                0 -> {
                    it.onSuccess(resultCode)
                }
                else -> {
                    // エラーコードが想定外の場合は例外をスロー
                    LogUtils.logMessage("DeAuthorizeUseCase.SetCoreApiResponse resultCode error. resultCode=$resultCode")
                    // This failure reaches the recovery chain's error callback, which still
                    // deletes the file and reports success.
                    it.onError(
                        ThrowableCustom(
                            resultCode,
                            1,
                            81920,
                            null))
                }
            }
        }
    }


    /**
     * The Pair holds the DRM result code first and the error number second, and
     * drmDeAuthorizeSingle reads them in that order.
     */
    private fun getDrmDeAuthorizeSingle(mbbs: String): Single<Pair<Int, Int>> {
        return drmRepository.getDrmDeAuthorizeResult(mbbs,firebaseParam)
    }

    // DRM DeAuthorizeの結果をチェックする処理
    private fun drmDeAuthorizeSingle(resultSet: Pair<Int, Int>): Single<Int> {
        return Single.create {
            // DRM処理結果チェック
            val resultCode = resultSet.first
            val errorNo = resultSet.second
            // The result code takes priority over the error number. For example, (0, 5) fails with
            // code 5, while (3, 5) fails with code 3.
            when {
                resultCode == 0 && errorNo == 0 -> {
                    it.onSuccess(resultCode)
                }
                // A DRM-level code raised here can match isDrmErrorCode in the error handler and
                // start the re-authentication recovery.
                resultCode != 0 -> {
                    LogUtils.logMessage("DeAuthorizeUseCase.drmDeAuthorize resultCode error. resultCode=$resultCode")
                    it.onError(
                        ThrowableCustom(
                            resultCode,
                            5,
                            1183744,
                            null,
                        )
                    )
                }
                else -> {
                    // DRMerrorNo非0が返された場合
                    LogUtils.logMessage("DeAuthorizeUseCase.drmDeAuthorize errorNo error. errorNo=$errorNo")
                    it.onError(
                        ThrowableCustom(
                            errorNo,
                            5,
                            1183744,
                            null,
                        )
                    )
                }
            }
        }
    }

    /**
     * This turns the token code from authenticateAndGetTokenSingle into a pass or fail. The error
     * uses the two-argument ThrowableCustom constructor, unlike the other checkers.
     */
    private fun getAuIdTokenSingle(getAuIdTokenResult :Int): Single<Int> {
        return Single.create {
            // トークン取得結果チェック
            if (getAuIdTokenResult == 0) {
                // 成功時は以降の処理を実行
                it.onSuccess(getAuIdTokenResult)
            } else {
                // エラーコードが想定外の場合は例外をスロー
                LogUtils.logMessage("DeAuthorizeUseCase.getAuIdToken resultCode error. getAuIdTokenResult=$getAuIdTokenResult")
                it.onError(
                    ThrowableCustom(
                        getAuIdTokenResult,
                        0
                    )
                )
            }
        }
    }

    /**
     * This is used only in the DRM error recovery. Its CoreApiResult is validated by
     * setCoreApiSingle.
     */
    private fun setReleaseTerminalOverlapSingle(cDevId: String): Single<CoreApiResult> {
        return authorizationFunctionRepository.setReleaseTerminalOverlapDrmid(cDevId,firebaseParam)
    }

    /**
     * This is the final API call of the main chain, made while releasingInProgress is true.
     */
    private fun setReleaseTerminalSingle(cDevId: String): Single<CoreApiResult> {
        return authorizationFunctionRepository.setReleaseTerminal(cDevId,firebaseParam)
    }

    // DRMライセンスファイルを削除する処理
    private fun deleteDrmLicenseFileCompletable(drmLicenseFilePath: String?): Completable {
        // DRMライセンスファイルを削除
        return fileRepository.getDrmLicenseFileDeleteResult(drmLicenseFilePath)
    }

    /**
     * This is used only for logging in the recovery error callback. Both outcomes lead to the same
     * delete-and-succeed handling.
     */
    private fun isAstErrorCode(resultCode: Int): Boolean {
        return when (resultCode) {
            2049, 2050, 2051, 2052, 2053, 2054, 2055, 2056, 2192 -> {
                LogUtils.logMessage("DeAuthorizeUseCase.resultCode is AstError. resultCode=$resultCode")
                true
            }
            else -> {
                LogUtils.logMessage("DeAuthorizeUseCase.resultCode is not AstError. resultCode=$resultCode")
                false
            }
        }
    }

    /**
     * SEVERE_ERROR_MSG is the second argument of startDeAuthorize's default throwable.
     */
    companion object {
        const val SEVERE_ERROR_MSG = 798
    }

}
