/*
 * Returns the string list unchanged, so it can sit inside a chain. Each call increments the shared
 * counter directly and hands presenter.incrementLoadedCount to the UI thread.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils

class IncrementAndRefreshList(
    private val counter: Ref.IntRef,
    private val presenter: RecommendPresenter,
) : Function1<List<String>, List<String>> {
    override fun invoke(value: List<String>): List<String> {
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
