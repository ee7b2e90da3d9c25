/*
 * Lets the user save a title list's filter as a new auto shelf from a bottom sheet.
 * NewShelfFromFilterPresenter does the work, and this fragment draws the sheet and passes events
 * along. Taps on the name row, the lock switch and the save button go to the presenter. The
 * presenter calls back through the ShelfAddView methods to set the name, set the switch, show
 * passcode, message or progress dialogs, or close the sheet. Results from the name input activity,
 * the passcode dialog and the message dialog come back through the activity result launcher and
 * the child fragment manager's result listeners, and each is handed to the presenter.
 */
package filter

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import app.binding.CreateAutoShelfBinding
import app.dialog.DialogAction
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.CheckIfShowAutoShelfCreatedDialogUseCase
import app.usecase.DisableShowAutoShelfCreatedDialogUseCase
import app.usecase.DisplayShelfUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import passcode.PassCodeDialogFragment
import passcode.PassCodeResult
import passcode.PassCodeType
import passcode.ProgressDialogFragment
import shelf.newshelf.NewShelfFromFilterPresenter
import shelfadd.ShelfAddView

/**
 * 絞り込み条件から自動本棚を作成するハーフモーダル
 *
 * The sheet a title list opens (in its child fragment manager) to save its filter as a new auto
 * shelf: the shelf name (a tap opens the name input), a lock switch and the save button.
 * NewShelfFromFilterPresenter runs it; after a save the title list this sheet belongs to shows the
 * new shelf. The arguments also keep the collection ids of the titles the list showed under the
 * filter; an auto shelf takes its titles from its filter, so the save does not send them.
 */
