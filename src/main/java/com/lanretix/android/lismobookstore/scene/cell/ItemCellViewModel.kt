package com.lanretix.android.lismobookstore.scene.cell

import app.constant.ReadingStatus
import app.model.BrowserStatus
import app.model.DownloadItem
import app.type.CellSource
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellReadPage
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.squareup.moshi.JsonClass
import enums.ItemNameOmission

/**
 * 作品(アイテム)セルの内容。
 *
 * screen is where the cell is shown; elements are the parts the cell draws (labels, buttons,
 * ranking, reading state ...), and ItemCellViewHolder draws each kind it finds. map carries the
 * file formats the item is offered in, and the marks a screen puts on a cell.
 */
@JsonClass(generateAdapter = true)
open class ItemCellViewModel(
    val screen: CellSource,
    val imageUrl: String,
    val itemName: String,
    val itemNameOmission: ItemNameOmission,
    val contentId: AId?,
    val itemId: ItemId?,
    val elements: List<ItemCellElement>,
    map: Map<String, String>,
    val readOnBrowserStatus: BrowserStatus.ReadOnBrowserStatus? = null,
) {
    /** A copy of the given map, so a screen can put its marks (e.g. "measure_fps") on the cell. */
    val map: MutableMap<String, String> = map.toMutableMap()

    /** The item's aid; contentId under the name the screens use. */
    val aId: AId? get() = contentId

    /** The marks a screen puts on the cell (collection id, "measure_fps" ...): map under a second name. */
    val extras: MutableMap<String, String> get() = map

    /** The cell's Button element, if it has one. */
    private val buttonElement: ItemCellElement.Button?
        get() = elements.firstOrNull { it is ItemCellElement.Button } as? ItemCellElement.Button

    /**
     * The download state its Download button shows; NORMAL when the button is no Download button.
     * Setting a state other than NORMAL turns the button into a Download button.
     */
    var downloadState: DownloadItem.DownloadState
        get() = (buttonElement?.value as? ItemCellButtonType.Download)?.value ?: DownloadItem.DownloadState.NORMAL
        set(state) {
            val button = buttonElement ?: return
            val download = button.value as? ItemCellButtonType.Download
            if (download != null) {
                download.value = state
            } else if (state != DownloadItem.DownloadState.NORMAL) {
                button.value = ItemCellButtonType.Download(state)
            }
        }

    /** The progress (percent) its Download button shows; 0 when the button is no Download button. */
    var downloadProgress: Int
        get() = (buttonElement?.value as? ItemCellButtonType.Download)?.progressRate ?: 0
        set(rate) {
            (buttonElement?.value as? ItemCellButtonType.Download)?.progressRate = rate
        }

    /** The button the cell shows (its Button element's value); null when the cell has no Button element. */
    var button: ItemCellButtonType?
        get() = buttonElement?.value
        set(type) {
            if (type != null) buttonElement?.value = type
        }

    /**
     * Whether its heart (wish list) button is on; false when the button is no heart. Its setter
     * has its own JVM name, since setHeart(Boolean) below already takes setHeart.
     */
    var heart: Boolean
        get() = when (val type = buttonElement?.value) {
            is ItemCellButtonType.Heart -> type.isWish
            is ItemCellButtonType.ExpiredHeart -> type.isWish
            else -> false
        }
        @JvmName("setHeartOn")
        set(isWish) {
            when (val type = buttonElement?.value) {
                is ItemCellButtonType.Heart -> type.isWish = isWish
                is ItemCellButtonType.ExpiredHeart -> type.isWish = isWish
                else -> {}
            }
        }

    /** The button the cell shows (its Button element's value); null when the cell has no button. */
    var buttonType: ItemCellButtonType?
        get() = buttonElement?.value
        set(type) {
            if (type != null) buttonElement?.value = type
        }

    /** Whether its heart button is on (the item is in the wishlist); false when it has no heart. */
    var isWishlisted: Boolean
        get() = when (val button = buttonElement?.value) {
            is ItemCellButtonType.Heart -> button.isWish
            is ItemCellButtonType.ExpiredHeart -> button.isWish
            else -> false
        }
        set(wished) {
            when (val button = buttonElement?.value) {
                is ItemCellButtonType.Heart -> button.isWish = wished
                is ItemCellButtonType.ExpiredHeart -> button.isWish = wished
                else -> {}
            }
        }

    /** Whether the cell shows the unread mark (its UnRead element). */
    var isUnread: Boolean
        get() = elements.any { it is ItemCellElement.UnRead && it.isUnRead }
        set(unread) {
            elements.filterIsInstance<ItemCellElement.UnRead>().forEach { it.isUnRead = unread }
        }

    /**
     * Sets whether the item is in the wishlist, on the cell's Heart or ExpiredHeart button. A cell
     * without a heart button is left as it is.
     */
    fun setHeart(isWish: Boolean) {
        when (val button = buttonType) {
            is ItemCellButtonType.Heart -> button.isWish = isWish
            is ItemCellButtonType.ExpiredHeart -> button.isWish = isWish
            else -> Unit
        }
    }

    /** A cell that stands in while the row loads; animation makes it blink. */
    class Placeholder(screen: CellSource, val animation: Boolean) :
        ItemCellViewModel(screen, "", "", ItemNameOmission.MAX_TWO_OMISSION_END, null, null, emptyList(), emptyMap()) {
        companion object {
            fun create(screen: CellSource, animation: Boolean): ItemCellViewModel = Placeholder(screen, animation)
        }
    }

    /**
     * The cells the use case mappers build by named arguments (ItemCellViewModel.factory.createX).
     * onItemClicked is taken for the callers' sake: a cell carries no click action, the screens
     * handle clicks through their listeners. allImpParams (the impression parameters) go into map.
     */
    object Factory {
        fun createRecommendRanking(
            imgUrl: String, title: String, itemId: AId?, onItemClicked: (() -> Unit)?,
            topLabel: ItemCellLabelType, bottomLabel: ItemCellLabelType, rank: Int,
            buttonType: ItemCellButtonType, allImpParams: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.RECOMMEND_RANKING, imgUrl, title, ItemNameOmission.MAX_TWO_OMISSION_END, itemId, null,
            labels(topLabel, bottomLabel) + listOf(ItemCellElement.Ranking(rank), ItemCellElement.Button(buttonType)),
            allImpParams,
        )

        fun createRecommendUnlimited(
            imgUrl: String, title: String, itemId: AId?, onItemClicked: (() -> Unit)?,
            topLabel: ItemCellLabelType, bottomLabel: ItemCellLabelType,
            buttonType: ItemCellButtonType, allImpParams: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.RECOMMEND_UNLIMITED, imgUrl, title, ItemNameOmission.MAX_TWO_OMISSION_END, itemId, null,
            labels(topLabel, bottomLabel) + ItemCellElement.Button(buttonType),
            allImpParams,
        )

        fun createRecommendSale(
            imgUrl: String, title: String, itemId: AId?, onItemClicked: (() -> Unit)?,
            topLabel: ItemCellLabelType, oldPrice: ItemCellLabelType.Price, newPrice: ItemCellLabelType.Price,
            rate: Int, buttonType: ItemCellButtonType, allImpParams: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.RECOMMEND_SALE, imgUrl, title, ItemNameOmission.MAX_TWO_OMISSION_END, itemId, null,
            listOf(
                ItemCellElement.TopPlaneText(topLabel),
                ItemCellElement.LeftPlaneText(oldPrice),
                ItemCellElement.RightPlaneText(newPrice),
                ItemCellElement.BalloonDiscountRate(rate),
                ItemCellElement.Button(buttonType),
            ),
            allImpParams,
        )

        /** 閲覧・ダウンロード履歴のセル。onlyMe (a private entry) shows the lock icon. */
        fun createTimeline(
            title: String, timeBadge: ItemCellLabelType, itemId: AId?, onItemClicked: (() -> Unit)?,
            onlyMe: Boolean, buttonType: ItemCellButtonType, timeLabel: ItemCellLabelType, timestamp: Int,
            allImpParams: Map<String, String>, timelineEntry: String?,
        ) = ItemCellViewModel(
            CellSource.TIMELINE, "", title, ItemNameOmission.MAX_TWO_OMISSION_END, itemId, null,
            labels(timeBadge, timeLabel) + listOfNotNull(
                ItemCellElement.LockIcon(onlyMe),
                ItemCellElement.EventDatetime(timestamp.toLong()),
                timelineEntry?.let { ItemCellElement.TimelineDetail(it) },
                ItemCellElement.Button(buttonType),
            ),
            allImpParams,
        )

        /**
         * 作品詳細の巻セル. The elements come built, each with the tabs it shows on; readingStatus
         * and readPage are shown on every tab.
         */
        fun createTitleDetail(
            imgUrl: String, title: String, itemId: AId?, titleId: ItemId?,
            topLabel: ItemCellElement, bottomLabel: ItemCellElement, label: ItemCellElement,
            selectedLabel: ItemCellElement, selectedTimeLabel: ItemCellElement,
            button: ItemCellElement, selectedButton: ItemCellElement,
            readingStatus: ReadingStatus?, readPage: ItemCellReadPage, allImpParams: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.TITLE_DETAIL, imgUrl, title, ItemNameOmission.MAX_TWO_OMISSION_END, itemId, titleId,
            listOf(
                topLabel, bottomLabel, label, selectedLabel, selectedTimeLabel, button, selectedButton,
                ItemCellElement.ItemReadingStatus(readingStatus),
                ItemCellElement.PageCount(readPage),
            ),
            allImpParams,
        )
    }

    companion object {
        /** The factory of the cells the use case mappers build. */
        val factory: Factory get() = Factory

        private fun labels(left: ItemCellLabelType, right: ItemCellLabelType) = listOf(
            ItemCellElement.LeftLabelText(left),
            ItemCellElement.RightLabelText(right),
        )

        fun createItemDetail(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            description: String, isRemoveButtonVisible: Boolean, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.TITLE_DETAIL, thumbnailUrl, name, ItemNameOmission.MAX_TWO_OMISSION_END, aId, itemId,
            listOfNotNull(
                ItemCellElement.Description(description),
                if (isRemoveButtonVisible) ItemCellElement.Button(ItemCellButtonType.Empty()) else null,
            ),
            supportedFileFormatMap,
        )

        fun createInfoIxriVex(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?, isOneShot: Boolean,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType,
            button: ItemCellButtonType, readingStatus: ReadingStatus?, readText: ItemCellReadPage,
            isNewContent: Boolean, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.INFO_NEAR_PLAY_END, thumbnailUrl, name,
            if (isOneShot) ItemNameOmission.MAX_TWO_OMISSION_END else ItemNameOmission.MAX_TWO_OMISSION_MIDDLE,
            aId, itemId,
            labels(rentalLabel, workClassificationLabel) + listOf(
                ItemCellElement.Button(button),
                ItemCellElement.ItemReadingStatus(readingStatus),
                ItemCellElement.PageCount(readText),
                ItemCellElement.UnRead(isNewContent),
            ),
            supportedFileFormatMap,
        )

        fun createInfoSale(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?, isOneShot: Boolean,
            saleLabel: ItemCellLabelType, price: ItemCellLabelType.Price, discountedPrice: ItemCellLabelType.Price,
            saleRate: Int, isNew: Boolean, isBrowserOnlyItem: Boolean, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.INFO_SALE, thumbnailUrl, name,
            if (isOneShot) ItemNameOmission.MAX_TWO_OMISSION_END else ItemNameOmission.MAX_TWO_OMISSION_MIDDLE,
            aId, itemId,
            listOf(
                ItemCellElement.TopPlaneText(saleLabel),
                ItemCellElement.LeftPlaneText(price),
                ItemCellElement.RightPlaneText(discountedPrice),
                ItemCellElement.BalloonDiscountRate(saleRate),
                ItemCellElement.UnRead(isNew),
                ItemCellElement.Button(if (isBrowserOnlyItem) ItemCellButtonType.ReadExternal() else ItemCellButtonType.Read()),
            ),
            supportedFileFormatMap,
        )

        fun createAddWishList(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType, unlimitedLabel: ItemCellLabelType,
            isBrowserOnlyItem: Boolean, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.WISH_LIST, thumbnailUrl, name, ItemNameOmission.MAX_TWO_OMISSION_END, aId, itemId,
            labels(rentalLabel, workClassificationLabel) + listOf(
                ItemCellElement.TopPlaneText(unlimitedLabel),
                ItemCellElement.Selected(false),
            ),
            supportedFileFormatMap,
            if (isBrowserOnlyItem) BrowserStatus.ReadOnBrowserStatus.values().last() else null,
        )

        private fun recommendCell(
            screen: CellSource, thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            screen, thumbnailUrl, name, ItemNameOmission.MAX_TWO_OMISSION_END, aId, itemId,
            labels(rentalLabel, workClassificationLabel) + ItemCellElement.Button(button),
            supportedFileFormatMap,
        )

        fun createRecommendForYou(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = recommendCell(CellSource.RECOMMEND_FOR_YOU, thumbnailUrl, name, aId, itemId, rentalLabel, workClassificationLabel, button, supportedFileFormatMap)

        fun createRecommendFree(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = recommendCell(CellSource.RECOMMEND_FREE, thumbnailUrl, name, aId, itemId, rentalLabel, workClassificationLabel, button, supportedFileFormatMap)

        fun createReadFinished(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            rentalLabel: ItemCellLabelType, workClassificationLabel: ItemCellLabelType,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = recommendCell(CellSource.READ_FINISHED, thumbnailUrl, name, aId, itemId, rentalLabel, workClassificationLabel, button, supportedFileFormatMap)

        fun createRecommendFreeRanking(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            leftLabel: ItemCellLabelType, rightLabel: ItemCellLabelType, rank: Int,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            CellSource.RECOMMEND_FREE_RANKING, thumbnailUrl, name, ItemNameOmission.MAX_TWO_OMISSION_END, aId, itemId,
            labels(leftLabel, rightLabel) + listOf(ItemCellElement.Ranking(rank), ItemCellElement.Button(button)),
            supportedFileFormatMap,
        )

        private fun nextVolumeCell(
            screen: CellSource, thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?,
            authors: List<String>, leftLabel: ItemCellLabelType, rightLabel: ItemCellLabelType,
            distribution: String, button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = ItemCellViewModel(
            screen, thumbnailUrl, name, ItemNameOmission.MAX_TWO_OMISSION_END, aId, itemId,
            labels(leftLabel, rightLabel) + listOf(
                ItemCellElement.AuthorName(authors),
                ItemCellElement.Distribution(distribution),
                ItemCellElement.Button(button),
            ),
            supportedFileFormatMap,
        )

        fun createNextVolumeForYou(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?, authors: List<String>,
            leftLabel: ItemCellLabelType, rightLabel: ItemCellLabelType, distribution: String,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = nextVolumeCell(CellSource.NEXT_VOLUME_FOR_YOU, thumbnailUrl, name, aId, itemId, authors, leftLabel, rightLabel, distribution, button, supportedFileFormatMap)

        fun createNextVolumeFollow(
            thumbnailUrl: String, name: String, aId: AId?, itemId: ItemId?, authors: List<String>,
            leftLabel: ItemCellLabelType, rightLabel: ItemCellLabelType, distribution: String,
            button: ItemCellButtonType, supportedFileFormatMap: Map<String, String>,
        ) = nextVolumeCell(CellSource.NEXT_VOLUME_FOLLOW, thumbnailUrl, name, aId, itemId, authors, leftLabel, rightLabel, distribution, button, supportedFileFormatMap)
    }
}
