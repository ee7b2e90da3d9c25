/*
 * Runs once per timer tick: it resyncs the section index to the current scroll offset, then
 * disposes the composite holding its own timer subscription so no later tick runs.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class ScheduleRefreshAction(
  private val presenter: TitleListPresenter,
  private val disposables: CompositeDisposable
) : (Long) -> Unit {
  override fun invoke(tick: Long) {
    presenter.view.updateSectionIndexFromScroll()
    // タイマー処理解除
    disposables.dispose()
  }
}
