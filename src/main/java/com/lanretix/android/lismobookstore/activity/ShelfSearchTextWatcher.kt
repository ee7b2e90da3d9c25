/*
 * Watches the header search field. After each edit it shows the delete button when text is present
 * and hides it otherwise, then forwards the text to the shelf's current fragment.
 */
package com.lanretix.android.lismobookstore.activity

import android.text.Editable
import android.text.TextWatcher
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView

class ShelfSearchTextWatcher(
  private val searchView: HeaderSearchView,
  private val activity: ShelfActivity
) : TextWatcher {

  override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

  override fun afterTextChanged(editable: Editable?) {
    if (editable?.isNotEmpty() == true) {
      searchView.showDeleteButton()
    } else {
      searchView.hideDeleteButton()
    }
    // This runs after every edit, clearing included. When there is no current fragment, nothing is
    // forwarded.
    activity.getCurrentFragment()?.onTextChanged(editable.toString())
  }
}
