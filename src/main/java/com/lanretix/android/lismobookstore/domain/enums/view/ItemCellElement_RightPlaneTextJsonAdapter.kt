/*
 * Converts ItemCellElement.RightPlaneText to and from a JSON object with the keys "value" and
 * "titleDetailTabList", handing each field to an adapter obtained from the Moshi instance.
 * fromJson accepts the keys in any order and records in a bitmask whether the list was present. It
 * then builds the object with the plain constructor, or, when the list is absent, with a
 * reflectively found constructor that receives the mask. toJson writes both keys in a fixed order.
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

class ItemCellElement_RightPlaneTextJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemCellElement.RightPlaneText>() {
  /**
   * Each name's position here is the index that selectName returns in fromJson, so reordering
   * these strings changes which branch handles which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value",
      "titleDetailTabList")

  private val valueAdapter: JsonAdapter<ItemCellLabelType> =
      moshi.adapter(ItemCellLabelType::class.java, emptySet(), "value")

  private val titleDetailTabListAdapter: JsonAdapter<List<TitleDetailTab>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TitleDetailTab::class.java),
      emptySet(), "titleDetailTabList")

  @Volatile
  private var constructorRef: Constructor<ItemCellElement.RightPlaneText>? = null

  /**
   * 52 is the exact length of the result: 21 prefix characters, 30 for the class name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.RightPlaneText").append(')')
  }

  override fun fromJson(reader: JsonReader): ItemCellElement.RightPlaneText {
    var value__: ItemCellLabelType? = null
    var titleDetailTabList: List<TitleDetailTab>? = null
    // All bits start set; bit 1 stands for titleDetailTabList and is cleared once that key is
    // read, so a bit still set means the list was not given.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws at once, while an absent key is detected only after the
          // loop; a repeated key keeps its last value.
          value__ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        1 -> {
          titleDetailTabList = titleDetailTabListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("titleDetailTabList", "titleDetailTabList",
              reader)
          // $mask is inverted
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 1 cleared is -3, so this branch runs exactly when the list key appeared.
    if (mask0 == -3) {
      return ItemCellElement.RightPlaneText(
        value = value__ ?: throw Util.missingProperty("value__", "value", reader),
        titleDetailTabList = titleDetailTabList as MutableList<TitleDetailTab>
      )
    } else {
      // The looked-up constructor takes both fields plus the int mask and a marker argument; a set
      // bit 1 in the mask asks the class to supply its own default for the list.
      val localConstructor: Constructor<ItemCellElement.RightPlaneText> =
          this.constructorRef ?:
          ItemCellElement.RightPlaneText::class.java.getDeclaredConstructor(
              ItemCellLabelType::class.java, List::class.java, Int::class.javaPrimitiveType!!,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
        value__ ?: throw Util.missingProperty("value__", "value", reader),
        titleDetailTabList,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemCellElement.RightPlaneText?) {
    // Null is refused rather than written as JSON null; callers who need null output wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value_.value)
    writer.name("titleDetailTabList")
    titleDetailTabListAdapter.toJson(writer, value_.titleDetailTabList)
    writer.endObject()
  }
}
