package com.lanretix.android.lismobookstore.domain.usecase

import app.repository.DownloadResult
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * Falls back to the unchanged result on error.
 * @see DownloadUseCase.downloadExec
 */
class ResultFallbackOnError(private val result: DownloadResult) : (Throwable) -> SingleSource<out DownloadResult> {
    /**
     * The throwable is dropped without logging, so lookup failures never reach later steps.
     */
    override fun invoke(it: Throwable): SingleSource<out DownloadResult> = Single.just(result)
}
