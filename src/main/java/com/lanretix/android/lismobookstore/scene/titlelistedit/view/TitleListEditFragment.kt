/*
 * Shows an editable list of titles for a shelf or a filtered view, and passes nearly every
 * decision to TitleListEditPresenter. newInstance packs the shelf and filter settings into the
 * arguments Bundle, and the lazily built presenter reads them back with the same keys and gets its
 * use cases and repository objects. The fragment is the passive view: onViewCreated sets up the
 * RecyclerView, section tabs and bottom buttons, and the presenter then calls the public methods
 * here to update headers, tabs, scroll position, progress and dialogs. Results from the edit
 * sheets come in through fragment result listeners, and sendEditResult reports back to the screen
 * that opened this one.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.TitleListEditAdapter
import app.shelf.addto.TitleEditHalfModalFragment
import app.dialog.DialogAction
import app.constant.ReadingStatus
import app.binding.TitleListEditBinding
import app.model2.AdditionalFilter
import app.model2.ShelfId
import app.viewmodel.SectionItemViewModel
import sort.SortOrder
import app.ui.setOnSingleClickAction
import app.usecase.AnalyticsEvent
import app.usecase.DeleteItemUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteTitleUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayTitleDetailUseCase
import app.usecase.DisplayTitleListEditUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.ItemUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.TitleListEditDeleteUseCase
import app.usecase2.PostNonBillingItemUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.usecase.CheckContainsNotPurchasedItemUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.titlelistedit.presenter.TitleListEditPresenter

/**
 * Also acts as the dialog button listener, so dialog clicks shown from here reach the presenter
 * through onDialogButtonClick.
 */
class TitleListEditFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    companion object {
        /**
         * Builds the fragment and its arguments. Each key written here must match the key the
         * presenter block reads below. Optional filters are only written when they are non-null.
         * The reader checks containsKey, so a null argument comes back as null and not as an empty
         * list or a zero.
         */
        fun newInstance(
            shelfId: ShelfId?,
            shelfName: String?,
            autoFilterLabel: String?,
            isPrivate: Boolean,
            shelfType: Shelf.ShelfType,
            filterKeywordList: List<Shelf.ShelfKeyword>?,
            filterCategoryList: List<Category>?,
            filterReadingStatus: Array<ReadingStatus>?,
            downloadFilter: Shelf.DownloadFilter?,
            additionalFilter: AdditionalFilter?,
            order: SortOrder,
            position: Int
        ): TitleListEditFragment {
            val fragment = TitleListEditFragment()
            val args = Bundle().apply {
                // The shelf type is stored as its int value and turned back into an enum with
                // fromValue when read.
                putInt("extra_shelf_type", shelfType.value)
                shelfId?.let {
                    // The id is stored as a string and parsed back with toInt, so a ShelfId whose
                    // value is 42 travels as "42".
                    putString("extra_shelf_id", it.value.toString())
                }
                putString("extra_shelf_name", shelfName)
                putString("extra_auto_filter_label", autoFilterLabel)
                putBoolean("extra_is_private_shelf", isPrivate)
                filterKeywordList?.let {
                    // ShelfKeyword is Serializable, and putSerializable needs a Serializable list,
                    // hence the copy of the incoming List into an ArrayList.
                    putSerializable("extra_auto_filter_keyword_list", ArrayList(it))
                }
                filterCategoryList?.let {
                    // Category goes in as a Parcelable list, while keywords use the Serializable
                    // path above.
                    putParcelableArrayList("extra_auto_filter_category_list", ArrayList(it))
                }
                filterReadingStatus?.let {
                    // Only the int codes are stored. On reading, each code goes through
                    // ReadingStatus.fromValue, and codes that map to null are dropped.
                    putIntegerArrayList(
                        "extra_auto_filter_reading_status_list",
                        ArrayList(it.map { status -> status.code })
                    )
                }
                downloadFilter?.let {
                    putInt("extra_auto_filter_download_status", it.value)
                }
                additionalFilter?.let {
                    // Only the int value of each additional filter is stored. The list is rebuilt
                    // into an AdditionalFilter when read.
                    putIntegerArrayList(
                        "extra_auto_filter_additional",
                        ArrayList(it.filters.map { filter -> filter.value })
                    )
                }
                // The sort order and the position are always written, so the fallbacks in the
                // reader only apply to a Bundle that was not built here.
                putInt("extra_order", order.value)
                putInt("extra_position", position)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created on first access, so everything below runs at that moment and not at construction.
     * requireContext() throws if the fragment is not attached, so the first touch of presenter
     * must come while it is attached. getDefaultScreenId also counts as a first touch. A fragment
     * without arguments throws here.
     */
    private val presenter: TitleListEditPresenter by lazy {
        val bundle = arguments ?: throw Exception()
        val shelfTypeValue = bundle.getInt("extra_shelf_type")
        // An unknown or missing type value falls back to ALL, because getInt returns 0 for an
        // absent key.
        val shelfType = Shelf.ShelfType.fromValue(shelfTypeValue) ?: Shelf.ShelfType.ALL
        val isPrivateShelf = bundle.getBoolean("extra_is_private_shelf", false)
        // A shelf id that is not a number makes toInt throw a NumberFormatException.
        val shelfId = if (bundle.containsKey("extra_shelf_id")) {
            bundle.getString("extra_shelf_id")?.let { ShelfId(it.toInt()) }
        } else null
        val shelfName = if (bundle.containsKey("extra_shelf_id")) {
            bundle.getString("extra_shelf_name")
        } else null
        val autoFilterKeywordList = if (bundle.containsKey("extra_auto_filter_keyword_list")) {
            // On API 33 and above the typed getter is used and the deprecated one is avoided. In
            // both branches filterIsInstance keeps only ShelfKeyword elements, so other objects in
            // the list are dropped silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(
                    "extra_auto_filter_keyword_list",
                    ArrayList::class.java
                )?.filterIsInstance<Shelf.ShelfKeyword>()
            } else {
                @Suppress("DEPRECATION")
                (bundle.getSerializable("extra_auto_filter_keyword_list") as? ArrayList<*>)?.filterIsInstance<Shelf.ShelfKeyword>()
            }
        } else null
        val autoFilterCategoryList = if (bundle.containsKey("extra_auto_filter_category_list")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The same split as above: the class-checked getter on API 33 and above, and the
                // untyped one below.
                bundle.getParcelableArrayList("extra_auto_filter_category_list", Category::class.java)
            } else {
                bundle.getParcelableArrayList("extra_auto_filter_category_list")
            }
        } else null
        val autoFilterReadingStatusList =  if (bundle.containsKey("extra_auto_filter_reading_status_list")) {
            // Codes that ReadingStatus.fromValue cannot map are dropped by mapNotNull. If every
            // code is unknown, the result is an empty array rather than null.
            bundle.getIntegerArrayList("extra_auto_filter_reading_status_list")?.mapNotNull {
                ReadingStatus.fromValue(it)
            }?.toTypedArray()
        } else null
        val autoFilterDownloadStatus = if (bundle.containsKey("extra_auto_filter_download_status")) {
            // The filter comes back null when fromValue does not know the stored int.
            Shelf.DownloadFilter.fromValue(bundle.getInt("extra_auto_filter_download_status"))
        } else null
        val autoFilterAdditional = if (bundle.containsKey("extra_auto_filter_additional")) {
            // Unknown filter values are dropped. The remaining ones are wrapped in a new
            // AdditionalFilter, which can be empty if none of the values are known.
            this.arguments?.getIntegerArrayList("extra_auto_filter_additional")?.mapNotNull { filterValue ->
                AdditionalFilter.AdditionalFilterType.fromValue(filterValue)
            }?.let { AdditionalFilter(it) }
        } else null
        val order = if (bundle.containsKey("extra_order")) {
            SortOrder.fromValue(bundle.getInt("extra_order"))
        } else {
            SortOrder.TITLE
        }
        val position = bundle.getInt("extra_position", 0)

