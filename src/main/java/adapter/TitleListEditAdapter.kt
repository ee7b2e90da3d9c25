/*
 * Adapts the presenter to RecyclerView's call order: the count bounds the positions, each
 * position's view type picks the holder the presenter creates, and binding then fills that holder.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.titlelistedit.presenter.TitleListEditPresenter

/**
 * 作品一覧編集のリスト。Every callback goes to the presenter, which owns the rows, their view
 * types, creation and binding.
 */
class TitleListEditAdapter(private val presenter: TitleListEditPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = presenter.getItemCount()

    /**
     * The type returned here comes back as viewType in onCreateViewHolder, so the presenter must
     * create a holder for every type it returns.
     */
    override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        presenter.onCreateViewHolder(parent, viewType)

    /**
     * The holder may be recycled from another position of the same type, so binding must reset
     * every view it shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        presenter.onBindViewHolder(holder, position)
}
