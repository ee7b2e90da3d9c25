/*
 * Tags each cell with the section given at construction and the count 1, as ((section, cell), 1),
 * the result shape ChunkedSyncSubscriber splits into cell pair and number.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel

class CellPairMapper(private val section: SectionItemViewModel) : (TitleCellViewModel) -> Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> {
    override fun invoke(cell: TitleCellViewModel): Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> = Pair(Pair(section, cell), 1)
}
