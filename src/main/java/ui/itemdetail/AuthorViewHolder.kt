/*
 * Holds one inflated author row and puts a single name into its text view.
 */
package ui.itemdetail

import androidx.recyclerview.widget.RecyclerView
import app.binding.AuthorContentBinding

class AuthorViewHolder(val binding: AuthorContentBinding)
    : RecyclerView.ViewHolder(binding.root) {

        fun bindAuthor(author: String) {
            binding.authorText.text = author
        }
}
