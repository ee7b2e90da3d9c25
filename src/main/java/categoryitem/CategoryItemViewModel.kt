/*
 * Holds one category entry's label, enabled flag, id and position, and compares entries by value
 * across all four fields.
 */
package categoryitem

import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId

class CategoryItemViewModel(
    val text: String,
    var isEnable: Boolean = true,
    val categoryId: CategoryId,
    val index: Int
) {
    companion object { }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryItemViewModel) return false

        if (text != other.text) return false
        if (isEnable != other.isEnable) return false
        if (categoryId != other.categoryId) return false
        if (index != other.index) return false

        return true
    }

    /**
     * Folds the same four fields as equals with the multiplier 31, so equal items always hash
     * alike; a true flag adds 1 before the next multiply.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (if (isEnable) 1 else 0)
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + index
        return result
    }

    override fun toString(): String {
        return "CategoryItemViewModel(text=$text, isEnable=$isEnable, categoryId=$categoryId, index=$index)"
    }

}
