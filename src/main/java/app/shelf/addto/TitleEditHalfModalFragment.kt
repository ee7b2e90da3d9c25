/*
 * Shows a bottom sheet in which the user picks shelves to add one or more collections to, with the
 * title and other name in the header. AddToShelfPresenter is created lazily and drives the view:
 * it receives the arguments in onViewCreated and calls back into the public methods here to fill
 * the shelf rows, toggle the title, buttons and progress dialog, and size the add section. Sheet
 * state changes and layout passes are forwarded to the presenter as sync start, progress and end
 * signals. Results leave through the REQUEST_KEY_TITLE_EDIT_ADD fragment result, and new-shelf
 * results arrive under REQUEST_KEY_CREATE_NEW_SHELF.
 */
package app.shelf.addto

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import app.binding.BottomMenuBinding
import app.binding.ShelfAddBinding
import app.binding.ShelfAddChildBinding
import app.shelf.dialog.NewShelfDialogFragment
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickAction
import app.usecase.AnalyticsEvent
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.DisplayTitleListEditUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SyncShelfListUseCase
import app.usecase.UpdateShelfUseCase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView
import passcode.ProgressDialogFragment

class TitleEditHalfModalFragment : BaseBottomSheetDialogFragment() {

    // --- Members ---
    private var binding: BottomMenuBinding? = null
    /**
     * Progress dialog last created by showProgressDialog. It is cleared only when it is dismissed
     * while added, so a dialog that is not yet added stays referenced for a later dismiss attempt.
     */
    private var dialogFragment: ProgressDialogFragment? = null

    // --- Initialization ---
    init {
        // Runs in the constructor, before any lifecycle callback of this fragment.
        setFullHeight(false)
    }

    /**
     * The presenter is built on the first getViewModel call and then kept for the fragment's whole
     * life, including across view recreation. onDestroyView only detaches it. The two use cases
     * that take an event-parameter repository each get their own instance, built with this
     * fragment.
     */
    private val viewModelLazy = lazy {
        AddToShelfPresenter(
            this,
            DisplayTitleListEditUseCase(
                LoginRepositoryImpl,
                LockStatusRepositoryImpl,
                TitleRepositoryImpl,
                AppResourceRepositoryImpl,
                PreferenceRepositoryImpl,
                CategoryRepositoryImpl,
                ShelfRepositoryImpl,
                SqlDirectoryTitleRelationRepositoryImpl,
                ItemRepositoryImpl,
            ),
            UpdateShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(this)),
            DisplayNewCreateShelfUseCase(DirectoryRepositoryImpl, LockStatusRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
        )
    }

    // --- App Tracker ---
    override fun getScreenName(): String {
        return SCREEN_NAME
    }

