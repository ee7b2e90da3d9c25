/*
 * Shows the saved search criteria list and switches it between a normal mode and an edit mode
 * where entries are checked and deleted, with the presenter holding the list data and selection.
 * The view binding is created once and reused across view recreation, so listeners and state set
 * in onCreateView persist while the scroll listener is added and removed per view lifecycle. Mode
 * changes go through showNormalHeader or showEditMode: each sets the editMode and normalMode
 * flags, restyles the header and bottom bar, resubmits the list and rebinds every row. The flags
 * also drive the screen id, the title and whether login is required.
 */
package com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.view

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView
import com.lanretix.android.lismobookstore.scene.component.HeaderView
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaDetailItemViewModel
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import app.binding.SavedSearchCriteriaBinding
import app.model.SearchCriteria
import app.model2.SearchCriteriaId
import app.ui.smoothScrollTo
import app.usecase.AnalyticsEvent
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.util.DisplayUtils
import savedsearch.adapter.SavedSearchCriteriaAdapter
import app.dialog.DialogAction
import java.math.BigDecimal

/**
 * Receives dialog button results, such as from the delete confirmation dialog, and forwards them
 * to the presenter.
 */
class SavedSearchCriteriaListFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    /**
     * Kept across onDestroyView and reused by onCreateView, so it stays null only until the first
     * inflation.
     */
    private var binding: SavedSearchCriteriaBinding? = null
    private var editMode = false
    private var searchCriteriaId: SearchCriteriaId? = null
    
    /**
     * Built on first access, which calls requireContext, so it must first be touched while the
     * fragment is attached.
     */
    private val presenter: SavedSearchCriteriaListPresenter by lazy {
        SavedSearchCriteriaListPresenter(
            requireContext(),
            this,
            MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            ),
            FirebaseEventParameterRepositoryImpl(this)
        )
    }

    companion object {
        /**
         * The id is stored only when non-null; onCreateView reads it back on first inflation and
         * otherwise leaves searchCriteriaId null.
         */
        fun newInstance(searchCriteriaId: SearchCriteriaId?): SavedSearchCriteriaListFragment {
            return SavedSearchCriteriaListFragment().apply {
                arguments = Bundle().apply {
                    if (searchCriteriaId != null) {
                        putSerializable("SEARCH_CRITERIA_ID", searchCriteriaId)
                    }
                }
            }
        }
    }

    fun setSearchCriteriaId(id: SearchCriteriaId?) {
        this.searchCriteriaId = id
    }

    fun getSearchCriteriaId(): SearchCriteriaId? = searchCriteriaId

    /**
     * Does nothing before the view is inflated, because binding is still null.
     */
    fun setHeaderEnabled(enabled: Boolean) {
        binding?.headerView?.setButtonsEnabled(enabled)
    }
    
    /**
     * Added in onViewCreated and removed in onDestroyView, so a reused RecyclerView never holds
     * this listener twice.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Report a drag that starts while the list is not at the top
            if (recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                presenter.logScrollVerticalEvent()
            }
        }
    }

    /**
     * Truncates toward zero, so with density 2.75, 21dp gives 57.75 and returns 57 px.
     */
    fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp.toFloat() * density).toInt()
    }
    fun getScreenWidth(): Int {
        // Falls back to 0 when the real display size is unavailable.
        return DisplayUtils.getRealSize(activity)?.x ?: 0
    }

    /**
     * Read by the layout manager's canScrollVertically, so it gates user scrolling of the list.
     */
    private var selecting = false
    /**
     * True outside edit mode; returned by isLoginRequired.
     */
    private var normalMode = true

    /**
     * first is the maximum scroll rate and second whether it was sent.
     */
    fun getMaxScrollState(): Pair<BigDecimal, Boolean> = getScrollState()

    /**
     * Restores a maximum scroll rate and its sent flag through the base class's restoreScrollRate.
     */
    fun setMaxScrollState(max: BigDecimal, isSent: Boolean) {
        restoreScrollRate(max, isSent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The first inflation configures the list and header; a later call only reuses the
        // existing root.
        if (binding == null) {
            binding = SavedSearchCriteriaBinding.inflate(inflater, container, false)
            binding?.viewRecycler?.layoutManager =
                object : LinearLayoutManager(requireContext()) {
                    /**
                     * Vertical scrolling is only allowed while selecting.
                     */
                    override fun canScrollVertically(): Boolean {
                        return selecting
                    }

                    override fun supportsPredictiveItemAnimations(): Boolean {
                        return false
                    }
                }
            // The presenter is the adapter's source, so row events reach the same presenter that
            // owns selection.
            binding?.viewRecycler?.adapter = SavedSearchCriteriaAdapter(presenter)
            (binding?.viewRecycler?.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
            // Disabling change animations keeps full rebinds from refreshData from cross-fading
            // each row.
            binding?.viewRecycler?.addItemDecoration(SavedSearchCriteriaItemDecoration.create(requireContext()))

            binding?.headerView?.setFirebaseEventEnable(false)
            // The first handler leaves edit mode and turns header Firebase events off; the second
            // runs only outside edit mode, entering it, sending the edit event and turning them
            // on.
            binding?.headerView?.setOnClickListener({
                presenter.exitEditMode()
                binding?.headerView?.setFirebaseEventEnable(false)
            }, {
                if (!isEditMode()) {
                    presenter.enterEditMode()
                    presenter.sendEditEvent()
                    binding?.headerView?.setFirebaseEventEnable(true)
                }
            })
            binding?.headerView?.updateButtons()
            // Posted so FPS measurement starts only after the current pass has attached the view.
            binding?.root?.post {
                startFpsMeasurement(binding?.viewRecycler, MeasureFpsUseCase.FpsMeasureType.SCROLL_SAVE_SEARCH)
            }
            
            // Capture arguments
            arguments?.let { args ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // API 33 and later use the typed overload; older releases cast the untyped
                    // result, which yields null on a type mismatch.
                    searchCriteriaId = args.getSerializable("SEARCH_CRITERIA_ID", SearchCriteriaId::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    searchCriteriaId = args.getSerializable("SEARCH_CRITERIA_ID") as? SearchCriteriaId
                }
            }
        } else {
            // A reused root may still belong to the old container, and a view can have only one
            // parent, so it is detached before being returned.
            if (binding?.root?.parent is ViewGroup) {
                (binding?.root?.parent as? ViewGroup)?.removeView(binding?.root)
            }
        }
        return binding?.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, while binding and adapter stay alive for the next
        // onCreateView.
        presenter.disposeAll()
        binding?.viewRecycler?.removeOnScrollListener(scrollListener)
    }

    override fun onPause() {
        super.onPause()
        // Hands the presenter's current selection back to it before the fragment leaves the
        // foreground.
        presenter.restoreSelectedItems(presenter.getSelectedItems())
        presenter.updateTipsFlag(false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list first, then applies the current mode to the presenter.
        presenter.loadSavedCriteria()
        presenter.onEditModeChanged(editMode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveEditModeState(outState, editMode)
    }

    override fun onStop() {
        super.onStop()
        presenter.hideEditBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any saved state decides the starting mode, overriding the field, and the matching show
        // method then sets the header and bottom bar.
        editMode = presenter.restoreEditMode(savedInstanceState)
        if (!editMode) {
            showNormalHeader()
        } else {
            showEditMode()
        }

        // The bottom area is tied to the list before the first scroll callbacks can arrive.
        binding?.viewRecycler?.let { recyclerView ->
            binding?.viewBottomArea?.attachToRecyclerView(recyclerView)
        }
        
        presenter.refreshShelf()
        
        binding?.root?.post {
            observeScroll(binding?.viewRecycler)
        }
        binding?.viewRecycler?.addOnScrollListener(scrollListener)
    }

    /**
     * Sets the normal-mode flags, shows the activity's search header, hides the bottom bar,
     * restores the edit button text and the arrow icon, and drops the extra bottom list padding.
     */
    fun showNormalHeader() {
        editMode = false
        normalMode = true
        super.onResume()
        (activity as ShelfActivity).findViewById<HeaderSearchView>(R.id.header_search).visibility = View.VISIBLE
        binding?.viewBottomArea?.visibility = View.GONE
        binding?.headerView?.findViewById<TextView>(R.id.right_button)?.text = resources.getString(R.string.saved_search_criteria_edit_button)
        binding?.headerView?.findViewById<TextView>(R.id.right_button)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        binding?.headerView?.findViewById<TextView>(R.id.right_button)?.setPadding(dpToPx(21), 0, dpToPx(21), 0)
        
        binding?.headerView?.findViewById<ImageView>(R.id.left_button)?.visibility = View.INVISIBLE
        binding?.headerView?.findViewById<ImageView>(R.id.left_button)?.setImageResource(R.drawable.left_arrow_path_2045)
        binding?.viewRecycler?.setPadding(0, dpToPx(25), 0, 0)
        updateTitle()
        setBottomBarVisible(true)
        binding?.viewBottomArea?.setOnClickListener(null)
        // editCache is null before the first call, so the first normal-mode display always submits
        // the list.
        if (editCache == null || editCache == true) {
            submitCriteriaList(presenter.getSavedNewsList())
        }
        editCache = !editMode
        refreshData()
    }

    /**
     * Hides the activity's search header, shows the delete bar, swaps the left button to a close
     * icon and adds 60dp bottom padding so the last rows clear the bar.
     */
    fun showEditMode() {
        editMode = true
        normalMode = false
        super.onResume()
        (activity as ShelfActivity).findViewById<View>(R.id.header_search).visibility = View.GONE
        binding?.viewBottomArea?.visibility = View.VISIBLE
        // 平板的时候进行特殊处理
        if(resources.getBoolean(R.bool.is_tablet) && resources.getBoolean(R.bool.is_land)) {
            // Tablet in landscape gets a bar three quarters of the screen wide, so a 1600 px
            // screen gives 1200 px; other devices use full width.
            val realSizeWidth = (getScreenWidth() * 0.75).toInt()
            binding?.viewBottomArea?.layoutParams?.width = realSizeWidth
            // 平板显示特殊状态背景
            binding?.viewBottomBackground?.setBackgroundResource(R.drawable.saved_search_edit_bottom_area_background)
        } else {
            binding?.viewBottomArea?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // 手机显示默认背景
            binding?.viewBottomBackground?.setBackgroundResource(R.color.common_default_color)
        }
        binding?.headerView?.findViewById<TextView>(R.id.right_button)?.text = ""
        binding?.headerView?.findViewById<TextView>(R.id.right_button)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        binding?.headerView?.findViewById<View>(R.id.left_button)?.visibility = View.VISIBLE
        binding?.headerView?.setLeftButtonImageResource(R.drawable.close_group_2109)
        binding?.viewRecycler?.setPadding(0, dpToPx(25), 0, dpToPx(60))

        updateTitle()
        setBottomBarVisible(false)
        binding?.viewBottomArea?.setOnClickListener {
            onDeleteClick(it)
        }
        // Unlike showNormalHeader, the list is resubmitted on every entry to edit mode.
        submitCriteriaList(presenter.getSavedNewsList())
        refreshData()
    }

    /**
     * The dialog opens only while at least one item is checked, but the delete event is sent on
     * every tap.
     */
    private fun onDeleteClick(view: View) {
        if (presenter.getCheckCount() > 0) {
            showDialog(DialogComponent.create("N0013"))
        }
        presenter.sendEditDeleteEvent()
    }

    /**
     * Leaves the current mode alone when already editing, so repeated calls do not restyle or
     * resubmit.
     */
    fun enterEditModeIfNeeded() {
        if (!editMode) {
            showEditMode()
        }
    }

    /**
     * Colors change only while attached (context non-null); a count above zero uses the selected
     * color, zero the inactive color.
     */
    fun updateSelectedCount(selectedCount: Int) {
        val context=this.context;
        if(context!=null){
            if (selectedCount > 0) {
                binding?.textSelectedCount?.setTextColor(ContextCompat.getColor(context,R.color.saved_search_criteria_edit_bottom_text_selected_color))
                binding?.textSelectedDelete?.setTextColor(ContextCompat.getColor(context,R.color.saved_search_criteria_edit_bottom_text_selected_color))
            } else {
                binding?.textSelectedCount?.setTextColor(ContextCompat.getColor(context, R.color.common_inactive_text_color))
                binding?.textSelectedDelete?.setTextColor(ContextCompat.getColor(context,R.color.common_inactive_text_color))
            }
        }
        // The count is formatted into the string resource, so 3 fills its placeholder with 3, and
        // the text updates whenever binding exists.
        binding?.textSelectedCount?.let { it.text = String.format(it.context.getString(R.string.saved_search_criteria_edit_selected_count_text), selectedCount) }
    }

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun getPageName(): String = "SavedSearchCriteriaListFragment"

    /**
     * Edit mode reports that login is not required.
     */
    override fun isLoginRequired(): Boolean {
        return normalMode
    }

    fun returnToShelf() {
        (activity as? ShelfActivity)?.showProgressAsync()
    }

    fun hideShelfProgress() {
        (activity as? ShelfActivity)?.hideProgressAsync()
    }

    /**
     * Needs the view bound; the plain cast fails when binding is null.
     */
    fun updateTitle() {
        (binding?.headerView as HeaderView).setTitle(if (editMode) resources.getString(
            R.string.saved_search_criteria_edit_title) else resources.getString(R.string.saved_search_criteria_title))
    }

    override fun getDefaultScreenId(): String {
        // The screen id follows the current mode, so it changes with every mode switch.
        return if (editMode) "1030210017" else "1030210015"
    }

    /**
     * Written only at the end of showNormalHeader.
     */
    private var editCache: Boolean? = null

    fun submitCriteriaList(criteriaList: List<SavedSearchCriteriaItemViewModel>) {
        // Returns silently when the view or adapter is not set up yet.
        val adapter =
            binding?.viewRecycler?.adapter as? SavedSearchCriteriaAdapter ?: return

        // Submit copies so the adapter receives new item instances
        val newList = criteriaList.map { source ->
            source.copy()
        }
        adapter.submitList(newList)
    }

    /**
     * Rebinds every row, so rows whose view models compare equal still take the current mode.
     */
    private fun refreshData() {
        binding?.viewRecycler?.adapter?.notifyDataSetChanged()
    }

    /**
     * 削除確認ダイアログ. Like the delete button, it is shown only while some criteria are checked.
     */
    fun showConfirmDialog() {
        if (presenter.getCheckCount() > 0) {
            showDialog(DialogComponent.create("N0013"))
        }
    }

    /**
     * Reflects the flag set by setSelecting, which also controls whether the list scrolls.
     */
    fun isSelecting() = selecting

    fun isEditMode() = editMode

    /**
     * Only the request code, action type and data are passed on; which button was pressed is not
     * forwarded.
     */
    override fun onDialogButtonClick(
        which: DialogComponent.DialogButton,
        isLeftButton: Boolean,
        requestCode: Int,
        type: DialogAction?,
        data: Bundle?
    ) {
        presenter.onDialogResult(requestCode, type, data)
    }

    override fun isFullScreen(): Boolean = true

    override fun isStatusBarTransparent(): Boolean = true

    override fun isNavigationBarVisible(): Boolean = false

    override fun onPageStart() {
        // 先尝试滚动列表到顶部，已在顶部则执行默认处理
        val recyclerView = binding?.viewRecycler
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            recyclerView.smoothScrollTo()
        } else {
            popBackStack()
        }
    }

    /**
     * Nothing opens when the view model has no collection id.
     */
    fun openCollectionDetail(viewModel: SavedSearchCriteriaDetailItemViewModel) {
        val collectionId = viewModel.collectionId ?: return
        // The detail opens in a bottom sheet, flagged as a store search.
        val detailFragment = TitleDetailFragment.newInstance(collectionId.value, isSearchStore = true)
        showBottomSheetDialog(detailFragment)
    }

    fun openSearchResult(criteria: SearchCriteria) {
        val fragment = SearchResultFragment.newInstance(criteria)
        showFragment(fragment, true)
    }

    /**
     * Offset 0 aligns the item's top with the list's top edge; the cast always succeeds because
     * onCreateView installs a LinearLayoutManager.
     */
    fun scrollToPosition(position: Int) {
        (binding?.viewRecycler?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    fun trackScreen(screenId: String) {
        // Sent under the given id rather than getEventScreenId(), which follows the current mode.
        activity?.let { FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl).sendScreenName(it, screenId, getPageName()) }
    }

    fun exitEditMode() {
        presenter.exitEditMode()
    }
    
    /**
     * Only stores the flag; the layout manager reads it on the next scroll attempt.
     */
    fun setSelecting(selecting: Boolean) {
        this.selecting = selecting
    }
    
    /**
     * Writes into the activity's search header, so it does nothing when that view or the activity
     * is missing.
     */
    fun setSearchQuery(text: String) {
        activity?.findViewById<HeaderSearchView>(R.id.header_search)?.setEditableSearchText(text)
    }
}
