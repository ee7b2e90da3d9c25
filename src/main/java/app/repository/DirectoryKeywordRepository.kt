/*
 * Maintains shelf-to-keyword relations using Shelf.ShelfKeyword. Every call returns directly, and
 * deletion works for one shelf or for all shelves.
 */
package app.repository

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.domain.entity.Shelf

interface DirectoryKeywordRepository {
    fun updateDirectoryKeywordToDb(shelfId: ShelfId, keywordList: List<Shelf.ShelfKeyword>)
    fun deleteAllDirectoryKeywordRelation()
    fun deleteDirectoryKeywordRelation(shelfId: ShelfId)
}
