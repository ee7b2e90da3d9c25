/*
 * Turns one browser status entry, with its stored item, optional title and the license from the
 * incoming pair, into a timeline cell. The browser entry supplies the title, time badge, time
 * label, timestamp, visibility and timeline entry. The button is chosen from the browser, item,
 * title and license together.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.model.BrowserStatus
import app.util.DateUtils

/**
 * Convert a browser status entry and its license into a timeline cell.
 */
internal class ShelfItemCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val browser: BrowserStatus,
	private val itemEntity: ItemEntity,
	private val titleEntity: TitleEntity?,
	private val position: Int,
	private val context: Context,
	private val params: Map<String, String>,
) : (Pair<LicenseEntity?, Int>) -> ItemCellViewModel {

	override fun invoke(value: Pair<LicenseEntity?, Int>): ItemCellViewModel {
		// Only the license is taken from the pair and its Int is discarded. The constructor's
		// position is what gets passed on as totalReadTime.
		val (license, _) = value
		val labels = useCase.getBrowserLabels(
			browser = browser,
			totalReadTime = position,
			context = context,
		)
		// An entry whose visibility is Private is marked onlyMe, and its read time is converted to
		// a Unix timestamp for the cell.
		return ItemCellViewModel.factory.createTimeline(
			title = useCase.getBrowserTitle(browser),
			timeBadge = labels.first,
			itemId = AId(browser.aid),
			onItemClicked = null,
			onlyMe = browser.visibility == BrowserStatus.Visibility.Private,
			buttonType = useCase.getBrowserButtonType(
				browser = browser,
				item = itemEntity,
				title = titleEntity,
				license = license,
			),
			timeLabel = labels.second,
			timestamp = DateUtils.toUnixTimeChecked(browser.readTime),
			allImpParams = params,
			timelineEntry = browser.timelineEntry,
		)
	}
}
