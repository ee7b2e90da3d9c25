/*
 * Builds the view models for item cells in lists such as recommendations, wish lists, sales,
 * reading notices and timelines. Each create method returns a Single built inside a monitorSingle
 * call that is named after the method. Most of them first load the stored item, licence or read
 * status through displayCellUseCase and readStatusRepository, then pass the result to a mapper or
 * cell source class. The label helpers turn prices, promotion windows, licence types and member
 * status into ItemCellLabelType pairs or triples. The button helpers pick one ItemCellButtonType
 * from download state, playable period, purchase and member status, and date strings are parsed to
 * epoch milliseconds with fixed fallbacks.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellReadPage
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import app.constant.MemberStatus
import app.constant.ReadingStatus
import io.reactivex.rxjava3.core.Single
import app.model2.LicenseType
import app.model.DownloadItem.DownloadState
import app.model.LockStatus
import app.model.BrowserStatus
import models.TimelineEntity
import models.TimelineEntity.DownloadStatus
import models.TimelineEntity.TimelineAnnounceType
import models.TimelineEntity.TimelineContentType
import models.TimelineEntity.TimelineReadStatus
import models.TimelineEntity.TimelineType
import app.repository.PerformanceMonitoringRepository
import app.repository.ReadStatusRepository
import app.usecase.DisplayCellUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.util.CalendarUtil
import app.util.StorageUtil.DownloadStorageType
import app.util.SalesStatus
import app.util.SalesStatusChecker
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.rxjava3.kotlin.Singles

/**
 * displayCellUseCase supplies the shared rules that many methods here call: licence type, free,
 * sale, discount, member status, and the item and licence queries. getLockStatusUseCase decides,
 * together with a title's privateFlg, whether purchases and downloads are hidden.
 * getWishlistUseCase feeds the state of the heart buttons.
 */
