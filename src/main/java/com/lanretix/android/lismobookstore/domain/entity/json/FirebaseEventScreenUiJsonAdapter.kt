/*
 * Converts FirebaseEventScreenUi to and from a JSON object with the keys version and screen_ui.
 * fromJson collects both values in nullable locals while walking the object and checks them after
 * endObject, so key order is free. toJson writes version, then screen_ui. Entries of the list pass
 * through the adapter Moshi supplies for ScreenUi.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The JSON serializer for [FirebaseEventScreenUi].
 */
class FirebaseEventScreenUiJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventScreenUi>() {
  /**
   * This order fixes the selectName results: 0 for version and 1 for screen_ui.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "screen_ui")

  private val versionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  /**
   * Built from a parameterized List<ScreenUi> type, so Moshi returns a list adapter that reads the
   * JSON array element by element.
   */
  private val screenUisAdapter: JsonAdapter<List<FirebaseEventScreenUi.ScreenUi>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
          FirebaseEventScreenUi.ScreenUi::class.java), emptySet(), "screenUis")

  override fun fromJson(reader: JsonReader): FirebaseEventScreenUi {
    var version: String? = null
    var screenUis: List<FirebaseEventScreenUi.ScreenUi>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> screenUis = screenUisAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenUis",
            "screen_ui", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both elvis checks throw when a key never appeared; a key present twice keeps its last value.
    return FirebaseEventScreenUi(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        screenUis = screenUis ?: throw Util.missingProperty("screenUis", "screen_ui", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FirebaseEventScreenUi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    versionAdapter.toJson(writer, value.version)
    writer.name("screen_ui")
    screenUisAdapter.toJson(writer, value.screenUis)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FirebaseEventScreenUi").append(')')
  }
}
