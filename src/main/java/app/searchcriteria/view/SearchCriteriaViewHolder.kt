/*
 * Common base that lets one RecyclerView adapter create and bind every search criteria row type.
 */
package app.searchcriteria.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SearchCriteriaViewHolder(view: View): RecyclerView.ViewHolder(view)
