/*
 * Reads and writes ItemCellElement.Button as a JSON object with a required "value" button type and
 * an optional "titleDetailTabList" list. fromJson records in the bit mask mask0 which defaulted
 * parameters it has seen. When all of them were seen it calls the primary constructor directly.
 * Otherwise it falls back to the Kotlin defaults constructor, which is looked up by reflection
 * once and cached in constructorRef. toJson always writes both keys.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import titledetail.TitleDetailTab

public class ItemCellElement_ButtonJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.Button>() {
    // Cached synthetic constructor that fills in default parameter values.
    @Volatile
    private var constructorRef: Constructor<ItemCellElement.Button>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("value",
            "titleDetailTabList")

    private val buttonTypeAdapter: JsonAdapter<ItemCellButtonType> =
            moshi.adapter(ItemCellButtonType::class.java, emptySet(), "value")

    private val tabListAdapter: JsonAdapter<List<TitleDetailTab>> =
           moshi.adapter(Types.newParameterizedType(List::class.java, TitleDetailTab::class.java),
            emptySet(), "titleDetailTabList")

    override fun fromJson(reader: JsonReader): ItemCellElement.Button {
        var value_: ItemCellButtonType? = null
        var titleDetailTabList__: List<TitleDetailTab>? = null
        // All bits set means every defaulted parameter counts as missing. Bit 1 (value 2) stands
        // for titleDetailTabList, the constructor's second parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->
                    value_ = this.buttonTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                1 -> {
                    // A key that is present but holds JSON null is an error. Leaving the key out
                    // is allowed and gives the constructor's default.
                    titleDetailTabList__ = this.tabListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleDetailTabList",
                            "titleDetailTabList", reader)
                    // Mark the defaulted parameter as present.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd is -1 with bit 1 cleared, meaning the list was read. Example: {"value": ...,
        // "titleDetailTabList": []} takes this branch, while {"value": ...} leaves mask0 at -1 and
        // goes on to the reflective path.
        if (mask0 == 0xfffffffd.toInt()) {
            return ItemCellElement.Button(value_ ?: throw Util.missingProperty("value__", "value", reader),
                titleDetailTabList__ as MutableList<TitleDetailTab>)
        }
        // Missing parameters are filled in by the synthetic defaults constructor.
        val localConstructor: Constructor<ItemCellElement.Button> = this.constructorRef
            ?: ItemCellElement.Button::class.java.getDeclaredConstructor(ItemCellButtonType::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Arguments follow the declared order: button type, list, mask, marker. With bit 1 still
        // set, the null list is ignored and the constructor applies its own default. On both paths
        // the check for a missing "value" runs only after the whole object has been consumed.
        return localConstructor.newInstance(
            value_ ?: throw Util.missingProperty("value__", "value", reader),
            titleDetailTabList__,
            mask0,
            null)

    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.Button?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("value")
        this.buttonTypeAdapter.toJson(writer, value_.value)
        writer.name("titleDetailTabList")
        // The list is written even when it came from the default, so reading this output back
        // takes the direct-constructor branch.
        this.tabListAdapter.toJson(writer, value_.titleDetailTabList)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.Button)"

}
