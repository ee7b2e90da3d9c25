/*
 * Orders reading statuses by their enum declaration order, so earlier constants sort first.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.constant.ReadingStatus

internal class SortOrderComparator :
  Comparator<ReadingStatus> {
    override fun compare(o1: ReadingStatus, o2: ReadingStatus): Int {
      return compareValues(
        o1.ordinal,
        o2.ordinal
      )
    }
  }
