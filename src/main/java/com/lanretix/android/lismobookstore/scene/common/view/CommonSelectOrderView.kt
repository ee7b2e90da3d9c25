/*
 * Shows a bottom sheet listing sort orders and returns the one the user picks. newInstance packs a
 * request key, the current position and a screen type into the fragment arguments. onViewCreated
 * reads them back and passes them to OrderPresenter.initialize. Each row click goes to
 * presenter.selectOrder with the row's index. sendOrderResult posts a position back to the caller
 * through the Fragment Result API under the request key. The view methods reach the layout through
 * a nullable binding, so they do nothing while no binding is set.
 */
package com.lanretix.android.lismobookstore.scene.common.view

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResult
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import app.binding.ViewSelectOrderBinding
import order.OrderPresenter
import order.OrderViewScreenType
import app.usecase.MonitorPerformanceUseCase
/**
 * 並び順選択のBottomSheetを表すFragment.
 *
 */
class CommonSelectOrderView : BaseBottomSheetDialogFragment() {
    /**
     * The first three keys name the fragment arguments. EXTRA_NEW_ORDER_POSITION is the
     * result-bundle key, and a listener must read that same string to get the chosen position.
     */
    companion object Factory {
        private const val EXTRA_REQUEST_KEY = "extra_request_key"

        private const val EXTRA_NOW_SELECT_ORDER_POSITION = "extra_now_select_order_position"

        private const val EXTRA_VIEW_SCREEN_TYPE = "extra_view_screen_type"

        private const val EXTRA_NEW_ORDER_POSITION = "result_new_order_position"

        /**
         * インスタンスを生成する.
         *
         * @param requestKey リクエストを識別するキー
         * @param viewScreenType 表示画面種別
         * @param nowOrderNumber 現在選択されている順番の番号
         * @return インスタンス
         */
        fun newInstance(
            requestKey: String,
            viewScreenType: OrderViewScreenType,
            nowOrderNumber: Int
        ): CommonSelectOrderView =
            CommonSelectOrderView().apply {
                // The screen type is stored as its Int value and turned back into an
                // OrderViewScreenType by fromInt in onViewCreated.
                this.arguments = Bundle().apply {
                    this.putString(EXTRA_REQUEST_KEY, requestKey)
                    this.putInt(EXTRA_NOW_SELECT_ORDER_POSITION, nowOrderNumber)
                    this.putInt(EXTRA_VIEW_SCREEN_TYPE, viewScreenType.value)
                }
            }
    }

    /**
     * Created lazily on first access and given this fragment as its view.
     */
    private val presenter: OrderPresenter by lazy {
        OrderPresenter(this, MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl))
    }

    /**
     * Assigned in onCreateView; it stays null before then.
     */
    private var binding: ViewSelectOrderBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = ViewSelectOrderBinding.inflate(inflater, container, false)
        this.binding = view
        return view.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to an empty request key and to 0 for both integers.
        val requestKey = arguments?.getString(
            EXTRA_REQUEST_KEY
        ).orEmpty()
        val nowOrderNumber = arguments?.getInt(
            EXTRA_NOW_SELECT_ORDER_POSITION,
            0
        ) ?: 0
        val orderViewScreenType = OrderViewScreenType.fromInt(
            arguments?.getInt(
                EXTRA_VIEW_SCREEN_TYPE,
                0
            ) ?: 0
        )

        // Runs after onCreateView has assigned binding, so any of this fragment's view methods
        // called during initialization can reach the layout.
        presenter.initialize(requestKey, nowOrderNumber, orderViewScreenType)
    }

    /**
     * 並び順選択用のViewを先頭から順番に追加する.
     * @param selectPos 選択されていた位置
     * @param displayNameList Viewに表示する順番のタイトル
     * @param isDivider Divider（境目）があるか否か
     */
    fun addOrderViews(selectPos: Int, displayNameList: List<String>, isDivider: Boolean) {
        // Rows are appended in list order, and only the row whose index equals selectPos is marked
        // selected. With three titles and selectPos 1, the second row is selected; a selectPos
        // outside 0..2 selects none.
        displayNameList.withIndex().forEach { (index, viewTitle) ->
            this.binding?.orderView?.addView(
                OrderView(
                    requireContext(),
                    viewTitle,
                    selected = index == selectPos,
                ).apply {
                    // Each listener captures its own row index, so a tap on the third row calls
                    // selectOrder(2).
                    setOnClickListener {
                        presenter.selectOrder(index)
                    }
                }
            )
            // When enabled, a divider follows every row, including the last.
            if (isDivider) {
                // The divider copies the layout params and background of the layout's R.id.border
                // view. If that view is not found, both are null.
                val divider = View(requireContext()).apply {
                    this.layoutParams = binding?.root?.findViewById<View>(R.id.border)?.layoutParams
                    this.background = binding?.root?.findViewById<View>(R.id.border)?.background
                }
                this.binding?.orderView?.addView(divider)
            }
        }
    }

    /**
     * リクエストキーが同じ呼び出し元のRequestListenerに対して、
     * ユーザーが並び替えを選択が選択された順番の結果を渡す.
     *
     * @param requestKey リクエストキー
     * @param orderPosition 選択された並び替え順位
     */
    fun sendOrderResult(
        requestKey: String,
        orderPosition: Int
    ) {
        // The result bundle holds only the chosen position.
        val bundle = Bundle()
        bundle.putInt(
            EXTRA_NEW_ORDER_POSITION,
            orderPosition
        )
        // Delivered to the listener registered with the same requestKey.
        setFragmentResult(requestKey, bundle)
    }

    /**
     * ハーフモーダルのタイトルを設定する.
     *
     * @param title タイトル
     */
    fun setHalfModalTitle(title: String) {
        // Does nothing while binding is null.
        binding?.titleView?.setTitle(title)
    }

    /**
     * 選択オーダー用のView.
     */
    class OrderView : AppCompatTextView {

        constructor(context: Context) : super(context)

        /**
         * Builds one full-width row with centered, bold 16dp text. Its text color comes from a
         * color state list and its background from a drawable.
         */
        constructor(context: Context, text: String, selected: Boolean) : this(context) {
            setText(text)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
            setTextColor(ContextCompat.getColorStateList(context, R.color.view_order_text_color))
            setTypeface(Typeface.DEFAULT_BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            background = ContextCompat.getDrawable(context, R.drawable.view_order_background)
            val dimenPx = resources.getDimensionPixelSize(R.dimen.select_order_view_padding_side)
            // These margins are applied to the LinearLayout.LayoutParams set above. The cast
            // succeeds because that class extends MarginLayoutParams.
            val marginDimenPx = resources.getDimensionPixelSize(R.dimen.select_order_view_item_margin)
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(dimenPx, marginDimenPx, dimenPx, marginDimenPx)
            gravity = Gravity.CENTER
            // The selected state drives both the color state list and the background drawable.
            isSelected = selected
            val paddingDimenPx = resources.getDimensionPixelSize(R.dimen.order_view_item_padding)
            setPadding(paddingDimenPx, paddingDimenPx, paddingDimenPx, paddingDimenPx)
        }
    }

    override fun getScreenName(): String = "CommonSelectOrderView"

    override fun getEventScreenId(): String = getDefaultScreenId()

    /**
     * Delegates to the presenter, which creates it if nothing has accessed it yet.
     */
    override fun getScreenId(): String = presenter.getScreenId()
}