    override fun getScreenId(): String {
        return SCREEN_ID
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    // --- Lifecycle ---
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding is kept so that later callbacks can reach the views. Because it is nulled in
        // onDestroyView, every view call here goes through ?. and does nothing once the view is
        // gone.
        return BottomMenuBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the presenter from the destroyed view, but the same lazy instance is reused if
        // a new view is created.
        getViewModel().onDetach()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Absent arguments fall back to an empty array, empty strings and false, so setup always
        // receives non-null values except the shelf type.
        val collectionIdList = arguments?.getStringArray(ARG_COLLECTION_ID) ?: arrayOf()
        val titleName = arguments?.getString(ARG_TITLE_NAME).orEmpty()
        val otherName = arguments?.getString(ARG_OTHER_NAME).orEmpty()
        val isNotTitleDb = arguments?.getBoolean(ARG_IS_NOT_TITLE_DB) ?: false
        // newInstance stores the shelf type only when one is given. When the key is absent, -1 is
        // passed to fromValue. When there is no arguments bundle at all, shelfType is null.
        val shelfType = arguments?.getInt(ARG_SHELF_TYPE, -1)
            ?.let { Shelf.ShelfType.fromValue(it) }
        // viewModelのセットアップ
        getViewModel().setupTitleInfo(collectionIdList, titleName, otherName, isNotTitleDb, shelfType)

        // Keeps the menu at least half the screen tall; on a 2400 px high display the minimum is
        // 1200 px.
        binding?.bottomMenu?.minimumHeight = resources.displayMetrics.heightPixels / 2

        // 新規シェルフ作成の結果を受け取る
        parentFragment?.setFragmentResultListener(REQUEST_KEY_CREATE_NEW_SHELF) { _, result ->
            getViewModel().onNewShelfCreated(result)
        }
        // 同一FragmentManagerの最初のFragmentのリスナーを受け取る
        parentFragmentManager.fragments.firstOrNull()?.setFragmentResultListener(REQUEST_KEY_CREATE_NEW_SHELF) { _, result ->
            getViewModel().onNewShelfCreated(result)
        }

        val titleView = binding?.headerTitle
        // Each layout of the header text reports sync end, but only while the app bar is visible.
        titleView?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                val appBarLayout = binding?.appBarLayout
                if (appBarLayout?.visibility == View.VISIBLE) {
                    getViewModel().onSyncEnd()
                }
            }
        })
    }

    /**
     * Expanding both ends the sync state and starts observing the nested scroll view, which may be
     * null if the view is gone.
     */
    override fun onSheetExpanded() {
        super.onSheetExpanded()
        getViewModel().onSyncEnd()
        observeNestedScroll(binding?.nestedScroll)
    }

    /**
     * While the sheet is moving between states, the presenter is told that sync is in progress.
     */
    override fun onSheetSettling() {
        super.onSheetSettling()
        getViewModel().onSyncProgressStart()
    }

    /**
     * A hidden sheet reports sync started, the same signal a collapsed sheet gives in
     * setupLayoutListener.
     */
    override fun onSheetHidden() {
        super.onSheetHidden()
        getViewModel().onSyncStarted()
    }

    // --- UI populate / reset ---
    fun sendResult(result: Int = Activity.RESULT_OK) {
        // The bundle carries a single Int, RESULT_OK by default. It is delivered to the listener
        // registered for REQUEST_KEY_TITLE_EDIT_ADD on this fragment's parent manager.
        val bundle = bundleOf(RESULT_KEY_TITLE_EDIT_ADD to result)
        setFragmentResult(REQUEST_KEY_TITLE_EDIT_ADD, bundle)
    }

    fun getViewModel(): AddToShelfPresenter {
        return viewModelLazy.value
    }

    fun getShelfAddHeight(): Int {
        // Exposes the sheet's peek height from the base class. adjustLayoutHeight uses the same
        // value.
        return peekHeight
    }

    // --- Data / actions ---
    // シェルフリストの追加ビューを表示
    fun populateShelfList(shelfList: List<EditShelfItemViewModel>, forceAdd: Boolean) {
        // An empty list still produces a row: the new-shelf row, through a placeholder entity.
        val onlyShelf = shelfList.isEmpty()
        binding?.bottomAppBar?.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(requireContext())
        // Inflated with a null root, so the layout_ attributes of the inflated root are dropped.
        // Each call appends another section to customView until clearShelfList removes them.
        val inflate = inflater.inflate(R.layout.view_bottom_shelf_add, null)
        binding?.customView?.addView(inflate)
        val shelfBinding = ShelfAddBinding.bind(inflate)
        // The close and add handlers are set again on every call, replacing the previous ones.
        binding?.viewShelfViewClose?.setOnClickListener { getViewModel().cancelAddDialog() }
        binding?.viewTitleAddFromShelf?.setOnClickListener { getViewModel().addToSelectedShelves() }
        if (onlyShelf) {
            // With last = -1, index 0 equals last + 1 and is not a shelf, so only the
            // create-new-shelf row is bound.
            bindShelfRow(
                0,
                EditShelfItemViewModel(ShelfItemType.ShelfTopBottom),
                -1,
                shelfBinding.shelfAddList,
                forceAdd
            )
        } else {
            // For three shelves, indexes 0 to 2 are bound with last = 2. At index 2 the recursion
            // in bindShelfRow adds index 3 as the create row, giving four rows.
            shelfList.forEachIndexed { index, item ->
                bindShelfRow(
                    index,
                    item,
                    shelfList.size - 1,
                    shelfBinding.shelfAddList,
                    forceAdd,
                )
            }
        }
    }

    // 進捗ダイアログを表示する
    fun showProgressDialog() {
        // Dismisses an added dialog first, so the new dialog does not stack on top of it.
        hideProgress()
        // 追加処理中のダイアログも閉じる
        @Suppress("DEPRECATION")
        dialogFragment?.takeIf { it.fragmentManager != null }?.dismissAllowingStateLoss()
        // The new dialog is stored even if showDialogFragment shows nothing, as the comment there
        // describes.
        val newDialog = ProgressDialogFragment.create()
        showDialogFragment(newDialog)
        this.dialogFragment = newDialog
    }

    // <editor-fold desc="UI helpers">

    // --- Helpers (Views) ---
    fun clearShelfList() {
        binding?.customView?.removeAllViews()
    }

    /**
     * Binds one row and, for the last shelf, also its trailing create row. Indexes up to last are
     * shelves, last + 1 is the create row, and anything above last + 1 becomes an invisible slot.
     */
    fun bindShelfRow(
        currentIndex: Int,
        entity: EditShelfItemViewModel,
        last: Int,
        parent: View,
        isForceAdd: Boolean,
    ) {
        val shelfAddChildBinding = inflateChildBinding(parent)
        // For example, with last = 2: index 3 gives shouldShowCreateView, indexes 0 to 2 give
        // isShelf, and index 5 gives neither.
        val shouldShowCreateView = currentIndex == last + 1
        val isShelf = currentIndex <= last

        setupLayoutListener(shelfAddChildBinding.root, currentIndex, last, isForceAdd)

        when {
            !isShelf && shouldShowCreateView -> shelfAddChildBinding.setupNewShelfCreation()
            isShelf -> {
                shelfAddChildBinding.setupExistingShelf(currentIndex, entity)
                // 最後のシェルフの後ろに新規作成行を追加する
                if (currentIndex == last) {
                    // The recursion reuses the last shelf's entity, which the create-row branch
                    // does not read.
                    bindShelfRow(currentIndex + 1, entity, last, parent, isForceAdd)
                }
            }
            else -> shelfAddChildBinding.hideEmptyShelfSlot()
        }
    }

    /**
     * The parent must be a LinearLayoutCompat, or the cast throws. The row is added there before
     * being bound.
     */
    private fun inflateChildBinding(parent: View): ShelfAddChildBinding {
        return ShelfAddChildBinding.bind(
            LayoutInflater.from(requireContext())
                .inflate(R.layout.view_bottom_shelf_add_child, null).also {
                    (parent as LinearLayoutCompat).addView(it)
                }
        )
    }

    /**
     * Assigns the text directly. The name refers to how all row texts in this file are set.
     */
    private fun TextView.layoutText(text: String) {
        this.text = text
    }

    // 新規作成行のレイアウト後に高さを調整し、シートの状態に応じて同期状態を更新する
    private fun setupLayoutListener(
        root: View,
        currentIndex: Int,
        last: Int,
        isForceAdd: Boolean,
    ) {
        // Only the create row gets the listener, and only when isForceAdd is false, so forced adds
        // never adjust height or report sync from here.
        if (currentIndex == last + 1 && !isForceAdd) {
            root.setOnGlobalLayoutListener {
                refreshMinimumHeight()
                // A collapsed sheet reports sync started. Any other sheet state reports sync end.
                if (getSheetState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    getViewModel().onSyncEnd()
                } else {
                    getViewModel().onSyncStarted()
                }
            }
        }
    }

    private fun ShelfAddChildBinding.setupNewShelfCreation() {
        // The check mark is removed from the layout, the create layout is shown, and the count
        // keeps its space but is hidden, so the title lines up with the shelf rows.
        textShelfAddTitle.layoutText(requireContext().resources.getString(R.string.view_create_new_shelf_dialog_create_title))
        imageShelfAddCheck.visibility = View.GONE
        layoutShelfCreate.visibility = View.VISIBLE
        textShelfAddCount.visibility = View.INVISIBLE
        root.setOnSingleClickAction { onNewShelfClick() }
    }

    // シェルフ リストの一番下の＋ボタン
    private fun onNewShelfClick() {
        // The presenter decides whether the new-shelf flow may continue.
        getViewModel().checkShelfCount()
    }

    private fun ShelfAddChildBinding.setupExistingShelf(index: Int, entity: EditShelfItemViewModel) {
        // The row's position is stored as its tag.
        root.tag = index
        textShelfAddTitle.layoutText(entity.title())
        textShelfAddCount.layoutText(entity.count().toString())

        // 自動シェルフ、または全てのタイトルを含むシェルフ
        val isSharedOrAllTitles =
            entity.shelfType() == Shelf.ShelfType.AUTO ||
                    getViewModel().containsAllCollections(entity)

        if (isSharedOrAllTitles) {
            applySharedShelfStyle(imageShelfAddCheck, textShelfAddCount, textShelfAddTitle, entity)
        } else {
            applyNormalShelfStyle(
                root,
                imageShelfAddCheck,
                textShelfAddCount, textShelfAddTitle, entity
            ) { checkedImageView, entity -> onShelfItemClick(checkedImageView, entity) }
        }
    }

    /**
     * 自動シェルフ、または全てのタイトルを含むシェルフのスタイルを適用
     */
    private fun applySharedShelfStyle(
        shelfAddCheck: CheckedImageView,
        shelfAddCount: TextView,
        shelfAddTitle: TextView,
        entity: EditShelfItemViewModel
    ) {
        // INVISIBLE keeps the check's space, so the text stays aligned with toggleable rows.
        shelfAddCheck.visibility = View.INVISIBLE
        // Sets the count again. setupExistingShelf has already set the same value.
        shelfAddCount.layoutText(entity.count().toString())
        shelfAddCount.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.view_bottom_menu_text_shelf_add_count_private_color
            )
        )
        shelfAddTitle.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.view_bottom_menu_text_shelf_add_title_private_color)
        )
    }

    /**
     * 通常のシェルフスタイルを適用
     */
    private fun applyNormalShelfStyle(
        row: View,
        shelfAddCheck: CheckedImageView,
        shelfAddCount: TextView,
        shelfAddTitle: TextView,
        entity: EditShelfItemViewModel,
        onClick: (CheckedImageView, EditShelfItemViewModel) -> Unit
    ) {
        shelfAddCheck.visibility = View.VISIBLE
        // Only these rows can be toggled; the click goes to onShelfItemClick via the passed
        // lambda.
        row.setOnClickListener { onClick(shelfAddCheck, entity) }
        shelfAddCount.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.view_bottom_menu_text_shelf_add_count_color)
        )
        shelfAddTitle.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.view_bottom_menu_text_shelf_add_title_color)
        )
    }

    /**
     * 表示しない空き行
     */
    private fun ShelfAddChildBinding.hideEmptyShelfSlot() {
        // INVISIBLE keeps the row's height while showing nothing.
        root.visibility = View.INVISIBLE
        layoutShelfCreate.visibility = View.GONE
        textShelfAddTitle.visibility = View.INVISIBLE
        textShelfAddCount.visibility = View.INVISIBLE
    }

    // 追加するシェルフクリック
    private fun onShelfItemClick(shelf: CheckedImageView, item: EditShelfItemViewModel) {
        // The check view holds the toggled state, which is copied into the item. The presenter
        // then re-evaluates the add button from the items.
        shelf.isChecked = !shelf.isChecked
        item.isSelected = shelf.isChecked
        getViewModel().updateAddButtonState()
    }

    // </editor-fold>

    // <editor-fold desc="UI helpers">

    fun showNewShelfDialog() {
        // Shown on the parent manager with no tag. Its result reaches the listener registered on
        // this manager in onViewCreated.
        NewShelfDialogFragment.newInstance().show(parentFragmentManager, null)
    }

    private fun refreshMinimumHeight() {
        val displayFrame = Rect()
        // Gets the window area not covered by system decorations. Without an activity the rect
        // stays empty and the minimum height becomes 0.
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(displayFrame)
        binding?.halfModalContentLayout?.minimumHeight = displayFrame.height()
    }

    fun hideShelfAddSection() {
        binding?.bottomAppBar?.visibility = View.GONE
    }

    fun setTitleText(title: String, otherName: String) {
        binding?.titleView?.setTitle(title)
        binding?.titleView?.setTitleOther(otherName)
    }

    fun setTitleVisible(visible: Boolean) {
        // INVISIBLE keeps the header's space, so hiding the title does not shift the layout.
        binding?.titleView?.setTitleVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        binding?.titleView?.setTitleOtherVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
    }

    fun setButtonsEnabled(enabled: Boolean) {
        // The add button and its text are enabled and disabled together.
        binding?.viewTitleAddFromShelfText?.isEnabled = enabled
        binding?.viewTitleAddFromShelf?.isEnabled = enabled
    }

    fun showDialogFragment(dialogFragment: DialogFragment) {
        val activity = getActivity()
        // If the host activity does not implement BaseFragmentTransaction, nothing is shown. The
        // dialog is still stored by showProgressDialog, and dismissDialog then treats it as not
        // added.
        if (activity is BaseFragment.BaseFragmentTransaction) {
            activity.showDialogFragment(dialogFragment, null)
        }
    }

    /**
     * Same as showProgressDialog, including dismissing any added dialog first.
     */
    fun showProgress() {
        showProgressDialog()
    }

    /**
     * Dismisses the progress dialog if it has been added. One that is still being added stays
     * referenced, so a later call dismisses it.
     */
    fun hideProgress() {
        if (dialogFragment?.isAdded == true) {
            dialogFragment?.dismissAllowingStateLoss()
            dialogFragment = null
        }
    }

    /** The add section goes back to the height of its container. */
    fun resetLayoutHeight() {
        // With 0, adjustLayoutHeight skips the peek-height adjustment and uses the container
        // height.
        adjustLayoutHeight(0)
    }

    /**
     * A progress dialog is dismissed only if it was actually added. With no shown dialog, this
     * falls through to hideProgressAfterDelay instead, which tries once more after the dialog had
     * time to be added.
     */
    fun dismissDialog() {
        if (dialogFragment != null && dialogFragment?.isAdded == true) {
            dialogFragment?.dismissAllowingStateLoss()
            dialogFragment = null
        } else {
            getViewModel().hideProgressAfterDelay()
        }
    }

    /**
     * The container height is read now, and the root height after the posted layout pass. With a
     * container of 300, a peek height of 800 and a root of 1400, a nonzero argument gives 1400 -
     * 800 + 300 = 900; with a root of 600 it gives 300.
     */
    fun adjustLayoutHeight(onlyShelf: Int) {

        val containerHeight = binding?.bottomLayoutContainer?.height ?: 0
        val targetView = binding?.bottomAppBar
        // Returns without posting if the app bar has no layout params or the binding is gone.
        val defaultParams = targetView?.layoutParams ?: return
        val rootView = binding?.root ?: return

        rootView.post {
            // If the view was destroyed before the post runs, the root height reads as 0.
            val rootHeight = binding?.root?.height ?: 0
            var finalHeight = containerHeight
            if (onlyShelf != 0) {
                val adjustedHeight = if (rootHeight < peekHeight) {
                    containerHeight
                } else {
                    rootHeight - peekHeight + containerHeight
                }

                // 最終的に基準以下にはならないようにする
                finalHeight = maxOf(adjustedHeight, containerHeight)
            }
            // defaultParams is the app bar's own params object. Reassigning it below makes the new
            // height take effect through a new layout request.
            defaultParams.height = finalHeight
            if (targetView.layoutParams != null) {
                targetView.layoutParams = defaultParams
                targetView.visibility = View.VISIBLE
            }
        }
    }

    // </editor-fold>

    companion object {
        // --- Constants ---
        private const val SCREEN_NAME = "TitleEditHalfModalFragment"
        private const val SCREEN_ID = "1030210052"

        /**
         * Request and result keys are public so callers can listen for the sheet's result.
         */
        const val REQUEST_KEY_TITLE_EDIT_ADD = "request_key_title_edit_add"
        const val RESULT_KEY_TITLE_EDIT_ADD = "result_key_title_edit_add"

        // The new-shelf dialog opened from this sheet answers under its own key.
        const val REQUEST_KEY_CREATE_NEW_SHELF = NewShelfDialogFragment.REQUEST_KEY

        private const val ARG_COLLECTION_ID = "collection_id"
        private const val ARG_TITLE_NAME = "title_name"
        private const val ARG_OTHER_NAME = "other_name"
        private const val ARG_IS_NOT_TITLE_DB = "is_not_title_db"

        /**
         * Public, unlike the other argument keys.
         */
        const val ARG_SHELF_TYPE = "shelf_type"

        /**
         * Lives in the companion, so one value is shared by all instances. It is not part of the
         * arguments bundle, so it is not restored with the fragment's saved state.
         */
        private var pendingTitleName: String = ""

        fun getPendingTitleName(): String = pendingTitleName

        /**
         * Only non-null otherName and shelfType are written. onViewCreated turns a missing name
         * into an empty string and a missing type into -1.
         */
        fun newInstance(
            collectionIdList: Array<String>,
            titleName: String,
            otherName: String? = null,
            isNotTitleDb: Boolean = false,
            shelfType: Shelf.ShelfType? = null
        ): TitleEditHalfModalFragment {
            return TitleEditHalfModalFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(ARG_COLLECTION_ID, collectionIdList)
                    putString(ARG_TITLE_NAME, titleName)
                    putBoolean(ARG_IS_NOT_TITLE_DB, isNotTitleDb)
                    otherName?.let { putString(ARG_OTHER_NAME, it) }
                    // The shelf type is stored as its Int value and read back through
                    // Shelf.ShelfType.fromValue.
                    shelfType?.let { putInt(ARG_SHELF_TYPE, it.value) }
                }
            }
        }

        fun setPendingTitleName(title: String) {
            pendingTitleName = title
        }
    }
}
