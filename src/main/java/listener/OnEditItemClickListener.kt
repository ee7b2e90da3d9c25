package listener

import app.shelf.model.SerializableMarker

/**
 * A tap on a row of the title list edit. The row's view model is handed over as it was bound.
 */
interface OnEditItemClickListener {
    fun onEditItemClick(editViewModel: SerializableMarker)
}
