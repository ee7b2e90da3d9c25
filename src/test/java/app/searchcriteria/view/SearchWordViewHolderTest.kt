package app.searchcriteria.view

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import app.binding.SearchListWordBinding
import app.model.SearchCriteriaKind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A row of the search criteria input screen (a saved criterion or a past search): a tap on the
 * row searches again, a tap on its delete button asks to delete it, each reported with the list
 * and position the row was bound to.
 */
@RunWith(RobolectricTestRunner::class)
class SearchWordViewHolderTest {

    private val events = mutableListOf<String>()
    private val listener = object : SearchWordViewHolder.SearchWordListener {
        override fun onItemTapped(kind: SearchCriteriaKind, position: Int) {
            events += "tap $kind $position"
        }

        override fun onItemRemoved(kind: SearchCriteriaKind, position: Int) {
            events += "remove $kind $position"
        }
    }

    @Test
    fun tapSearchesAgainAndDeleteButtonAsksToDelete() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val binding = SearchListWordBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)
        val holder = SearchWordViewHolder(binding)
        holder.bindSearchWord("cat")
        holder.bindItemListener(listener, SearchCriteriaKind.SearchHistory, 2)
        holder.bindRemoveListener(listener, SearchCriteriaKind.SearchHistory, 2)

        holder.itemView.performClick()
        binding.deleteButtonContainer.performClick()

        assertEquals("cat", binding.textSearchWord.text.toString())
        assertEquals(listOf("tap SearchHistory 2", "remove SearchHistory 2"), events)
    }
}