class CollectionFilterFragment : BottomSheetDialogFragment(), ShelfAddView,
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    /**
     * The passcode dialog is given REQUEST_KEY_PASS_CODE when shown, and onCreateView reads its
     * result under the same key. Results posted under REQUEST_KEY_MESSAGE_DIALOG reach the
     * listener set in showComponentDialog. RESULT_SHELF_NAME is the extra the launcher callback
     * reads the typed name from.
     */
    companion object {
        private const val KEY_COLLECTION_ID_LIST = "key_collection_id_list"
        private const val KEY_FILTER_SETTING = "key_filter_setting"
        private const val REQUEST_KEY_PASS_CODE = "request_key_collection_filter_pass_code"
        private const val REQUEST_KEY_MESSAGE_DIALOG = "request_key_message_dialog"
        private const val RESULT_SHELF_NAME = "shelf_name"

        /**
         * Both values go into the arguments, so they come back when the fragment is recreated. The
         * id list needs an ArrayList because putParcelableArrayList takes one. The filter is
         * stored as a Serializable, and getFilterSetting reads it back.
         */
        fun newInstance(collectionIdList: ArrayList<CollectionId>, filterSetting: FilterSetting): CollectionFilterFragment =
            CollectionFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_COLLECTION_ID_LIST, collectionIdList)
                    putSerializable(KEY_FILTER_SETTING, filterSetting)
                }
            }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The view callbacks reach it through
     * ?., so a presenter call made while there is no view does nothing.
     */
    private var binding: CreateAutoShelfBinding? = null

    /**
     * The progress dialog now shown, or null. showProgress checks it so a second dialog is not
     * stacked, and hideProgress clears it.
     */
    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Kept from onAttach: the presenter asks for it after a save, when the sheet may already be
     * dismissed and detached from it.
     */
    private var titleListFragment: TitleListFragment? = null

    /**
     * Created on first access and kept for the fragment's life. onDestroyView disposes it but does
     * not replace it, so a recreated view talks to the same instance. AddShelfUseCase gets this
     * fragment as its event sender, which supplies getEventScreenId.
     */
    private val presenter by lazy {
        NewShelfFromFilterPresenter(
            view = this,
            addShelfUseCase = AddShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            getShelfLockStatusUseCase = GetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            checkIfShowAutoShelfCreatedDialogUseCase = CheckIfShowAutoShelfCreatedDialogUseCase(PreferenceRepositoryImpl),
            disableShowAutoShelfCreatedDialogUseCase = DisableShowAutoShelfCreatedDialogUseCase(PreferenceRepositoryImpl),
            displayShelfUseCase = DisplayShelfUseCase(
                ShelfRepositoryImpl,
                TitleRepositoryImpl,
                ItemRepositoryImpl,
                LockStatusRepositoryImpl,
                LoginRepositoryImpl,
                AppResourceRepositoryImpl,
                PreferenceRepositoryImpl,
                SqlStarRepositoryImpl,
                UpdateShelfRepositoryImpl,
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            analyticsEventUseCase = RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
        )
    }

    /** Registered as a property initializer, before the fragment is created, as AndroidX requires. */
    private val shelfNameLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled input, or a result without the name extra, leaves the presenter's
                // name unchanged.
                result.data?.getStringExtra(RESULT_SHELF_NAME)?.let { presenter.setShelfName(it) }
            }
        }

    /**
     * Held in a field so that setLockChecked can detach this same instance and attach it again
     * around a change made in code.
     */
    private val lockSwitchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        presenter.updateLockState(isChecked)
    }

    /**
     * Fixed screen id handed to the event parameter repository that AddShelfUseCase uses.
     */
    override fun getEventScreenId(): String = "1030210055"

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // The parent is captured while the sheet is attached. The safe cast leaves the field null
        // under any other kind of parent, and getTitleListFragment then falls back to
        // requireParentFragment.
        titleListFragment = parentFragment as? TitleListFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToParent false because the dialog fragment adds the returned root
        // itself.
        val binding = CreateAutoShelfBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.titleView.setTitle(R.string.input_shelf_name_title)
        // The name is typed in the name input screen, not here.
        binding.shelfNameText.isFocusable = false
        // The text and the area around it both open the name input, so a tap anywhere on the row
        // starts it.
        binding.shelfNameText.setOnClickListener { presenter.openShelfNameInput() }
        binding.shelfNameArea.setOnClickListener { presenter.openShelfNameInput() }
        binding.shelfLockSwitch.setOnCheckedChangeListener(lockSwitchListener)
        binding.createAutoShelfButton.setOnClickListener { presenter.createShelf() }
        // This fragment is the lifecycle owner, so the listener is dropped when the fragment is
        // destroyed. A result that arrives while the fragment is stopped is delivered when it
        // starts again.
        childFragmentManager.setFragmentResultListener(REQUEST_KEY_PASS_CODE, this) { _, bundle ->
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the typed overload is used. Older versions use the untyped one with
                // a safe cast, which gives null for a missing or mistyped value.
                bundle.getSerializable("pass_code_result", PassCodeResult::class.java)
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable("pass_code_result") as? PassCodeResult
            }
            // A missing result counts as CONNECTION_ERROR, so the presenter always receives one of
            // the two outcomes.
            presenter.handleShelfResult(result ?: PassCodeResult.CONNECTION_ERROR)
        }
        // Placed after binding is assigned: any view callback the presenter makes during restore
        // goes through binding?, which would drop it if called earlier. savedInstanceState is null
        // on first creation.
        presenter.restoreState(savedInstanceState)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view is torn down here; the fragment and its lazy presenter live on. binding is
        // cleared last, so callbacks that arrive later find no view.
        presenter.dispose()
        binding = null
    }

    // ---- ShelfAddView ----

    override fun setShelfNameText(shelfName: String) {
        binding?.shelfNameText?.setText(shelfName)
    }

    override fun showShelfNameInput(shelfName: String) {
        // Without a context (the fragment is detached) the request is dropped.
        val context = context ?: return
        // The name now shown is handed to the input screen, and the typed name returns through
        // shelfNameLauncher.
        shelfNameLauncher.launch(
            InputShelfNameActivity.newIntent(context, shelfName, InputShelfNameActivity.LaunchPattern.NEW_SHELF)
        )
    }

    /** Sets the switch without reporting it back to the presenter as a user change. */
    override fun setLockChecked(isChecked: Boolean) {
        val switch = binding?.shelfLockSwitch ?: return
        // Detaching first stops the isChecked change from firing lockSwitchListener. That listener
        // would send the presenter's own value back to it as an updateLockState call.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = isChecked
        switch.setOnCheckedChangeListener(lockSwitchListener)
    }

    /**
     * False when there is no view, so a destroyed view reads as unlocked.
     */
    override fun isLocked(): Boolean = binding?.shelfLockSwitch?.isChecked == true

    override fun showPassCode(type: PassCodeType) {
        // Shown in the child fragment manager with REQUEST_KEY_PASS_CODE, so its result reaches
        // the listener registered in onCreateView.
        PassCodeDialogFragment.create(type, requestKey = REQUEST_KEY_PASS_CODE).show(childFragmentManager, null)
    }

    override fun showShelfNameRequired() {
        // This fragment is the listener, so the button press ends in onDialogButtonClick and then
        // in the presenter.
        showComponentDialog(DialogComponent.newInstance("C0009"), this)
    }

    override fun showProgress() {
        // A call while a progress dialog is already shown does nothing, and one hideProgress
        // removes it.
        if (progressDialog != null) return
        progressDialog = ProgressDialogFragment.create().also { it.show(childFragmentManager, null) }
    }

    override fun hideProgress() {
        // dismissAllowingStateLoss does not throw after the state is saved. The field is cleared
        // even when no dialog was shown.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    @Suppress("DEPRECATION")
    override fun getFilterSetting(): FilterSetting? {
        // Null only when the fragment has no arguments; newInstance always sets them.
        val args = arguments ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable(KEY_FILTER_SETTING, FilterSetting::class.java)
        } else {
            args.getSerializable(KEY_FILTER_SETTING) as? FilterSetting
        }
    }

    /**
     * Takes the same route as showShelfNameRequired: the button result comes back to
     * onDialogButtonClick.
     */
    override fun showAutoShelfCreatedDialog() {
        showComponentDialog(DialogComponent.newInstance("N0009"), this)
    }

    override fun closeView() {
        // Unlike dismiss, dismissAllowingStateLoss does not throw when the fragment's state is
        // already saved.
        dismissAllowingStateLoss()
    }

    /** The title list that opened this sheet in its child fragment manager. */
    override fun getTitleListFragment(): TitleListFragment =
        titleListFragment ?: requireParentFragment() as TitleListFragment

    /**
     * Clears the four view listeners so further taps no longer reach the presenter; does nothing
     * without a view. The passcode and message result listeners stay registered.
     */
    override fun releaseListeners() {
        binding?.apply {
            shelfLockSwitch.setOnCheckedChangeListener(null)
            shelfNameText.setOnClickListener(null)
            shelfNameArea.setOnClickListener(null)
            createAutoShelfButton.setOnClickListener(null)
        }
    }

    /** Shows the dialog over this sheet; its buttons come back through the message dialog result. */
    override fun showComponentDialog(dialog: DialogComponent, listener: DialogComponent.ButtonActionListener) {
        // Registering under the same key replaces any earlier listener, so only the latest
        // dialog's listener receives a button result. A missing clicked-button extra is reported
        // as NEGATIVE.
        childFragmentManager.setFragmentResultListener(REQUEST_KEY_MESSAGE_DIALOG, this) { _, bundle ->
            listener.onDialogButtonClick(
                DialogComponent.DialogButton.valueOf(
                    bundle.getString("extra_clicked_button") ?: DialogComponent.DialogButton.NEGATIVE.name
                ),
                bundle.getBoolean("extra_checkbox_checked", false),
                bundle.getInt("extra_message_id"),
                DialogAction.fromString(bundle.getString("extra_message_type")),
                bundle.getBundle("extra_bundle")
            )
        }
        // Showing after the state is saved would throw, so the dialog is skipped then, while its
        // listener above stays registered.
        if (!childFragmentManager.isStateSaved) dialog.show(childFragmentManager, null)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extras: Bundle?,
    ) {
        // Only the checkbox state, the message id and the action go to the presenter.
        presenter.handleTutorialResult(isChecked, messageId, action)
    }
}
