/*
 * Orders categories by ascending order value, using compareValues so a null order sorts first.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.domain.entity.Category

internal class CategoryComparator :
  Comparator<Category> {
    override fun compare(o1: Category, o2: Category): Int {
      return compareValues(
        o1.order,
        o2.order
      )
    }
  }
