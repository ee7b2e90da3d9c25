/*
 * On a viewer start failure, logs the throwable's text with a tag and re-enables item requests
 * through canRequestItem.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.util.LogUtils

class StartViewerErrorHandler(private val presenter: RecommendPresenter) : Function1<Throwable, Unit> {
    override fun invoke(value: Throwable) = LogUtils.logMessage("RecommendPresenter#startViewer() $value").run {
        presenter.canRequestItem = true

    }
}
