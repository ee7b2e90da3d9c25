/*
 * Shows a vertically scrolling list of followed series as title cells, with a header bar, an
 * empty-list placeholder and a progress indicator. The fragment builds a presenter lazily from use
 * cases and passes itself to it, while the presenter binds the rows, creates the view holders and
 * handles load-more, dialog results and scroll tracking. Items reach the list through submitItems,
 * which feeds a ListAdapter diffed by TitleDiffCallback. View access goes through the nullable
 * mBinding, so view-bound calls do nothing outside the window between onCreateView and
 * onDestroyView.
 */
package series.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.SeriesFollowBinding
import app.dialog.DialogAction
import app.lorvanor.LorvaNorEditPresenter
import app.ui.setOnScrollBottomListener
import app.ui.smoothScrollTo
import app.usecase.AnalyticsEvent
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayFollowingCollectionsUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateFollowUseCase
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.CheckContainsNotPurchasedItemUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

class SeriesFollowFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    /**
     * Creates the fragment with an empty arguments Bundle, so arguments is non-null from the
     * start.
     */
    companion object Factory {
        fun newInstance() = SeriesFollowFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Built on first access, such as the first bind or onViewCreated's calls, and then kept for
     * the fragment's lifetime rather than per view. Two separate
     * FirebaseEventParameterRepositoryImpl instances are created here, each given this fragment.
     */
    private val viewModel: LorvaNorEditPresenter by lazy {
        LorvaNorEditPresenter(
            this,
            DisplayFollowingCollectionsUseCase(
                apiFollowRepository = ApiFollowRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            DisplayTitleCellUseCase(
                displayCellUseCase = DisplayCellUseCase(
                    itemRepository = ItemRepositoryImpl,
                    licenseRepository = LicenseRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                ),
                sqlStarRepository = SqlStarRepositoryImpl,
                categoryRepository = CategoryRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                checkContainsNotPurchasedItemUseCase = CheckContainsNotPurchasedItemUseCase(
                    lockStatusRepository = LockStatusRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    itemRepository = ItemRepositoryImpl
                )
            ),
            UpdateFollowUseCase(
                FirebaseEventParameterRepositoryImpl(this)
            ),
            ManageCoachMarkUseCase(
                preferenceRepository = PreferenceRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
        )
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not hold the view
     * hierarchy after its view is gone.
     */
    var mBinding: SeriesFollowBinding? = null
    override fun getEventScreenId(): String = getDefaultScreenId()
    /**
     * Fixed screen id, which getEventScreenId also returns.
     */
    override fun getDefaultScreenId(): String = "1030210074"
    override fun getPageName(): String = "SeriesFollowFragment"

    ////////////////////////////////////////////////////////////////////////////////
    // Life cycle
    ////////////////////////////////////////////////////////////////////////////////
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = SeriesFollowBinding.inflate(inflater, container, false)
        return mBinding?.root
    }

    /**
     * The scroll listener is removed before mBinding is nulled, because removal needs the
     * RecyclerView. In the reverse order, removeScrollListener would receive null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearDisposables()
        viewModel.removeScrollListener(mBinding?.viewRecycler)
        mBinding = null
    }

    /**
     * Setup order here is header clicks, then the recycler's layout, adapter and animator, then
     * load-more, then the list refresh, and last the scroll tracking.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding?.headerView?.setOnClickListener(
            onLeftClick = { leftAction() },
            onRightClick = { rightAction() }
        )

        mBinding?.viewRecycler?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mBinding?.viewRecycler?.adapter = mAdapter
        (mBinding?.viewRecycler?.itemAnimator as? DefaultItemAnimator)?.apply { supportsChangeAnimations = false }
        // Reaching the bottom of the list asks the presenter for the next page.
        mBinding?.viewRecycler?.setOnScrollBottomListener { viewModel.loadMore() }

        viewModel.refreshListState()
        // Posting delays the start of FPS measurement until the queued work runs, after the
        // current layout pass, so it measures a laid-out list.
        mBinding?.root?.post { startScrollFpsMeasurement() }
        viewModel.addScrollListener(mBinding?.viewRecycler)
    }

    /**
     * A scrolled list is first brought back up. Only when it is already at the top does the page
     * start act as a back press.
     */
    override fun onPageStart() {
        // -1: the list can still scroll up towards its top
        if (mBinding?.viewRecycler?.canScrollVertically(-1) == true) {
            mBinding?.viewRecycler?.smoothScrollTo()
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * Forwards every dialog button result to the presenter unchanged. The button argument is not
     * used.
     */
    override fun onDialogButtonClick(button: DialogComponent.DialogButton, isOk: Boolean, requestCode: Int, dialogCode: DialogAction?, cookie: Bundle?) {
        viewModel.onDialogResult(isOk, requestCode, dialogCode, cookie)
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Setting config for recycler view
    ////////////////////////////////////////////////////////////////////////////////
    fun submitItems(items: List<TitleCellViewModel>) {
        // Each item is copied before submission, so the adapter's snapshot does not share
        // instances with the caller. If the same mutated objects were resubmitted, old and new
        // would compare equal in areContentsTheSame and the change would not be shown.
        mAdapter.submitList(items.map { it.copy() })
    }

    override fun refreshHeader() {
        mBinding?.headerView?.refresh()
    }

    override fun hideHeader() {
        mBinding?.headerView?.hide()
    }

    /**
     * Swaps the list for the empty-state text. Nothing in this fragment makes them visible again.
     */
    fun showPlaceholder() {
        mBinding?.notListText?.visibility = View.VISIBLE
        mBinding?.viewRecycler?.visibility = View.GONE
    }

    fun smoothScrollToPosition(position: Int) {
        mBinding?.viewRecycler?.smoothScrollTo(position)
    }

    /**
     * Uses viewRecycler as the measured view, with the series-follow scroll type. It is called
     * from the posted runnable in onViewCreated.
     */
    private fun startScrollFpsMeasurement() = startFpsMeasurement(mBinding?.viewRecycler, MeasureFpsUseCase.FpsMeasureType.SCROLL_FOLLOW_SERIES)

    private fun leftAction() = viewModel.navigateBack()

    private fun rightAction() = viewModel.onEmptyList()

    /**
     * Casts the host to ShelfActivity, so any other host, or a detached fragment with a null
     * activity, throws at this cast.
     */
    fun showProgress() {
        (activity as ShelfActivity).showProgressWithoutMessage()
    }

    /**
     * Same host requirement as showProgress.
     */
    fun hideProgress() {
        (activity as ShelfActivity).hideProgressAsync()
    }

    /**
     * Property initializers run at construction, so mAdapter exists before onViewCreated attaches
     * it, even though it is declared further down.
     */
    private val mDiffCallback = TitleDiffCallback()
    /**
     * Supplies only one view type, and the presenter both creates and binds every holder. This
     * adapter's own item list is filled only through submitList.
     */
    private val mAdapter = object : ListAdapter<TitleCellViewModel, RecyclerView.ViewHolder>(mDiffCallback) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            viewModel.bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return viewModel.createViewHolder(parent)
        }
    }

    class TitleDiffCallback: DiffUtil.ItemCallback<TitleCellViewModel>() {
        override fun areItemsTheSame(oldItem: TitleCellViewModel, newItem: TitleCellViewModel): Boolean {
            // Rows count as the same item when their collectionId matches, so an item keeps its position and
            // holder across updates.
            return oldItem.collectionId == newItem.collectionId
        }

        /**
         * Uses equals. For example, an old and a new item with the same collectionId but different
         * fields are treated as the same row with changed contents, so the row is rebound at its
         * position instead of being removed and inserted.
         */
        override fun areContentsTheSame(oldItem: TitleCellViewModel, newItem: TitleCellViewModel): Boolean {
            return oldItem == newItem
        }
    }
}
