/*
 * Maps one library item, with its licenses, last read position and title, into the reading-list
 * cell. Fixed inputs (the item, the deadline notice and the shared map) come in through the
 * constructor, while the Triple given to invoke carries the data loaded for each call. invoke
 * derives labels, a license type from the unlimited-period dates, member availability, the
 * progress text and the button, then assembles them into one ItemCellViewModel.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellReadPage
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.util.CalendarUtil
import app.constant.ReadingStatus
class ReadingItemCellMapper(
    private val dicuc: DisplayItemCellUseCase,
    private val itemEntity: Entities.ItemEntity,
    private val map: MutableMap<String, String>,
    private val readingDeadline: Entities.ReadingDeadlineNoticeEntity
) : (Triple<List<Entities.LicenseEntity>, Result<Entities.ReadEndPosEntity>, Entities.TitleEntity?>) -> ItemCellViewModel {

    override fun invoke(triple: Triple<List<Entities.LicenseEntity>, Result<Entities.ReadEndPosEntity>, Entities.TitleEntity?>): ItemCellViewModel {
        val licenseList = triple.first
        val readEndPos = triple.second
        val title = triple.third

        // The labels also put the time the remaining-time label counts to into map.
        val labels =
            dicuc.itemLicenseLabels(
                itemEntity,
                title,
                map
            )
        val rentalLabel = labels.first
        val workClassificationLabel = labels.second

        // True only when title exists and its magazineCategoryId is non-null and non-empty; a
        // missing title counts as not comic.
        val isComicCategory = title?.magazineCategoryId?.isNotEmpty() == true
        // Unparsed dates take defaults that fall on the far side of any real time: a missing start
        // becomes Long.MAX_VALUE, and a missing end or play end becomes 0.
        val unlimitedFrom = CalendarUtil.parseDateString(itemEntity.unlimitedFrom ?: "")
            ?.timeInMillis ?: Long.MAX_VALUE
        val unlimitedTo = CalendarUtil.parseDateString(itemEntity.unlimitedTo ?: "")
            ?.timeInMillis ?: 0L
        val unlimitedPlayEndAt = CalendarUtil.parseDateString(itemEntity.unlimitedPlayEndAt ?: "")
            ?.timeInMillis ?: 0L
        val displayCellUseCase = dicuc.displayCellUseCase
        val licenseType = displayCellUseCase.resolveLicenseType(
            isComicCategory,
            unlimitedFrom,
            unlimitedTo,
            unlimitedPlayEndAt,
            itemEntity.filePath
        )

        val isContentAvailable = displayCellUseCase.isAvailableForMember(
            displayCellUseCase.getMemberStatus(),
            itemEntity.unPurchaseFlg,
            itemEntity.licenseType,
            licenseType
        )

        // Both branches take the status from readType. Only available content can show progress
        // text, so unavailable content always gets Empty.
        val (readingStatus: ReadingStatus, readTextType: ItemCellReadPage) = if (isContentAvailable) {
            val status =
                dicuc.readStatus(itemEntity.readType)
            // A failed Result becomes null here, every page value falls to 0, and a total of 0
            // yields Empty. Example: READING with totalPage 200 and readPage 50 gives
            // PageCount(200, 50).
            val readEndPosition: Entities.ReadEndPosEntity? = readEndPos.getOrNull()
            val totalPageValue = readEndPosition?.totalPage ?: 0
            val currentPageValue = readEndPosition?.readPage ?: 0
            val readPercentValue = readEndPosition?.readPercent ?: 0

            val readTextValue = if (status == ReadingStatus.READING && totalPageValue != 0) {
                // A total page count of 99999 means progress is shown as a percentage
                if (totalPageValue == 99999) {
                    ItemCellReadPage.Percent(readPercentValue)
                } else {
                    ItemCellReadPage.PageCount(totalPageValue, currentPageValue)
                }
            } else {
                ItemCellReadPage.Empty()
            }
            status to readTextValue
        } else {
            dicuc.readStatus(itemEntity.readType) to
                    ItemCellReadPage.Empty()
        }

        // An empty licenseList passes null as the license.
        val buttonType = dicuc.itemButtonType(
            itemEntity,
            title,
            licenseList.firstOrNull()
        )

        // As with isOneShot below, only the exact value 1 counts as true; null or any other value
        // gives false.
        val isNewContent = readingDeadline.isNew == 1

        return ItemCellViewModel.createInfoIxriVex(
            thumbnailUrl = itemEntity.thumbnailFileUri ?: "",
            name = itemEntity.contentsName ?: "",
            aId = itemEntity.aid?.let(::AId),
            itemId = itemEntity.itemId?.toLong()?.let(::ItemId),
            isOneShot = itemEntity.privateFlg == 1,
            rentalLabel = rentalLabel,
            workClassificationLabel = workClassificationLabel,
            button = buttonType,
            readingStatus = readingStatus,
            readText = readTextType,
            isNewContent = isNewContent,
            supportedFileFormatMap = map
        )
    }
}
