/*
 * Turns a recommend API response into a RecommendContentList of entries with ID, collection ID,
 * title, thumbnail and discount. For SALE content it first drops items that isUnlimited reports as
 * covered by the user's stored subscription flags. Other content types keep every store item.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import app.preference.PreferenceKeys
import app.recommend.ContentKinds
import app.util.PriceDiscount

class RecommendBaseInfoMapper(
    private val recommendInfo: ContentKinds.RecommendInfo,
) : (GetRecommendResponse) -> RecommendContentsRepositoryImpl.RecommendContentList {

    override fun invoke(recommendList: GetRecommendResponse): RecommendContentsRepositoryImpl.RecommendContentList {

        val dt = recommendList.dt

        // Both flags come from the shared preferenceRepository. A null repository or a null result
        // counts as false, since only an exact true passes.
        val fetchResult = if (recommendInfo.contentType == ContentKinds.ContentType.SALE) {
            val isSubscription =
                RecommendContentsRepositoryImpl.preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) == true

            val isMagazineSubscriptionMember =
                RecommendContentsRepositoryImpl.preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) == true

            // A null dt or store leaves fetchResult null, so the list is built from null rather
            // than from an empty list.
            dt?.store?.filterNot {
                it.isUnlimited(isSubscription, isMagazineSubscriptionMember)
            }
        } else {
            dt?.store
        }

        return RecommendContentsRepositoryImpl.RecommendContentList(fetchResult?.map {
            val aid = it.itemId
            val collectionId = it.itemIdCid
            val imgUrl = it.imgUrl
            val title = it.contentsName
            // Missing prices become 0 before the discount is computed. For example, a null price
            // and a promotionPrice of 300 pass price 0 and specialPrice 300.
            val price = it.price?.toInt() ?: 0
            val promotionPrice = it.promotionPrice?.toInt() ?: 0
            val discountRate = PriceDiscount.discountRate(price = price, specialPrice = promotionPrice)

            RecommendContentsRepositoryImpl.RecommendContentInfo(
                aid = aid,
                collectionId = collectionId,
                title = title,
                thumbnailUrl = imgUrl,
                discount = discountRate
            )
        })
    }
}
