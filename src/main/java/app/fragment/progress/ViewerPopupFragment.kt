/*
 * Shows a two-button popup over a reader screen and places it next to a selected point given
 * through arguments. onCreateView reads the highlight flag and coordinates, records the container
 * size, and waits for the first layout pass so the button window's measured size can feed
 * computePopupPosition. The result becomes the root view's padding. onViewCreated swaps the left
 * button's image for highlighted selections and passes both button choices, and the search menu
 * choice, on to ReaderJSActivity.
 */
package app.fragment.progress

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import timber.log.Timber

class ViewerPopupFragment : Fragment() {

    private var buttonWindow: View? = null
    private var popupView: View? = null
    private var activity: ReaderJSActivity? = null
    private var isHighlighted: Boolean = false
    private var xPosition = 0
    private var yPosition = 0
    private var containerWidth = 0
    private var containerHeight = 0
    private var buttonWidth = 0
    private var buttonHeight = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Timber.d("ViewerPopupWindowFragment onCreateView")
        val view = inflater.inflate(R.layout.viewer_popup_window, container, false)

        buttonWindow = view.findViewById<View>(R.id.button_window) as LinearLayout

        arguments?.let {
            val bundle = it
            isHighlighted = bundle.getBoolean("isHighlighted")
            Timber.d("bundle.getBoolean() isHighlighted=$isHighlighted")

            xPosition = bundle.getInt("xPosition")
            yPosition = bundle.getInt("yPosition")
        }

        // Read once at view creation; a container not yet laid out gives 0 for both.
        container?.let {
            containerWidth = container.width
            containerHeight = container.height
        }

        // The button window has no size until layout, so positioning waits for a global layout
        // pass; the listener removes itself after one run, so the padding is set once.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            buttonWidth = buttonWindow!!.width
            buttonHeight = buttonWindow!!.height

            val resultPosition: IntArray = computePopupPosition(
                containerWidth, xPosition, yPosition, buttonWidth, buttonHeight
            )
            view.setPadding(
                resultPosition[0], resultPosition[1], resultPosition[2], resultPosition[3]
            )

            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        popupView = view
        return view
    }

    override fun onDestroyView() {
        Timber.d("ViewerPopupWindowFragment onDestroyView")

        // Covers a view destroyed before any layout pass ran the listener.
        if (popupView != null && layoutListener != null) {
            popupView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("ViewerPopupWindowFragment onViewCreated")
        if (isHighlighted) {
            (view.findViewById<View>(R.id.left_button) as ImageButton).setImageResource(R.drawable.viewer_popup_bottun_highlight_delete_selector)
        }

        activity = if (getActivity() is ReaderJSActivity) {
            getActivity() as ReaderJSActivity
        } else {
            ReaderJSActivity()
        }

        view.findViewById<View>(R.id.left_button).setOnClickListener(
            View.OnClickListener { v -> //マーカー削除ボタン
                Timber.d("Click of LeftButton")
                activity!!.resultSelectedPopupItems(isHighlighted)
            })

        view.findViewById<View>(R.id.right_button).setOnClickListener(
            View.OnClickListener { v -> //検索選択ボタン
                Timber.d("Click of RightButton")
                val wrapper: Context = ContextThemeWrapper(activity, R.style.MenuStyle)
                val menu = PopupMenu(
                    wrapper,
                    view.findViewById<View>(R.id.right_button)
                )
                menu.inflate(R.menu.viewer_menu_search_select)
                menu.show()
                // Book search sends 1, browser search 2, and any other item 0; returning false
                // leaves the click unconsumed.
                menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                    var selectedItemId = 0

                    when (item.itemId) {
                        R.id.action_search_book -> {
                            Timber.d("onMenuItemClick action_search_book")
                            selectedItemId = 1
                        }

                        R.id.action_search_browser -> {
                            Timber.d("onMenuItemClick action_search_browser")
                            selectedItemId = 2
                        }
                    }
                    activity!!.resultSelectedPopupMenuItems(selectedItemId, isHighlighted)
                    false
                })
            })
    }

    /**
     * Returns left and top padding in slots 0 and 1, while slots 2 and 3 stay 0. The window is
     * centred on positionX, moved left when the shift test holds, and a negative x becomes 0. It
     * is placed two button heights below positionY when positionY is under three button heights,
     * and three above otherwise. Example with width 1000 and a 200x50 button: positionX 950 gives
     * a centred x of 850, then x = 950-(200-50) = 800. positionY 100 gives 200, and positionY 400
     * gives 250.
     */
    fun computePopupPosition(
        viewerWidth: Int,
        positionX: Int,
        positionY: Int,
        buttonWidth: Int,
        buttonHeight: Int,
    ): IntArray {
        val resultPosition = intArrayOf(0, 0, 0, 0)

        var x = positionX - buttonWidth / 2 // ボタンウィンドウを選択位置の横中央に合わせる
        // 選択位置とウィンドウ幅の関係によって 調整(はみ出し補正)

        if (filfit_parent(viewerWidth, positionX, buttonWidth)) {
            x = positionX - (buttonWidth - (viewerWidth - positionX))
        }
        if (x < 0) {
            x -= x
        }
        resultPosition[0] = x
        resultPosition[1] =
            if (positionY < 3 * buttonHeight) positionY + (3 * buttonHeight - buttonHeight) // 選択位置とボタンウィンドウ高さ関係の処理
            else positionY - 3 * buttonHeight


        Timber.d(
            "resultPosition[0]:%d resultPosition[1]:%d resultPosition[2]:%d resultPosition[3]:%d",
            resultPosition[0],
            resultPosition[1],
            resultPosition[2],
            resultPosition[3]
        )

        return resultPosition
    }

    companion object {
        /**
         * Tests the selection point plus a whole button width, not the centred edge; positionX 850
         * with a 200 button and width 1000 still shifts, to x 800.
         */
        private fun filfit_parent(
            containerWidth: Int, xPosition: Int, buttonWidth: Int,
        ): Boolean {
            return xPosition + buttonWidth > containerWidth
        }
    }
}
