/*
 * Wraps a cell as ((sectionItem, cell), 1), with the section item fixed at construction. This
 * matches the element type of the Single list in SectionUpdateHandler's input.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel

internal class WrapWithPositionOneAlt(
  val sectionItem: SectionItemViewModel
) : (TitleCellViewModel) -> Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> {
  override fun invoke(cell: TitleCellViewModel): Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int> {
    return Pair(
      Pair(sectionItem, cell),
      1
    )
  }
}
