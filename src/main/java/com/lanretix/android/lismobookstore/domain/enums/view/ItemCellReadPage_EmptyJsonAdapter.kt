/*
 * Converts ItemCellReadPage.Empty to and from a JSON object with an optional "value" member of any
 * JSON type, read through Moshi's adapter for Any. Because value has a Kotlin default, fromJson
 * records in a bitmask whether the member was seen and then picks either the plain constructor or
 * the default-argument constructor.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemCellReadPage_EmptyJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellReadPage.Empty>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val valueAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "value")

  @Volatile
  private var constructorRef: Constructor<ItemCellReadPage.Empty>? = null

  override fun fromJson(reader: JsonReader): ItemCellReadPage.Empty {
    var value: Any? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value = valueAdapter.fromJson(reader)
          // Clearing bit 0 marks "value" as present, even when the JSON holds null there, so the
          // value that was read replaces the default.
          mask0 = mask0 and 0x0000_0001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"value": 1} leaves mask0 at 0xfffffffe and takes this direct path. {} keeps mask0
    // at -1, so the reflective constructor is called with bit 0 set and Kotlin applies value's
    // default.
    return if (mask0 == 0xffff_fffe.toInt()) {
      ItemCellReadPage.Empty(
          value = value
      )
    } else {
      val localConstructor: Constructor<ItemCellReadPage.Empty> = this.constructorRef ?:
          ItemCellReadPage.Empty::class.java.getDeclaredConstructor(Any::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
      value,
      mask0,null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ItemCellReadPage.Empty?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("ItemCellReadPage.Empty").append(')')
  }
}
