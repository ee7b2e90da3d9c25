/*
 * Builds a title detail cell for one item from its license list and its read-end position result.
 * Each label and button is tagged with the title detail tabs it appears on. The unpurchased and
 * all tabs get the price, sale and title-detail button elements, while the reading and downloaded
 * tabs get the license labels and the item button. A license type resolved from the item's
 * unlimited dates, together with the lock state and the member status, decides whether reading
 * status and page progress are shown.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellReadPage
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.model.LockStatus
import app.util.CalendarUtil
import app.constant.ReadingStatus
import titledetail.TitleDetailTab

/**
 * Combine title detail entities and map them to tab-specific cell elements, including reading state and action buttons.
 */
internal class TitleItemCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val itemEntity: ItemEntity,
	private val titleEntity: TitleEntity?,
	private val hasButton: Boolean,
	private val params: Map<String, String>,
) : (Pair<List<LicenseEntity?>, Result<ReadEndPosEntity?>>) -> ItemCellViewModel {

	override fun invoke(value: Pair<List<LicenseEntity?>, Result<ReadEndPosEntity?>>): ItemCellViewModel {
		val (licenses, readEnd) = value
		// Left price, right price and the sale label.
		val labels = useCase.itemLabels(
			entity = itemEntity,
			title = titleEntity,
		)

		// These three elements appear only on the UN_PURCHASED and ALL tabs.
		val leftTopLabel = ItemCellElement.LeftPlaneText(
			value = labels.first,
			titleDetailTabList = listOf(TitleDetailTab.UN_PURCHASED, TitleDetailTab.ALL),
		)
		val leftBottomLabel = ItemCellElement.RightPlaneText(
			value = labels.second,
			titleDetailTabList = listOf(TitleDetailTab.UN_PURCHASED, TitleDetailTab.ALL),
		)
		val time = ItemCellElement.LeftLabelText(
			value = labels.third,
			titleDetailTabList = listOf(TitleDetailTab.UN_PURCHASED, TitleDetailTab.ALL),
		)
		// The licence labels: the free or plan label, and the remaining-time label.
		val compositeLabels = useCase.itemLicenseLabels(
			item = itemEntity,
			title = titleEntity,
		)
		// The second license label goes into the plane-text slot and the first into the time slot.
		// Both appear only on the READING and DOWNLOADED tabs.
		val selectedLabels = ItemCellElement.LeftPlaneText(
			value = compositeLabels.second,
			titleDetailTabList = listOf(TitleDetailTab.READING, TitleDetailTab.DOWNLOADED),
		)
		val selectedLabelTime = ItemCellElement.LeftLabelText(
			value = compositeLabels.first,
			titleDetailTabList = listOf(TitleDetailTab.READING, TitleDetailTab.DOWNLOADED),
		)
		val buttonTypes = if (hasButton) {
			// Only the first license drives both buttons, so licenses must hold at least one entry
			// whenever hasButton is true.
			val license = licenses.first()
			// The unpurchased and all tabs offer the title detail's button (buy, wish or read);
			// the reading and downloaded tabs the item's own read or download button.
			val primary = useCase.titleItemButtonType(
				item = itemEntity,
				title = titleEntity,
				license = license,
			)
			val secondary = useCase.itemButtonType(
				item = itemEntity,
				title = titleEntity,
				license = license,
			)
			primary to secondary
		} else {
			// Without buttons, both tab groups get Empty and the use case is never asked.
			ItemCellButtonType.Empty() to ItemCellButtonType.Empty()
		}
		val leftButton = ItemCellElement.Button(
			value = buttonTypes.first,
			titleDetailTabList = listOf(TitleDetailTab.UN_PURCHASED, TitleDetailTab.ALL)
		)
		val rightButton = ItemCellElement.Button(
			value = buttonTypes.second,
			titleDetailTabList = listOf(TitleDetailTab.READING, TitleDetailTab.DOWNLOADED)
		)
		// mistake is true only when a title exists and its magazine category id is non-empty.
		val mistake = (titleEntity?.magazineCategoryId?.length ?: 0) > 0
		// Missing or unparseable dates fall back to Long.MAX_VALUE for the start and 0 for the end
		// and play end. With no dates at all, the start therefore lies after both end values.
		val unlimitedFrom = CalendarUtil.parseDateString(
			itemEntity.unlimitedFrom.orEmpty(),
		)?.timeInMillis ?: Long.MAX_VALUE
		val unlimitedTo = CalendarUtil.parseDateString(
			itemEntity.unlimitedTo.orEmpty()
		)?.timeInMillis ?: 0L
		val playable = CalendarUtil.parseDateString(
			itemEntity.unlimitedPlayEndAt.orEmpty(),
		)?.timeInMillis ?: 0L
		val licenseType = useCase.displayCellUseCase.resolveLicenseType(
			isMagazineCategoryIdExists = mistake,
			unlimitedFrom = unlimitedFrom,
			unlimitedTo = unlimitedTo,
			unlimitedPlayEndAt = playable,
			filePath = null,
		)
		val lockState = useCase.getLockStatusUseCase.getLockStatus()
		// The item is hidden only when the lock status is Lock and the title's privateFlg is 1.
		// With no title, it is never hidden.
		val hidden = lockState == LockStatus.Lock && titleEntity?.privateFlg == 1
		val available = useCase.displayCellUseCase.isAvailableForMember(
			memberStatus = useCase.displayCellUseCase.getMemberStatus(),
			unPurchasedFlg = itemEntity.unPurchaseFlg,
			itemLicenseType = itemEntity.licenseType,
			licenseType = licenseType,
		)
		val readingStatus: ReadingStatus?
		val readable: ItemCellReadPage
		// Reading status and progress are filled in only when the item is not hidden and is
		// available for the member.
		if (!hidden && available) {
			readingStatus = useCase.readStatus(itemEntity.readType)
			// A failed read-end lookup is treated like a missing record: every value falls to 0,
			// which leads to Empty.
			val progress = readEnd.getOrNull()
			val maxPage = progress?.totalPage ?: 0
			val currentPage = progress?.readPage ?: 0
			val percent = progress?.readPercent ?: 0
			// Progress is shown only while reading and with a non-zero total page count. For
			// example, totalPage 200 and readPage 50 give PageCount(200, 50), while totalPage 0
			// gives Empty.
			readable = if (
				readingStatus == ReadingStatus.READING &&
				maxPage != 0
			) {
				// A total page count of exactly 99999 switches to percent display, so readPercent
				// 40 gives Percent(40).
				if (maxPage == 99999) {
					ItemCellReadPage.Percent(percent)
				} else {
					ItemCellReadPage.PageCount(maxPage, currentPage)
				}
			} else {
				ItemCellReadPage.Empty()
			}
		} else {
			// hidden or not readable: no reading status or page
			readingStatus = null
			readable = ItemCellReadPage.Empty()
		}
		return ItemCellViewModel.factory.createTitleDetail(
			imgUrl = itemEntity.thumbnailFileUri.orEmpty(),
			title = itemEntity.contentsName.orEmpty(),
			itemId = itemEntity.aid?.let(::AId),
			titleId = itemEntity.itemId?.toLong()?.let(::ItemId),
			topLabel = leftTopLabel,
			bottomLabel = leftBottomLabel,
			label = time,
			selectedLabel = selectedLabels,
			selectedTimeLabel = selectedLabelTime,
			button = leftButton,
			selectedButton = rightButton,
			readingStatus = readingStatus,
			readPage = readable,
			allImpParams = params,
		)
	}
}
