/*
 * Builds and changes the data for one title cell in a list. Each factory picks a ListType and
 * builds an ordered list of TitleCellElement values for that screen. The update methods later find
 * elements in that list by kind and change them in place. The class is open so
 * AnimatedTitleCellViewModel can reuse it with empty text and no elements. Equality compares
 * elements by position and map by content. The hash leaves elements out, so in-place updates do
 * not change it.
 */
package com.lanretix.android.lismobookstore.scene.cell

import app.usecase.DownloadItemStatus
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.JsonClass
import app.list.ListType

@JsonClass(generateAdapter = true)
open class TitleCellViewModel(
    val screen: ListType,
    val imageUrl: String,
    val seriesName: String,
    val authorName: List<String>,
    val collectionId: CollectionId,
    val elements: MutableList<TitleCellElement>,
    val map: Map<String, String>
){
    /**
     * A changeable copy of map, for marks a screen puts on a cell while it is shown (the FPS
     * measuring flag). It does not take part in equality or JSON.
     */
    @Transient
    val extras: MutableMap<String, String> = map.toMutableMap()

    /**
     * One factory per screen type. Each factory turns a null map into a new empty mutable map, so
     * map is never null.
     */
    companion object{

        fun createTitleList(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            booksCount: Int,
            isLocked: Boolean,
            isExpired: Boolean,
            isStar: Boolean,
            isShowStar: Boolean,
            isUnlimitedExpired: Boolean,
            map: Map<String, String>?): TitleCellViewModel {
            // The Star button is added when either flag is true. For example, isShowStar=false and
            // isStar=true still give six elements, with the Star button fourth, after LockIcon.
            // NotBookToRead is true only when booksCount is 0.
            val elements = when{
                isShowStar || isStar-> mutableListOf<TitleCellElement>(
                    TitleCellElement.Expired(isExpired),
                    TitleCellElement.BooksCount(booksCount),
                    TitleCellElement.LockIcon(isLocked),
                    TitleCellElement.Button(TitleCellButtonType.Star(isStar)),
                    TitleCellElement.UnlimitedExpired(isUnlimitedExpired),
                    TitleCellElement.NotBookToRead(booksCount == 0)
                )
                else->mutableListOf<TitleCellElement>(
                    TitleCellElement.Expired(isExpired),
                    TitleCellElement.BooksCount(booksCount),
                    TitleCellElement.LockIcon(isLocked),
                    TitleCellElement.UnlimitedExpired(isUnlimitedExpired),
                    TitleCellElement.NotBookToRead(booksCount == 0)
                )}

            // The elements list is stored as given, so later update methods change this same list.
            return TitleCellViewModel(
                ListType.TITLE_LIST,
                url,
                seriesName,
                authorName,
                collectionId,
                elements,
                map ?: mutableMapOf()
            )
        }

        // Builds the same three elements, in the same order, as createSearchStoreFree. Only the
        // ListType differs, so equals treats two such cells as different.
        fun createSearchStore(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            leftLabelText: TitleCellLabelType,
            rightLabelText: TitleCellLabelType,
            category: String,
            map: Map<String, String>?): TitleCellViewModel {
            return TitleCellViewModel(
                ListType.SEARCH_STORE,
                url,
                seriesName,
                authorName,
                collectionId,
                mutableListOf<TitleCellElement>(
                    TitleCellElement.LeftLabelText(leftLabelText),
                    TitleCellElement.RightLabelText(rightLabelText),
                    TitleCellElement.Category(category)
                ),
                map ?: mutableMapOf()
            )

        }

        // A shelf search cell has no BooksCount, Expired or Button element. updateStar,
        // updateChecked and updateFollow leave it unchanged, and isChecked returns false for it.
        fun createSearchShelf(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            isLocked: Boolean,
            existsUnPurchased: Boolean,
            leftLabelText: TitleCellLabelType,
            category: String,
            map: Map<String, String>?): TitleCellViewModel {
            val elements = mutableListOf<TitleCellElement>(
                TitleCellElement.LockIcon(isLocked),
                TitleCellElement.NotPurchased(existsUnPurchased),
                TitleCellElement.LeftLabelText(leftLabelText),
                TitleCellElement.Category(category)
            )
            return TitleCellViewModel(
                ListType.SEARCH_SHELF,
                url,
                seriesName,
                authorName,
                collectionId,
                elements,
                map ?: mutableMapOf()
            )
        }

        // Label, label, category order matches createSearchStore, and elementsEqual compares by
        // position.
        fun createSearchStoreFree(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            leftLabelText: TitleCellLabelType,
            rightLabelText: TitleCellLabelType,
            category: String,
            map: Map<String, String>?): TitleCellViewModel {
            return TitleCellViewModel(
                ListType.SEARCH_STORE_FREE,
                url,
                seriesName,
                authorName,
                collectionId,
                mutableListOf<TitleCellElement>(
                    TitleCellElement.LeftLabelText(leftLabelText),
                    TitleCellElement.RightLabelText(rightLabelText),
                    TitleCellElement.Category(category)
                ),
                map ?: mutableMapOf()
            )

        }

        // Of these factories, only this one adds a Download element. It starts at
        // DownloadItemStatus.NONE, and updateDownloadStatus and updateDownloadProgress change it
        // later. The Check button gives isChecked and updateChecked something to act on.
        fun createEditTitleList(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            booksCount: Int,
            isLocked: Boolean,
            isExpired: Boolean,
            isUnlimitedExpired: Boolean,
            isChecked: Boolean,
            map: Map<String, String>?
        ): TitleCellViewModel {
           return TitleCellViewModel(
               ListType.EDIT_TITLE_LIST,
               url,
               seriesName,
               authorName,
               collectionId,
               mutableListOf<TitleCellElement>(
                   TitleCellElement.Expired(isExpired),
                   TitleCellElement.UnlimitedExpired(isUnlimitedExpired),
                   TitleCellElement.NotBookToRead(booksCount == 0),
                   TitleCellElement.Button(TitleCellButtonType.Check(isChecked)),
                   TitleCellElement.Download(DownloadItemStatus.NONE)
               ),
               map ?: mutableMapOf()
           )

        }

        // The single Follow button is the element updateFollow looks for.
        fun createEditFollow(
            url: String,
            seriesName: String,
            collectionId: CollectionId,
            authorName: List<String>,
            isFollow: Boolean,
            map: Map<String, String>?
        ): TitleCellViewModel{
            return TitleCellViewModel(
                ListType.EDIT_FOLLOW,
                url,
                seriesName,
                authorName,
                collectionId,
                mutableListOf<TitleCellElement>(
                    TitleCellElement.Button(TitleCellButtonType.Follow(isFollow))
                ),
                map ?: mutableMapOf()
            )
        }

    }

    /**
     * Passes an empty seriesName, an empty author list and an empty element list to the parent.
     * Every update method therefore does nothing here, and isChecked returns false. isAnimation is
     * not part of equals or hashCode.
     */
    class AnimatedTitleCellViewModel(
        screen: ListType,
        val isAnimation: Boolean,
        imageUrl: String = "",
        collectionId: CollectionId = CollectionId(""),
        map: Map<String, String> = mutableMapOf()): TitleCellViewModel(screen, imageUrl, "", listOf(), collectionId, mutableListOf(), map){
        /**
         * Both factories return the parent type. isAnimation can only be read after a cast to
         * AnimatedTitleCellViewModel.
         */
        companion object AnimatedFactory{
            fun create(screen: ListType, isAnimation: Boolean, imageUrl: String, collectionId: CollectionId): TitleCellViewModel{
                return AnimatedTitleCellViewModel(screen, isAnimation, imageUrl, collectionId)
            }

            /**
             * Uses the default imageUrl and collectionId, so only screen, the flag and the map
             * vary.
             */
            fun createWithMap(screen: ListType, isAnimation: Boolean, map: Map<String, String> = mutableMapOf()): TitleCellViewModel{
                return AnimatedTitleCellViewModel(screen, isAnimation, map = map)
            }
        }
    }

    /**
     * The copy's element list is built from each element's copy(). Removing an element from one
     * cell's list does not change the other's. The map is passed along as is, and the new cell
     * builds its own extras from it, so extras changes are not carried over. A copy is always the
     * base class, even when called on an AnimatedTitleCellViewModel.
     */
    fun copy(): TitleCellViewModel{
        return TitleCellViewModel(screen,
            imageUrl,
            seriesName,
            authorName.toList(),
            collectionId,
            elements.map { it.copy() }.toMutableList(),
            map
        )
    }

    /**
     * Changes only the first Follow button and does nothing if none exists. The casts cannot fail
     * because the predicate has already checked both types.
     */
    fun  updateFollow(value: Boolean){
        elements.firstOrNull{ it is TitleCellElement.Button && it.type is  TitleCellButtonType.Follow }?.apply {
            (this as TitleCellElement.Button).type.also{
                (it as TitleCellButtonType.Follow).isFollow = value
            }
        }
    }

    /**
     * Same lookup as updateFollow, but for the Star button. It does nothing on cells built without
     * one, such as a title list with both star flags false.
     */
    fun  updateStar(value: Boolean){
        elements.firstOrNull{ it is TitleCellElement.Button && it.type is  TitleCellButtonType.Star }?.apply {
            (this as TitleCellElement.Button).type.also{
                (it as TitleCellButtonType.Star).isStar = value
            }
        }

    }

    /**
     * Removes only the first Star button found. Later calls to updateStar then do nothing.
     */
    fun removeStarButton(){
      elements.firstOrNull{ it is TitleCellElement.Button && it.type is  TitleCellButtonType.Star }?.also {
          elements.remove(it)
      }
    }

    /**
     * Unlike the button updates, this sets every Download element, not just the first.
     */
    fun  updateDownloadProgress(progressRate: Int){
        elements.filterIsInstance<TitleCellElement.Download>().forEach { it.progressRate = progressRate }
    }

    /**
     * Sets the status on every Download element, so a cell with none is left unchanged.
     */
    fun  updateDownloadStatus(status: DownloadItemStatus){
        elements.filterIsInstance<TitleCellElement.Download>().forEach { it.value = status }
    }

    /**
     * Finds the first Check button the same way as updateFollow and sets its flag. It does nothing
     * if the cell has no Check button.
     */
    fun  updateChecked(value: Boolean){
        elements.firstOrNull{ it is TitleCellElement.Button && it.type is  TitleCellButtonType.Check }?.also { button ->
            (button as TitleCellElement.Button).type.also{ type ->
                (type as TitleCellButtonType.Check).isChecked = value
            }
        }
    }

    /**
     * Returns false when the cell has no Check button, so callers on non-edit lists get an
     * unchecked state instead of an error.
     */
    fun  isChecked(): Boolean{
        return elements.firstOrNull{ it is TitleCellElement.Button && it.type is TitleCellButtonType.Check }?.let {
            (it as TitleCellElement.Button).type.run{
                this  as TitleCellButtonType.Check
            }.isChecked
        } ?: false
    }

    /**
     * The size check comes first, so other[index] stays in range. Order matters: [A, B] against
     * [B, A] is false even though both hold the same elements.
     */
    fun elementsEqual(other: List<TitleCellElement>): Boolean{
        return elements.size == other.size && elements.withIndex().map{ other[it.index] == it.value}.all{ it }
    }

    /**
     * Any two TitleCellViewModel instances, including the animated subclass, are compared on the
     * same fields; extras is left out. The map is checked in both directions, so the same keys and
     * values count as equal whatever map type holds them.
     */
    override fun equals(other: Any?): Boolean {

        return  if(other is TitleCellViewModel)
                    screen == other.screen &&
                            imageUrl == other.imageUrl &&
                            seriesName == other.seriesName &&
                            authorName == other.authorName &&
                            collectionId == other.collectionId &&
                            elementsEqual(other.elements) &&
                            map.all{ (k, v) -> other.map[k] == v} &&
                            other.map.all{ (k, v) -> map[k] == v }
        else false
    }

    /**
     * Uses the same fields as equals except elements, which the update methods change in place.
     */
    override fun hashCode(): Int {
        // Equal cells share all these values, so their hashes match. Two cells that differ only in
        // elements get the same hash and are then told apart by equals.
        return listOf(screen, imageUrl, seriesName, authorName, collectionId, map).hashCode()
    }

}
