/*
 * Renders one wish list page. It lazily builds its use cases from repository singletons, hands
 * them to a WishItemListPresenter, and shows the presenter's rows through a PresenterAdapter in a
 * vertical RecyclerView. Its public methods let outside callers refresh rows, change edit mode,
 * scroll, or switch between the empty message and the list. Scrolling stays off until showList or
 * setScrollEnabled(true), because the layout manager reads canScroll on every query. Dialog
 * results are routed to presenter calls by request code.
 */
package com.lanretix.android.lismobookstore.scene.wishitem.view

import app.wishitem.tabs.PresenterAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.WishItemListSubBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import app.ui.smoothScrollToDefault
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.FetchItemDetailUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.WishlistUseCase
import app.util.ErrorCodeMapper
import app.wishlist.WishItemListPresenter

/**
 * Receives dialog button results as a DialogComponent.ButtonActionListener, which are handled in
 * onDialogButtonClick.
 */
class WishItemListSubFragment : BaseFragment(), DialogComponent.ButtonActionListener {
    override fun getPageName(): String = ""
    override fun isStatusBarTransparent(): Boolean = true
    override fun isFullScreen(): Boolean = true
    override fun isLoginRequired(): Boolean = true

    /**
     * Nullable, so every access is guarded with ?. and a call made while it is null does nothing.
     */
    private var binding: WishItemListSubBinding? = null
    /**
     * The custom LinearLayoutManager reads this each time it is asked whether it can scroll
     * vertically. It starts false, so the list cannot scroll until it is enabled.
     */
    private var canScroll = false

    companion object {
        /**
         * Always attaches an empty argument Bundle. The pager adapter's createFragment builds
         * pages through this factory.
         */
        fun create(): WishItemListSubFragment = WishItemListSubFragment().apply {
            arguments = Bundle()
        }
    }

    // UseCaseの作成を明示的に行う
    private val fetchItemDetailUseCase by lazy {
        // Each use case that takes firebaseParam gets its own
        // FirebaseEventParameterRepositoryImpl, built with this fragment.
        FetchItemDetailUseCase(
            firebaseParam = FirebaseEventParameterRepositoryImpl(this@WishItemListSubFragment)
        )
    }

    private val wishlistUseCase by lazy {
        WishlistUseCase(
            firebaseParam = FirebaseEventParameterRepositoryImpl(this@WishItemListSubFragment)
        )
    }

    private val getWishlistUseCase by lazy {
        GetWishlistUseCase(
            sqlWishlistRepository = SqlWishlistRepositoryImpl
        )
    }

    private val addWishlistUseCase by lazy {
        AddWishlistUseCase(
            apiWishlistRepository = ApiWishListRepositoryImpl,
            sqlWishlistRepository = SqlWishlistRepositoryImpl,
            userAttributeRepository = UserAttributeRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(this@WishItemListSubFragment)
        )
    }

    private val deleteWishlistUseCase by lazy {
        DeleteWishlistUseCase(
            apiWishlistRepository = ApiWishListRepositoryImpl,
            sqlWishlistRepository = SqlWishlistRepositoryImpl,
            userAttributeRepository = UserAttributeRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(this@WishItemListSubFragment)
        )
    }

    /**
     * Builds its own GetWishlistUseCase instead of reusing the getWishlistUseCase field, so there
     * are two separate instances over the same SqlWishlistRepositoryImpl.
     */
    private val displayItemCellUseCase by lazy {
        DisplayItemCellUseCase(
            displayCellUseCase = DisplayCellUseCase(
                itemRepository = ItemRepositoryImpl,
                licenseRepository = LicenseRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ),
            readStatusRepository = ReadStatusRepositoryImpl,
            getWishlistUseCase = GetWishlistUseCase(
                sqlWishlistRepository = SqlWishlistRepositoryImpl
            ),
            getLockStatusUseCase = GetShelfLockStatusUseCase(
                lockStatusRepository = LockStatusRepositoryImpl
            )
        )
    }

