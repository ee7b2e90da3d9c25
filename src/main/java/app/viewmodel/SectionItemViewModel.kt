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
): Serializable
