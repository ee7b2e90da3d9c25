/*
 * Shows a book item's detail in a bottom-sheet dialog and acts as the ItemDetailView that an
 * ItemDetailPresenter drives. The presenter is built lazily from use cases and shared repository
 * objects on its first access, which onCreate makes. onViewCreated then prepares the series list,
 * reads aid, collection_id and directory_id from the arguments and asks the presenter to load. The
 * presenter answers by calling the show, hide and set methods, which look views up by id in the
 * fragment's tree, including the state layouts (skeleton, done, undone, not-sell) inflated into
 * content_layout. Clicks, tab choices, sheet states and download status flow back to the
 * presenter, and each destroyed view posts a fragment result with the aid, wish and follow state.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.Range
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.usecase2.PostNonBillingItemUseCase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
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
import com.lanretix.android.lismobookstore.scene.itemdetail.presenter.ItemDetailPresenter
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.binding.ItemDetailHalfModalBinding
import app.dialog.DialogAction
import ui.itemdetail.AuthorListAdapter
import ui.itemdetail.ItemDetailAdapter
import ui.itemdetail.ItemDetailView
import app.model.BookItem
import passcode.ProgressDialogFragment
import app.shelf.addto.TitleEditHalfModalFragment
import app.ui.loadImage
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickAction
import app.ui.startBlinking
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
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

/**
 * Implements ItemDetailView so the presenter can drive the screen, and
 * DialogComponent.ButtonActionListener so dialog button clicks reach onDialogButtonClick, which
 * forwards them to the presenter.
 */
