/*
 * Turns each domain category into a tab item view model and keeps the list order; the category's
 * order value becomes the index that the tabs are later sorted by.
 */
package app.recommend2

import categoryitem.CategoryItemViewModel
import com.lanretix.android.lismobookstore.domain.entity.Category

object CategoryMapper : (List<Category>) -> List<CategoryItemViewModel> {

    override fun invoke(categoryList: List<Category>): List<CategoryItemViewModel> =
        categoryList.map { category ->
            CategoryItemViewModel(
                text = category.name,
                categoryId = category.categoryId,
                index = category.order
            )
        }
}
