package com.lanretix.android.lismobookstore.scene.component

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.ProgressDialogBinding
import app.scene.base.BaseScenePresenter

/**
 * 進捗を出す処理のダイアログ (データの引き継ぎ、mnh ファイルの移動)。
 *
 * The work and the texts come from a BaseScenePresenter, which the fragment that shows the dialog
 * supplies through ScenePresenterFactory for the dialog's Type. The presenter reports progress
 * here and sends its result as a fragment result.
 */
class DialogInfo : DialogFragment() {

    enum class Type {
        SDK30_MIGRATION,
        MOVE_TO_FROM_MNH_FILE,
    }

    /** Implemented by the fragment (or activity) that shows the dialog. */
    interface ScenePresenterFactory {
        fun createScenePresenter(type: Type): BaseScenePresenter
    }

    private var binding: ProgressDialogBinding? = null
    private var presenter: BaseScenePresenter? = null

    private val type: Type
        get() = Type.valueOf(requireArguments().getString(ARG_TYPE) ?: Type.MOVE_TO_FROM_MNH_FILE.name)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = (parentFragment as? ScenePresenterFactory) ?: (activity as? ScenePresenterFactory)
        val presenter = factory?.createScenePresenter(type)
        this.presenter = presenter
        isCancelable = presenter?.cancellable ?: false

        val binding = ProgressDialogBinding.inflate(requireActivity().layoutInflater)
        this.binding = binding
        binding.title.visibility = if (presenter?.displayTitle == false) View.GONE else View.VISIBLE
        binding.progressCount.text = ""
        binding.cancel.setOnClickListener { presenter?.close() }

        presenter?.attachView(this)
        presenter?.restoreState(savedInstanceState)
        return AlertDialog.Builder(requireContext()).setView(binding.root).create()
    }

    /** The scene presenters stop their work in onViewReady: it is called once the dialog goes away. */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewReady()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // ---- called by the scene presenters ----

    fun setDialogTitle(resId: Int) {
        binding?.title?.setText(resId)
    }

    fun setDialogMessage(resId: Int) {
        binding?.message?.setText(resId)
    }

    fun setProgressTitle(resId: Int) = setDialogTitle(resId)

    fun setProgressMessage(resId: Int) = setDialogMessage(resId)

    fun setProgressMax(max: Int) {
        binding?.progressBar?.max = max
    }

    fun updateProgress(progress: Int, text: String) {
        binding?.progressBar?.progress = progress
        binding?.progressCount?.text = text
    }

    fun hideProgressBar() {
        binding?.progressBar?.visibility = View.GONE
        binding?.progressCount?.visibility = View.GONE
    }

    fun hideCancelButton() {
        binding?.cancel?.visibility = View.GONE
    }

    fun closeDialog() {
        dismissAllowingStateLoss()
    }

    fun sendFragmentResult(requestKey: String, result: Bundle) {
        parentFragmentManager.setFragmentResult(requestKey, result)
    }

    companion object {
        private const val ARG_TYPE = "arg_type"

        fun create(type: Type): DialogInfo = DialogInfo().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
        }

        fun createBuilder(type: Type): DialogInfo = create(type)
    }
}
