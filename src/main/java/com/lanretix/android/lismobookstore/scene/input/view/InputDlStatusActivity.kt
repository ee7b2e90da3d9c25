/*
 * Shows the download states as a list and hands the chosen one back as a result. Taps on the
 * header and rows go to the presenter, which fills the list through showDlStatusItems and reports
 * the choice through deliverSelectedDlStatus. The current choice and launch pattern come from the
 * intent built by newIntent, and the presenter saves and restores its state through the Bundle.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InputDlStatusBinding
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusPresenter
import input.DlStatusAdapter

/**
 * ダウンロード状態の選択画面。The choice goes back to the caller under "dl_status" with RESULT_OK.
 */
class InputDlStatusActivity : BaseActivity() {

    /** Who opened the screen: a shelf's filter or the new-shelf form. */
    enum class LaunchPattern { SHELF, NEW_SHELF }

    private lateinit var binding: InputDlStatusBinding

    /**
     * Built lazily; first reached when the adapter is created in onCreate.
     */
    private val presenter by lazy {
        DlStatusPresenter(this, MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl))
    }

    private val adapter by lazy { DlStatusAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputDlStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle(R.string.input_dl_status_title)
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.onConfirmClicked() },
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // A missing extra falls back to the default item, code 0 with index 2, the no-filter row.
        val selected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_SELECTED, DlStatusItemViewModel::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra(EXTRA_SELECTED)
        } ?: DlStatusItemViewModel()
        // Null when the extra is absent or not this enum.
        @Suppress("DEPRECATION")
        val launchPattern = intent.getSerializableExtra(EXTRA_LAUNCH_PATTERN) as? LaunchPattern
        // The presenter gets the saved Bundle, null on a fresh start, to restore a choice made
        // before recreation.
        presenter.onViewCreated(selected, launchPattern, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super so the presenter adds to the Bundle the system keeps.
        presenter.saveState(outState)
    }

    fun showDlStatusItems(items: List<DlStatusItemViewModel>) {
        adapter.appendItems(items)
    }

    fun deliverSelectedDlStatus(dlStatus: DlStatusItemViewModel) {
        // Sets the result without finishing the screen.
        setResult(RESULT_OK, Intent().putExtra(RESULT_DL_STATUS, dlStatus))
    }

    override fun getReferenceTag(): String = presenter.screenId

    override fun getPageTag(): String = "InputDlStatusActivity"

    companion object {
        private const val EXTRA_SELECTED = "extra_selected_dl_status"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val RESULT_DL_STATUS = "dl_status"

        /**
         * Takes a single item, not a list: this screen returns one choice.
         */
        fun newIntent(context: Context, selectedDlStatus: DlStatusItemViewModel, launchPattern: LaunchPattern): Intent =
            Intent(context, InputDlStatusActivity::class.java)
                .putExtra(EXTRA_SELECTED, selectedDlStatus)
                .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
    }
}
