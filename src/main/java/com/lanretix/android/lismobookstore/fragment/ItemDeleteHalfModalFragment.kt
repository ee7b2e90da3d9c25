/*
 * Shows a bottom sheet of delete options for one item, opens a confirmation dialog for the option
 * tapped, and carries out the confirmed choice through a presenter. Arguments packed by
 * newInstance are read in onViewCreated and handed to presenter.beginDelete. The presenter then
 * drives the sheet back through the public methods here: filling in text, revealing or enabling
 * options, and showing or closing a progress dialog. Outcomes go back to the caller as fragment
 * results, and views of the parent fragment can be refreshed. Presenter work is disposed in
 * onDestroyView, before the binding is cleared.
 */
package com.lanretix.android.lismobookstore.fragment

import app.dialog.DialogAction
import app.adapter.NextVolumeItemListFragment
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.readfinished.view.ReadFinishedRecommendFragment
import app.binding.DeleteHalfModalBinding
import app.infolist.InfoListFragment
import app.itemdelete.ItemDeletePresenter
import passcode.ProgressDialogFragment
import wellaLio.WellaLioFragment
import app.usecase.AnalyticsEvent
import app.usecase.DeleteItemUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.DisplayItemDetailDeleteUseCase
import app.usecase.UpdateShelfUseCase

/**
 * Implementing ButtonActionListener provides onDialogButtonClick, which handles the buttons of the
 * confirmation dialogs opened with childFragment = this.
 */
