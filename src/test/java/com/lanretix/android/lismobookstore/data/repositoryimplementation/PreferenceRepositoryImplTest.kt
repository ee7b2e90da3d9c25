/*
 * Exercises PreferenceRepositoryImpl under Robolectric. Each test reads a key's default, writes a
 * value, and reads it back. The kinds covered are booleans, strings, longs, ints, string sets, a
 * nullable token, lists kept as JSON, and a request code that changes on every read. setUp hands
 * the object the application context before every test, so all reads and writes go through that
 * context.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import androidx.test.core.app.ApplicationProvider
import app.preference.LastSyncPreferenceKeys
import app.preference.ListPrefKey
import app.preference.PrefKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.preference.PrefListKey
import com.lanretix.android.lismobookstore.domain.entity.json.CategoryGenre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The preferences the start reads, kept and read back through the app's own PreferenceRepositoryImpl.
 */
@RunWith(RobolectricTestRunner::class)
class PreferenceRepositoryImplTest {

    @Before
    fun setUp() {
        // init must come before any get or set; the repository is a Kotlin object, so it is given
        // the context again for each test.
        PreferenceRepositoryImpl.init(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun firstStartFlagsHoldUntilTheStartClearsThem() {
        val prefs = PreferenceRepositoryImpl
        // Before anything is stored, the two first-start flags read true and the agreement flag
        // reads false, so these are the defaults of their keys.
        assertTrue(prefs.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))
        assertTrue(prefs.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START))
        assertFalse(prefs.getPrefBoolean(PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS))

        prefs.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        assertFalse(prefs.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))

        // Removing the key brings the default back, as logout and initialization rely on.
        prefs.removePref(PreferenceKeys.PREF_NAME_FIRST_START)
        assertTrue(prefs.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))
    }

    @Test
    fun eachValueTypeIsReadBackUnderItsKey() {
        val prefs = PreferenceRepositoryImpl
        assertEquals("", prefs.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
        prefs.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, "session-1")
        assertEquals("session-1", prefs.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))

        // The defaults differ by type: an unset long reads -1 and an unset string set reads null.
        assertEquals(-1L, prefs.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID))
        prefs.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, 42L)
        assertEquals(42L, prefs.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID))

        prefs.setPrefInt(PrefIntKey.PREF_NAME_STORAGE_TYPE, 1)
        assertEquals(1, prefs.getPrefInt(PrefIntKey.PREF_NAME_STORAGE_TYPE))

        assertNull(prefs.getPrefStringSet(PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS))
        prefs.setPrefStringSet(PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS, mutableSetOf("c1", "c2"))
        assertEquals(setOf("c1", "c2"), prefs.getPrefStringSet(PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS))

        // Assigning null clears the token, so the getter answers null again, just as it did before
        // any token was set.
        assertNull(prefs.auoneToken)
        prefs.auoneToken = "token"
        assertEquals("token", prefs.auoneToken)
        prefs.auoneToken = null
        assertNull(prefs.auoneToken)
    }

    @Test
    fun listsAreKeptAsJsonAndReadBack() {
        val prefs = PreferenceRepositoryImpl
        // For a missing key, getPrefList answers an empty list while getList answers null, so
        // callers of each must handle a different empty case.
        assertTrue(prefs.getPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java).isEmpty())
        assertNull(prefs.getList(ListPrefKey.KEY_PUSH_HISTORY_OPO, String::class.java))

        // One genre holds a nested list and the other holds null, so the round trip checks that
        // both survive the JSON form. The equality check relies on CategoryGenre comparing by
        // value.
        val genres = listOf(
            CategoryGenre(1, listOf(listOf(CategoryGenre.Genre("g1", "コミック")))),
            CategoryGenre(2, null)
        )
        prefs.setPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java, genres)
        assertEquals(genres, prefs.getPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java))
    }

    @Test
    fun pendingIntentRequestCodeAdvancesOnEachRead() {
        // Each read of the property returns the next code and wraps. For example, if first is 41,
        // second is 41 % 100000 + 1 = 42. If first is 100000, second is 0 + 1 = 1.
        val first = PreferenceRepositoryImpl.pendingIntentRequestCode
        val second = PreferenceRepositoryImpl.pendingIntentRequestCode
        assertEquals(first % 100000 + 1, second)
    }
}
