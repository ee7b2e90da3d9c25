/*
 * Shows a progress dialog the user cannot dismiss. create() returns the fragment with isCancelable
 * set to false. onCreateDialog builds a plain, untitled Dialog with a transparent window
 * background around the dialog_progress layout.
 */
package passcode

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.lanretix.android.lismobookstore.R

/**
 * 処理中にダイアログ表示するフラグメント
 */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).also {
            // requestFeature must be called before setContentView, which is why the window is
            // configured before the content is set.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setContentView(R.layout.dialog_progress)
        }
    }

    companion object {
        fun create(): ProgressDialogFragment {
            return ProgressDialogFragment().also {
                it.isCancelable = false
            }
        }
    }
}
