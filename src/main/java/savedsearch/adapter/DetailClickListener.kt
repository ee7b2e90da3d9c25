/*
 * Click handler for a detail row that can be passed wherever a (View) -> Unit is expected; invoke
 * delegates to onClick, which forwards the row's model to the presenter only outside edit mode.
 */
package savedsearch.adapter

import android.view.View
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaDetailItemViewModel

class DetailClickListener(
    private val presenter: SavedSearchCriteriaListPresenter,
    private val model: SavedSearchCriteriaDetailItemViewModel
) : (View) -> Unit {
    override fun invoke(view: View) = onClick(view)

    fun onClick(view: View) {
        if (!presenter.isEditMode()) {
            presenter.onDetailClick(model)
        }
    }
}
