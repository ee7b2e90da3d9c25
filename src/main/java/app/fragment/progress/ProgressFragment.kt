/*
 * Shows a progress screen with an optional message and an optional cancel button, configured by
 * the arguments that newInstance writes. onCreateView reads those arguments, packs the chosen
 * visibilities into a FragmentViewModelData and posts it to ProgressViewModel. Its LiveData
 * observer then applies the text and visibilities to the views. Touches on the root view are
 * consumed so they do not reach views behind it.
 */
package app.fragment.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanretix.android.lismobookstore.R

/**
 *進捗表示画面
 */
class ProgressFragment : Fragment(), View.OnTouchListener {
    /**
     * viewModels() scopes the model to this fragment, so it survives configuration changes with
     * it.
     */
    private val viewModel: ProgressViewModel by viewModels()
    /**
     * The visibilities are held as View constants (VISIBLE or GONE), ready to assign directly.
     */
    data class FragmentViewModelData(
        private val text: String?,
        private val textVisible: Int,
        private val cancelVisible: Int,
    ){
        val cancelVisibleValue: Int get() = this.cancelVisible
        val textVisibleValue: Int get() = this.textVisible
        fun getMessageText(): String?{
            return text
        }
    }
    fun createState(text: String?,textVisible: Int,cancelVisible: Int): FragmentViewModelData{
        return FragmentViewModelData(text,textVisible,cancelVisible)
    }
    class ProgressViewModel : ViewModel(){
        private val liveState: MutableLiveData<FragmentViewModelData> = MutableLiveData<FragmentViewModelData>()
        public fun getState(): LiveData<FragmentViewModelData> {
            return liveState
        }

        public fun setState(value: FragmentViewModelData){
            // postValue delivers on the main thread later. If several values are posted before
            // dispatch, only the last reaches observers.
            liveState.postValue(value)
        }
    }

    companion object {
        private const val KEY_ADD_CANCEL = "KEY_ADD_CANCEL"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        /**
         * ProgressFragmentを生成する
         *
         * [isCancelable] キャンセルボタンを表示するか
         *
         */

        fun newInstance(isCancelable: Boolean? = null, message: String? = null): ProgressFragment {
            // Only non-null values are stored, and missing keys fall back in isCancelable and
            // getMessage. For example, newInstance() shows no message and no cancel button.
            val fragment = ProgressFragment()

            val arguments = Bundle()
            isCancelable?.let { isCancelable ->
                arguments.putBoolean(KEY_ADD_CANCEL, isCancelable)
            }
            message?.let { message ->
                arguments.putString(KEY_MESSAGE, message)
            }
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast requires the layout's root to be a RelativeLayout, otherwise it throws.
        val view = inflater.inflate(R.layout.garrano_fragment_progress, container, false) as RelativeLayout

        // 背景部分のタッチイベントをこのFragmentで受け取る
        view.setOnTouchListener(this)

        val cancelButton = view.findViewById<View>(R.id.bookapp_progress_btn_cancel) as Button
        val textView = view.findViewById<View>(R.id.bookapp_progress_message) as TextView

        // The observer is bound to the view lifecycle, so it is dropped when the view is
        // destroyed.
        viewModel.getState().observe(viewLifecycleOwner,{ state ->
            textView.text = state.getMessageText()
            textView.visibility = state.textVisibleValue
            cancelButton.visibility = state.cancelVisibleValue
        } )

        // Because the state is posted, the views are filled after dispatch, not before
        // onCreateView returns. For example, newInstance(true, null) gives the text GONE and
        // cancel VISIBLE.
        viewModel.setState(createState(
            getMessage(),
            if(getMessage() != null) View.VISIBLE else View.GONE,
            if(!isCancelable()) View.GONE else View.VISIBLE
        ))
        return view
    }

    private fun isCancelable() : Boolean {
        return (arguments?.getBoolean(KEY_ADD_CANCEL, false)) ?: false
    }

    private fun getMessage() : String?{
        return arguments?.getString(KEY_MESSAGE)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // タッチイベントを消費する
        v.performClick()
        return true
    }
}
