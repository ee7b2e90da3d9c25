/*
 * Checks which message the search result description row shows for each reason a search has no
 * titles to list. messageFor inflates the row's binding, builds a NoResultViewHolder over it with
 * an item type, and then reads the message text from the binding, so the text must already be set
 * once the holder is constructed. Each description type must give its fixed English message, and
 * ITEM must fail with IllegalStateException.
 */
package search.items

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import app.binding.SearchResultDescriptionBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scene.search.model.SearchResultItemType

/**
 * The row a search result list shows instead of titles: why nothing is listed.
 */
@RunWith(RobolectricTestRunner::class)
class NoResultViewHolderTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun messageFor(type: SearchResultItemType): String {
        // The FrameLayout parent lets the row's layout params be resolved, and false keeps the row
        // from being attached to that parent.
        val binding = SearchResultDescriptionBinding.inflate(LayoutInflater.from(context), FrameLayout(context), false)
        // The holder itself is discarded, and only what it writes into the binding is checked.
        NoResultViewHolder(binding, type)
        return binding.textMessage.text.toString()
    }

    @Test
    fun eachReasonHasItsMessage() {
        assertEquals("No matching books.", messageFor(SearchResultItemType.DESCRIPTION_NO_STORE_RESULT))
        assertEquals(
            "No network. Showing books on your shelf.",
            messageFor(SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT)
        )
        assertEquals(
            "No network. Please log in when online.",
            messageFor(SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT)
        )
    }

    /**
     * The test passes only if messageFor throws IllegalStateException for ITEM, a type that is not
     * a description.
     */
    @Test(expected = IllegalStateException::class)
    fun titleRowsAreNotDescriptions() {
        messageFor(SearchResultItemType.ITEM)
    }
}
