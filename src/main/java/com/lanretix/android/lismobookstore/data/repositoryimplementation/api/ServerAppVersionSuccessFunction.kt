package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import jb.w_2
import lg.e0_2

internal class ServerAppVersionSuccessFunction(private val emitter: w_2<String>) :
    (e0_2) -> Unit {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * レスポンスから取得した文字列をエミッタへ渡す。
     * @param response APIのレスポンス
     */
    override fun invoke(response: e0_2) {
        // There is no check here; whatever k() returns reaches the emitter.
        emitter.b(response.k())
    }
}
