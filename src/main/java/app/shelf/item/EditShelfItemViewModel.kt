package app.shelf.item

import app.model.LockStatus
import app.model2.ShelfId
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import java.io.Serializable

/**
 * 本棚一覧・本棚編集・本棚への追加の1行。
 *
 * A shelf row carries the shelf, the lock state it was read under, its title count and up to four
 * thumbnails; the ALL and STAR rows carry only a count and thumbnails; the other rows (placeholder,
 * description, create button) carry only their type.
 */
class EditShelfItemViewModel private constructor(
    var itemType: ShelfItemType,
    val shelf: Shelf?,
    val lockStatus: LockStatus?,
    var titleCount: Int,
    private val placeholder: Boolean,
    private val rowShelfType: Shelf.ShelfType?,
) : Serializable {

    /** A row of the given type without a shelf; a placeholder shows a skeleton. */
    constructor(itemType: ShelfItemType, isPlaceholder: Boolean = false) :
        this(itemType, null, null, 0, isPlaceholder, null)

    /** A shelf's row; titleCount is the count of titles visible under lockStatus. */
    constructor(shelf: Shelf, itemType: ShelfItemType, lockStatus: LockStatus, titleCount: Int) :
        this(itemType, shelf, lockStatus, titleCount, false, shelf.shelfType)

    var thumbnailUrls: List<String> = emptyList()

    /** The collections on the shelf; filled from the shelf, or by the caller for a picker. */
    var collectionIds: List<CollectionId> = shelf?.collectionIdList ?: emptyList()

    var isSelected: Boolean = false

    /** A renamed copy, or one with a changed private flag, keeping everything else. */
    private var nameOverride: String? = null
    private var privateOverride: Boolean? = null

    val shelfId: ShelfId? get() = shelf?.shelfId
    val shelfName: String? get() = nameOverride ?: shelf?.name
    val name: String get() = shelfName ?: ""
    val shelfType: Shelf.ShelfType? get() = rowShelfType
    val isPrivate: Boolean get() = privateOverride ?: (shelf?.isPrivate ?: false)

    /** A private shelf shown while the shelves are locked. */
    val isLocked: Boolean get() = isPrivate

    val lockState: LockStatus? get() = lockStatus
    val filterSetting: FilterSetting? get() = shelf?.shelfFilter
    /** The shelf's position in the list; the edit screen renumbers it while rows are dragged. */
    var order: Int = shelf?.order ?: 0

    /** The thumbnails under the name the edit screen uses. */
    var coverUrls: List<String>
        get() = thumbnailUrls
        set(value) {
            thumbnailUrls = value
        }

    // The same values under the call form the shelf list presenter uses.
    fun itemType(): ShelfItemType = itemType
    fun shelfType(): Shelf.ShelfType? = rowShelfType
    fun shelfId(): ShelfId? = shelfId
    fun shelfName(): String? = shelfName
    fun title(): String = name
    fun titleCount(): Int = titleCount
    fun count(): Int = titleCount
    fun thumbnailUrls(): List<String> = thumbnailUrls
    fun collectionIds(): List<CollectionId> = collectionIds
    fun isPlaceholder(): Boolean = placeholder
    fun isUnlocked(): Boolean = isPrivate && lockStatus == LockStatus.Unlock

    /** The saved condition of an AUTO shelf, null for the others. */
    fun condition(): FilterSetting? = shelf?.shelfFilter

    /** The label that sums up an AUTO shelf's condition. */
    fun conditionText(): String? = shelf?.filterLabel

    /** The index-th thumbnail, or null past the end. */
    fun thumbnailUrl(index: Int): String? = thumbnailUrls.getOrNull(index)

    fun updateThumbnailUrls(urls: List<String>) {
        thumbnailUrls = urls
    }

    fun updateTitleCount(count: Int) {
        titleCount = count
    }

    fun withName(name: String): EditShelfItemViewModel = copyRow().also {
        it.nameOverride = name
        it.privateOverride = privateOverride
    }

    fun withPrivate(isPrivate: Boolean): EditShelfItemViewModel = copyRow().also {
        it.nameOverride = nameOverride
        it.privateOverride = isPrivate
    }

    private fun copyRow() = EditShelfItemViewModel(itemType, shelf, lockStatus, titleCount, placeholder, rowShelfType).also {
        it.thumbnailUrls = thumbnailUrls
        it.collectionIds = collectionIds
        it.isSelected = isSelected
        it.order = order
    }

    companion object {
        /** The row of all titles: its count and thumbnails. */
        fun allShelf(thumbnailUrls: List<String>, titleCount: Int): EditShelfItemViewModel =
            EditShelfItemViewModel(ShelfItemType.ShelfTopBottom, null, null, titleCount, false, Shelf.ShelfType.ALL)
                .also { it.thumbnailUrls = thumbnailUrls }

        /** The row of starred titles: its count and thumbnails. */
        fun starShelf(thumbnailUrls: List<String>, titleCount: Int): EditShelfItemViewModel =
            EditShelfItemViewModel(ShelfItemType.ShelfTopBottom, null, null, titleCount, false, Shelf.ShelfType.STAR)
                .also { it.thumbnailUrls = thumbnailUrls }
    }
}
