package app.model2

/**
 * Wraps the magazine category id string. An empty value means the item has no magazine category.
 */
data class MagazineCategoryId(val value: String)
