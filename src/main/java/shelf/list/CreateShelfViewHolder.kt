/*
 * Builds the list row that starts creating a new shelf. The binding's root view is wrapped in a
 * RadiusFrameLayout created in code, which gets full width and a bottom margin. The constructor
 * flag picks either the orange or the default look for the corners, text and plus sign. Click
 * handling is attached afterwards through bindPresenter, which asks the presenter whether a shelf
 * can be added, or through bindListener, which reports the click to an EditShelfClickListener.
 */
package shelf.list

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ShelfCreateButtonBinding
import app.ui.setOnSingleClickAction
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.RadiusFrameLayout
import com.lanretix.android.lismobookstore.scene.shelf.presenter.ShelfListPresenter
import shelf.edit.EditShelfClickListener

class CreateShelfViewHolder(
    val binding: ShelfCreateButtonBinding,
    parent: ViewGroup,
    isOrange: Boolean = false
) : RecyclerView.ViewHolder(RadiusFrameLayout(parent.context)) {

    init {
        val layoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Only the bottom margin is set, which spaces this button from whatever row
                // follows it.
                setMargins(
                    0,
                    0,
                    0,
                    parent.context.resources.getDimensionPixelSize(R.dimen.create_new_shelf_button_margin_bottom)
                )
            }
        itemView.layoutParams = layoutParams

        (itemView as RadiusFrameLayout).addView(binding.root)

        // The same style goes to the frame and the button, so their rounded corners line up.
        val cornerStyle = if (isOrange) RadiusFrameLayout.CornerStyle.TopBottomOrange else RadiusFrameLayout.CornerStyle.TopBottom

        (itemView as RadiusFrameLayout).setBackground(cornerStyle)
        binding.btnCreate.setBackground(cornerStyle)
        val textColor = if (isOrange) R.color.common_color_au_orange else R.color.common_main_text_color
        binding.textView.setTextColor(ContextCompat.getColor(parent.context, textColor))
        // The plus sign's two bars use the text colour as a plain background, so the sign always
        // matches the label.
        binding.plusHorizontal.setBackgroundResource(textColor)
        binding.plusVertical.setBackgroundResource(textColor)
    }

    fun bindPresenter(presenter: ShelfListPresenter) {
        itemView.setOnSingleClickAction { presenter.checkCanAddShelf() }
    }

    fun bindListener(listener: EditShelfClickListener) {
        itemView.setOnClickListener { view ->
            notifyClick(
                listener,
                view
            )
        }
    }

    private fun notifyClick(listener: EditShelfClickListener, view: View?) {
        listener.onCreateShelfClick()
    }
}
