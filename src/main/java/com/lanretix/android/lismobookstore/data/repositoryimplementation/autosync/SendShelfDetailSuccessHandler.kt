package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.CompletableEmitter

/** 本棚の詳細情報をサーバーに送信、レスポンスが成功した場合に処理を成功させる処理 */
internal class SendShelfDetailSuccessHandler(private val emitter: CompletableEmitter) : Function1<SetCoreApiResponse, Unit> {
    /** 処理を完了させる */
    override fun invoke(response: SetCoreApiResponse) = emitter.onComplete()
}
