/*
 * View holder for a criteria row that contains its own nested RecyclerView, viewRecyclerSub. The
 * presenter drives it through setters. Edit mode swaps the action arrow for a checkbox and changes
 * the nested list's top margin. Skeleton mode shows placeholder styling, and setTouchBlocked can
 * make the nested list swallow touches. bindClickListeners attaches the row's callbacks and
 * clearListeners removes them, so a reused holder need not keep callbacks for its previous model.
 */
package savedsearch.adapter

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.SavedSearchCriteriaItemBinding
import app.ui.startBlinking
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel

class SavedSearchCriteriaDetailViewHolder(
    private val binding: SavedSearchCriteriaItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first setTouchBlocked call; after that it holds the interceptor attached to
     * viewRecyclerSub.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null

    /**
     * Leaving edit mode only hides the checkbox and does not reset its checked state. The top
     * margin follows the same flag.
     */
    fun setSelectionMode(isEditMode: Boolean, isSelected: Boolean) {
        if (isEditMode) {
            binding.imageActionArrow.visibility = View.GONE
            binding.checkedImageExistsCheck.isChecked = isSelected
            binding.checkedImageExistsCheck.visibility = View.VISIBLE
        } else {
            binding.imageActionArrow.visibility = View.VISIBLE
            binding.checkedImageExistsCheck.visibility = View.GONE
        }
        setTopMargin(isEditMode)
    }

    fun setTopMargin(isEditMode: Boolean) {
        val params = binding.viewRecyclerSub.layoutParams as ViewGroup.MarginLayoutParams
        if (isEditMode) {
            params.setMargins(
                params.leftMargin,
                itemView.context.resources.getDimensionPixelSize(R.dimen.saved_search_criteria_edit_top_margin),
                params.rightMargin,
                params.bottomMargin
            )
        } else {
            params.setMargins(
                params.leftMargin,
                itemView.context.resources.getDimensionPixelSize(R.dimen.garrano_saved_search_criteria_recycler_top_margin),
                params.rightMargin,
                params.bottomMargin
            )
        }
        // The margin is changed on the existing params object. Assigning it back and requesting
        // layout makes the nested list lay out again with the new margin.
        binding.viewRecyclerSub.layoutParams = params
        binding.viewRecyclerSub.requestLayout()
    }

    fun setActionVisible(visible: Boolean) {
        if (visible) {
            binding.savedSearchCriteriaListClone.visibility = View.VISIBLE
        } else {
            binding.savedSearchCriteriaListClone.visibility = View.GONE
        }
    }

    fun setSkeletonVisible(visible: Boolean) {
        if (visible) {
            binding.savedSearchCriteriaList.visibility = View.GONE
            binding.savedSearchCriteriaListNone.visibility = View.VISIBLE
        } else {
            binding.savedSearchCriteriaList.visibility = View.VISIBLE
            binding.savedSearchCriteriaListNone.visibility = View.GONE
        }
    }

    fun setTouchBlocked(isBlocked: Boolean) {
        // Swap out the previous interceptor so only one is attached at a time.
        touchListener?.let(binding.viewRecyclerSub::removeOnItemTouchListener)
        // A listener is attached even when isBlocked is false. It then returns false from
        // onInterceptTouchEvent, and touches pass through to the rows.
        val listener = TouchInterceptor(isBlocked)
        touchListener = listener
        binding.viewRecyclerSub.addOnItemTouchListener(listener)
    }

    fun bindCriteriaName(name: String) {
        itemView.findViewById<TextView>(R.id.criteria).text = name
    }

    fun clearListeners() {
        binding.savedSearchCriteriaListClone.setOnClickListener(null)
        itemView.setOnClickListener(null)
    }

    fun bindClickListeners(viewModel: SavedSearchCriteriaItemViewModel, presenter: SavedSearchCriteriaListPresenter) {
        binding.savedSearchCriteriaListClone.setOnClickListener { toggleSelection(viewModel, presenter, it) }
        itemView.setOnClickListener { openCriteria(presenter, viewModel, it) }
    }

    /**
     * Both branches clear the text. In skeleton mode holderSwitch chooses between starting the
     * blink, which is the default, and stopping it. Leaving skeleton mode always stops the
     * animation and restores the normal width.
     */
    fun bindSkeleton(isSkeleton: Boolean, holderSwitch: Boolean = true) {
        val context = itemView.context
        if (isSkeleton) {
            binding.criteria.background = ContextCompat.getDrawable(context, R.drawable.title_skeleton_background)
            binding.criteria.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.garrano_saved_search_criteria_skeleton_criteria_width)
            binding.criteria.text = ""
            if (holderSwitch) {
                binding.criteria.startBlinking()
            } else {
                binding.criteria.clearAnimation()
            }
            binding.imageActionArrow.visibility = View.GONE
            binding.imageActionArrowSkeleton.visibility = View.VISIBLE
        } else {
            binding.criteria.background = null
            binding.criteria.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.garrano_saved_search_criteria_criteria_width)
            binding.criteria.text = ""
            binding.imageActionArrow.visibility = View.VISIBLE
            binding.imageActionArrowSkeleton.visibility = View.GONE
            binding.criteria.clearAnimation()
        }
    }

    /**
     * The model's flag is flipped first. The presenter then refreshes the list, recounts checked
     * rows and sends the edit-check event, in that order.
     */
    private fun toggleSelection(model: SavedSearchCriteriaItemViewModel, presenter: SavedSearchCriteriaListPresenter, view: View) {
        model.isSelected = !model.isSelected
        presenter.updateFragmentList()
        presenter.updateCheckedCount()
        presenter.sendEditCheckEvent()
    }

    /**
     * Outside edit mode a tap opens the criteria and sends the header event. In edit mode, or when
     * the model has no searchCriteria, the tap does nothing.
     */
    private fun openCriteria(presenter: SavedSearchCriteriaListPresenter, model: SavedSearchCriteriaItemViewModel, view: View) {
        if (!presenter.isEditMode()) {
            model.searchCriteria?.let {
                presenter.onCriteriaClick(it)
                presenter.sendHeaderEvent()
            }
        }
    }

    /** Drops every touch while [blockFlag] is true. */
    private class TouchInterceptor(
        private val blockFlag: Boolean
    ) : RecyclerView.OnItemTouchListener {
        /**
         * Returning true makes the RecyclerView hand the gesture to onTouchEvent, which ignores
         * it, so neither the rows nor scrolling receive the touch.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = blockFlag
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
    }
}
