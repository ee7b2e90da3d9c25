/*
 * Hosts the form for creating a new shelf and hands nearly every decision to a presenter, which is
 * built lazily from use cases and repository objects and is given this fragment. The view is bound
 * in onCreateView, wired in onViewCreated, and released in onDestroyView. The public methods let
 * that presenter update the name field and lock switch, toggle paging on the host activity, open
 * the name-input screen, or finish with RESULT_OK. Name edits go out to InputShelfNameActivity
 * through a launcher registered on the activity's result registry, and the returned name comes
 * back to the presenter.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import app.binding.GarranoNewCreateShelfBinding
import app.createshelf.NewCreateShelfPresenter
import app.ui.setOnSingleClickAction
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.dialog.DialogAction

/**
 * 新規に棚を作成する画面
 */
class NewCreateShelfFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    // ViewBinding
    private var binding: GarranoNewCreateShelfBinding? = null

    // Presenter
    private val presenter by lazy {
        // Lazy, so it is built on first access; onViewCreated reaches it through restoreFromBundle
        // at the latest. The Firebase parameter repository also receives this fragment.
        NewCreateShelfPresenter(
            fragment = this,
            displayNewCreateShelfUseCase = DisplayNewCreateShelfUseCase(
                DirectoryRepositoryImpl,
                LockStatusRepositoryImpl
            ),
            addShelfUseCase = AddShelfUseCase(FirebaseEventParameterRepositoryImpl(this)),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            analyticsEventUseCase = RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }
    /**
     * Assigned only in initShelfNameObserver. Calling showInputShelfName before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var shelfNameObserver: CustomLifecycleObserver

    override fun getPageName(): String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root. The
        // binding is kept until onDestroyView.
        return GarranoNewCreateShelfBinding.inflate(inflater, container, false)
            .also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are disposed before the binding is cleared. Any later view call then hits
        // a null binding, and the safe calls do nothing.
        presenter.disposeSubscriptions()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        presenter.restoreState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveState(outState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false leaves the touch unconsumed, so the text field still handles it normally
        // after the presenter sees it.
        binding?.shelfName?.setOnTouchListener { v, event ->
            presenter.onShelfNameTouch(v, event)
            false
        }

        // View.setOnScrollChangeListener exists only from API 23. Older devices skip the click
        // suppression on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding?.shelfName?.setOnScrollChangeListener { v, _, _, _, _ ->
                presenter.suppressShelfNameClick()
            }
        }

        // Removing the state list animator drops the button's default press elevation animation.
        binding?.createShelfButton?.stateListAnimator = null
        binding?.createShelfButton?.setOnSingleClickAction {
            // Passes the field text and the switch state. The switch counts as unlocked when the
            // binding is gone.
            presenter.onCreateShelfClicked(
                binding?.shelfName?.text.toString(),
                binding?.shelfLockButton?.isChecked ?: false
            )
        }

        initShelfNameObserver()
        presenter.restoreFromBundle(savedInstanceState)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isOk: Boolean,
        dialogId: Int,
        which: DialogAction?,
        data: Bundle?
    ) {
        // Only the OK flag, dialog id and action reach the presenter; the button and bundle are
        // ignored.
        presenter.onConfirmLockDialogResult(isOk, dialogId, which)
    }

    override fun getEventScreenId(): String = "1030210041"

    override fun getDefaultScreenId(): String = ""

    private fun initShelfNameObserver() {
        // The observer is added while the fragment lifecycle is already CREATED, so onCreate
        // replays at once and registers the launcher here. register throws if the owner has
        // reached STARTED, so this must run before onStart.
        shelfNameObserver = CustomLifecycleObserver(
            registry = requireActivity().activityResultRegistry,
            key = NewCreateShelfFragment::class.java.simpleName,
            callback = ActivityResultCallback { result ->
                if (result != null && result.resultCode == Activity.RESULT_OK) {
                    result.data?.let {
                        // Only RESULT_OK with a non-null intent reaches the presenter. A missing
                        // "shelf_name" extra becomes an empty string.
                        val input = it.getStringExtra("shelf_name")
                            ?: ""
                        presenter.onShelfNameChanged(input)
                    }
                }
            }
        ).apply { lifecycle.addObserver(this) }
    }

    /**
     * Defers launcher registration to the owner's onCreate. Calling launch before then fails on
     * the uninitialized launcher.
     */
    class CustomLifecycleObserver(
        private val registry: ActivityResultRegistry,
        private val key: String,
        private val callback: ActivityResultCallback<ActivityResult>
    ) : DefaultLifecycleObserver {

        private lateinit var startForResult: ActivityResultLauncher<Intent>

        fun launch(intent: Intent) {
            startForResult.launch(intent)
        }

        override fun onCreate(owner: LifecycleOwner) {
            // Because a LifecycleOwner is given, the registry unregisters this key when the owner
            // is destroyed.
            startForResult = registry.register(
                key,
                owner,
                ActivityResultContracts.StartActivityForResult(),
                callback
            )
        }
    }

    /**
     * 棚名を表示する
     */
    fun setShelfName(shelfName: String) {
        // Replaces the whole field text. Does nothing once the view is destroyed.
        binding?.shelfName?.setText(shelfName)
    }

    /**
     * ViewPagerのスクロール可否制御
     *
     * @param isEnabled スクロール可能ならtrue
     */
    fun setLoading(isEnabled: Boolean) {
        // Copying the activity into a local allows the smart cast below.
        val activity = activity
        if (activity is CreateShelfActivity) {
            // Other host activities ignore the request.
            activity.setPagingEnabled(isEnabled)
        }
    }

    /**
     * 画面遷移。InputShelfNameActivityに映る
     */
    fun showInputShelfName(shelfName: String) {
        // When the fragment is detached, context is null and nothing is launched.
        context?.let {
            shelfNameObserver.launch(
                InputShelfNameActivity.newIntent(
                    it,
                    shelfName,
                    InputShelfNameActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    /**
     * 画面遷移。自分の親Activityに結果OKを渡して、自分を経由した処理が全て終わったことを通知して終了
     */
    fun finishWithResultOk() {
        // The result is set before finish so the calling activity receives RESULT_OK.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * 施錠/解除のSwitchを適用する
     */
    fun updateShelfLockSwitch(isChecked: Boolean) {
        binding?.shelfLockButton?.apply {
            // Detaching the listener first keeps the programmatic setChecked from calling
            // onLockShelfClicked. The listener is reattached afterwards.
            setOnCheckedChangeListener(null)
            setChecked(isChecked)
            setOnCheckedChangeListener { _, isLocked ->
                presenter.onLockShelfClicked(isLocked)
            }
            // Cycling through GONE leaves the switch VISIBLE whatever its earlier state.
            visibility = View.GONE
            visibility = View.VISIBLE
        }
    }

    companion object {
        // 空の引数を持つNewCreateShelfFragmentを生成する
        fun newInstance(): NewCreateShelfFragment {
            val ret = NewCreateShelfFragment()
            // An empty Bundle makes arguments non-null for code that reads them.
            ret.arguments = Bundle()
            return ret
        }
    }
}
