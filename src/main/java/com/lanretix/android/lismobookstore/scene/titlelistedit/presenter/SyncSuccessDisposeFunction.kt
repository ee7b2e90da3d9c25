package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Success callback that ignores the Long it gets, hides progress and then disposes the composite.
 */
class SyncSuccessDisposeFunction(private val presenter: TitleListEditPresenter,
                                 private val disposables: CompositeDisposable) : (Long) -> Unit  {
    override fun invoke(size: Long) {
        presenter.fragment.hideProgress()
        disposables.dispose()
    }
}
