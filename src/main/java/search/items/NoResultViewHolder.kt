/*
 * Fills a no-result row in the search list with an icon and a message, both chosen once, at
 * construction, from the row type. Only the four description types below are accepted. Any other
 * type throws IllegalStateException, so the adapter must create this holder only for those rows.
 */
package search.items

import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchResultDescriptionBinding
import com.lanretix.android.lismobookstore.R
import scene.search.model.SearchResultItemType

class NoResultViewHolder(
    val binding: SearchResultDescriptionBinding,
    viewType: SearchResultItemType
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // The no-network icon is the default, and only DESCRIPTION_NO_STORE_RESULT replaces it,
        // with the no-search-result icon.
        var iconResource = R.drawable.no_network

        // viewType によりメッセージリソースを設定
        val messageResource = when(viewType) {
            SearchResultItemType.DESCRIPTION_NO_STORE_RESULT -> {
                iconResource = R.drawable.no_search_result
                R.string.search_result_description_message_not_exist
            }
            SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT -> R.string.search_result_description_message_no_network
            SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT -> R.string.search_result_description_message_no_network_not_exist
            SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT -> R.string.search_result_description_message_not_login_no_network

            else -> throw IllegalStateException(
                "invalid itemViewType: ${viewType.name}(${viewType.viewType})"
            )
        }

        // The string is resolved through the item view's context, since a view holder has no
        // context of its own.
        val context = itemView.context
        binding.imageIcon.setImageResource(iconResource)
        binding.textMessage.text = context.resources.getString(messageResource)
    }
}
