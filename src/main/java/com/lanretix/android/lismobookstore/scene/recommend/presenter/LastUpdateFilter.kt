/*
 * Predicate that keeps only recommend entries whose content type has the LAST_UPDATE recommend
 * type, compared by identity.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.recommend.ContentKinds

object LastUpdateFilter : Function1<ContentKinds.RecommendInfo, Boolean> {
    override fun invoke(info: ContentKinds.RecommendInfo): Boolean {
        return info.contentType.recommendType === ContentKinds.RecommendInfoType.LAST_UPDATE
    }
}