class DisplayItemCellUseCase(
    val displayCellUseCase: DisplayCellUseCase,
    private val readStatusRepository: ReadStatusRepository,
    private val getWishlistUseCase: GetWishlistUseCase,
    val getLockStatusUseCase: GetShelfLockStatusUseCase
) {

    /**
     * Wrapper serialized by viewModelListAdapter. generateAdapter asks Moshi codegen for its
     * adapter, and the polymorphic factories in the companion handle the abstract element, label,
     * button and read-page types inside each model.
     */
    @JsonClass(generateAdapter = true)
    data class ViewModelList(
        val models: List<ItemCellViewModel>
    )

    /**
     * Four labels of a wish list cell as filled by wishListLabels: leftPlain and rightPlain
     * receive Price labels or Empty, while leftLabel and rightLabel receive the licence, free,
     * discount or complete badges.
     */
    data class WishListLabels(
        val leftPlain: ItemCellLabelType,
        val rightPlain: ItemCellLabelType,
        val leftLabel: ItemCellLabelType,
        val rightLabel: ItemCellLabelType
    )

    companion object {
        @JvmField
        val viewModelListAdapter: JsonAdapter<ViewModelList> =
            Moshi.Builder()
                .add(
                    PolymorphicJsonAdapterFactory.of(ItemCellElement::class.java, "ItemCellElement")
                        .withSubtype(ItemCellElement.LockIcon::class.java, "LockIcon")
                        .withSubtype(ItemCellElement.AuthorName::class.java, "AuthorName")
                        .withSubtype(ItemCellElement.LeftPlaneText::class.java, "LeftPlaneText")
                        .withSubtype(ItemCellElement.RightPlaneText::class.java, "RightPlaneText")
                        .withSubtype(ItemCellElement.TopPlaneText::class.java, "TopPlaneText")
                        .withSubtype(ItemCellElement.LeftLabelText::class.java, "LeftLabelText")
                        .withSubtype(ItemCellElement.RightLabelText::class.java, "RightLabelText")
                        .withSubtype(ItemCellElement.Button::class.java, "Button")
                        .withSubtype(ItemCellElement.Description::class.java, "Description")
                        .withSubtype(ItemCellElement.Distribution::class.java, "Distribution")
                        .withSubtype(ItemCellElement.Caution::class.java, "Caution")
                        .withSubtype(ItemCellElement.Ranking::class.java, "Ranking")
                        .withSubtype(ItemCellElement.ItemReadingStatus::class.java, "ItemReadingStatus")
                        .withSubtype(ItemCellElement.PageCount::class.java, "PageCount")
                        .withSubtype(ItemCellElement.TimelineDetail::class.java, "PurchasedHistory")
                        .withSubtype(ItemCellElement.EventDatetime::class.java, "EventDatetime")
                        .withSubtype(ItemCellElement.BalloonDiscountRate::class.java, "BalloonDiscountRate")
                        .withSubtype(ItemCellElement.UnRead::class.java, "UnRead")
                        .withSubtype(ItemCellElement.Selected::class.java, "Selected")
                )
                .add(
                    PolymorphicJsonAdapterFactory.of(ItemCellLabelType::class.java, "ItemCellLabelType")
                        .withSubtype(ItemCellLabelType.Price::class.java, "Price")
                        .withSubtype(ItemCellLabelType.Sale::class.java, "Sale")
                        .withSubtype(ItemCellLabelType.DiscountRate::class.java, "DiscountRate")
                        .withSubtype(ItemCellLabelType.Remain::class.java, "Remain")
                        .withSubtype(ItemCellLabelType.SaleEndDate::class.java, "SaleEndDate")
                        .withSubtype(ItemCellLabelType.Free::class.java, "Free")
                        .withSubtype(ItemCellLabelType.License::class.java, "License")
                        .withSubtype(ItemCellLabelType.Complete::class.java, "Complete")
                        .withSubtype(ItemCellLabelType.Empty::class.java, "Empty")
                )
                .add(
                    PolymorphicJsonAdapterFactory.of(ItemCellButtonType::class.java, "ItemCellButtonType")
                        .withSubtype(ItemCellButtonType.Heart::class.java, "Heart")
                        .withSubtype(ItemCellButtonType.ExpiredHeart::class.java, "ExpiredHeart")
                        .withSubtype(ItemCellButtonType.Download::class.java, "Download")
                        .withSubtype(ItemCellButtonType.Read::class.java, "Read")
                        .withSubtype(ItemCellButtonType.ReadExternal::class.java, "ReadExternal")
                        .withSubtype(ItemCellButtonType.Empty::class.java, "Empty")
                )
                .add(
                    PolymorphicJsonAdapterFactory.of(ItemCellReadPage::class.java, "ItemCellReadPage")
                        .withSubtype(ItemCellReadPage.Percent::class.java, "Percent")
                        .withSubtype(ItemCellReadPage.PageCount::class.java, "PageCount")
                        .withSubtype(ItemCellReadPage.Empty::class.java, "Empty")
                )
                .build()
                .adapter(ViewModelList::class.java)
    }

    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object itself rather than taken from the
     * constructor, so every instance of this class reports through the same monitor.
     */
    private val performanceMonitoringRepository: PerformanceMonitoringRepository = PerformanceMonitoringRepositoryImpl

    /**
     * Runs no query of its own: ItemEntityCellSource receives the entity, the selection flag and
     * the tracking map, which becomes an empty map when none is given, and produces the Single.
     */
    fun createItemDetailCell(
        entity: Entities.ItemEntity,
        isSelected: Boolean,
        map: MutableMap<String, String>? = null
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createItemDetailCell") {
            ItemEntityCellSource(entity, this, isSelected, map ?: emptyMap()).invoke()
        }
    }

    /**
     * Loads three things in parallel and waits for all of them: the licence list by itemId, the
     * read status by aid and the title by collectionId. Missing ids fall back to 0 or the empty
     * string. readStatusSingle never errors, so a missing read status reaches
     * ReadingItemCellMapper as a failed Result, but an error from the licence or title query fails
     * the zipped Single. Here an absent map becomes a new mutable map instead of emptyMap.
     */
    fun createInfoIxriVexCell(
        item: Entities.ItemEntity,
        notice: Entities.ReadingDeadlineNoticeEntity,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> = performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createInfoIxriVexCell") {
        Singles.zip(
            displayCellUseCase.queryLicense(item.itemId ?: 0),
            readStatusSingle(item.aid ?: ""),
            displayCellUseCase.queryTitle(item.collectionId ?: "")
        )
            .map { ReadingItemCellMapper(this, item, map ?: mutableMapOf(), notice).invoke(it) }
    }

    /**
     * listOfNotNull gives an empty list when the sale entity has no aid, so queryItemList is still
     * called, just with no ids. The list it returns goes to SaleItemCellMapper together with the
     * sale entity.
     */
    fun createInfoSaleCell(
        entity: Entities.SaleEntity,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createInfoSaleCell") {
            val listAID = listOfNotNull(entity.aid)

            displayCellUseCase.queryItemList(listAID)
            .map {
                SaleItemCellMapper(entity, this, map ?: emptyMap()).invoke(it)
            }
        }
    }

    /**
     * Pure mapping from the API product info through ProductItemCellSource; no stored item or
     * licence is loaded.
     */
    fun createAddWishListCell(
        response: ProductItemInfo,
        map: MutableMap<String, String>? = null
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createAddWishListCell") {
            ProductItemCellSource(response, this, map ?: emptyMap()).invoke()
        }
    }

    /**
     * The labels and button are computed inside Single.create, so the work happens when the Single
     * is subscribed, not when this method is called. An exception thrown there is delivered to the
     * subscriber as the error. Author names arrive as one string split on the vertical bar, and
     * the publish start date is reformatted by convertPublishStartDateFormat, giving the empty
     * string when it cannot be read.
     */
    fun createNextVolumeForYouCell(
        response: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createNextVolumeForYouCell") {
            Single.create<ItemCellViewModel> { emitter ->
                val (leftLabel, rightLabel) = recommendLabels(response)
                val productButtonType = recommendStoreButtonType(response, itemInfo)

                emitter.onSuccess(
                    ItemCellViewModel.createNextVolumeForYou(
                        response.imgUrl ?: "",
                        response.contentsName ?: "",
                        response.itemId?.let { AId(it) },
                        null,
                        response.authorName?.split("|") ?: emptyList(),
                        leftLabel,
                        rightLabel,
                        convertPublishStartDateFormat(response.publishStartDt),
                        productButtonType,
                        map ?: emptyMap()
                    )
                )
            }
        }
    }

    /**
     * Same shape as createNextVolumeForYouCell, but everything is read from the product's
     * contentInfo. Labels come from productLabels and the button from productRecommendButtonType.
     * Authors are the non-null authorName of each entry, and the shown date is notificationDate
     * rather than a publish date.
     */
    fun createNextVolumeFollowCell(
        response: ProductItemInfo,
        notificationDate: String,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createNextVolumeFollowCell") {
            Single.create<ItemCellViewModel> { emitter ->
                val (leftLabel, rightLabel) = productLabels(response)
                val productButtonType = productRecommendButtonType(response)

                emitter.onSuccess(
                    ItemCellViewModel.createNextVolumeFollow(
                        response.contentInfo?.thumbnailFileUri ?: "",
                        response.contentInfo?.itemName ?: "",
                        response.contentInfo?.aid?.let { AId(it) },
                        null,
                        response.contentInfo?.authors?.mapNotNull { it.authorName } ?: emptyList(),
                        leftLabel,
                        rightLabel,
                        convertPublishStartDateFormat(notificationDate),
                        productButtonType,
                        map ?: emptyMap()
                    )
                )
            }
        }
    }

    /**
     * An envExpireAt that is missing or does not parse counts as time 0, which is earlier than the
     * current clock, so such a product gets ExpiredHeart. Only a parsed time not before now gives
     * Heart. Both results carry true.
     */
    fun heartButtonForProduct(response: ProductItemInfo): ItemCellButtonType {
        val featureDate = response.contentInfo?.envExpireAt ?: ""
        val parsedDate = CalendarUtil.parseDateString(featureDate)
        return if ((parsedDate?.timeInMillis ?: 0L) < System.currentTimeMillis()) {
            ItemCellButtonType.ExpiredHeart(true)
        } else {
            ItemCellButtonType.Heart(true)
        }
    }

    /**
     * Works from the string flags of a store recommendation, where a flag counts only when it
     * equals the string 1. isYomihoudaiDailyPass also needs isYomihoudaiRental. Prices that are
     * missing or not integer text become null, and promotion dates go through parseDate, so a bad
     * or missing date becomes 0. The double-price prohibition flag is passed to labelPair in its
     * isValidated slot, where it blocks the discount badge.
     */
    fun recommendLabels(
        response: GetRecommendResponse.Store
    ): Pair<ItemCellLabelType, ItemCellLabelType> {
        val isYomihoudaiRental = response.yomihoudaiFlg == "1"
        val isYomihoudaiDailyPass = isYomihoudaiRental && response.yomihoudaiMagFlg == "1"
        // The period bounds are the fixed values 0 and Long.MAX_VALUE, not dates taken from the
        // response.
        val storeLicenseType = displayCellUseCase.resolveLicenseTypeByPeriod(
            isYomihoudaiRental, isYomihoudaiDailyPass, 0L, Long.MAX_VALUE
        )
        val storeOriginalPrice = response.price?.toIntOrNull()
        val storePromoPrice = response.promotionPrice?.toIntOrNull()
        val storePromoStart = parseDate(response.promotionStartDt)
        val storePromoEnd = parseDate(response.promotionEndDt)
        val recoIsFree = displayCellUseCase.isFree(storeOriginalPrice, storePromoPrice, storePromoStart, storePromoEnd)
        val recoIsInSale = displayCellUseCase.isInSale(storePromoStart, storePromoEnd)
        val recoIsComplete = response.isCompleted == "1"
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(displayCellUseCase.getMemberStatus(), storeLicenseType)
        val discountRate = displayCellUseCase.calculateDiscountRate(storeOriginalPrice, storePromoPrice)
        val priceDisplayProhibited = response.prohibitDoublePriceDisplayFlg == "1"

        return labelPair(licenseLabel, recoIsFree, recoIsInSale, discountRate, recoIsComplete, priceDisplayProhibited)
    }

    /**
     * Picks the pair in strict order: a licence label wins, then free, then a sale with a positive
     * discount that isValidated does not block. Each of these puts the complete badge on the
     * right. Otherwise the complete badge, or Empty, moves to the left and the right is Empty.
     * Example: no licence label, not free, in sale, discountRate 30 and isValidated false give
     * DiscountRate(30) and the complete label. The same input with isValidated true gives the
     * complete label and Empty.
     */
    fun labelPair(
        licenseLabel: ItemCellLabelType.License?,
        isFree: Boolean,
        isInSale: Boolean,
        discountRate: Int,
        isComplete: Boolean,
        isValidated: Boolean
    ): Pair<ItemCellLabelType, ItemCellLabelType> = when {
        licenseLabel != null -> Pair(licenseLabel, completeLabel(isComplete))
        isFree -> Pair(ItemCellLabelType.Free(R.string.list_tile_cell_free), completeLabel(isComplete))
        isInSale && discountRate > 0 && !isValidated -> Pair(ItemCellLabelType.DiscountRate(R.string.garrano_common_discounted_rate, discountRate), completeLabel(isComplete))
        else -> Pair(completeLabel(isComplete), ItemCellLabelType.Empty())
    }

    // Labels of a wish list cell
    fun wishListLabels(
        entity: Entities.ItemEntity,
        title: Entities.TitleEntity
    ): WishListLabels {
        // Missing unlimited dates default to an empty window, with from at Long.MAX_VALUE and to
        // at 0, so an item with no dates never lies inside it. Missing discount dates become 0 at
        // both ends.
        val hasMagCategory = !title.magazineCategoryId.isNullOrEmpty()
        val unlimitedFrom = CalendarUtil.parseDateString(entity.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(entity.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(entity.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        val licenseType = displayCellUseCase.resolveLicenseType(hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, null)
        val origPrice = entity.price
        val promoPrice = entity.discountedPrice
        val promoStart = CalendarUtil.parseDateString(entity.discountedFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(entity.discountedAt ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(origPrice, promoPrice, promoStart, promoEnd)
        val isInSale = displayCellUseCase.isInSale(promoStart, promoEnd)
        val isComplete = title.isCompleted == "1"
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(displayCellUseCase.getMemberStatus(), licenseType)
        val discountRate = displayCellUseCase.calculateDiscountRate(origPrice, promoPrice)
        // Only the value 1 counts. When set, it stops the original price from being shown beside
        // the promotion price in the branches below.
        val isValidated = entity.isValidated == 1

        // A licence label leaves both plain slots empty. A free item still shows prices in the
        // plain slots. A non-zero original price in sale shows both prices, or only the promotion
        // price when isValidated is set. A non-zero original price out of sale shows alone, and
        // otherwise the promotion price shows only in sale. Example: for a free item with original
        // 500, promotion 0, in sale and not validated, the result is Price(500), Price(0), Free
        // and the complete label.
        return when {
            licenseLabel != null -> WishListLabels(ItemCellLabelType.Empty(), ItemCellLabelType.Empty(), licenseLabel, completeLabel(isComplete))
            isFree -> {
                val (leftLabel, rightLabel) = when {
                    origPrice != null && origPrice != 0 && isInSale -> {
                        if (isValidated) {
                            Pair(ItemCellLabelType.Price(promoPrice ?: 0), ItemCellLabelType.Empty())
                        } else {
                            Pair(ItemCellLabelType.Price(origPrice), ItemCellLabelType.Price(promoPrice ?: 0))
                        }
                    }
                    origPrice != null && origPrice != 0 -> Pair(ItemCellLabelType.Price(origPrice), ItemCellLabelType.Empty())
                    isInSale -> Pair(ItemCellLabelType.Price(promoPrice ?: 0), ItemCellLabelType.Empty())
                    else -> Pair(ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
                }
                WishListLabels(leftLabel, rightLabel, ItemCellLabelType.Free(R.string.list_tile_cell_free), completeLabel(isComplete))
            }
            // A sale with a positive discount shows both prices and the rate badge only when the
            // original price is known and isValidated is not set. Otherwise it shows just the
            // promotion price, with the complete badge moved into leftLabel. A missing promotion
            // price shows as Price(0).
            isInSale && discountRate > 0 -> {
                if (origPrice != null && !isValidated) {
                    WishListLabels(
                        ItemCellLabelType.Price(origPrice),
                        ItemCellLabelType.Price(promoPrice ?: 0),
                        ItemCellLabelType.DiscountRate(R.string.garrano_common_discounted_rate, discountRate),
                        completeLabel(isComplete)
                    )
                } else {
                    WishListLabels(ItemCellLabelType.Price(promoPrice ?: 0), ItemCellLabelType.Empty(), completeLabel(isComplete), ItemCellLabelType.Empty())
                }
            }
            else -> {
                // Neither free nor discounted: the original price shows if known, and the complete
                // badge sits in leftLabel.
                val price = if (origPrice != null) ItemCellLabelType.Price(origPrice) else ItemCellLabelType.Empty()
                WishListLabels(price, ItemCellLabelType.Empty(), completeLabel(isComplete), ItemCellLabelType.Empty())
            }
        }
    }

    /**
     * Looks the stored item and its first licence up by the product's aid, using the empty string
     * when absent. itemLicenseSingle never fails; it yields nulls when nothing is found or a query
     * errors, so LicenseItemCellMapper also receives products with no stored item.
     */
    fun createRecommendRankingCell(
        response: ProductItemInfo,
        rank: Int,
        isSecond: Boolean,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendRankingCell") {
            val aid = response.contentInfo?.aid ?: ""

            itemLicenseSingle(aid)
                .map { LicenseItemCellMapper(this, response, isSecond, rank, map ?: emptyMap()).invoke(it) }
        }
    }

    /**
     * Needs no query. The labels come from recommendStoreLabels, and the button is always Read
     * whatever the member status or licence.
     */
    fun createRecommendFreeRankingCell(
        response: GetRecommendResponse.Store,
        rank: Int,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendFreeRankingCell") {
            Single.create<ItemCellViewModel> { emitter ->
                val (leftLabel, rightLabel) = recommendStoreLabels(response)

                emitter.onSuccess(
                    ItemCellViewModel.createRecommendFreeRanking(
                        response.imgUrl ?: "",
                        response.title ?: "",
                        response.itemId?.let { AId(it) },
                        null,
                        leftLabel,
                        rightLabel,
                        rank,
                        ItemCellButtonType.Read(),
                        map ?: emptyMap()
                    )
                )
            }
        }
    }

    /**
     * itemLicenseSingle treats a null itemId like the empty string. The store response, the
     * product info and the loaded item and licence pair go to RecommendItemCellMapper.
     */
    fun createRecommendFreeCell(
        response: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendFreeCell") {
            itemLicenseSingle(response.itemId)
                .map { RecommendItemCellMapper(this, response, itemInfo, map ?: emptyMap()).invoke(it) }
        }
    }

    /**
     * Same loading path as createRecommendFreeCell, with mapping by RecommendStoreCellMapper. The
     * empty-string default here matches the one itemLicenseSingle applies itself.
     */
    fun createReadFinishedCell(
        response: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createReadFinishedCell") {
            itemLicenseSingle(response.itemId ?: "")
                .map { RecommendStoreCellMapper(this, response, itemInfo, map ?: emptyMap()).invoke(it) }
        }
    }

    /**
     * Same loading path as the other recommendation cells; only the mapper,
     * RecommendContentCellMapper, differs.
     */
    fun createRecommendForYouCell(
        response: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendForYouCell") {
            itemLicenseSingle(response.itemId)
                .map { RecommendContentCellMapper(this, response, itemInfo, map ?: emptyMap()).invoke(it) }
        }
    }

    /**
     * Uses the nested Sale mapper of RecommendStoreCellMapper, so it shares the loading of
     * createReadFinishedCell and differs only in mapping.
     */
    fun createRecommendSaleCell(
        response: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendSaleCell") {
            itemLicenseSingle(response.itemId)
                .map { RecommendStoreCellMapper.Sale(this, response, itemInfo, map ?: emptyMap()).invoke(it) }
        }
    }

    fun createRecommendUnlimitedCell(
        response: ProductItemInfo,
        isNewCategory: Boolean,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createRecommendUnlimitedCell") {
            val aid = response.contentInfo?.aid ?: ""

            itemLicenseSingle(aid)
                // A title of a new category gets no button, as in memberButtonType.
                .map { PurchaseItemCellMapper(this, response, !isNewCategory, map ?: emptyMap()).invoke(it) }
        }
    }

    /**
     * Passes map on as given, null included, as createTimelineCell does; WishListCellSource
     * receives it unchanged.
     */
    fun createWishListCell(
        response: ProductItemInfo,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> = performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createWishListCell") {
        WishListCellSource(response, this, map).invoke()
    }

    /**
     * Builds the same licence and free inputs as recommendLabels from the store response. The
     * new-category flag instead comes from the product info's isEnvUnlimited. The store's itemId,
     * or the empty string, is the key used for the heart's wishlist state.
     */
    fun recommendStoreButtonType(
        response: GetRecommendResponse.Store,
        product: ProductItemInfo
    ): ItemCellButtonType {
        val isYomihoudaiRental = response.yomihoudaiFlg == "1"
        val isYomihoudaiDailyPass = isYomihoudaiRental && response.yomihoudaiMagFlg == "1"
        val storeLicenseType = displayCellUseCase.resolveLicenseTypeByPeriod(
            isYomihoudaiRental, isYomihoudaiDailyPass, 0L, Long.MAX_VALUE
        )

        val shopOriginalPrice = response.price?.toIntOrNull()
        val storePromoPrice = response.promotionPrice?.toIntOrNull()
        val storePromoStart = parseDate(response.promotionStartDt)
        val storePromoEnd = parseDate(response.promotionEndDt)
        val recommIsFree = displayCellUseCase.isFree(shopOriginalPrice, storePromoPrice, storePromoStart, storePromoEnd)

        val isNewCategory = product.contentInfo?.isEnvUnlimited == 1

        return memberButtonType(storeLicenseType, recommIsFree, response.itemId ?: "", isNewCategory)
    }

    /**
     * Reads licence, price and promotion data from the device entry whose deviceId is Dl001. With
     * no such entry both flags are false and all device dates are missing. Missing unlimited
     * bounds default to an open window from 0 to Long.MAX_VALUE. This is the opposite of the
     * entity-based helpers, which default to Long.MAX_VALUE and 0.
     */
    fun productRecommendButtonType(response: ProductItemInfo): ItemCellButtonType {
        val device = response.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
        val isUnlimited = device?.isUnlimited == 1
        val isMagazineRental = device?.isMagazineUnlimited == 1
        val unlimitedFrom = CalendarUtil.parseDateString(device?.unlimitedFrom ?: "")?.timeInMillis ?: 0L
        val unlimitedTo = CalendarUtil.parseDateString(response.contentInfo?.unlimitedPlayEndAt ?: "")?.timeInMillis
            ?: Long.MAX_VALUE

        val productLicenseType = displayCellUseCase.resolveLicenseTypeByPeriod(isUnlimited, isMagazineRental, unlimitedFrom, unlimitedTo)

        val recommProductOriginalPrice = response.contentInfo?.priceInclTax
        val recommProductPromoPrice = device?.promotionPrice
        val recommProductPromoStart = CalendarUtil.parseDateString(device?.promotionFrom ?: "")?.timeInMillis ?: 0L
        val recommProductPromoEnd = CalendarUtil.parseDateString(device?.promotionTo ?: "")?.timeInMillis ?: 0L
        val recommProductIsFree = displayCellUseCase.isFree(
            recommProductOriginalPrice, recommProductPromoPrice, recommProductPromoStart, recommProductPromoEnd
        )

        val isNewCategory = response.contentInfo?.isEnvUnlimited == 1

        return memberButtonType(productLicenseType, recommProductIsFree, response.contentInfo?.aid ?: "", isNewCategory)
    }

    /**
     * Chooses by member status. The when has no else, so it names every MemberStatus value, and a
     * new value will not compile until it is handled here. A download appears when the member's
     * plan covers the licence type or the item is free. Subscription members are covered for
     * unlimited or magazine unlimited, magazine members for magazine unlimited only, and others
     * only for free items. Otherwise a new-category item gets no button, and anything else gets a
     * heart showing whether its aid is on the wishlist.
     */
    fun memberButtonType(
        licenseType: LicenseType,
        isFree: Boolean,
        aid: String,
        isNewCategory: Boolean
    ): ItemCellButtonType {
        val memberStatus = displayCellUseCase.getMemberStatus()
        return when (memberStatus) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                if (licenseType.isUnlimited() || licenseType.isMagazineUnlimited() || isFree) {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                } else if (isNewCategory) {
                    ItemCellButtonType.Empty()
                } else {
                    ItemCellButtonType.Heart(isWished(aid))
                }
            }
            MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                if (licenseType.isMagazineUnlimited() || isFree) {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                } else if (isNewCategory) {
                    ItemCellButtonType.Empty()
                } else {
                    ItemCellButtonType.Heart(isWished(aid))
                }
            }
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> {
                if (isFree) {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                } else if (isNewCategory) {
                    ItemCellButtonType.Empty()
                } else {
                    ItemCellButtonType.Heart(isWished(aid))
                }
            }
        }
    }

    /**
     * Shows the sale remaining-time label only when the promotion flag is the string 1 and the
     * double-price prohibition flag is not. getSaleRemainLabel may still return null, which
     * becomes Empty. The end date is parsed to milliseconds, while the start date and the flag are
     * passed on as raw strings.
     */
    fun recommendStoreLabels(
        response: GetRecommendResponse.Store
    ): Pair<ItemCellLabelType, ItemCellLabelType> {
        val priceDisplayProhibited = response.prohibitDoublePriceDisplayFlg == "1"
        val shopLabel: ItemCellLabelType? = if (response.isPromotion == "1" && !priceDisplayProhibited) {
            displayCellUseCase.getSaleRemainLabel(
                parseDate(response.promotionEndDt),
                response.promotionStartDt,
                response.isPromotion
            )
        } else {
            null
        }
        val shopComplete = displayCellUseCase.isCompletedText(response.isCompleted)
        return Pair(shopLabel ?: ItemCellLabelType.Empty(), completeLabel(shopComplete))
    }

    /**
     * licenseSingle turns a missing item into itemId 0 and an error into a count of 0, so the
     * mapper always receives a value. The timeline, item, title, grouping count, Context and map
     * all go to TimelineCellMapper.
     */
    fun createTimelineCell(
        timeline: TimelineEntity,
        item: Entities.ItemEntity?,
        title: Entities.TitleEntity?,
        groupingCount: Int,
        context: Context,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createTimelineCell") {
            licenseSingle(item)
                .map { TimelineCellMapper(this, timeline, item, title, groupingCount, context, map).invoke(it) }
        }
    }

    /**
     * Announce entries get the fixed string TIMELINE_ANNOUNCE_IMAGE in place of a URL; every other
     * type uses its own imageUrl.
     */
    fun timelineImageUrl(timeline: TimelineEntity): String {
        return if (timeline.type == TimelineType.Announce) {
            "TIMELINE_ANNOUNCE_IMAGE"
        } else {
            timeline.imageUrl
        }
    }

    /**
     * Returns the status text first and the title second. For a NewRelease or Sale announce with
     * groupingCount 3, the title gets the matching others text formatted with 2, and the result is
     * placed into the announce text; with groupingCount 0 or 1 only the title is used. Announce
     * entries have an empty second part, and announce types other than NewRelease and Sale give an
     * empty first part.
     */
    fun timelineLabels(
        timeline: TimelineEntity,
        groupingCount: Int,
        context: Context
    ): Pair<String, String> = when (timeline.type) {
        TimelineType.Announce -> {
            val text = when (timeline.announceType) {
                TimelineAnnounceType.NewRelease -> {
                    val timelineText = if (groupingCount < 2) {
                        timeline.title
                    } else {
                        timeline.title + context.getString(R.string.list_tile_cell_announce_new_others, groupingCount - 1)
                    }
                    context.getString(R.string.list_tile_cell_announce_new, timelineText)
                }
                TimelineAnnounceType.Sale -> {
                    val timelineText = if (groupingCount < 2) {
                        timeline.title
                    } else {
                        timeline.title + context.getString(R.string.list_tile_cell_announce_sale_others, groupingCount - 1)
                    }
                    context.getString(R.string.list_tile_cell_announce_sale, timelineText)
                }
                else -> ""
            }
            Pair(text, "")
        }
        TimelineType.PurchaseHistory -> {
            val text = context.getString(R.string.list_tile_cell_purchased)
            Pair(text, timeline.title)
        }
        // The when has no else, so NotYetRead, Reading and Read cover every read status. Browser
        // content shows the browser text whether it is unread or read.
        TimelineType.ReadingHistory -> {
            val text = when (timeline.readStatus) {
                TimelineReadStatus.NotYetRead -> {
                    if (timeline.contentType == TimelineContentType.Browser) {
                        context.getString(R.string.list_tile_cell_read_page_browser)
                    } else {
                        context.getString(R.string.list_tile_cell_read_status_yet)
                    }
                }
                // readPageText returns the browser text for browser content, and comparing against
                // that text keeps it on its own. Page or percent text is prefixed by the reading
                // status and a full-width space.
                TimelineReadStatus.Reading -> {
                    val pageText = readPageText(timeline, context)
                    if (pageText == context.getString(R.string.list_tile_cell_read_page_browser)) {
                        pageText
                    } else {
                        "${context.getString(R.string.list_tile_cell_read_status_reading)}　${pageText}"
                    }
                }
                TimelineReadStatus.Read -> {
                    if (timeline.contentType == TimelineContentType.Browser) {
                        context.getString(R.string.list_tile_cell_read_page_browser)
                    } else {
                        context.getString(R.string.list_tile_cell_read_status_read)
                    }
                }
            }
            Pair(text, timeline.title)
        }
        // Any state other than DownLoading is shown as download complete.
        TimelineType.DownloadHistory -> {
            val text = when (timeline.downloadStatus) {
                DownloadStatus.DownLoading -> context.getString(R.string.list_tile_cell_downloading)
                else -> context.getString(R.string.list_tile_cell_download_complete)
            }
            Pair(text, timeline.title)
        }
    }

    // A total page count of 99999 means the progress is shown as a percentage
    private fun readPageText(timeline: TimelineEntity, context: Context): String = when {
        // Browser content is checked first, so its page fields are never formatted.
        timeline.contentType == TimelineContentType.Browser -> context.getString(R.string.list_tile_cell_read_page_browser)
        // Example: totalPage 99999 and readPercent 40 give the percent text with 40, while
        // totalPage 120 and currentPage 30 fall to the page count format with 30 and 120.
        timeline.totalPage == 99999 -> context.getString(R.string.list_tile_cell_read_page_percent, timeline.readPercent)
        else -> String.format(context.getString(R.string.list_tile_cell_read_page_count), timeline.currentPage, timeline.totalPage)
    }

    /**
     * Zips the licence list and the read status, both keyed on the item. A null itemId queries id
     * 0 and a null aid queries the empty string. Because readStatusSingle wraps the status in a
     * Result, only an error from the licence query fails this Single.
     */
    fun createTitleDetailCell(
        item: Entities.ItemEntity,
        title: Entities.TitleEntity?,
        isSelected: Boolean,
        map: MutableMap<String, String>?
    ): Single<ItemCellViewModel> {
        return performanceMonitoringRepository.monitorSingle("DisplayItemCellUseCase#createTitleDetailCell") {
            Singles.zip(
                displayCellUseCase.queryLicense(item.itemId ?: 0),
                readStatusSingle(item.aid ?: "")
            )
                // A volume with no licence row is mapped with a null licence (the mapper takes the first entry).
                .map { TitleItemCellMapper(this, item, title, isSelected, map ?: emptyMap()).invoke(it.first.ifEmpty { listOf(null) } to it.second) }
        }
    }

    /**
     * Returns the left price, the right price and the sale badge. A licence label replaces all
     * three: both prices become Empty and the licence label becomes the badge. When the item is
     * not available or counts as purchased, prices and badge are all Empty. A private title is
     * never treated as purchased while the shelf is locked, so its prices stay visible.
     */
    fun itemLabels(
        entity: Entities.ItemEntity,
        title: Entities.TitleEntity?
    ): Triple<ItemCellLabelType, ItemCellLabelType, ItemCellLabelType> {
        val memberStatus = displayCellUseCase.getMemberStatus()
        val hasMagCategory = !title?.magazineCategoryId.isNullOrEmpty()
        val unlimitedFrom = CalendarUtil.parseDateString(entity.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(entity.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(entity.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        val licenseType = displayCellUseCase.resolveLicenseType(hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, null)
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(memberStatus, licenseType)
        val itemOriginalPrice = entity.price
        val itemPromoPrice = entity.discountedPrice
        val itemPromoStart = CalendarUtil.parseDateString(entity.discountedFrom ?: "")?.timeInMillis ?: 0L
        val itemPromoEnd = CalendarUtil.parseDateString(entity.discountedAt ?: "")?.timeInMillis ?: 0L
        val itemIsFree = displayCellUseCase.isFree(itemOriginalPrice, itemPromoPrice, itemPromoStart, itemPromoEnd)
        val itemIsInSale = displayCellUseCase.isInSale(itemPromoStart, itemPromoEnd)
        val itemDiscountRate = displayCellUseCase.calculateDiscountRate(itemOriginalPrice, itemPromoPrice)
        val isLocked = getLockStatusUseCase.getLockStatus() == LockStatus.Lock
        val isPurchased = if (title?.privateFlg == 1 && isLocked) {
            false
        } else {
            displayCellUseCase.isAvailableForMember(displayCellUseCase.getMemberStatus(), entity.unPurchaseFlg, entity.licenseType, licenseType)
        }
        val isNotAvailable = entity.isAvailable == 0
        val isValidated = entity.isValidated == 1

        if (licenseLabel != null) {
            return Triple(ItemCellLabelType.Empty(), ItemCellLabelType.Empty(), licenseLabel)
        }

        // Free wins over discount. The discount badge needs both prices, a positive rate, an
        // active sale and isValidated unset.
        val saleLabel: ItemCellLabelType = if (!isNotAvailable && !isPurchased) {
            if (itemIsFree) {
                ItemCellLabelType.Free(R.string.list_tile_cell_free)
            } else if (itemOriginalPrice != null && itemPromoPrice != null && itemDiscountRate > 0 && itemIsInSale && !isValidated) {
                ItemCellLabelType.DiscountRate(R.string.garrano_common_discounted_rate, itemDiscountRate)
            } else {
                ItemCellLabelType.Empty()
            }
        } else {
            ItemCellLabelType.Empty()
        }

        // Example with isValidated unset: original 800, promotion 600 and in sale give Price(800)
        // and Price(600). With it set, the result is only Price(600), or two Empty labels when the
        // item is free. Without a sale, the original price shows unless the item is free. A
        // promotion price with no original price shows alone only in sale.
        val prices: Pair<ItemCellLabelType, ItemCellLabelType> = if (!isNotAvailable && !isPurchased) {
            when {
                itemOriginalPrice != null && itemPromoPrice != null && itemIsInSale -> {
                    if (isValidated) {
                        if (itemIsFree) Pair(ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
                        else Pair(ItemCellLabelType.Price(itemPromoPrice), ItemCellLabelType.Empty())
                    } else {
                        Pair(ItemCellLabelType.Price(itemOriginalPrice), ItemCellLabelType.Price(itemPromoPrice))
                    }
                }
                itemOriginalPrice != null && !itemIsFree -> Pair(ItemCellLabelType.Price(itemOriginalPrice), ItemCellLabelType.Empty())
                itemPromoPrice != null && itemIsInSale -> Pair(ItemCellLabelType.Price(itemPromoPrice), ItemCellLabelType.Empty())
                else -> Pair(ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
            }
        } else {
            Pair(ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
        }

        return Triple(prices.first, prices.second, saleLabel)
    }

    /**
     * Uses the same badge rules as itemLabels, but reads API content info and makes no purchase or
     * availability check. The order is: licence label first. Next, both prices and the rate when
     * the original is known, the item is in sale, the rate is positive and isValidated is unset.
     * Otherwise an item in sale shows the promotion price alone, or Price(0) if it is missing.
     * Failing that, the original price shows alone. The device entry is the one with deviceId
     * Dl001, and without it every device date becomes 0.
     */
    fun contentInfoLabels(
        response: ProductItemInfo.ContentInfo
    ): Triple<ItemCellLabelType, ItemCellLabelType, ItemCellLabelType> {
        val device = response.deviceInfoList?.find { it.deviceId == "Dl001" }
        val isUnlimited = device?.isUnlimited == 1
        val isMagazineRental = device?.isMagazineUnlimited == 1
        val unlimitedFrom = CalendarUtil.parseDateString(device?.unlimitedFrom ?: "")?.timeInMillis ?: 0L
        val unlimitedTo = CalendarUtil.parseDateString(response.unlimitedPlayEndAt ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val licenseType = displayCellUseCase.resolveLicenseTypeByPeriod(isUnlimited, isMagazineRental, unlimitedFrom, unlimitedTo)
        val promoStart = CalendarUtil.parseDateString(device?.promotionFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(device?.promotionTo ?: "")?.timeInMillis ?: 0L
        val isInSale = displayCellUseCase.isInSale(promoStart, promoEnd)
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(displayCellUseCase.getMemberStatus(), licenseType)
        val originalPrice = response.priceInclTax
        val promoPrice = device?.promotionPriceInclTax
        val discountRate = displayCellUseCase.calculateDiscountRate(originalPrice, promoPrice)
        val isValidated = device?.isValidated == 1

        return when {
            licenseLabel != null -> Triple(ItemCellLabelType.Empty(), ItemCellLabelType.Empty(), licenseLabel)
            originalPrice != null && isInSale && discountRate > 0 && !isValidated -> Triple(
                ItemCellLabelType.Price(originalPrice),
                ItemCellLabelType.Price(promoPrice ?: 0),
                ItemCellLabelType.DiscountRate(R.string.garrano_common_discounted_rate, discountRate)
            )
            isInSale -> Triple(ItemCellLabelType.Price(promoPrice ?: 0), ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
            originalPrice != null -> Triple(ItemCellLabelType.Price(originalPrice), ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
            else -> Triple(ItemCellLabelType.Empty(), ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
        }
    }

    /**
     * Uses the same device entry and default period as productRecommendButtonType, the
     * tax-inclusive promotion price, and the complete flag from collectionInfo. The choice of the
     * two labels is left to labelPair.
     */
    fun productLabels(response: ProductItemInfo): Pair<ItemCellLabelType, ItemCellLabelType> {
        val device = response.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
        val isUnlimited = device?.isUnlimited == 1
        val isMagazineRental = device?.isMagazineUnlimited == 1
        val unlimitedFrom = CalendarUtil.parseDateString(device?.unlimitedFrom ?: "")?.timeInMillis ?: 0L
        val unlimitedTo = CalendarUtil.parseDateString(response.contentInfo?.unlimitedPlayEndAt ?: "")?.timeInMillis
            ?: Long.MAX_VALUE
        val licenseType = displayCellUseCase.resolveLicenseTypeByPeriod(isUnlimited, isMagazineRental, unlimitedFrom, unlimitedTo)
        val originalPrice = response.contentInfo?.priceInclTax
        val promoPrice = device?.promotionPriceInclTax
        val promoStart = CalendarUtil.parseDateString(device?.promotionFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(device?.promotionTo ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(originalPrice, promoPrice, promoStart, promoEnd)
        val isInSale = displayCellUseCase.isInSale(promoStart, promoEnd)
        val isComplete = response.collectionInfo?.isCompleted == 1
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(displayCellUseCase.getMemberStatus(), licenseType)
        val discountRate = displayCellUseCase.calculateDiscountRate(originalPrice, promoPrice)
        val isValidated = device?.isValidated == 1

        return labelPair(licenseLabel, isFree, isInSale, discountRate, isComplete, isValidated)
    }

    /**
     * The stored item's play end date takes precedence over the product's. With neither, playEndAt
     * is 0, and getUnlimitedRemainLabel decides what that shows; a null label becomes Empty.
     */
    fun unlimitedLabels(
        response: ProductItemInfo,
        item: Entities.ItemEntity?
    ): Pair<ItemCellLabelType, ItemCellLabelType> {
        val unlimitedPlayEndAt = item?.unlimitedPlayEndAt ?: response.contentInfo?.unlimitedPlayEndAt ?: ""
        val playEndAt = CalendarUtil.parseDateString(unlimitedPlayEndAt)?.timeInMillis ?: 0L
        val remainLabel = displayCellUseCase.getUnlimitedRemainLabel(playEndAt)
        val isComplete = displayCellUseCase.isCompletedFlag(response.collectionInfo?.isCompleted)
        return Pair(remainLabel ?: ItemCellLabelType.Empty(), completeLabel(isComplete))
    }

    /**
     * Returns a left badge and a right remaining-time label. It also writes into map, under
     * key_read_expire_remain, the epoch milliseconds the right label counts down to, or 0 when
     * there is none, so callers read the map after this call. When the item is unavailable and not
     * purchased, no key is written.
     */
    fun itemLicenseLabels(
        item: Entities.ItemEntity,
        title: Entities.TitleEntity?,
        map: MutableMap<String, String>? = null,
        ownedLicenseOnly: Boolean = false
    ): Pair<ItemCellLabelType, ItemCellLabelType> {
        val memberStatus = displayCellUseCase.getMemberStatus()
        val hasMagCategory = !title?.magazineCategoryId.isNullOrEmpty()
        val unlimitedFrom = CalendarUtil.parseDateString(item.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(item.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(item.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        // An item with a filePath counts down to the play end date; otherwise it counts down to
        // the unlimited end date.
        val unlimitedEnd = if (!item.filePath.isNullOrEmpty()) playEndAt else unlimitedTo
        val licenseType = displayCellUseCase.resolveLicenseType(hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, null)
        val licenseLabel = displayCellUseCase.getItemLicenseLabel(memberStatus, licenseType)
        val isPurchased = displayCellUseCase.isAvailableForMember(displayCellUseCase.getMemberStatus(), item.unPurchaseFlg, item.licenseType, licenseType)
        val promoStart = CalendarUtil.parseDateString(item.discountedFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(item.discountedAt ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(item.price, item.discountedPrice, promoStart, promoEnd)
        val saleRemainLabel = displayCellUseCase.getSaleRemainLabel(promoEnd)
        val envExpireAt = CalendarUtil.parseDateString(item.envExpireAt ?: "")?.timeInMillis ?: 0L
        val readExpireLabel = displayCellUseCase.getAlacarteRemainLabel(envExpireAt)
        val unlimitedRemainLabel = displayCellUseCase.getUnlimitedRemainLabel(unlimitedEnd)
        val isNotAvailable = item.isAvailable == 0

        // Unavailable items get no left badge. For licences that are neither unlimited nor
        // magazine unlimited, the left badge is Free for free items, except when ownedLicenseOnly
        // is set and the item is already purchased. Unlimited licences show their licence label
        // instead.
        val leftLabel: ItemCellLabelType = if (isNotAvailable) {
            ItemCellLabelType.Empty()
        } else if (!licenseType.isUnlimited() && !licenseType.isMagazineUnlimited()) {
            if (isPurchased && ownedLicenseOnly && isFree) {
                ItemCellLabelType.Empty()
            } else if (isFree) {
                ItemCellLabelType.Free(R.string.list_tile_cell_free)
            } else {
                ItemCellLabelType.Empty()
            }
        } else {
            licenseLabel ?: ItemCellLabelType.Empty()
        }

        // Reading period ends within 3 days
        val isExpireSoon = envExpireAt - System.currentTimeMillis() <= 259200000L
        System.currentTimeMillis()

        // Branch order sets precedence: a purchased item expiring soon comes first, then an
        // unlimited licence for any member except MEMBER_STATUS_NONE_SUBSCRIPTION, then a free
        // item. Example: an item that is not unlimited, free, purchased, not expiring soon and
        // with ownedLicenseOnly true writes 0 and shows Empty. With ownedLicenseOnly false, the
        // same item writes the promotion end and shows the sale remaining label.
        val rightLabel: ItemCellLabelType = if (isNotAvailable && !isPurchased) {
            ItemCellLabelType.Empty()
        } else if (isPurchased && isExpireSoon) {
            map?.put("key_read_expire_remain", envExpireAt.toString())
            readExpireLabel ?: ItemCellLabelType.Empty()
        } else if (memberStatus != MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION && (licenseType.isUnlimited() || licenseType.isMagazineUnlimited())) {
            map?.put("key_read_expire_remain", unlimitedEnd.toString())
            unlimitedRemainLabel ?: ItemCellLabelType.Empty()
        } else if (isFree) {
            if (isPurchased && ownedLicenseOnly) {
                map?.put("key_read_expire_remain", "0")
                ItemCellLabelType.Empty()
            } else {
                map?.put("key_read_expire_remain", promoEnd.toString())
                saleRemainLabel ?: ItemCellLabelType.Empty()
            }
        } else {
            map?.put("key_read_expire_remain", "0")
            ItemCellLabelType.Empty()
        }

        return Pair(leftLabel, rightLabel)
    }

    fun completeLabel(isComplete: Boolean): ItemCellLabelType =
        if (isComplete) ItemCellLabelType.Complete() else ItemCellLabelType.Empty()

    fun downloadedStorageType(filePath: String?): DownloadStorageType = displayCellUseCase.getDownloadedStorageType(filePath)

    /**
     * Maps the stored read type: 2 is READ, 1 is READING, and null or any other number is
     * NOT_YET_READ.
     */
    fun readStatus(readType: Int?): ReadingStatus = when (readType) {
        2 -> ReadingStatus.READ
        1 -> ReadingStatus.READING
        else -> ReadingStatus.NOT_YET_READ
    }

    // Returns the caution message resource for a device that is not available, or null
    fun cautionMessage(deviceInfo: ProductItemInfo.DeviceInfo): Int? {
        if (deviceInfo.isAvailable == 1) {
            return null
        }
        // Only unavailable devices reach this point. With neither stop date, the plain caution
        // applies. With both dates, the temporary caution applies only while now lies from the
        // start, inclusive, to the end, exclusive. With only a start date it applies once now is
        // after it, and with only an end date while now is before it. A date that does not parse
        // counts as 0. An unparsable lone end therefore never gives the temporary text, and an
        // unparsable lone start always does.
        val salesStopFrom = deviceInfo.salesStopFrom
        val salesStopTo = deviceInfo.salesStopTo
        if (salesStopFrom.isNullOrEmpty() && salesStopTo.isNullOrEmpty()) {
            return R.string.list_tile_cell_caution
        }
        return if (!salesStopFrom.isNullOrEmpty()) {
            if (!salesStopTo.isNullOrEmpty()) {
                val stopFrom = CalendarUtil.parseDateString(salesStopFrom)?.timeInMillis ?: 0L
                val stopTo = CalendarUtil.parseDateString(salesStopTo)?.timeInMillis ?: 0L
                val currentTimeMillis = System.currentTimeMillis()
                if (stopFrom <= currentTimeMillis && currentTimeMillis < stopTo) {
                    R.string.list_tile_cell_caution_temporary
                } else {
                    R.string.list_tile_cell_caution
                }
            } else {
                val stopFrom = CalendarUtil.parseDateString(salesStopFrom)?.timeInMillis ?: 0L
                if (stopFrom < System.currentTimeMillis()) {
                    R.string.list_tile_cell_caution_temporary
                } else {
                    R.string.list_tile_cell_caution
                }
            }
        } else {
            val stopTo = CalendarUtil.parseDateString(salesStopTo ?: "")?.timeInMillis ?: 0L
            if (System.currentTimeMillis() < stopTo) {
                R.string.list_tile_cell_caution_temporary
            } else {
                R.string.list_tile_cell_caution
            }
        }
    }

    /**
     * Removes opening anchor tags with any attributes through the regex, then exact lowercase
     * closing anchors and the bare p, div and b tags. Other tags, upper-case forms, and non-anchor
     * tags with attributes stay in the text. Null gives the empty string.
     */
    fun removeHtmlTags(text: String?): String {
        if (text == null) {
            return ""
        }
        return Regex("<a[^>]*>").replace(text, "")
            .replace("</a>", "")
            .replace("<p>", "")
            .replace("</p>", "")
            .replace("<div>", "")
            .replace("</div>", "")
            .replace("<b>", "")
            .replace("</b>", "")
    }

    /**
     * Turns each listed spelling of a line-break tag into a newline: lower or upper case, with or
     * without a slash or a space. Other spellings, such as mixed case, stay as they are. Null
     * gives the empty string.
     */
    fun convertLineBreaks(shortDescription: String?): String {
        if (shortDescription == null) {
            return ""
        }
        return shortDescription
            .replace("<br>", "\n")
            .replace("</br>", "\n")
            .replace("<br/>", "\n")
            .replace("<BR>", "\n")
            .replace("</BR>", "\n")
            .replace("<BR/>", "\n")
            .replace("<br />", "\n")
            .replace("<BR />", "\n")
            .replace("</ br>", "\n")
            .replace("</ BR>", "\n")
    }

    /**
     * Deletes four fixed literal strings wherever they occur and leaves the rest of the text
     * unchanged; null gives the empty string.
     */
    fun removeLimitedTimeTags(text: String?): String {
        if (text == null) {
            return ""
        }
        return text
            .replace("\u3010\u671f\u9593\u9650\u5b9a\u7121\u6599\u914d\u4fe1\u3011", "")
            .replace("\u3010\u671f\u9593\u9650\u5b9a\u8a66\u3057\u8aad\u307f\u5897\u91cf\u7248\u3011", "")
            .replace("\u3010\u671f\u9593\u9650\u5b9a \u8a66\u3057\u8aad\u307f\u5897\u91cf\u7248\u3011", "")
            .replace("\u3010\u671f\u9593\u9650\u5b9a\u3000\u8a66\u3057\u8aad\u307f\u5897\u91cf\u7248\u3011", "")
    }

    /**
     * Collects the inputs of buttonType for a store recommendation. Licence flags and prices come
     * from the response; purchase state, unlimited dates, file and download state come from the
     * stored item; the licence period comes from the licence entry. Missing stored dates fall back
     * to an open unlimited window from 0 to Long.MAX_VALUE. The call blocks the calling thread
     * until the download state of a stored item is returned.
     */
    fun recommendDownloadButtonType(
        recommendResponse: GetRecommendResponse.Store,
        itemInfo: ProductItemInfo,
        item: Entities.ItemEntity?,
        license: Entities.LicenseEntity?
    ): ItemCellButtonType {
        val memberStatus = displayCellUseCase.getMemberStatus()
        val isYomihoudaiRental = recommendResponse.yomihoudaiFlg == "1"
        val isYomihoudaiDailyPass = isYomihoudaiRental && recommendResponse.yomihoudaiMagFlg == "1"
        val unlimitedFrom = CalendarUtil.parseDateString(item?.unlimitedFrom ?: "")?.timeInMillis ?: 0L
        val unlimitedTo = CalendarUtil.parseDateString(item?.unlimitedTo ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val licenseType = displayCellUseCase.resolveLicenseTypeByPeriod(isYomihoudaiRental, isYomihoudaiDailyPass, unlimitedFrom, unlimitedTo)
        val originalPrice = recommendResponse.price?.toIntOrNull()
        val promoPrice = recommendResponse.promotionPrice?.toIntOrNull()
        val promoStart = parseDate(recommendResponse.promotionStartDt)
        val promoEnd = parseDate(recommendResponse.promotionEndDt)
        val isFree = displayCellUseCase.isFree(originalPrice, promoPrice, promoStart, promoEnd)
        val isPurchased = displayCellUseCase.isAvailableForMember(
            displayCellUseCase.getMemberStatus(), item?.unPurchaseFlg, item?.licenseType, licenseType
        )
        val storageType = downloadedStorageType(item?.filePath)
        val downloadState = item?.aid?.let { DownloadUseCase.DownloadHelper.getDownloadState(AId(it)).blockingGet() } ?: DownloadState.NORMAL
        val isDownloading = downloadState.isDownloading()
        val isDownloadError = downloadState.isError()
        // The reading expiry prefers the stored item's envExpireAt and falls back to the
        // response's publish end date through parseDate, which is 0 when absent.
        val envExpireAt = CalendarUtil.parseDateString(item?.envExpireAt ?: "")?.timeInMillis
            ?: parseDate(recommendResponse.publishEndDt)
        val licenseStart = CalendarUtil.parseDateString(license?.startDate0 ?: "")?.timeInMillis ?: 0L
        val licenseEnd = CalendarUtil.parseDateString(license?.endDate0 ?: "")?.timeInMillis ?: 0L
        val isInPlayablePeriod = displayCellUseCase.isInPlayablePeriod(
            licenseType, envExpireAt, item?.downloadTime ?: 0L, unlimitedFrom, unlimitedTo, licenseStart, licenseEnd
        )
        val device = itemInfo.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
        // The stored item's deviceId is used when present, otherwise the Dl001 entry's id, which
        // is null when no such entry exists.
        val isBrowserOnly = displayCellUseCase.isBrowserOnly(item?.deviceId ?: device?.deviceId)
        val isUnlimitedOnly = itemInfo.contentInfo?.isEnvUnlimited == 1
        val aid = item?.aid ?: itemInfo.contentInfo?.aid ?: ""

        return buttonType(
            storageType, isInPlayablePeriod, memberStatus, licenseType, isPurchased, isFree,
            isBrowserOnly, aid, isDownloading, isDownloadError, isUnlimitedOnly
        )
    }

    /**
     * The device is the Dl001 entry, or the Br001 entry when the first is absent. Two sets of
     * unlimited bounds are used. The licence type takes its bounds from the item entity built from
     * the response, with defaults Long.MAX_VALUE and 0. The playable period prefers the stored
     * item's dates and then the response's, with defaults 0 and Long.MAX_VALUE. The call blocks on
     * the download state of a stored item, and unlike recommendDownloadButtonType it passes isDone
     * to buttonType.
     */
    fun productButtonType(
        response: ProductItemInfo,
        item: Entities.ItemEntity?,
        license: Entities.LicenseEntity?
    ): ItemCellButtonType {
        val memberStatus = displayCellUseCase.getMemberStatus()
        val device = response.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
            ?: response.contentInfo?.deviceInfoList?.find { it.deviceId == "Br001" }
        val itemEntity = response.getItemEntity()
        // Set only for a stored item with unPurchaseFlg 1. With a filePath, it needs a play end
        // date that is present and differs from the fixed timestamp string; without one, it needs
        // unlimitedTo to be present.
        val hasUnlimitedExpiry = if (item != null && item.unPurchaseFlg == 1) {
            if (!item.filePath.isNullOrEmpty()) {
                !item.unlimitedPlayEndAt.isNullOrEmpty() && item.unlimitedPlayEndAt != "9999-12-31 23:59:59"
            } else {
                !item.unlimitedTo.isNullOrEmpty()
            }
        } else {
            false
        }
        val unlimitedFrom = CalendarUtil.parseDateString(itemEntity?.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(itemEntity?.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(itemEntity?.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        val playableFrom = CalendarUtil.parseDateString(item?.unlimitedFrom ?: "")?.timeInMillis
            ?: CalendarUtil.parseDateString(device?.unlimitedFrom ?: "")?.timeInMillis ?: 0L
        val playableTo = CalendarUtil.parseDateString(item?.unlimitedTo ?: "")?.timeInMillis
            ?: CalendarUtil.parseDateString(response.contentInfo?.unlimitedPlayEndAt ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val titleEntity = response.getTitleEntity()
        val hasMagCategory = !titleEntity?.magazineCategoryId.isNullOrEmpty()
        val licenseType = displayCellUseCase.resolveLicenseType(
            hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, item?.filePath, hasUnlimitedExpiry
        )
        val originalPrice = response.contentInfo?.priceInclTax
        val promoPrice = device?.promotionPrice
        val promoStart = CalendarUtil.parseDateString(device?.promotionFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(device?.promotionTo ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(originalPrice, promoPrice, promoStart, promoEnd)
        val isPurchased = displayCellUseCase.isAvailableForMember(
            displayCellUseCase.getMemberStatus(), item?.unPurchaseFlg, item?.licenseType, licenseType
        )
        val storageType = downloadedStorageType(item?.filePath)
        val downloadState = item?.aid?.let { DownloadUseCase.DownloadHelper.getDownloadState(AId(it)).blockingGet() } ?: DownloadState.NORMAL
        val isDownloading = downloadState.isDownloading()
        val isDownloadError = downloadState.isError()
        val envExpireAt = CalendarUtil.parseDateString(item?.envExpireAt ?: "")?.timeInMillis
            ?: CalendarUtil.parseDateString(response.contentInfo?.envExpireAt ?: "")?.timeInMillis ?: 0L
        val licenseStart = CalendarUtil.parseDateString(license?.startDate0 ?: "")?.timeInMillis ?: 0L
        val licenseEnd = CalendarUtil.parseDateString(license?.endDate0 ?: "")?.timeInMillis ?: 0L
        val isInPlayablePeriod = displayCellUseCase.isInPlayablePeriod(
            licenseType, envExpireAt, item?.downloadTime ?: 0L, playableFrom, playableTo, licenseStart, licenseEnd
        )
        val isBrowserOnly = displayCellUseCase.isBrowserOnly(item?.deviceId ?: device?.deviceId)
        // Purchase, licence and dates come from the response's item entity, but the file path
        // comes from the stored item.
        val isDone = displayCellUseCase.isDone(
            memberStatus,
            itemEntity?.unPurchaseFlg,
            itemEntity?.licenseType ?: 0,
            itemEntity?.downloadTime,
            item?.filePath,
            itemEntity?.unlimitedFrom,
            itemEntity?.unlimitedTo,
            itemEntity?.unlimitedPlayEndAt,
            response.getTitleEntity()?.magazineCategoryId
        )
        val isUnlimitedOnly = itemEntity?.unlimitedOnly == 1
        val aid = item?.aid ?: response.contentInfo?.aid ?: ""

        return buttonType(
            storageType, isInPlayablePeriod, memberStatus, licenseType, isPurchased, isFree,
            isBrowserOnly, aid, isDownloading, isDownloadError, isUnlimitedOnly, isDone
        )
    }

    /**
     * isDone is checked first: a downloaded copy is read, internal or external, and otherwise the
     * button is a download, marked ERROR after a failed one. After that, a purchased copy that is
     * downloaded and still playable is read. Anything outside the playable period gets no button,
     * and a running download shows DOWNLOAD. Last comes member status: an item not covered by the
     * plan, a purchase or a free price gets a heart, or nothing if unlimited-only. A covered item
     * is read when browser-only and downloaded otherwise. isDownloadError matters only in the
     * isDone path.
     */
    fun buttonType(
        downloadedStorageType: DownloadStorageType,
        isInPlayablePeriod: Boolean,
        memberStatus: MemberStatus,
        licenseType: LicenseType,
        isPurchased: Boolean,
        isFree: Boolean,
        isBrowserOnly: Boolean,
        aid: String,
        isDownloading: Boolean,
        isDownloadError: Boolean,
        isUnlimitedOnly: Boolean,
        isDone: Boolean = false
    ): ItemCellButtonType {
        val isDownloaded = downloadedStorageType == DownloadStorageType.DOWNLOADED_INTERNAL ||
            downloadedStorageType == DownloadStorageType.DOWNLOADED_EXTERNAL
        if (isDone) {
            return when {
                downloadedStorageType == DownloadStorageType.DOWNLOADED_INTERNAL -> ItemCellButtonType.Read()
                downloadedStorageType == DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                isDownloadError -> ItemCellButtonType.Download(DownloadState.ERROR)
                else -> ItemCellButtonType.Download(DownloadState.NORMAL)
            }
        }
        return when {
            isDownloaded && isInPlayablePeriod && isPurchased -> {
                if (downloadedStorageType == DownloadStorageType.DOWNLOADED_EXTERNAL) {
                    ItemCellButtonType.ReadExternal()
                } else {
                    ItemCellButtonType.Read()
                }
            }
            !isInPlayablePeriod -> ItemCellButtonType.Empty()
            isDownloading -> ItemCellButtonType.Download(DownloadState.DOWNLOAD)
            // Example: for a subscription member, a licence that is neither unlimited nor magazine
            // unlimited, not purchased, not free and not unlimited-only gives Heart with the
            // wishlist state of aid. A magazine member gets the same for an unlimited licence that
            // is not magazine unlimited.
            memberStatus == MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                if (!licenseType.isUnlimited() && !licenseType.isMagazineUnlimited() && !isPurchased && !isFree) {
                    if (isUnlimitedOnly) ItemCellButtonType.Empty() else ItemCellButtonType.Heart(isWished(aid))
                } else if (isBrowserOnly) {
                    ItemCellButtonType.Read()
                } else {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                }
            }
            memberStatus == MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                if (!licenseType.isMagazineUnlimited() && !isPurchased && !isFree) {
                    if (isUnlimitedOnly) ItemCellButtonType.Empty() else ItemCellButtonType.Heart(isWished(aid))
                } else if (isBrowserOnly) {
                    ItemCellButtonType.Read()
                } else {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                }
            }
            else -> {
                if (!isPurchased && !isFree) {
                    if (isUnlimitedOnly) ItemCellButtonType.Empty() else ItemCellButtonType.Heart(isWished(aid))
                } else if (isBrowserOnly) {
                    ItemCellButtonType.Read()
                } else {
                    ItemCellButtonType.Download(DownloadState.NORMAL)
                }
            }
        }
    }

    /**
     * Builds the inputs for resolveItemButtonType from a stored item. No item gives no button, and
     * a timeline entry for browser content always reads; both cases return before any date or
     * query is touched. The playable period ends at the play end date for an item with a filePath
     * and at unlimitedTo otherwise. The call blocks on the download state of the item's aid.
     */
    fun itemButtonType(
        item: Entities.ItemEntity?,
        title: Entities.TitleEntity?,
        license: Entities.LicenseEntity?,
        timeline: TimelineEntity? = null
    ): ItemCellButtonType {
        if (item == null) {
            return ItemCellButtonType.Empty()
        }
        if (timeline != null && timeline.contentType == TimelineContentType.Browser) {
            return ItemCellButtonType.Read()
        }
        // The stored deviceId is preferred; the timeline's deviceId is used only when the item has
        // none.
        val isBrowserOnly = displayCellUseCase.isBrowserOnly(item.deviceId ?: timeline?.deviceId)
        val storageType = downloadedStorageType(item.filePath)
        val isDownloaded = storageType == DownloadStorageType.DOWNLOADED_INTERNAL || storageType == DownloadStorageType.DOWNLOADED_EXTERNAL
        val hasMagCategory = !title?.magazineCategoryId.isNullOrEmpty()
        val hasUnlimitedExpiry = if (item.unPurchaseFlg == 1) {
            if (!item.filePath.isNullOrEmpty()) {
                !item.unlimitedPlayEndAt.isNullOrEmpty() && item.unlimitedPlayEndAt != "9999-12-31 23:59:59"
            } else {
                !item.unlimitedTo.isNullOrEmpty()
            }
        } else {
            false
        }
        val unlimitedFrom = CalendarUtil.parseDateString(item.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(item.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(item.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        val licenseType = displayCellUseCase.resolveLicenseType(
            hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, item.filePath, hasUnlimitedExpiry
        )
        val memberStatus = displayCellUseCase.getMemberStatus()
        val isPurchased = displayCellUseCase.isAvailableForMember(memberStatus, item.unPurchaseFlg, item.licenseType, licenseType)
        val envExpireAt = CalendarUtil.parseDateString(item.envExpireAt ?: "")?.timeInMillis ?: 0L
        val licenseStart = CalendarUtil.parseDateString(license?.startDate0 ?: "")?.timeInMillis ?: 0L
        val licenseEnd = CalendarUtil.parseDateString(license?.endDate0 ?: "")?.timeInMillis ?: 0L
        val isInPlayablePeriod = displayCellUseCase.isInPlayablePeriod(
            licenseType,
            envExpireAt,
            item.downloadTime ?: 0L,
            unlimitedFrom,
            if (!item.filePath.isNullOrEmpty()) playEndAt else unlimitedTo,
            licenseStart,
            licenseEnd
        )
        // License types 1, 3, 5 and 7 are a-la-carte licenses
        val hasAlacarteLicense = if (item.licenseType == 1 || item.licenseType == 3 || item.licenseType == 5 || item.licenseType == 7) {
            // A licence of these types counts only before its envExpireAt; an unparsed expiry is 0
            // and never counts.
            System.currentTimeMillis() < envExpireAt
        } else {
            false
        }
        val isNotSale = item.isAvailable == 0
        val downloadState = item.aid?.let { DownloadUseCase.DownloadHelper.getDownloadState(AId(it)).blockingGet() } ?: DownloadState.NORMAL
        val isDownloading = downloadState.isDownloading()
        val isDownloadError = downloadState.isError()
        // Applies only to a downloaded copy of an unlimited or magazine unlimited licence that is
        // out of its playable period. It then takes isUnlimitedActive for the download time and
        // unlimited bounds. Elsewhere, a true value keeps the button from being emptied for being
        // out of period.
        val isExpiredReDownload = if (isDownloaded && !isInPlayablePeriod && (licenseType.isUnlimited() || licenseType.isMagazineUnlimited())) {
            displayCellUseCase.isUnlimitedActive(item.downloadTime ?: 0L, unlimitedFrom, unlimitedTo)
        } else {
            false
        }
        val isDone = displayCellUseCase.isDone(
            memberStatus,
            item.unPurchaseFlg,
            item.licenseType ?: 0,
            item.downloadTime,
            item.filePath,
            item.unlimitedFrom,
            item.unlimitedTo,
            item.unlimitedPlayEndAt,
            title?.magazineCategoryId
        )
        val promoStart = CalendarUtil.parseDateString(item.discountedFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(item.discountedAt ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(item.price, item.discountedPrice, promoStart, promoEnd)
        // License types 2, 4 and 6 are unlimited-only licenses
        val isUnlimitedOnlyLicense = item.licenseType == 2 || item.licenseType == 4 || item.licenseType == 6
        val currentTimeMillis = System.currentTimeMillis()

        // The current time is read once and given to SalesStatusChecker with the item's sales and
        // stop windows. resolveItemButtonType uses the resulting status only for unlimited-only
        // licences.
        return resolveItemButtonType(
            isNotSale,
            storageType,
            isInPlayablePeriod,
            isBrowserOnly,
            timeline,
            isDownloading,
            isDownloadError,
            isExpiredReDownload,
            isPurchased,
            isDone,
            isFree,
            isUnlimitedOnlyLicense,
            SalesStatusChecker.resolveStatus(
                item.isAvailable, item.salesFrom, item.salesTo, item.salesStopFrom, item.salesStopTo, currentTimeMillis
            ),
            hasAlacarteLicense
        )
    }

    /**
     * Starts from a download button that reflects the state, with ERROR taking precedence over
     * DOWNLOAD over NORMAL, then overrides it. Since && binds tighter than ||, the first test has
     * three alternatives, each giving no button: an unlimited-only licence not on sale; an
     * unlimited-only licence out of its period with no re-download; or an unavailable item that is
     * not done. Otherwise a download error keeps the ERROR button, because the remaining checks
     * run only without one.
     */
    fun resolveItemButtonType(
        isNotSale: Boolean,
        downloadedStorageType: DownloadStorageType,
        isInPlayablePeriod: Boolean,
        isBrowserOnly: Boolean,
        timeline: TimelineEntity?,
        isDownloading: Boolean,
        isDownloadError: Boolean,
        isExpiredReDownload: Boolean,
        isPurchased: Boolean,
        isDone: Boolean,
        isFree: Boolean,
        isUnlimitedOnlyLicense: Boolean,
        salesStatus: SalesStatus,
        hasAlacarteLicense: Boolean
    ): ItemCellButtonType {
        var type: ItemCellButtonType = if (isDownloadError) {
            ItemCellButtonType.Download(DownloadState.ERROR)
        } else if (isDownloading) {
            ItemCellButtonType.Download(DownloadState.DOWNLOAD)
        } else {
            ItemCellButtonType.Download(DownloadState.NORMAL)
        }
        if (isUnlimitedOnlyLicense && salesStatus != SalesStatus.AVAILABLE ||
            !isInPlayablePeriod && !isExpiredReDownload && isUnlimitedOnlyLicense ||
            isNotSale && !isDone
        ) {
            type = ItemCellButtonType.Empty()
        } else if (!isDownloadError) {
            // For a done item, a downloaded copy is read, internal or external, and browser-only
            // content is read too. An item out of period without a live a-la-carte licence gets
            // nothing. Any other done item keeps the download button.
            if (isDone) {
                if (downloadedStorageType == DownloadStorageType.DOWNLOADED_INTERNAL) {
                    type = ItemCellButtonType.Read()
                } else if (downloadedStorageType == DownloadStorageType.DOWNLOADED_EXTERNAL) {
                    type = ItemCellButtonType.ReadExternal()
                } else if (isBrowserOnly) {
                    type = ItemCellButtonType.Read()
                } else if (!isInPlayablePeriod && !hasAlacarteLicense) {
                    type = ItemCellButtonType.Empty()
                }
            } else if (isBrowserOnly) {
                type = ItemCellButtonType.Read()
            } else if (!isInPlayablePeriod && !isExpiredReDownload) {
                type = ItemCellButtonType.Empty()
            } else if (!isDownloading && !isExpiredReDownload) {
                // Example: an item that is not done, not browser-only, inside the period, not
                // downloading, available, not purchased and not free gets no button, while the
                // same item when free keeps Download(NORMAL). A purchased item keeps the download
                // button unless its timeline entry is browser content.
                if (isNotSale) {
                    type = ItemCellButtonType.Empty()
                } else if (isPurchased) {
                    if (timeline != null && timeline.contentType == TimelineContentType.Browser) {
                        type = ItemCellButtonType.Read()
                    }
                } else if (!isFree) {
                    type = ItemCellButtonType.Empty()
                }
            }
        }
        return type
    }

    /**
     * Works like itemButtonType but for a title's volume list, with the shelf lock applied. While
     * the shelf is locked, a private title's volume is treated as not purchased and not
     * downloaded. For licences that are neither unlimited nor magazine unlimited it is not done
     * either. Missing unlimited dates give the empty window from Long.MAX_VALUE to 0. The call
     * blocks on the download state and reads the lock status up to three times.
     */
    fun titleItemButtonType(
        item: Entities.ItemEntity,
        title: Entities.TitleEntity?,
        license: Entities.LicenseEntity?
    ): ItemCellButtonType {
        val memberStatus = displayCellUseCase.getMemberStatus()
        val hasMagCategory = !title?.magazineCategoryId.isNullOrEmpty()
        val unlimitedFrom = CalendarUtil.parseDateString(item.unlimitedFrom ?: "")?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(item.unlimitedTo ?: "")?.timeInMillis ?: 0L
        val playEndAt = CalendarUtil.parseDateString(item.unlimitedPlayEndAt ?: "")?.timeInMillis ?: 0L
        val licenseType = displayCellUseCase.resolveLicenseType(hasMagCategory, unlimitedFrom, unlimitedTo, playEndAt, item.filePath)
        val promoStart = CalendarUtil.parseDateString(item.discountedFrom ?: "")?.timeInMillis ?: 0L
        val promoEnd = CalendarUtil.parseDateString(item.discountedAt ?: "")?.timeInMillis ?: 0L
        val isFree = displayCellUseCase.isFree(item.price, item.discountedPrice, promoStart, promoEnd)
        val isPurchased = if (getLockStatusUseCase.getLockStatus() == LockStatus.Lock && title?.privateFlg == 1) {
            false
        } else {
            displayCellUseCase.isAvailableForMember(displayCellUseCase.getMemberStatus(), item.unPurchaseFlg, item.licenseType, licenseType)
        }
        val storageType = if (getLockStatusUseCase.getLockStatus() == LockStatus.Lock && title?.privateFlg == 1) {
            DownloadStorageType.NON_DOWNLOADED
        } else {
            downloadedStorageType(item.filePath)
        }
        val isBrowserOnly = displayCellUseCase.isBrowserOnly(item.deviceId)
        val envExpireAt = CalendarUtil.parseDateString(item.envExpireAt ?: "")?.timeInMillis ?: 0L
        val licenseStart = CalendarUtil.parseDateString(license?.startDate0 ?: "")?.timeInMillis ?: 0L
        val licenseEnd = CalendarUtil.parseDateString(license?.endDate0 ?: "")?.timeInMillis ?: 0L
        val isInPlayablePeriod = displayCellUseCase.isInPlayablePeriod(
            licenseType,
            envExpireAt,
            item.downloadTime ?: 0L,
            unlimitedFrom,
            if (!item.filePath.isNullOrEmpty()) playEndAt else unlimitedTo,
            licenseStart,
            licenseEnd
        )
        val isUnlimitedOnly = item.unlimitedOnly == 1
        val isNotSale = item.isAvailable == 0
        val downloadState = item.aid?.let { DownloadUseCase.DownloadHelper.getDownloadState(AId(it)).blockingGet() } ?: DownloadState.NORMAL
        val isDownloading = downloadState.isDownloading()
        val isDownloadError = downloadState.isError()
        val isDone = if (!licenseType.isUnlimited() && !licenseType.isMagazineUnlimited() &&
            getLockStatusUseCase.getLockStatus() == LockStatus.Lock && title?.privateFlg == 1
        ) {
            false
        } else {
            displayCellUseCase.isDone(
                memberStatus,
                item.unPurchaseFlg,
                item.licenseType ?: 0,
                item.downloadTime,
                item.filePath,
                item.unlimitedFrom,
                item.unlimitedTo,
                item.unlimitedPlayEndAt,
                title?.magazineCategoryId
            )
        }

        var type: ItemCellButtonType = if (isDownloadError) {
            ItemCellButtonType.Download(DownloadState.ERROR)
        } else if (isDownloading) {
            ItemCellButtonType.Download(DownloadState.DOWNLOAD)
        } else {
            ItemCellButtonType.Download(DownloadState.NORMAL)
        }
        // Precedence: an unavailable item that is not done gives nothing. Out of the playable
        // period gives an expired heart with the wishlist state, even for a done item. A done item
        // reads a downloaded copy or browser-only content. Only when nothing is downloading does
        // the member-status check run; it can turn the button into a heart, into an empty button
        // for unlimited-only items in the magazine and other branches, or into read for
        // browser-only content.
        if (isNotSale && !isDone) {
            type = ItemCellButtonType.Empty()
        } else if (!isInPlayablePeriod) {
            type = ItemCellButtonType.ExpiredHeart(getWishlistUseCase.hasWishlist(item.aid ?: ""))
        } else if (isDone) {
            if (storageType == DownloadStorageType.DOWNLOADED_INTERNAL) {
                type = ItemCellButtonType.Read()
            } else if (storageType == DownloadStorageType.DOWNLOADED_EXTERNAL) {
                type = ItemCellButtonType.ReadExternal()
            } else if (!isDownloadError && isBrowserOnly) {
                type = ItemCellButtonType.Read()
            }
        } else if (!isDownloading) {
            if (memberStatus == MemberStatus.MEMBER_STATUS_SUBSCRIPTION) {
                if (!licenseType.isUnlimited() && !licenseType.isMagazineUnlimited() && !isPurchased && !isFree) {
                    type = ItemCellButtonType.Heart(isWished(item.aid ?: ""))
                } else if (isBrowserOnly) {
                    type = ItemCellButtonType.Read()
                }
            } else if (memberStatus == MemberStatus.MEMBER_STATUS_MAGAZINE) {
                if (!licenseType.isMagazineUnlimited() && !isPurchased && !isFree) {
                    type = if (isUnlimitedOnly) ItemCellButtonType.Empty() else ItemCellButtonType.Heart(isWished(item.aid ?: ""))
                } else if (isBrowserOnly) {
                    type = ItemCellButtonType.Read()
                }
            } else if (!isPurchased && !isFree) {
                type = if (isUnlimitedOnly) ItemCellButtonType.Empty() else ItemCellButtonType.Heart(isWished(item.aid ?: ""))
            } else if (isBrowserOnly) {
                type = ItemCellButtonType.Read()
            }
        }
        return type
    }

    /**
     * Announce entries never have a button. Every other entry goes to itemButtonType with the
     * timeline attached, so browser content reads directly.
     */
    fun timelineButtonType(
        timeline: TimelineEntity,
        item: Entities.ItemEntity?,
        title: Entities.TitleEntity?,
        license: Entities.LicenseEntity?
    ): ItemCellButtonType = when (timeline.type) {
        TimelineType.Announce -> ItemCellButtonType.Empty()
        else -> itemButtonType(item, title, license, timeline)
    }

    /**
     * Asks getWishlistUseCase whether aid is on the wishlist; the heart buttons above pass the
     * empty string when the aid is missing.
     */
    fun isWished(aid: String): Boolean = getWishlistUseCase.hasWishlist(aid)

    /**
     * Title of a history cell the app recorded itself (BrowserStatus): the stored book's name, ""
     * when the book is not on the shelf.
     */
    fun getBrowserTitle(browser: BrowserStatus): String =
        displayCellUseCase.queryItem(browser.aid)
            .map { it.contentsName ?: "" }
            .onErrorReturnItem("")
            .blockingGet()

    /**
     * Labels of such a cell: first what happened (downloading or downloaded, read in the browser,
     * or the read status), then the total reading time in minutes once there is one.
     */
    fun getBrowserLabels(
        browser: BrowserStatus,
        totalReadTime: Int,
        context: Context
    ): Pair<ItemCellLabelType, ItemCellLabelType> {
        // The when checks in order, so a download history entry shows its download state even when
        // read in the browser, and the browser text takes precedence over the read status. The
        // chosen string resource is carried inside a License label rather than as text.
        val status = when {
            browser.kind == BrowserStatus.TimelineKind.DownloadHistory ->
                if (browser.downloadStatus == BrowserStatus.DownloadStatus.DownLoading) {
                    R.string.list_tile_cell_downloading
                } else {
                    R.string.list_tile_cell_download_complete
                }
            browser.readOnBrowser == BrowserStatus.ReadOnBrowserStatus.Browser -> R.string.list_tile_cell_read_page_browser
            browser.readingStatus == BrowserStatus.ReadingStatus.Reading -> R.string.list_tile_cell_read_status_reading
            browser.readingStatus == BrowserStatus.ReadingStatus.Read -> R.string.list_tile_cell_read_status_read
            else -> R.string.list_tile_cell_read_status_yet
        }
        // A reading time of zero or less gives Empty.
        val readTime = if (totalReadTime > 0) {
            ItemCellLabelType.Remain(R.string.list_tile_cell_read_time, totalReadTime)
        } else {
            ItemCellLabelType.Empty()
        }
        return Pair(ItemCellLabelType.License(status), readTime)
    }

    /** Button of such a cell: the stored book's button, as for the other history cells. */
    fun getBrowserButtonType(
        browser: BrowserStatus,
        item: Entities.ItemEntity?,
        title: Entities.TitleEntity?,
        license: Entities.LicenseEntity?
    ): ItemCellButtonType = itemButtonType(item, title, license)

    /**
     * Parses the one offset pattern shown. Null, text of another shape and a parse failure all
     * return 0. A new formatter is built on every call, so no SimpleDateFormat instance is shared
     * between threads.
     */
    fun parseDate(str: String?): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN)
        if (str == null) {
            return 0L
        }
        return try {
            sdf.parse(str)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Counts the licences of the item, querying id 0 when there is no item, and keeps the first
     * one. On error the count is 0 and the licence is whatever the map step last stored in
     * license, or null if it never ran.
     */
    fun licenseSingle(
        item: Entities.ItemEntity?
    ): Single<Pair<Entities.LicenseEntity?, Int>> {
        var license: Entities.LicenseEntity? = null
        return displayCellUseCase.queryLicense(item?.itemId ?: 0)
            .map { licenses ->
                license = licenses.firstOrNull()
                Pair(license, licenses.size)
            }
            .onErrorReturn { Pair(license, 0) }
    }

    /**
     * Chains two queries: the stored item by aid, then the licences by its itemId, keeping only
     * the first licence. An item without an itemId skips the licence query. An error in either
     * query gives a pair of nulls, so callers never see a failure.
     */
    fun itemLicenseSingle(aid: String?): Single<Pair<Entities.ItemEntity?, Entities.LicenseEntity?>> {
        return displayCellUseCase.queryItem(aid ?: "")
            .flatMap { item ->
                val itemId = item.itemId

                if (itemId != null) {
                    displayCellUseCase.queryLicense(itemId)
                        .map { licenses -> Pair<Entities.ItemEntity?, Entities.LicenseEntity?>(item, licenses.firstOrNull()) }
                } else {
                    Single.just(Pair<Entities.ItemEntity?, Entities.LicenseEntity?>(item, null))
                }
            }
            .onErrorReturn { Pair(null, null) }
    }

    /**
     * Wraps the read status in a Result, so a missing or failing status becomes a value. Without
     * this, Singles.zip in the cell builders would fail the whole cell when this source errors.
     */
    fun readStatusSingle(aid: String): Single<Result<Entities.ReadEndPosEntity>> {
        return readStatusRepository.queryReadStatus(aid)
            .map { Result.success(it) }
            .onErrorReturn { Result.failure(it) }
    }

    /**
     * Normalises a date string to the year/month/day output pattern by trying four input patterns
     * in turn, each inside the catch of the one before. The first splits the string on single
     * spaces and reads part 5 as the year, part 1 as the month abbreviation, part 2 as the day and
     * part 3 as the time, the shape of Date.toString output. The next ones are the offset pattern
     * of parseDate, then a dash-and-space pattern, then eight digits. Null, blank text, or text
     * none of them reads gives the empty string.
     */
    fun convertPublishStartDateFormat(promotionStartDt: String?): String {
        performanceMonitoringRepository.startTrace("DisplayItemCellUseCase#convertPublishStartDateFormat")

        var sResult = ""

        if (promotionStartDt != null && !promotionStartDt.isBlank()) {

            try {
                val inputFormat = SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.ENGLISH)
                val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                val params = promotionStartDt.split(" ")
                // Fewer than six parts throws an index exception, which is caught like a parse
                // failure and moves on to the next pattern.
                val date = inputFormat.parse("${params[5]} ${params[1]} ${params[2]} ${params[3]}")
                val scDate = date?.let { outputFormat.format(it) }

                if (scDate != null) {
                    sResult = scDate
                }
            } catch (e: Exception) {

                try {
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN)
                    val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                    val date = inputFormat.parse(promotionStartDt)
                    val scDate = date?.let { outputFormat.format(it) }

                    if (scDate != null) {
                        sResult = scDate
                    }
                } catch (e: Exception) {
                    try {
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
                        val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                        val date = inputFormat.parse(promotionStartDt)
                        val scDate = date?.let { outputFormat.format(it) }

                        if (scDate != null) {
                            sResult = scDate
                        }
                    } catch (e: Exception) {

                        try {
                            val inputFormat = SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
                            val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                            val date = inputFormat.parse(promotionStartDt)
                            val scDate = date?.let { outputFormat.format(it) }

                            if (scDate != null) {
                                sResult = scDate
                            }
                        } catch (e: Exception) {
                            // Do nothing
                        }
                    }
                }
            }
        }

        // Each parse failure above is caught, so this line runs on every normal return and the
        // trace started at the top is closed.
        performanceMonitoringRepository.stopTrace("DisplayItemCellUseCase#convertPublishStartDateFormat")
        return sResult
    }

    /** Queued, running or waiting for Wi-Fi or a retry: the cell shows the download in progress. */
    private fun DownloadState.isDownloading(): Boolean =
        this == DownloadState.WAIT || this == DownloadState.DOWNLOAD || this == DownloadState.WIFI_WAIT || this == DownloadState.RETRY

    private fun DownloadState.isError(): Boolean = isFailed()
}
