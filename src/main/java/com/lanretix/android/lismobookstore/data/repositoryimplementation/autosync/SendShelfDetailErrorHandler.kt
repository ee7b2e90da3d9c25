package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.CompletableEmitter

/** 本棚の詳細情報をサーバーに送信、レスポンスが失敗した場合に処理を失敗させる処理 */
internal class SendShelfDetailErrorHandler(private val emitter: CompletableEmitter) : Function1<Throwable, Unit> {
    /** 受け取った例外をそのままエラーとして通知する */
    override fun invoke(throwable: Throwable) = emitter.onError(throwable)
}