        // FirebaseEventParameterRepositoryImpl is created anew for each use case that takes one,
        // each bound to this fragment. The repository objects with no parentheses are passed as
        // the same shared instances to every use case.
        TitleListEditPresenter(
            fragment = this,
            shelfType = shelfType,
            isPrivateShelf = isPrivateShelf,
            shelfId = shelfId,
            shelfName = shelfName,
            autoFilterKeywordList = autoFilterKeywordList,
            autoFilterCategoryList = autoFilterCategoryList,
            autoFilterReadingStatusList = autoFilterReadingStatusList,
            autoFilterDownloadStatus = autoFilterDownloadStatus,
            autoFilterAdditional = autoFilterAdditional,
            order = order,
            position = position,
            displayTitleListEditUseCase = DisplayTitleListEditUseCase(
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                appResourceRepository = AppResourceRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                categoryRepository = CategoryRepositoryImpl,
                shelfRepository = ShelfRepositoryImpl,
                directionTitleRepository = SqlDirectoryTitleRelationRepositoryImpl,
                itemRepository = ItemRepositoryImpl
            ),
            displayTitleCellUseCase = DisplayTitleCellUseCase(
                DisplayCellUseCase(
                    itemRepository = ItemRepositoryImpl,
                    licenseRepository = LicenseRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl,
                ),
                SqlStarRepositoryImpl,
                CategoryRepositoryImpl,
                ItemRepositoryImpl,
                CheckContainsNotPurchasedItemUseCase(
                    lockStatusRepository = LockStatusRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    itemRepository = ItemRepositoryImpl
                )
            ),
            titleListEditDeleteUseCase = TitleListEditDeleteUseCase(
                FirebaseEventParameterRepositoryImpl(this),
            ),
            deleteStarUseCase = DeleteStarUseCase(
                sqlStarRepository = SqlStarRepositoryImpl,
                apiStarRepository = ApiStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this),
            ),
            deleteTitleUseCase = DeleteTitleUseCase(
                itemRepository = ItemRepositoryImpl,
                fileRepository = FileRepositoryImpl,
                addHiddenBookRepository = ApiAddHiddenBookRepositoryImpl,
                licenceRepository = LicenseRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                shelfRepository = ShelfRepositoryImpl,
                updateShelfRepository = UpdateShelfRepositoryImpl,
                timelineRepository = SqlTimelineRepositoryImpl,
                directoryTitleRelationRepository = SqlDirectoryTitleRelationRepositoryImpl,
                sqlStarRepository = SqlStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            syncShelfUseCase = SyncShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            itemUseCase = ItemUseCase(
                itemRepository = ItemRepositoryImpl,
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
            ),
            downloadUseCase = DownloadUseCase(
                context = requireContext(),
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            firebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
                analyticsRepository = AnalyticsRepositoryImpl
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
            ),
            recyclerScrollTracker = RecyclerScrollTracker(
                analyticsUseCase = AnalyticsEvent(
                    analyticsRepository = AnalyticsRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                )
            ),
            displayCellUseCase = DisplayCellUseCase(
                itemRepository = ItemRepositoryImpl,
                licenseRepository = LicenseRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ),
            displayTitleDetailUseCase = DisplayTitleDetailUseCase(
                titleRepository = TitleRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                readStatusRepository = ReadStatusRepositoryImpl,
                packageRepository = PackageRepositoryImpl(context),
                loginRepository = LoginRepositoryImpl,
                contentsObtainActualRepository = ApiContentsObtainActualRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            postNonBillingItemUseCase = PostNonBillingItemUseCase(
                firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
            ),
            deleteItemUseCase = DeleteItemUseCase(
                itemRepository = ItemRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                shelfRepository = ShelfRepositoryImpl,
                updateShelfRepository = UpdateShelfRepositoryImpl,
                directoryTitleRepository = SqlDirectoryTitleRelationRepositoryImpl,
                fileRepository = FileRepositoryImpl,
                licenceRepository = LicenseRepositoryImpl,
                addHiddenBookRepository = ApiAddHiddenBookRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                timelineRepository = SqlTimelineRepositoryImpl,
                sqlStarRepository = SqlStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            )
        )
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Every view method below uses safe
     * calls, so a call from the presenter outside that window does nothing and does not crash.
     */
    private var binding: TitleListEditBinding? = null

    override fun getPageName(): String {
        // This constant name is also passed to the add-to-shelf sheet in showAddToShelfDialog.
        return "TitleListEditFragment"
    }

    /**
     * Goes through getDefaultScreenId to the presenter, so asking for the screen id builds the
     * presenter if it does not exist yet.
     */
    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun getDefaultScreenId(): String = presenter.getScreenId()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = TitleListEditBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters. The result listeners, adapter, layout manager and scroll listener are
        // in place before presenter.initialize runs, so callbacks such as notifyDataChanged or
        // scrollToPosition find a configured RecyclerView. onRecyclerViewCreated is called last,
        // once the buttons are wired.
        super.onViewCreated(view, savedInstanceState)

        /**
         * Fragment同士でデータを受け渡しする為にリスナー設定
         */
        setFragmentResultListener("request_key_title_edit_add") { _, bundle ->
            presenter.onTitleEditAddResult(bundle)
        }
        // Add results and delete results come in under separate request keys, and each goes to its
        // own presenter handler with the raw Bundle.
        setFragmentResultListener("request_key_title_edit_delete") { _, bundle ->
            presenter.onTitleEditDeleteResult(bundle)
        }

        // The presenter is both the adapter's data source and the section view's click listener,
        // so the list and the tabs read the same state.
        binding?.recyclerView?.adapter = TitleListEditAdapter(presenter)
        (binding?.recyclerView?.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
            false
        binding?.recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layout = recyclerView.layoutManager as? LinearLayoutManager
                if (layout != null) {
                    // Tabs are only synced while the user or a fling is moving the list. Scrolls
                    // done by code while idle leave the selected tab as it is.
                    if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        // This picks the row that decides the tab. Example: with 20 items and the
                        // last completely visible index at 19, 19 + 1 == 20, so 19 is used and 20
                        // is looked up. Otherwise, with 5 as the first visible index, 6 is looked
                        // up.
                        val position = (if (layout.findLastCompletelyVisibleItemPosition() + 1 == layout.itemCount) {
                                layout.findLastCompletelyVisibleItemPosition()
                            } else {
                                layout.findFirstVisibleItemPosition()
                            }) + 1
                        // When no section item matches, this returns from onScrolled, so the
                        // scroll-rate update below is also skipped for this event.
                        val sectionViewModel = presenter.getSectionItem(position) ?: return
                        binding?.sectionOptionView?.selectTabByText(sectionViewModel.text)
                    }
                }
                // The rate is updated on every scroll callback, moving or idle, whenever the
                // presenter supplies one. It is truncated to an int first.
                presenter.getScrollRate()?.let {
                    updateRecyclerScrollRate(recyclerView = recyclerView, it.toInt())
                }
            }
        })
        binding?.recyclerView?.let {
            // The bottom menu is linked to the same RecyclerView, which is only known after
            // inflation.
            binding?.bottomMenuLayout?.attachToRecyclerView(recyclerView = it)
        }

        binding?.sectionOptionView?.setOnClickListener(presenter)
        binding?.headerView?.setOnClickListener({
            presenter.onClickBack()
        })
        // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
        binding?.root?.findViewById<View>(R.id.hader_divider)?.visibility = View.INVISIBLE

        // Passing savedInstanceState lets the presenter restore the state it wrote in
        // onSaveInstanceState.
        presenter.initialize(false, savedInstanceState)

        binding?.viewSelectOtherOptionDownload?.setOnClickListener {
            presenter.onClickDownload()
        }
        binding?.viewSelectOtherOptionAdd?.setOnSingleClickAction {
            presenter.onClickAdd()
        }
        binding?.viewSelectOtherOptionDelete?.setOnClickListener {
            presenter.onClickDelete()
        }
        presenter.onRecyclerViewCreated(binding?.recyclerView)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's values are written into the same outState after the base class has
        // written its own.
        presenter.onSaveInstanceState(outState = outState)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Each lifecycle hook calls super first and then forwards to the presenter.
        presenter.onFirstLoad()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told before binding is cleared, so onRecyclerViewDestroyed still gets
        // the live RecyclerView rather than null.
        presenter.onDestroyView()
        presenter.onRecyclerViewDestroyed(binding?.recyclerView)
        // Dropping the binding releases the views while the fragment instance may live on, for
        // example on the back stack.
        binding = null
    }

    /**
     * Returns 0 when there is no view or no LinearLayoutManager. LinearLayoutManager itself
     * returns RecyclerView.NO_POSITION (-1) when no row is visible, and that value is passed
     * through.
     */
    fun getFirstVisiblePosition(): Int {
        return (binding?.recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?: 0
    }

    /**
     * Uses the same choice as the scroll listener but without the + 1. When the list is scrolled
     * to its end, the last completely visible index is returned; otherwise the first visible
     * index. With no layout, 0 is returned.
     */
    fun getLastVisiblePosition(): Int {
        val layout = binding?.recyclerView?.layoutManager as? LinearLayoutManager
        return if (layout == null) {
            0
        } else if (layout.findLastCompletelyVisibleItemPosition() + 1 == layout.itemCount) {
            layout.findLastCompletelyVisibleItemPosition()
        } else {
            layout.findFirstVisibleItemPosition()
        }
    }

    /**
     * The count text is always updated. The section tabs only get entries for TITLE and AUTHOR
     * order; for any other order the section view gets an empty list.
     */
    fun setSectionIndexList(
        selectedBookCount: String,
        order: SortOrder,
        sectionList: List<SectionItemViewModel>
    ) {
        binding?.sectionOptionView?.updateItems(
            selectedBookCount,
            when (order) {
                SortOrder.TITLE,
                SortOrder.AUTHOR -> sectionList
                else -> emptyList()
            }
        )
    }

    /**
     * Syncs the selected tab from the current scroll position without the moving-list check that
     * onScrolled uses. The presenter can call it after a scroll done by code. Returns without
     * change if there is no layout or no section matches.
     */
    fun updateSectionIndexPosition() {
        val layout = binding?.recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val position = (if (layout.findLastCompletelyVisibleItemPosition() + 1 == layout.itemCount) {
                layout.findLastCompletelyVisibleItemPosition()
            } else {
                layout.findFirstVisibleItemPosition()
            }) + 1
        val sectionViewModel = presenter.getSectionItem(position) ?: return
        binding?.sectionOptionView?.selectTabByText(sectionViewModel.text)
    }

    fun selectTab(position: Int) {
        // An out-of-range index gives a null tab, so nothing is selected.
        binding?.sectionOptionView?.getTabAt(position)?.select()
    }

    /**
     * Falls back to 0 when the view is gone.
     */
    fun getSelectedTabPosition(): Int = binding?.sectionOptionView?.getSelectedTabPosition() ?: 0

    fun setSectionTabListener() {
        // Together with hideSectionIndex, this lets the presenter attach and detach tab reactions
        // on the section view.
        binding?.sectionOptionView?.setTabSelectedListener()
    }

    fun hideSectionIndex() {
        binding?.sectionOptionView?.unregisterTabListener()
    }

    fun setSelectedBookCount(selectedBookCount: String) {
        binding?.sectionOptionView?.updateCountText(countText = selectedBookCount)
    }

    fun scrollToPosition(position: Int) {
        (binding?.recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            position,
            0
        )
    }

    fun showAllTitleHeader() {
        // Every header variant below uses the same edit title and differs only in the subtitle.
        // The all-titles and favorites variants use fixed strings, and the shelf variants show the
        // shelf name given.
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(R.string.title_list_title_all)
    }

    fun showFavoriteHeader() {
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(R.string.title_list_title_favorite)
    }

    fun setShelfHeader(shelfTitle: String) {
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(shelfTitle)
    }

    fun updateShelfHeader(shelfTitle: String) {
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(shelfTitle)
    }

    fun refreshShelfHeader(shelfTitle: String) {
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(shelfTitle)
    }

    fun applyShelfHeader(shelfTitle: String) {
        binding?.headerView?.setTitle(R.string.title_list_header_edit_button)
        binding?.headerView?.setSubTitle(shelfTitle)
    }

    // Dims the add, download and delete buttons while they are not usable
    fun setOtherOptionButtonsEnabled(isEnabled: Boolean) {
        val alpha = if (isEnabled) 1.0f else 0.5f
        binding?.viewSelectOtherOptionAdd?.alpha = alpha
        binding?.viewSelectOtherOptionDownload?.alpha = alpha
        binding?.viewSelectOtherOptionDelete?.alpha = alpha
    }

    /**
     * Posts the outcome under "request_key_title_list_edit" for whichever fragment is listening.
     * The result int is a fixed -1. Null arguments are left out of the Bundle, so the receiver
     * must check each key. The message argument is sent as a string, so 3 arrives as "3".
     */
    fun sendEditResult(
        message: String?,
        messageArgInt: Int?,
        position: Int?
    ) {
        setFragmentResult(
            "request_key_title_list_edit",
            bundleOf().apply {
                putInt("result_key_title_list_edit", -1)
                message?.let {
                    putString("result_key_title_list_message", it)
                }
                messageArgInt?.let {
                    putString("result_key_title_list_message_arg", it.toString())
                }
                position?.let {
                    putInt("result_key_title_list_position", it)
                }
            }
        )
    }

    fun returnToShelf() {
        // The navigation helpers do nothing when the fragment is detached or its host is not a
        // ShelfActivity.
        activity?.let { activity ->
            (activity as? ShelfActivity)?.returnToShelf()
        }
    }

    fun showShelfMenu() {
        activity?.let { activity ->
            (activity as? ShelfActivity)?.selectGlobalMenu(
                menuType = GlobalMenuType.Shelf,
                showGlobalMenuButtons = true
            )
        }
    }

    fun closeActivity() {
        activity?.let { activity ->
            (activity as? ShelfActivity)?.closeScreen()
        }
    }

    fun close() {
        // Unlike closeActivity, this only pops this fragment through BaseFragment.
        popBackStack()
    }

    /**
     * Reloads the list, as after the shelf lock was turned on or off from the passcode screen.
     */
    fun loadContent() {
        presenter.reload()
    }

    fun showProgress() {
        (activity as? ShelfActivity)?.showProgressAsync()
    }

    fun hideProgress() {
        (activity as? ShelfActivity)?.hideProgressAsync()
    }

    fun showError(throwable: Throwable) {
        // Hands the throwable to the base class's API error dialog. showServerErrorDialog below
        // shows a fixed dialog built from string resources instead.
        showApiErrorDialog(throwable)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isDialogCancelByTouch: Boolean,
        requestCode: Int,
        action: DialogAction?,
        bundle: Bundle?
    ) {
        // Only the request code and action are forwarded. The button, cancel-by-touch flag and
        // bundle are not used by this screen.
        presenter.onDialogButtonClick(
            requestCode,
            action
        )
    }

    fun showServerErrorDialog() {
        // Built entirely from string resources: an error title, a server-error message and a close
        // button.
        showDialog(
            dialogFragment = BookDialogFragment.newInstance(
                BookDialogFragment.DialogText.Resource(R.string.dialog_title_error),
                BookDialogFragment.DialogText.Resource(R.string.dialog_message_server_error),
                null,
                BookDialogFragment.DialogText.Resource(R.string.dialog_button_close),
                true,
                0
            )
        )
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // The base class handles the event first. The item id is not forwarded, so the presenter
        // matches the download by aid and file path.
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        presenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    fun notifyDataChanged() {
        // Rebinds every row. notifyItemRangeChanged below redraws only the given slice, for
        // example positionStart 4 and listSize 3 redraws rows 4 to 6.
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun notifyItemRangeChanged(
        positionStart: Int,
        listSize: Int
    ) {
        binding?.recyclerView?.adapter?.notifyItemRangeChanged(positionStart, listSize)
    }

    fun showCollectionDialog(
        collectionIdArray: Array<String>,
        titleName: String,
        otherName: String?,
        shelfType: Shelf.ShelfType
    ) {
        // The caller has already typed the shelf type. showAddToShelfDialog instead takes a raw
        // int and converts it itself.
        val dialog = TitleEditHalfModalFragment.newInstance(
            collectionIdArray,
            titleName,
            otherName,
            shelfType = shelfType
        )
        // Passing this makes the fragment the sheet's owner when it is shown through the base
        // class.
        showBottomSheetDialog(dialog, this)
    }

    fun showAddToShelfDialog(
        collectionIdList: Array<String>,
        shelfType: Int?,
        titleName: String,
        otherName: String
    ) {
        // The add-to-shelf sheet reports its events under this screen.
        TitleEditHalfModalFragment.setPendingTitleName(getPageName())
        // The raw int shelf type, which may be null, is converted with Shelf.ShelfType.fromValue
        // before it is passed to the sheet.
        val dialog = TitleEditHalfModalFragment.newInstance(
            collectionIdList,
            titleName,
            otherName,
            shelfType = Shelf.ShelfType.fromValue(shelfType)
        )
        showBottomSheetDialog(dialog, this)
    }
}
