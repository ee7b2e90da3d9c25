/*
 * Keeps the shelf-to-keyword relation rows in step with a shelf's keyword list through the
 * inherited, nullable dao. An update calls the dao delete that takes the shelf and the keyword
 * strings. It then checks, for each keyword, whether the pair is stored and inserts it if not,
 * matching keywords by their keyword text.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryKeywordRelationEntity
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfKeyword
import app.model2.ShelfId
import app.repository.DirectoryKeywordRepository

object SqlDirectoryKeywordRelationRepositoryImpl : BaseRepository(), DirectoryKeywordRepository {

    private fun addDirectoryKeywordRelation(shelfId: ShelfId, keywordList: List<ShelfKeyword>) {
        // Only a null lookup result leads to an insert. Each insert sends a single-element list,
        // so the dao is called once per new keyword.
        keywordList.forEach { keyword ->
            val entity = dao?.getDirectoryKeywordRelation(
                keyword = keyword.keyword,
                shelfId = shelfId.value
            ) ?: run {
                val entity = DirectoryKeywordRelationEntity(
                    keyword = keyword.keyword,
                    directoryId = shelfId.value
                )
                insertDirectoryKeywordRelation(listOf(entity))
            }
        }
    }

    override fun deleteAllDirectoryKeywordRelation() {
        dao?.deleteAllDirectoryKeywordRelation()
    }

    override fun deleteDirectoryKeywordRelation(shelfId: ShelfId) {
        dao?.deleteDirectoryKeywordRelation(shelfId = shelfId.value)
    }

    fun insertDirectoryKeywordRelation(entity: DirectoryKeywordRelationEntity) {
        dao?.insertDirectoryKeywordRelation(entity)
    }
    fun insertDirectoryKeywordRelation(entityList: List<DirectoryKeywordRelationEntity>) {
        dao?.insertDirectoryKeywordRelation(entityList)
    }

    override fun updateDirectoryKeywordToDb(shelfId: ShelfId, keywordList: List<ShelfKeyword>) {
        // The add checks the table after the delete has run, so the order of these two calls
        // decides which keywords get inserted.
        deleteDirectoryKeywordRelation(shelfId, keywordList)
        addDirectoryKeywordRelation(shelfId, keywordList)
    }

    private fun deleteDirectoryKeywordRelation(shelfId: ShelfId, keywordList: List<ShelfKeyword>) {
        // The dao receives only the keyword strings, not the ShelfKeyword objects.
        dao?.deleteDirectoryKeywordRelation(
            keywordList = keywordList.map { keyword -> keyword.keyword },
            shelfId = shelfId.value
        )
    }
}
