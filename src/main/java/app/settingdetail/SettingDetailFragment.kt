/*
 * Shows the setting detail screen as a bottom sheet. Its view wires button and radio clicks to a
 * SettingDetailPresenter, which calls back into the public setters and dialog methods here to
 * update the screen. The binding exists only from onCreateView to onDestroyView, and every access
 * goes through ?., so presenter callbacks outside that span do nothing. Sheet state changes switch
 * pull-to-refresh on or off through the presenter. Results reach other fragments through a
 * fragment result, and dialog button clicks are forwarded to presenter.onConfirmResult.
 */
package app.settingdetail

import android.graphics.Rect
import android.os.Bundle
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import app.binding.SettingDetailBinding
import app.dialog.DialogAction
import app.setting2.SettingDetailPresenter
import app.ui.setOnSingleClickAction
import app.usecase.AnalyticsEvent
import app.usecase.DisplayPageDisplayModeUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.Sdk30CheckMigrationConfirmUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.util.ChromeCustomTabsHelper
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DialogComponent.DialogButton
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView

/**
 * 設定 設定詳細ページ
 *
 */
class SettingDetailFragment : BaseBottomSheetDialogFragment(), DialogComponent.ButtonActionListener {

    companion object {
        fun createInstance(): SettingDetailFragment {
            return SettingDetailFragment().apply {
                // Sets an empty Bundle so arguments is non-null from creation.
                arguments = Bundle()
            }
        }
    }

    init {
        // Runs in init, so the base class has the setting before any lifecycle callback.
        setFullHeight(false)
    }

    /**
     * ViewBinding
     * Fragment内に1個だけ作成し、onCreateViewでセットする
     */
    private var binding: SettingDetailBinding? = null

    /**
     * Created on first access with this fragment as its view and repository singletons behind each
     * use case.
     */
    private val presenter by lazy {
        SettingDetailPresenter(
            this,
            DisplayPageDisplayModeUseCase(PreferenceRepositoryImpl),
            UpdateLocalSettingUseCase(LockStatusRepositoryImpl, PreferenceRepositoryImpl),
            Sdk30CheckMigrationConfirmUseCase(PreferenceRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
        )
    }

    override fun getScreenId(): String {
        return "1030210098"
    }

    override fun getScreenName(): String {
        return "SettingDetailFragment"
    }

    override fun getEventScreenId(): String {
        return getScreenId()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        presenter.trackPullToRefresh()
    }

    /**
     * Passes attachToParent false because the fragment framework adds the returned root itself.
     * The binding is stored for every later access.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = SettingDetailBinding.inflate(inflater, container, false).let {
        binding = it
        it.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        /**
         * onCreateViewで初期化したbindingは必ずnullにする
         */
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding?.logoutButton?.setOnSingleClickAction {
            presenter.onLogout()
        }
        binding?.initButton?.setOnSingleClickAction {
            presenter.onResetApp()
        }
        binding?.shelfRepairButton?.setOnSingleClickAction {
            presenter.onRepairShelf()
        }
        // These two use plain click listeners, and each handler unchecks the other button so only
        // one stays checked.
        binding?.normalRadio?.setOnClickListener(::onFirstOptionClick)
        binding?.lowRadio?.setOnClickListener(::onSecondOptionClick)
        binding?.moveToButton?.setOnSingleClickAction {
            presenter.onMigrationClick()
        }
        binding?.accountDeleteButton?.setOnSingleClickAction {
            presenter.onDeleteAccount()
        }
        binding?.closeButton?.setOnSingleClickAction {
            presenter.onCloseTutorial()
        }
        // The check runs on every layout pass of the header, not once, so refresh is disabled
        // whenever the app bar is visible at that moment.
        binding?.headerTitle?.setOnLayoutListener(object : LayoutTextView.OnLayoutListener {
            override fun onLayout(textView: LayoutTextView?) {
                binding?.appBarLayout?.run {
                    if (visibility == View.VISIBLE) {
                        presenter.disableRefresh() // appBarLayoutが表示されている場合は下引っ張り更新を無効にする
                    }
                }
            }
        })
        // Runs after all listeners are set, so any state the presenter pushes lands on a fully
        // wired view.
        presenter.showDetail()

        // Called last, after showDetail.
        adjustMinimumHeight()
    }

