/*
 * Shows one book's detail screen as the passive view of ItemDetailPresenter: it inflates views and
 * forwards clicks, tab picks, dialog buttons and child results to the presenter, which calls back
 * the show, hide, set and open methods. onCreateView reads the arguments written by newInstance
 * and asks for a load only on the first inflation. Content arrives by appending a skeleton, done,
 * undone or not-sell layout to contentLayout. Most setters look their target up by id under the
 * root at call time, so they do nothing until such a layout holds that id.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.Range
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRetryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.addwishlist.ItemListAddWishListActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.itemdetail.presenter.ItemDetailPresenter
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.binding.ItemDetailBinding
import app.binding.ItemDetailNotSellBinding
import app.binding.ItemDetailUndoneBinding
import app.model.BookItem
import app.shelf.addto.TitleEditHalfModalFragment
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import app.ui.startBlinking
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.CheckFollowUseCase
import app.usecase.CreateItemDetailUseCase
import app.usecase.DeleteItemUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayItemDetailUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.ReadStatusUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.RetryReadStatusUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.UpdateFollowUseCase
import app.usecase.UpdateReadStatusUseCase
import app.usecase.UpdateShelfUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase.AnalyticsEvent
import app.usecase2.PostNonBillingItemUseCase
import ui.itemdetail.AuthorListAdapter
import ui.itemdetail.ItemDetailAdapter
import ui.itemdetail.ItemDetailView
import app.dialog.DialogAction

class ItemDetailFragment : BaseFragment(), ItemDetailView, DialogComponent.ButtonActionListener {

    /**
     * Nothing here sets it back to null. After the first onCreateView the same view tree is kept
     * through onDestroyView and returned again when the view is recreated.
     */
    private var binding: ItemDetailBinding? = null

    /**
     * Replaced by a new adapter on each showAuthors call made while a context is attached. It
     * stays null until the first such call.
     */
    private var authorAdapter: AuthorListAdapter? = null

    /**
     * Rebuilt on every onCreateView by setupRecyclerView and handed the presenter, so the series
     * list reads its rows from the presenter.
     */
    private var contentAdapter: ItemDetailAdapter? = null

    /**
     * Built once, on first access, which is presenter.onCreated() in onCreate. requireContext()
     * inside throws IllegalStateException if first access comes before the fragment is attached.
     * Repositories named without parentheses are the same objects for every use case. Each
     * FirebaseEventParameterRepositoryImpl(this), each AnalyticsEvent and each nested
     * DisplayCellUseCase or GetWishlistUseCase is a separate new instance.
     */
    private val presenter: ItemDetailPresenter by lazy {
        ItemDetailPresenter(
            view = this,
            displayItemDetailUseCase = DisplayItemDetailUseCase(
                itemRepository = ItemRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl,
                readStatusRepository = ReadStatusRepositoryImpl,
                packageRepository = PackageRepositoryImpl(context),
                loginRepository = LoginRepositoryImpl,
                contentsObtainActualRepository = ApiContentsObtainActualRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            displayCellUseCase = DisplayCellUseCase(
                itemRepository = ItemRepositoryImpl,
                licenseRepository = LicenseRepositoryImpl,
                titleRepository = TitleRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ),
            checkFollowUseCase = CheckFollowUseCase(
                firebaseEventParameter = FirebaseEventParameterRepositoryImpl(this)
            ),
            updateFollowUseCase = UpdateFollowUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            createItemDetailUseCase = CreateItemDetailUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            postNonBillingItemUseCase = PostNonBillingItemUseCase(
                firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
            ),
            getWishlistUseCase = GetWishlistUseCase(
                sqlWishlistRepository = SqlWishlistRepositoryImpl
            ),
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
                    preferenceRepository = PreferenceRepositoryImpl,
                ),
                readStatusRepository = ReadStatusRepositoryImpl,
                getWishlistUseCase = GetWishlistUseCase(
                    sqlWishlistRepository = SqlWishlistRepositoryImpl
                ),
                getLockStatusUseCase = GetShelfLockStatusUseCase(
                    lockStatusRepository = LockStatusRepositoryImpl
                )
            ),
            addedStarChecker = AddedStarChecker(
                sqlStarRepository = SqlStarRepositoryImpl
            ),
            addStarUseCase = AddStarUseCase(
                sqlStarRepository = SqlStarRepositoryImpl,
                apiStarRepository = ApiStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            deleteStarUseCase = DeleteStarUseCase(
                sqlStarRepository = SqlStarRepositoryImpl,
                apiStarRepository = ApiStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            updateReadStatusUseCase = UpdateReadStatusUseCase(
                readStatusRepository = ReadStatusRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                itemRetryRepository = ItemRetryRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                firebaseEventParameter = FirebaseEventParameterRepositoryImpl(this)
            ),
            readStatusUseCase = ReadStatusUseCase(
                retryReadStatusUseCase = RetryReadStatusUseCase(
                    readStatusRepository = ReadStatusRepositoryImpl,
                    itemRepository = ItemRepositoryImpl,
                    itemRetryRepository = ItemRetryRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl,
                    firebaseParam = FirebaseEventParameterRepositoryImpl(this)
                ),
                readStatusRepository = ReadStatusRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            downloadUseCase = DownloadUseCase(
                context = requireContext(),
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            updateTimelineWhenReadingUseCase = UpdateTimelineWhenReadingUseCase(
                timelineRepository = SqlTimelineRepositoryImpl,
                updatedTimelineRepository = ApiUpdatedTimelineRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            updateShelfUseCase = UpdateShelfUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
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
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                PerformanceMonitoringRepositoryImpl
            ),
            analyticsEvent = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ),
            syncShelfUseCase = SyncShelfUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            recyclerScrollTracker = RecyclerScrollTracker(
                analyticsUseCase = AnalyticsEvent(
                    analyticsRepository = AnalyticsRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                )
            )
        )
    }

    /**
     * Registered in a property initializer because registerForActivityResult must run before the
     * fragment is created. The callback ignores the result code and data, so the presenter hears
     * of every return from the wish-list screen, cancelled or not.
     */
    private val addToWishListLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { presenter.onAddToWishListResult() }

    /**
     * Turns a tab tap into a page number taken from the tab's tag. Ellipsis tabs carry no Int tag
     * and are ignored here. Reselection does nothing, so tapping the current page again sends
     * nothing.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val page = tab?.tag as? Int
            if (page != null) {
                presenter.onTabSelected(page)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    companion object {
        /**
         * Builds the fragment with its arguments bundle. directory_id is written only when
         * non-null, so a missing key is how null is carried to onCreateView.
         */
        fun newInstance(
            aid: String,
            collectionId: String,
            directoryId: Int?,
            isSearchStore: Boolean
        ): ItemDetailFragment {
            return ItemDetailFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("aid", aid)
                        putString("collection_id", collectionId)
                        directoryId?.let {
                            putInt("directory_id", it)
                        }
                        putBoolean("is_search_store", isSearchStore)
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.onCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (binding == null) {
            binding = ItemDetailBinding.inflate(inflater, container, false)

            // getString with a default, then orEmpty, yields "" both for a missing key and for a
            // missing arguments bundle, so loadItemDetail never gets null ids.
            val id = arguments?.getString("aid", "").orEmpty()
            val collectionId = arguments?.getString("collection_id", "").orEmpty()
            // Bundle.getInt returns 0 when the key is absent, so the key is checked first. A null
            // directoryId given to newInstance, or a missing arguments bundle, reads back as
            // null.
            val directoryId = arguments?.let {
                if (it.containsKey("directory_id")) it.getInt("directory_id") else null
            }
            // A missing bundle or key reads as false.
            val isSearchStore = arguments?.getBoolean("is_search_store") ?: false

            // The header's left-click action is forwarded to the presenter. It is wired only once,
            // together with the first inflation of the kept binding.
            binding?.headerView?.setOnClickListener(onLeftClick = {
                presenter.onHeaderClicked()
            })

            // Called only on the first inflation. Later view creations reuse the loaded views and
            // take one of the two branches below instead.
            presenter.loadItemDetail(id, collectionId, directoryId, isSearchStore)

        } else if ((binding?.root?.parent as? ViewGroup) != null) {
            (binding?.root?.parent as? ViewGroup)?.removeView(binding?.root)

        } else {
            // The kept root is detached, so the presenter is told the view is back and can reapply
            // its state.
            presenter.onViewRecreated()
        }

        // Registered on every view creation and bound to viewLifecycleOwner, so it is dropped with
        // each view and added again here. It sits on childFragmentManager because
        // openItemDelete shows ItemDeleteHalfModalFragment there. Result types other than 1,
        // 2 and 3 are ignored.
        childFragmentManager.setFragmentResultListener(
            "request_key_delete_item",
            viewLifecycleOwner
        ) { _, result ->
            when (result.getInt("result_key_type")) {
                1 -> presenter.onDeleteResultOne()
                2 -> presenter.onDeleteResultTwo()
                3 -> presenter.onDeleteResultThree()
            }
        }
        // Runs on each view creation, so the series list gets a fresh adapter even when the
        // binding is reused.
        setupRecyclerView()

        return binding?.root
    }

    /**
     * The presenter's onDestroyed follows the fragment's own destruction, after every
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroyed()
    }

    /**
     * Only the presenter is told. The binding and its views stay alive for the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onViewDestroyed()
    }

    /**
     * Vertical, non-reversed list. The adapter is replaced but the RecyclerView is the kept one
     * from the binding.
     */
    private fun setupRecyclerView() {
        contentAdapter = ItemDetailAdapter(presenter)
        val recyclerView = binding?.seriesRecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = contentAdapter
    }

    /**
     * Like most setters below, it looks the view up under the root when called rather than through
     * a binding field. It therefore reaches views inside layouts appended to contentLayout later,
     * and does nothing if no view with that id is attached yet.
     */
    override fun showPrice(price: String) {
        binding?.root?.findViewById<TextView>(R.id.price)?.run {
            visibility = View.VISIBLE
            text = price
        }
    }

    override fun showSalePeriod(discountedAt: String) {
        binding?.root?.findViewById<TextView>(R.id.discounted_at)?.run {
            visibility = View.VISIBLE
            text = discountedAt
        }
    }

    override fun showDiscountRate(rate: String) {
        binding?.root?.findViewById<TextView>(R.id.discounted_rate)?.run {
            visibility = View.VISIBLE
            text = rate
        }
    }

    /**
     * Strikes through the first strikeLength characters and sets the result on the same price view
     * that showPrice uses, replacing its text. For price "1,000 800" and strikeLength 5, only
     * "1,000" is struck. strikeLength must lie in 0..price.length, or setSpan throws
     * IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstruck.
     */
    override fun showSalePrice(price: String, strikeLength: Int) {
        val builder = SpannableStringBuilder(price)
        builder.setSpan(StrikethroughSpan(), 0, strikeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding?.root?.findViewById<TextView>(R.id.price)?.run {
            visibility = View.VISIBLE
            text = builder
        }

    }

    /**
     * showPriceFree is the matching call that makes price_free visible again.
     */
    override fun hidePriceFree() {
        binding?.root?.findViewById<TextView>(R.id.price_free)?.run {
            visibility = View.GONE
        }
    }

    fun showPriceFree() {
        binding?.root?.findViewById<TextView>(R.id.price_free)?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * Only the icon's drawable changes. Each choice is a selector, so pressed and enabled looks
     * still come from the drawable.
     */
    override fun setWishListState(isWantToReadList: Boolean) {
        binding?.root?.findViewById<ImageView>(R.id.read_icon)
            ?.setImageResource(
                if (isWantToReadList) {
                    R.drawable.read_sd_icon_selector
                } else {
                    R.drawable.read_icon_selector
                }
            )
    }

    /**
     * Inflated without a parent, so layout_* attributes on the skeleton root are ignored and
     * contentLayout's default LayoutParams apply; the lint warning is suppressed for that. The
     * view is appended, and only clearContent removes it.
     */
    @SuppressLint("InflateParams")
    override fun showSkeleton() {
        // Each placeholder starts its blinking animation before the skeleton is attached. A
        // placeholder id missing from the layout is skipped.
        val skeleton = layoutInflater.inflate(R.layout.view_item_detail_skeleton, null)?.apply {
            findViewById<View>(R.id.item_image_skeleton)?.startBlinking()
            findViewById<View>(R.id.content_name_skeleton)?.startBlinking()
            findViewById<View>(R.id.author_text_skeleton)?.startBlinking()
            findViewById<View>(R.id.item_detail_left_button_skeleton)?.startBlinking()
            findViewById<View>(R.id.item_detail_right_button_skeleton)?.startBlinking()
            findViewById<View>(R.id.abridgement_detail_skeleton)?.startBlinking()
            findViewById<View>(R.id.abridgement_detail_bottom_skeleton)?.startBlinking()
        }
        // Appended after whatever contentLayout already holds. Calling this twice without
        // clearContent stacks two skeletons.
        binding?.contentLayout?.addView(skeleton)
    }

    /**
     * Two states: isAbridgment true shows the full detail_text with its triangle and hides the
     * abbreviated text; false does the opposite. Tapping the visible triangle flips the state and
     * reports the new one to the presenter. The listeners are set again on every call and capture
     * the views found in that call.
     */
    override fun setDetailExpanded(isAbridgment: Boolean) {
        val abridgementDetailTriangleImage = binding?.root?.findViewById<ImageView>(
            R.id.abridgement_detail_triangle_image
        )
        val detailTriangleImage = binding?.root?.findViewById<ImageView>(
            R.id.detail_triangle_image
        )
        val detailText = binding?.root?.findViewById<LayoutTextView>(R.id.detail_text)
        val abridgementDetailText = binding?.root?.findViewById<TextView>(
            R.id.abridgement_detail_text
        )
        // Tap on the abbreviated form's triangle: switch to the full text and record expanded as
        // true.
        val abridgementDetailClickListener = View.OnClickListener {
            abridgementDetailTriangleImage?.visibility = View.INVISIBLE
            abridgementDetailText?.visibility = View.GONE
            detailTriangleImage?.visibility = View.VISIBLE
            detailText?.visibility = View.VISIBLE
            presenter.setAbridgementExpanded(true)
        }

        // Tap on the full text's triangle: return to the abbreviated form and record expanded as
        // false.
        val detailClickListener = View.OnClickListener {
            abridgementDetailTriangleImage?.visibility = View.VISIBLE
            abridgementDetailText?.visibility = View.VISIBLE
            detailTriangleImage?.visibility = View.INVISIBLE
            detailText?.visibility = View.GONE
            presenter.setAbridgementExpanded(false)
        }

        // Initial state from the argument; it has the same visibilities that the matching click
        // listener sets.
        if (isAbridgment) {
            abridgementDetailTriangleImage?.visibility = View.INVISIBLE
            abridgementDetailText?.visibility = View.GONE
            detailTriangleImage?.visibility = View.VISIBLE
            detailText?.visibility = View.VISIBLE
        } else {
            abridgementDetailTriangleImage?.visibility = View.VISIBLE
            abridgementDetailText?.visibility = View.VISIBLE
            detailTriangleImage?.visibility = View.INVISIBLE
            detailText?.visibility = View.GONE
        }
        abridgementDetailTriangleImage?.setOnClickListener(abridgementDetailClickListener)
        detailTriangleImage?.setOnClickListener(detailClickListener)
    }

    /**
     * Both the full and the abbreviated views get the same string; how much of it shows depends on
     * the view's layout.
     */
    override fun showDetailText(detailText: String) {
        val detail = binding?.root?.findViewById<LayoutTextView>(R.id.detail_text)
        detail?.text = detailText
        binding?.root?.findViewById<TextView>(R.id.abridgement_detail_text)?.text =
            detailText

        // The listener runs once: on the first layout after the text is set it hides the full view
        // and removes itself, so later layouts cannot hide the text again after the user expands
        // it.
        detail?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                textView ?: return
                textView.visibility = View.GONE
                textView.setOnLayoutListener(null)
                // The presenter uses this count to decide on abbreviation; setDetailExpanded then sets
                // the final visibility.
                presenter.onLineCountMeasured(textView.lineCount)
            }
        })
    }

    override fun showReadText(text: String) {
        binding?.root?.findViewById<TextView>(R.id.read_text)?.text = text
    }

    override fun showDownloadText(text: String) {
        binding?.root?.findViewById<TextView>(R.id.download_text)?.text = text
    }

    override fun hideReadButton() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.read)?.visibility =
            View.GONE
    }

    /**
     * setOnSingleClickAction is used here, as for the other buttons that start reading, rather
     * than a plain click listener.
     */
    override fun showTrialReadNotLogin() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read_not_login)
            ?.run {
                visibility = View.VISIBLE
                setOnSingleClickAction { presenter.onTrialReadClicked() }
            }
    }

    override fun hideTrialReadNotLogin() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read_not_login)?.visibility =
            View.GONE
    }

    /**
     * Hides every price view set by showPrice, showSalePrice, showSalePeriod and showDiscountRate.
     */
    override fun hidePrices() {
        // Only visibility changes. The texts stay, so a later show call that sets new text makes
        // them visible again.
        binding?.root?.findViewById<TextView>(R.id.price)?.setVisibility(View.GONE)
        binding?.root?.findViewById<TextView>(R.id.discounted_at)?.setVisibility(
            View.GONE
        )
        binding?.root?.findViewById<TextView>(R.id.discounted_rate)?.setVisibility(
            View.GONE
        )
    }

    /**
     * Puts detailPageUrl as the message text, then makes the message visible.
     */
    override fun showDoneNotSellMessage(detailPageUrl: String) {
        binding?.root?.findViewById<TextView>(R.id.done_not_sell_message)
            ?.run {
                if (detailPageUrl != null) {
                    text = detailPageUrl
                }
                visibility = View.VISIBLE
            }
    }

    override fun showPurchaseMessage(text: String) {
        binding?.root?.findViewById<TextView>(R.id.purchase_msg)?.setText(text)
    }

    /**
     * Shows reading_page with the given text.
     */
    override fun openBrowser(readingPage: String) {
        binding?.root?.findViewById<TextView>(R.id.reading_page)
            ?.run {
                visibility = View.VISIBLE
                text = readingPage
            }
    }

    override fun showBrowseStartTime(browserStartTime: String) {
        binding?.root?.findViewById<TextView>(R.id.browse_start_time)?.run {
            visibility = View.VISIBLE
            text = browserStartTime
        }
    }

    /**
     * Hides only browse_start_time, which showBrowseStartTime makes visible.
     */
    override fun hideLoading() {
        binding?.root?.findViewById<TextView>(R.id.browse_start_time)?.visibility = View.GONE
    }

    /**
     * ratingIcon is a drawable resource id. A null text leaves follow_text empty.
     */
    override fun showFollowState(ratingIcon: Int, text: String?) {
        binding?.root?.findViewById<TextView>(R.id.follow_text)?.setText(text)
        binding?.root?.findViewById<ImageView>(R.id.follow_image)?.setImageResource(ratingIcon)
    }

    /**
     * The text and the icon are looked up and set separately; either is skipped if its view is
     * absent.
     */
    override fun showFavoriteState(bookmarkIcon: Int, text: String) {
        binding?.root?.findViewById<TextView>(R.id.favorite_text)
            ?.run {
                this.text = text
            }
        binding?.root?.findViewById<ImageView>(R.id.favorite_image)
            ?.run {
                setImageResource(bookmarkIcon)
            }
    }

    override fun showStatusState(statusIcon: Int, text: String) {
        binding?.root?.findViewById<TextView>(R.id.status_text)?.setText(text)
        binding?.root?.findViewById<ImageView>(R.id.status_image)?.setImageResource(statusIcon)
    }

    /**
     * Only makes the status container visible. Its click listener is set when
     * showDoneOrExpiredView builds the layout.
     */
    override fun showStatusButton() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.status)?.visibility = View.VISIBLE
    }

    /**
     * Hides both trial buttons, the logged-in one and the not-logged-in one.
     */
    override fun hideTrialRead() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read)?.visibility =
            View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read_not_login)?.visibility =
            View.GONE
    }

    /**
     * read becomes INVISIBLE, not GONE, so it keeps its layout space while trial_read shows.
     */
    override fun showTrialReadInsteadOfRead() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read)?.visibility =
            View.VISIBLE
        binding?.root?.findViewById<ConstraintLayout>(R.id.read)?.visibility =
            View.INVISIBLE
    }

    override fun showUnlimited() {
        binding?.root?.findViewById<TextView>(R.id.unlimited)?.visibility = View.VISIBLE
    }

    /**
     * A null name leaves content_name empty.
     */
    override fun showContentName(contentName: String?) {
        binding?.root?.findViewById<TextView>(R.id.content_name)?.setText(contentName)
    }

    override fun showUnlimitedPlayEndAt(unlimitedPlayEndAtText: String) {
        binding?.root?.findViewById<TextView>(R.id.unlimited_play_end_at)
            ?.run {
                visibility = View.VISIBLE
                text = unlimitedPlayEndAtText
            }
    }

    /**
     * Shows the author block and fills the author list. The adapter and layout manager are rebuilt
     * only while a context is attached; otherwise the previous adapter, if any, gets the list.
     */
    override fun showAuthors(list: List<String>) {
        binding?.authorLayout?.visibility = View.VISIBLE
        context?.let { context ->
            authorAdapter = AuthorListAdapter()

            binding?.authorRecyclerView?.layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            binding?.authorRecyclerView?.adapter = authorAdapter
        }
        authorAdapter?.setAuthors(list)

        binding?.root?.findViewById<LayoutTextView>(R.id.author_example_text)
            ?.run {
                // Runs on every layout of the example text and is never removed. When author_text
                // plus the example would overflow content_name, author_text is narrowed to the
                // space left. For content_name 600 px, author 450 px and example 200 px, 650 >
                // 600, so the author width becomes 400 px. Empty example text or a missing view
                // leaves widths alone.
                setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
                    override fun onLayout(textView: LayoutTextView?) {
                        textView ?: return
                        val text = textView.text
                        if (text.isEmpty()) {
                            return
                        }

                        val contentName =
                            binding?.root?.findViewById<TextView>(R.id.content_name)
                                ?: return
                        val author = binding?.root?.findViewById<TextView>(R.id.author_text)
                            ?: return

                        if (contentName.width < author.width + textView.width) {
                            author.width = contentName.width - textView.width
                        }
                    }
                })
            }

        binding?.root?.findViewById<TextView>(R.id.author_example_text)
            ?.run {
                // Set on every showAuthors call, which replaces the previous listener.
                setOnClickListener { presenter.onAuthorExampleClicked() }
            }
    }

    /**
     * The underline spans the whole exampleAuthor; flags 0 are passed to setSpan.
     */
    override fun showAuthor(author: String, exampleAuthor: String) {
        binding?.root?.findViewById<TextView>(R.id.author_text)?.setText(author)
        val spannableString = SpannableString(exampleAuthor)
        spannableString.setSpan(
            UnderlineSpan(), 0, exampleAuthor.length, 0
        )
        binding?.root?.findViewById<TextView>(R.id.author_example_text)?.text =
            spannableString
    }

    override fun showSeries(text: String) {
        binding?.root?.findViewById<TextView>(R.id.want_text)
            ?.run {
                this.text = text
            }
    }

    /**
     * The count is passed as is to the progress bar view. resetDownloadButton sets it back to 0.
     */
    override fun setDownloadProgressRate(curItemCount: Int) {
        binding?.root?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.run {
                setProgressRate(curItemCount)
            }
    }

    /**
     * Only the container is disabled; text and icon are dimmed to 0.2 alpha. The click listener
     * stays set.
     */
    override fun disableFollow() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.follow)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<TextView>(R.id.follow_text)?.run {
            alpha = 0.2f
        }
        binding?.root?.findViewById<ImageView>(R.id.follow_image)?.run {
            alpha = 0.2f
        }
    }

    override fun showWantHeaderText(text: String) {
        binding?.root?.findViewById<TextView>(R.id.want_header_text)?.setText(text)
    }

    /**
     * Shows the download error dialog for aid with this fragment as its button listener, so its
     * buttons come back through onDialogButtonClick.
     */
    override fun openCollection(aid: String) {
        this.showDownloadErrorDialog(aid, this)
    }

    /**
     * The half modal goes on childFragmentManager with no tag. Its answer comes back through the
     * "request_key_delete_item" listener registered there in onCreateView.
     */
    override fun openItemDelete(
        contentsName: String,
        collectionId: String,
        aid: String,
        directoryId: Int?,
        itemId: Int?,
        isPurchasedItem: Boolean
    ) {
        ItemDeleteHalfModalFragment.newInstance(
            contentsName,
            collectionId,
            aid,
            directoryId,
            itemId,
            isPurchasedItem
        ).show(
            childFragmentManager,
            null
        )
    }

    /**
     * Picks the expired or the normal done layout, wires its buttons to the presenter and appends
     * it to contentLayout. Read, add to shelf, download, download failed and delete use
     * setOnSingleClickAction; follow, favorite and status use plain click listeners. A button id
     * missing from the chosen layout is skipped.
     */
    @SuppressLint("InflateParams")
    override fun showDoneOrExpiredView(isExpired: Boolean) {
        val doneView = if (isExpired) {
            layoutInflater.inflate(R.layout.view_item_detail_done_expired, null)
        } else {
            layoutInflater.inflate(R.layout.view_item_detail_done, null)
        }
        doneView?.apply {
            findViewById<View>(R.id.read)?.setOnSingleClickAction { presenter.onReadClicked() }
            findViewById<View>(R.id.add_shelf)?.setOnSingleClickAction { presenter.onAddShelfClicked() }
            findViewById<View>(R.id.download)?.setOnSingleClickAction { presenter.onDownloadClicked() }
            findViewById<View>(R.id.download_failed)?.setOnSingleClickAction {
                presenter.onDownloadFailedClicked()
            }
            findViewById<View>(R.id.follow)?.setOnClickListener { presenter.onFollowClicked() }
            findViewById<View>(R.id.favorite)?.setOnClickListener { presenter.onFavoriteClicked() }
            findViewById<View>(R.id.status)?.setOnClickListener { presenter.onStatusClicked() }
            findViewById<View>(R.id.delete)?.setOnSingleClickAction { presenter.onDeleteClicked() }
        }
        binding?.contentLayout?.addView(doneView)
    }

    /**
     * Does nothing when detached. The result returns through addToWishListLauncher to
     * presenter.onAddToWishListResult.
     */
    override fun openAddWishList(collectionId: CollectionId) {
        val context = context ?: return
        launchIntent(
            addToWishListLauncher,
            ItemListAddWishListActivity.createIntent(context, collectionId)
        )
    }

    /**
     * Always resets progress to 0, hides the bar and shows the download image. Enabled sets text
     * alpha 1 and image 1. Disabled sets text 0.2 and image 0.5.
     */
    override fun resetDownloadButton(enabled: Boolean) {
        binding?.root?.findViewById<ConstraintLayout>(R.id.download)?.run {
            isEnabled = enabled
        }

        binding?.root?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.run {
                setProgressRate(0)
                visibility = View.GONE
            }

        // Made visible again because showDownloadProgressBar hides the image while the bar shows.
        val downloadImage = binding?.root?.findViewById<ImageView>(R.id.download_image)
        downloadImage?.visibility = View.VISIBLE
        if (enabled) {
            binding?.root?.findViewById<TextView>(R.id.download_text)
                ?.run {
                    alpha = 1f
                }
            downloadImage?.alpha = 1f
        } else {
            binding?.root?.findViewById<TextView>(R.id.download_text)
                ?.run {
                    alpha = 0.2f
                }
            downloadImage?.alpha = 0.5f
        }
    }

    /**
     * notifyDataSetChanged rebinds every row of the series list from the presenter.
     */
    override fun showCollectionPosition(collectionPositionText: String) {
        binding?.collectionIndex?.text = collectionPositionText
        contentAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the series block and redraws the list. observeNestedScroll runs 100 ms later through
     * seriesLayout's message queue and reads binding?.nestedScroll only then. Every call schedules
     * one more such run.
     */
    override fun showSeriesList() {
        binding?.seriesLayout?.visibility = View.VISIBLE
        contentAdapter?.notifyDataSetChanged()
        binding?.seriesLayout?.postDelayed({
            observeNestedScroll(binding?.nestedScroll)
        }, 100L)
    }

    /**
     * showSeriesList runs first, so both index texts are set right after its delayed scroll
     * observation is scheduled.
     */
    override fun showCollectionPositionAndTotal(collectionPositionText: String, collectionTotalText: String) {
        showSeriesList()
        binding?.collectionIndex?.text = collectionPositionText
        binding?.collectionTotal?.text = collectionTotalText
    }

    /**
     * Both trial buttons of the not-sell layout go to onTrialReadClicked. When expired, the
     * message is replaced by the expired string. The layout is appended to content_layout, leaving
     * earlier children in place.
     */
    override fun showNotSellView(isExpired: Boolean) {
        val notSellBinding = ItemDetailNotSellBinding.inflate(layoutInflater)
        notSellBinding.trialReadNotLogin.setOnSingleClickAction { presenter.onTrialReadClicked() }
        notSellBinding.root.findViewById<View>(R.id.trial_read).setOnSingleClickAction {
            presenter.onTrialReadClicked()
        }
        if (isExpired) {
            notSellBinding.notSellMessage.text =
                getString(R.string.bookapp_item_detail_expired_message)
        }
        binding?.root?.findViewById<FrameLayout>(R.id.content_layout)
            ?.addView(notSellBinding.root)
    }

    /**
     * A null aid returns before any fragment is created. Otherwise a new detail fragment is built
     * with the same arguments newInstance writes.
     */
    override fun openItemDetail(aid: String?, collectionId: String, directoryId: Int?, isSearchStore: Boolean) {
        showFragment(
            newInstance(aid ?: return, collectionId, directoryId, isSearchStore),
            false
        )
    }

    /**
     * Builds a windowed pager. Pages in displayRange (both ends inclusive), the first page and the
     * last page get numbered tabs; the page just outside either end of the window gets a disabled
     * ellipsis tab; other pages get no tab. For totalCount 10, displayRange 4..6: 1 … 4 5 6 … 10.
     * For displayRange 2..4, page 1 is caught by the first-page branch before the ellipsis branch:
     * 1 2 3 4 … 10. totalCount below 1 gives no tabs.
     */
    override fun showSeriesTabs(
        totalCount: Int,
        selectedIndex: Int,
        displayRange: Range<Int>,
        collectionPositionText: String,
        collectionTotalText: String
    ) {
        showCollectionPositionAndTotal(collectionPositionText, collectionTotalText)
        binding?.seriesLayout?.visibility = View.VISIBLE

        // The indicator starts in the default colour and changes to the bar colour only when a tab
        // matching selectedIndex was added below.
        val tabLayout = binding?.seriesTabLayout
        context?.let { context ->
            tabLayout?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(context, R.color.common_default_color)
            )
        }
        // Tabs are cleared and the listener detached, so the tab.select() calls made while
        // rebuilding never reach presenter.onTabSelected.
        tabLayout?.removeAllTabs()
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        if (tabLayout != null) {
            var selectedTab: TabLayout.Tab? = null
            for (index in 1..totalCount) {
                if (displayRange.contains(index)) {
                    val tab = tabLayout.newTab()
                    tab.setCustomView(R.layout.tab_custom_item_detail_series)
                    tab.customView?.findViewById<TextView>(R.id.tab_text)?.text =
                        index.toString()
                    // 対応づけのためタグにページ数入れる
                    tab.tag = index

                    // Numbered tabs are enabled explicitly; ellipsis tabs below are disabled.
                    tab.view.isEnabled = true

                    // TabLayout auto-selects the first tab added to an empty layout. That also
                    // happens while the listener is detached.
                    tabLayout.addTab(tab)
                    if (selectedIndex == index) {
                        tab.select()
                        selectedTab = tab
                    }
                } else if (index == totalCount || index == 1) {
                    val tab = tabLayout.newTab()
                    tab.setCustomView(R.layout.tab_custom_item_detail_series)
                    tab.customView?.findViewById<TextView>(R.id.tab_text)?.text =
                        index.toString()
                    tab.tag = index

                    tab.view.isEnabled = true
                    tabLayout.addTab(tab)
                    if (selectedIndex == index) {
                        tab.select()
                        selectedTab = tab
                    }
                } else if (index == displayRange.upper + 1 || index == displayRange.lower - 1) {
                    val tab = tabLayout.newTab()
                    val textView =
                        TextView(context).apply {
                            // A bold horizontal ellipsis. Its size is read in pixels from a
                            // dimension resource and its colour from a colour state list.
                            text = "\u2026"
                            setTypeface(Typeface.DEFAULT_BOLD)
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                this@ItemDetailFragment.resources
                                    .getDimensionPixelSize(R.dimen.section_index_view_tab_text_size)
                                    .toFloat()
                            )
                            this@ItemDetailFragment.context?.let { context ->
                                setTextColor(
                                    ContextCompat.getColorStateList(
                                        context,
                                        R.color.section_view_text_color
                                    )
                                )
                            }
                        }

                    // no select
                    tab.customView = textView
                    // Disabled and without an Int tag, so a tap cannot become a page change.
                    tab.view.isEnabled = false
                    tabLayout.addTab(tab)
                }
            }

            // Re-attached only after all tabs exist.
            tabLayout.addOnTabSelectedListener(tabSelectedListener)

            // The tab is already selected by tab.select() in the loop, so selectTab here counts as
            // a reselection, which the listener ignores. The indicator colour also changes.
            selectedTab?.let { tab ->
                context?.let { context ->
                    tabLayout.selectTab(tab)
                    tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(context, R.color.common_bar_color)
                    )
                }
            }
        }

        // Paging buttons only report the tap. The presenter decides the new window and calls back
        // to rebuild the tabs.
        binding?.seriesLeftButton?.setOnClickListener { presenter.onPrevPageClicked() }
        binding?.seriesRightButton?.setOnClickListener { presenter.onNextPageClicked() }
    }

    /**
     * Selects the first tab whose tag equals selectedIndex, then stops. The listener is attached,
     * so a selection change here reaches presenter.onTabSelected. A page with no tab, such as one
     * hidden outside the window, changes nothing.
     */
    override fun setCurrentTab(selectedIndex: Int) {
        val tabLayout = binding?.seriesTabLayout ?: return
        for (i in 0..tabLayout.tabCount) {
            tabLayout.getTabAt(i)
                ?.let { tab ->
                    (tab.tag as? Int)?.let { tag ->
                        if (tag == selectedIndex) {
                            tab.select()
                            return
                        }
                    }
                }
        }
    }

    /**
     * Shows the dialog through the base fragment.
     */
    override fun showImageDialog(dialog: DialogComponent) {
        showDialog(dialog)
    }

    /**
     * Which button was pressed is not forwarded; the presenter receives the tag, the action and
     * the saved bundle.
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isCancelable: Boolean,
        tag: Int,
        dialogAction: DialogAction?,
        savedInstance: Bundle?
    ) {
        presenter.onDialogButtonClicked(isCancelable, tag, dialogAction, savedInstance)
    }

    /**
     * Called by the base fragment when a download ends; only the presenter reacts.
     */
    override fun onDownloadFinished() {
        presenter.onDownloadCompleted()
    }

    /**
     * Wires the buy and follow buttons of the layout for a volume not yet owned, then appends it
     * to content_layout.
     */
    @SuppressLint("InflateParams")
    override fun showUndoneView() {
        val doneBinding = ItemDetailUndoneBinding.inflate(layoutInflater)
        doneBinding.trialReadNotLogin.setOnSingleClickAction { presenter.onTrialReadClicked() }
        doneBinding.root.findViewById<View>(R.id.trial_read).setOnSingleClickAction {
            presenter.onTrialReadClicked()
        }
        doneBinding.root.findViewById<View>(R.id.want_in_one).setOnClickListener {
            presenter.onWantInOneClicked()
        }
        // updateWantState is called right after onWantInAllClicked. The one-volume button triggers
        // only its click handler.
        doneBinding.root.findViewById<View>(R.id.want_in_all).setOnClickListener {
            presenter.onWantInAllClicked()
            presenter.updateWantState()
        }
        doneBinding.root.findViewById<View>(R.id.follow).setOnClickListener {
            presenter.onFollowClicked()
        }
        binding?.root?.findViewById<FrameLayout>(R.id.content_layout)
            ?.addView(doneBinding.root)
    }

    /**
     * If the scroll view is below its top, scrolls back to the top over 300 ms. Only when already
     * at the top does it pop the back stack.
     */
    override fun onPageStart() {
        if (binding?.nestedScroll?.canScrollVertically(-1) == true) {
            binding?.nestedScroll?.smoothScrollTo(0, 0, 300)

        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * The container, its text and its icon are all enabled or disabled. Only the icon is dimmed,
     * to 0.2 alpha when disabled and 1 otherwise.
     */
    override fun setReadEnabled(enabled: Boolean) {
        binding?.root?.findViewById<ConstraintLayout>(R.id.read)?.run {
            isEnabled = enabled
        }
        binding?.root?.findViewById<TextView>(R.id.read_text)?.run {
            isEnabled = enabled
        }
        binding?.root?.findViewById<ImageView>(R.id.read_icon)?.run {
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.2f
        }
    }

    /**
     * Returns the is_tablet resource flag. showReadButtonOnly uses it to choose INVISIBLE or GONE for
     * add_shelf.
     */
    override fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * Returns false for every call.
     */
    fun isModal(): Boolean {
        return false
    }

    /**
     * Disables the parent and both buy buttons; texts are dimmed to 0.2 and the arrow to 0.5.
     */
    override fun disableWant() {
        binding?.root?.findViewById<LinearLayout>(R.id.want_parent_linear)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<ConstraintLayout>(R.id.want_in_one)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<ConstraintLayout>(R.id.want_in_all)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<TextView>(R.id.want_text)?.run {
            alpha = 0.2f
        }
        binding?.root?.findViewById<TextView>(R.id.want_in_all_text)
            ?.run {
                alpha = 0.2f
            }
        binding?.root?.findViewById<ImageView>(R.id.want_arrow)?.run {
            alpha = 0.5f
        }
    }

    /**
     * A null item is ignored. Inside ReaderJSActivity the activity is finished with 104 and the
     * item's collection id value. Inside ShelfActivity the item is passed to the activity. Any
     * other host gets nothing.
     */
    override fun showItemInfo(item: BookItem?) {
        item ?: return
        val isJsContentActivity = activity is ReaderJSActivity
        if (isJsContentActivity) {
            (activity as? ReaderJSActivity)?.finishWithParameter(
                104,
                item.collectionId.value
            )
        } else if (activity is ShelfActivity) {
            (activity as? ShelfActivity)?.showItemInfo(item)
        }

    }

    /**
     * download_failed becomes INVISIBLE, not GONE, so it keeps its layout space.
     * showDownloadFailed is the reverse.
     */
    override fun showDownload() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.download)?.run {
            visibility = View.VISIBLE
        }
        binding?.root?.findViewById<ConstraintLayout>(R.id.download_failed)
            ?.run {
                visibility = View.INVISIBLE
            }
    }

    /**
     * The image and the progress bar swap; resetDownloadButton swaps them back.
     */
    override fun showDownloadProgressBar() {
        binding?.root?.findViewById<ImageView>(R.id.download_image)
            ?.run {
                visibility = View.INVISIBLE
            }
        binding?.root?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.run { visibility = View.VISIBLE }
    }

    override fun placeContentName(enabled: Boolean) {
    }

    /**
     * The base fragment handles the event first; the presenter then gets it without the item id.
     */
    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        presenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    /**
     * Posts a result on the parent fragment manager, where setFragmentResult sends it, under
     * "request_key_item_detail" with result code -1 and edit type 1. Only a listener on that key
     * there receives it.
     */
    override fun showShareSheet() {
        setFragmentResult(
            "request_key_item_detail",
            Bundle().apply {
                putInt("result_code_item_detail", -1)
                putInt("key_edit_type", 1)
            }
        )
    }

    /**
     * The base fragment's first-load work runs before the presenter is told.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        presenter.onFirstLoaded()
    }

    /**
     * Unlike showSeriesTabs, every page from 1 to totalCount gets a numbered tab and no ellipsis
     * is added. The indicator colour is not reset to the default first, and tab views are not
     * explicitly enabled. Selection and listener handling follow the same order as showSeriesTabs.
     */
    override fun showAllSeriesTabs(
        totalCount: Int,
        selectedIndex: Int,
        collectionPositionText: String,
        collectionTotalText: String
    ) {
        showCollectionPositionAndTotal(collectionPositionText, collectionTotalText)
        binding?.seriesLayout?.visibility = View.VISIBLE

        val tabLayout = binding?.seriesTabLayout
        tabLayout?.removeAllTabs()
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        if (tabLayout != null) {
            var selectedTab: TabLayout.Tab? = null
            for (i in 1..totalCount) {
                val tab = tabLayout.newTab()
                tab.setCustomView(R.layout.tab_custom_item_detail_series)
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.text =
                    i.toString()
                // 対応づけのためタグにページ数入れる
                tab.tag = i

                tabLayout.addTab(tab)
                if (selectedIndex == i) {
                    tab.select()
                    selectedTab = tab
                }
            }
            tabLayout.addOnTabSelectedListener(tabSelectedListener)
            selectedTab?.let { tab ->
                context?.let { context ->
                    tabLayout.selectTab(tab)
                    tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(context, R.color.common_bar_color)
                    )
                }
            }
        }

        binding?.seriesLeftButton?.setOnClickListener { presenter.onPrevPageClicked() }
        binding?.seriesRightButton?.setOnClickListener { presenter.onNextPageClicked() }
    }

    /**
     * Calls onShelfClosed on a ShelfActivity host; with any other host, or none, nothing happens.
     */
    override fun showSampleButton() {
        activity.let { activity ->
            if (activity is ShelfActivity) {
                activity.onShelfClosed()
            }
        }
    }

    /**
     * Disables the delete container and dims its text to 0.2 and its icon and arrow to 0.5.
     */
    override fun hideKeyboard() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.delete)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<TextView>(R.id.delete_text)?.run {
            alpha = 0.2f
        }
        binding?.root?.findViewById<ImageView>(R.id.delete_image)?.run {
            alpha = 0.5f
        }
        binding?.root?.findViewById<ImageView>(R.id.delete_arrow)?.run {
            alpha = 0.5f
        }
    }

    /**
     * download becomes INVISIBLE and keeps its space while download_failed shows.
     */
    override fun showDownloadFailed() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.download)?.run {
            visibility = View.INVISIBLE
        }
        binding?.root?.findViewById<ConstraintLayout>(R.id.download_failed)?.run {
            visibility = View.VISIBLE
        }
    }

    /**
     * While loading, the skeleton blinks and follow is disabled. When loading ends, the skeleton
     * is hidden with its animation cleared and follow is enabled again, even if disableFollow
     * disabled it before.
     */
    override fun setFollowLoading(enabled: Boolean) {
        if (enabled) {
            binding?.root?.findViewById<ImageView>(R.id.follow_skeleton)?.run {
                startBlinking()
                visibility = View.VISIBLE
            }
            binding?.root?.findViewById<ConstraintLayout>(R.id.follow)?.run {
                isEnabled = false
            }
        } else {
            binding?.root?.findViewById<ImageView>(R.id.follow_skeleton)?.run {
                visibility = View.GONE
                clearAnimation()
            }
            binding?.root?.findViewById<ConstraintLayout>(R.id.follow)?.run {
                isEnabled = true
            }
        }
    }

    /**
     * Opens the shelf editor on childFragmentManager for this one id. isDirectoryView is passed as
     * isNotTitleDb.
     */
    override fun openAddToShelf(
        id: String,
        titleName: String,
        isDirectoryView: Boolean
    ) {
        TitleEditHalfModalFragment.newInstance(
            arrayOf(id),
            titleName,
            isNotTitleDb = isDirectoryView
        )
            .show(childFragmentManager, null)
    }

    /**
     * Disables the add-to-shelf container; its text is dimmed to 0.2, its image and arrow to 0.5.
     */
    override fun disableAddShelf() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.add_shelf)?.run {
            isEnabled = false
        }

        binding?.root?.findViewById<TextView>(R.id.add_shelf_text)?.run {
            alpha = 0.2f
        }
        binding?.root?.findViewById<ImageView>(R.id.add_shelf_image)?.run {
            alpha = 0.5f
        }
        binding?.root?.findViewById<ImageView>(R.id.add_shelf_arrow)?.run {
            alpha = 0.5f
        }
    }

    /**
     * ShelfActivity opens the url itself and ReaderJSActivity sends it to a browser; any other
     * host, or no activity, does nothing.
     */
    override fun openUrl(url: String) {
        activity?.let {
            if (it is ShelfActivity) {
                it.openUrl(url)
            } else if (it is ReaderJSActivity) {
                it.openUrlInBrowser(url)
            }
        }
    }

    /**
     * Returns early if item_image is not attached or the fragment has no context.
     */
    override fun showThumbnail(thumbnailFileUri: String) {
        val contentImage = binding?.root?.findViewById<ImageView>(R.id.item_image) ?: return
        context?.let { context -> contentImage.loadImage(context, thumbnailFileUri) }
    }

    /**
     * Scrolls to the top edge of the author block, not to y = 0; scrolls to 0 if the block is
     * missing.
     */
    override fun scrollToTop() {
        binding?.nestedScroll?.smoothScrollTo(0, binding?.authorLayout?.top ?: 0)
    }

    override fun refreshView() {
        refreshPage()
    }

    /**
     * Redraws the series list from what the presenter holds now (the presenter calls refreshView
     * once it has built the cells, so this must not load again).
     */
    private fun refreshPage() {
        contentAdapter?.notifyDataSetChanged()
    }

    /**
     * Only a ShelfActivity host is asked to go back to the shelf.
     */
    override fun refreshData() {
        (activity as? ShelfActivity)?.onBackToShelf()
    }

    /**
     * Removes everything appended to contentLayout: skeleton, done, undone and not-sell views.
     * Setters looking up ids inside them do nothing until a new layout is added.
     */
    override fun clearContent() {
        binding?.contentLayout?.removeAllViews()
    }

    override fun showContent() {
        // Visibility only; hideContent hides it without removing its children.
        binding?.contentLayout?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        binding?.contentLayout?.visibility = View.GONE
    }

    /**
     * Asks the network repository for connectivity on each call, with no caching here.
     */
    override fun isNetworkAvailable(): Boolean {
        return NetworkRepositoryImpl.isConnected()
    }

    override fun navigateBack() {
        popBackStack()
    }

    /** The download button's text, as showDownloadText sets it. */
    override fun setDownloadText(screenId: String) {
        showDownloadText(screenId)
    }

    /** Enables or disables the action buttons of the content (read, download, shelf, delete, trial). */
    override fun setEnabledState(enabled: Boolean) {
        // Only isEnabled changes. Unlike the disable* methods, alpha is left as it is, and any id
        // missing from the current layout is skipped.
        listOf(R.id.read, R.id.download, R.id.add_shelf, R.id.delete, R.id.trial_read).forEach { id ->
            binding?.root?.findViewById<View>(id)?.isEnabled = enabled
        }
    }

    override fun setReadButtonVisible(visible: Boolean) {
        binding?.root?.findViewById<ConstraintLayout>(R.id.read)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun setDownloadButtonVisible(visible: Boolean) {
        binding?.root?.findViewById<ConstraintLayout>(R.id.download)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** The purchase buttons (one volume, all volumes) of a volume not bought yet. */
    override fun setPurchaseButtonVisible(visible: Boolean) {
        binding?.root?.findViewById<LinearLayout>(R.id.want_parent_linear)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** Opens the title detail (the volumes) of the collection. */
    override fun openTitleDetail(collectionId: String, colFileType: String) {
        // Shows the title detail as a bottom sheet built from the collection id only; colFileType
        // is not passed on.
        showBottomSheetDialog(TitleDetailFragment.newInstance(collectionId))
    }

    /** The blinking skeleton stands in for the content while it loads; clearContent removes it. */
    override fun showLoading() {
        showSkeleton()
    }

    /** A private book while the shelf is locked: only the lock mark is shown, not the content. */
    override fun showPrivateNotice() {
        // The content is hidden but not removed, so showContent brings it back. The lock stays
        // visible until hideLockImage.
        hideContent()
        binding?.root?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.VISIBLE
    }

    override fun getPageName() = "ItemDetailFragment"

    /**
     * Fixed screen id; getEventScreenId returns the same value.
     */
    override fun getDefaultScreenId(): String = "1030210036"

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    /**
     * Delegates to the base overload with this fragment as the button listener, so the dialog's
     * buttons come back through onDialogButtonClick.
     */
    override fun showApiErrorDialog(
        throwable: Throwable,
        messageStringId: Int,
        buttonStringId: Int,
        messageId: Int?
    ) {
        showApiErrorDialog(
            throwable,
            this,
            messageStringId = messageStringId,
            buttonStringId = buttonStringId,
            messageId = messageId
        )
    }

    /**
     * Hides every action except read. add_shelf becomes INVISIBLE on tablets, keeping its space,
     * and GONE elsewhere. Then two ConstraintSets reposition read and centre its icon.
     * ConstraintSet.clone requires every child of the cloned layout to have an id, or it throws.
     * Each set is applied right after it is built.
     */
    override fun showReadButtonOnly() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.add_shelf)?.visibility = if (isTablet()) View.INVISIBLE else View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.download)?.visibility = View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.follow)?.visibility = View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.favorite)?.visibility = View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.status)?.visibility = View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.delete)?.visibility = View.GONE
        binding?.root?.findViewById<ConstraintLayout>(R.id.want)?.visibility = View.GONE

        //読むボタンのマージンを変更
        binding?.root?.findViewById<ConstraintLayout>(R.id.item_detail_container)
            ?.let {container ->
                binding?.root?.findViewById<ConstraintLayout>(R.id.read)
                    ?.let { read ->
                        val readOffset = resources.getDimensionPixelSize(R.dimen.garrano_item_detail_read_margin_start)
                        //ConstraintSetのインスタンスを作る
                        val constraintSet = ConstraintSet()
                        //現在のレイアウトをConstraintSetに読み込む
                        constraintSet.clone(container)
                        //読むボタンの左端を親の左端に接続
                        constraintSet.connect(
                            read.id,
                            ConstraintSet.LEFT,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.LEFT
                        )
                        //読むボタンの開始マージンを設定
                        constraintSet.setMargin(
                            read.id,
                            ConstraintSet.START,
                            readOffset
                        )
                        //変更後のConstraintSetを適用
                        constraintSet.applyTo(container)
                    }
        }

        //アイコンを中央寄せ
        binding?.root?.findViewById<ConstraintLayout>(R.id.read)
            ?.let { read ->
                binding?.root?.findViewById<ImageView>(R.id.read_icon)
                    ?.let { readIcon ->
                        binding?.root?.findViewById<TextView>(R.id.read_text)
                            ?.let { readText ->
                                val staggerPadding =
                                    resources.getDimensionPixelSize(R.dimen.garrano_item_detail_read_margin_end) * 2
                                //ConstraintSetのインスタンスを作る
                                val constraintSet = ConstraintSet()
                                //現在のレイアウトをConstraintSetに読み込む
                                constraintSet.clone(read)
                                //アイコンの両端を親に接続し、中央に配置する
                                constraintSet.connect(
                                    readIcon.id,
                                    ConstraintSet.START,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.START
                                )
                                // With both ends tied to the parent and an end margin of twice the
                                // margin_end dimension, the icon's centre sits that dimension left
                                // of the container's centre: for a dimension of 8 px, the end
                                // margin is 16 px and the icon moves 8 px left.
                                constraintSet.connect(
                                    readIcon.id,
                                    ConstraintSet.END,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.END
                                )
                                //アイコンの開始マージンを0にする
                                constraintSet.setMargin(
                                    readIcon.id,
                                    ConstraintSet.START,
                                    0
                                )
                                //終了マージンを設定し、アイコンを中央から左にずらす
                                constraintSet.setMargin(
                                    readIcon.id,
                                    ConstraintSet.END,
                                    staggerPadding
                                )
                                //テキストの終了マージンを0にする
                                constraintSet.setMargin(
                                    readText.id,
                                    ConstraintSet.END,
                                    0
                                )
                                //変更後のConstraintSetを適用
                                constraintSet.applyTo(read)
                            }
                    }
            }

    }

    /**
     * showLockImage is the reverse.
     */
    override fun hideLockImage() {
        binding?.root?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.GONE
    }

    /**
     * Children are looked up inside trial_read itself. Text is dimmed to 0.2, image and arrow to
     * 0.5.
     */
    override fun disableTrialRead() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.trial_read)?.run {
            isEnabled = false
            findViewById<TextView>(R.id.trial_text)?.alpha = 0.2f
            findViewById<ImageView>(R.id.trial_image)?.alpha = 0.5f
            findViewById<ImageView>(R.id.trial_arrow)?.alpha = 0.5f
        }
    }

    /**
     * Only a ShelfActivity host switches its global menu to the shelf, passing true.
     */
    fun showShelf() {
        (activity as? ShelfActivity)?.selectGlobalMenu(GlobalMenuType.Shelf, true)
    }

    /**
     * Disables the favorite container; its text is dimmed to 0.2 and its image to 0.5.
     */
    override fun disableFavorite() {
        binding?.root?.findViewById<ConstraintLayout>(R.id.favorite)?.run {
            isEnabled = false
        }
        binding?.root?.findViewById<TextView>(R.id.favorite_text)?.run {
            alpha = 0.2f
        }
        binding?.root?.findViewById<ImageView>(R.id.favorite_image)?.run {
            alpha = 0.5f
        }
    }

    /**
     * Only the lock image changes; the content's visibility is left to showPrivateNotice and
     * showContent.
     */
    override fun showLockImage() {
        binding?.root?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.VISIBLE
    }
}
