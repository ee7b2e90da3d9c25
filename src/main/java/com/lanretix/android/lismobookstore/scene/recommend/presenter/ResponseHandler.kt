package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.model.BookItem

class ResponseHandler(private val presenter: RecommendPresenter) : Function1<BookItem, Unit> {
    override fun invoke(value: BookItem) { handleResponse(value) }

    /**
     * canRequestItem is reset on both paths, so a new request is allowed after success or error.
     */
    fun handleResponse(item: BookItem) {
        if (item.code == "Br001") {
            presenter.currentTitle = item.book.title
            presenter.showReadDialog(item.dialogText)
        } else {
            presenter.fragment.handleBookItemError(item)
        }
        presenter.canRequestItem = true
    }
}
