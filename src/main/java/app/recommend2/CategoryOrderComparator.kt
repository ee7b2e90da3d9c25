/*
 * Orders category tab items ascending by their index, which holds the category order value.
 */
package app.recommend2

import categoryitem.CategoryItemViewModel

class CategoryOrderComparator : Comparator<CategoryItemViewModel> {

    override fun compare(o1: CategoryItemViewModel, o2: CategoryItemViewModel): Int =
        o1.index.compareTo(o2.index)
}
