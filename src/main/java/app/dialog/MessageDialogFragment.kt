/*
 * Shows a full-screen, non-cancellable dialog that carries one string-resource message, reusing
 * the progress layout with its cancel button hidden. newInstance stores the string id in the
 * arguments bundle and onCreateDialog reads it back, so the fragment must be created through
 * newInstance before it is shown. runExecution then displays it through the given
 * ActivityExecutionHandler.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import app.binding.GarranoProgressBinding
import app.ui.ActivityExecutionHandler
import app.ui.showDialog
import app.ui.showDialogWithTag
import com.lanretix.android.lismobookstore.R

class MessageDialogFragment: DialogFragment() {
    companion object {
        /**
         * The message is stored as a resource id, not text, so it is resolved against the
         * activity's resources each time the dialog is created.
         */
        fun newInstance(@StringRes message: Int): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            val args = Bundle()
            args.putInt("DIALOG_KEY_TEXT", message)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: GarranoProgressBinding

    /**
     * With a tag the dialog goes through showDialogWithTag, otherwise through showDialog.
     */
    fun runExecution(activityExecutionHandler: ActivityExecutionHandler, tag: String? = null) {
        tag?.let {
            showDialogWithTag(activityExecutionHandler, it)
        } ?: showDialog(activityExecutionHandler)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        requireArguments().run {
            requireActivity().let { activity ->
                // 表示文言
                val stringId = getInt("DIALOG_KEY_TEXT", -1)
                val message = activity.resources.getString(stringId)

                // Back press and outside touches cannot dismiss it, so it stays until it is
                // dismissed in code.
                setCancelable(false)
                binding = GarranoProgressBinding.inflate(activity.layoutInflater)

                binding.bookappProgressMessage.apply {
                    text = message
                    visibility = View.VISIBLE
                }
                // Only the message is shown and the layout's cancel button is hidden, so the user
                // has no way to close the dialog.
                binding.bookappProgressBtnCancel.visibility = View.GONE

                val dialog = Dialog(activity, R.style.ProgressDialogTheme)
                dialog.setContentView(binding.root)
                // Fills the whole window rather than wrapping the content.
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                return dialog
            }
        }
    }
}
