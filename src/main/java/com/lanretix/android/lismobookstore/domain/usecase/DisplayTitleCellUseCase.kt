/*
 * Builds TitleCellViewModel instances for title grid cells from four kinds of input: a collection
 * response, local title rows, local search results and store search hits. Each public builder
 * returns a Single wrapped by the tracer's monitorSingle. Local fields are read with null-safe
 * defaults. Category names, the not-purchased flag and labels come from CategoryRepository,
 * CheckContainsNotPurchasedItemUseCase and DisplayCellUseCase. Store hits go through
 * loadCategories and then one of two label resolvers, which fill the left and right label slots. A
 * companion Moshi adapter serializes lists of the built view models and registers each polymorphic
 * element, label and button subtype.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.kotlin.Singles
import app.repository.CategoryRepository
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.StarDao
import app.usecase.DisplayCellUseCase

/**
 * Keeps no mutable state of its own, so the builders depend only on their arguments and the
 * injected repositories.
 */
class DisplayTitleCellUseCase(
    val displayCellUseCase: DisplayCellUseCase,
    private val sqlStarRepository: StarDao,
    private val categoryRepository: CategoryRepository,
    val itemRepository: ItemRepository,
    private val checkContainsNotPurchasedItemUseCase: CheckContainsNotPurchasedItemUseCase,
) {
    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself rather than a
     * constructor argument, so it cannot be replaced through the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Builds a followed-series cell from a collection response; isFollow is always true and
     * followList is passed through unchanged.
     */
    fun createCollectionCell(response: GetCollectionResponse, followList: Map<String, String>?): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            // Only the first item of the collection supplies the thumbnail, collection id and
            // authors, while the series name comes from the collection itself. With no items, each
            // of those falls back to an empty string or an empty list.
            val item = response.collectionInfo?.itemInfo?.firstOrNull()

            Single.just(
                TitleCellViewModel.createEditFollow(
                    url = item?.contentInfo?.thumbnailFileUri ?: "",
                    seriesName = response.collectionInfo?.collectionName ?: "",
                    collectionId = CollectionId(item?.collectionInfo?.collectionId ?: ""),
                    authorName = item?.contentInfo?.authors?.mapNotNull { author -> author.authorName } ?: listOf(),
                    isFollow = true,
                    map = followList,
                ),
            )
        }

    /**
     * Builds the editable title-list cell from a local title row; isChecked defaults to false and
     * followList to null when callers omit them.
     */
    fun createSimpleTitleCell(
        title: Entities.SimpleTitleEntity,
        isChecked: Boolean = false,
        followList: Map<String, String>? = null,
    ): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            // Everything is computed synchronously from the entity, so the Single succeeds at
            // once. Flags are exact integer matches: privateFlg 1 locks the cell, and any other
            // value or null leaves it unlocked. A purchaseItemCount of "12" gives 12 books, while
            // null or "12a" gives 0. An isUnlimitedExpired of 2 counts as expired, but 0 or null
            // does not. Because split gets no delimiters, the whole author string becomes one list
            // entry.
            Single.just(
                TitleCellViewModel.createEditTitleList(
                    url = title.thumbnailFileUri ?: "",
                    seriesName = title.titleName ?: "",
                    collectionId = CollectionId(title.collectionId ?: ""),
                    authorName = title.author?.split(*charArrayOf()) ?: listOf(),
                    booksCount = title.purchaseItemCount?.toIntOrNull() ?: 0,
                    isLocked = title.privateFlg == 1,
                    isExpired = title.hasExpiredItem == 1,
                    isUnlimitedExpired = (title.isUnlimitedExpired ?: 0) > 0,
                    isChecked = isChecked,
                    map = followList,
                ),
            )
        }

    /**
     * Builds a search-shelf cell for a local search result, which needs two asynchronous lookups
     * before the view model can be made.
     */
    fun createSearchResultCell(
        title: Entities.SearchResultTitleEntity,
        followList: Map<String, String>? = null,
    ): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            // A categoryId of "7" becomes listOf(7); null or a non-numeric value gives an empty
            // list, which is still passed to queryCategoryList.
            val categoryIdList = title.categoryId?.toIntOrNull()?.let { listOf(it) } ?: listOf()
            // zip waits for both the category query and the not-purchased check, and if either
            // fails, the cell's Single fails too. existsUnPurchased is true only when the second
            // component of the check's result is YES. completedFlg is compared here as the string
            // "1", whereas store hits use the integer isCompleted.
            Singles.zip(
                this.categoryRepository.queryCategoryList(categoryIdList),
                this.checkContainsNotPurchasedItemUseCase.execute(CollectionId(title.collectionId ?: "")),
            )
                .map { (categoryList, containsResult) ->
                    TitleCellViewModel.createSearchShelf(
                        url = title.thumbnailFileUri ?: "",
                        seriesName = title.titleName ?: "",
                        collectionId = CollectionId(title.collectionId ?: ""),
                        authorName = title.author?.split(*charArrayOf()) ?: listOf(),
                        isLocked = title.privateFlg == 1,
                        existsUnPurchased = containsResult.second == CheckContainsNotPurchasedItemUseCase.Result.YES,
                        leftLabelText = this.toLabelType(title.completedFlg == "1"),
                        category = categoryList.firstOrNull()?.name ?: "",
                        map = followList,
                    )
                }
        }

    /**
     * Builds a store search cell that shows only free-price and completion labels; the category
     * comes from the hit's assortTag.
     */
    fun createHitsCell(
        response: GetSearchResponse.Hits,
        followList: Map<String, String>? = null,
    ): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            // Labels are resolved inside map, so they are computed only after the category lookup
            // succeeds. Authors are split on "|", so "A|B" gives two names.
            this.loadCategories(response.assortTag)
                .map {
                    val labelList = this.resolveFreeLabels(response)
                    TitleCellViewModel.createSearchStoreFree(
                        url = response.imgUrl ?: "",
                        seriesName = response.title ?: "",
                        collectionId = CollectionId(response.id ?: ""),
                        authorName = response.author?.split("|") ?: listOf(),
                        leftLabelText = labelList.first,
                        rightLabelText = labelList.second,
                        category = it.firstOrNull()?.name ?: "",
                        map = followList,
                    )
                }
        }

    /**
     * Same flow as createHitsCell, but it uses the full license, free and sale label resolution
     * and the createSearchStore variant.
     */
    fun createHitsAlternateCell(response: GetSearchResponse.Hits, followList: Map<String, String>?): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            this.loadCategories(response.assortTag)
                .map {
                    val labelList = this.resolveLabels(response)
                    TitleCellViewModel.createSearchStore(
                        url = response.imgUrl ?: "",
                        seriesName = response.title ?: "",
                        collectionId = CollectionId(response.id ?: ""),
                        authorName = response.author?.split("|") ?: listOf(),
                        leftLabelText = labelList.first,
                        rightLabelText = labelList.second,
                        category = it.firstOrNull()?.name ?: "",
                        map = followList,
                    )
                }
        }

    /**
     * Builds a non-editable title-list cell whose star state is read from the local star store.
     */
    fun createStarredTitleCell(title: Entities.SimpleTitleEntity, followList: Map<String, String>?): Single<TitleCellViewModel> =
        this.performanceMonitoringRepository.monitorSingle("") {
            // Single.create runs the star lookup on subscription, and an exception thrown there is
            // emitted as an error that onErrorReturn handles. isShowStar is true only when both
            // isAvailableForViewing and isInPlayablePeriod equal 1. The fallback forces isShowStar
            // and isUnlimitedExpired to false but calls existAddedStar again, so if that second
            // call also throws, the Single still fails.
            Single.create { e: SingleEmitter<TitleCellViewModel> ->
                e.onSuccess(
                    TitleCellViewModel.createTitleList(
                        url = title.thumbnailFileUri ?: "",
                        seriesName = title.titleName ?: "",
                        collectionId = CollectionId(title.collectionId ?: ""),
                        authorName = title.author?.split(*charArrayOf()) ?: listOf(),
                        booksCount = title.purchaseItemCount?.toIntOrNull() ?: 0,
                        isLocked = title.privateFlg == 1,
                        isExpired = title.hasExpiredItem == 1,
                        isStar = this.sqlStarRepository.existAddedStar(title.collectionId ?: ""),
                        isShowStar = title.isAvailableForViewing == 1 && title.isInPlayablePeriod == 1,
                        isUnlimitedExpired = (title.isUnlimitedExpired ?: 0) > 0,
                        map = followList,
                    ),
                )
            }.onErrorReturn {
                // On failure the cell is still built, without reservation and remaining-days flags
                TitleCellViewModel.createTitleList(
                    url = title.thumbnailFileUri ?: "",
                    seriesName = title.titleName ?: "",
                    collectionId = CollectionId(title.collectionId ?: ""),
                    authorName = title.author?.split(*charArrayOf()) ?: listOf(),
                    booksCount = title.purchaseItemCount?.toIntOrNull() ?: 0,
                    isLocked = title.privateFlg == 1,
                    isExpired = title.hasExpiredItem == 1,
                    isStar = this.sqlStarRepository.existAddedStar(title.collectionId ?: ""),
                    isShowStar = false,
                    isUnlimitedExpired = false,
                    map = followList,
                )
            }
        }

    /**
     * Maps a completion flag to Complete or Empty; every label resolver uses it, so the completion
     * label lands in whichever slot the other labels leave free.
     */
    private fun toLabelType(isComplete: Boolean): TitleCellLabelType =
        if (isComplete) TitleCellLabelType.Complete() else TitleCellLabelType.Empty()

    /**
     * Returns the left and right labels as a pair. For example, a hit with a free label and
     * isCompleted 1 gives (free, Complete), while one with no free label gives (Complete, Empty),
     * moving the completion label to the left slot.
     */
    private fun resolveFreeLabels(hits: GetSearchResponse.Hits): Pair<TitleCellLabelType, TitleCellLabelType> {
        // Prices are parsed with toIntOrNull, so a missing or non-numeric priceMax or priceMin
        // reaches getFreeTypeLabel as null.
        val freeLabel = this.displayCellUseCase.getFreeTypeLabel(hits.download?.priceMax?.toIntOrNull(), hits.download?.priceMin?.toIntOrNull())
        return if (freeLabel != null) {
            Pair(freeLabel, this.toLabelType(hits.isCompleted == 1))
        } else {
            Pair(this.toLabelType(hits.isCompleted == 1), TitleCellLabelType.Empty())
        }
    }

    /**
     * Picks the left label from three candidates and puts the completion label on the right. When
     * no candidate applies, the completion label moves left and the right slot is Empty.
     */
    private fun resolveLabels(hits: GetSearchResponse.Hits): Pair<TitleCellLabelType, TitleCellLabelType> {
        // All three candidates are requested from DisplayCellUseCase before the choice is made, so
        // each getter runs for every hit even when an earlier one wins.
        val licenseLabel = this.displayCellUseCase.getTitleLicenseLabel(
            this.displayCellUseCase.getMemberStatus(),
            hits.download?.yomihoudaiFlg,
            hits.download?.st,
            when (hits.magazinePlanFlag) {
                // The nullable Boolean magazinePlanFlag is passed on as the string flag "1" or
                // "0", and null stays null.
                true -> "1"
                false -> "0"
                null -> null
            },
            hits.download?.yomihoudaiStartDt,
            hits.download?.yomihoudaiEndDt,
        )
        val freeLabel = this.displayCellUseCase.getFreeTypeLabel(hits.download?.priceMax?.toIntOrNull(), hits.download?.priceMin?.toIntOrNull())
        val saleLabel = this.displayCellUseCase.getSaleTypeLabel(
            hits.download?.isPromotion,
            hits.promotionPrice,
            hits.normalPrice,
            hits.download?.priceMax?.toIntOrNull(),
        )
        // License label wins over free label, free over sale
        return when {
            licenseLabel != null -> Pair(licenseLabel, this.toLabelType(hits.isCompleted == 1))
            freeLabel != null -> Pair(freeLabel, this.toLabelType(hits.isCompleted == 1))
            saleLabel != null -> Pair(saleLabel, this.toLabelType(hits.isCompleted == 1))
            else -> Pair(this.toLabelType(hits.isCompleted == 1), TitleCellLabelType.Empty())
        }
    }

    /**
     * Resolves the hit's assortTag to a category id and then loads that category; callers use only
     * the first entry's name, or an empty string when the list is empty.
     */
    private fun loadCategories(assortTag: String?): Single<List<Category>> =
        Single
            .create { e: SingleEmitter<CategoryId> ->
                // Unknown assort tags fall back to category id -1
                e
                    .onSuccess(this.categoryRepository.queryCategory(assortTag ?: "") ?: CategoryId(-1))
            }.flatMap {
                // queryCategory runs synchronously on subscription, with a null tag queried as an
                // empty string. Its result, including the -1 fallback, is always looked up as a
                // one-element list, and a failure in either step fails the caller's cell.
                this.categoryRepository.queryCategoryList(listOf(it.value))
            }

    /**
     * Wrapper that gives Moshi a concrete root type for a list of cell view models;
     * generateAdapter asks Moshi's code generator to create its adapter.
     */
    @JsonClass(generateAdapter = true)
    data class ViewModelList(val models: List<TitleCellViewModel>)

    companion object {
        /**
         * Built once, when the companion is first accessed. Each PolymorphicJsonAdapterFactory
         * writes a type field named after the base type, such as "TitleCellLabelType": "Sale", and
         * needs that label to read the object back. A subclass not registered here fails when
         * encoded, and an unknown label fails when decoded, so new element, label or button
         * subtypes must be added to these lists.
         */
        val viewModelListAdapter: JsonAdapter<ViewModelList> =
            Moshi.Builder().add(
                PolymorphicJsonAdapterFactory.of(
                    TitleCellElement::class.java,
                    "TitleCellElement",
                )
                    .withSubtype(TitleCellElement.LockIcon::class.java, "LockIcon")
                    .withSubtype(TitleCellElement.BooksCount::class.java, "BooksCount")
                    .withSubtype(TitleCellElement.NotPurchased::class.java, "NotPurchased")
                    .withSubtype(TitleCellElement.Expired::class.java, "Expired")
                    .withSubtype(TitleCellElement.LeftLabelText::class.java, "LeftLabelText")
                    .withSubtype(TitleCellElement.RightLabelText::class.java, "RightLabelText")
                    .withSubtype(TitleCellElement.Category::class.java, "Category")
                    .withSubtype(TitleCellElement.Button::class.java, "Button"),
            )
                .add(
                    PolymorphicJsonAdapterFactory.of(
                        TitleCellLabelType::class.java,
                        "TitleCellLabelType",
                    )
                        .withSubtype(TitleCellLabelType.Sale::class.java, "Sale")
                        .withSubtype(TitleCellLabelType.Free::class.java, "Free")
                        .withSubtype(TitleCellLabelType.License::class.java, "License")
                        .withSubtype(TitleCellLabelType.Complete::class.java, "Complete")
                        .withSubtype(TitleCellLabelType.Empty::class.java, "Empty"),
                )
                .add(
                    PolymorphicJsonAdapterFactory.of(
                        TitleCellButtonType::class.java,
                        "TitleCellButtonType",
                    )
                        .withSubtype(TitleCellButtonType.Star::class.java, "Star")
                        .withSubtype(TitleCellButtonType.Follow::class.java, "Follow")
                        .withSubtype(TitleCellButtonType.Check::class.java, "Check"),
                )
                .build()
                .adapter(ViewModelList::class.java)
    }
}
