package viewmodel

import java.io.Serializable

/**
 * 続巻一覧で表示中のタブ. position is the tab's index in the pager, categoryId the category it
 * shows (0 for the "all" tab). Saved with the screen's state, hence Serializable.
 */
class CurrentViewModel(
    var position: Int = 0,
    var categoryId: Int = 0
) : Serializable