    /**
     * Fills a Rect with the window's visible display frame and uses its height as the content's
     * minimum height. If there is no activity or window, the Rect stays empty and the minimum
     * becomes 0.
     */
    private fun adjustMinimumHeight() {
        val minimumHeight = Rect().also {
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(it)
        }.height()
        binding?.halfModalContentLayout?.minimumHeight = minimumHeight
    }

    /**
     * 最初の選択肢がクリックされた時の処理
     *
     * @param v view
     */
    private fun onFirstOptionClick(v: View) {
        presenter.onViewerNormalSelected()
        binding?.lowRadio?.isChecked = false
    }

    /**
     * 2番目の選択肢がクリックされた時の処理
     *
     * @param v view
     */
    private fun onSecondOptionClick(v: View) {
        presenter.onViewerLightSelected()
        binding?.normalRadio?.isChecked = false
    }

    fun setDeleteAccountTitle(deleteDate: Int) {
        binding?.accountDeleteText?.text =
            getString(R.string.garrano_setting_detail_account_delete_title, deleteDate)
    }

    fun setTitleVisible(isVisible: Boolean) {
        binding?.titleView?.setTitleVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    fun setDividerVisible(isVisible: Boolean) {
        // GONE removes the view from layout, while setTitleVisible uses INVISIBLE, which keeps the
        // title's space.
        binding?.moveToDownloadContents?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The two buttons are always set to opposite states: true checks normalRadio, and false checks
     * lowRadio.
     */
    fun setToggleState(isZanteiCanDisplay: Boolean) {
        binding?.normalRadio?.isChecked = isZanteiCanDisplay
        binding?.lowRadio?.isChecked = !isZanteiCanDisplay
    }

    /**
     * Sends the values under "request_key_setting_detail"; a listener must register with that same
     * key and read these three bundle keys.
     */
    fun sendSettingResult(key: Int, type: String, value: Boolean) {
        val bundle = Bundle().also {
            it.putInt("key_setting_detail_message_id", key)
            it.putString("key_setting_detail_message_type", type)
            it.putBoolean("key_setting_detail_message_is_check", value)
        }
        setFragmentResult("request_key_setting_detail", bundle)
    }

    fun openUrl(url: String) {
        // The helper may return a dialog, which is shown only when it is non-null.
        ChromeCustomTabsHelper.openInExternalBrowser(requireContext(), url, getEventScreenId())?.let { dialog ->
            showDialog(dialog)
        }
    }

    fun showDialogN0004() {
        // These dialogs are shown with parentFragment passed along, unlike the dialog in openUrl.
        showDialog(DialogComponent.newInstance("N0004"), parentFragment)
    }

    fun showDialogN0002() {
        showDialog(DialogComponent.newInstance("N0002"), parentFragment)
    }

    fun showDialogN0075() {
        showDialog(DialogComponent.newInstance("N0075"), parentFragment)
    }

    fun showDialogN0003() {
        showDialog(DialogComponent.newInstance("N0003"), parentFragment)
    }

    /**
     * Disables refresh, then tags the nested scroll view with the screen id before handing it to
     * observeNestedScroll.
     */
    override fun onSheetExpanded() {
        super.onSheetExpanded()
        presenter.disableRefresh()
        binding?.nestedScroll?.tag = getScreenId()
        observeNestedScroll(binding?.nestedScroll)
    }

    /**
     * Together with onSheetSettling, this re-enables refresh in every sheet state except expanded.
     */
    override fun onSheetCollapsed() {
        super.onSheetCollapsed()
        // シートが閉じた場合は下引っ張り更新を有効にする
        presenter.enableRefresh()
    }

    override fun onSheetSettling() {
        super.onSheetSettling()
        // シートが動いている場合も下引っ張り更新を有効にする
        presenter.enableRefresh()
    }

    override fun onDialogButtonClick(
        buttonType: DialogButton,
        needRefresh: Boolean,
        reqId: Int,
        action: DialogAction?,
        arguments: Bundle?
    ) {
        // Only reqId, action and needRefresh are forwarded. The button type and arguments are not
        // used, so the presenter decides by reqId alone.
        presenter.onConfirmResult(reqId, action, needRefresh)
    }
}
