package app.recommend2

import categoryitem.CategoryItemViewModel2

class CategoryOrderComparator : Comparator<CategoryItemViewModel2> {

    /**
     * Ascending by index. sortedWith is stable, so equal indexes keep their input order.
     */
    override fun compare(o1: CategoryItemViewModel2, o2: CategoryItemViewModel2): Int =
        o1.index.compareTo(o2.index)
}
