/*
 * Adds item records and a list of excluded ids to the product reply. Lookups find an item by the
 * aid in its content info, while isValidResponse checks only the first item. Result codes go
 * through the product-API parser.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
class GetBookInfoResponse : ProductApiResponse() {
	
	@Json(name = "itemInfo")
	var items: List<ProductItemInfo>? = null
	
	@Json(name = "notApplicableItemId")
	var notApplicableItemId: List<String>? = null
	
	/**
	 * With the default null aid, find matches an item whose content info or aid is null. If
	 * nothing matches, the result is null.
	 */
	fun getItemEntity(aid: String? = null) = items?.find { it.contentInfo?.aid == aid }?.getItemEntity()
	
	/**
	 * Passes every argument through to the matching item's builder. A null items list or no
	 * matching aid yields a Triple of nulls.
	 */
	fun getItemEntityAndDiscount(aid: String? = null, itemId: Int? = null, downloadTime: Date? = null, browseStartTime: Date? = null, readType: Int? = null,
                                   downloadStatus: Int? = null, filePath: String? = null, shortDescription: String? = null, privateFlag: Int? = null, kdrFmtType: Int? = null,
                                   fileId: String? = null, contentsUpdateTime: Date? = null, licenseType: Int? = null, unPurchaseFlg: Int? = null) =
		items?.find { it.contentInfo?.aid == aid }?.getItemEntityAndDiscount(itemId, downloadTime, browseStartTime, readType, downloadStatus, filePath, shortDescription, privateFlag, kdrFmtType, fileId, contentsUpdateTime, licenseType,unPurchaseFlg) ?: Triple(null, null, null)
	
	/**
	 * This getter never looks at replaceResultCode.
	 */
	override val resultCode: Int get() = if (result.isNullOrEmpty()) 2 else ResultCodeRepositoryImpl.parseResultCodeFromProductApi(result)
	
	fun getSaleStopDate(aid: String?): Pair<String?, String?> {
		if (items.isNullOrEmpty()) {
			return Pair(null, null)
		}
		// A null aid takes the first item; a non-null aid with no match returns two nulls.
		val item = if(aid != null) {
			items?.firstOrNull { it.contentInfo?.aid == aid }
		}else{
			items?.get(0)
		} ?: return Pair(null, null)
		// Dl001 is checked before Br001, so when both exist the Dl001 window (salesStopFrom,
		// salesStopTo) is returned.
		item.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }?.also {
			return Pair(it.salesStopFrom, it.salesStopTo)
		}
		item.contentInfo?.deviceInfoList?.find { it.deviceId == "Br001" }?.also {
			return Pair(it.salesStopFrom, it.salesStopTo)
		}
		return Pair(null, null)
	}

	fun isNotApplicableItemId(aid: String?) = notApplicableItemId?.contains(aid) == true

    /**
     * The aid match is a substring test, so an entity aid "A12-3" accepts an item aid "A12".
     */
    fun isValidResponse(itemEntity: Entities.ItemEntity) = isSuccess
		&& !items.isNullOrEmpty()
        && items?.get(0)?.collectionInfo != null
		&& !items?.get(0)?.contentInfo?.deviceInfoList.isNullOrEmpty()
		&& !items?.get(0)?.contentInfo?.aid.isNullOrEmpty()
		&& !items?.get(0)?.collectionInfo?.collectionId.isNullOrEmpty()
        && itemEntity.aid?.contains(items?.get(0)?.contentInfo?.aid ?: "")  == true
        && items?.get(0)?.contentInfo?.deviceInfoList?.any { it.deviceId == "Dl001" || it.deviceId == "Br001" } == true
		
}
