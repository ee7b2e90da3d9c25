/*
 * Pairs a magazine category id with its display name.
 */
package app.model

import app.model2.MagazineCategoryId

data class MagazineCategory(val magazineCategoryId: MagazineCategoryId, val name: String)
