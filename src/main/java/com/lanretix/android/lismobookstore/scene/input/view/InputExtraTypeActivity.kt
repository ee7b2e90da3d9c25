/*
 * Shows the extra conditions as a checkable list and hands the checked ones back as a result. The
 * header and rows forward to the presenter, which fills the list through showExtraTypeItems and
 * reports the selection through deliverSelectedExtraTypes. The prior selection and launch pattern
 * come from the intent built by newIntent; the presenter saves its state into the Bundle and gets
 * it back in onCreate.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InputExtraTypeBinding
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypePresenter
import input.ExtraTypeAdapter

/**
 * その他の条件の選択画面。The checked conditions go back to the caller under "extra_type" with
 * RESULT_OK.
 */
class InputExtraTypeActivity : BaseActivity() {

    /** Who opened the screen: a shelf's filter or the new-shelf form. */
    enum class LaunchPattern { SHELF, NEW_SHELF }

    private lateinit var binding: InputExtraTypeBinding

    /**
     * Created lazily on first access, which is the adapter's creation in onCreate.
     */
    private val presenter by lazy {
        ExtraTypePresenter(this, MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl))
    }

    private val adapter by lazy { ExtraTypeAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputExtraTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle(R.string.input_extra_type_title)
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.onConfirmClicked() },
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // API 33 and later use the typed getter, earlier versions the deprecated one; either way
        // an absent extra becomes an empty list.
        val selected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(EXTRA_SELECTED, ExtraTypeItemViewModel::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableArrayListExtra(EXTRA_SELECTED)
        } ?: arrayListOf()
        // as? gives null for a missing or foreign value instead of throwing.
        @Suppress("DEPRECATION")
        val launchPattern = intent.getSerializableExtra(EXTRA_LAUNCH_PATTERN) as? LaunchPattern
        // savedInstanceState is null on first launch and carries the presenter's saved state after
        // recreation.
        presenter.onViewCreated(selected, launchPattern, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After super, so the presenter's entries go into the Bundle being saved.
        presenter.saveState(outState)
    }

    fun showExtraTypeItems(items: List<ExtraTypeItemViewModel>) {
        adapter.appendItems(items)
    }

    fun deliverSelectedExtraTypes(extraTypes: ArrayList<ExtraTypeItemViewModel>) {
        // Only sets the result; the screen stays open until it is finished elsewhere.
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT_EXTRA_TYPE, extraTypes))
    }

    /** The presenter names no screen id for this screen. */
    override fun getReferenceTag(): String = ""

    override fun getPageTag(): String = "InputExtraTypeActivity"

    companion object {
        private const val EXTRA_SELECTED = "extra_selected_extra_type"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val RESULT_EXTRA_TYPE = "extra_type"

        /**
         * The list is copied into an ArrayList because the intent extra needs that type.
         */
        fun newIntent(context: Context, extraTypeList: List<ExtraTypeItemViewModel>, launchPattern: LaunchPattern): Intent =
            Intent(context, InputExtraTypeActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_SELECTED, ArrayList(extraTypeList))
                .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
    }
}
