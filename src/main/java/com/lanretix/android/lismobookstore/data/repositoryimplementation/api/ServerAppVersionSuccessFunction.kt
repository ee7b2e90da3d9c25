package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import io.reactivex.rxjava3.core.SingleEmitter
import okhttp3.ResponseBody

internal class ServerAppVersionSuccessFunction(private val emitter: SingleEmitter<String>) :
    (ResponseBody) -> Unit {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * レスポンスから取得した文字列をエミッタへ渡す。
     * @param response APIのレスポンス
     */
    override fun invoke(response: ResponseBody) {
        // There is no check here; whatever string() returns reaches the emitter.
        emitter.onSuccess(response.string())
    }
}
