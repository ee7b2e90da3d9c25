package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi [JsonAdapter] for [ItemCellButtonType.Read].
 */
class ItemCellButtonType_ReadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ItemCellButtonType.Read>() {
  /* Denotes the selection options for {@link JsonReader}. */
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /* {@code value} value adapter. */
  private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "value")

  /* Retains the reference to the {@link ItemCellButtonType.Read} ctor. */
  @Volatile private var constructorRef: Constructor<ItemCellButtonType.Read>? = null

  override fun fromJson(reader: JsonReader): ItemCellButtonType.Read {
    // All bits start set, so the defaulted parameter counts as missing until its key is read.
    var mask0 = -1
    var value: Any? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value = anyAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Clearing bit 0 turns -1 into -2. That marks "value" as present even when its JSON is null,
    // so the plain constructor keeps the null instead of the default.
    return if (mask0 == -2) {
      // All parameters have values.
      ItemCellButtonType.Read(value)
    } else {
      // Missing parameters with a default value exist, use the ctor with a mask argument.
      val localCtor = constructorRef ?: ItemCellButtonType.Read::class.java.getDeclaredConstructor(Any::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                                           .also { constructorRef = it }
      // The trailing null fills the marker parameter. mask0 stays -1, so the constructor applies
      // the default for value. The lookup is cached, and threads that race only repeat it.
      localCtor.newInstance(value, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ItemCellButtonType.Read?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    anyAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  /**
   * The capacity of 45 is 21 + 23 + 1 characters, the exact length of the result.
   */
  override fun toString(): String = buildString(capacity = 45) {
    append("GeneratedJsonAdapter(")
    append("ItemCellButtonType.Read")
    append(')')
  }
}
