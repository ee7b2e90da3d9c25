package app.viewmodel

import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import java.io.Serializable

/**
 * Mutable vars take part in equals and hashCode, so mutating changes equality.
 */
data class SectionItemViewModel(
    val text: String,
    var isShowFilterButton: Boolean = false,
    var filterSettingCount: Int = 0,
    var isEnable: Boolean = true,
    val categoryId: CategoryId? = null,
): Serializable {
    /** The title list's name for the first section, the one whose header shows the filter button. */
    var isFirst: Boolean
        get() = isShowFilterButton
        set(value) { isShowFilterButton = value }
}
