/*
 * Shows one suggested keyword and, on a tap, has the presenter write it over the word being
 * edited.
 */
package input

import androidx.recyclerview.widget.RecyclerView
import app.binding.SuggestKeywordItemBinding

public class KeywordViewHolder(
    public val binding: SuggestKeywordItemBinding,
    public val presenter: InputKeywordPresenter,
) : RecyclerView.ViewHolder(binding.root) {

    public fun bind(keyword: String) {
        binding.keywordText.text = keyword
        // Set again on each bind, so a recycled row always sends its current keyword.
        binding.keywordLayout.setOnClickListener {
            presenter.replaceSelectedKeyword(keyword)
        }
    }
}
