/*
 * Pairs a filter view state with an optional FilterSetting in one Serializable value.
 */
package app.viewmodel

import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import java.io.Serializable

class FilterViewSetting(
    val filterViewType: DisplayChangeState,
    val filterSetting: FilterSetting?,
) : Serializable
