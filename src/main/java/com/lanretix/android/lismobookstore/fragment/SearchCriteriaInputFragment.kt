/*
 * Runs the search-criteria input screen, in which SearchCriteriaInputPresenter creates the view
 * binding and drives the RecyclerView while the fragment passes on lifecycle and header callbacks.
 * Deleting a row is a two-step flow: showDeleteDialog remembers the row index and opens a
 * confirmation dialog. The answer arrives either through the "request_key_book_dialog" fragment
 * result or through onDialogButtonClick. Each route deletes at the remembered index and then
 * clears it. A coach-mark overlay is sized from the activity's drawer layout and resource
 * dimensions and handed to ShelfActivity. coachMarkTarget remembers which mark is showing, for
 * hasCoachMark, resume and saved state.
 */
package com.lanretix.android.lismobookstore.fragment

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.SearchCriteriaInputBinding
import app.dialog.DialogAction
import app.model.SearchCriteria
import app.model.SearchCriteriaKind
import app.ui.smoothScrollToDefault
import app.usecase.AnalyticsEvent
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView
import com.lanretix.android.lismobookstore.scene.searchCriteriaInput.presenter.SearchCriteriaInputPresenter
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import scene.search.model.SelectTabTarget

class SearchCriteriaInputFragment :
    BaseFragment(),
    DialogComponent.ButtonActionListener,
    CoachMarkView.CoachMarkListener {

    /***************************************************************************************************************************************************************************
     *
     * Constant Values
     *
     **************************************************************************************************************************************************************************/
    companion object
    {
        // Key under which the tab's ordinal is passed to onCreate.
        private const val EXTRA_KEY_INPUT_SELECT_TAB_TARGET = "extra_key_input_select_tab_target"

        /**
         * インスタンス取得
         *
         * @param selectTabTarget タブ
         */
        fun newInstance(selectTabTarget: SelectTabTarget = SelectTabTarget.LEFT) =
            SearchCriteriaInputFragment().apply {
                // The tab is stored as its enum ordinal and turned back into a SelectTabTarget by
                // fromOrdinal in onCreate.
                arguments = Bundle().apply {
                    val selectTab: Int = selectTabTarget.ordinal
                    putInt(EXTRA_KEY_INPUT_SELECT_TAB_TARGET, selectTab)
                }
            }
    }

    /***************************************************************************************************************************************************************************
     *
     * Variables
     *
     **************************************************************************************************************************************************************************/
    var binding: SearchCriteriaInputBinding? = null
        /**
         * Set only by onCreateView and onDestroyView; other classes can read it.
         */
        private set
    /**
     * Passes this fragment both as the presenter's view and as the sender of analytics event
     * parameters.
     */
    val presenter by lazy {
        SearchCriteriaInputPresenter(
            ui = this,
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                preferenceRepository = PreferenceRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            recyclerScrollTracker = RecyclerScrollTracker(
                analyticsUseCase = AnalyticsEvent(
                    analyticsRepository = AnalyticsRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                )
            ),
            eventParameters = FirebaseEventParameterRepositoryImpl(
                eventSender = this
            )
        )
    }

    /***************************************************************************************************************************************************************************
     *
     * Lifecycle Methods
     *
     **************************************************************************************************************************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to ordinal 0 when the key is absent. When the fragment has no arguments at all,
        // fromOrdinal receives null.
        val selectTabTarget = SelectTabTarget.fromOrdinal(
            arguments?.getInt(EXTRA_KEY_INPUT_SELECT_TAB_TARGET, 0)
        )
        // Runs before createView, so the presenter has its tab and restored state before it builds
        // the layout.
        presenter.initialize(savedInstanceState, selectTabTarget)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The presenter inflates the binding; a null binding makes this method return no view.
        val binding = presenter.createView(inflater, container, savedInstanceState)
        this.binding = binding
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before the binding is cleared, because it reads the RecyclerView from the binding.
        presenter.unbindRecycler(binding?.viewRecyclerSearchCriteriaInput)
        presenter.onDestroyed()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // After the presenter resumes, any remembered coach mark is requested again.
        presenter.onResumed()
        coachMarkTarget?.let { target ->
            presenter.showCoachMark(target)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Presenter state is saved first; the coach-mark ordinal is written only while a mark is
        // remembered.
        presenter.saveState(outState)
        coachMarkTarget?.let {
            outState.putInt("key_coach_mark_view", it.ordinal)
        }
    }

    override fun onStop() {
        super.onStop()
        // Forwarded after the base class has stopped.
        presenter.onStopped()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView is bound before onViewReady, so the presenter can fill it during that
        // call.
        presenter.bindRecycler(binding?.viewRecyclerSearchCriteriaInput)
        presenter.onViewReady(savedInstanceState)
        // Registered with viewLifecycleOwner, so it is dropped with the view. Only "POSITIVE" and
        // "NEGATIVE" act; any other value, or a missing one, is ignored.
        childFragmentManager.setFragmentResultListener("request_key_book_dialog", viewLifecycleOwner) { _, bundle ->
            val buttonType = bundle.getString("extra_clicked_button")

            // The confirmation is reported before deleting. This route always deletes from the
            // search history, whichever kind opened the dialog.
            if (buttonType == "POSITIVE") {
                presenter.onDeleteConfirmed()
                selectedIndex?.let {
                    presenter.deleteItem(SearchCriteriaKind.SearchHistory, it)
                }
                // Cleared after use so a repeated result cannot delete a second row.
                selectedIndex = null
            } else if (buttonType == "NEGATIVE") {
                presenter.onDeleteCanceled()
            }
        }
    }

    /***************************************************************************************************************************************************************************
     *
     * UI Methods
     *
     **************************************************************************************************************************************************************************/
    fun applySearchText(text: String) {
        // Looks the header up in the activity's view tree, not in this fragment's layout; nothing
        // happens if it is not found.
        activity?.findViewById<HeaderSearchView>(R.id.header_search)?.setEditableSearchText(text)
    }

    fun refreshAdapter() {
        // Rebinds every row; it does nothing before the adapter is set or after the view is gone.
        binding?.viewRecyclerSearchCriteriaInput?.adapter?.notifyDataSetChanged()
    }

    fun openSearchResult(searchCriteria: SearchCriteria, selectTabTarget: SelectTabTarget) {
        // Added to the back stack so that going back returns to this screen.
        showFragment(SearchResultFragment.newInstance(searchCriteria, selectTabTarget), addBackStack = true)
    }

    fun scrollToTop() {
        // Scrolls smoothly to position 0, unlike onPageStart, which uses smoothScrollToDefault.
        binding?.viewRecyclerSearchCriteriaInput?.smoothScrollToPosition(0)
    }

    override fun onSearchQuery(searchText: String) {
        // The search submitted from the header goes straight to the presenter.
        presenter.submitSearch(searchText)
    }

    override fun onTextChanged(text: String) {
        // Every edit of the header text is passed on, not only submitted searches.
        presenter.onInputChanged(text)
    }

    fun onSearchFocusChanged(hasFocus: Boolean) {
        // Header focus changes are forwarded as they are.
        presenter.onSearchFocusChanged(hasFocus)
    }

    override fun onPageStart() {
        // true means the list is not at its top. The first call scrolls up; a call at the top goes
        // back.
        if (binding?.viewRecyclerSearchCriteriaInput?.canScrollVertically(-1) == true) {
            binding?.viewRecyclerSearchCriteriaInput?.smoothScrollToDefault()
        } else {
            activity?.onBackPressed()
        }
    }

    /***************************************************************************************************************************************************************************
     *
     * Delete Item Methods
     *
     **************************************************************************************************************************************************************************/
    private var selectedIndex: Int? = null
    /**
     * The index is stored before the dialog opens and for every kind, including those that open no
     * dialog. A later confirmation uses whatever index was stored last.
     */
    fun showDeleteDialog(kind: SearchCriteriaKind, index: Int) {
        selectedIndex = index
        when (kind) {
            SearchCriteriaKind.SavedSearchCriteria -> {
                // Saved criteria and search history use different dialog ids; both are shown
                // through showDialog.
                val builder = DialogComponent.Builder.create("N0012")
                showDialog(builder)
            }
            SearchCriteriaKind.SearchHistory -> {
                val builder = DialogComponent.Builder.create("N0082")
                showDialog(builder)
            }
            else -> {
            }
        }
    }

    /***************************************************************************************************************************************************************************
     *
     * Intent Methods
     *
     **************************************************************************************************************************************************************************/
    fun searchByWord(searchWord: String, selectTabTarget: SelectTabTarget) {
        // A plain word search carries no filter and has not been saved.
        openSearchResult(
            searchCriteria = SearchCriteria(searchWord = searchWord, searchFilter = null, savedDatetime = null),
            selectTabTarget = selectTabTarget
        )
    }

    /***************************************************************************************************************************************************************************
     *
     * DialogComponent.ButtonActionListener
     *
     **************************************************************************************************************************************************************************/
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        requestCode: Int,
        name: DialogAction?,
        argument: Bundle?
    ) {
        // Each request code maps to one list: the first deletes from saved criteria, the second
        // from search history. Other request codes, and actions other than DELETE or CANCEL, do
        // nothing.
        when (requestCode) {
            73512303 -> {
                // As in the fragment-result route, the confirmation is reported before deleting,
                // and the stored index is cleared after one use.
                if (name == DialogAction.DELETE) {
                    presenter.onDeleteConfirmed()
                    selectedIndex?.let {
                        presenter.deleteItem(SearchCriteriaKind.SavedSearchCriteria, it)
                    }
                    selectedIndex = null
                }
                if (name == DialogAction.CANCEL) {
                    presenter.onDeleteCanceled()
                }
            }
            73512520 -> {
                // Same steps as the saved-criteria branch, but the history list is the target.
                if (name == DialogAction.DELETE) {
                    presenter.onDeleteConfirmed()
                    selectedIndex?.let {
                        presenter.deleteItem(SearchCriteriaKind.SearchHistory, it)
                    }
                    selectedIndex = null
                }
                if (name == DialogAction.CANCEL) {
                    presenter.onDeleteCanceled()
                }
            }
        }
    }

    /*******************************************************************************
     * CoachMarkView対応
     *******************************************************************************/
    private var coachMarkTarget: ManageCoachMarkUseCase.CoachMarkId? = null

    /**
     * True from showCoachMark until onCoachMarkDismissed clears the target.
     */
    override fun hasCoachMark(): Boolean {
        return coachMarkTarget != null
    }

    /**
     * isJump is not used. A dismissal with no remembered target is ignored.
     */
    override fun onCoachMarkDismissed(isJump: Boolean) {
        val target = coachMarkTarget

        if(target != null) {
            // The overlay is removed only when the host is ShelfActivity, the only host
            // showCoachMark hands it to.
            when(activity) {
                is ShelfActivity -> {
                    (activity as ShelfActivity).removeCoachMark()
                }
            }
            // Cleared before the presenter is told, so hasCoachMark is already false inside
            // onCoachMarkClosed.
            coachMarkTarget = null
            presenter.onCoachMarkClosed()
        }
    }

    fun showCoachMark(target: ManageCoachMarkUseCase.CoachMarkId, isLocked: Boolean) {
        // Sizes come from the activity's drawer layout and fall back to 0 when it is missing or
        // not yet measured.
        val shelfLayout = activity?.findViewById<View>(R.id.drawer_layout)
        val rootWidth = shelfLayout?.width ?: 0
        val rootHeight = shelfLayout?.height ?: 0
        val coachMarkView = when(target) {
            // The search-input mark spotlights the header search field; every other id spotlights
            // a circle near the bottom-right corner.
            ManageCoachMarkUseCase.CoachMarkId.INPUT_SEARCH -> {
                val searchHeaderHeight = resources.getDimension(R.dimen.garrano_header_search_height)
                // When locked, an extra header band of this height sits above the search header,
                // so everything is pushed down by it.
                val lockedHeight = if (isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f
                val spotlightMargin = dpToPx(8)
                val leftMargin = resources.getDimension(R.dimen.garrano_header_left_button_width)
                val rightMargin = resources.getDimension(R.dimen.garrano_header_search_right_space_width)
                CoachMarkView(requireContext()).also {
                    it.setUp(
                        title = target.title,
                        message = target.message,
                        buttonText = target.buttonText,
                        listener = this
                    )

                    // The balloon's top sits 35dp below the bottom of the search header, including
                    // any locked band.
                    it.setCoachMarkPositionToTop(dpToPx(35) + (searchHeaderHeight + lockedHeight))
                    // The spotlight extends spotlightMargin past each side margin. With rootWidth
                    // 1080, leftMargin 120, rightMargin 200 and density 3: left = 120 - 24 = 96
                    // and right = 1080 - 200 + 24 = 904.
                    val left = leftMargin - spotlightMargin
                    val right = rootWidth - rightMargin + spotlightMargin
                    // center + left works out to rootWidth / 2 for any left. With the numbers
                    // above, center = (1080 - 96 - 96) / 2 = 444, and 444 + 96 = 540.
                    val center = (rootWidth - left - left) / 2
                    // Corner radius of the spotlight rectangle: 10 on tablets, 30 on other
                    // devices.
                    val startPos = if (it.resources.getBoolean(R.bool.is_tablet)) 10F else 30F
                    it.setSpeechBalloonPosition(
                        CoachMarkView.SpeechBalloonPosition.Left, (center + left).toInt()
                    )
                    // The rectangle runs from the bottom of the locked band to the bottom of the
                    // search header, between left and right.
                    it.setHighlightArea(
                        rect = RectF(
                            left,
                            lockedHeight,
                            right,
                            searchHeaderHeight + lockedHeight
                        ),
                        rectRadious = startPos
                    )
                }
            }
            else -> {
                // rootWidth / 4 / 2.5 equals rootWidth / 10, so a width of 1080 gives 108 and x =
                // 972.
                val LeftMargin = rootWidth / 4 / 2.5f
                val x = rootWidth - LeftMargin
                // The circle's centre is 27dp above the bottom edge. At density 3 with height
                // 1920, y = 1839.
                val y = rootHeight - dpToPx(27)
                // At density 3, radius = 129px, giving a square from 843 to 1101 across and from
                // 1710 to 1968 down. Parts of it can fall outside the root's edges.
                val radius = dpToPx(43)
                CoachMarkView(requireContext()).also {
                    it.setUp(
                        title = target.title,
                        message = target.message,
                        buttonText = target.buttonText,
                        listener = this
                    )

                    // Anchored 100dp above the bottom.
                    it.setCoachMarkPositionToBottom(dpToPx(100))
                    // The balloon offset follows the circle: 108 - 69 = 39px for the example
                    // above.
                    it.setSpeechBalloonOffset((LeftMargin - dpToPx(23)).toInt())
                    it.setHighlightArea(
                        rect = RectF(
                            x - radius,
                            y - radius,
                            x + radius,
                            y + radius
                        ),
                        rectRadious = 200F
                    )
                }
            }
        }

        (activity as? ShelfActivity)?.showCoachMark(coachMarkView)
        // The target is recorded whatever the host activity is, so hasCoachMark reports true from
        // here on.
        coachMarkTarget = target
        // The spotlight is on the search header, so the header must be shown.
        showSearchBar()
    }

    /**
     * Scales by the screen density; 8dp at density 2.625 gives 21px.
     */
    private fun dpToPx(value: Int): Float = resources.displayMetrics.density * value

    /**************************************
     * Firebase Analytics Methods
     **************************************/
    override fun getDefaultScreenId() = "1030210025"
    /**
     * Events use the same screen id as the default one.
     */
    override fun getEventScreenId(): String { return getDefaultScreenId() }

    /***************************************************************************************************************************************************************************
     *
     * View Interface Implementation
     *
     **************************************************************************************************************************************************************************/
    val screenTitle: String
        get() = getScreenId()

    /**
     * This screen requires a logged-in user.
     */
    override fun isLoginRequired(): Boolean {
        return true
    }

    /**
     * The status bar is drawn transparent over this screen.
     */
    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * Close is always enabled on this screen.
     */
    override fun isCloseEnabled(): Boolean = true

    override fun getPageName(): String {
        // Page name reported for this screen.
        return "SearchCriteriaInputFragment"
    }
}
