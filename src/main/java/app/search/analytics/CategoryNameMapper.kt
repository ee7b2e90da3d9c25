/*
 * Exposes a Category's name as a CharSequence through the one-argument function interface, so it
 * can be passed wherever a Category-to-text mapper is expected.
 */
package app.search.analytics

import com.lanretix.android.lismobookstore.domain.entity.Category
import kotlin.jvm.internal.Lambda

object CategoryNameMapper : Lambda<CharSequence>(1), Function1<Category, CharSequence> {
    override operator fun invoke(category: Category): CharSequence {
        return category.name
    }
}
