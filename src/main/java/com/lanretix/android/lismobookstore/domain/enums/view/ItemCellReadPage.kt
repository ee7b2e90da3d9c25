/*
 * A closed set of three cases, each with its own Moshi adapter: Empty with an optional value,
 * Percent, and PageCount.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonClass

sealed class ItemCellReadPage {

  @JsonClass(generateAdapter = true)
  data class Empty(val value: Any? = null) : ItemCellReadPage()

  @JsonClass(generateAdapter = true)
  data class Percent(val percent: Int) : ItemCellReadPage()

  @JsonClass(generateAdapter = true)
  data class PageCount(val total: Int, val read: Int) : ItemCellReadPage()
}
