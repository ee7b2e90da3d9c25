package app.recommend2

import categoryitem.CategoryItemViewModel2
import com.lanretix.android.lismobookstore.domain.entity.Category

object CategoryMapper : (List<Category>) -> List<CategoryItemViewModel2> {

    /**
     * index takes the category's order, which CategoryOrderComparator sorts on.
     */
    override fun invoke(categoryList: List<Category>): List<CategoryItemViewModel2> =
        categoryList.map { category ->
            CategoryItemViewModel2(
                title = category.name,
                categoryId = category.categoryId,
                index = category.order
            )
        }
}
