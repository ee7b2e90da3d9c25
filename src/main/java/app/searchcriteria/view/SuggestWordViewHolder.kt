/*
 * Binds one suggestion row: its text and a click listener that reports the position captured at
 * bind time.
 */
package app.searchcriteria.view

import app.binding.SearchSuggestBinding

class SuggestWordViewHolder(private val binding: SearchSuggestBinding) :
    SearchCriteriaViewHolder(binding.root) {
    interface SuggestWordListener {
        fun onSuggestSelected(position: Int)
    }

    fun bindSuggestWord(text: String) {
        binding.textSuggestWord.text = text
    }

    fun bindSuggestListener(listener: SuggestWordListener, position: Int) {
        itemView.setOnClickListener {
            listener.onSuggestSelected(position)
        }
    }
}
