/*
 * Builds and sends "BpAppError" analytics events. sendErrorEventForApi cleans and trims the
 * request body, maps the codes to a message id, and hands off to sendErrorEventAfterGetMessage;
 * sendErrorEventForUserCancel hands off directly with every API field null.
 * sendErrorEventAfterGetMessage looks up the dialog text on the IO scheduler, then sendErrorEvent
 * puts into a Bundle only the fields the send settings enable. The caller class, method and line
 * stored by setCallMethod are read when the Bundle is built, not when the send is requested.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.content.Context
import android.os.Bundle
import app.repository.ErrorEventReporter
import app.repository.FirebaseTracker
import app.usecase.DialogMessageUseCase
import app.util.ErrorCodeMapper
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.RequestBody
import okio.Buffer

/**
 * FirebaseEventParameterRepositoryImplクラス
 * FirebaseAnalyticsにエラーを送信するクラス
 * @param eventSender firebaseクラス
 * */
class FirebaseEventParameterRepositoryImpl(private val eventSender: FirebaseEventSender?) :
    ErrorEventReporter {
    private val analyticsRepository: FirebaseTracker = AnalyticsRepositoryImpl
    private val messageUseCase: DialogMessageUseCase = DialogMessageUseCase()

    /**
     * Caller details stored by setCallMethod; until it is called they stay null, and any enabled
     * screen_class, method or lines entry is put as null.
     */
    private var className: String? = null
    private var method: String? = null
    private var lines: String? = null

    /**
     * エラーイベント送信
     * @param errorMessage APIメッセージ
     * @param errorCode エラーコード
     * @param apiResult 結果レスポンス
     * @param exception exception内容
     * @param exceptionInfo exceptionメッセージ
     * @param tokenErrorCode 認証エラーコード
     * @param request リクエスト内容
     * @param response レスポンス内容
     */
    private fun sendErrorEvent(
        errorCode: String,
        errorMessage: String?,
        apiCode: Int?,
        apiResult: String?,
        exception: String?,
        exceptionInfo: String?,
        tokenErrorCode: String?,
        request: String?,
        response: String?,
    ) {
        // The settings come as a pair: first is the primary setting and second the fallback, and
        // each is read through bpAppError.
        val firebaseSendValueSetting = analyticsRepository.getFirebaseSendValueSetting()
        // 送信オプションが有効か無効かを確認（項目ごとに1つ目の設定、無ければ2つ目の設定を使う）
        val (firebaseSendValueSettingForFailure, defaultSendValueSettingForFailure) =
            firebaseSendValueSetting.first?.bpAppError to firebaseSendValueSetting.second?.bpAppError
        // アプリのScreenIDを取得
        val firebaseScreenId = eventSender?.getEventScreenId()
        // ScreenIDと一致するScreenNameを取得
        val firebaseEventTmp = analyticsRepository.getFirebaseEventScreenName()
        // A null screen id becomes the string "null" through toString, so it is matched against
        // screen ids as "null" and is also sent as "null" under screen_id.
        val eventScreenName = firebaseEventTmp.firstOrNull {
            it.screenId == firebaseScreenId.toString()
        }?.screenName
        val bundle = Bundle()
        // Elvis binds tighter than ==, so this reads (primary ?: fallback) == true: a non-null
        // primary value wins even when false, and the fallback is used only when the primary is
        // null. For example, primary false and fallback true means the field is not sent, and null
        // in both also means it is not sent. Every check below follows the same rule.
        if (firebaseSendValueSettingForFailure?.isCoreToken ?: defaultSendValueSettingForFailure?.isCoreToken == true) {
            bundle.putString("coretoken", analyticsRepository.getCoreToken())
        }
        if (firebaseSendValueSettingForFailure?.isScreenId ?: defaultSendValueSettingForFailure?.isScreenId == true) {
            bundle.putString("screen_id", firebaseScreenId.toString())
        }
        if (firebaseSendValueSettingForFailure?.isScreenName ?: defaultSendValueSettingForFailure?.isScreenName == true) {
            bundle.putString("screen_name", eventScreenName)
        }
        if (firebaseSendValueSettingForFailure?.isScreenClass ?: defaultSendValueSettingForFailure?.isScreenClass == true) {
            bundle.putString("screen_class", className)
        }
        if (firebaseSendValueSettingForFailure?.isMethod ?: defaultSendValueSettingForFailure?.isMethod == true) {
            bundle.putString("method", method)
        }
        if (firebaseSendValueSettingForFailure?.isLines ?: defaultSendValueSettingForFailure?.isLines == true) {
            bundle.putString("lines", lines)
        }
        if (firebaseSendValueSettingForFailure?.isErrorCode ?: defaultSendValueSettingForFailure?.isErrorCode == true) {
            bundle.putString("error_code", errorCode)
        }
        if (firebaseSendValueSettingForFailure?.isApiCode ?: defaultSendValueSettingForFailure?.isApiCode == true) {
            bundle.putString("api_code", apiCode?.toString())
        }
        if (firebaseSendValueSettingForFailure?.isApiResult ?: defaultSendValueSettingForFailure?.isApiResult == true) {
            bundle.putString("api_result", apiResult)
        }
        if (firebaseSendValueSettingForFailure?.isErrorMessage ?: defaultSendValueSettingForFailure?.isErrorMessage == true) {
            bundle.putString("error_message", errorMessage?.let { analyticsRepository.eventParamSubString(it) })
        }
        if (firebaseSendValueSettingForFailure?.isException ?: defaultSendValueSettingForFailure?.isException == true) {
            bundle.putString("exception", exception)
        }
        if (firebaseSendValueSettingForFailure?.isExceptionInfo ?: defaultSendValueSettingForFailure?.isExceptionInfo == true) {
            // exceptionInfoは100字まで送信
            bundle.putString("exception_info", exceptionInfo?.take(100))
        }
        if (firebaseSendValueSettingForFailure?.isTokenErrorCode ?: defaultSendValueSettingForFailure?.isTokenErrorCode == true) {
            bundle.putString("token_error_code", tokenErrorCode)
        }
        if (firebaseSendValueSettingForFailure?.isNetwork ?: defaultSendValueSettingForFailure?.isNetwork == true) {
            bundle.putString("network", analyticsRepository.getNetwork())
        }
        if (firebaseSendValueSettingForFailure?.isRequest ?: defaultSendValueSettingForFailure?.isRequest == true) {
            bundle.putString("request", request)
        }
        if (firebaseSendValueSettingForFailure?.isResponse ?: defaultSendValueSettingForFailure?.isResponse == true) {
            bundle.putString("response", response)
        }
        if (firebaseSendValueSettingForFailure?.isMemory ?: defaultSendValueSettingForFailure?.isMemory == true) {
            bundle.putString("memory", analyticsRepository.getMemory())
        }
        if (firebaseSendValueSettingForFailure?.isDisk ?: defaultSendValueSettingForFailure?.isDisk == true) {
            bundle.putString("disk", analyticsRepository.getDisk())
        }
        // The Bundle is sent under the fixed event name "BpAppError", with null as the first
        // argument.
        analyticsRepository.sendFirebaseGaEventTracking(
            null, "BpAppError", bundle
        )
    }

    private fun sendErrorEventAfterGetMessage(
        context: Context,
        apiCode: Int?,
        apiResult: String?,
        exception: String?,
        exceptionInfo: String?,
        tokenErrorCode: String?,
        request: String?,
        response: String?,
        messageCode: String
    ) {
        // The API code goes to the message lookup in hexadecimal, so 86016 becomes "15000"; the
        // event itself still receives the decimal Int.
        val apiCodeStr = apiCode?.toString(16)
        // The lookup is subscribed on the IO scheduler with no observeOn, so sendErrorEvent runs
        // on whichever thread emits. The returned subscription is not kept.
        messageUseCase.getDialogMessage(context, messageCode, "", "", apiCodeStr, apiResult, eventSender?.getEventScreenId())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    sendErrorEvent(
                        messageCode,
                        it.messageText,
                        apiCode,
                        apiResult,
                        exception,
                        exceptionInfo,
                        tokenErrorCode,
                        request,
                        response
                    )
                },
                {
                    // A failed lookup still sends the event, with a null error message, so a
                    // message error never drops the report.
                    sendErrorEvent(
                        messageCode,
                        null,
                        apiCode,
                        apiResult,
                        exception,
                        exceptionInfo,
                        tokenErrorCode,
                        request,
                        response,
                    )
                }
            )
    }

    /**
     * API関連のエラーイベント送信
     * @param context: Context
     * @param errCode: Int
     * @param apiCode: Int
     * @param apiResult: String
     * @param exception: String
     * @param exceptionInfo: String
     * @param tokenErrCode: String?
     * @param request: RequestBody
     * @param response: String?
     */
    fun sendErrorEventForApi(
        context: Context,
        errCode: Int,
        apiCode: Int,
        apiResult: String,
        exception: String,
        exceptionInfo: String,
        tokenErrCode: String?,
        request: RequestBody?,
        response: String?
    ) {
        // With no body, the request is sent as an empty string.
        var requestStr = ""
        if (request != null) {
            val buffer = Buffer()
            request.writeTo(buffer)
            requestStr = buffer.readUtf8()

            // Each "&"-separated pair is checked with contains, and replace removes every
            // occurrence of the pair's text in the whole string. A storeType pair is removed
            // without its "&", while productName, aplVersion, osVersion and coreToken pairs are
            // removed together with a leading "&", which only matches when they are not the first
            // pair. For example, "storeType=s&coreToken=t&id=5" becomes "&coreToken=t&id=5", then
            // "&id=5", and then "id=5" once the leading "&" is stripped.
            val requestStrSplitList = requestStr.split("&")
            for (requestStrSplit in requestStrSplitList) {
                if (requestStrSplit.contains("storeType=")) {
                    requestStr = requestStr.replace(requestStrSplit, "")
                } else if (requestStrSplit.contains("productName=") || requestStrSplit.contains(
                        "aplVersion="
                    ) || requestStrSplit.contains("osVersion=") || requestStrSplit.contains("coreToken=")
                ) {
                    requestStr = requestStr.replace("&$requestStrSplit", "")
                }
            }
            // 途中の"&"が消えた結果、先頭にだけ残るため、先頭の"&"を除去
            if (requestStr.indexOf("&") == 0) {
                requestStr = requestStr.replaceFirst("&", "")
            }

            // Bodies of 100 characters or more are cut to 100: for apiCode 86016 the last 100 are
            // kept, otherwise the first 100. For example, a 150-character body with 86016 keeps
            // characters 50 to 149. Shorter bodies are left whole.
            requestStr = if (requestStr.length >= 100 && apiCode == 86016) {
                requestStr.substring(requestStr.length - 100, requestStr.length)
            } else if (requestStr.length >= 100) {
                requestStr.substring(0, 100)
            } else {
                requestStr.substring(0, requestStr.length)
            }
        }
        // The resulting id is both the key for the dialog text and the value sent as error_code.
        val messageId = ErrorCodeMapper.mapErrorCode(
            apiCode, errCode
        )

        // The response is cut to its first 100 characters; null stays null.
        sendErrorEventAfterGetMessage(
            context,
            apiCode,
            apiResult,
            exception,
            exceptionInfo,
            tokenErrCode,
            requestStr,
            response?.take(100),
            messageId
        )
    }

    /**
     * ユーザキャンセルによるエラーイベント送信
     * @param context: Context
     * @param messageCode: String
     */

    override fun sendErrorEventForUserCancel(context: Context, messageCode: String) {
        // A user cancel has no API context, so each enabled API, exception, request and response
        // field is sent as null.
        sendErrorEventAfterGetMessage(
            context, null, null, null, null, null, null, null, messageCode
        )
    }

    /**
     * コール元クラス名とメソッド名を保存
     * @param className クラス名
     * @param methodName メソッド名
     * @param lines ライン数
     */
    override fun setCallMethod(className: String, methodName: String, lines: Int) {
        // These values stay until the next call and are shared by every event sent afterwards.
        this.className = className
        this.method = methodName
        this.lines = lines.toString()
    }

    /**
     * このクラスの実装クラスを呼び出す詳細コントローラで実装が必要なメソッド
     */
    interface FirebaseEventSender {
        fun getEventScreenId(): String?
    }
}
