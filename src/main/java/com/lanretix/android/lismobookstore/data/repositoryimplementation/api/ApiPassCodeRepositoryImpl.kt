/*
 * Reads and writes the user's shelf passcode as a user attribute on the server, using the session
 * id and api inherited from BaseApiRepository. fetchPassCode maps the attribute response to the
 * passcode string, and storePassCode wraps the set call in a Completable. With no api they fail
 * with CORE_APICODE_A220 and CORE_APICODE_A230 respectively.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

// APIとやり取りするパスコード関連
object ApiPassCodeRepositoryImpl : BaseApiRepository() {

    // サーバーから保存済みパスコードの取得
    fun fetchPassCode(firebaseParam: FirebaseEventParameterRepositoryImpl) =
        api?.getUserAttribute(
            sessionId,
            ApiServiceEntity.UserInfoType.SHELF_PASSWORD,
            firebaseParam
        )?.map { response ->
          val passCode = response.retrievedData?.run {
                // parseInfo runs first for its effect; the block's value is the receiver's
                // passCode read afterwards.
                parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_PASS_CODE)
                passCode
            }
            // A null retrievedData also ends up here, so a missing passcode fails the Single just
            // like an empty one.
            if (passCode.isNullOrEmpty()) {
                throw Exception()
            }
            passCode
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220))

    // パスコードのストアへの保存
    fun storePassCode(passCore: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable =
        Completable.create { emitter ->
            api?.setUserAttribute(
                sessionId, ApiServiceEntity.UserInfoType.SHELF_PASSWORD,
                passCore,firebaseParam
            )?.subscribe({
                // The inner subscription goes to setDisposable, so disposing the Completable also
                // disposes the API call.
                emitter.onComplete()
            }, {
                emitter.onError(it)
            })?.let(emitter::setDisposable) ?: emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A230))
        }
}
