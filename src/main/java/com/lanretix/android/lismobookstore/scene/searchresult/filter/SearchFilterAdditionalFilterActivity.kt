/*
 * Shows four checkboxes for extra search conditions, preloaded from an int array of ConditionFlag
 * ordinals in the launch intent, and returns the checked ones as a new ordinal array through
 * setResult when the header's submit action fires. Checkbox clicks and scrolling only send
 * analytics through statusEvents and never change the result. onCreate runs all setup between
 * targetActionHandler.cancel and restart. Callers build the launch intent with newIntent.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.search.analytics.SearchResultStatusEvents
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.HeaderView
import app.binding.SearchResultFilterAdditionalBinding
import app.model.SearchConditions.ConditionFlag
import app.monitor.TargetActionHandler
import app.ui.setOnSingleClickListener
import app.usecase.AnalyticsEvent
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
class SearchFilterAdditionalFilterActivity : BaseActivity()
{
	private lateinit var binding: SearchResultFilterAdditionalBinding
	private val statusEvents =
		SearchResultStatusEvents(RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)))
	private var scrollChangeListener: View.OnScrollChangeListener? = null
	override fun getPageTag(): String = "SearchFilterAdditionalFilterActivity"
	override fun getReferenceTag(): String = "1030210107"
	private val onCheckboxClickListener = View.OnClickListener { onCheckboxClick(it) }
	private val targetActionHandler = TargetActionHandler(MonitorPerformanceUseCase.Screen.SEARCH_FILTER_ADDITIONAL)

	private fun submitFilter()
	{
		// Each checked box adds one ordinal in a fixed order, so with complete and sale checked
		// the array is COMPLETED.ordinal then ON_SALE.ordinal, and with none checked it is empty.
		val conditions = mutableSetOf<Int>()

		if (binding.checkboxComplete.isChecked) conditions.add(ConditionFlag.COMPLETED.ordinal)
		if (binding.checkboxSample.isChecked) conditions.add(ConditionFlag.SAMPLE.ordinal)
		if (binding.checkboxNew.isChecked) conditions.add(ConditionFlag.NEWLY_ARRIVED.ordinal)
		if (binding.checkboxSale.isChecked) conditions.add(ConditionFlag.ON_SALE.ordinal)

		// Only this path sets RESULT_OK, while closeScreen finishes without a result, so the
		// caller then gets Android's default RESULT_CANCELED and no extra.
		setResult(Activity.RESULT_OK, Intent().apply {
			putExtra(EXTRA_RESULT_INT_ARRAY_EXTRA_CONDITION, conditions.toIntArray())
		})
		finish()
	}

	private fun closeScreen()
	{
		finish()
	}

	private fun onCheckboxClick(view: View)
	{
		// The click is matched by view id against each checkbox, and ids that match none of them
		// are ignored.
		when (view.id)
		{
			binding.checkboxComplete.id -> statusEvents.completeEvent()
			binding.checkboxSample.id -> statusEvents.trialEvent()
			binding.checkboxNew.id -> statusEvents.newEvent()
			binding.checkboxSale.id -> statusEvents.saleEvent()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		targetActionHandler.cancel()
		binding = SearchResultFilterAdditionalBinding.inflate(layoutInflater)
		setContentView(binding.root)
		// The first callback closes without a result and the second submits the checked
		// conditions.
		binding.headerView.setOnClickListener({
			closeScreen()
		}, {
			submitFilter()
		})

		// This is null when the extra is absent or newIntent got a null set, and the == true
		// checks then leave every box unchecked.
		val additionalConditions = intent.getIntArrayExtra(EXTRA_INT_ARRAY_EXTRA_CONDITION)
		binding.checkboxComplete.isChecked =
			additionalConditions?.contains(ConditionFlag.COMPLETED.ordinal) == true
		binding.checkboxSample.isChecked =
			additionalConditions?.contains(ConditionFlag.SAMPLE.ordinal) == true
		binding.checkboxNew.isChecked =
			additionalConditions?.contains(ConditionFlag.NEWLY_ARRIVED.ordinal) == true
		binding.checkboxSale.isChecked =
			additionalConditions?.contains(ConditionFlag.ON_SALE.ordinal) == true
		binding.checkboxComplete.setOnSingleClickListener(onCheckboxClickListener)
		binding.checkboxSample.setOnSingleClickListener(onCheckboxClickListener)
		binding.checkboxNew.setOnSingleClickListener(onCheckboxClickListener)
		binding.checkboxSale.setOnSingleClickListener(onCheckboxClickListener)

		// View.setOnScrollChangeListener exists only from API 23. The listener is created once and
		// reused, and a layout without scrollView skips it through the safe call.
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (scrollChangeListener == null)
			{
				scrollChangeListener = View.OnScrollChangeListener { _, _, _, _, _ ->
					statusEvents.scrollAdditionalEvent()
				}
			}
			binding.scrollView?.setOnScrollChangeListener(scrollChangeListener)
		}
		targetActionHandler.restart()
	}

	companion object
	{
		private const val EXTRA_INT_ARRAY_EXTRA_CONDITION = "extra_int_array_extra_condition"
		private const val EXTRA_RESULT_INT_ARRAY_EXTRA_CONDITION = "extra_result_int_array_extra_condition"

		fun newIntent(
			context: Context,
			extraCondition: Set<ConditionFlag>?
		): Intent = Intent(context, SearchFilterAdditionalFilterActivity::class.java).apply {
			// Flags travel as enum ordinals, so both ends depend on the same ConditionFlag order,
			// and a null set stores a null extra.
			putExtra(
				EXTRA_INT_ARRAY_EXTRA_CONDITION,
				extraCondition?.map { it.ordinal }?.toIntArray()
			)
		}
	}
}
