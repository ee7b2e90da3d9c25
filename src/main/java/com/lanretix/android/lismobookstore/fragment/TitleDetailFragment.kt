/*
 * Shows a title's detail in a bottom sheet: a header with the title, authors, star toggles,
 * shelf-add and download-all buttons, and a tabbed RecyclerView of items below it. The fragment is
 * the passive view of TitleDetailPresenter. Lifecycle callbacks, clicks, tab changes, sheet slides
 * and download status go to the presenter, which calls back the public show, hide, set and notify
 * methods here to change the screen. The list sits inside a NestedScrollView and takes nested
 * scrolling only once the outer scroll reaches the list container. When the view is destroyed, the
 * presenter's collection id and star flags are published as a fragment result.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView
import com.lanretix.android.lismobookstore.scene.titledetail.TitleDetailPresenter
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.binding.FragmentTitleDetailBinding
import app.model.BookItem
import app.shelf.addto.TitleEditHalfModalFragment
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickAction
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayTitleDetailUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SyncShelfListUseCase
import app.usecase.SyncTitleSeriesUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import io.reactivex.rxjava3.core.Observable
import app.dialog.DialogAction
import app.titledetail.TitleDetailAdapter
import app.titledetail.TitleDetailType
import java.util.concurrent.TimeUnit

class TitleDetailFragment : BaseBottomSheetDialogFragment(), DialogComponent.ButtonActionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through ?. and
     * does nothing while no view exists.
     */
    private var binding: FragmentTitleDetailBinding? = null

    /**
     * Built on first access, which is presenter.onCreate() in onCreate; requireContext() inside
     * throws if that first access happens before the fragment is attached. Each use case gets its
     * own FirebaseEventParameterRepositoryImpl(this), and AnalyticsEvent is built twice, once
     * directly and once inside RecyclerScrollTracker.
     */
    private val presenter: TitleDetailPresenter by lazy {
        TitleDetailPresenter(
            this,
            DisplayTitleDetailUseCase(
                TitleRepositoryImpl,
                ItemRepositoryImpl,
                PreferenceRepositoryImpl,
                ReadStatusRepositoryImpl,
                PackageRepositoryImpl(context),
                LoginRepositoryImpl,
                ApiContentsObtainActualRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            AddWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            DeleteWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            DisplayItemCellUseCase(
                DisplayCellUseCase(
                    ItemRepositoryImpl,
                    LicenseRepositoryImpl,
                    TitleRepositoryImpl,
                    PreferenceRepositoryImpl,
                ),
                ReadStatusRepositoryImpl,
                GetWishlistUseCase(SqlWishlistRepositoryImpl),
                GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
            ),
            DisplayCellUseCase(
                ItemRepositoryImpl,
                LicenseRepositoryImpl,
                TitleRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            AddedStarChecker(SqlStarRepositoryImpl),
            AddStarUseCase(
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            DeleteStarUseCase(
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            SyncTitleSeriesUseCase(
                FirebaseEventParameterRepositoryImpl(this),
            ),
            DownloadUseCase(
                requireContext(),
                FirebaseEventParameterRepositoryImpl(this),
            ),
            PostNonBillingItemUseCase(
                FirebaseEventParameterRepositoryImpl(this),
            ),
            ItemUseCase(
                ItemRepositoryImpl,
                PerformanceMonitoringRepositoryImpl,
            ),
            ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl,
            ),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            SyncShelfListUseCase(
                FirebaseEventParameterRepositoryImpl(this),
            ),
            GetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            UpdateTimelineWhenReadingUseCase(
                SqlTimelineRepositoryImpl,
                ApiUpdatedTimelineRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                PreferenceRepositoryImpl,
            ),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl,
                )
            ),
        )
    }

    /**
     * Assigned in onViewCreated only when activity is non-null; the notify and refresh methods
     * below throw UninitializedPropertyAccessException if called before that.
     */
    private lateinit var contentAdapter: TitleDetailAdapter
    /**
     * Set true in onSheetExpanded and set back to false one second after the title text lays out,
     * on RxJava's computation scheduler rather than the main thread. While it is true, sheet
     * slides are not forwarded to the presenter.
     */
    @Volatile
    private var resumed = false
    /**
     * Last non-zero app bar height seen in the header title's layout callback; read by
     * updateAuthorMargin and 0 until the first such layout.
     */
    private var headerHeight = 0

    /**
     * Registered in onViewCreated through setSheetListener. Both callbacks ignore their arguments
     * and only notify the presenter.
     */
    private val bottomSheetCallback = object : SheetListener {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if (!resumed) {
                presenter.onSheetSlide()
            }
        }

        override fun onStateChanged(recyclerView: RecyclerView, newState: Int) {
            presenter.onListScrollStateChanged()
        }
    }

    /** 全画面の高さにはしない */
    init {
        // Runs at construction, before any lifecycle callback, so the sheet is never sized to the
        // full screen.
        setFullHeight(false)
    }

    // スター押下
    fun onOrderButtonClick(view: View) {
        // Wired to the body star in onViewCreated; the header star (onMoreButtonClick) reaches the
        // same presenter call.
        presenter.onStarClick()
    }

    // ダウンロード押下
    fun onDownloadButtonClick(view: View) {
        presenter.onDownloadAllClick()
    }

    // ヘッダーのスター押下
    fun onMoreButtonClick(view: View) {
        presenter.onStarClick()
    }

    //region リストのスクロール処理
    // スクロール位置変化イベント
    fun onScrollChanged(
        sv: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
    ) {
        // Every scroll change of the outer view re-evaluates whether the list may take nested
        // scrolls.
        updateScrollingEnabled(scrollY)
    }
    //endregion
    //region スターと無料ダウンロードフィルター
    /** スターチェックボックス変更イベント
     * @param isChecked チェックされたかどうか
     */
    fun onStarCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Attached to showDlOnlyCheck only inside setStarChecked, so the checkbox reports changes
        // only after that method has run once; it forwards to the presenter's downloaded-only
        // handler.
        presenter.onDownloadedOnlyCheckedChanged(isChecked)
    }

    /**
     * 期間限定スターチェック時
     * @param isChecked チェックされたかどうか
     */
    fun onExpiredStarCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Attached to showUnreadReadingCheck only inside setExpiredStarChecked and forwards to the
        // presenter's unread/reading handler.
        presenter.onUnreadReadingCheckedChanged(isChecked)
    }

    /**
     * 現在の状態を保存する
     */
    private fun saveFragmentResult() {
        // result_fragment is always 0. is_star and is_expired_star are put only when the presenter
        // returns non-null, so a receiver has to check containsKey before reading them.
        val result = Bundle().apply {
            putInt("result_fragment", 0)
            putString("collection_id", presenter.getCollectionId())
            presenter.isStar()?.let {
                putBoolean("is_star", it)
            }
            presenter.isExpiredStar()?.let {
                putBoolean("is_expired_star", it)
            }
        }
        // Delivered through the androidx fragment-result API to whatever listener is registered
        // under this key on the parent fragment manager.
        setFragmentResult("request_key_title_detail_half", result)
    }

    /** 最小の高さを更新する */
    private fun updateMinimumHeight() {
        // The visible display frame is the window area left after system bars; if there is no
        // activity or window, the rect stays empty and the minimum height becomes 0.
        val rect = Rect()
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
        binding?.halfModalContentLayout?.minimumHeight = rect.height()
    }

    /**
     * リトライボタン押下
     */
    fun onRetryClick(view: View) {
        presenter.onRetryClick()
    }

    /**
     * 「購入する」ボタン押下
     */
    fun onPurchaseClick(view: View) {
        presenter.onPurchaseClick()
    }

    /**
     * ソートアイコン押下
     */
    fun onTabClick(view: View) {
        presenter.onSortClick()
    }

    /**
     * タブ選択リスナーをクリアする
     */
    fun clearTabSelection() {
        // Removes every tab listener, including the one setupTabListener adds; setupTabListener
        // calls this first, so repeated setup leaves exactly one listener.
        binding?.tabLayout?.clearOnTabSelectedListeners()
    }
    //endregion
    //region ビュー制御
    /**
     * スクロール位置を一番上に戻す
     */
    fun scrollToTop() {
        binding?.nestedScroll?.scrollTo(0, 0)
    }

    /**
     * 昇順のアイコンを表示
     */
    fun showSortAscIcon() {
        binding?.listSort?.setImageResource(R.drawable.icon_list_sort_asc)
    }

    /**
     * 作家情報をセット
     */
    fun setAuthor(author: String) {
        binding?.authorText?.text = author
    }

    /**
     * その他の作家情報をセット
     */
    fun setAuthorOther(authorOther: String) {
        binding?.authorOtherText?.text = authorOther
    }

    /**
     * 降順のアイコンを表示
     */
    fun showSortDescIcon() {
        binding?.listSort?.setImageResource(R.drawable.icon_list_sort_desc)
    }

    /**
     * スターチェック
     * 無限ループを考慮せずに設定ができる
     * @param isChecked トグルの状態
     */
    fun setStarChecked(isChecked: Boolean) {
        binding?.showDlOnlyCheck?.setOnCheckedChangeListener(null)
        // The checkbox's listener is removed for the assignment and then attached again, so later
        // user taps still reach the presenter.
        binding?.showDlOnlyCheck?.isChecked = isChecked
        binding?.showDlOnlyCheck?.setOnCheckedChangeListener { buttonView, isChecked -> onStarCheckedChanged(buttonView, isChecked) }
    }

    /**
     * Without a combo, the author's top margin is headerHeight raised to at least the header
     * content dimension and the title text is hidden. With a dimension of 56px, a headerHeight of
     * 0 gives 56 and 80 gives 80. With a combo, a fixed dimension is used and the title is shown.
     */
    fun updateAuthorMargin(isCombo: Boolean) {
        val authorTextView = binding?.authorText ?: return
        // The margin is 0 when titleText is missing. Reassigning layoutParams afterwards is what
        // makes the view lay out again with the new margin.
        val param = authorTextView.layoutParams as ViewGroup.MarginLayoutParams
        param.topMargin = binding?.titleText?.let {
            val margin: Int
            if (isCombo) {
                margin = resources.getDimensionPixelSize(R.dimen.garrano_title_detail_author_margin_top)
                it.visibility = VISIBLE
            } else {
                margin = headerHeight.takeIf { height ->
                    height >= resources.getDimensionPixelSize(R.dimen.garrano_header_content_height)
                }
                    ?: resources.getDimensionPixelSize(R.dimen.garrano_header_content_height)
                it.visibility = GONE
            }
            margin
        } ?: 0
        authorTextView.layoutParams = param
    }

    /**
     * 選択中のタブ種別変更を通知する
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyContentChanged() {
        contentAdapter.notifyDataSetChanged()
    }

    /**
     * タブ種別に対応するインデックスのタブを選択状態にする
     * @param titleDetailType 選択するタブ種別
     */
    fun selectTab(titleDetailType: TitleDetailType) {
        // Uses the type's id as the tab position, which matches setupTabs, where tabs are added in
        // index order and each tab is tagged with fromId(index).id.
        binding?.tabLayout?.getTabAt(titleDetailType.id)?.select()
    }

    /**
     * スターのチェック状態をセットする
     */
    fun setCheckedState(isChecked: Boolean) {
        binding?.star?.isChecked = isChecked
        binding?.headerStar?.isChecked = isChecked
    }

    /**
     * タブの括弧とカウント表示を更新する
     */
    fun updateTabCounts(all: String, unDone: String, bookHave: String) {
        // Counts are matched to tabs by their tag, not by position. Tabs without an item_count
        // view are skipped, and a tag outside the three types gets empty text.
        for (i in 0..(binding?.tabLayout?.tabCount ?: 0)) {
            binding?.tabLayout?.getTabAt(i)?.let {
                val tabView = it.view?.findViewById<TextView>(R.id.item_count) ?: return@let
                tabView.text = when (it.tag) {
                    TitleDetailType.All.id -> all
                    TitleDetailType.UnDone.id -> unDone
                    TitleDetailType.BookHave.id -> bookHave
                    else -> ""
                }
            }
        }
    }


    //endregion
    private fun setupTabListener() {
        val tabLayoutListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag is the type id Int set in setupTabs; a null tab or tag falls back to id
                // 0. Reselection is forwarded the same way, so tapping the current tab selects it
                // again in the presenter.
                presenter.selectTab(
                    TitleDetailType.fromId(tab?.tag as Int? ?: 0)
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                presenter.selectTab(
                    TitleDetailType.fromId(tab?.tag as Int? ?: 0)
                )
            }
        }
        // タブ押下でのリスト選択
        clearTabSelection()
        binding?.tabLayout?.addOnTabSelectedListener(tabLayoutListener)
    }

    // タイトルセット
    fun setTitle(title: String) {
        // The body title and the header title always carry the same text.
        binding?.titleText?.text = title
        binding?.headerTitle?.text = title
    }

    /**
     * 期間限定チェック
     * 無限ループを考慮しないでチェックができる
     * @param isChecked トグルの状態
     */
    fun setExpiredStarChecked(isChecked: Boolean) {
        // Same detach, set and re-attach pattern as setStarChecked, for the unread/reading
        // checkbox.
        binding?.showUnreadReadingCheck?.setOnCheckedChangeListener(null)
        binding?.showUnreadReadingCheck?.isChecked = isChecked
        binding?.showUnreadReadingCheck?.setOnCheckedChangeListener { buttonView, isChecked -> onExpiredStarCheckedChanged(buttonView, isChecked) }
    }

    /** 本棚に追加ボタンを表示 */
    fun showShelfAddButton() {
        binding?.shelfAdd?.visibility = VISIBLE
    }

    /**
     * スターとヘッダーのスターを表示する
     */
    fun showCheckViews() {
        binding?.star?.visibility = VISIBLE
        binding?.headerStar?.visibility = VISIBLE
    }

    /**
     * タイトル編集のハーフモーダルを表示
     * @param collectionId セットのcollectionId
     * @param titleName タイトル名
     */
    fun navigateToCollection(collectionId: String, titleName: String, isExpiredStar: Boolean) {
        // Null when the parent is not a BaseFragment; that null is passed on to
        // dispatchDialogToHost unchanged. isExpiredStar is forwarded as isNotTitleDb.
        val fragment = (this.parentFragment as? BaseFragment)
        dispatchDialogToHost(
            TitleEditHalfModalFragment.newInstance(
                arrayOf(collectionId),
                titleName,
                isNotTitleDb = isExpiredStar
            ), fragment
        )
    }

    /**
     * Viewのpost後にスクロール位置をセットする
     * @param scrollPosition スクロールするポジション
     */
    fun postScrollPosition(scrollPosition: Int) {
        // Posting defers the scroll to the view's message queue, so it runs after the pending
        // layout rather than against an unmeasured list.
        view?.post {
            scrollContentTo(scrollPosition)
        }
    }

    /**
     * 指定位置までアイテム一覧をスクロールさせる
     * スクロール割合をリセットしてから更新する
     * @param position スクロール位置
     */
    private fun scrollContentTo(position: Int) {
        // The scroll ratio is reset before the jump and then recomputed from the recycler's new
        // position.
        resetScrollRatio()
        binding?.itemRecyclerView?.let { recycler ->
            recycler.scrollToPosition(position)
            updateRecyclerScrollRatio(recycler, null)
        }
    }

    /**
     * 渡された座標とリストの上端から、RecyclerViewのNestedScrollを許可するかどうかを更新する
     * @param currentScrollY 現在のスクロール位置
     */
    fun updateScrollingEnabled(currentScrollY: Int) {
        // Example: with the list container at y=600, scrollY 599 keeps nested scrolling off so the
        // outer view moves, and scrollY 600 turns it on so the list scrolls. A missing container
        // yields 0f, which always enables it.
        val recycler = binding?.itemRecyclerView ?: return

        val scrollY = currentScrollY.toFloat()
        val bottom = binding?.recyclerContentLayout?.y ?: 0f

        recycler.isNestedScrollingEnabled = scrollY >= bottom
    }

    /**
     * URLを開く
     */
    fun openUrl(url: String) {
        // Only a ShelfActivity host opens the URL; any other host ignores the call.
        val activity = this.activity
        when (activity) {
            is ShelfActivity -> {
                activity.openUrl(url)
            }
        }
    }

    fun showDownloadAllButton() {
        binding?.downloadAll?.visibility = VISIBLE
    }

    override fun getScreenName(): String {
        return "TitleDetailFragment"
    }

    override fun getScreenId(): String = "1030210034"

    override fun getEventScreenId(): String = getDefaultScreenId()

    companion object {
        // directory_id is put only when non-null, which lets onViewCreated and onReset use
        // containsKey to tell an absent id from 0.
        fun newInstance(
            collectionId: String,
            directoryId: Int? = null,
            isSearchStore: Boolean = false
        ) =
            TitleDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("collection_id", collectionId)
                    directoryId?.let {
                        putInt("directory_id", it)
                    }
                    putBoolean("is_search_store", isSearchStore)
                }
            }
    }

    // statusViewを表示する
    fun showStatusView() {
        binding?.checkBoxLayout?.visibility = VISIBLE
    }

    // 「作品がありません。」を表示
    fun showEmptyView() {
        binding?.completeText?.visibility = VISIBLE
    }

    // グリッドを表示
    fun showGridView() {
        binding?.gridView?.visibility = VISIBLE
        binding?.listView?.visibility = GONE
    }

    // ダイアログをクローズする (on the shelf's title list the sheet is the TitleDetailHalfFragment holding this)
    fun closeDialog() {
        (parentFragment as? TitleDetailHalfFragment ?: this).dismiss()
    }

    // リストを表示
    fun showListView() {
        binding?.gridView?.visibility = GONE
        binding?.listView?.visibility = VISIBLE
    }

    // タイトルが表示されているかどうかを返す
    fun isTitleVisible(): Boolean {
        // Reflects the visibility that updateAuthorMargin sets on the title text.
        return binding?.titleText?.visibility == VISIBLE
    }

    // 見つからない場合の表示をする
    fun showNotFoundView() {
        binding?.notFoundLayout?.visibility = VISIBLE
    }

    fun openDirectoryDialog(
        aid: String,
        collectionId: String,
        directoryId: Int?,
        isSearchStore: Boolean,
    ) {
        // Shown through the hosting activity only if it implements BaseFragment.FragmentHost, and
        // added to the back stack; otherwise nothing happens.
        val dialog = ItemDetailFragment.newInstance(
            aid = aid,
            collectionId = collectionId,
            directoryId = directoryId,
            isSearchStore = isSearchStore,
        )
        (activity as? BaseFragment.FragmentHost)?.showFragment(
            fragment = dialog,
            addBackStack = true,
        )
    }

    // ロックアイコンを表示する
    fun showShelfLockIcon() {
        binding?.shelfLockIcon?.visibility = VISIBLE
    }

    fun getSelectedTab(): TitleDetailType {
        // selectedTabPosition is -1 when no tab is selected, and that -1 is passed to fromId as
        // is.
        return TitleDetailType.fromId(binding?.tabLayout?.selectedTabPosition ?: -1)
    }

    // 本棚に追加ボタンを非表示
    fun hideShelfAddButton() {
        binding?.shelfAdd?.visibility = GONE
    }

    // ダウンロード・閲覧ボタン
    fun openItem(item: BookItem) {
        // In the reader, the activity finishes with code 104 and the item's title id as a string;
        // in the shelf, the item is opened directly; any other host ignores the call.
        when (val activity = this.activity) {
            is ReaderJSActivity -> {
                activity.finishWithParameter(
                    104,
                    item.titleId.value.toString()
                )
            }
            is ShelfActivity -> {
                activity.openItem(item)
            }
        }
    }

    // 矢印を押下したとき
    override fun onArrowClicked() {
        // The base class handles the arrow before the presenter is told.
        super.onArrowClicked()
        presenter.onArrowClicked()
    }

    // 一括ダウンロードボタンを隠す
    fun hideDownloadAllButton() {
        // INVISIBLE keeps the button's layout space, unlike the GONE used for the other buttons
        // here.
        binding?.downloadAll?.visibility = INVISIBLE
    }

    // スターを非表示にする
    fun hideChecked() {
        // Hides only the body star; the header star keeps its visibility.
        binding?.star?.visibility = GONE
    }

    /**
     * スターとヘッダーのスターを非表示にする
     */
    fun hideCheckViews() {
        binding?.star?.visibility = GONE
        binding?.headerStar?.visibility = GONE
    }

    // statusViewを非表示にする
    fun hideStatusView() {
        binding?.checkBoxLayout?.visibility = GONE
    }

    // 「作品がありません。」を非表示
    fun hideEmptyView() {
        binding?.completeText?.visibility = GONE
    }

    // 各ビューを非表示にする
    fun resetViews() {
        // The tab layout is made INVISIBLE rather than GONE, so the list area keeps its place
        // while the views are reset.
        binding?.star?.visibility = GONE
        binding?.headerStar?.visibility = GONE
        binding?.shelfAdd?.visibility = GONE
        binding?.downloadAll?.visibility = INVISIBLE
        binding?.tabLayout?.visibility = INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first access of the lazy presenter, so every use case is constructed here,
        // when a context is already attached.
        presenter.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the root is returned for the framework to
        // attach.
        binding = FragmentTitleDetailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        // The presenter is notified and its state is saved as a result while the fragment still
        // exists; binding is cleared last, so view calls made after this do nothing.
        super.onDestroyView()
        presenter.onDestroyView()
        saveFragmentResult()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own state into outState, and it reads that state back in
        // initialize through savedInstanceState.
        presenter.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Grid view taps go to retry and list view taps go to purchase.
        binding?.gridView?.setOnClickListener { onRetryClick(it) }
        binding?.listView?.setOnClickListener { onPurchaseClick(it) }
        binding?.listSort?.setOnClickListener { onTabClick(it) }
        binding?.star?.setOnClickListener { onOrderButtonClick(it) }
        // The shelf-add button uses setOnSingleClickAction instead of a plain click listener and
        // calls the presenter directly.
        binding?.shelfAdd?.setOnSingleClickAction {
            presenter.onShelfAddClick()
        }
        // Download-all starts the presenter's download-all flow.
        binding?.downloadAll?.setOnClickListener { onDownloadButtonClick(it) }
        binding?.headerStar?.setOnClickListener { onMoreButtonClick(it) }

        // スクロール位置でタブの上下の処理を分けるためのリスナーを登録
        binding?.nestedScroll?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(
                    v,
                    scrollX,
                    scrollY,
                    oldScrollX,
                    oldScrollY
                )
            }
        )
        // global layoutが終わった後にさらにその下の画面に張り付いたタブ＋リストのlayoutを設定する
        binding?.itemRecyclerView?.setOnGlobalLayoutListener {
            // The list container is sized to the visible window height minus the scroll view's y.
            // With a 1800px frame and the scroll view at y=200, the container is 1600px, so once
            // it is scrolled to the top the tabs and list fill the rest of the screen.
            val rect = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            val recyclerHeight = rect.height() - (binding?.nestedScroll?.y ?: 0f)
            binding?.recyclerContentLayout?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                recyclerHeight.toInt()
            )
            // 明示的にRecyclerViewのnestedScroll可否を更新する
            updateScrollingEnabled(0)
        }
        // layout後にトップへスクロールし、1秒後にフラグを戻す
        binding?.titleText?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            // Each layout of the title scrolls back to the top, then clears resumed after one
            // second; the emitted value itself is ignored.
            override fun onLayout(textView: LayoutTextView?) {
                scrollToTop()
                Observable.just(resumed)
                    .delay(1, TimeUnit.SECONDS)
                    .subscribe {
                        resumed = false
                    }
            }

        })
        // A missing is_search_store argument counts as false when choosing the initial tab.
        setupTabs(arguments?.getBoolean("is_search_store") ?: false)

        activity?.let { context ->
            contentAdapter = TitleDetailAdapter(presenter)
            binding?.itemRecyclerView?.let { recycler ->
                recycler.adapter = contentAdapter
                recycler.layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            }
        }

        // With no item animator, notifyItemChanged calls redraw rows without change animations.
        binding?.itemRecyclerView?.itemAnimator = null

        // インスタンスを生成したときの情報を保持
        val collectionId = arguments?.getString("collection_id", "") ?: ""
        // directoryId is null when directory_id was never put or there is no arguments bundle.
        val directoryId = arguments?.takeIf { it.containsKey("directory_id") }?.getInt("directory_id")
        // A missing collection id becomes an empty string, and saved state lets the presenter
        // restore after recreation.
        presenter.initialize(collectionId, directoryId, savedInstanceState)

        updateMinimumHeight()
        binding?.headerTitle?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {

                // Only non-zero heights are kept, so a layout pass made while the app bar has no
                // height does not overwrite the last real value.
                binding?.appBarLayout?.height?.let { height ->
                    if (height != 0) {
                        headerHeight = height
                    }
                }

                binding?.appBarLayout?.let { layout ->
                    if (layout.visibility == VISIBLE) {
                        // The display is refreshed only while the app bar is visible.
                        presenter.refreshDisplay()
                    }
                }
            }

        })

        setSheetListener(bottomSheetCallback)
    }

    override fun onSheetHidden() {
        super.onSheetHidden()
        // The list is found by id through the view rather than the binding and returned to its
        // first item. The presenter then resets its display, so the next opening starts from a
        // clean state.
        this.view?.findViewById<RecyclerView>(R.id.item_recycler_view)?.scrollToPosition(0)
        presenter.resetDisplay()
    }

    override fun hideKeyboardAndPresent() {
        super.hideKeyboardAndPresent()
        // The base behavior runs first, then the presenter display is reset.
        presenter.resetDisplay()
    }

    override fun onSheetExpanded() {
        super.onSheetExpanded()
        // After refreshing, resumed stays true until the title-layout timer clears it, so slides
        // during that time are not forwarded.
        presenter.refreshDisplay()
        resumed = true
    }

    /** タブのセットアップ */
    private fun setupTabs(isSearchStore: Boolean) {
        // 表示するタブを取得
        val initTab = presenter.getInitialTabId(isSearchStore)
        // タブのタイトル設定
        (0 until TitleDetailType.values().size).forEach { index ->
            val addTab = binding?.tabLayout?.newTab()
            // Each tab is tagged with its type id, given the custom tab layout and labeled by the
            // type. It is selected when that id equals the presenter's initial tab id.
            addTab?.let {
                val type = TitleDetailType.fromId(index)
                it.tag = type.id
                it.setCustomView(R.layout.tab_custom_title_detail)
                val tabText = it.customView?.findViewById<TextView>(R.id.tab_text)
                tabText?.text = TitleDetailType.fromId(index).getLabel(context)
                binding?.tabLayout?.addTab(addTab)
                // Tabs are selected before setupTabListener runs at the end of this method, so the
                // initial selection is not reported to the presenter as a tab change.
                if (TitleDetailType.fromId(index).id == initTab) {
                    it.select()
                }
            }
        }
        // タブのリスニング
        setupTabListener()
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?,
    ) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        // The base class sees the full status first; itemId is not passed to the presenter.
        presenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    fun isShelfAddButtonVisible(): Boolean {
        return binding?.shelfAdd?.visibility == VISIBLE
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        directoryId: Boolean,
        restoreContentDrawable: Int,
        dialogAction: DialogAction?,
        bundle: Bundle?,
    ) {
        // The bundle argument is not forwarded; everything else goes to the presenter unchanged.
        presenter.onDialogButtonClick(button, directoryId, restoreContentDrawable, dialogAction)
    }

    override fun onReset() {
        // The same arguments as in onViewCreated are read again, but null saved state makes the
        // presenter start fresh instead of restoring.
        val collectionId = arguments?.getString("collection_id", "") ?: ""
        val directoryId = arguments?.takeIf { it.containsKey("directory_id") }?.getInt("directory_id")
        presenter.initialize(collectionId, directoryId, null)

        updateMinimumHeight()
    }

    fun notifyItemChanged(index: Int) {
        contentAdapter.notifyItemChanged(index)
    }

    fun notifyItemChangedWithPayload(index: Int, payloads: List<Any>) {
        // The whole list is handed to RecyclerView as one payload object, so the adapter receives
        // it as a single element of its payload list.
        contentAdapter.notifyItemChanged(index, payloads)
    }

    /**
     * Marks count rows starting at index start as changed; the range must lie within the adapter's
     * current item count.
     */
    fun notifyItemRangeChanged(start: Int, count: Int) {
        contentAdapter.notifyItemRangeChanged(start, count)
    }

    fun refreshContent() {
        // Rebinds every row. Like notifyContentChanged, it needs contentAdapter to have been
        // assigned in onViewCreated.
        contentAdapter.notifyDataSetChanged()
    }
}
