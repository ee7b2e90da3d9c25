package app.shelf.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import app.binding.GarranoNewCreateShelfBinding
import app.model2.ShelfId
import app.shelf.lock.ShelfLockPresenter
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.dialog.DialogAction
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * The dialog that creates a new shelf from the add-to-shelf sheet: the shelf name, a switch that
 * creates the shelf locked, and the create button. The work is done by ShelfLockPresenter; this
 * dialog is its view. When the shelf is saved, the new shelf's id (or none when the save failed)
 * goes back as the fragment result REQUEST_KEY and the dialog closes.
 */
class NewShelfDialogFragment : DialogFragment(), DialogComponent.ButtonActionListener,
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    private var binding: GarranoNewCreateShelfBinding? = null

    private val presenter by lazy {
        ShelfLockPresenter(
            this,
            AddShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            DisplayNewCreateShelfUseCase(DirectoryRepositoryImpl, LockStatusRepositoryImpl),
            ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
        )
    }

    /** The screen id of shelf creation, as on the create shelf screen. */
    override fun getEventScreenId(): String = "1030210041"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = GarranoNewCreateShelfBinding.inflate(requireActivity().layoutInflater, null, false)
        this.binding = binding
        binding.shelfName.doAfterTextChanged { text ->
            // displayShelfName leaves the field alone when it already holds the name.
            presenter.setShelfName(text?.toString().orEmpty())
        }
        binding.shelfName.setOnClickListener { presenter.submitShelfName() }
        binding.shelfLockButton.setOnCheckedChangeListener { button, isChecked ->
            // Only a tap by the user is a toggle; the presenter setting the switch is not.
            if (button.isPressed) presenter.onLockToggled(isChecked)
        }
        binding.createShelfButton.setOnClickListener { presenter.checkShelfCountAndSave() }

        // Answers of the lock dialogs shown in this dialog's own fragment manager.
        childFragmentManager.setFragmentResultListener(DIALOG_REQUEST_KEY, this) { _, bundle ->
            val button = DialogComponent.DialogButton.valueOf(
                bundle.getString("extra_clicked_button") ?: DialogComponent.DialogButton.NEGATIVE.name
            )
            onDialogButtonClick(
                button,
                bundle.getBoolean("extra_checkbox_checked", false),
                bundle.getInt("extra_message_id"),
                DialogAction.fromString(bundle.getString("extra_message_type")),
                bundle.getBundle("extra_bundle")
            )
        }
        return AlertDialog.Builder(requireContext()).setView(binding.root).create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extras: Bundle?,
    ) {
        presenter.handleConfirmLockResult(isChecked, action, messageId)
    }

    /** Shows a message dialog over this one; its answer comes back to listener. */
    fun showDialog(dialog: DialogComponent, listener: DialogComponent.ButtonActionListener) {
        childFragmentManager.setFragmentResultListener(DIALOG_REQUEST_KEY, this) { _, bundle ->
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
        if (!childFragmentManager.isStateSaved) dialog.show(childFragmentManager, null)
    }

    fun showShelfNameEmptyError() {
        showDialog(DialogComponent.newInstance("C0009"), this)
    }

    fun showShelfLimitError() {
        showDialog(DialogComponent.newInstance("N0064"), this)
    }

    /** Null until the dialog's views exist. */
    fun isLockSwitchChecked(): Boolean? = binding?.shelfLockButton?.isChecked

    fun setLockSwitchChecked(isChecked: Boolean) {
        binding?.shelfLockButton?.isChecked = isChecked
    }

    /** Puts the cursor in the name field, after the current name, for editing. */
    fun showShelfNameInput(shelfName: String) {
        binding?.shelfName?.let {
            if (it.text.toString() != shelfName) it.setText(shelfName)
            it.requestFocus()
            it.setSelection(it.text.length)
        }
    }

    fun displayShelfName(shelfName: String) {
        binding?.shelfName?.let {
            if (it.text.toString() != shelfName) it.setText(shelfName)
        }
    }

    /** The save ended (with or without a new shelf): the result goes back and the dialog closes. */
    fun onSaveCompleted() {
        presenter.showLockResult()
    }

    fun finishWithResult(shelfId: ShelfId?) {
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            bundleOf(KEY_SHELF_ID to shelfId)
        )
        dismissAllowingStateLoss()
    }

    companion object {
        /** Fragment result sent when the dialog closes after a save. */
        const val REQUEST_KEY = "request_key_shelf_state"
        /** The new shelf's ShelfId (Serializable), absent when the save failed. */
        const val KEY_SHELF_ID = "key_shelf_id"

        private const val DIALOG_REQUEST_KEY = "request_key_message_dialog"

        fun newInstance(): NewShelfDialogFragment = NewShelfDialogFragment()
    }
}
