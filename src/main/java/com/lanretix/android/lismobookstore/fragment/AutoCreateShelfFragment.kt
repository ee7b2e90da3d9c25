/*
 * Builds a screen for setting up an automatically created shelf from a keyword list, category,
 * read type, download status, extra type, shelf name and a lock switch, with
 * AutoCreateShelfPresenter holding the logic and calling back into this fragment's setters and
 * show* methods. Each row's click goes to the presenter, which calls a show*Selection method here;
 * that launches an input activity through one of six CustomLifecycleObserver launchers. Each
 * result callback unpacks the returned Intent and hands the value back to the presenter, which
 * then updates the rows through the set* methods. The launchers are rebuilt on every view creation
 * and register in the view lifecycle's onCreate, so a launch only works once that event has
 * reached its observer. All view access goes through the nullable binding, which is cleared in
 * onDestroyView, so view updates that arrive later do nothing.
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.binding.AutoCreateShelfBinding
import app.createshelf.AutoCreateShelfPresenter
import app.dialog.DialogAction
import app.ui.setOnSingleClickAction
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.CheckIfShowAutoShelfCreatedDialogUseCase as CheckAutoShelfCreatedDialogUseCase
import app.usecase.DisableShowAutoShelfCreatedDialogUseCase
import app.usecase.DisplayAutoCreateShelfUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.view.InputCategoryActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputDlStatusActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputExtraTypeActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputKeywordActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputReadTypeActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity

class AutoCreateShelfFragment :
    BaseFragment(),
    DialogComponent.ButtonActionListener {

    /**
     * One launcher wrapper per input screen, assigned only in registerResultLaunchers; reading one
     * before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var keywordObserver: CustomLifecycleObserver
    private lateinit var categoryObserver: CustomLifecycleObserver
    private lateinit var readTypeObserver: CustomLifecycleObserver
    private lateinit var dlStatusObserver: CustomLifecycleObserver
    private lateinit var extraTypeObserver: CustomLifecycleObserver
    private lateinit var shelfNameObserver: CustomLifecycleObserver

    /**
     * Built on first use, so the use cases and repositories are created the first time a lifecycle
     * method, listener or callback touches the presenter; FirebaseEventParameterRepositoryImpl
     * receives this fragment.
     */
    private val presenter by lazy {
        AutoCreateShelfPresenter(
            view = this,
            displayAutoCreateShelfUseCase = DisplayAutoCreateShelfUseCase(
                directoryRepository = DirectoryRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            addShelfUseCase = AddShelfUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                preferenceRepository = PreferenceRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            checkIfShowAutoShelfCreatedDialogUseCase = CheckAutoShelfCreatedDialogUseCase(
                PreferenceRepositoryImpl
            ),
            disableShowAutoShelfCreatedDialogUseCase = DisableShowAutoShelfCreatedDialogUseCase(
                PreferenceRepositoryImpl
            ),
            analyticsEventUseCase = RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )
    }

    companion object Factory {
        /**
         * Returns a new fragment with an empty arguments Bundle.
         */
        fun createInstance(): AutoCreateShelfFragment {
            return AutoCreateShelfFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: AutoCreateShelfBinding? = null

    /**
     * Called from onViewCreated on each view creation, so every new view gets fresh observers tied
     * to its viewLifecycleOwner. Each observer uses a different registry key, so the six launchers
     * don't replace one another in the activity's registry.
     */
    fun registerResultLaunchers() {
        keywordObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            InputKeywordActivity::class.java.simpleName,
            ActivityResultCallback {
                // A non-OK result or a missing data Intent is ignored, and the presenter is not
                // called.
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // A missing "keyword" extra becomes an empty list, so the presenter always
                        // gets a list.
                        val keyword = it.getStringArrayListExtra("keyword")
                            ?: emptyList()
                        presenter.showKeywords(keyword)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        categoryObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            InputCategoryActivity::class.java.simpleName,
            ActivityResultCallback {
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // API 33 and newer use the typed lookup; older versions fall back to the
                        // deprecated untyped one. Either way the list can be null when the extra
                        // is absent, and that null goes on to the presenter.
                        val category = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelableArrayListExtra(
                                "category",
                                CategoryItemViewModel::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelableArrayListExtra<CategoryItemViewModel>("category")
                        }
                        presenter.showCategories(category)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        readTypeObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            InputReadTypeActivity::class.java.simpleName,
            ActivityResultCallback {
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // Same version split as the category result; the read type list can be
                        // null.
                        val readType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelableArrayListExtra(
                                "read_type",
                                ReadTypeItemViewModel::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelableArrayListExtra<ReadTypeItemViewModel>("read_type")
                        }
                        presenter.showReadTypes(readType)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        dlStatusObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            InputDlStatusActivity::class.java.simpleName,
            ActivityResultCallback {
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // Unlike the list results, a missing "dl_status" extra is replaced by a
                        // default DlStatusItemViewModel, so showDlStatus never gets null.
                        val dlStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelableExtra(
                                "dl_status",
                                DlStatusItemViewModel::class.java
                            ) ?: DlStatusItemViewModel()
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelableExtra<DlStatusItemViewModel>("dl_status")
                                ?: DlStatusItemViewModel()
                        }

                        presenter.showDlStatus(dlStatus)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        extraTypeObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            InputExtraTypeActivity::class.java.simpleName,
            ActivityResultCallback {
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // Same version split as the category result; the extra type list can be
                        // null.
                        val extraType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getParcelableArrayListExtra(
                                "extra_type",
                                ExtraTypeItemViewModel::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            it.getParcelableArrayListExtra<ExtraTypeItemViewModel>("extra_type")
                        }
                        presenter.showExtraTypes(extraType)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        // This launcher is keyed by the fragment's own class name, while the other five use the
        // name of the activity they start.
        shelfNameObserver = CustomLifecycleObserver(
            requireActivity().activityResultRegistry,
            AutoCreateShelfFragment::class.java.simpleName,
            ActivityResultCallback {
                if (it?.resultCode == Activity.RESULT_OK) {
                    it.data?.let {
                        // A missing "shelf_name" extra becomes an empty string.
                        val shelfName = it.getStringExtra("shelf_name") ?: ""
                        presenter.applyShelfName(shelfName)
                    }
                }
            }
        ).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
    }

    override fun getEventScreenId() = "1030210041"

    override fun getDefaultScreenId(): String = getEventScreenId()

    override fun getPageName(): String = ""

    fun getScreenName(): String? = null

    /**
     * The text is always set, but the color is applied only while the fragment has a context;
     * callers may pass another color resource to style the label differently.
     */
    fun setCategoryName(categoryName: String, colorId: Int = R.color.common_main_text_color) {
        binding?.categorySetting?.text = categoryName
        context?.let { context ->
            binding?.categorySetting?.setTextColor(
                ContextCompat.getColor(context, colorId)
            )
        }
    }

    fun setDlStatusName(dlStatusName: String, colorId: Int = R.color.common_main_text_color) {
        binding?.dlSetting?.text = dlStatusName
        context?.let { context ->
            binding?.dlSetting?.setTextColor(
                ContextCompat.getColor(context, colorId)
            )
        }
    }

    fun setExtraTypeName(extraTypeName: String, colorId: Int = R.color.common_main_text_color) {
        binding?.extraSetting?.text = extraTypeName
        context?.let { context ->
            binding?.extraSetting?.setTextColor(
                ContextCompat.getColor(context, colorId)
            )
        }
    }

    /**
     * Shows the count text and hides the "not selected" view; showNormalState does the reverse.
     */
    fun setKeywordCount(keywordCount: String) {
        binding?.includeKeywordSetting?.text = keywordCount
        binding?.includeKeywordSetting?.visibility = View.VISIBLE
        binding?.includeKeywordNotSelected?.visibility = View.GONE
    }

    fun setReadTypeName(readTypeName: String, colorId: Int = R.color.common_main_text_color) {
        binding?.readSetting?.text = readTypeName
        context?.let { context ->
            binding?.readSetting?.setTextColor(
                ContextCompat.getColor(context, colorId)
            )
        }
    }

    fun setSwitchState(isChecked: Boolean) {
        // Detach the listener so the programmatic change does not reach the presenter
        binding?.shelfLockButton?.setOnCheckedChangeListener(null)
        binding?.shelfLockButton?.isChecked = isChecked
        // The listener is attached again after the state is set, so later taps by the user still
        // reach presenter.confirmLock.
        binding?.shelfLockButton?.setOnCheckedChangeListener { _, isChecked ->
            presenter.confirmLock(isChecked)
        }
        binding?.shelfLockButton?.visibility = View.GONE
        binding?.shelfLockButton?.visibility = View.VISIBLE
    }

    fun setShelfName(shelfName: String) {
        binding?.shelfName?.setText(shelfName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The post runs trackScreenView after the current work on the view's message queue, and it
        // reads binding at that moment rather than capturing it here.
        binding = AutoCreateShelfBinding.inflate(inflater, container, false).also {
            it.root.post(::trackScreenView)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is disposed while binding is still set; only after that is binding
        // cleared, so any view call made later becomes a no-op.
        presenter.disposeAndFinish()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including returns from the input activities.
        presenter.restoreShelfNameFromActivity()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Presenter state goes into the same Bundle that restoreState reads in onViewCreated.
        presenter.saveState(outState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any show*Selection call, because those use the lateinit observers
        // assigned here.
        registerResultLaunchers()

        binding?.includeKeywordLayout?.setOnClickListener { presenter.showKeywordSelection() }

        binding?.categoryLayout?.setOnClickListener { presenter.showCategorySelection() }

        binding?.readLayout?.setOnClickListener { presenter.showReadStatusSelection() }

        binding?.dlLayout?.setOnClickListener { presenter.showDlStatusSelection() }

        binding?.extraLayout?.setOnClickListener { presenter.showExtraTypeSelection() }

        // Returning false leaves the touch unconsumed, so the text field keeps its normal touch
        // handling after the presenter sees the event.
        binding?.shelfName?.setOnTouchListener { touchedView, event ->
            presenter.handleShelfNameTouch(touchedView, event)
            false
        }
        // View.setOnScrollChangeListener needs API 23, so on older devices neither the
        // field-scroll tap suppression nor the scroll logging is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding?.shelfName?.setOnScrollChangeListener { _, _, _, _, _ ->
                presenter.suppressNextTap()
            }
            binding?.createAutoShelfScroll?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                presenter.logVerticalScroll(scrollY, oldScrollY)
            }
        }

        // Clearing the state list animator removes the button's default press elevation animation.
        binding?.createShelfButton?.stateListAnimator = null
        binding?.createShelfButton?.setOnSingleClickAction {
            val shelfName = binding?.shelfName?.text.toString()
            // If the binding or switch is gone, the comparison with true treats the shelf as
            // unlocked.
            val isShelfLocked = binding?.shelfLockButton?.isChecked == true
            presenter.createShelf(shelfName, isShelfLocked)
        }

        // Restored last, after every listener and launcher exists, so the presenter can update the
        // views with the saved values.
        presenter.restoreState(savedInstanceState)
    }

    fun setCreateShelfResult(isChange: Boolean) {
        (activity as? CreateShelfActivity)?.setPagingEnabled(isChange)
    }

    fun showErrorDialog() {
        // Passes the dialog id string to DialogComponent.newInstance and shows the result through
        // showDialog.
        showDialog(DialogComponent.newInstance("N0009"))
    }

    fun showCategorySelection(list: List<CategoryItemViewModel>) {
        // If the fragment is detached and has no context, no activity is launched and the
        // presenter is not told.
        context?.let {
            categoryObserver.launch(
                InputCategoryActivity.newIntent(
                    context = it,
                    categoryList = list,
                    launchPattern = InputCategoryActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    fun showDlStatusSelection(dlStatus: DlStatusItemViewModel) {
        context?.let {
            dlStatusObserver.launch(
                InputDlStatusActivity.newIntent(
                    context = it,
                    selectedDlStatus = dlStatus,
                    launchPattern = InputDlStatusActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        which: Int,
        action: DialogAction?,
        actionParam: Bundle?
    ) {
        // Only the checkbox state, the pressed button index and the action are forwarded; the
        // button object and actionParam are dropped.
        presenter.onConfirmLockResult(isChecked, which, action)
    }

    fun showExtraTypeSelection(list: List<ExtraTypeItemViewModel>) {
        context?.let {
            extraTypeObserver.launch(
                InputExtraTypeActivity.newIntent(
                    context = it,
                    extraTypeList = list,
                    launchPattern = InputExtraTypeActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    fun showKeywordSelection(selectedKeywordList: ArrayList<String>) {
        context?.let {
            keywordObserver.launch(
                InputKeywordActivity.newIntent(
                    context = it,
                    keywordList = selectedKeywordList,
                    launchPattern = InputKeywordActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    fun finishActivity() {
        // The result is set before finish, so the caller receives RESULT_OK.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    fun showReadTypeSelection(list: List<ReadTypeItemViewModel>) {
        context?.let {
            readTypeObserver.launch(
                InputReadTypeActivity.newIntent(
                    context = it,
                    selectedReadStatusList = list,
                    launchPattern = InputReadTypeActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    fun showShelfNameInput(shelfName: String) {
        context?.let {
            shelfNameObserver.launch(
                InputShelfNameActivity.newIntent(
                    context = it,
                    shelfName = shelfName,
                    launchPattern = InputShelfNameActivity.LaunchPattern.NEW_SHELF
                )
            )
        }
    }

    fun showNormalState() {
        binding?.includeKeywordSetting?.visibility = View.GONE
        binding?.includeKeywordNotSelected?.visibility = View.VISIBLE
    }

    /**
     * Uses the same id string that getEventScreenId returns; the scroll view is null here if the
     * view was destroyed before the posted call ran.
     */
    private fun trackScreenView() = observeScroll(
        binding?.createAutoShelfScroll,
        "1030210041"
    )

    /**
     * Wraps one ActivityResultRegistry registration so that it follows a lifecycle. Because the
     * registry belongs to the activity, the key must stay the same between view recreations for a
     * pending result to reach the new callback.
     */
    inner class CustomLifecycleObserver(
        private val registry: ActivityResultRegistry,
        private val key: String,
        private val callback: ActivityResultCallback<ActivityResult>
    ) : DefaultLifecycleObserver {

        // Set only in onCreate; launch before that throws UninitializedPropertyAccessException.
        private lateinit var startForResult: ActivityResultLauncher<Intent>

        fun launch(intent: Intent) {
            // Delegates the actual start to BaseFragment's launchIntent with this observer's
            // launcher.
            launchIntent(startForResult, intent)
        }

        override fun onCreate(owner: LifecycleOwner) {
            // Registering with the owner lets the registry unregister the launcher when that
            // lifecycle is destroyed. register throws if the owner is already STARTED, and calling
            // it from onCreate meets that rule.
            startForResult = registry.register(
                key,
                owner,
                ActivityResultContracts.StartActivityForResult(),
                callback
            )
        }
    }
}
