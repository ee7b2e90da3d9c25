/*
 * Converts one FirebaseEventScreenUi.ScreenUi to and from a flat JSON object with five string
 * keys. fromJson walks the object once, routes each key by its index in options into one of five
 * nullable locals, and skips unknown keys. It then requires all five after endObject. toJson
 * writes the keys in the fixed order ui_id, ui_place, ui_class, ui_type, screen_id. One String
 * adapter, fetched once at construction, serves every field.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The JSON serializer for [FirebaseEventScreenUi.ScreenUi].
 */
class FirebaseEventScreenUi_ScreenUiJsonAdapter(moshi: Moshi) :
    JsonAdapter<FirebaseEventScreenUi.ScreenUi>() {
  /**
   * Position in this list is the selectName result and must stay aligned with branches 0 to 4 in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ui_id", "ui_place", "ui_class",
      "ui_type", "screen_id")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "uiId")

  override fun fromJson(reader: JsonReader): FirebaseEventScreenUi.ScreenUi {
    var uiId: String? = null
    var uiPlace: String? = null
    var uiClass: String? = null
    var uiType: String? = null
    var screenId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Example: {"screen_id":"s1","ui_id":"u1"} yields 4, then 0, so input order does not matter.
      // A null value such as "ui_type":null throws at once, naming uiType and ui_type.
      when (reader.selectName(options)) {
        0 -> uiId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiId", "ui_id",
            reader)
        1 -> uiPlace = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiPlace",
            "ui_place", reader)
        2 -> uiClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiClass",
            "ui_class", reader)
        3 -> uiType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiType",
            "ui_type", reader)
        4 -> screenId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenId",
            "screen_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in argument order, so with both ui_id and ui_type absent the error
    // names uiId.
    return FirebaseEventScreenUi.ScreenUi(
        uiId = uiId ?: throw Util.missingProperty("uiId", "ui_id", reader),
        uiPlace = uiPlace ?: throw Util.missingProperty("uiPlace", "ui_place", reader),
        uiClass = uiClass ?: throw Util.missingProperty("uiClass", "ui_class", reader),
        uiType = uiType ?: throw Util.missingProperty("uiType", "ui_type", reader),
        screenId = screenId ?: throw Util.missingProperty("screenId", "screen_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FirebaseEventScreenUi.ScreenUi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ui_id")
    stringAdapter.toJson(writer, value.uiId)
    writer.name("ui_place")
    stringAdapter.toJson(writer, value.uiPlace)
    writer.name("ui_class")
    stringAdapter.toJson(writer, value.uiClass)
    writer.name("ui_type")
    stringAdapter.toJson(writer, value.uiType)
    writer.name("screen_id")
    stringAdapter.toJson(writer, value.screenId)
    writer.endObject()
  }

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("FirebaseEventScreenUi.ScreenUi").append(')')
  }
}
