/*
 * Lets the user reorder shelves by dragging and change one shelf through a bottom sheet, with
 * every decision made by ShelfEditPresenter. The RecyclerView adapter hands all its calls to the
 * presenter. The presenter drives the screen back through the public methods here: starting drags,
 * refreshing rows, showing the sheet and dialogs, and finishing. Results from the create and
 * rename screens, the passcode dialog, the sheet, the coach mark and the notice dialogs all come
 * back through launchers and listener callbacks and are passed on to the presenter. While the
 * coach mark overlay is shown, vertical scrolling is turned off.
 */
package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.EditShelfListBinding
import app.dialog.DialogAction
import app.model2.ShelfId
import app.shelf.item.EditShelfItemViewModel
import app.usecase.AnalyticsEvent
import app.usecase.CanAddShelfUseCase
import app.usecase.DisplayEditShelfListUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.ShelfUseCase
import app.usecase.UpdateShelfUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.VibrateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import passcode.PassCodeDialogFragment
import passcode.PassCodeResult
import passcode.PassCodeType

/**
 * 本棚一覧の編集画面: reorder the shelves by dragging, and rename, lock or delete a shelf from its
 * bottom sheet. Finishing returns RESULT_OK so the shelf list reloads.
 */
class EditShelfListActivity : BaseActivity(),
    EditShelfFragment.EditShelfListener,
    CoachMarkView.CoachMarkListener,
    DialogComponent.ButtonActionListener,
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     * Other classes can read it but cannot replace it.
     */
    lateinit var binding: EditShelfListBinding
        private set

    /**
     * Built on first use, which comes from onCreate, the adapter or a result callback. Each
     * FirebaseEventParameterRepositoryImpl(this) argument creates a separate instance.
     */
    private val presenter by lazy {
        ShelfEditPresenter(
            this,
            DisplayEditShelfListUseCase(
                ShelfRepositoryImpl,
                SqlDirectoryTitleRelationRepositoryImpl,
                LockStatusRepositoryImpl,
                VibrateRepositoryImpl,
                TitleRepositoryImpl,
                ItemRepositoryImpl,
                PreferenceRepositoryImpl,
            ),
            CanAddShelfUseCase(ShelfRepositoryImpl),
            UpdateShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            ShelfUseCase(firebaseParam = FirebaseEventParameterRepositoryImpl(this)),
            ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
        )
    }

    /**
     * Read by the layout manager's canScrollVertically. While it is false, the list cannot scroll
     * even when its content is taller than the screen.
     */
    private var scrollEnabled = true

    private val itemTouchHelper by lazy {
        // Up and down drags are allowed, and the swipe flags are 0, so rows never swipe away.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Long press does not start a drag. A drag begins only when the presenter calls
            // startDrag.
            override fun isLongPressDragEnabled(): Boolean = false

            override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // A move is refused (false) unless both holders are EditShelfViewHolder with a
                // viewModel.
                val fromModel = (from as? EditShelfViewHolder)?.viewModel ?: return false
                val toModel = (to as? EditShelfViewHolder)?.viewModel ?: return false
                // The presenter updates its order before the adapter animates. Example: dragging
                // row 2 over row 1 calls onItemMoved with their models, then notifyItemMoved(2,
                // 1).
                presenter.onItemMoved(fromModel, toModel)
                recyclerView.adapter?.notifyItemMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Called with the dragged holder when a drag starts and, per ItemTouchHelper, with
                // a null holder when it is released.
                presenter.onDragStateChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs after the drop animation ends, so the presenter sees the final position.
                presenter.onItemDragEnd(viewHolder)
            }
        })
    }

    /**
     * Counts, view types, holder creation and binding all come from the presenter.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = presenter.onCreateViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = presenter.bindViewHolder(holder, position)
        override fun getItemCount(): Int = presenter.getItemCount()
        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)
    }

    private var coachMarkView: CoachMarkView? = null
    private var coachMarkId: ManageCoachMarkUseCase.CoachMarkId? = null
    private var shelfSheet: EditShelfFragment? = null

    private val createShelfLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Reloads whatever the result code is, so a cancelled create also refreshes the list.
        presenter.reloadShelves()
    }

    private val renameLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val name = result.data?.getStringExtra("shelf_name")
        val shelfId = pendingRenameShelfId
        // A rename counts only with RESULT_OK, a "shelf_name" extra and a remembered shelf id.
        // RESULT_OK without the name goes to onResultCancelled too.
        if (result.resultCode == RESULT_OK && name != null && shelfId != null) {
            presenter.onShelfRenamed(shelfId, name)
        } else {
            presenter.onResultCancelled(result.resultCode)
        }
    }

    /**
     * Set by openRenameShelf just before the rename screen opens. The rename result is matched to
     * the shelf through this field.
     */
    private var pendingRenameShelfId: ShelfId? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditShelfListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle(R.string.edit_shelf_list_title)
        // The header's left button and the system back button both go through
        // presenter.onBackPressed.
        binding.headerView.setOnClickListener(onLeftClick = { presenter.onBackPressed() })
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this) {
            // Combines the coach-mark flag with the normal check, so turning scrolling off never
            // makes a short list scrollable.
            override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
        }
        binding.recyclerView.adapter = adapter
        // Needed for startDrag to find the list.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        // Always enabled, so the system back never finishes the screen by itself. What happens is
        // left to the presenter.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.onBackPressed()
            }
        })

        // Restoring comes before loading, so loadShelves runs with the presenter's saved state
        // already in place.
        presenter.onRestoreInstanceState(savedInstanceState)
        presenter.loadShelves(savedInstanceState, null)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // super first, then the presenter adds its own keys to the same bundle.
        presenter.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }

    // ---- called by ShelfEditPresenter ----

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    fun notifyListChanged() {
        // Rebinds every row. Used when the whole shelf list changes.
        adapter.notifyDataSetChanged()
    }

    fun notifyItemChangedAt(position: Int) {
        adapter.notifyItemChanged(position)
    }

    fun setScrollEnabled(enabled: Boolean) {
        // Only the flag changes. The layout manager reads it the next time scrolling is checked.
        scrollEnabled = enabled
    }

    fun isTablet(): Boolean = resources.getBoolean(R.bool.is_tablet)

    /** Dims the list and blocks it while the new order is saved. */
    fun disableShelfList() {
        // Disabling the base layout and halving the list's alpha go together. enableShelfList
        // reverses both.
        binding.layoutEditShelfBase.isEnabled = false
        binding.recyclerView.alpha = 0.5f
    }

    fun enableShelfList() {
        binding.layoutEditShelfBase.isEnabled = true
        binding.recyclerView.alpha = 1f
    }

    fun finishWithResult() {
        // Always RESULT_OK, so the caller reloads even when nothing changed.
        setResult(RESULT_OK)
        finish()
    }

    fun openCreateShelf() {
        createShelfLauncher.launch(Intent(this, CreateShelfActivity::class.java))
    }

    fun showNoticeDialog() {
        showDialogFragment(DialogComponent.newInstance("N0064"))
    }

    fun showShelfSheet(viewModel: EditShelfItemViewModel) {
        // Only the name and lock state are passed into the sheet. Its later updates go through
        // setSheetPrivate and setSheetShelfName.
        val sheet = EditShelfFragment.create(viewModel.name, viewModel.isPrivate)
        // Kept so the presenter can update the open sheet. Both setters do nothing while it is
        // null.
        shelfSheet = sheet
        sheet.show(supportFragmentManager, TAG_SHELF_SHEET)
    }

    fun setSheetPrivate(isPrivate: Boolean) {
        shelfSheet?.setPrivate(isPrivate)
    }

    fun setSheetShelfName(name: String) {
        shelfSheet?.setShelfName(name)
    }

    fun openRenameShelf(shelfId: ShelfId, name: String) {
        // Remembered before launching, because the rename result carries only the new name.
        pendingRenameShelfId = shelfId
        renameLauncher.launch(
            InputShelfNameActivity.newIntent(this, name, InputShelfNameActivity.LaunchPattern.EDIT_SHELF)
        )
    }

    /** Asks before the selected shelf is deleted; the answer comes back through onDialogButtonClick. */
    fun showNameErrorDialog(name: String) {
        // The "N0030" id is compared by its hashCode in onDialogButtonClick, and the name goes
        // into the dialog.
        showDialogFragment(DialogComponent.newInstance("N0030", name))
    }

    /** Asks for the passcode before the shelf's lock changes; the result goes to the presenter. */
    fun openPassCodeDialog(shelfId: ShelfId) {
        // Registered again on each call with this activity as lifecycle owner, which replaces any
        // earlier listener for the key. A missing or foreign result value counts as
        // CONNECTION_ERROR.
        supportFragmentManager.setFragmentResultListener(REQUEST_KEY_PASS_CODE, this) { _, bundle ->
            @Suppress("DEPRECATION")
            val result = bundle.getSerializable("pass_code_result") as? PassCodeResult ?: PassCodeResult.CONNECTION_ERROR
            presenter.onPassCodeResult(result, shelfId)
        }
        // The dialog reports back under REQUEST_KEY_PASS_CODE, the key the listener above waits
        // on.
        PassCodeDialogFragment.create(PassCodeType.LOCK_SHELF, requestKey = REQUEST_KEY_PASS_CODE)
            .show(supportFragmentManager, null)
    }

    fun showDialogFragment(dialog: DialogFragment) {
        dialog.show(supportFragmentManager, null)
    }

    /**
     * True from the moment the overlay is added until onCoachMarkDismissed clears it.
     */
    override fun hasCoachMark(): Boolean = coachMarkView != null

    /** Shows the coach mark once the list is laid out, so its position can be measured. */
    fun showCoachMarkWhenLaidOut(target: ManageCoachMarkUseCase.CoachMarkId, animate: Boolean, restored: Boolean) {
        // Posting waits until the list has been laid out. Any earlier overlay is removed first, so
        // at most one is attached.
        binding.recyclerView.post {
            coachMarkView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            val view = CoachMarkView(this).apply {
                setUp(target.title, target.message, target.buttonText, this@EditShelfListActivity)
            }
            // Added over the whole content at full width and height, so it covers the list.
            addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            coachMarkView = view
            coachMarkId = target
            // The list stays still under the overlay. Nothing in this class turns scrolling back
            // on.
            setScrollEnabled(false)
        }
    }

    // ---- listeners ----

    override fun onCoachMarkDismissed(isChecked: Boolean) {
        // A dismissal with no coach mark recorded is ignored. Both fields are cleared before the
        // presenter is told, so hasCoachMark is already false then.
        val target = coachMarkId ?: return
        coachMarkView = null
        coachMarkId = null
        presenter.onCoachMarkClosed(target)
    }

    override fun onPrivateChanged(isPrivate: Boolean) {
        // The sheet's lock switch. The presenter decides whether a passcode is needed.
        presenter.onLockChanged(isPrivate)
    }

    /** The sheet's delete row. */
    override fun onFragmentOpened(fragment: Fragment) {
        // The fragment argument is not used.
        presenter.onDeleteShelfClick()
    }

    /** The sheet's name row. */
    override fun onDone() {
        // Allowing state loss lets the sheet close even after the activity state was saved. The
        // presenter then starts the rename.
        shelfSheet?.dismissAllowingStateLoss()
        presenter.onRenameShelfClick()
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extras: Bundle?,
    ) {
        // Only DELETE on the "N0030" dialog confirms deletion, and its other buttons do nothing.
        // Every other dialog goes to the presenter with its check state and action.
        if (messageId == "N0030".hashCode()) {
            if (action == DialogAction.DELETE) presenter.onDeleteConfirmed()
        } else {
            presenter.onDialogAction(isChecked, messageId, action)
        }
    }

    /**
     * The same screen id names analytics events and the reference tag.
     */
    override fun getEventScreenId(): String = SCREEN_ID

    override fun getReferenceTag(): String = SCREEN_ID

    override fun getPageTag(): String = "EditShelfListActivity"

    companion object {
        private const val SCREEN_ID = AnalyticsRepositoryImpl.SCREEN_ID_EDIT_SHELF_LIST
        /**
         * Shared by the result listener and the passcode dialog so the result finds its way back.
         */
        private const val REQUEST_KEY_PASS_CODE = "request_key_pass_code"
        private const val TAG_SHELF_SHEET = "tag_edit_shelf_sheet"
    }
}
