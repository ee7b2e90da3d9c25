/*
 * Reads and writes user attributes through the inherited api, one attribute kind per method:
 * favorites, shelf pass code, Repro notification flag and safe search flag. Each read calls
 * getUserAttribute with an info type, checks isSuccess and decodes retrievedData. Every read
 * failure reaches the caller as a ServerApiException with code A220, while the writes call
 * setUserAttribute and use A230 or A240_InfoType_90. When api is null, each method returns an
 * already failed stream built on an empty CoreApiResponse and makes no server call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.repository.UserAttributeSource

/**
 * ユーザ属性・設定APIのリポジトリ。
 *
 */
object UserAttributeRepositoryImpl : BaseApiRepository(), UserAttributeSource {

    /**
     * お気に入り一覧処理を取得
     *
     * @param firebaseParam firebaseParam
     */
    override fun fetchFavorite(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse.Favorites> {

        // Uses the inherited sessionId as the token; because each step is a safe call, a null api
        // falls straight through to the final elvis error.
        return api?.getUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.FAVORITES,
            firebaseParam = firebaseParam)?.flatMap { response ->

            if (response.isSuccess) {
                // parseInfo is called with USER_FAVORITES before favorites is read, and also
                // returns the same object so the chain continues on it.
                response.retrievedData?.also {

                    // レスポンスの解析を行う。
                    it.parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_FAVORITES)
                }?.favorites?.let {
                    // A null retrievedData and a null favorites both fall through to an empty
                    // Favorites, so a successful response never fails here.
                    Single.just(it)
                } ?: Single.just(GetUserAttributeResponse.Favorites())
            } else {
                // A non-success response becomes an error that carries that response, but the
                // onErrorResumeNext below replaces it, so callers only see the rewrapped form.
                Single.error(
                    ServerApiException(
                        response,
                        ResultCodeRepositoryImpl.CORE_APICODE_A220))
            }
        }?.onErrorResumeNext {

            // Catches every upstream error, including the non-success error above, and re-emits it
            // as A220 with an empty CoreApiResponse and the original error as the third argument.
            Single.error(
                ServerApiException(
                    CoreApiResponse(),
                    ResultCodeRepositoryImpl.CORE_APICODE_A220,
                    it)
                )

        } ?: Single.error(
            ServerApiException(
            CoreApiResponse(),
            ResultCodeRepositoryImpl.CORE_APICODE_A220))
    }

    /**
     * 本棚暗証番号の取得
     * ユーザー属性の暗証番号項目を取得します。
     * @param sessionId Core認証用のセッションID
     */
    override fun fetchPassCode(sessionId: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        // Sends the sessionId parameter, which shadows the inherited property, so here the caller
        // chooses the token.
        return api?.getUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.SHELF_PASSWORD,
            firebaseParam = firebaseParam)?.flatMap { response ->

            if (response.isSuccess) {
                response.retrievedData?.also {

                    // レスポンスの解析を行う。
                    it.parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_PASS_CODE)
                }?.passCode.let {
                    // let is reached without a safe call, so it runs even when retrievedData or
                    // passCode is null; both cases emit an empty string rather than an error.
                    Single.just(it ?: "")
                }
            } else {
                Single.error(
                    ServerApiException(
                        response,
                        ResultCodeRepositoryImpl.CORE_APICODE_A220))
            }
        }?.onErrorResumeNext {

            Single.error(
                ServerApiException(
                    CoreApiResponse(),
                    ResultCodeRepositoryImpl.CORE_APICODE_A220,
                    it)
            )

        } ?: Single.error(
            ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A220))
    }

    /**
     * Repro通知の有無を取得します。
     */
    override fun fetchReproSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<ReproNotificationEnable> {

        // Uses map rather than flatMap, so failures are thrown inside the lambda and become stream
        // errors.
        return api?.getUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.REPRO,
            firebaseParam = firebaseParam)?.map { response ->
            if (response.isSuccess) {
                response.retrievedData?.info?.let {
                    // Parses info as an integer: "1" and "01" give ON, "0" gives OFF, and "2",
                    // "abc" or an empty string give UNSET. A null info also ends as UNSET through
                    // the elvis below.
                    return@let when (it.toIntOrNull()) {
                        0 -> ReproNotificationEnable.OFF
                        1 -> ReproNotificationEnable.ON
                        else -> ReproNotificationEnable.UNSET
                    }
                } ?: ReproNotificationEnable.UNSET
            } else {
                // Thrown here, then rewrapped by onErrorResumeNext into the A220 form with an
                // empty CoreApiResponse.
                throw ServerApiException(
                    response,
                    ResultCodeRepositoryImpl.CORE_APICODE_A220)
            }
        }?.onErrorResumeNext { error ->
            Single.error(ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A220,
                error
            ))
        } ?: Single.error(
            ServerApiException(
            CoreApiResponse(),
            ResultCodeRepositoryImpl.CORE_APICODE_A220))
    }

    /**
     * サーバから取得したセーフサーチ設定を通知します。
     */
    override fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Boolean> {
        return api?.getUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.SAFE_SEARCH,
            firebaseParam = firebaseParam)?.map { response ->
            if (response.isSuccess) {

                // Unlike the Repro read, a missing value is an error rather than a default.
                val result: String = response.retrievedData?.info
                    ?: throw IllegalStateException("received safe search is null.")

                // Matches exact strings, so "01" or " 1" are rejected with an
                // IllegalStateException, which onErrorResumeNext then turns into a
                // ServerApiException with A220.
                when (result) {
                    "0" -> {
                        false
                    }
                    "1" -> {
                        true
                    }
                    else -> {
                        throw IllegalStateException("received safe search is invalid.")
                    }
                }
            } else {
                throw ServerApiException(
                    response,
                    ResultCodeRepositoryImpl.CORE_APICODE_A220)
            }
        }?.onErrorResumeNext { error ->
            Single.error(ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A220,
                error
            ))
        } ?: Single.error(
            ServerApiException(
            CoreApiResponse(),
            ResultCodeRepositoryImpl.CORE_APICODE_A220))
    }

    /**
     * 本棚暗証番号は登録
     *　本棚暗証番号は登録
     * @param sessionId Core認証用のセッションID
     * @param passCode 本棚暗証番号
     */
    override fun updatePassCode(sessionId: String, passCode: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {

        // The attribute is sent as JSON built by a Moshi adapter for Map<String, String>, so
        // passCode "1234" becomes {"hash":"1234"}. A new Moshi instance is built on every call.
        // There is no onErrorResumeNext, so errors raised by the call itself reach the caller
        // without rewrapping.
        return api?.setUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.SHELF_PASSWORD,
            userAttribute = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<Map<String, String>>(
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    String::class.java)
            ).toJson(mapOf("hash" to passCode)),
            firebaseParam = firebaseParam)?.flatMapCompletable { response ->
                Completable.create { emitter ->
                    if (response.isSuccess) {
                        // Completes only when isSuccess is true; nothing else in the response is
                        // read.
                        emitter.onComplete()
                    } else {
                        // A non-success response is reported with A230 and the response itself
                        // attached.
                        emitter.onError(ServerApiException(
                            response,
                            ResultCodeRepositoryImpl.CORE_APICODE_A230))
                    }
                }
            } ?: Completable.error(
                ServerApiException(
                    CoreApiResponse(),
                    ResultCodeRepositoryImpl.CORE_APICODE_A230))
    }

    /**
     * Repro通知の有無を設定します。
     */
    override fun updateReproNotificationSetting(
        coreToken: String,
        isOn: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {

        // Encodes the flag with the same digits that fetchReproSetting decodes: true gives "1" and
        // false gives "0", so an update with true is later fetched as ON.
        val info = when(isOn) {
            true -> {
                "1"
            }
            else -> {
                "0"
            }
        }

        // Unlike updatePassCode, the value is sent as a bare digit rather than JSON, and the token
        // comes from the coreToken parameter, not the inherited sessionId.
        return api?.setUserAttribute(
            coreToken = coreToken,
            infoType = ApiServiceEntity.UserInfoType.REPRO,
            userAttribute = info,
            firebaseParam = firebaseParam
        )?.flatMapCompletable { response ->
            if (response.isSuccess) {
                Completable.complete()
            } else {
                // Uses A240_InfoType_90. As in updatePassCode, errors raised by the call itself
                // pass through without being rewrapped.
                Completable.error(
                    ServerApiException(
                        response,
                        ResultCodeRepositoryImpl.CORE_APICODE_A240_InfoType_90))
            }
        } ?: Completable.error(
            ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A240_InfoType_90))
    }

    /**
     * Repro通知の有無にまつわる区分
     */
    enum class ReproNotificationEnable {
        /**
         * Repro通知が有効になっているとき
         */
        ON,
        /**
         * Repro通知が無効になっているとき
         */
        OFF,
        /**
         * ユーザが未設定のとき
         */
        UNSET
    }
}
