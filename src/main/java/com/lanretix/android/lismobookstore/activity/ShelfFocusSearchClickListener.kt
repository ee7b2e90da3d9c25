/*
 * Click handler that first makes the header's search input visible and then puts focus on its
 * editable text.
 */
package com.lanretix.android.lismobookstore.activity

import android.view.View
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView

class ShelfFocusSearchClickListener(
  private val searchView: HeaderSearchView
) : (View) -> Unit {

  override fun invoke(view: View) {
    searchView.showSearchInput()
    searchView.setFocusEditableSearchText()
  }
}
