/*
 * Shows a full-screen progress dialog on a transparent background, with its message, bar, counter
 * and cancel button all driven by one FragmentViewModelData value. Callers set it up through
 * arguments, then send updates through showProgress. Each update is built by buildProgressData,
 * posted to the fragment-scoped ProgressViewModel, and applied to the views by the observer
 * registered in onCreateView. Cancel either cancels the sync repository directly or reports a
 * CANCEL fragment result under REQUEST_KEY_PROGRESS_BAR, and dismisses in both cases.
 */
package app.fragment.progress

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl

class ProgressDialogFragment : DialogFragment(), View.OnTouchListener {
    /**
     * Cancel visibility always comes from the arguments, so callers cannot change it per update;
     * the defaults give an empty bar with the counter hidden.
     */
    private fun buildProgressData(
        messageText: String?,
        max: Int = 0,
        current: Int = 0,
        textVisible: Int = View.INVISIBLE,
        progressPaddingRight: Int = 0,
    ): FragmentViewModelData {
        val cancelVisible = if (addCancel) View.VISIBLE else View.GONE
        return FragmentViewModelData(
            messageText, max, current, textVisible, progressPaddingRight, cancelVisible
        )
    }

    private val message: String?
        get() = arguments?.getString(KEY_MESSAGE)

    /**
     * Defaults to true when the key is missing or there are no arguments, so the cancel button
     * shows unless turned off.
     */
    private val addCancel: Boolean
        get() = arguments?.getBoolean(KEY_ADD_CANCEL, true) ?: true

    private val viewModel: ProgressViewModel by viewModels()

    private val isShelfRepair: Boolean
        get() = arguments?.getBoolean(KEY_IS_SHELF_REPAIR, false) ?: false

    /**
     * Shows the counter; e.g. max 10 and current 3 puts the bar at 3 of 10 with the text "3/10".
     * Right padding stays 0.
     */
    fun showProgress(text: String?, max: Int, current: Int) {
        val data = buildProgressData(text, max, current, View.VISIBLE)
        viewModel.postData(data)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(
            R.layout.garrano_fragment_progressbar, container, false
        ) as RelativeLayout
        rootView.setOnTouchListener(this)
        val pb = rootView.findViewById<ProgressBar>(R.id.garrano_progressbar)
        val progressNum = rootView.findViewById<TextView>(R.id.garrano_progress_num)
        val progressMessage = rootView.findViewById<TextView>(R.id.garrano_progress_message)
        val btnCancel = rootView.findViewById<Button>(R.id.garrano_progress_btn_cancel)
        // Both branches dismiss, but only the second reports CANCEL, so a fragment result listener
        // hears nothing about shelf-repair cancels.
        btnCancel.setOnClickListener { v: View? ->
            if (isShelfRepair) {
                SyncMnhCommonRepositoryImpl.cancel(true)
                dismiss()
            } else {
                setFragmentResult(
                    REQUEST_KEY_PROGRESS_BAR, bundleOf(EXTRA_PROGRESS_RESULT to CANCEL)
                )
                dismiss()
            }
        }
        // Tied to viewLifecycleOwner, so values posted after the view is destroyed never reach
        // these views.
        viewModel.data.observe(viewLifecycleOwner) { data: FragmentViewModelData ->
            progressMessage.text = data.text
            pb.max = data.max
            pb.progress = data.current
            pb.setPadding(0, 0, data.progressPaddingRight, 0)
            progressNum.text = data.current.toString() + "/" + data.max
            progressNum.visibility = data.textVisible
            btnCancel.visibility = data.cancelVisible
        }
        // The first state shows only the argument message; a showProgress posted before delivery
        // can replace it unseen.
        val initData = buildProgressData(message)
        viewModel.postData(initData)
        return rootView
    }

    /**
     * Returning true marks every touch on the root as handled.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.performClick()
        return true
    }

    class ProgressViewModel : ViewModel() {
        private val liveData = MutableLiveData<FragmentViewModelData>()
        val data: LiveData<FragmentViewModelData>
            get() = liveData

        /**
         * postValue accepts calls from any thread and delivers on the main thread; if several
         * arrive before delivery, only the last is applied.
         */
        fun postData(data: FragmentViewModelData) {
            liveData.postValue(data)
        }
    }

    data class FragmentViewModelData(
        val text: String?,
        val max: Int,
        val current: Int,
        val textVisible: Int,
        val progressPaddingRight: Int,
        val cancelVisible: Int,
    )

    companion object {
        const val REQUEST_KEY_PROGRESS_BAR: String = "request_key_progress_bar"
        const val EXTRA_PROGRESS_RESULT: String = "extra_progress_result"
        const val CANCEL: Int = 0
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        const val KEY_ADD_CANCEL: String = "KEY_ADD_CANCEL"
        const val KEY_IS_SHELF_REPAIR = "key_is_shelf_repair"
    }
}
