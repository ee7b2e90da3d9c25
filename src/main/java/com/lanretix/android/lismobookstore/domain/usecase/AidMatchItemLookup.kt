package com.lanretix.android.lismobookstore.domain.usecase

import app.repository.DownloadResult
import io.reactivex.rxjava3.core.SingleSource

/**
 * Replaces the result's item with the one matching its aid, keeping the result on failure.
 * @see DownloadUseCase.downloadExec
 */
class AidMatchItemLookup(
    private val useCase: DownloadUseCase
) : (DownloadResult) -> SingleSource<out DownloadResult> {

    /**
     * A missing aid is queried as an empty string. Any query error leaves the incoming result as
     * it is.
     */
    override fun invoke(result: DownloadResult): SingleSource<out DownloadResult> {
        return useCase.itemRepository
                .queryAidMatchItem(result.currentItem.aid ?: "")
                .map(ItemAttachMapper(result)::invoke)
                .onErrorResumeNext(ResultFallbackOnError(result)::invoke)
    }
}
