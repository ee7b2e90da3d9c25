/*
 * Lets the user enter or edit a shelf name and returns it, closing the screen itself when the name
 * is accepted. onCreate picks the starting text and calls the presenter's setupShelfName; the
 * presenter then drives the views through setupViews, setupEditMode and setShelfNameText. The OK
 * button hands the field's text to saveShelfName, after which the presenter calls
 * finishWithShelfName or shows a dialog through showDialog. The typed text is kept across
 * recreation by the activity itself, not the presenter.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.binding.InputShelfNameBinding
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import input.InputShelfNamePresenter

/**
 * 本棚名の入力画面。An accepted name goes back to the caller under "shelf_name" with RESULT_OK;
 * an empty name or one with emoji gets a dialog and the screen stays.
 */
class InputShelfNameActivity : BaseActivity() {

    /** Who opened the screen: the new-shelf form or the rename of a shelf in the shelf list edit. */
    enum class LaunchPattern { NEW_SHELF, EDIT_SHELF }

    private lateinit var binding: InputShelfNameBinding

    /**
     * Lazy; first built by the setupShelfName call in onCreate.
     */
    private val presenter by lazy {
        InputShelfNamePresenter(
            this,
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputShelfNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // launchPattern is null when the extra is missing or not this enum.
        @Suppress("DEPRECATION")
        val launchPattern = intent.getSerializableExtra(EXTRA_LAUNCH_PATTERN) as? LaunchPattern
        // Saved text wins over the intent's name, which wins over empty: if the user had typed
        // Comics before a rotation, Comics comes back rather than the original name.
        val name = savedInstanceState?.getString(STATE_NAME) ?: intent.getStringExtra(EXTRA_SHELF_NAME) ?: ""
        presenter.setupShelfName(name, launchPattern)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The activity saves the field's text itself under STATE_NAME, and onCreate reads it back
        // first.
        outState.putString(STATE_NAME, binding.shelfNameText.text?.toString() ?: "")
    }

    /** Wires the header; the presenter calls it once. */
    fun setupViews() {
        binding.headerView.setTitle(R.string.input_shelf_name_title)
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        // The raw field text, empty for null, goes to the presenter, which decides whether to
        // accept it.
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.saveShelfName(binding.shelfNameText.text?.toString() ?: "") },
        )
    }

    /** Renaming an existing shelf: the header says so. */
    fun setupEditMode() {
        binding.headerView.setTitle(R.string.input_shelf_name_edit_title)
    }

    fun setShelfNameText(name: String) {
        binding.shelfNameText.setText(name)
        // The cursor goes to the end of what the field now holds, 0 if it has no text.
        binding.shelfNameText.setSelection(binding.shelfNameText.text?.length ?: 0)
    }

    fun finishWithShelfName(name: String) {
        // Unlike the other input screens here, this one finishes itself right after setting the
        // result.
        setResult(RESULT_OK, Intent().putExtra(RESULT_SHELF_NAME, name))
        finish()
    }

    fun showDialog(dialog: DialogFragment, tag: String?) {
        dialog.show(supportFragmentManager, tag)
    }

    fun getScreenId(): String? = presenter.getScreenId()

    /**
     * Null from the presenter becomes an empty tag.
     */
    override fun getReferenceTag(): String = presenter.getScreenId() ?: ""

    override fun getPageTag(): String = "InputShelfNameActivity"

    companion object {
        private const val EXTRA_SHELF_NAME = "extra_shelf_name"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val STATE_NAME = "state_shelf_name"
        private const val RESULT_SHELF_NAME = "shelf_name"

        fun newIntent(context: Context, shelfName: String, launchPattern: LaunchPattern): Intent =
            Intent(context, InputShelfNameActivity::class.java)
                .putExtra(EXTRA_SHELF_NAME, shelfName)
                .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
    }
}
