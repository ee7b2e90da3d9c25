/*
 * On refresh failure, clears the presenter's refreshing flag and logs the error wrapped with a
 * tag.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.util.LogUtils

class RefreshDataErrorHandler(private val presenter: RecommendPresenter) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        presenter.refreshing = false
        LogUtils.printError(Throwable("RecommendPresenter#refreshData", e))
    }
}
