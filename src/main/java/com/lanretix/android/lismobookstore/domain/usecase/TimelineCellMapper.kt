package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.type.CellSource
import enums.ItemNameOmission
import models.TimelineEntity

/**
 * Convert a timeline row and the license of its item into a timeline cell. The event text
 * (purchased, reading, announce ...) goes to the detail line and the book's title to the name;
 * announce rows carry the title inside the event text and show the bundled announce image.
 */
internal class TimelineCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val timeline: TimelineEntity,
	private val item: ItemEntity?,
	private val title: TitleEntity?,
	private val groupingCount: Int,
	private val context: Context,
	private val params: Map<String, String>?,
) : (Pair<LicenseEntity?, Int>) -> ItemCellViewModel {

	override fun invoke(value: Pair<LicenseEntity?, Int>): ItemCellViewModel {
		// Only the license is used; the count of licenses plays no part in the cell.
		val (license, _) = value
		val (eventText, name) = useCase.timelineLabels(timeline, groupingCount, context)
		return ItemCellViewModel(
			CellSource.TIMELINE,
			useCase.timelineImageUrl(timeline),
			name,
			ItemNameOmission.MAX_TWO_OMISSION_END,
			item?.aid?.let(::AId),
			item?.itemId?.let { ItemId(it.toLong()) },
			listOf(
				ItemCellElement.TimelineDetail(eventText),
				ItemCellElement.Button(useCase.timelineButtonType(timeline, item, title, license)),
			),
			params ?: emptyMap(),
		)
	}
}
