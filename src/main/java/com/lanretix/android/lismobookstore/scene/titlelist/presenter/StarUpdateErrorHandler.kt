/*
 * Handles a failed star update by logging the error and setting newStarValue on the model. It also
 * sets that value on the first matching-collectionId cell in every section, then redraws the whole
 * list.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.util.LogUtils
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

class StarUpdateErrorHandler(
    private val model: TitleCellViewModel,
    private val newStarValue: Boolean,
    private val presenter: TitleListPresenter
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
        model.updateStar(newStarValue)

        presenter.titleItemMap
            .forEach { entry ->
                entry.value.find { it.collectionId == model.collectionId }?.apply {
                    // Only the first Button element is checked, and if its type is not Star,
                    // nothing in that cell changes.
                    elements
                        .filterIsInstance<TitleCellElement.Button>()
                        .firstOrNull()
                        ?.type
                        ?.let { it as? TitleCellButtonType.Star }
                        ?.isStar = newStarValue
                }
            }

        presenter.view.notifyListChanged()
    }
}
