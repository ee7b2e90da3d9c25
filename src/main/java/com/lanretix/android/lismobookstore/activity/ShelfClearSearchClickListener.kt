/*
 * Click handler, callable as a plain Kotlin function, that clears the editable search text of its
 * HeaderSearchView.
 */
package com.lanretix.android.lismobookstore.activity

import android.view.View
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView

class ShelfClearSearchClickListener(
  private val searchView: HeaderSearchView
) : (View) -> Unit {

  override fun invoke(view: View) {
    searchView.clearEditableSearchText()
  }
}
