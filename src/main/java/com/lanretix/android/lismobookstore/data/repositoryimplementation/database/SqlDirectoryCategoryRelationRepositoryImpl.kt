/*
 * Maintains the rows that relate a shelf to its categories through the inherited dao, and does
 * nothing when that dao is null. An update first calls the dao delete that takes the shelf and the
 * category list. It then walks the list, looks up each shelf-category pair and inserts a row only
 * for pairs the lookup did not return.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryCategoryRelationEntity
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import app.model2.ShelfId
import app.repository.DirectoryCategoryRepository

object SqlDirectoryCategoryRelationRepositoryImpl : BaseRepository(), DirectoryCategoryRepository {

    private fun addDirectoryCategoryRelation(shelfId: ShelfId, categoryList: List<CategoryId>) {
        // The lookup result is not used. Only a null result leads to building an entity and
        // inserting it as a one-element list, so a pair the lookup returns is not written again.
        categoryList.forEach { categoryId ->
            val entity = dao?.getDirectoryCategoryRelation(
                categoryId = categoryId.value,
                shelfId = shelfId.value
            ) ?: run {
                val entity = DirectoryCategoryRelationEntity(
                    directoryId = shelfId.value,
                    categoryId = categoryId.value
                )
                insertDirectoryCategoryRelation(listOf(entity))
            }
        }
    }
    override fun deleteAllDirectoryCategoryRelation() {
        dao?.deleteAllDirectoryCategoryRelation()
    }

    override fun deleteDirectoryCategoryRelation(shelfId: ShelfId){
        dao?.deleteDirectoryCategoryRelation(
            shelfId = shelfId.value
        )
    }

    override fun updateDirectoryCategoryToDb(shelfId: ShelfId, categoryIdList: List<CategoryId>) {
        // The delete must come before the add, because the add decides what to insert from what
        // the table holds after the delete.
        deleteDirectoryCategoryRelation(shelfId, categoryIdList)
        addDirectoryCategoryRelation(shelfId, categoryIdList)
    }

    private fun deleteDirectoryCategoryRelation(shelfId: ShelfId, categoryList: List<CategoryId>) {
        dao?.deleteDirectoryCategoryRelation(
            categoryIdList = categoryList.map { categoryId -> categoryId.value },
            shelfId = shelfId.value
        )
    }
    fun insertDirectoryCategoryRelation(entity: DirectoryCategoryRelationEntity) {
        dao?.insertDirectoryCategoryRelation(entity)
    }
    /**
     * Both overloads pass straight to the dao. The add step uses the list form.
     */
    fun insertDirectoryCategoryRelation(entityList: List<DirectoryCategoryRelationEntity>) {
        dao?.insertDirectoryCategoryRelation(entityList)
    }
}
