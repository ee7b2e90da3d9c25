package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.model.BookItem

class ResponseHandler(private val presenter: RecommendPresenter) : Function1<BookItem, Unit> {
    override fun invoke(value: BookItem) { handleResponse(value) }

    /**
     * canRequestItem is reset on both paths, so a new request is allowed after success or error.
     */
    fun handleResponse(item: BookItem) {
        // "Br001" is the browser delivery. currentTitle holds the aid, as the presenter reads it.
        if (item.deviceId == "Br001") {
            presenter.currentTitle = item.aid.value
            presenter.showBrowserReadDialog(item.contentsName)
        } else {
            presenter.fragment.openBook(item)
        }
        presenter.canRequestItem = true
    }
}
