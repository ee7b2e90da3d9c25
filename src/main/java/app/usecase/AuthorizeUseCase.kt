/*
 * Authorizes the device for DRM in three steps: a terminal-registration lookup for cDevId, DRM
 * authorization with the mbbs string from that lookup, and then terminal registration. Each step's
 * result codes are turned into ThrowableCustom errors that carry a code, a message type and an
 * appended-message value. startAuthorize wraps the chain in a performance trace and a retry
 * predicate. isRetryErrorHandle decides from the error type and code whether to resubscribe, and
 * deauthorization is started through DeAuthorizeUseCase before each retry. The registering flag is
 * shared between the chain and the retry handler, so the same instance must see both.
 */
package app.usecase

import android.app.Activity
import android.os.NetworkOnMainThreadException
import android.text.TextUtils
import app.model.CoreApiResult
import app.model.RegistTerminalDrmid
import app.model.ThrowableCustom
import app.repository.DrmController
import app.repository.DrmTerminalRepository
import app.repository.PerformanceTracer
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.net.ConnectException
import java.net.UnknownHostException

class AuthorizeUseCase(
    private val drmRepository: DrmController,
    private val authorizationFunctionRepository: DrmTerminalRepository,
    private val deAuthorizeUseCase: DeAuthorizeUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    companion object
    /**
     * Taken from the PerformanceMonitoringRepositoryImpl object rather than the constructor, so
     * every instance reports to that same object.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    
    /**
     * Overwritten with drmidResult on every lookup response before its result code is checked, so
     * it also holds the value from a failed lookup.
     */
    private var registTerminalDrmid: String? = null
    /**
     * Becomes true once the DRM authorization pair arrives and is reset only after terminal
     * registration succeeds; isRetryErrorHandle reads it to choose the appended-message value for
     * wrapped network errors.
     */
    private var registering: Boolean = false

    private fun createDeAuthorizeCompletable(deAuthorizeResult: Int): Completable {
        return Completable.create { emitter -> emitDeAuthorizeResult(deAuthorizeResult, emitter) }
    }
    /**
     * Turns DeAuthorizeUseCase's Int result into completion or failure; only 0 completes.
     */
    private fun emitDeAuthorizeResult(deAuthorizeResult: Int, emitter: CompletableEmitter) {
        when (deAuthorizeResult) {
            0 -> {
                emitter.onComplete()
            }
            else -> {
                val msgAppendMsg = 1183744
                // Codes that ResultCodeRepositoryImpl recognizes as DRM errors get message type 5,
                // and every other nonzero code gets type 4.
                val msgType = if (ResultCodeRepositoryImpl.isDrmErrorCode(deAuthorizeResult)) {
                    5
                } else {
                    4
                }
                val throwableCustom = ThrowableCustom(deAuthorizeResult, msgType, msgAppendMsg, null)
                emitter.onError(throwableCustom)
            }
        }
    }
    private fun createAuthorizeCompletable(pair: Pair<Int, Int>): Completable {
        return Completable.create { emitter -> emitAuthorizeResult(pair, emitter) }
    }
    private fun emitAuthorizeResult(pair: Pair<Int, Int>, emitter: CompletableEmitter) {
        val retCd = pair.first
        val errCd = pair.second
        
        // Branch order matters. Because retCd is checked for 781 and 799 before errCd is checked,
        // (781, 12) becomes a retryable error with code 781, (0, 12) reports errCd 12, and (3, 0)
        // reports retCd 3. Every failure here uses message type 2, the group isRetryErrorHandle
        // inspects for retryable codes.
        when {
            retCd == 0 && errCd == 0 -> {
                emitter.onComplete()
            }
            // リトライ判定対象のエラーコード
            retCd == 781 || retCd == 799 -> {
                LogUtils.logMessage("AuthorizeUseCase.drmAuthorize resultCode error. with retry determination. resultCode=$retCd")
                val msgType = 2
                val msgAppendMsg = 1179648
                val throwableCustom = ThrowableCustom(retCd, msgType, msgAppendMsg, null)
                emitter.onError(throwableCustom)
            }
            errCd != 0 -> {
                LogUtils.logMessage("AuthorizeUseCase.drmAuthorize errorNo error. errorNo=$errCd")
                val msgType = 2
                val msgAppendMsg = 1179648
                val throwableCustom = ThrowableCustom(errCd, msgType, msgAppendMsg, null)
                emitter.onError(throwableCustom)
            }
            else -> {
                LogUtils.logMessage("AuthorizeUseCase.drmAuthorize resultCode error. resultCode=$retCd")
                val msgType = 2
                val msgAppendMsg = 1179648
                val throwableCustom = ThrowableCustom(retCd, msgType, msgAppendMsg, null)
                emitter.onError(throwableCustom)
            }
        }
    }
    private fun createRegistTerminalDrmidSingle(domainModel: RegistTerminalDrmid): Single<String> {
        return Single.create { emitter -> emitRegistTerminalDrmid(domainModel, emitter) }
    }
    /**
     * Resolves the lookup into the mbbs string for DRM authorization; every failure here uses
     * message type 1, which isRetryErrorHandle never retries.
     */
    private fun emitRegistTerminalDrmid(domainModel: RegistTerminalDrmid, emitter: SingleEmitter<String>) {
        val resultCode = domainModel.result
        this@AuthorizeUseCase.registTerminalDrmid = domainModel.drmidResult
        when (resultCode) {
            0 -> {
                val terminalCode = domainModel.registTerminalCode
                // The terminal code is only inspected when the result is 0: "11" fails with 274,
                // "00" and "10" continue, and any other value fails with 257.
                when (terminalCode) {
                    "11" -> {
                        LogUtils.logMessage("AuthorizeUseCase.GetRegistTerminalDrmidResponse terminalCode is can not registered error.")
                        val terminalResultCode = 274
                        val msgType = 1
                        val msgAppendMsg = 57344
                        val throwable = ThrowableCustom(terminalResultCode, msgType, msgAppendMsg, null)
                        emitter.onError(throwable)
                    }
                    "00",
                    "10" -> {
                        val mbbs: String? = domainModel.drmidRegistTerminalMbbs
                        // An empty mbbs is only logged and is still passed on to DRM
                        // authorization; a missing one is passed on as "".
                        if (TextUtils.isEmpty(mbbs)) {
                            LogUtils.logMessage("AuthorizeUseCase.GetRegistTerminalDrmidResponse getMbbs() is empty. mbbs=$mbbs")
                        }
                        emitter.onSuccess(mbbs ?: "")
                    }
                    else -> {
                        LogUtils.logMessage("AuthorizeUseCase.GetRegistTerminalDrmidResponse terminalCode is incorrect error. terminalCode=$terminalCode")
                        val terminalResultCode = 257
                        val msgType = 1
                        val msgAppendMsg = 57344
                        val throwable = ThrowableCustom(terminalResultCode, msgType, msgAppendMsg, null)
                        emitter.onError(throwable)
                    }
                }
            }
            else -> {
                LogUtils.logMessage("AuthorizeUseCase.GetRegistTerminalDrmidResponse resultCode error. resultCode=$resultCode")
                val msgType = 1
                val msgAppendMsg = 57344
                val throwableCustom = ThrowableCustom(resultCode, msgType, msgAppendMsg, null)
                emitter.onError(throwableCustom)
            }
        }
    }
    /**
     * Passes true and the triggering throwable to DeAuthorizeUseCase; createDeAuthorizeCompletable
     * later checks the returned Int.
     */
    private fun deAuthorizeOnError(cDevId: String, drmLicenseFilePath: String?, activity: Activity, throwable: Throwable): Single<Int>{
        return deAuthorizeUseCase.startDeAuthorize(cDevId, drmLicenseFilePath, activity, true, throwable)
    }
    private fun getDrmAuthorizeResult(mbbs: String): Single<Pair<Int, Int>> {
        return drmRepository.getDrmAuthorizeResult(mbbs, firebaseParam)
    }
    private fun getRegistTerminalDrmid(cDevId: String) : Single<RegistTerminalDrmid> {
        return authorizationFunctionRepository.getRegistTerminalDrmid(cDevId, firebaseParam)
    }
    private fun setRegistTerminal(cDevId: String) : Single<CoreApiResult> {
        // Runs while the chain in registerTerminalAndAuthorize is being built from the DRM pair,
        // so the flag is raised before createAuthorizeCompletable has checked that pair.
        registering = true
        val result = authorizationFunctionRepository.setRegistTerminal(cDevId, firebaseParam)
        return result
    }
    /**
     * Returns whether to resubscribe together with the classified error. For example, a type-2
     * error with code 799 and reTryCount 2 gives (true, same throwable); with reTryCount 4 it
     * gives (false, ThrowableCustom(799, 3)); a type-1 error gives (false, same throwable).
     */
    private fun isRetryErrorHandle(reTryCount: Int, throwable: Throwable): Pair<Boolean, Throwable> {
        //リトライ可否エラー条件（リトライ可能なエラーコードの場合にtrue）
        var isRetry = false
        var retryError: Throwable? = null
        when(throwable) {
            is ThrowableCustom -> {
                //エラーのタイプが２で、エラーコードが781か799の場合にリトライ可能
                when (throwable.errorType) {
                    1 -> {
                        //ネットワーク系（リトライなし）
                        isRetry = false
                        retryError = throwable
                    }
                    2 -> {
                        //機能ごとのエラー
                        val errorCode = throwable.resultCode
                        when(errorCode){
                            781,
                            799 -> {
                                //リトライエラー（リトライあり）
                                isRetry = if (reTryCount < 4) {
                                    //リトライ
                                    retryError = throwable
                                    true
                                }else{
                                    //リトライ終了
                                    retryError = ThrowableCustom(errorCode, 3)
                                    false
                                }
                            }
                            else -> {
                                //リトライなし
                                isRetry = false
                                retryError = throwable
                            }
                        }
                    }
                    else -> {
                        //想定外のエラー（リトライなし）
                        LogUtils.logMessage("AuthorizeUseCase.isRetryErrorHandle. " +
                                "param throwable is unexpected. reTryCount=${reTryCount} throwable=$throwable")
                        isRetry = false
                        retryError = throwable
                    }
                }
            }
            else -> {
                //想定しないエラーの場合はエラーとして返す
                LogUtils.logMessage("AuthorizeUseCase.isRetryErrorHandle. " +
                        "param throwable is not instance of ThrowableCustom. reTryCount=${reTryCount} throwable=$throwable")
                // Network exceptions are wrapped as code 2, type 1, with the original as the
                // cause, and the appended-message value depends on whether registration was under
                // way; any other exception is returned unchanged.
                val msgAppendMsg = if (registering) {
                    61440
                } else {
                    57344
                }
                retryError = when(throwable) {
                    is UnknownHostException,
                    is NetworkOnMainThreadException,
                    is ConnectException -> {
                        //ネットワーク系（リトライなし）
                        ThrowableCustom(
                            2,
                            1,
                            msgAppendMsg,
                            throwable)
                    }
                    else -> {
                        //その他のエラー（リトライなし）
                        throwable
                    }
                }
                isRetry = false
            }
        }
        // Every branch assigns retryError, so the non-null assertion holds.
        return Pair(isRetry, retryError!!)
    }
    /**
     * 端末認証処理
     */
    private fun registerTerminalAndAuthorize(cDevId: String): Completable {
        // Authorization starts only after the lookup yields an mbbs, and registration starts only
        // after the authorization pair completes. The CoreApiResult from registration is ignored
        // apart from clearing the registering flag.
        return getRegistTerminalDrmid(cDevId)
            .flatMap { createRegistTerminalDrmidSingle(it) }
            .flatMap { mbbs ->
                getDrmAuthorizeResult(mbbs)
            }
            .flatMapCompletable { pair -> createAuthorizeCompletable(pair)
            .andThen(setRegistTerminal(cDevId))
                .flatMapCompletable {
                    registering = false
                    Completable.complete()
                }
        }
    }

    fun startAuthorize(cDevId: String, drmLicenseFilePath: String?, activity: Activity): Completable {
        // Records the calling method on the shared firebaseParam, which every repository call in
        // the chain receives.
        firebaseParam.setCallMethod("AuthorizeUseCase", "startAuthorize", 77)
        return performanceMonitoring.monitorCompletable("AuthorizeUseCase#startAuthorize") {
            registerTerminalAndAuthorize(cDevId)
        }
            .retry { reTryCount, throwable  ->
                LogUtils.logMessage("AuthorizeUseCase : startAuthorize() retry=${reTryCount -1}, throwable=$throwable")
                // RxJava numbers retry attempts from 1, so subtracting 1 gives 0 for the first
                // failure. With the < 4 limit, a persistent 781 or 799 is retried four times,
                // which makes five attempts in total.
                val retryResult = isRetryErrorHandle(reTryCount -1, throwable)
                if (retryResult.first) {
                    // Deauthorization is subscribed separately and is not awaited before
                    // resubscription; its errors are only logged, and if starting it throws,
                    // retrying stops.
                    try {
                        deAuthorizeOnError(cDevId, drmLicenseFilePath, activity, throwable)
                            .flatMapCompletable { createDeAuthorizeCompletable(it) }
                            .subscribe({}, { e ->
                                LogUtils.logMessage("AuthorizeUseCase : startAuthorize() deAuthorize error. throwable=$e")
                            })
                    }catch (e: Exception){
                        //例外発生時はリトライ終了とする
                        return@retry false
                    }
                }
                // Only the boolean is used; when it is false, retry passes on the error that
                // reached the predicate.
                return@retry retryResult.first
            }
    }
}
