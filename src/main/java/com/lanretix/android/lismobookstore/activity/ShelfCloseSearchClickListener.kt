package com.lanretix.android.lismobookstore.activity

import android.view.View
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView

/**
 * Hides the unlock view, then hands the header click to the current fragment, if any.
 */
class ShelfCloseSearchClickListener(
  private val searchView: HeaderSearchView,
  private val activity: ShelfActivity
) : (View) -> Unit {

  override fun invoke(view: View) {
    searchView.hideUnlockView()
    activity.getCurrentFragment()?.onHeaderClicked()
  }
}
