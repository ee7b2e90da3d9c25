/*
 * Forwards every RecyclerView adapter callback to WellaLioPresenter, so the row count, view types,
 * holder creation and binding all come from the presenter. The value adjustPosition returns for a
 * position is used as the view type, and RecyclerView passes that same value back to
 * createViewHolder as viewType. Binds that carry payloads go to a separate presenter method, so
 * rows can be partly updated.
 */
package wellaLio

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.recommend2.WellaLioPresenter

class RecommendAdapter(
    private val presenter: WellaLioPresenter,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = presenter.getRowCount()

    override fun getItemViewType(position: Int): Int =
        presenter.adjustPosition(position = position)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = presenter.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }

    // payload 対応
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means RecyclerView wants a full rebind, so both overloads reach
        // bindViewHolder.
        if (payloads.isEmpty()) {
            // 通常のフルバインド
            presenter.bindViewHolder(holder, position)
        } else {
            // payload による部分バインド
            presenter.bindViewHolderPayloads(holder, position, payloads)
        }
    }
}
