/*
 * Concrete row holder that adds nothing to its base and binds no data.
 */
package app.searchcriteria.view

import android.view.View

class EmptySearchCriteriaViewHolder(view: View) : SearchCriteriaViewHolder(view)
