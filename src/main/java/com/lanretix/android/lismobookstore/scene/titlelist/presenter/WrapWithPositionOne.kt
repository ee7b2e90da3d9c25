/*
 * Pairs each cell with the fixed section item and the constant 1. This gives the element shape of
 * the Single list that SectionUpdateHandler receives.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel

internal class WrapWithPositionOne(
  val sectionItem: SectionItemViewModel
) : (TitleCellViewModel) -> Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> {
  override fun invoke(cell: TitleCellViewModel): Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> {
    return Pair(
      Pair(sectionItem, cell),
      1
    )
  }
}
