package app.model2

import java.io.Serializable

/**
 * Equality ignores order, and hashCode sums the element hashes so it ignores order too.
 */
abstract class AnnotationCollection<T : AnnotationCollection.Element>(value: List<T>) : Serializable {
    interface Element

    val items = value.toList()

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false

        other as AnnotationCollection<*>

        // Same size plus equal element counts, so two collections are equal regardless of element order.
        return items.size == other.items.size &&
            items.groupingBy { it }.eachCount() == other.items.groupingBy { it }.eachCount()
    }

    override fun hashCode(): Int {
        var result = 0
        result += items.sumOf { it.hashCode() }
        return result
    }
}
