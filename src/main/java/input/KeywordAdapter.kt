/*
 * Shows suggested keywords in a RecyclerView list. Each row is bound by a KeywordViewHolder, which
 * sends taps back to the same InputKeywordPresenter. setKeywords replaces the whole list and
 * redraws every row.
 */
package input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SuggestKeywordItemBinding

public class KeywordAdapter(private val presenter: InputKeywordPresenter) : RecyclerView.Adapter<KeywordViewHolder>() {
    private val keywords: MutableList<String> = mutableListOf()

    public fun setKeywords(keywordList: List<String>) {
        // The adapter keeps its own copy, so later changes to the caller's list show only after
        // the next call.
        keywords.clear()
        keywords.addAll(keywordList)
        notifyDataSetChanged()
    }

    public override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
        val keyword = keywords[position]
        holder.bind(keyword)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder {
        val binding = SuggestKeywordItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return KeywordViewHolder(binding, presenter)
    }

    public override fun getItemCount(): Int {
        return keywords.size
    }
}