class ItemDeleteHalfModalFragment : BaseBottomSheetDialogFragment(), DialogComponent.ButtonActionListener {
    /**
     * The presenter is built on first access, which is normally beginDelete in onViewCreated, and
     * it receives this fragment as its view. Two separate FirebaseEventParameterRepositoryImpl
     * instances are created, each bound to this fragment.
     */
    private val presenter by lazy {
        ItemDeletePresenter(
            this,
            DisplayItemDetailDeleteUseCase(ShelfRepositoryImpl),
            UpdateShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            DeleteItemUseCase(
                ItemRepositoryImpl,
                TitleRepositoryImpl,
                ShelfRepositoryImpl,
                UpdateShelfRepositoryImpl,
                SqlDirectoryTitleRelationRepositoryImpl,
                fileRepository = FileRepositoryImpl,
                licenceRepository = LicenseRepositoryImpl,
                addHiddenBookRepository = ApiAddHiddenBookRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                timelineRepository = SqlTimelineRepositoryImpl,
                sqlStarRepository = SqlStarRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            MonitorPerformanceUseCase(
                PerformanceMonitoringRepositoryImpl
            ),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }
    /**
     * Set in onCreateView and cleared in onDestroyView, so every view call goes through ?. and
     * does nothing once the view is gone, even if the presenter calls back late.
     */
    private var binding: DeleteHalfModalBinding? = null
    /**
     * Holds the progress dialog made by showProgressDialog so that dismissDialog can close it; it
     * is null when none is held.
     */
    private var dialog: ProgressDialogFragment? = null
    override fun getScreenId(): String = "1030210117"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false lets the fragment machinery attach the returned root itself.
        binding = DeleteHalfModalBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is disposed before the binding is nulled, so its pending work is stopped
        // before the view it updates disappears.
        presenter.disposeAll()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The four tappable areas map to the primary, secondary, tertiary and close handlers.
        binding?.shelfDeleteLayout?.setOnClickListener {
            onPrimaryClicked(it)
        }
        binding?.downloadDelete?.setOnClickListener {
            onSecondaryClicked(it)
        }
        binding?.appDeleteLayout?.setOnClickListener {
            onTertiaryClicked(it)
        }
        binding?.cancel?.setOnClickListener {
            onCloseClicked(it)
        }
        // Initial Presenter with arguments
        val contentsName = arguments?.getString(KEY_CONTENTS_NAME, "") ?: ""
        // A missing string key falls back to "" through the getString default, and null arguments
        // fall back through the elvis operator.
        val collectionId = arguments?.getString(KEY_COLLECTION_ID, "") ?: ""
        val aid = arguments?.getString(KEY_AID, "") ?: ""
        // A null directoryId passed to newInstance leaves its key out of the bundle, so a missing
        // key reads back as null here, as does a null arguments. The same holds
        // for itemId below.
        val directoryId = KEY_DIRECTORY_ID.let {
            val index = arguments?.takeIf { args -> args.containsKey(it) }?.getInt(it) ?: return@let null
            index
        }
        val itemId = KEY_ITEM_ID.let {
            val index = arguments?.takeIf { args -> args.containsKey(it) }?.getInt(it)?: return@let null
            index
        }
        // If the key is absent, getBoolean returns false.
        val isPurchasedItem = arguments?.getBoolean(KEY_IS_PURCHASED_ITEM) ?: false
        val isProcessingInView = arguments?.getBoolean(KEY_IS_PROCESSING_IN_VIEW, false) ?: false
        // Every value is passed even when it defaulted, so the presenter must treat "" and null as
        // absent data.
        presenter.beginDelete(
            contentsName,
            collectionId,
            aid,
            directoryId,
            itemId,
            isPurchasedItem,
            isProcessingInView
        )
    }

    /**
     * The analytics event below is sent as soon as the dialog is shown, not when the user answers
     * it. The two click handlers that follow work the same way.
     */
    private fun onPrimaryClicked(view: View) {
        // called from view
        showCheckDialog(
            childFragment = this,
            dialog = DialogComponent.Builder.create(
                "N0056",
                "1"
            ),
        )
        presenter.sendHalfModalDeleteFromShelfEvent()
    }

    private fun onSecondaryClicked(view: View) {
        // called from view
        showCheckDialog(
            childFragment = this,
            dialog = DialogComponent.Builder.create(
                "N0052",
                "1"
            ),
        )
        presenter.sendHalfModalDeleteDataEvent()
    }

    private fun onTertiaryClicked(view: View) {
        // called from view
        showCheckDialog(
            childFragment = this,
            dialog = DialogComponent.Builder.create(
                "N0060",
                "1"
            ),
        )
        presenter.sendHalfModalHideEvent()
    }

    /**
     * Cancel needs no confirmation: the sheet is dismissed first, and then the cancel event is
     * sent.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
        presenter.sendHalfModalCancelEvent()
    }

    fun showShelfName(name: String) {
        binding?.shelfName?.text = name
        binding?.shelfName?.visibility = View.VISIBLE
    }

    fun setTitle(name: String) {
        binding?.titleView?.setTitle(name)
    }

    /**
     * This affects only the downloadDelete option. The other two options are shown or hidden, not
     * enabled or disabled.
     */
    fun setDeleteButtonEnabled(enabled: Boolean) {
        binding?.downloadDelete?.isEnabled = enabled
    }

    /**
     * Reveals the tertiary option (appDeleteLayout) despite the method's name. Nothing here hides
     * it again.
     */
    fun showNoteView() {
        binding?.appDeleteLayout?.visibility = View.VISIBLE
    }

    /**
     * Reveals the primary option (shelfDeleteLayout).
     */
    fun showFooterView() {
        binding?.shelfDeleteLayout?.visibility = View.VISIBLE
    }

    /**
     * create may return null. The result is stored in dialog either way, but it is shown only when
     * the hosting activity implements BaseFragmentTransaction.
     */
    fun showProgressDialog() {
        val progressDialog = ProgressDialogFragment.create()
        dialog = progressDialog
        if (progressDialog != null && activity is BaseFragment.BaseFragmentTransaction) {
            (activity as BaseFragment.BaseFragmentTransaction).showDialog(progressDialog, null)
        }
    }

    /**
     * These three senders use the same request key and differ only in the int under
     * "result_key_type" (1, 2 or 3). A listener on "request_key_delete_item" tells them apart by
     * that value.
     */
    fun sendDeleteItemResultType1() {
        val result = Bundle().apply {
            putInt("result_key_type", 1)
        }
        setFragmentResult("request_key_delete_item", result)
    }

    fun sendDeleteItemResultType2() {
        val result = Bundle().apply {
            putInt("result_key_type", 2)
        }
        setFragmentResult("request_key_delete_item", result)
    }

    fun sendDeleteItemResultType3() {
        val result = Bundle().apply {
            putInt("result_key_type", 3)
        }
        setFragmentResult("request_key_delete_item", result)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isLinkClick: Boolean,
        dlgNum: Int,
        btnType: DialogAction?,
        param: Bundle?
    ) {
        // The dialog is chosen by its number. DELETE runs the matching presenter action and then
        // logs its event. CANCEL only logs. Any other button or dialog number is ignored. For
        // example, DELETE on 73512427 calls deleteFromShelf and then sendDataDialogDeleteEvent.
        if (dlgNum == 73512431) {
            if (btnType == DialogAction.DELETE) {
                presenter.deleteShelf()
                presenter.sendDeleteFromShelfDialogDeleteEvent()
            }
            if (btnType == DialogAction.CANCEL) {
                presenter.sendDeleteFromShelfDialogCancelEvent()
            }
        } else if (dlgNum == 73512427) {
            if (btnType == DialogAction.DELETE) {
                presenter.deleteFromShelf()
                presenter.sendDataDialogDeleteEvent()
            }
            if (btnType == DialogAction.CANCEL) {
                presenter.sendDataDialogCancelEvent()
            }
        } else if (dlgNum == 73512456) {
            if (btnType == DialogAction.DELETE) {
                presenter.confirmDelete()
                presenter.sendHideDialogDeleteEvent()
            }
            if (btnType == DialogAction.CANCEL) {
                presenter.sendHideDialogCancelEvent()
            }
        }
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException thrown when dismissing after state
     * is saved. Clearing the field makes a second call a no-op.
     */
    fun dismissDialog() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    override fun getScreenName(): String {
        return "ItemDeleteHalfModalFragment"
    }

    /**
     * Does nothing when there is no parent fragment. The parent's children are copied into a
     * mutable list, and the parent is appended so that it is checked too. Each fragment runs only
     * the first branch whose type matches. For example, a parent TimelineFragment holding an
     * InfoListFragment gets onRefresh, and its child gets refreshCurrentFragment. A fragment
     * matching none of the five types, including this sheet, is skipped.
     */
    fun notifyChildFragments() {
        val parent = this.parentFragment
        parent?.run {
            val fragmentList = this.childFragmentManager.fragments.toMutableList()
            fragmentList.add(this)
            // Notify child fragments and the parent itself
            for (fragment in fragmentList) {
                if (fragment is TimelineFragment) {
                    fragment.onRefresh()
                } else if (fragment is InfoListFragment) {
                    fragment.refreshCurrentFragment()
                } else if (fragment is WellaLioFragment) {
                    // The last three branches pass presenter.aid instead of triggering a plain
                    // refresh.
                    fragment.setCurrentAid(presenter.aid)
                } else if (fragment is NextVolumeItemListFragment) {
                    fragment.setSelectedAid(presenter.aid)
                } else if (fragment is ReadFinishedRecommendFragment) {
                    fragment.loadItem(presenter.aid)
                }
            }
        }
    }

    /**
     * The result is set before dismiss, and "result_key_ok" carries Activity.RESULT_OK (-1) under
     * REQUEST_KEY_DELETE_COMPLETE.
     */
    fun sendDeleteCompleteResult() {
        val result = bundleOf("result_key_ok" to Activity.RESULT_OK)
        setFragmentResult(REQUEST_KEY_DELETE_COMPLETE, result)
        dismiss()
    }

    /**
     * Events report the same id as getScreenId.
     */
    override fun getEventScreenId(): String {
        return getScreenId()
    }

    companion object {
        /**
         * These keys are shared by newInstance and onViewCreated, so a renamed value stays
         * consistent as long as both use the constant.
         */
        const val KEY_CONTENTS_NAME = "contents_name"
        const val KEY_COLLECTION_ID = "collection_Id"
        const val KEY_AID = "aid"
        const val KEY_DIRECTORY_ID = "directory_Id"
        const val KEY_ITEM_ID = "item_id"
        const val KEY_IS_PURCHASED_ITEM = "is_purchased_item"
        const val KEY_IS_PROCESSING_IN_VIEW = "is_processing_in_view"
        const val REQUEST_KEY_DELETE_COMPLETE = "request_key_delete_complete"

        /**
         * Required values are always written to the bundle. A null directoryId or itemId leaves
         * its key out, so that it reads back as null. isProcessingInView is false unless the
         * caller sets it.
         */
        fun newInstance(
            contentsName: String,
            collectionId: String,
            aid: String,
            directoryId: Int?,
            itemId: Int?,
            isPurchasedItem: Boolean,
            isProcessingInView: Boolean = false
        ) =
            ItemDeleteHalfModalFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CONTENTS_NAME, contentsName)
                    putString(KEY_COLLECTION_ID, collectionId)
                    putString(KEY_AID, aid)
                    directoryId?.let { putInt(KEY_DIRECTORY_ID, it) }
                    itemId?.let { putInt(KEY_ITEM_ID, it) }
                    putBoolean(KEY_IS_PURCHASED_ITEM, isPurchasedItem)
                    putBoolean(KEY_IS_PROCESSING_IN_VIEW, isProcessingInView)
                }
            }
    }
}
