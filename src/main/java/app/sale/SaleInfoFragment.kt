/*
 * Hosts the sale list screen: it builds its presenter with all use cases, shows the
 * presenter-backed list in a vertical RecyclerView with dividers, and passes lifecycle,
 * visibility, dialog and item events to the presenter. The presenter owns the item data, while the
 * fragment only switches the empty text and the list between visible and hidden and tells the
 * adapter to redraw. The binding exists only from onCreateView to onDestroyView, so every view
 * access goes through it and does nothing outside that window. A scroll listener and FPS
 * measurement start in onViewCreated, and the listener is removed again in onDestroyView.
 */
package app.sale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.SaleInfoBinding
import app.dialog.DialogAction
import app.ui.smoothScrollToDefault
import app.usecase.AnalyticsEvent
import app.usecase.CreateSaleInfoUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplaySaleInfoUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MeasureFpsUseCase.FpsMeasureType
import app.usecase.MonitorPerformanceUseCase
import app.usecase.NewArrivalCountUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase2.CountInformationUseCase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSaleListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SaleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DialogComponent.DialogButton
import sale.SaleInfoPresenter

class SaleInfoFragment :
    BaseFragment(),
    DialogComponent.ButtonActionListener {

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared so the fragment does not
     * hold the destroyed view hierarchy.
     */
    private var binding: SaleInfoBinding? = null

    /**
     * Created on first access, at the latest in onCreateView when the adapter is built, so the
     * fragment is handed in as view before its views exist. Each
     * FirebaseEventParameterRepositoryImpl(this) call gives a separate instance for each use case.
     * GetWishlistUseCase and AnalyticsEvent are each constructed twice over the same repositories.
     */
    val presenter: SaleInfoPresenter by lazy {
        SaleInfoPresenter(
            view = this,
            createSaleInfoUseCase = CreateSaleInfoUseCase(
                saleListRepository = ApiSaleListRepositoryImpl,
                saleRepository = SaleRepositoryImpl,
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            displaySaleInfoUseCase = DisplaySaleInfoUseCase(
                saleRepository = SaleRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            getWishlistUseCase = GetWishlistUseCase(SqlWishlistRepositoryImpl),
            addWishlistUseCase = AddWishlistUseCase(
                apiWishlistRepository = ApiWishListRepositoryImpl,
                sqlWishlistRepository = SqlWishlistRepositoryImpl,
                userAttributeRepository = UserAttributeRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            deleteWishlistUseCase = DeleteWishlistUseCase(
                apiWishlistRepository = ApiWishListRepositoryImpl,
                sqlWishlistRepository = SqlWishlistRepositoryImpl,
                userAttributeRepository = UserAttributeRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            displayItemCellUseCase = DisplayItemCellUseCase(
                displayCellUseCase = DisplayCellUseCase(
                    itemRepository = ItemRepositoryImpl,
                    licenseRepository = LicenseRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                ),
                readStatusRepository = ReadStatusRepositoryImpl,
                getWishlistUseCase = GetWishlistUseCase(SqlWishlistRepositoryImpl),
                getLockStatusUseCase = GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                preferenceRepository = PreferenceRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            countInformationUseCase = CountInformationUseCase(
                shortcutBadgerRepository = ShortcutBadgerRepositoryImpl,
                getNewNotificationUseCase = NewArrivalCountUseCase()
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
            ),
            analyticsUseCase = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ),
            analyticsEventUseCase = RecyclerScrollTracker(
                AnalyticsEvent(
                    analyticsRepository = AnalyticsRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                )
            ),
            measureFpsUseCase = MeasureFpsUseCase(
                fpsRepository = FpsRepositoryImpl,
                analyticsRepository = AnalyticsRepositoryImpl
            )
        )
    }

    override fun getPageName(): String {
        return "SaleInfoFragment"
    }

    /**
     * Returns the same ID as getDefaultScreenId, so overriding the default also changes the event
     * ID.
     */
    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun getDefaultScreenId(): String {
        return "1030210030"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        binding = SaleInfoBinding.inflate(inflater, container, false).apply {

            // Vertical, not reversed; the divider decoration uses the same orientation, so lines
            // fall between rows.
            viewRecycler.layoutManager = LinearLayoutManager(
                requireContext(), RecyclerView.VERTICAL, false
            )
            viewRecycler.addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            )

            // The adapter holds no data of its own; the item count, holder creation and binding
            // all come from the presenter.
            viewRecycler.adapter = SaleListAdapter(presenter)

        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
        // Runs while binding is still set. Clearing binding first would make this let skip and
        // leave the scroll listener registered on the recycler.
        binding?.viewRecycler?.let { presenter.removeScrollListener(it) }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted to the root so measurement starts after the current layout pass. The recycler is
        // read only when the runnable runs, so it is null if the view was destroyed by then.
        binding?.root?.post {
            startFpsMeasurement(binding?.viewRecycler, FpsMeasureType.SCROLL_SALE)
        }
        // Paired with removeScrollListener in onDestroyView, so each created view registers one
        // listener.
        binding?.viewRecycler?.let { presenter.addScrollListener(it) }
    }

    override fun onPageStart() {
        // canScrollVertically(-1) is true when the list is scrolled away from the top. In that
        // case the list scrolls back to its default position. At the top, or with no view, the
        // activity handles a back press instead.
        if (binding?.viewRecycler?.canScrollVertically(-1) == true) {
            binding?.viewRecycler?.smoothScrollToDefault()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onDialogButtonClick(
        button: DialogButton,
        isPositive: Boolean,
        resultCode: Int,
        action: DialogAction?,
        extra: Bundle?
    ) {
        // Only the positive flag and the result code reach the presenter; button, action and extra
        // are ignored.
        presenter.onActivityResult(isPositive, resultCode)
    }

    fun showLoading() {
        // The list is made INVISIBLE rather than GONE, so it keeps its layout size while the text
        // shows.
        binding?.notSaleInfoText?.visibility = View.VISIBLE
        binding?.viewRecycler?.visibility = View.INVISIBLE
    }

    override fun hideLoading() {
        // Hides only the text; the list stays invisible until showContent runs.
        binding?.notSaleInfoText?.visibility = View.GONE
    }

    fun showContent() {
        // Redraws every row, because the adapter reads counts and items straight from the
        // presenter and gets no finer change information here.
        binding?.viewRecycler?.adapter?.notifyDataSetChanged()
        binding?.viewRecycler?.visibility = View.VISIBLE
    }

    fun onVisible() {
        // Becoming visible loads the sale info. onHidden calls refreshOnShow, and onRefresh
        // refreshes only the tutorial state without reloading the list.
        presenter.loadSaleInfo()
    }

    fun onHidden() {
        presenter.refreshOnShow()
    }

    fun onRefresh() {
        presenter.refreshTutorialState()
    }

    fun showItemDetailFragment(aid: String, collectionId: String) {
        // The item detail opens as a bottom sheet built from the aid and collection ID, with null
        // as the third create argument.
        val fragment = ItemDetailHalfModalFragment.create(aid, collectionId, null)
        showBottomSheetDialog(fragment, null)
    }

    fun updateItem(aid: String, liked: Boolean) {
        // Passes the new liked state for aid to the presenter, which owns the item data the
        // adapter reads.
        presenter.updateItemLiked(aid, liked)
    }

    fun refreshItem(position: Int) {
        // Redraws a single row; position must index the presenter's current item list.
        binding?.viewRecycler?.adapter?.notifyItemChanged(position)
    }

    fun refreshLayout() {
        // Runs observeScroll again on the current list when the view exists, and does nothing
        // otherwise.
        binding?.viewRecycler?.let { observeScroll(it) }
    }

    companion object
}
