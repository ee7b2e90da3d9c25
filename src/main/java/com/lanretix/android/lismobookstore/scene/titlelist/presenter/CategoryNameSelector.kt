/*
 * Returns a category's name, for use where a category must be shown or matched as text.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.domain.entity.Category

internal object CategoryNameSelector :
  (Category) -> CharSequence {
    override fun invoke(category: Category): CharSequence {
      return category.name
    }
  }
