/*
 * Shows the read states as a checkable list and hands the checked ones back as a result. The
 * header and rows call the presenter, which fills the list through showReadTypeItems and reports
 * the choice through setSelectedReadTypes. The starting selection comes from the intent built by
 * newIntent and is handed, with the saved Bundle, to the presenter's initialize.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InputReadTypeBinding
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.input.ReadTypeFilterPresenter
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel
import input.ReadTypeAdapter

/**
 * 既読状態の選択画面。The checked states go back to the caller under "read_type" with RESULT_OK.
 */
class InputReadTypeActivity : BaseActivity() {

    /** Who opened the screen: a shelf's filter or the new-shelf form. */
    enum class LaunchPattern { SHELF, NEW_SHELF }

    /** Handed to the presenter with the selection; it holds no member the presenter calls. */
    interface ReadTypeCallback

    private lateinit var binding: InputReadTypeBinding

    /**
     * Lazy; first created when the adapter is built in onCreate.
     */
    private val presenter by lazy {
        ReadTypeFilterPresenter(this, MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl))
    }

    private val adapter by lazy { ReadTypeAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputReadTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle(R.string.input_read_type_title)
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.confirmSelection() },
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // From API 33 the class-checked getter is used, below that the deprecated one, with an
        // empty list when the extra is absent.
        val selected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(EXTRA_SELECTED, ReadTypeItemViewModel::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableArrayListExtra(EXTRA_SELECTED)
        } ?: arrayListOf()
        // The middle argument is null; savedInstanceState, null on first launch, carries what
        // saveState wrote before recreation.
        presenter.initialize(selected, null, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After super, so the presenter writes into the Bundle the system keeps.
        presenter.saveState(outState)
    }

    fun showReadTypeItems(items: List<ReadTypeItemViewModel>) {
        adapter.addItems(items)
    }

    fun setSelectedReadTypes(readTypes: ArrayList<ReadTypeItemViewModel>) {
        // Only sets the result; the screen is not finished here.
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT_READ_TYPE, readTypes))
    }

    /**
     * Passed through as is, with no fallback for null.
     */
    override fun getReferenceTag(): String = presenter.getScreenId()

    override fun getPageTag(): String = "InputReadTypeActivity"

    companion object {
        private const val EXTRA_SELECTED = "extra_selected_read_type"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val RESULT_READ_TYPE = "read_type"

        /**
         * The selection is copied into an ArrayList, the type the intent extra needs.
         */
        fun newIntent(context: Context, selectedReadStatusList: List<ReadTypeItemViewModel>, launchPattern: LaunchPattern): Intent =
            Intent(context, InputReadTypeActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_SELECTED, ArrayList(selectedReadStatusList))
                .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
    }
}
