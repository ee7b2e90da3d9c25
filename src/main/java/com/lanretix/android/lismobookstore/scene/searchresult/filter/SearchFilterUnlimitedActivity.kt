/*
 * Lets the user pick one keyword-match filter from three radio buttons and hands the choice back
 * to the calling screen as an activity result. The caller builds the launch intent with
 * createIntent, which stores the current value's ordinal. onCreate reads that ordinal back to
 * preselect a button, then attaches listeners so that each later radio change or scroll reports an
 * analytics event through the presenter. Confirming from the header calls submitResult, which maps
 * the checked button to an ordinal and finishes with RESULT_OK, while back or close finish with no
 * result set.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.filter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import app.binding.SearchFilterUnlimitedBinding
import app.model.SearchConditions
import app.model.SearchConditions.KeywordMatch
import app.monitor.TargetActionHandler
import app.search.analytics.UnlimitedFilterEvents
import app.usecase.AnalyticsEvent
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
class SearchFilterUnlimitedActivity : BaseActivity() {
    override fun getPageTag(): String = "SearchFilterUnlimitedActivity"
    override fun getReferenceTag(): String = "1030210185"
    companion object {
        /**
         * Intent key for the preselected value; onCreate reads the same string as a literal, so
         * the two must stay equal.
         */
        private const val EXTRA_INT_SELECTED_UNLIMITED = "extra_int_selected_unlimited"

        /**
         * A null filter leaves no int under the key, so onCreate falls back to the default and
         * checks the unspecified button.
         */
        fun createIntent(context: Context, unlimited: SearchConditions.KeywordMatch?): Intent =
            Intent(context, SearchFilterUnlimitedActivity::class.java)
                .putExtra(EXTRA_INT_SELECTED_UNLIMITED, unlimited?.ordinal)
    }

    private lateinit var binding: SearchFilterUnlimitedBinding
    private var verticalOnScrollListener: View.OnScrollChangeListener? = null

    private val tracker = TargetActionHandler(MonitorPerformanceUseCase.Screen.SEARCH_FILTER_UNLIMITED)

    private val presenter = UnlimitedFilterEvents(
        RecyclerScrollTracker(
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
        )
    )

    private val checkedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        onCheckedChanged(group, checkedId)
    }

    private fun submitResult() {
        // Anything other than the two known buttons, including the unspecified button or no
        // selection (-1), becomes UNSPECIFIED.
        val selectedList = when (binding.radioGroup.checkedRadioButtonId) {
            R.id.radio_unlimited_only -> KeywordMatch.UNLIMITED_ONLY
            R.id.radio_contains -> KeywordMatch.CONTAINS
            else -> KeywordMatch.UNSPECIFIED
        }
        // The caller gets the enum ordinal under this key; for example, choosing radio_contains
        // returns KeywordMatch.CONTAINS.ordinal.
        val resultIntent = Intent().putExtra("extra_result_int_selected_unlimited", selectedList.ordinal)
        // RESULT_OK is set only here; the other exit paths leave Android's default
        // RESULT_CANCELED.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun onCheckedChanged(group: RadioGroup, id: Int) {
        // Fires one analytics event per change; the preselection in onCreate happens before this
        // listener is attached, so it reports nothing.
        when (id) {
            R.id.radio_unlimited_only -> presenter.allUnlimitedEvent()
            R.id.radio_contains -> presenter.containsEvent()
            else -> presenter.unlimitedNotSpecifiedEvent()
        }
    }

    /**
     * Ignores every scroll position and reports one scroll event for each callback.
     */
    private fun onScrollChanged(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        presenter.scrollUnlimitedEvent()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker.cancel()
        binding = SearchFilterUnlimitedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The first handler closes without a result; the second confirms through submitResult.
        binding.headerView.setOnClickListener({ closeScreen() }, { submitResult() })

        // Reads the key that createIntent writes; a missing or non-int extra yields UNSPECIFIED's
        // ordinal.
        val selectedInt = intent.getIntExtra("extra_int_selected_unlimited", KeywordMatch.UNSPECIFIED.ordinal)
        // Matching by ordinal with firstOrNull turns an out-of-range value such as 99 into null,
        // which selects the unspecified button below instead of throwing.
        val selectedOrdinal = KeywordMatch.values().firstOrNull { it.ordinal == selectedInt }
        when (selectedOrdinal) {
            KeywordMatch.CONTAINS -> binding.radioContains.isChecked = true
            KeywordMatch.UNLIMITED_ONLY -> binding.radioUnlimitedOnly.isChecked = true
            else -> binding.radioUnspecified.isChecked = true
        }
        // Attached only after the preselection, so setting isChecked above does not fire an
        // analytics event.
        binding.radioGroup.setOnCheckedChangeListener(checkedChangeListener)
        // View.setOnScrollChangeListener exists only from API 23, so older devices send no scroll
        // events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (verticalOnScrollListener == null) {
                verticalOnScrollListener =
                    View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                        onScrollChanged(
                            v,
                            scrollX,
                            scrollY,
                            oldScrollX,
                            oldScrollY
                        )
                    }
            }
            // With the safe call, nothing is attached when the binding has no scrollView.
            binding.scrollView?.setOnScrollChangeListener(verticalOnScrollListener)
        }
        tracker.restart()
    }

    private fun closeScreen(){
        finish()
    }

    /**
     * Back goes through closeScreen and never calls setResult, so the caller receives a cancelled
     * result.
     */
    override fun onBackPressed() {
        closeScreen()
    }

}
