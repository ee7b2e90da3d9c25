package app.titlelist.adapter

import app.viewmodel.TitleItemViewModel

interface SectionListener {
    /**
     * Receives the selected item's view model.
     */
    fun onSelected(titleIndex: TitleItemViewModel)
}
