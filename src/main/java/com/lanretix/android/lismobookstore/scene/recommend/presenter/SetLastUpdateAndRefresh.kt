/*
 * Shows the last-update date for one entry, hides the update progress indicator and counts the
 * entry as loaded, then completes immediately.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.recommend.ContentKinds
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

class SetLastUpdateAndRefresh(
    private val infos: List<ContentKinds.RecommendInfo>,
    private val presenter: RecommendPresenter,
    private val index: Int
) : Function1<Long, CompletableSource> {
    override fun invoke(lastUpdateDate: Long): CompletableSource {
        // The date is reset to 0 as soon as any entry has already loaded
        val isFilteredContent = infos.any { it.isLoaded }
        // The any check covers the entry at index too, so reloading an already loaded entry shows
        // 0L.
        presenter.fragment.showLastUpdate(infos[index], if (isFilteredContent) 0L else lastUpdateDate)
        presenter.fragment.setUpdateProgressVisible(false)
        presenter.incrementLoadedCount()
        return Completable.complete()
    }
}
