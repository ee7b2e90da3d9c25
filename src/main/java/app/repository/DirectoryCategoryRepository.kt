/*
 * Maintains shelf-to-category relations. Every call returns directly, and deletion works for one
 * shelf or for all shelves.
 */
package app.repository

import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import app.model2.ShelfId

interface DirectoryCategoryRepository {
    fun updateDirectoryCategoryToDb(shelfId: ShelfId, categoryList: List<CategoryId>)
    fun deleteAllDirectoryCategoryRelation()
    fun deleteDirectoryCategoryRelation(shelfId: ShelfId)
}
