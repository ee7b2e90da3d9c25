package app.viewmodel

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfType
import sort.SortOrder

data class TitleListViewModel(
    var shelfType: ShelfType,
    var order: SortOrder,
    var titleDisplayFormat: DisplayFormat,
    var columnCount: Int,
    var titleItemViewModelList: List<Entities.SimpleTitleEntity> = listOf(),
    var shelfFilterSetting: FilterSetting? = null,
    var newFilterSetting: FilterSetting? = null,
    var submitNewFilterSetting: Boolean = false,
) {

    /**
     * ✅ 新しいフィルター設定があればそれを、なければ本棚のフィルター設定を返す
     * @return FilterSetting? 現在の本棚に紐づくフィルタ設定を返す
     */
    fun resolveFilterSetting(): FilterSetting? =
        newFilterSetting ?: shelfFilterSetting

    /**
     * ✅ 本棚の種別に応じたフィルターアイコンのUI状態を返す
     * @return DisplayChangeState
     */
    fun getFilterViewType(): DisplayChangeState {
        return when {
            // An unsubmitted new setting is ignored here, so the icon stays Normal.
            newFilterSetting != null && submitNewFilterSetting -> {
                if(isFilterApplied()) DisplayChangeState.Changed else DisplayChangeState.Normal
            }
            // Without a submitted new setting, the icon is Normal even if the shelf setting
            // filters.
            shelfFilterSetting != null || shelfType == ShelfType.AUTO -> {
                DisplayChangeState.Normal
            }
            else -> {
                // Reached only when hasAnyFilter() is false; check it before calling.
                throw Exception()
            }
        }
    }

    /**
     * ✅ 適用中のフィルター数を取得する
     * @return Int
     */
    fun getFilterSettingCount(): Int =
        if (isFilterApplied()) newFilterSetting?.filterCount ?: 0 else 0

    /**
     * ✅ 新しいフィルター設定があるかを返す
     * @return Boolean
     */
    fun hasNewFilterSetting(): Boolean =
        newFilterSetting != null

    /**
     * ✅ 現在有効なフィルター設定を返す
     * @return 確定済みなら新しい設定を優先、未確定なら本棚のフィルター設定
     */
    fun getCurrentFilterSetting(): FilterSetting? =
        if (submitNewFilterSetting) resolveFilterSetting() else shelfFilterSetting

    /**
     * ✅ 現在の本棚でフィルター有りの状態か
     */
    fun isFilterApplied(): Boolean =
        when (shelfType) {
            // AUTO counts as filtered only when the resolved setting differs from the shelf's; a
            // null shelf setting means unfiltered.
            ShelfType.AUTO -> shelfFilterSetting?.isDifferentFrom(resolveFilterSetting()) == true
            else -> newFilterSetting?.isFiltering() == true
        }

    /**
     * ✅ ALL または AUTO の本棚でフィルター有りの状態か
     * @return それ以外の本棚では常に false
     */
    fun isAllFilterApplied(): Boolean = when(shelfType){
        // ALL checks only the new setting, whether submitted or not.
        ShelfType.ALL -> newFilterSetting?.isFiltering() == true
        ShelfType.AUTO -> shelfFilterSetting?.isDifferentFrom(resolveFilterSetting()) == true
        else -> false
    }

    /**
     * ✅ 確定済みの新設定・本棚の設定のいずれかがあるか、AUTO の本棚か
     */
    // ---- the names the title list presenter reads these by ----

    var sortOrder: SortOrder
        get() = order
        set(value) { order = value }

    var displayFormat: DisplayFormat
        get() = titleDisplayFormat
        set(value) { titleDisplayFormat = value }

    var isNewFilterSubmitted: Boolean
        get() = submitNewFilterSetting
        set(value) { submitNewFilterSetting = value }

    /** The setting being edited: the new one if any, else the shelf's (resolveFilterSetting). */
    val filterSetting: FilterSetting? get() = resolveFilterSetting()

    /** The setting the list is shown with (getCurrentFilterSetting). */
    val activeFilterSetting: FilterSetting? get() = getCurrentFilterSetting()

    val hasNewFilter: Boolean get() = hasNewFilterSetting()

    val hasFilter: Boolean get() = isFilterApplied()

    /** The filter label row is shown whenever getFilterViewType has a state to show. */
    val isFilterLabelVisible: Boolean get() = hasAnyFilter()

    val displayChangeState: DisplayChangeState get() = getFilterViewType()

    val titles: List<Entities.SimpleTitleEntity> get() = titleItemViewModelList

    val titleCount: Int get() = titleItemViewModelList.size

    /** A submitted filter that narrows the ALL shelf, or changes an AUTO shelf's own, can become a new auto shelf. */
    val canCreateAutoShelf: Boolean get() = submitNewFilterSetting && isAllFilterApplied()

    fun hasAnyFilter(): Boolean{
        // Same conditions as the non-throwing branches of getFilterViewType.
        return newFilterSetting != null && submitNewFilterSetting
                || shelfFilterSetting != null
                || shelfType == ShelfType.AUTO
    }
}