    private val measureFpsUseCase by lazy {
        MeasureFpsUseCase(
            fpsRepository = FpsRepositoryImpl,
            analyticsRepository = AnalyticsRepositoryImpl
        )
    }

    private val manageCoachMarkUseCase by lazy {
        ManageCoachMarkUseCase(
            preferenceRepository = PreferenceRepositoryImpl,
            loginRepository = LoginRepositoryImpl,
            lockStatusRepository = LockStatusRepositoryImpl
        )
    }

    private val monitorPerformanceUseCase by lazy {
        MonitorPerformanceUseCase(
            performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
        )
    }

    private val analyticsEvent by lazy {
        AnalyticsEvent(
            analyticsRepository = AnalyticsRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        )
    }

    /**
     * Builds a separate AnalyticsEvent instead of reusing the analyticsEvent field. The presenter
     * receives both objects, this one wrapped in the tracker as analyticsEventUseCase.
     */
    private val recyclerScrollTracker by lazy {
        RecyclerScrollTracker(
            analyticsUseCase = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            )
        )
    }

    /**
     * Because this is lazy, the presenter and every use case it takes are built on the first
     * access. That first access happens when setupRecyclerView reads adapter from onViewCreated,
     * or earlier if another caller touches it first.
     */
    private val presenter by lazy {
        WishItemListPresenter(
            view = this,
            fetchItemDetailUseCase = fetchItemDetailUseCase,
            fetchWishlistUseCase = wishlistUseCase,
            getWishlistUseCase = getWishlistUseCase,
            addWishlistUseCase = addWishlistUseCase,
            deleteWishlistUseCase = deleteWishlistUseCase,
            displayItemCellUseCase = displayItemCellUseCase,
            preferenceRepository = PreferenceRepositoryImpl,
            measureFpsUseCase = measureFpsUseCase,
            manageCoachMarkUseCase = manageCoachMarkUseCase,
            monitorPerformanceUseCase = monitorPerformanceUseCase,
            analyticsUseCase = analyticsEvent,
            analyticsEventUseCase = recyclerScrollTracker
        )
    }

    private val adapter by lazy { PresenterAdapter(presenter) }

    /**
     * The same screen id string that showList passes to observeScroll.
     */
    override fun getEventScreenId() = "1030210022"
    override fun getDefaultScreenId(): String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding is created only once and reused when the view is recreated. The post defers
        // startFpsMeasurement until the root is in the message queue, and it reads the field rather than
        // `it`, which is already assigned by then.
        if (binding == null) {
            binding = WishItemListSubBinding.inflate(inflater, container, false).also {
                it.root.post {
                    startFpsMeasurement(
                        binding?.viewRecycler, MeasureFpsUseCase.FpsMeasureType.SCROLL_WISH_LIST
                    )
                }
            }
        }
        return binding?.root
    }

    /**
     * binding is not cleared here, so it still holds the old recycler when its scroll listener is
     * removed. A later onCreateView returns that same root.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is disposed on every view destruction, while the fragment and its lazy
        // presenter instance live on.
        presenter.disposeAll()
        recyclerScrollTracker.removeScrollListener(binding?.viewRecycler)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before attachScrollListener, so the recycler already has its layout manager and
        // adapter when the presenter receives it.
        setupRecyclerView()
        presenter.attachScrollListener(binding?.viewRecycler)
    }

    /**
     * The count comes from the presenter. The pager adapter's getItemCountAt reports this value
     * for the page.
     */
    fun getWishItemCount(): Int = presenter.getItemCount()
    fun refreshAdapter() {
        // Clearing the recycled view pool first drops pooled view holders, so rows rebound after
        // this get holders that are not taken from the pool.
        binding?.viewRecycler?.recycledViewPool?.clear()
        adapter.notifyDataSetChanged()
    }

    fun refreshItem(pos: Int) {
        // Clears the pool the same way as refreshAdapter, but then rebinds only the row at pos.
        binding?.viewRecycler?.recycledViewPool?.clear()
        adapter.notifyItemChanged(pos)
    }

    fun updateItemState(pos: Int, edit: Boolean, selected: Boolean, sync: Boolean) {
        presenter.updateArguments(pos, edit, selected, sync)
    }

    fun setEditMode(editMode: Boolean) {
        // Edit mode is not stored in this fragment; it goes straight to the presenter's
        // reloadIfIdle.
        presenter.reloadIfIdle(editMode)
    }

    fun scrollToTop() {
        // If the list can still scroll up, it animates back to the top. If it is already at the
        // top, or the recycler is null, the presenter is asked to reload with false instead.
        if (binding?.viewRecycler?.canScrollVertically(-1) == true) {
            binding?.viewRecycler?.smoothScrollToDefault()
        } else {
            presenter.reloadIfIdle(false)
        }
    }

    fun setScrollEnabled(enabled: Boolean) {
        canScroll = enabled
    }

    private fun setupRecyclerView() {
        // An anonymous subclass, so vertical scrolling follows canScroll at the moment of each
        // query. Changing canScroll later takes effect without replacing the layout manager.
        binding?.viewRecycler?.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return canScroll
            }
        }
        binding?.viewRecycler?.adapter = adapter
        // With no item animator, notifyItemChanged in refreshItem replaces a row's content without
        // a change animation.
        binding?.viewRecycler?.itemAnimator = null
    }

    fun openCollection(aid: String, collectionId: String) {
        // Shows the item detail half modal for the given aid and collectionId as a bottom sheet,
        // passing null as the remaining arguments.
        showBottomSheetDialog(
            ItemDetailHalfModalFragment.create(aid, collectionId, null),
            null,
        )
    }

    fun showEmptyAllMessage() {
        // Shows only the empty view. The recycler's visibility is left unchanged, unlike showList,
        // which sets both views.
        binding?.wishNotExistDescription?.text =
            context?.getString(R.string.garrano_wish_list_not_exist_all)
        binding?.noItem?.visibility = View.VISIBLE
    }

    fun showEmptyCategoryMessage() {
        // Same steps as showEmptyAllMessage, but with the category-specific text.
        binding?.wishNotExistDescription?.text =
            context?.getString(R.string.garrano_wish_list_not_exist_category)
        binding?.noItem?.visibility = View.VISIBLE
    }

    fun showList() {
        // Turns on scrolling before the list becomes visible, because canScroll stays false from
        // creation until this call or setScrollEnabled(true).
        setScrollEnabled(true)
        binding?.noItem?.visibility = View.GONE
        binding?.viewRecycler?.visibility = View.VISIBLE
        // Posting the call lets observeScroll run after the work already queued on the recycler's
        // handler, such as the layout pass that follows the visibility change.
        binding?.viewRecycler?.post {
            observeScroll(binding?.viewRecycler, "1030210022")
        }
    }

    fun setItemSelected(aid: String, selectable: Boolean) {
        // Forwards straight to the presenter's updateWish, passing selectable as its second
        // argument.
        presenter.updateWish(aid, selectable)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isPositive: Boolean,
        requestCode: Int,
        action: DialogAction?,
        args: Bundle?,
    ) {
        // For this request code only CANCEL and DELETE are handled, and any other action is
        // dropped. On DELETE, deleteSelectedItem runs before sendDeleteEvent.
        if (requestCode == 73512337) {
            if (action == DialogAction.CANCEL) {
                presenter.sendCancelEvent()
            }
            if (action == DialogAction.DELETE) {
                presenter.deleteSelectedItem()
                presenter.sendDeleteEvent()
            }
            return
        }

        if (requestCode == 73512395) {
            // The result of the heart tutorial dialog goes to the presenter together with
            // isPositive and the request code.
            presenter.onHeartTutorialClose(isPositive, requestCode)
            return
        }

        // Any other request code is treated as an error dialog. Nothing happens when no error id
        // can be extracted from args, and only error id 1 triggers a reload with false.
        val errorId = ErrorCodeMapper.extractErrorId(args) ?: return
        if (errorId == 1) {
            presenter.reloadIfIdle(false)
        }
    }
}
