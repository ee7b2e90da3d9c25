/*
 * Labels a category by handing back its value as is, with no formatting or lookup.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity

object RankingComicsCategoryLabel : (ApiServiceEntity.Category) -> CharSequence {
    override fun invoke(category: ApiServiceEntity.Category) = category.value
}
