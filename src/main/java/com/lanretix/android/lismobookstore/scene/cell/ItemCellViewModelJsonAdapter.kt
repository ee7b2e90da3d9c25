/*
 * Converts ItemCellViewModel to and from a JSON object with nine named keys, using one Moshi
 * adapter per property type. fromJson reads keys in any order, matching each to a slot through the
 * options table. It then builds the model either directly or, when readOnBrowserStatus was absent,
 * through a reflective constructor that applies Kotlin defaults. That constructor is looked up
 * once and cached in constructorRef for later calls. toJson writes the same keys in a fixed order,
 * and the key "aId" maps to the property contentId both ways.
 */
package com.lanretix.android.lismobookstore.scene.cell

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import app.model.BrowserStatus
import enums.ItemNameOmission
import app.type.CellSource
import util.array.EmptyAnnotations
import java.lang.reflect.Constructor

class ItemCellViewModelJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellViewModel>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson use
     * those positions 0 to 8, so reordering or inserting names here breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "screen",
        "imageUrl",
        "itemName",
        "itemNameOmission",
        "aId",
        "itemId", "elements",
        "map",
        "readOnBrowserStatus"
    )

    private val cellSourceAdapter: JsonAdapter<CellSource> = moshi.adapter(
        CellSource::class.java, EmptyAnnotations.emptySet(), "screen"
    )
    /**
     * This one String adapter serves both imageUrl and itemName.
     */
    private val StringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, EmptyAnnotations.emptySet(), "imageUrl")
    private val itemNameOmissionAdapter: JsonAdapter<ItemNameOmission> = moshi.adapter(ItemNameOmission::class.java, EmptyAnnotations.emptySet(), "itemNameOmission")
    private val aidAdapter: JsonAdapter<AId> = moshi.adapter(AId::class.java, EmptyAnnotations.emptySet(), "aId")
    private val itemIdAdapter: JsonAdapter<ItemId> = moshi.adapter(ItemId::class.java, EmptyAnnotations.emptySet(), "itemId")
    private val elementsAdapter: JsonAdapter<List<ItemCellElement>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ItemCellElement::class.java
        ), EmptyAnnotations.emptySet(), "elements"
    )
    private val mapAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(
        MutableMap::class.java,
        String::class.java,
        String::class.java ), EmptyAnnotations.emptySet(), "map")
    /**
     * Declared nullable, so a JSON null for readOnBrowserStatus is accepted without the
     * unexpectedNull check the required keys get.
     */
    private val readOnBrowserStatusAdapter: JsonAdapter<BrowserStatus.ReadOnBrowserStatus?> = moshi.adapter(
        BrowserStatus.ReadOnBrowserStatus::class.java, EmptyAnnotations.emptySet(), "readOnBrowserStatus"
    )

    /**
     * Volatile makes the cached constructor visible across threads; two threads racing may each
     * look it up, and both store the same constructor.
     */
    @Volatile

    private var constructorRef: Constructor<ItemCellViewModel>? = null

    override fun fromJson(reader: JsonReader): ItemCellViewModel {
        reader.beginObject()
        // All bits start set, and a set bit asks the default constructor to use a parameter's
        // default; only bit 8 (0x100, readOnBrowserStatus) is ever cleared.
        var mask = -1
        var screen: CellSource? = null
        var imageUrl: String? = null
        var itemName: String? = null
        var itemNameOmission: ItemNameOmission? = null
        var aId: AId? = null
        var itemId: ItemId? = null
        var elements: List<ItemCellElement>? = null
        var map: Map<String, String>? = null
        var readOnBrowserStatus: BrowserStatus.ReadOnBrowserStatus? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For required keys an explicit JSON null fails at once with unexpectedNull, while
                // an absent key is caught later as missingProperty.
                0 -> screen = cellSourceAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "screen", "screen", reader
                    )
                1 -> imageUrl = StringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "imageUrl", "imageUrl", reader
                    )
                2 -> itemName = StringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "itemName", "itemName", reader
                    )
                3 -> itemNameOmission = itemNameOmissionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "itemNameOmission", "itemNameOmission", reader
                    )
                // aId and itemId accept null and have no mask bit, so absent or null both leave
                // them null.
                4 -> aId = aidAdapter.fromJson(reader)
                5 -> itemId = itemIdAdapter.fromJson(reader)
                6 -> elements =
                    elementsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "elements", "elements", reader
                    )
                7 -> map = mapAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "map", "map", reader
                    )
                8 -> {
                    readOnBrowserStatus = readOnBrowserStatusAdapter.fromJson(reader)
                    // -1 and 0x100.inv() gives 0xFFFFFEFF, which is -0x101 (-257), the value
                    // tested after the loop.
                    mask = mask and 0x00000100.inv()
                }
                -1 -> {
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // key when an unknown key appears.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -0x101 means readOnBrowserStatus was present, even as null, so every argument
        // is explicit and the primary constructor can be called without reflection.
        if (mask == -0x00000101) {
            return ItemCellViewModel(
                screen = screen ?: throw Util.missingProperty("screen", "screen", reader),
                imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                itemName = itemName ?: throw Util.missingProperty("itemName", "itemName", reader),
                itemNameOmission = itemNameOmission ?: throw Util.missingProperty(
                    "itemNameOmission",
                    "itemNameOmission", reader
                ),
                contentId = aId,
                itemId = itemId,
                elements = elements ?: throw Util.missingProperty("elements", "elements", reader),
                map = map ?: throw Util.missingProperty("map", "map", reader),
                readOnBrowserStatus = readOnBrowserStatus
            )
        } else {
            // Reached only when readOnBrowserStatus was absent and mask is still -1; the synthetic
            // Kotlin constructor takes the nine values plus an int mask and a marker.
            val localConstructor: Constructor<ItemCellViewModel> = this.constructorRef ?: ItemCellViewModel::class.java.getDeclaredConstructor(
                CellSource::class.java,
                String::class.java,
                String::class.java,
                ItemNameOmission::class.java,
                AId::class.java,
                ItemId::class.java,
                List::class.java,
                Map::class.java,
                BrowserStatus.ReadOnBrowserStatus::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                // Caching avoids repeating the reflective getDeclaredConstructor lookup on every
                // decode.
                constructorRef = it
            }
            // With mask -1, bit 8 is set, so the null passed for readOnBrowserStatus is replaced
            // by that parameter's declared default; the final null fills the marker slot.
            return localConstructor.newInstance(
                screen ?: throw Util.missingProperty("screen", "screen", reader),
                imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                itemName ?: throw Util.missingProperty("itemName", "itemName", reader),
                itemNameOmission ?: throw Util.missingProperty("itemNameOmission", "itemNameOmission", reader),
                aId,
                itemId,
                elements ?: throw Util.missingProperty("elements", "elements", reader),
                map ?: throw Util.missingProperty("map", "map", reader),
                readOnBrowserStatus,
                mask,
                null
            )
        }
    }

    /**
     * Null is rejected outright; callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ItemCellViewModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("screen")
        this.cellSourceAdapter.toJson(writer, value.screen)
        writer.name("imageUrl")
        this.StringAdapter.toJson(writer, value.imageUrl)
        writer.name("itemName")
        this.StringAdapter.toJson(writer, value.itemName)
        writer.name("itemNameOmission")
        this.itemNameOmissionAdapter.toJson(writer, value.itemNameOmission)
        writer.name("aId")
        // The contentId property is written under the key "aId", matching how fromJson reads it.
        this.aidAdapter.toJson(writer, value.contentId)
        writer.name("itemId")
        this.itemIdAdapter.toJson(writer, value.itemId)
        writer.name("elements")
        this.elementsAdapter.toJson(writer, value.elements)
        writer.name("map")
        this.mapAdapter.toJson(writer, value.map)
        writer.name("readOnBrowserStatus")
        this.readOnBrowserStatusAdapter.toJson(writer, value.readOnBrowserStatus)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 39 is the exact output length: "GeneratedJsonAdapter(" has 21 characters,
        // "ItemCellViewModel" has 17 and ")" has 1.
        return StringBuilder(39).append("GeneratedJsonAdapter(").append("ItemCellViewModel")
            .append(')').toString()
    }

}
