/*
 * Converts ItemCellElement.RightLabelText to and from a JSON object with the keys "value" and
 * "titleDetailTabList", each handled by an adapter from the supplied Moshi instance. fromJson
 * takes the keys in any order, skips unknown ones and uses a bit mask to note whether the list was
 * given. If the list is missing, a cached reflective constructor supplies the declared default.
 * toJson always writes both keys.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement.RightLabelText
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import titledetail.TitleDetailTab
import java.lang.reflect.Constructor

class ItemCellElement_RightLabelTextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RightLabelText>() {
  /**
   * selectName maps "value" to 0, "titleDetailTabList" to 1 and anything else to -1, which the
   * when branches in fromJson follow.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value",
      "titleDetailTabList")

  private val valueAdapter: JsonAdapter<ItemCellLabelType> =
      moshi.adapter(ItemCellLabelType::class.java, emptySet(), "value")


  private val titleDetailTabListAdapter: JsonAdapter<List<TitleDetailTab>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TitleDetailTab::class.java), emptySet(), "titleDetailTabList")


  /**
   * Stores the defaulting constructor after its first lookup; concurrent first calls at worst look
   * it up twice.
   */
  @Volatile
  private var constructorCache: Constructor<RightLabelText>? = null

  override fun fromJson(reader: JsonReader): RightLabelText {
    var value_: ItemCellLabelType? = null
    var titleDetailTabList: List<TitleDetailTab>? = null
    // Bit 1 corresponds to titleDetailTabList; a set bit asks for the default, and -1 sets all
    // bits.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            // An explicit null throws at once, and a later duplicate key replaces the earlier
            // value.
            value_ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                reader)
          }
          1 -> {
            titleDetailTabList = titleDetailTabListAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("titleDetailTabList", "titleDetailTabList", reader)
            // Clears bit 1: titleDetailTabList was present, so its default is not used
            mask0 = mask0 and 2.inv()
          }
      }
    }
    reader.endObject()
    // Only a read list clears bit 1 and turns -1 into -3, so the list is non-null in this branch
    // and no reflection is needed.
    if (mask0 == -3) {
      return RightLabelText(
          value_ ?: throw Util.missingProperty("value__", "value", reader),
          titleDetailTabList as MutableList<TitleDetailTab>
      )
    } else {
      // Taken when the list was absent: bit 1 is still set, so the constructor applies the default
      // list, and the last null fills the marker parameter.
      val localConstructor: Constructor<RightLabelText> = this.constructorCache ?:
          RightLabelText::class.java.getDeclaredConstructor(
          ItemCellLabelType::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it}
      // "value" has no default, so a missing key throws in both branches.
      return localConstructor.newInstance(
          value_ ?: throw Util.missingProperty("value__", "value", reader),
          titleDetailTabList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RightLabelText?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, so a non-null list read back through fromJson follows the
    // direct constructor path.
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value_.value)
    writer.name("titleDetailTabList")
    titleDetailTabListAdapter.toJson(writer, value_.titleDetailTabList)
    writer.endObject()
  }

  /**
   * 52 equals the output length: 21 prefix characters, 30 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.RightLabelText").append(')')
  }
}
