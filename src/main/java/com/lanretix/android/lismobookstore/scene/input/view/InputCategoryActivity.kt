/*
 * Shows the categories as a checkable list and hands the checked ones back as a result. The
 * activity only wires views and forwards taps to the presenter, which loads categories through the
 * use case and calls back into showCategories and setResultCategories. The starting selection,
 * launch pattern and safe-search flag come from the intent built by newIntent, and the presenter's
 * own state goes into the Bundle on save and comes back in onCreate.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InputCategoryBinding
import app.usecase.AnalyticsEvent
import app.usecase.DisplayInputCategoryUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import input.CategoryAdapter
import input.InputCategoryPresenter

/**
 * ジャンルの選択画面。The checked categories go back to the caller under "category" with
 * RESULT_OK.
 */
class InputCategoryActivity : BaseActivity() {

    /** Who opened the screen: a shelf's filter, the new-shelf form or the store search. */
    enum class LaunchPattern { SHELF, NEW_SHELF, SEARCH }

    /**
     * Assigned in onCreate before anything else uses it; onDestroy reads it again to remove the
     * scroll listener.
     */
    private lateinit var binding: InputCategoryBinding

    /**
     * Built on first access, which is the adapter's creation in onCreate; the header lambdas only
     * reach it when tapped.
     */
    private val presenter by lazy {
        InputCategoryPresenter(
            this,
            DisplayInputCategoryUseCase(CategoryRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
        )
    }

    /**
     * The adapter is given the presenter to call back into.
     */
    private val adapter by lazy { CategoryAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle(R.string.input_category_title)
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.confirmSelection() },
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Paired with the removal in onDestroy.
        presenter.registerScrollListener(binding.recyclerView)

        // From API 33 the typed getter is used; older versions fall back to the deprecated one,
        // and a missing extra gives an empty list.
        val selected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(EXTRA_SELECTED, CategoryItemViewModel::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableArrayListExtra(EXTRA_SELECTED)
        } ?: arrayListOf()
        // The as? cast yields null when the extra is missing or of another type, so the presenter
        // may get a null launch pattern.
        @Suppress("DEPRECATION")
        val launchPattern = intent.getSerializableExtra(EXTRA_LAUNCH_PATTERN) as? LaunchPattern
        // savedInstanceState is null on a fresh start and holds what saveState wrote after
        // recreation.
        presenter.bindCategories(selected, intent.getBooleanExtra(EXTRA_SAFE_SEARCH, false), savedInstanceState, launchPattern)
    }

    override fun onDestroy() {
        presenter.removeScrollListener(binding.recyclerView)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super so the presenter's entries join the Bundle the system keeps.
        presenter.saveState(outState)
    }

    fun showCategories(categories: List<CategoryItemViewModel>) {
        adapter.appendItems(categories)
    }

    fun setResultCategories(categories: ArrayList<CategoryItemViewModel>) {
        // Sets the result only; closing the screen is left to the caller of this method.
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT_CATEGORY, categories))
    }

    /**
     * Reports the presenter's screen id as the reference tag.
     */
    override fun getReferenceTag(): String = presenter.screenId

    override fun getPageTag(): String = "InputCategoryActivity"

    companion object {
        /**
         * Keys for the intent extras; RESULT_CATEGORY is the key the result list is stored under.
         */
        private const val EXTRA_SELECTED = "extra_selected_category"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val EXTRA_SAFE_SEARCH = "extra_safe_search"
        private const val RESULT_CATEGORY = "category"

        /** safeSearch leaves out the categories left out of safe search. */
        fun newIntent(
            context: Context,
            categoryList: List<CategoryItemViewModel>,
            launchPattern: LaunchPattern,
            safeSearch: Boolean = false,
        ): Intent = Intent(context, InputCategoryActivity::class.java)
            .putParcelableArrayListExtra(EXTRA_SELECTED, ArrayList(categoryList))
            .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
            .putExtra(EXTRA_SAFE_SEARCH, safeSearch)
    }
}
