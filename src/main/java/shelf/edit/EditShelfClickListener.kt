package shelf.edit

import app.shelf.item.EditShelfItemViewModel

/**
 * Clicks in the shelf list edit: the create-shelf row and a shelf's setting button.
 */
interface EditShelfClickListener {
    fun onCreateShelfClick()
    fun onEditShelfClick(viewModel: EditShelfItemViewModel)
}
