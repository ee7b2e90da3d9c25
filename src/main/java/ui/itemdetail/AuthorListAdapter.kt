/*
 * Shows author names as RecyclerView rows: setAuthors replaces the held names, and each row
 * inflates an AuthorContentBinding whose holder displays one name.
 */
package ui.itemdetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AuthorContentBinding

class AuthorListAdapter : RecyclerView.Adapter<AuthorViewHolder>() {

    val authors = mutableListOf<String>()

    fun setAuthors(list: List<String>) {
        authors.clear()
        authors.addAll(list)
        // The whole list may change in length and order, so every row is redrawn rather than
        // individual items.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return authors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AuthorContentBinding.inflate(inflater, parent, false)
        return AuthorViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AuthorViewHolder, position: Int) {
        if (authors.size >= position) {
            val author = authors[position]
            holder.bindAuthor(author)
        }
    }

}
