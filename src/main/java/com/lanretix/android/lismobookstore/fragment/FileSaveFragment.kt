/*
 * Shows a settings screen whose list of save-location items is built and updated by
 * SettingFileSavePresenter, with the fragment only binding the RecyclerView and forwarding clicks
 * and results. The binding lives from onCreateView to onDestroyView, where the presenter is
 * disposed and the binding cleared. A dialog shown in the child fragment manager gets its
 * presenter from createScenePresenter, which shares this fragment's TransferFileUseCase. The
 * dialog's result comes back through the fragment-result listener registered in onViewCreated and
 * is handed to the presenter.
 */
package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentResultListener
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.SettingFileSaveBinding
import app.dialog.DialogAction
import app.setting.FileSaveAdapter
import app.scene.base.BaseScenePresenter
import app.setting2.MnhFileTransferPresenter
import app.setting2.SettingFileSavePresenter
import app.ui.smoothScrollToDefault
import app.usecase.AnalyticsEvent
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.StorageFreeSpaceUseCase
import app.usecase.TransferFileUseCase
import app.usecase.UpdateLocalSettingUseCase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlAnnotationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DialogInfo

class FileSaveFragment : BaseFragment(), DialogComponent.ButtonActionListener,
    DialogInfo.ScenePresenterFactory {

    /*****************************************************************************************
     * Constant Values
     *****************************************************************************************/
    companion object {
        /**
         * Gives the fragment an empty arguments Bundle; nothing is put into it.
         */
        fun newInstance() = FileSaveFragment().apply {
            arguments = Bundle()
        }
    }

    /*****************************************************************************************
     * Variables
     *****************************************************************************************/
    private var binding: SettingFileSaveBinding? = null

    /**
     * Shared by the screen's presenter and by the presenter of the mnh transfer dialog.
     */
    private val transferFileUseCase by lazy {
        // Built on first access by either the screen presenter or createScenePresenter, then
        // reused for the life of this fragment instance.
        TransferFileUseCase(
            storageRepository = StorageRepositoryImpl,
            bookDataRepository = SqlAnnotationRepositoryImpl,
            readEndPageRepository = ReadEndPageRepositoryImpl,
            bookReaderSettingRepository = ReadStatusRepositoryImpl,
            fileRepository = FileRepositoryImpl,
            fileIORepository = FileIORepositoryImpl,
            syncMnhRepository = SyncMnhCommonRepositoryImpl
        )
    }

    /**
     * Receives this fragment as its view. PackageRepositoryImpl gets whatever context the fragment
     * has at the moment the presenter is first touched.
     */
    val presenter by lazy {
        SettingFileSavePresenter(
            this,
            DisplayLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(context)
            ),
            UpdateLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            StorageFreeSpaceUseCase(
                StorageRepositoryImpl,
                FileRepositoryImpl
            ),
            transferFileUseCase,
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            ),
        )
    }
    /**
     * Touching the adapter also builds the presenter, since the adapter is given it.
     */
    val adapter by lazy { FileSaveAdapter(presenter) }
    /**
     * The request key is ignored; the whole result Bundle goes to the presenter.
     */
    private val resultListener = FragmentResultListener { requestKey, result ->
        presenter.onResultBundle(result)
    }
    private var dialog: DialogInfo? = null

    /*****************************************************************************************
     * Lifecycle Methods
     *****************************************************************************************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        binding = SettingFileSaveBinding.inflate(inflater, container, false)
        // Posting defers observeScroll until the root has been attached. The binding is read
        // inside the runnable, so if the view is destroyed first, observeScroll receives null.
        binding?.root?.post {
            observeScroll(binding?.recyclerView)
        }
        return binding?.root
    }

    /**
     * The presenter is disposed before the binding is cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.dispose()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so results under this key reach the presenter only while the
        // view exists and are not delivered twice after the view is recreated.
        childFragmentManager.setFragmentResultListener("request_key_move_to_mnh_file", viewLifecycleOwner, resultListener)
        // RecyclerViewの設定
        context?.let {
            // Skipped when the fragment has no context, which leaves the list without a layout
            // manager or adapter.
            binding?.recyclerView?.layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            binding?.recyclerView?.adapter = adapter
            binding?.recyclerView?.addItemDecoration(DividerItemDecoration(it, DividerItemDecoration.VERTICAL))
        }

        // データ読み込み
        presenter.loadSaveDirectory()
        // ボタンのリスナー設定
        binding?.headerView?.setOnClickBackButtonListener {
            // The header back button goes through the presenter rather than popping the screen
            // here.
            presenter.dismissDialog()
        }
    }

    /*****************************************************************************************
     * UI Methods
     *****************************************************************************************/
    fun submitItems(list: List<FileSaveAdapter.FileSaveData>) {
        // Replaces the whole list held by the adapter.
        adapter.replaceItems(list)
    }

    /**
     * インデックス指定で該当ViewHolderを再バインド
     */
    fun refreshItem(index: Int) {
        // Rebinds only the row at that position; the index must be within the adapter's current
        // item count.
        adapter.notifyItemChanged(index)
    }

    /**
     * Closes the screen, back to the settings.
     */
    fun backToSettings() {
        // Goes through the activity's back handling, as pressing the system back button would.
        activity?.onBackPressed()
    }

    fun showMoveToMnhDialog() {
        // Any earlier dialog reference is dropped before a new instance is created.
        dialog = null
        dialog = DialogInfo.create(DialogInfo.Type.MOVE_TO_FROM_MNH_FILE)
        // Shown in this fragment's own manager: the dialog takes its presenter from
        // createScenePresenter, and its result reaches the listener registered in onViewCreated.
        dialog?.let {
            // Showing after the manager has saved its state would commit a transaction that is no
            // longer allowed, so the call is skipped and no dialog appears.
            if (!childFragmentManager.isStateSaved) {
                it.show(childFragmentManager, "move_to_from_mnh_file")
            }
        }
    }

    /**
     * The only dialog this screen shows is the transfer of the mnh files.
     */
    override fun createScenePresenter(type: DialogInfo.Type): BaseScenePresenter =
        MnhFileTransferPresenter(
            DisplayLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(context)
            ),
            transferFileUseCase
        )

    override fun onPageStart() {
        // canScrollVertically(-1) is true when the list is not at its top. The first press scrolls
        // back to the top; a press at the top leaves the screen.
        if (binding?.recyclerView?.canScrollVertically(-1) == true) {
            binding?.recyclerView?.smoothScrollToDefault()
        } else {
            activity?.onBackPressed()
        }
    }

    /***************************************************************************************************************************************************************************
     *
     * DialogComponent.ButtonActionListener
     *
     **************************************************************************************************************************************************************************/
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        requestCode: Int,
        name: DialogAction?,
        argument: Bundle?
    ) {
        // Only the request code and action reach the presenter; the button, checkbox state and
        // argument are dropped.
        presenter.onMoveResult(requestCode, name)
    }

    /***************************************************************************************************************************************************************************
     *
     * View Interface Implementation
     *
     **************************************************************************************************************************************************************************/
    override fun getPageName(): String {
        // Page name reported for this screen.
        return "SettingFileSaveFragment"
    }

    override fun getDefaultScreenId(): String {
        return "1030210080"
    }

    override fun getEventScreenId(): String {
        // Events are reported under the same screen id as the default one.
        return getDefaultScreenId()
    }
}