class ItemDetailHalfModalFragment : BaseBottomSheetDialogFragment(), ItemDetailView,
    DialogComponent.ButtonActionListener {

    init {
        // Runs at construction, so the base sheet holds this flag before any of its lifecycle
        // callbacks run.
        setFullHeight(false)
    }

    /**
     * Set in onCreateView and cleared last in onDestroyView; every use goes through a safe call,
     * so code reaching it after the view is gone does nothing.
     */
    private var binding: ItemDetailHalfModalBinding? = null

    /**
     * Replaced by a new adapter on each showAuthors call made while a context is attached.
     */
    private var authorAdapter: AuthorListAdapter? = null
    /**
     * Created by setupSeriesList before the first load; the notify calls in
     * showCollectionPosition, showSeriesList and refreshView do nothing while it is null.
     */
    private var seriesAdapter: ItemDetailAdapter? = null

    /**
     * This stays 0 until the header layout listener in onViewCreated stores the app bar height.
     * The else branch of placeContentName subtracts from it.
     */
    private var bottomSheetHeight: Int = 0

    /**
     * The progress dialog opened by refreshData. showSampleButton dismisses it and sets this back
     * to null, but only when the dialog was actually added.
     */
    private var currentDialog: ProgressDialogFragment? = null

    private fun onStatusClick(view: View) {
        presenter.onStatusClicked()
    }

    private fun onFollowClick(view: View) {
        presenter.onFollowClicked()
    }

    private fun onFavoriteClick(view: View) {
        presenter.onFavoriteClicked()
    }

    private fun onWantInOneClick(view: View) {
        presenter.onWantInOneClicked()
    }

    private fun onWantInAllClick(view: View) {
        presenter.onWantInAllClicked()
    }

    /**
     * Bound to the follow button of the undone layout; it reaches the same presenter call as
     * onFollowClick, which serves the done layout.
     */
    private fun onFollowFromWantClick(view: View) {
        presenter.onFollowClicked()
    }

    /**
     * The result code and data are not read: any return from the add-to-wish-list screen launched
     * by openAddWishList is reported to the presenter alike.
     */
    private fun onPurchaseResult(result: ActivityResult) {
        presenter.onAddToWishListResult()
    }

    /**
     * Called from the global layout callback of each inflated state layout, so a newly added state
     * is shown from its beginning.
     */
    override fun scrollToTop() {
        view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.scrollTo(0, 0)
    }

    private fun onAuthorExampleClick(view: View) {
        presenter.onAuthorExampleClicked()
    }

    private fun onSeriesLeftClick(view: View) {
        presenter.onPrevPageClicked()
    }

    private fun onSeriesRightClick(view: View) {
        presenter.onNextPageClicked()
    }

    /**
     * Swaps the short detail for the full one and records the expanded state in the presenter.
     * setDetailExpanded makes the same visibility change but does not tell the presenter.
     */
    private fun onDetailExpand(
        abridgementTriangle: ImageView?,
        abridgementText: TextView?,
        detailTriangle: ImageView?,
        detailText: LayoutTextView?
    ) {
        abridgementTriangle?.visibility = View.GONE
        abridgementText?.visibility = View.GONE
        detailTriangle?.visibility = View.VISIBLE
        detailText?.visibility = View.VISIBLE
        presenter.setAbridgementExpanded(true)
    }

    /**
     * The reverse of onDetailExpand: the abridged text and its triangle come back, and the
     * presenter records the collapse.
     */
    private fun onDetailCollapse(
        abridgementTriangle: ImageView?,
        abridgementText: TextView?,
        detailTriangle: ImageView?,
        detailText: LayoutTextView?
    ) {
        abridgementTriangle?.visibility = View.VISIBLE
        abridgementText?.visibility = View.VISIBLE
        detailTriangle?.visibility = View.GONE
        detailText?.visibility = View.GONE
        presenter.setAbridgementExpanded(false)
    }

    override fun showFavoriteState(iconRes: Int, text: String) {
        view?.findViewById<TextView>(R.id.favorite_text)?.text = text
        view?.findViewById<ImageView>(R.id.favorite_image)?.setImageResource(iconRes)
    }

    override fun showStatusState(iconRes: Int, text: String) {
        view?.findViewById<TextView>(R.id.status_text)?.text = text
        view?.findViewById<ImageView>(R.id.status_image)?.setImageResource(iconRes)
    }

    /**
     * Shows the author section and binds a fresh vertical adapter to the author list on each call.
     * With no context attached, the list goes to the adapter left from an earlier call, or is
     * dropped when there is none.
     */
    override fun showAuthors(list: List<String>) {
        view?.findViewById<LinearLayout>(R.id.author_layout)?.visibility = View.VISIBLE
        context?.let {
            authorAdapter = AuthorListAdapter()
            val authorRecyclerView = view?.findViewById<RecyclerView>(R.id.author_recycler_view)
            authorRecyclerView?.layoutManager =
                LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            authorRecyclerView?.adapter = authorAdapter
        }
        authorAdapter?.setAuthors(list)

        // After each layout of the example link, author_text is narrowed so both texts fit within
        // the width of content_name. Example: content_name 600px, author_text 500px and link 200px
        // give 600 < 700, so author_text becomes 600 - 200 = 400px. When they already fit, nothing
        // changes.
        view?.findViewById<LayoutTextView>(R.id.author_example_text)?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                // No view or no example text means there is nothing to make room for.
                textView ?: return
                if (textView.text.isEmpty()) return

                val contentName = view?.findViewById<TextView>(R.id.content_name) ?: return
                val authorText = view?.findViewById<TextView>(R.id.author_text) ?: return

                if (contentName.width < authorText.width + textView.width) {
                    val exampleTextWidth = contentName.width - textView.width
                    authorText.width = exampleTextWidth
                }
            }
        })

        view?.findViewById<TextView>(R.id.author_example_text)?.setOnClickListener { onAuthorExampleClick(it) }
    }

    override fun hideLoading() {
        view?.findViewById<TextView>(R.id.browse_start_time)?.visibility = View.GONE
    }

    override fun setCurrentTab(index: Int) {
        val tabLayout = view?.findViewById<TabLayout>(R.id.series_tab_layout) ?: return

        // The range 0..tabCount is inclusive, so the last pass asks getTabAt for one past the end.
        // That returns null, and the is-check skips it, as it skips the ellipsis tabs, which carry
        // no tag. Tags hold volume numbers, so index is matched against the number shown, not the
        // tab position. select() reaches the presenter through tabSelectedListener unless that tab
        // is already selected.
        for (i in 0..tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab?.tag is Int) {
                val tabValue = tab.tag as Int
                if (tabValue == index) {
                    tab.select()
                    break
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden download button's space in the layout;
     * showDownload swaps both values back.
     */
    override fun showDownloadFailed() {
        view?.findViewById<ConstraintLayout>(R.id.download)?.visibility = View.INVISIBLE
        view?.findViewById<ConstraintLayout>(R.id.download_failed)?.visibility = View.VISIBLE
    }

    /**
     * The read button keeps its space while hidden, and the trial button is shown in its place.
     */
    override fun showTrialReadInsteadOfRead() {
        view?.findViewById<ConstraintLayout>(R.id.trial_read)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.read)?.visibility = View.INVISIBLE
    }

    override fun showUnlimited() {
        view?.findViewById<TextView>(R.id.unlimited)?.visibility = View.VISIBLE
    }

    override fun hideTrialRead() {
        view?.findViewById<ConstraintLayout>(R.id.trial_read)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.trial_read_not_login)?.visibility = View.GONE
    }

    /**
     * Disables the delete button and dims it: the text to 0.2, the icon and arrow to 0.5, the same
     * values disableAddShelf uses.
     */
    override fun hideKeyboard() {
        view?.findViewById<ConstraintLayout>(R.id.delete)?.isEnabled = false
        view?.findViewById<TextView>(R.id.delete_text)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.delete_image)?.alpha = 0.5f
        view?.findViewById<ImageView>(R.id.delete_arrow)?.alpha = 0.5f
    }

    /**
     * Strikes through characters 0 until index of the price text. Example: price "1000 800" with
     * index 4 strikes "1000" and leaves " 800" plain. index must lie between 0 and the text
     * length, or setSpan throws IndexOutOfBoundsException.
     */
    override fun showSalePrice(price: String, index: Int) {
        val styledText = SpannableStringBuilder(price)
        styledText.setSpan(
            StrikethroughSpan(),
            0,
            index,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view?.findViewById<TextView>(R.id.price)?.let {
            it.visibility = View.VISIBLE
            it.text = styledText
        }
    }

    override fun showDiscountRate(rate: String) {
        view?.findViewById<TextView>(R.id.discounted_rate)?.let {
            it.visibility = View.VISIBLE
            it.text = rate
        }
    }

    /**
     * Only the icon changes alpha, to 0.2 when disabled; the container and text change only their
     * enabled state.
     */
    override fun setReadEnabled(enabled: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.read)?.isEnabled = enabled
        view?.findViewById<TextView>(R.id.read_text)?.isEnabled = enabled
        view?.findViewById<ImageView>(R.id.read_icon)?.let {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1.0f else 0.2f
        }
    }

    /** On the sheet, going back closes it. */
    override fun navigateBack() {
        dismiss()
    }

    override fun showUnlimitedPlayEndAt(unlimitedPlayEndAtText: String) {
        view?.findViewById<TextView>(R.id.unlimited_play_end_at)?.run {
            visibility = View.VISIBLE
            text = unlimitedPlayEndAtText
        }
    }

    /**
     * Also asks the series list to rebind its rows.
     */
    override fun showCollectionPosition(collectionPositionText: String) {
        view?.findViewById<TextView>(R.id.collection_index)?.text = collectionPositionText

        seriesAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the series section and rebinds the series rows.
     */
    override fun showSeriesList() {
        view?.findViewById<LinearLayout>(R.id.series_layout)?.visibility = View.VISIBLE
        seriesAdapter?.notifyDataSetChanged()
    }

    /**
     * Sets the top margin of content_name and zeroes its bottom margin. showLeft uses a fixed
     * dimension. Otherwise the top margin is the stored app bar height minus the sheet top height
     * and its top margin. Example: an app bar of 300px with 120px and 24px gives 300 - 144 =
     * 156px. Only this second case reports back through onContentNameMarginUpdated.
     */
    override fun placeContentName(showLeft: Boolean) {
        val contentName = view?.findViewById<TextView>(R.id.content_name) ?: return
        // The parent of content_name must give margin layout params, or this cast throws
        // ClassCastException.
        val layoutParams = contentName.layoutParams as ViewGroup.MarginLayoutParams
        if (showLeft) {
            val marginTop =
                resources.getDimensionPixelSize(R.dimen.garrano_item_detail_content_name_margin_top)
            layoutParams.setMargins(
                layoutParams.leftMargin,
                marginTop,
                layoutParams.rightMargin,
                0
            )
        } else {
            val height =
                resources.getDimensionPixelSize(R.dimen.garrano_common_bottom_sheet_top_height) +
                        resources.getDimensionPixelSize(R.dimen.garrano_common_bottom_sheet_top_margin_top)
            layoutParams.setMargins(
                layoutParams.leftMargin,
                bottomSheetHeight - height,
                layoutParams.rightMargin,
                0
            )
            presenter.onContentNameMarginUpdated()
        }
        // Assigning the params back requests a new layout; changing the margins in place would
        // not.
        contentName.layoutParams = layoutParams
    }

    /**
     * A null text shows an empty label.
     */
    override fun showFollowState(iconRes: Int, text: String?) {
        view?.findViewById<TextView>(R.id.follow_text)?.text = text
        view?.findViewById<ImageView>(R.id.follow_image)?.setImageResource(iconRes)
    }

    override fun showBrowseStartTime(browserStartTime: String) {
        val textView = view?.findViewById<TextView>(R.id.browse_start_time) ?: return
        textView.visibility = View.VISIBLE
        textView.text = browserStartTime
    }

    override fun setDownloadProgressRate(progressRate: Int) {
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)?.setProgressRate(progressRate)
    }

    override fun showSalePeriod(discountedAt: String) {
        view?.findViewById<TextView>(R.id.discounted_at)?.let {
            it.visibility = View.VISIBLE
            it.text = discountedAt
        }
    }

    override fun showStatusButton() {
        view?.findViewById<ConstraintLayout>(R.id.status)?.visibility = View.VISIBLE
    }

    /**
     * Looks the icon up through the binding root; the selector drawable depends on whether the
     * item is in the wish list.
     */
    override fun setWishListState(added: Boolean) {
        val readIcon = binding?.root?.findViewById<ImageView>(R.id.read_icon)
        readIcon?.setImageResource(if (added) R.drawable.read_sd_icon_selector else R.drawable.read_icon_selector)
    }

    /**
     * Sets the initial expanded or collapsed visibility and installs the toggles: the abridgement
     * triangle expands and the detail triangle collapses. The listeners capture the four views
     * found here, so a view created later under the same ids needs another call.
     */
    override fun setDetailExpanded(shouldShow: Boolean) {
        val abridgementTriangle = view?.findViewById<ImageView>(R.id.abridgement_detail_triangle_image)
        val detailTriangle = view?.findViewById<ImageView>(R.id.detail_triangle_image)
        val detailText = view?.findViewById<LayoutTextView>(R.id.detail_text)
        val abridgementText = view?.findViewById<TextView>(R.id.abridgement_detail_text)

        val onExpandClick =
            View.OnClickListener { onDetailExpand(abridgementTriangle, abridgementText, detailTriangle, detailText) }
        val onCollapseClick =
            View.OnClickListener { onDetailCollapse(abridgementTriangle, abridgementText, detailTriangle, detailText) }

        if (shouldShow) {
            abridgementTriangle?.visibility = View.GONE
            abridgementText?.visibility = View.GONE
            detailTriangle?.visibility = View.VISIBLE
            detailText?.visibility = View.VISIBLE
        } else {
            abridgementTriangle?.visibility = View.VISIBLE
            abridgementText?.visibility = View.VISIBLE
            detailTriangle?.visibility = View.GONE
            detailText?.visibility = View.GONE
        }

        abridgementTriangle?.setOnClickListener(onExpandClick)
        detailTriangle?.setOnClickListener(onCollapseClick)
    }

    /**
     * Grays the content background and adds the blinking skeleton layout to content_layout as the
     * loading state.
     */
    @SuppressLint("InflateParams")
    override fun showSkeleton() {
        context?.let {
            binding?.contentParentLayout?.background = ContextCompat.getDrawable(
                it,
                R.color.garrano_item_detail_gray_background_color
            )
        }

        val layoutInflater = this.layoutInflater
        // Inflated with no parent, so the layout_ attributes on the layout's root are dropped;
        // addView then gives it the FrameLayout's default params, which match the parent in both
        // directions.
        val view = layoutInflater.inflate(R.layout.view_item_detail_skeleton, null)
        view?.findViewById<View>(R.id.item_image_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.content_name_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.author_text_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.item_detail_left_button_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.item_detail_right_button_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.abridgement_detail_skeleton)?.startBlinking()
        view?.findViewById<View>(R.id.abridgement_detail_bottom_skeleton)?.startBlinking()
        // The local val view shadows the fragment's view, so this.view is needed here to reach
        // content_layout in the fragment's own tree. Each call adds another child, and
        // clearContent is what clears content_layout.
        this.view?.findViewById<FrameLayout>(R.id.content_layout)?.addView(view)
        // Once the skeleton has taken part in a layout pass, the sheet scrolls back to the top.
        view?.setOnGlobalLayoutListener {
            scrollToTop()
        }
    }

    override fun hideTrialReadNotLogin() {
        view?.findViewById<ConstraintLayout>(R.id.trial_read_not_login)?.visibility = View.GONE
    }

    /**
     * Builds the done-or-expired layout: read, add to shelf, download, download retry and delete
     * use setOnSingleClickAction, while follow, favorite and status use plain click listeners.
     * These lookups are not null-checked, so each id must exist in the inflated layout. Later
     * calls such as showDownload or setReadEnabled find these buttons through the fragment's view
     * once the layout is added.
     */
    @SuppressLint("InflateParams")
    override fun showDoneOrExpiredView(flag: Boolean) {
        context?.let {
            binding?.contentParentLayout?.background = ContextCompat.getDrawable(
                it,
                R.color.garrano_item_detail_gray_background_color
            )
        }

        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.view_item_detail_done_half_modal, null)
        val read = view.findViewById<View>(R.id.read)
        read.setOnSingleClickAction { presenter.onReadClicked() }
        val addShelf = view.findViewById<View>(R.id.add_shelf)
        addShelf.setOnSingleClickAction { presenter.onAddShelfClicked() }
        val download = view.findViewById<View>(R.id.download)
        download.setOnSingleClickAction { presenter.onDownloadClicked() }
        val downloadFailed = view.findViewById<View>(R.id.download_failed)
        downloadFailed.setOnSingleClickAction { presenter.onDownloadFailedClicked() }
        val follow = view.findViewById<View>(R.id.follow)
        follow.setOnClickListener { onFollowClick(it) }
        val favorite = view.findViewById<View>(R.id.favorite)
        favorite.setOnClickListener { onFavoriteClick(it) }
        val status = view.findViewById<View>(R.id.status)
        status.setOnClickListener { onStatusClick(it) }
        val delete = view.findViewById<View>(R.id.delete)
        delete.setOnSingleClickAction { presenter.onDeleteClicked() }
        this.view?.findViewById<FrameLayout>(R.id.content_layout)?.addView(view)
        view?.setOnGlobalLayoutListener {
            scrollToTop()
        }
    }

    /**
     * Writes the name into content_name and the header title. A layout of the header title fires
     * the listener set in onViewCreated, which stores the app bar height and calls
     * presenter.onHeaderLaidOut.
     */
    override fun showSeries(contentName: String) {
        view?.findViewById<TextView>(R.id.content_name)?.text = contentName
        view?.findViewById<LayoutTextView>(R.id.header_title)?.text = contentName
    }

    /**
     * Goes through the host only when the activity is a BaseFragment.FragmentHost; otherwise
     * nothing happens. Unlike openItemDetail, this sheet is not dismissed.
     */
    override fun openBrowser(aid: String) {
        // The store's full item detail of the aid, in this sheet's collection.
        (activity as? BaseFragment.FragmentHost)?.showFragment(
            ItemDetailFragment.newInstance(aid, arguments?.getString("collection_id").orEmpty(), null, false),
            true
        )
    }

    /**
     * showSeriesList first makes the series section visible and rebinds its rows; the position and
     * total labels are filled after it.
     */
    override fun showCollectionPositionAndTotal(
        collectionPositionText: String,
        collectionTotalText: String
    ) {
        showSeriesList()
        view?.findViewById<TextView>(R.id.collection_index)?.text = collectionPositionText
        view?.findViewById<TextView>(R.id.collection_total)?.text = collectionTotalText
    }

    /**
     * Hides the price, the sale period and the discount rate together.
     */
    override fun hidePrices() {
        view?.findViewById<TextView>(R.id.price)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.discounted_at)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.discounted_rate)?.visibility = View.GONE
    }

    /**
     * Each call sets a new click action on the button, replacing the earlier one.
     */
    override fun showTrialReadNotLogin() {
        val trialReadNotLogin = view?.findViewById<ConstraintLayout>(R.id.trial_read_not_login) ?: return
        trialReadNotLogin.visibility = View.VISIBLE
        trialReadNotLogin.setOnSingleClickAction { presenter.onTrialReadClicked() }
    }

    override fun disableFavorite() {
        view?.findViewById<ConstraintLayout>(R.id.favorite)?.isEnabled = false
        view?.findViewById<TextView>(R.id.favorite_text)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.favorite_image)?.alpha = 0.5f
    }

    override fun showLockImage() {
        view?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.VISIBLE
    }

    /**
     * Clears any earlier progress dialog through showSampleButton, then opens a new one. The
     * dialog is shown only when the activity implements BaseFragment.BaseFragmentTransaction but
     * is stored either way. A dialog that was never shown is never added, so the next
     * showSampleButton goes to presenter.onProgressDialogNotShown instead of dismissing it.
     */
    override fun refreshData() {
        showSampleButton()
        val dialog = ProgressDialogFragment.create()
        if (activity is BaseFragment.BaseFragmentTransaction) {
            (activity as BaseFragment.BaseFragmentTransaction).showDialogFragment(dialog, null)
        }
        currentDialog = dialog
    }

    /**
     * Builds numbered tabs for volumes 1 to index but draws only the first, the last and those in
     * displayRange, with a disabled ellipsis tab just outside each end of the range. Example:
     * index 10, displayRange 5..7 and currentIndex 6 give 1, …, 5, 6, 7, …, 10, with 6 selected.
     * With displayRange 2..4, value 1 is the first tab, so no ellipsis comes before 2.
     */
    override fun showSeriesTabs(
        index: Int,
        currentIndex: Int,
        displayRange: Range<Int>,
        collectionPositionText: String,
        collectionTotalText: String
    ) {
        showCollectionPositionAndTotal(collectionPositionText, collectionTotalText)
        view?.findViewById<ConstraintLayout>(R.id.series_tab_layout_container)?.visibility = View.VISIBLE
        val seriesTabLayout = view?.findViewById<TabLayout>(R.id.series_tab_layout)
        context?.let {
            seriesTabLayout?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    it,
                    R.color.common_default_color
                )
            )
        }
        // Tabs and the listener are removed before the rebuild, so adding and selecting the new
        // tabs does not call presenter.onTabSelected.
        seriesTabLayout?.removeAllTabs()
        seriesTabLayout?.removeOnTabSelectedListener(tabSelectedListener)
        var currentTab: TabLayout.Tab? = null

        seriesTabLayout?.let { tabLayout ->
            for (i in 1..index) {
                var tabAdded = false
                if (displayRange.contains(i)) {
                    tabAdded = true
                } else {
                    // The first and last volumes are drawn even when they fall outside the range.
                    if (i == index || i == 1) {
                        tabAdded = true
                    } else if (i == displayRange.upper + 1 || i == displayRange.lower - 1) {
                        // 省略記号表示
                        val ellipsisTab = tabLayout.newTab()
                        // Only the value just below or just above displayRange, when it is not the
                        // first or last volume, gets an ellipsis; other values outside the range
                        // are skipped.
                        val ellipsisTextView = TextView(context).apply {
                            text = "…"
                            typeface = Typeface.DEFAULT_BOLD
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimensionPixelSize(R.dimen.section_index_view_tab_text_size)
                                    .toFloat()
                            )
                            // ContextCompat を使って安全に取得
                            context?.let { ctx ->
                                setTextColor(
                                    ContextCompat.getColorStateList(
                                        ctx,
                                        R.color.section_view_text_color
                                    )
                                )
                            }
                        }
                        ellipsisTab.setCustomView(ellipsisTextView)
                        // Disabled and left without a tag, so it cannot be chosen, and
                        // tabSelectedListener and setCurrentTab ignore it.
                        ellipsisTab.view.isEnabled = false
                        tabLayout.addTab(ellipsisTab)
                    }
                }
                if (tabAdded) {
                    val tab = tabLayout.newTab()
                    tab.setCustomView(R.layout.tab_custom_item_detail_series)
                    val textView = tab.customView?.findViewById<TextView>(R.id.tab_text)
                    textView?.text = i.toString()
                    // The tag holds the volume number; tabSelectedListener passes it to the
                    // presenter and setCurrentTab matches on it.
                    tab.tag = i
                    tab.view.isEnabled = true
                    tabLayout.addTab(tab)

                    // When currentIndex is not among the drawn tabs, currentTab stays null and the
                    // indicator keeps the common_default_color set above.
                    if (currentIndex == i) {
                        currentTab = tab
                        currentTab?.select()
                    }
                }
            }

            // Registered again only after the tabs are built and the current one is selected.
            tabLayout.addOnTabSelectedListener(tabSelectedListener)

            // selectTab on the tab already selected counts as a reselection, which
            // tabSelectedListener ignores; only the indicator color changes here, to
            // common_bar_color.
            currentTab?.let { currentTab ->
                context?.let { context ->
                    tabLayout.selectTab(currentTab)
                    tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(
                            context,
                            R.color.common_bar_color
                        )
                    )
                }
            }
        }

        // The arrows page through the series by way of the presenter.
        view?.findViewById<ImageButton>(R.id.series_left_button)?.setOnClickListener { onSeriesLeftClick(it) }
        view?.findViewById<ImageButton>(R.id.series_right_button)?.setOnClickListener { onSeriesRightClick(it) }
    }

    /**
     * Forwards only numbered tabs, whose tags are Int; reselection and unselection are ignored.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val tag = tab?.tag
            if (tag is Int) {
                presenter.onTabSelected(tag)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Only ShelfActivity and ReaderJSActivity hosts open the URL; with any other activity the call
     * does nothing.
     */
    override fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrlInBrowser(url)
        (activity as? ReaderJSActivity)?.openUrlInBrowser(url)
    }

    /**
     * Shows the delete sheet on the parent fragment manager, then dismisses this sheet, so the
     * delete sheet stays on screen.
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
            isPurchasedItem,
            true
        )
            .show(parentFragmentManager, "")
        dismiss()
    }

    /**
     * Hides every action except read and moves read to the left. On tablets add_shelf becomes
     * INVISIBLE and keeps its space; elsewhere it becomes GONE.
     */
    override fun showReadButtonOnly() {
        view?.findViewById<ConstraintLayout>(R.id.add_shelf)?.visibility =
            if (isTablet()) View.INVISIBLE else View.GONE
        view?.findViewById<FrameLayout>(R.id.download_container)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.follow)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.favorite)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.status)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.delete)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.want)?.visibility = View.GONE

        view?.findViewById<ConstraintLayout>(R.id.item_detail_container)?.let { constraintLayout ->
            view?.findViewById<ConstraintLayout>(R.id.read)?.let { read ->
                val marginStart =
                    resources.getDimensionPixelSize(R.dimen.garrano_item_detail_read_margin_start)
                // clone copies the current constraints of the container's children, so only the
                // connection and margin set here change when the set is applied.
                ConstraintSet().apply {
                    clone(constraintLayout)
                    connect(read.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    setMargin(read.id, ConstraintSet.START, marginStart)
                }.applyTo(constraintLayout)
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.read)?.let { readContainer ->
            view?.findViewById<ImageView>(R.id.read_icon)?.let { readIcon ->
                view?.findViewById<TextView>(R.id.read_text)?.let { readText ->
                    val marginEnd =
                        resources.getDimensionPixelSize(R.dimen.garrano_item_detail_read_margin_end) * 2

                    // The icon is tied to both sides of the read container, which centers it, with
                    // an end margin of twice the dimension (8px becomes 16px), and the text's end
                    // margin is cleared.
                    ConstraintSet().apply {
                        clone(readContainer)
                        connect(readIcon.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                        connect(readIcon.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                        setMargin(readIcon.id, ConstraintSet.START, 0)
                        setMargin(readIcon.id, ConstraintSet.END, marginEnd)
                        setMargin(readText.id, ConstraintSet.END, 0)
                    }.applyTo(readContainer)
                }
            }
        }
    }

    override fun hideLockImage() {
        view?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.GONE
    }

    /**
     * With visible true, the layout's message is replaced by the expired message; with false, the
     * layout's own text stays. Trial read goes to presenter.onTrialReadClicked.
     */
    override fun showNotSellView(visible: Boolean) {
        context?.let {
            binding?.contentParentLayout?.background = ContextCompat.getDrawable(
                it,
                R.color.garrano_item_detail_gray_background_color
            )
        }

        val layoutInflater = this.layoutInflater
        val view = layoutInflater.inflate(R.layout.view_item_detail_not_sell, null)
        val trialRead = view.findViewById<View>(R.id.trial_read)
        trialRead.setOnSingleClickAction { presenter.onTrialReadClicked() }

        if (visible) {
            val notSellMessage = view.findViewById<TextView>(R.id.not_sell_message)
            notSellMessage?.text =
                getString(R.string.bookapp_item_detail_expired_message)
        }
        this.view?.findViewById<FrameLayout>(R.id.content_layout)?.addView(view)
        view?.setOnGlobalLayoutListener {
            scrollToTop()
        }
    }

    override fun getScreenName(): String {
        return "ItemDetailHalfModalFragment"
    }

    /**
     * Writes into want_text, the label that disableWant dims.
     */
    fun showSeriesText(text: String) {
        view?.findViewById<TextView>(R.id.want_text)?.text = text
    }

    /**
     * Unlike disableFavorite, both the text and the icon dim to 0.2.
     */
    override fun disableFollow() {
        view?.findViewById<ConstraintLayout>(R.id.follow)?.isEnabled = false
        view?.findViewById<TextView>(R.id.follow_text)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.follow_image)?.alpha = 0.2f
    }

    override fun showWantHeaderText(text: String) {
        view?.findViewById<TextView>(R.id.want_header_text)?.text = text
    }

    /**
     * Disables the parent row and both want buttons; the texts dim to 0.2 and the arrow to 0.5.
     */
    override fun disableWant() {
        view?.findViewById<LinearLayout>(R.id.want_parent_linear)?.isEnabled = false

        view?.findViewById<ConstraintLayout>(R.id.want_in_one)?.isEnabled = false
        view?.findViewById<ConstraintLayout>(R.id.want_in_all)?.isEnabled = false

        view?.findViewById<TextView>(R.id.want_text)?.alpha = 0.2f
        view?.findViewById<TextView>(R.id.want_in_all_text)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.want_arrow)?.alpha = 0.5f
    }

    override fun hideReadButton() {
        view?.findViewById<ConstraintLayout>(R.id.read)?.visibility = View.GONE
    }

    fun showReadingPage(readingPage: String) {
        val textView = view?.findViewById<TextView>(R.id.reading_page) ?: return
        textView.visibility = View.VISIBLE
        textView.text = readingPage
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    /**
     * The same text goes to the full detail view and the abridged view; the listener below
     * measures the full one.
     */
    override fun showDetailText(detailText: String) {
        val textView = view?.findViewById<LayoutTextView>(R.id.detail_text)
        textView?.text = detailText
        view?.findViewById<TextView>(R.id.abridgement_detail_text)?.text = detailText

        val listener = object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                textView ?: return
                textView.visibility = View.GONE
                textView.setOnLayoutListener(null)
                // The line count is measured once. The full text is hidden and the listener
                // removed before the count goes to the presenter, so each showDetailText call
                // reports one count.
                presenter.onLineCountMeasured(textView.lineCount)
            }
        }

        textView?.setOnLayoutListener(listener)
    }

    /**
     * A null aid returns before anything happens, so this sheet stays open. Otherwise a new half
     * modal for that aid goes to the host, and this sheet closes.
     */
    override fun openItemDetail(
        aid: String?,
        collectionId: String,
        directoryId: Int?,
        isSearchStore: Boolean
    ) {
        dispatchDialogToHost(create(aid ?: return, collectionId, directoryId), null)
        dismiss()
    }

    override fun showDoneNotSellMessage(publisherName: String) {
        val messageView = view?.findViewById<TextView>(R.id.done_not_sell_message) ?: return
        publisherName?.let { messageView.text = it }
        messageView.visibility = View.VISIBLE
    }

    /**
     * Expands the sheet and scrolls so the author section sits just under the app bar. Example:
     * author_layout top at 900px in its parent and an app bar of 200px scroll to 700. Missing
     * views count as 0, and the scroll view clamps a negative offset to the top.
     */
    override fun scrollToAuthorLayout() {
        val bottomSheet = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)
            ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val top = view?.findViewById<LinearLayout>(R.id.author_layout)?.top ?: 0
        val height = binding?.appBarLayout?.height ?: 0
        val offset = top - height
        view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.smoothScrollTo(0, offset)
    }

    override fun showPrice(price: String) {
        view?.findViewById<TextView>(R.id.price)?.let {
            it.visibility = View.VISIBLE
            it.text = price
        }
    }

    override fun setDownloadText(text: String) {
        view?.findViewById<TextView>(R.id.download_text)?.text = text
    }

    /**
     * A null item does nothing. In the reader, the activity finishes with code 104 and the aid's
     * value; in the shelf, the activity shows the item; other hosts are left alone.
     */
    override fun showItemInfo(item: BookItem?) {
        item ?: return
        val isReader = activity is ReaderJSActivity
        if (isReader) {
            (activity as? ReaderJSActivity)?.finishWithParameter(104, item.aid.value)
        } else if (activity is ShelfActivity) {
            (activity as? ShelfActivity)?.showItem(item)
        }
    }

    fun showErrorFallback() {
        view?.findViewById<TextView>(R.id.price_free)?.visibility = View.VISIBLE
    }

    override fun showDownload() {
        view?.findViewById<ConstraintLayout>(R.id.download)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.download_failed)?.visibility = View.INVISIBLE
    }

    /**
     * The progress bar takes the icon's place while the icon keeps its space.
     */
    override fun showDownloadProgressBar() {
        view?.findViewById<ImageView>(R.id.download_image)?.visibility = View.INVISIBLE
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)?.visibility = View.VISIBLE
    }

    override fun showShareSheet() {
    }

    /**
     * Starts the add-to-wish-list screen with the launcher registered at construction; its return
     * arrives in onPurchaseResult.
     */
    override fun openAddWishList(collectionId: CollectionId) {
        context?.let {
            val intent = ItemListAddWishListActivity.createIntent(it, collectionId)
            launchForResult(activityResultLauncher, intent)
        }
    }

    /**
     * Returns the download button to its idle look: progress set to 0 and the bar hidden, the icon
     * shown, and the text and icon at full alpha when enabled or at 0.2 and 0.5 when not.
     */
    override fun resetDownloadButton(enabled: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.download)?.isEnabled = enabled

        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)?.let {
            it.setProgressRate(0)
            it.visibility = View.GONE
        }
        val downloadImage = view?.findViewById<ImageView>(R.id.download_image)
        downloadImage?.visibility = View.VISIBLE

        val downloadText = view?.findViewById<TextView>(R.id.download_text)
        if (enabled) {
            downloadText?.alpha = 1.0f
            downloadImage?.alpha = 1.0f
        } else {
            downloadText?.alpha = 0.2f
            downloadImage?.alpha = 0.5f
        }
    }

    override fun hidePriceFree() {
        view?.findViewById<TextView>(R.id.price_free)?.visibility = View.GONE
    }

    override fun showReadText(text: String) {
        view?.findViewById<TextView>(R.id.read_text)?.text = text
    }

    /**
     * Unlike showSeriesTabs, this builds one tab per item from 1 to itemCount with no ellipsis. An
     * itemCount of 0 gives an empty loop, so there are no tabs and no current tab.
     */
    override fun showAllSeriesTabs(
        itemCount: Int,
        collectionIndex: Int,
        collectionPositionText: String,
        collectionTotalText: String
    ) {
        showCollectionPositionAndTotal(collectionPositionText, collectionTotalText)
        view?.findViewById<ConstraintLayout>(R.id.series_tab_layout_container)?.visibility = View.VISIBLE

        val seriesTabLayout = view?.findViewById<TabLayout>(R.id.series_tab_layout)

        // As in showSeriesTabs, clearing the tabs and the listener first keeps the rebuild from
        // reaching presenter.onTabSelected.
        seriesTabLayout?.removeAllTabs()
        seriesTabLayout?.removeOnTabSelectedListener(tabSelectedListener)

        var currentTab: TabLayout.Tab? = null
        seriesTabLayout?.let { tabLayout ->
            for (i in 1..itemCount) {
                val tab = tabLayout.newTab()
                tab.setCustomView(R.layout.tab_custom_item_detail_series)
                val textView = tab.customView?.findViewById<TextView>(R.id.tab_text)
                textView?.text = i.toString()
                tab.tag = i
                tabLayout.addTab(tab)

                // The tab matching collectionIndex becomes current; an index outside 1..itemCount
                // leaves none, and the indicator color is then left as it was.
                if (collectionIndex == i) {
                    currentTab = tab
                    currentTab?.select()
                }
            }

            tabLayout.addOnTabSelectedListener(tabSelectedListener)

            currentTab?.let { currentTab ->
                context?.let { context ->
                    tabLayout.selectTab(currentTab)
                    tabLayout.setSelectedTabIndicatorColor(
                        ContextCompat.getColor(
                            context,
                            R.color.common_bar_color
                        )
                    )
                }
            }
        }

        view?.findViewById<ImageButton>(R.id.series_left_button)?.setOnClickListener { onSeriesLeftClick(it) }
        view?.findViewById<ImageButton>(R.id.series_right_button)?.setOnClickListener { onSeriesRightClick(it) }
    }

    /**
     * Built on the first access of presenter, which onCreate makes. Each use case gets its own
     * FirebaseEventParameterRepositoryImpl bound to this fragment, while the repositories named
     * without parentheses are object declarations shared across the app. requireContext throws
     * IllegalStateException when the fragment is not attached, so nothing may read presenter
     * before that.
     */
    val presenterLazy = lazy {
        val useCase = DisplayItemDetailUseCase(
            ItemRepositoryImpl,
            TitleRepositoryImpl,
            PreferenceRepositoryImpl,
            LockStatusRepositoryImpl,
            ReadStatusRepositoryImpl,
            PackageRepositoryImpl(context),
            LoginRepositoryImpl,
            ApiContentsObtainActualRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )
        val displaySeriesUseCase = DisplayCellUseCase(
            ItemRepositoryImpl,
            LicenseRepositoryImpl,
            TitleRepositoryImpl,
            PreferenceRepositoryImpl
        )
        val checkFollowUseCase =
            CheckFollowUseCase(FirebaseEventParameterRepositoryImpl(this))

        val updateFollowUseCase =
            UpdateFollowUseCase(FirebaseEventParameterRepositoryImpl(this))

        val createItemDetailUseCase =
            CreateItemDetailUseCase(FirebaseEventParameterRepositoryImpl(this))

        val postNonBillingItemUseCase =
            PostNonBillingItemUseCase(
                FirebaseEventParameterRepositoryImpl(this)
            )
        val getWishlistUseCase = GetWishlistUseCase(SqlWishlistRepositoryImpl)
        val addWishlistUseCase = AddWishlistUseCase(
            ApiWishListRepositoryImpl,
            SqlWishlistRepositoryImpl,
            UserAttributeRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )

        val deleteWishlistUseCase = DeleteWishlistUseCase(
            ApiWishListRepositoryImpl,
            SqlWishlistRepositoryImpl,
            UserAttributeRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )

        // Builds its own DisplayCellUseCase and GetWishlistUseCase instead of reusing
        // displaySeriesUseCase and getWishlistUseCase above.
        val displayItemCellUseCase = DisplayItemCellUseCase(
            DisplayCellUseCase(
                ItemRepositoryImpl,
                LicenseRepositoryImpl,
                TitleRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            ReadStatusRepositoryImpl,
            GetWishlistUseCase(SqlWishlistRepositoryImpl),
            GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
        )
        val addedStarChecker = AddedStarChecker(SqlStarRepositoryImpl)
        val addStarUseCase =
            AddStarUseCase(
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        val deleteStarUseCase =
            DeleteStarUseCase(
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        val updateReadStatusUseCase =
            UpdateReadStatusUseCase(
                ReadStatusRepositoryImpl,
                ItemRepositoryImpl,
                ItemRetryRepositoryImpl,
                PreferenceRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )
        val retryReadStatusUseCase =
            RetryReadStatusUseCase(
                ReadStatusRepositoryImpl,
                ItemRepositoryImpl,
                ItemRetryRepositoryImpl,
                PreferenceRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            )

        val readUseCase = ReadStatusUseCase(
            retryReadStatusUseCase,
            ReadStatusRepositoryImpl,
            ItemRepositoryImpl,
            PreferenceRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )

        val saveUseCase = DownloadUseCase(
            requireContext(),
            FirebaseEventParameterRepositoryImpl(this)
        )

        val updateTimelineWhenReadingUseCase = UpdateTimelineWhenReadingUseCase(
            SqlTimelineRepositoryImpl,
            ApiUpdatedTimelineRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )

        val updateShelfUseCase =
            UpdateShelfUseCase(FirebaseEventParameterRepositoryImpl(this))

        val deleteItemUseCase = DeleteItemUseCase(
            ItemRepositoryImpl,
            TitleRepositoryImpl,
            ShelfRepositoryImpl,
            UpdateShelfRepositoryImpl,
            SqlDirectoryTitleRelationRepositoryImpl,
            FileRepositoryImpl,
            LicenseRepositoryImpl,
            ApiAddHiddenBookRepositoryImpl,
            PreferenceRepositoryImpl,
            SqlTimelineRepositoryImpl,
            SqlStarRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(this)
        )

        val manageCoachMarkUseCase = ManageCoachMarkUseCase(
            PreferenceRepositoryImpl,
            LoginRepositoryImpl,
            LockStatusRepositoryImpl
        )

        val monitorPerformanceUseCase =
            MonitorPerformanceUseCase(
                PerformanceMonitoringRepositoryImpl
            )

        val analyticsEvent =
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                PreferenceRepositoryImpl
            )

        val syncShelfUseCase =
            SyncShelfUseCase(
                FirebaseEventParameterRepositoryImpl(this)
            )

        // The tracker gets a separate AnalyticsEvent, not the analyticsEvent instance passed to
        // the presenter.
        val recyclerScrollTracker =
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )

        // The arguments are positional and must follow the presenter's constructor order; this
        // fragment is passed as the view.
        ItemDetailPresenter(
            this,
            useCase,
            displaySeriesUseCase,
            checkFollowUseCase,
            updateFollowUseCase,
            createItemDetailUseCase,
            postNonBillingItemUseCase,
            getWishlistUseCase,
            addWishlistUseCase,
            deleteWishlistUseCase,
            displayItemCellUseCase,
            addedStarChecker,
            addStarUseCase,
            deleteStarUseCase,
            updateReadStatusUseCase,
            readUseCase,
            saveUseCase,
            updateTimelineWhenReadingUseCase,
            updateShelfUseCase,
            deleteItemUseCase,
            manageCoachMarkUseCase,
            monitorPerformanceUseCase,
            analyticsEvent,
            syncShelfUseCase,
            recyclerScrollTracker
        )
    }

    /**
     * Every access goes through the lazy value, so the first one builds the presenter.
     */
    val presenter: ItemDetailPresenter
        get() {
            return presenterLazy.value
        }

    /**
     * Registered in a property initializer, which runs at construction; the Activity Result API
     * requires registration before the fragment is created.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onPurchaseResult(result)
    }

    /**
     * Posts the sheet's outcome under the request key on the parent manager: the aid, whether the
     * item is wished, the follow type and the isWishAddOrDelete flag. The values come from the
     * presenter at the time of the call; onDestroyView calls this after presenter.onViewDestroyed.
     */
    fun sendResult() {
        val data = Bundle().apply {
            putInt("result_fragment", 0)
            putString("aid", presenter.aid)
            putBoolean("is_wish", presenter.isWish())
            putInt("follow_type", presenter.getFollowType())
            putBoolean("is_wish_add_or_delete", presenter.isWishAddOrDelete())
        }
        setFragmentResult(
            "request_key_item_detail_half",
            data
        )
    }

    /**
     * Forwards to the base overload with the parent fragment and fixed null and 0 values for the
     * remaining parameters.
     */
    override fun showApiErrorDialog(
        throwable: Throwable,
        messageStringId: Int,
        buttonStringId: Int,
        messageId: Int?
    ) {
        showApiErrorDialog(
            throwable,
            parentFragment,
            null,
            0,
            null,
            messageStringId,
            buttonStringId,
            messageId
        )
    }

    override fun isNetworkAvailable(): Boolean {
        return true
    }

    /**
     * Removes every state layout added to content_layout, the skeleton included. A lookup by id
     * returns the first match, so without this step the views of an older layout would answer
     * before those of a newer one.
     */
    override fun clearContent() {
        view?.findViewById<FrameLayout>(R.id.content_layout)?.removeAllViews()
    }

    /** Redraws the series list from the presenter's cells (called once it has built them). */
    override fun refreshView() {
        seriesAdapter?.notifyDataSetChanged()
    }

    /**
     * Disables the trial button and dims its text to 0.2 and its icon and arrow to 0.5; these
     * lookups stay inside the trial button.
     */
    override fun disableTrialRead() {
        view?.findViewById<ConstraintLayout>(R.id.trial_read)?.let { trialRead ->
            trialRead.isEnabled = false
            trialRead.findViewById<TextView>(R.id.trial_text)?.alpha = 0.2f
            trialRead.findViewById<ImageView>(R.id.trial_image)?.alpha = 0.5f
            trialRead.findViewById<ImageView>(R.id.trial_arrow)?.alpha = 0.5f
        }
    }

    /**
     * Needs both the image view and a context; without either, nothing is loaded.
     */
    override fun showThumbnail(thumbnailFileUri: String) {
        val itemImage = view?.findViewById<ImageView>(R.id.item_image) ?: return
        val context = context ?: return
        itemImage.loadImage(context, thumbnailFileUri)
    }

    override fun getScreenId(): String {
        return "1030210035"
    }

    override fun showContent() {
        view?.findViewById<FrameLayout>(R.id.content_layout)?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        view?.findViewById<FrameLayout>(R.id.content_layout)?.visibility = View.GONE
    }

    /** The series (collection) of the book: its title detail sheet. */
    override fun openCollection(collectionId: String) {
        // The sheet stays open here, unlike in openTitleDetail.
        dispatchDialogToHost(TitleDetailFragment.newInstance(collectionId), null)
    }

    /** Enables or disables the action buttons of the content (read, download, shelf, delete, trial). */
    override fun setEnabledState(enabled: Boolean) {
        // Ids missing from the current layout are skipped.
        listOf(R.id.read, R.id.download, R.id.add_shelf, R.id.delete, R.id.trial_read).forEach { id ->
            view?.findViewById<View>(id)?.isEnabled = enabled
        }
    }

    override fun setReadButtonVisible(visible: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.read)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun setDownloadButtonVisible(visible: Boolean) {
        // GONE removes the button's space, unlike the INVISIBLE used by showDownloadFailed.
        view?.findViewById<ConstraintLayout>(R.id.download)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** The purchase buttons (one volume, all volumes) of a volume not bought yet. */
    override fun setPurchaseButtonVisible(visible: Boolean) {
        view?.findViewById<LinearLayout>(R.id.want_parent_linear)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /** The content name beside the cover and in the header (showSeries), as the full screen's showContentName. */
    override fun showContentName(contentName: String?) {
        // A null name leaves both labels unchanged.
        showSeries(contentName ?: return)
    }

    /** The download button's text (setDownloadText sets the same view). */
    override fun showDownloadText(text: String) {
        setDownloadText(text)
    }

    /** Opens the title detail (the volumes) of the collection in place of this sheet. */
    override fun openTitleDetail(collectionId: String, colFileType: String) {
        dispatchDialogToHost(TitleDetailFragment.newInstance(collectionId), null)
        dismiss()
    }

    /** The blinking skeleton stands in for the content while it loads; clearContent removes it. */
    override fun showLoading() {
        showSkeleton()
    }

    /** A private book while the shelf is locked: only the lock mark is shown, not the content. */
    override fun showPrivateNotice() {
        // Hides content_layout, with every state layout in it, and shows the lock image.
        hideContent()
        view?.findViewById<ImageView>(R.id.lock_image)?.visibility = View.VISIBLE
    }

    override fun showImageDialog(dialog: DialogComponent) {
        showDialog(dialog)
    }

    /**
     * Dismisses the progress dialog from refreshData when it has been added, using
     * dismissAllowingStateLoss so the call does not throw after the state is saved. Otherwise the
     * presenter is told that no dialog was shown, and a tracked but unadded dialog stays in
     * currentDialog.
     */
    override fun showSampleButton() {
        val d = currentDialog
        if (d != null && d.isAdded) {
            d.dismissAllowingStateLoss()
            currentDialog = null
        } else {
            presenter.onProgressDialogNotShown()
        }
    }

    override fun disableAddShelf() {
        view?.findViewById<ConstraintLayout>(R.id.add_shelf)?.isEnabled = false
        view?.findViewById<TextView>(R.id.add_shelf_text)?.alpha = 0.2f
        view?.findViewById<ImageView>(R.id.add_shelf_image)?.alpha = 0.5f
        view?.findViewById<ImageView>(R.id.add_shelf_arrow)?.alpha = 0.5f
    }

    override fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * Sets the content's minimum height to the height of the visible window area. Example: a
     * visible frame from y 80 to 2280 gives 2200px. With no activity the rectangle stays empty,
     * and the minimum becomes 0.
     */
    fun updateMinimumHeight() {
        // スクリーンの表示領域の高さを取得
        val screenHeight = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(screenHeight)

        binding?.contentParentLayout?.minimumHeight = screenHeight.height()
    }

    /**
     * The adapter reads from the presenter; each layout of the series list recomputes the minimum
     * height.
     */
    fun setupSeriesList() {
        seriesAdapter = ItemDetailAdapter(presenter)
        val seriesRecyclerView = view?.findViewById<RecyclerView>(R.id.series_recycler_view)
        seriesRecyclerView?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        seriesRecyclerView?.adapter = seriesAdapter
        seriesRecyclerView?.setOnGlobalLayoutListener {
            updateMinimumHeight()
        }
    }

    /**
     * リスナを登録する
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing aid or collection_id becomes "". A null directoryId passed to create() leaves
        // the key absent, and the presenter then gets null, as it does when arguments itself is
        // null.
        val aid = arguments?.getString("aid", "") ?: ""
        val collectionId =
            arguments?.getString("collection_id", "") ?: ""
        val directoryId = arguments?.takeIf { it.containsKey("directory_id") }?.getInt("directory_id")

        // The series adapter must exist before load(), because showSeriesList and showCollectionPosition notify
        // seriesAdapter while the presenter fills the screen.
        setupSeriesList()

        // Starts the load; the presenter answers through the show, hide and set methods of this
        // view.
        presenter.loadItemDetail(aid, collectionId, directoryId, false)

        // Runs after the load has started, and again on each layout of the series list.
        updateMinimumHeight()
        // This fires on every layout of the header title. A zero app bar height means it has not
        // been measured yet and is ignored. Otherwise the height is stored for placeContentName
        // and the presenter is notified, possibly more than once.
        binding?.headerTitle?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                binding?.appBarLayout?.let { appbarLayout ->
                    if (appbarLayout.height == 0) return

                    bottomSheetHeight = appbarLayout.height
                    presenter.onHeaderLaidOut()
                }
            }
        })
    }

    override fun showPurchaseMessage(text: String) {
        view?.findViewById<TextView>(R.id.purchase_msg)?.text = text
    }

    /**
     * Sets the author name and underlines the whole example link. An empty example gives a span
     * from 0 to 0, and the layout listener from showAuthors returns early for empty text.
     */
    override fun showAuthor(
        author: String,
        exampleAuthor: String
    ) {
        view?.findViewById<TextView>(R.id.author_text)?.text = author
        val spannableString = SpannableString(exampleAuthor)

        spannableString.setSpan(
            UnderlineSpan(),
            0,
            exampleAuthor.length,
            0
        )

        view?.findViewById<TextView>(R.id.author_example_text)?.text = spannableString
    }

    override fun onReset() {
        presenter.reset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first read of presenter builds it; the fragment is attached by now, so
        // requireContext in the lazy block succeeds.
        presenter.onCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the returned root becomes the fragment's view.
        this.binding = ItemDetailHalfModalBinding.inflate(inflater, container, false)

        return this.binding?.root
    }

    /**
     * Which button was pressed is not passed on; only isFinish, timeout, the action and the extras
     * reach the presenter.
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isFinish: Boolean,
        timeout: Int,
        dialogAction: DialogAction?,
        extra: Bundle?
    ) {
        presenter.onDialogButtonClicked(isFinish, timeout, dialogAction, extra)
    }

    /**
     * Opens the shelf editor for this one id through the host, with the title name and whether the
     * item was bought; this sheet stays open.
     */
    override fun openAddToShelf(
        id: String,
        titleName: String,
        isItBought: Boolean
    ) {
        val dialogFragment = TitleEditHalfModalFragment.newInstance(
            arrayOf(id),
            titleName,
            null,
            isItBought,
            null
        )
        dispatchDialogToHost(dialogFragment, null)
    }

    /**
     * Builds the undone layout: trial read uses setOnSingleClickAction, while want_in_one,
     * want_in_all and follow use plain listeners. These lookups are not null-checked, so each id
     * must exist in the layout.
     */
    @SuppressLint("InflateParams")
    override fun showUndoneView() {
        context?.let {
            binding?.contentParentLayout?.background = ContextCompat.getDrawable(
                it,
                R.color.garrano_item_detail_gray_background_color
            )
        }

        val layoutInflater = this.layoutInflater
        val view = layoutInflater.inflate(R.layout.view_item_detail_undone, null)
        val trialRead = view.findViewById<View>(R.id.trial_read)
        trialRead.setOnSingleClickAction { presenter.onTrialReadClicked() }
        view.findViewById<View>(R.id.want_in_one).setOnClickListener { onWantInOneClick(it) }
        view.findViewById<View>(R.id.want_in_all).setOnClickListener { onWantInAllClick(it) }
        view.findViewById<View>(R.id.follow).setOnClickListener { onFollowFromWantClick(it) }
        this.view?.findViewById<FrameLayout>(R.id.content_layout)?.addView(view)
        view?.setOnGlobalLayoutListener {
            scrollToTop()
        }
    }

    override fun onResume() {
        super.onResume()

        // Any sheet state other than expanded is put back to collapsed on resume.
        if (getSheetState() != BottomSheetBehavior.STATE_EXPANDED) {
            collapseSheet()
        }
    }

    /**
     * The presenter is told first, sendResult then reads its final values, and the binding is
     * cleared last, after both have run.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        presenter.onViewDestroyed()
        sendResult()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onDestroyed()
    }

    override fun onSheetExpanded() {
        // Hands the nested scroll view to the base sheet's scroll handling once the sheet is fully
        // expanded; a null binding passes null.
        observeNestedScroll(binding?.nestedScroll)
    }

    override fun onSheetSettling() {
        super.onSheetSettling()

        presenter.onSheetStateChanged()
    }

    /**
     * Both presenter calls follow the base handling, the state change first.
     */
    override fun onSheetHidden() {
        super.onSheetHidden()

        presenter.onSheetStateChanged()
        presenter.onSheetHidden()
    }

    /**
     * While loading, the follow button is disabled and its skeleton blinks. When loading ends, the
     * skeleton is hidden, its animation cleared and the button enabled again, even after an
     * earlier disableFollow.
     */
    override fun setFollowLoading(visible: Boolean) {
        if (visible) {
            view?.findViewById<ImageView>(R.id.follow_skeleton)?.also {
                it.startBlinking()
                it.visibility = View.VISIBLE
            }

            view?.findViewById<ConstraintLayout>(R.id.follow)?.also {
                it.isEnabled = false
            }
        } else {
            view?.findViewById<ImageView>(R.id.follow_skeleton)?.also {
                it.visibility = View.GONE
                it.clearAnimation()
            }

            view?.findViewById<ConstraintLayout>(R.id.follow)?.also {
                it.isEnabled = true
            }
        }
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // The base class handles the status first; the presenter then gets it without itemId.
        super.onDownloadStatusChanged(
            downloadItemStatus,
            itemId,
            downloadProgressRate,
            aid,
            filePath
        )

        presenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    /**
     * Builds the sheet with its arguments. directory_id is written only when non-null, because
     * onViewCreated detects its absence with containsKey; getInt alone would turn a missing key
     * into 0.
     */
    companion object Factory {
        fun create(
            aid: String,
            collectionId: String,
            directoryId: Int?,
        ) = ItemDetailHalfModalFragment().apply {
            arguments = Bundle().apply {
                putString("aid", aid)
                putString("collection_id", collectionId)
                if (directoryId != null) {
                    putInt("directory_id", directoryId)
                }
            }
        }
    }
}
