/*
 * Identity mapper over Int with two side effects per call: the shared counter rises at once, and
 * the presenter's loaded count rises on the UI thread.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils

class IncrementAndRefreshInt(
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
