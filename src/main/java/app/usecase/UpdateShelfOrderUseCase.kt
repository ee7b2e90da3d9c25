package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfRepository

/**
 * 本棚整理
 *
 * @property shelfRepository DB・本棚リポ
 * @property updateShelfRepository 更新・本棚リポ
 * @property preferenceRepository DB・優先リポ
 */
class UpdateShelfOrderUseCase(
        private val shelfRepository: ShelfDao,
        private val updateShelfRepository: ShelfRepository,
        private val preferenceRepository: PreferenceStore) {

    /**
     * 本棚並び替え
     */
    fun reorderShelves() {
        // Pre-increment numbers the shelves from 1. Orders 5, 2 and 9 sort to 2, 5, 9 and are
        // rewritten as 1, 2, 3.
        var shelfOrderIndex = 0
        // A null list does nothing. A stable sort keeps the DAO order for equal shelfOrder.
        shelfRepository.getShelfList()
                ?.sortedWith(ShelfOrderComparator()) // Get the list of shelf entities, sorted with the ShelfOrderComparator
                ?.forEach { shelfEntity ->
                    shelfEntity.shelfOrder = ++shelfOrderIndex // Update the order of the shelf entity when iterating, starting from 1
                    updateShelfRepository.updateShelfToDb(shelfEntity) // Update the shelf entity in the database
                }
    }

    //region Private Method
    /**
     * 本棚並び替え比較
     */
    private class ShelfOrderComparator : Comparator<Entities.ShelfEntity> {
        /**
         * Sorts ascending by shelfOrder.
         */
        override fun compare(o1: Entities.ShelfEntity, o2: Entities.ShelfEntity): Int {
            return compareValues(o1.shelfOrder, o2.shelfOrder)
        }
    }
    //endregion
}
