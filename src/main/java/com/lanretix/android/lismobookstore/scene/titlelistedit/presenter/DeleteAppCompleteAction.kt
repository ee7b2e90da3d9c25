/*
 * Runs when a delete finishes. If the disposable in disposableRef is set and not yet disposed, it
 * reports list.size with DELETE_APP to the presenter, hides progress, tracks an event and then
 * disposes the whole composite. A null or already disposed disposable makes it do nothing.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import kotlin.jvm.internal.Ref

class DeleteAppCompleteAction(private val disposableRef: Ref.ObjectRef<Disposable?>,
                              private val presenter: TitleListEditPresenter,
                              private val list: List<*>,
                              private val disposables: CompositeDisposable) : Action {
    override fun run() {
        disposableRef.element?.let {
            if(!it.isDisposed) {
                presenter.onActionCompleted(list.size, TitleListEditPresenter.ListAction.DELETE_APP)
                presenter.fragment.hideProgress()
                presenter.trackEvent("N0063")
                disposables.dispose()
            }
        }
    }
}
