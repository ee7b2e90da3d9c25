/*
 * Sync error callback. While the disposable in disposableRef is set and not disposed, it clears
 * the selection, refreshes the list from presenter.titles, disables the other option buttons,
 * hides progress, shows the error and finally disposes the composite. Otherwise the error is
 * dropped.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class ShowSyncErrorFunction(private val disposableRef: Ref.ObjectRef<Disposable?>,
                            private val presenter: TitleListEditPresenter,
                            private val disposables: CompositeDisposable) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        disposableRef.element?.let {
            if(!it.isDisposed) {
                presenter.selectedItems.clear()
                presenter.refreshList(presenter.titles)
                presenter.fragment.setOtherOptionButtonsEnabled(false)
                presenter.fragment.hideProgress()
                presenter.fragment.showError(e)
                disposables.dispose()
            }
        }
    }
}
