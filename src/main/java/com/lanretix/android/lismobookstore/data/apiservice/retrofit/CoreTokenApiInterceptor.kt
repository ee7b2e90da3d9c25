/*
 * Watches each response and records a refresh status on the application object: ERROR after an
 * HTTP failure, NONE when nothing needs doing, or the outcome of a blocking login. When auto-login
 * is on and the call succeeded, intercept copies the body without consuming it and parses it with
 * Moshi into a result code. A nonzero code goes to getResponse, which may log in again and replace
 * the response body with the serialized token response. Callers read refreshCoreTokenStatus on the
 * application object after the call returns.
 */
package com.lanretix.android.lismobookstore.data.apiservice.retrofit

import android.content.Context
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import app.constant.RefreshCoreTokenStatus
import app.util.LogUtils

/**
 * Core API のエラー時に　coreAPIのトークンを再取得する処理をinterceptする
 */
class CoreTokenApiInterceptor(
    private val context: Context,
    private val autoLogin: Boolean
) : Interceptor {

    /**
     * Each early return leaves the response untouched. Status is written before returning, so
     * every path through here sets refreshCoreTokenStatus.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            (context.applicationContext as GarranoApplication).refreshCoreTokenStatus =
                RefreshCoreTokenStatus.ERROR
            return response
        }
        if (!autoLogin) {
            (context.applicationContext as GarranoApplication).refreshCoreTokenStatus =
                RefreshCoreTokenStatus.NONE
            return response
        }
        val body = response.body ?: return response
        val source = body.source()
        // Buffers the whole body so the clone below holds all of it, not just the bytes already
        // read.
        source.request(Long.MAX_VALUE)
        // Reading a clone leaves the original buffer unread, so the response returned downstream
        // still has its full body.
        val buffer = source.buffer.clone()
        val charset = Charset.forName("UTF-8")
        val respJson = buffer.readString(charset)
        if (respJson.isEmpty()) {
            (context.applicationContext as GarranoApplication).refreshCoreTokenStatus =
                RefreshCoreTokenStatus.NONE
            return response
        }
        val moshiBuild = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        // A parse failure is logged and becomes null rather than failing the call.
        val coreApiRes = try {
            moshiBuild
                .adapter(CoreApiResponse::class.java)
                .fromJson(respJson)
        } catch (e: Exception) {
            LogUtils.printError(e)
            null
        }
        // A null or unreadable parse result passes a null result into the parser.
        val resultCode = ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(
            coreApiRes?.result
        )
        // Code 0 passes the original response through untouched.
        if (resultCode == 0) {
            (context.applicationContext as GarranoApplication).refreshCoreTokenStatus =
                RefreshCoreTokenStatus.NONE
            return response
        }
        return getResponse(resultCode, body, moshiBuild, response)
    }

    /**
     * Result code 263 runs silentLogin and 267 runs login; any other code only sets ERROR. On
     * success, the token response is serialized with the same Moshi instance and replaces the
     * body. If login throws, status becomes ERROR and the original response is returned, whose
     * body is still unread.
     */
    private fun getResponse(
        coreResult: Int,
        body: ResponseBody,
        moshiBuild: Moshi,
        response: Response
    ): Response {
        var newResp = response
        val application = context.applicationContext as GarranoApplication
        LogUtils.logMessage("CoreTokenApiInterceptor. error= $coreResult")
        when (coreResult) {
            263 -> {
                try {
                    // blockingGet holds this OkHttp thread until the login completes or throws.
                    val result = application.silentLogin().blockingGet()
                    application.refreshCoreTokenStatus = RefreshCoreTokenStatus.NONE
                    LogUtils.logMessage("silent login: result=" + result.code)
                    val body2Str = moshiBuild.adapter(GetCoreTokenResponse::class.java)
                        .toJson(result.tokenResponse)
                    // The new body keeps the original content type, so downstream converters parse
                    // it as before.
                    val resBody2 = body2Str.toResponseBody(body.contentType())
                    newResp = newResp.newBuilder().body(resBody2).build()
                } catch (e: Throwable) {
                    application.refreshCoreTokenStatus = RefreshCoreTokenStatus.ERROR
                    LogUtils.printError(e)
                }
            }

            267 -> {
                try {
                    val result = application.login().blockingGet()
                    application.refreshCoreTokenStatus = RefreshCoreTokenStatus.NONE
                    LogUtils.logMessage("login: result=" + result.code)
                    val body2Str = moshiBuild.adapter(GetCoreTokenResponse::class.java)
                        .toJson(result.tokenResponse)
                    val resBody2 = body2Str.toResponseBody(body.contentType())
                    newResp = newResp.newBuilder().body(resBody2).build()
                } catch (e: Throwable) {
                    application.refreshCoreTokenStatus = RefreshCoreTokenStatus.ERROR
                    LogUtils.printError(e)
                }
            }

            else -> {
                application.refreshCoreTokenStatus = RefreshCoreTokenStatus.ERROR
            }
        }

        return newResp
    }
}
