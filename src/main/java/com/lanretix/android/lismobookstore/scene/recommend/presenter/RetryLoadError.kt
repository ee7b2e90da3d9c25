/*
 * Failure callback for one entry's user-status load. It marks the entry as errored, shows an empty
 * UserStatus, then tops up the loaded count.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.recommend.ContentKinds
import app.recommend.UserStatus
import kotlin.jvm.internal.Ref

class RetryLoadError(
    private val infos: List<ContentKinds.RecommendInfo>,
    private val index: Int,
    private val presenter: RecommendPresenter,
    private val retryCount: Ref.IntRef
) : Function1<Throwable, Unit> {
    override fun invoke(value: Throwable) {
        infos[index].isError = true
        presenter.fragment.showUserStatus(infos[index], UserStatus())

        // Make up the missing counts up to three
        while (retryCount.element < 3) {
            presenter.incrementLoadedCount()
            retryCount.element++
        }
    }
}
