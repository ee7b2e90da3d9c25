/*
 * Forwards any Throwable it receives to a SingleEmitter<String>, which ends that Single with an
 * error.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import io.reactivex.rxjava3.core.SingleEmitter

internal class ServerAppVersionErrorFunction(private val emitter: SingleEmitter<String>) :
    (Throwable) -> Unit {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * 発生したエラーをエミッタへ渡す。
     * @param error 発生したエラー[Throwable]
     */
    override fun invoke(error: Throwable) {
        emitter.onError(error)
    }
}
