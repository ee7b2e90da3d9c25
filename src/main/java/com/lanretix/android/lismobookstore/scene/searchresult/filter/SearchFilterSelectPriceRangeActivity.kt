/*
 * Lets the user pick a price-range filter for search results, either from fixed radio options or
 * by typing lower and upper bounds, and returns the choice to the caller as a
 * SearchConditions.CriteriaType. The caller builds the launch Intent with createIntent, and
 * onCreate reads that extra back to check the matching radio button before it attaches the
 * radio-group and focus listeners. Each later radio change enables or disables the manual inputs
 * and reports one event through presenter. The header's next button runs returnPriceRange, which
 * maps the checked radio to a criteria value and either shows an error dialog for rejected manual
 * bounds or sets RESULT_OK and finishes.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import androidx.annotation.IdRes
import app.search.analytics.PriceFilterEvents
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.binding.SearchResultFilterPriceRangeBinding
import app.dialog.DialogAction
import app.model.SearchConditions
import app.monitor.TargetActionHandler
import app.ui.ActivityExecutionHandler
import app.usecase.AnalyticsEvent
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
/**
 * 検索結果絞り込み価格帯選択画面
 */
class SearchFilterSelectPriceRangeActivity : BaseActivity(),
    RadioGroup.OnCheckedChangeListener,
    DialogComponent.ButtonActionListener {
    companion object {
        /**
         * Key shared by createIntent and onCreate for the incoming filter; the result goes back
         * under a different key in returnPriceRange.
         */
        private const val EXTRA_SERIALIZABLE_PRICE_RANGE =
            "extra_serializable_price_range"

        /**
         * 当画面の起動Intent作成
         *
         * @param context コンテキスト
         * @param priceRange 現在の絞り込み条件
         *
         * @return Intent
         */
        fun createIntent(
            context: Context,
            priceRange: SearchConditions.CriteriaType
        ): Intent {
            return Intent(
                context,
                SearchFilterSelectPriceRangeActivity::class.java
            ).apply {
                // The CriteriaType travels as a Serializable extra, which is why onCreate reads it
                // with getSerializableExtra.
                putExtra(EXTRA_SERIALIZABLE_PRICE_RANGE, priceRange)
            }
        }
    }

    /**
     * Assigned in onCreate; focusListener reads it only when a focus change fires, which can
     * happen only after onCreate has installed the listener.
     */
    private lateinit var binding: SearchResultFilterPriceRangeBinding
    /**
     * Given this activity in onCreate, cleared in onDestroy, paused and resumed with the activity,
     * and also handed to the error dialog in showPriceError.
     */
    private val lifecycleTracker = ActivityExecutionHandler()

    /**
     * onCreate calls cancel on this before building the screen and restart after the initial state
     * and listeners are set.
     */
    private val screenTracker = TargetActionHandler(
        MonitorPerformanceUseCase.Screen.SEARCH_FILTER_PRICE
    )

    /** プレゼンター */
    private val presenter: PriceFilterEvents =
        PriceFilterEvents(
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )

    /**
     * 下限価格・上限価格フィールドフォーカス監視用
     * フォーカス取得時、もう一方のフィールドが入力済みであればトラッキング送信する
     */
    private val focusListener = View.OnFocusChangeListener { view, hasFocus: Boolean ->
        if (hasFocus) {
            // Runs only when a field gains focus; losing focus sends nothing.
            when (view.id) {
                binding.editTextLowerValue.id -> {
                    // 下限にフォーカスが移り、上限が入力済みの場合
                    if (binding.editTextUpperValue.text.isNotEmpty()) {
                        // Example: the user types 500 as the upper bound, then taps the lower
                        // field, so maxPriceEvent is sent for the bound that is already filled.
                        presenter.maxPriceEvent()
                    }
                }

                binding.editTextUpperValue.id -> {
                    // 上限にフォーカスが移り、下限が入力済みの場合
                    if (binding.editTextLowerValue.text.isNotEmpty()) {
                        presenter.minPriceEvent()
                    }
                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenTracker.cancel()

        binding = SearchResultFilterPriceRangeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back finishes without calling setResult, so the caller sees the default cancelled
        // result; next builds and returns the filter.
        binding.headerView.setOnClickListener(
            onBackClicked = { finishActivity() },
            onNextClicked = { returnPriceRange() }
        )
        lifecycleTracker.setActivity(this)

        // 現在の絞り込み条件を受け取る
        @Suppress("DEPRECATION")
        val initPriceRange =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later use the typed overload; older versions use the untyped call
                // with a safe cast, so an extra of another type becomes null and lands in the null
                // branch below.
                intent.getSerializableExtra(
                    EXTRA_SERIALIZABLE_PRICE_RANGE,
                    SearchConditions.CriteriaType::class.java
                )
            } else {
                intent.getSerializableExtra(EXTRA_SERIALIZABLE_PRICE_RANGE)
                        as? SearchConditions.CriteriaType
            }

        when {
            initPriceRange == null -> {
                // 必須パラメータがない場合は未指定とみなす
                binding.radioUnspecified.isChecked = true
            }

            initPriceRange is SearchConditions.CriteriaType.FilterOptionNone -> {
                binding.radioUnspecified.isChecked = true
            }

            initPriceRange is SearchConditions.CriteriaType.FreePriceRange -> {
                binding.radioFree.isChecked = true
            }

            // Preset radios are matched only by the exact min and max pairs that returnPriceRange
            // builds for them. Example: min 50 and max 200 match none, so the manual radio is
            // checked and the fields show "50" and "200"; a null bound shows as empty text.
            initPriceRange is SearchConditions.CriteriaType.BoundedPriceRange ->
                when {
                    initPriceRange.min == 1 && initPriceRange.max == 100 -> {
                        binding.radio100OrLess.isChecked = true
                    }

                    initPriceRange.min == 101 && initPriceRange.max == 300 -> {
                        binding.radio300OrLess.isChecked = true
                    }

                    initPriceRange.min == 301 && initPriceRange.max == 600 -> {
                        binding.radio600OrLess.isChecked = true
                    }

                    initPriceRange.min == 601 && initPriceRange.max == 1000 -> {
                        binding.radio1000OrLess.isChecked = true
                    }

                    initPriceRange.min == 1001 && initPriceRange.max == null -> {
                        binding.radio1001OrMore.isChecked = true
                    }

                    else -> {
                        // These isChecked changes happen before the listener is attached below, so
                        // onCheckedChanged does not run for the initial value and no selection
                        // event is sent.
                        binding.radioManualLimit.isChecked = true
                        binding.editTextLowerValue.text =
                            SpannableStringBuilder(
                                initPriceRange.min?.toString() ?: ""
                            )
                        binding.editTextUpperValue.text =
                            SpannableStringBuilder(
                                initPriceRange.max?.toString() ?: ""
                            )
                        binding.accordionView.setVisibility(View.VISIBLE)
                    }
                }
        }

        // Attached only after the initial state is restored, so only user changes from here on
        // reach onCheckedChanged.
        binding.radioGroup.setOnCheckedChangeListener(this@SearchFilterSelectPriceRangeActivity)
        screenTracker.restart()

        // 描画後にスクロールViewを登録する
        binding.root.post { addScrollViewListener(binding.scrollView) }
        binding.editTextLowerValue.onFocusChangeListener = focusListener
        binding.editTextUpperValue.onFocusChangeListener = focusListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the activity reference that onCreate gave to lifecycleTracker.
        lifecycleTracker.setActivity(null)
    }

    /**
     * ライフサイクル: onPause時
     */
    override fun onPause() {
        super.onPause()
        lifecycleTracker.pause()
    }

    /**
     * ライフサイクル: onResume時
     */
    override fun onResume() {
        super.onResume()
        lifecycleTracker.resume()
    }

    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        // Manual entry: enable the fields, focus the lower one, open the keyboard and show the
        // accordion. Leaving manual only disables the fields; their text and the accordion stay as
        // they are.
        if (checkedId == binding.radioManualLimit.id) {
            setInputsEnabled(true)
            binding.editTextLowerValue.requestFocus()
            inputMethodManager.showSoftInput(binding.editTextLowerValue, 0)
            binding.accordionView.visibility = View.VISIBLE
        } else {
            // ソフトキーボードを閉じる
            radioGroup?.findViewById<View>(checkedId)?.also {
                inputMethodManager.hideSoftInputFromWindow(
                    it.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            setInputsEnabled(false)
        }

        // The selection event is reported after the input state has been updated.
        onPriceOptionSelected(checkedId)
    }

    override fun getPageTag(): String = "SearchFilterSelectPriceRangeActivity"

    override fun getReferenceTag(): String = "1030210093"

    /**
     * 価格帯指定オプション選択ハンドラ
     *
     * @param id 選択したオプションの識別ID
     */
    private fun onPriceOptionSelected(@IdRes id: Int) {
        // An id that matches none of these branches sends no event.
        when (id) {
            binding.radioUnspecified.id -> presenter.notSpecifiedEvent()
            binding.radioFree.id -> presenter.freeEvent()
            binding.radio100OrLess.id -> presenter.underOneHundredEvent()
            binding.radio300OrLess.id -> presenter.underThreeHundredEvent()
            binding.radio600OrLess.id -> presenter.underSixHundredEvent()
            binding.radio1000OrLess.id -> presenter.underOneThousandEvent()
            binding.radio1001OrMore.id -> presenter.overThousandEvent()
            binding.radioManualLimit.id -> presenter.inputPriceManualEvent()
        }
    }

    /**
     * 価格指定テキストフィールドの有効化
     *
     * @param enabled 有効・非有効フラグ
     */
    private fun setInputsEnabled(enabled: Boolean) {
        // The labels are disabled together with the edit texts so that the whole manual block
        // changes state as one.
        binding.accordionView.isEnabled = enabled
        binding.textLower.isEnabled = enabled
        binding.editTextLowerValue.isEnabled = enabled
        binding.textLowerPrice.isEnabled = enabled
        binding.textUpper.isEnabled = enabled
        binding.editTextUpperValue.isEnabled = enabled
        binding.textUpperPrice.isEnabled = enabled
    }

    /**
     * 価格指定エラーダイアログ表示
     */
    private fun showPriceError() {
        // The dialog uses the same reference tag that getReferenceTag returns for this screen.
        with(
            DialogComponent.newInstance(
                "C0021",
                referenceTag = getReferenceTag(),
                className = "SearchFilterSelectPriceRangeActivity",
                methodName = "showErrorDialog",
                lineNumber = 186
            )
        ) {
            showWithHandler(null, lifecycleTracker)
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isSetting: Boolean,
        dialogId: Int,
        code: DialogAction?,
        bundle: Bundle?
    ) {
        // Only a click from the dialog with this exact id clears the upper field; clicks from any
        // other dialog are ignored.
        if (63353602 == dialogId) {
            // 上限価格の入力をクリアする
            binding.editTextUpperValue.setText("")
        }
    }

    /**
     * 当画面の終了処理
     */
    private fun finishActivity() {
        finish()
    }

    /**
     * 画面の終了処理
     * また、絞り込み条件を呼び出し元Activityに返す
     */
    private fun returnPriceRange() {
        // checkedRadioButtonId is -1 when no radio is checked, and that case is treated the same
        // as unspecified.
        val priceFilter = when (binding.radioGroup.checkedRadioButtonId) {
            -1, binding.radioUnspecified.id -> {
                SearchConditions.CriteriaType.FilterOptionNone
            }
            binding.radioFree.id -> {
                SearchConditions.CriteriaType.FreePriceRange
            }
            binding.radio100OrLess.id -> {
                SearchConditions.CriteriaType.BoundedPriceRange(
                    min = 1,
                    max = 100
                )
            }
            binding.radio300OrLess.id -> {
                SearchConditions.CriteriaType.BoundedPriceRange(
                    min = 101,
                    max = 300
                )
            }
            binding.radio600OrLess.id -> {
                SearchConditions.CriteriaType.BoundedPriceRange(
                    min = 301,
                    max = 600
                )
            }
            binding.radio1000OrLess.id -> {
                SearchConditions.CriteriaType.BoundedPriceRange(
                    min = 601,
                    max = 1000
                )
            }
            binding.radio1001OrMore.id -> {
                SearchConditions.CriteriaType.BoundedPriceRange(
                    min = 1001,
                    max = null
                )
            }
            binding.radioManualLimit.id -> {
                // 数値に変換できない入力はnullとして扱い、
                // 下限・上限の検証はBoundedPriceRange内で行う。
                val minText = binding.editTextLowerValue.text.toString()
                val maxText = binding.editTextUpperValue.text.toString()

                // Text is read even when the fields are disabled, but only this branch uses it.
                if (minText.isEmpty() && maxText.isEmpty()) {
                    // どちらも未入力の場合未指定として扱う
                    SearchConditions.CriteriaType.FilterOptionNone
                } else {
                    // An empty or non-numeric entry, or a number outside Int range, throws
                    // NumberFormatException and becomes null. Example: lower empty and upper "500"
                    // gives BoundedPriceRange(min = null, max = 500).
                    val min = try {
                        minText.toInt()
                    } catch (e: NumberFormatException) {
                        null
                    }
                    val max = try {
                        maxText.toInt()
                    } catch (e: NumberFormatException) {
                        null
                    }
                    // If the constructor rejects the pair, the error dialog is shown and the
                    // method returns without setResult or finish, so the user stays on this screen
                    // to correct the input.
                    try {
                        SearchConditions.CriteriaType.BoundedPriceRange(
                            min = min,
                            max = max
                        )
                    } catch (e: IllegalArgumentException) {
                        // minとmax間のバリデーション
                        showPriceError()
                        return
                    }
                }
            }
            else -> {
                // Fallback for any unlisted radio id, which returns no filter.
                SearchConditions.CriteriaType.FilterOptionNone
            }
        }

        val intent = Intent()
        intent.putExtra(
            "extra_result_serializable_price_range",
            priceFilter
        )
        // RESULT_OK is set only on this path; back and the error return never reach it.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
