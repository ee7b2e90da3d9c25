/*
 * Passes an Int through unchanged while counting it: each call bumps a shared counter and
 * schedules the presenter's loaded-count increment on the UI thread.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils

class IncrementAndRefresh(
    private val counter: Ref.IntRef,
    private val presenter: RecommendPresenter
) : Function1<Int, Int> {
    override fun invoke(value: Int): Int {
        ThreadUtils.runOnUiThread(Runnable { refresh(presenter) })
        counter.element++
        return value
    }

    companion object {
        private fun refresh(presenter: RecommendPresenter) {
            presenter.incrementLoadedCount()
        }
    }
}
