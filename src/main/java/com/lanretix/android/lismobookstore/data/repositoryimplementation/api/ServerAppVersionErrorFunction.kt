package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import jb.w_2

internal class ServerAppVersionErrorFunction(private val emitter: w_2<String>) :
    (Throwable) -> Unit {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * 発生したエラーをエミッタへ渡す。
     * @param error 発生したエラー[Throwable]
     */
    override fun invoke(error: Throwable) {
        // The error is forwarded unchanged, with no wrapping or logging.
        emitter.c(error)
    }
}
