/*
 * Converts FirebaseEventScreenName to and from a JSON object with the keys version and screen.
 * Reading matches each key against options by index and fills nullable local slots, then builds
 * the object only after endObject. Writing emits both keys in a fixed order. The screen list is
 * handled by a nested list adapter obtained from the Moshi instance.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The JSON serializer for [FirebaseEventScreenName].
 */
class FirebaseEventScreenNameJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventScreenName>() {
  /**
   * Indexes here must match the when branches in fromJson: 0 is version and 1 is screen.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "screen")

  private val versionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet()
      , "version")

  private val screensAdapter: JsonAdapter<List<FirebaseEventScreenName.Screen>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FirebaseEventScreenName.Screen::class.java), emptySet(), "screens")

  override fun fromJson(reader: JsonReader): FirebaseEventScreenName {
    var version: String? = null
    var screens: List<FirebaseEventScreenName.Screen>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Example: {"version":"1","screen":[],"x":2} yields 0, then 1, then -1 for x, whose name and
      // value are both skipped. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> screens = screensAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screens",
            "screen", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves its slot null and throws a missing-property error here. An explicit
    // JSON null has already thrown inside the loop.
    return FirebaseEventScreenName(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        screens = screens ?: throw Util.missingProperty("screens", "screen", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FirebaseEventScreenName?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    versionAdapter.toJson(writer, value.version)
    writer.name("screen")
    screensAdapter.toJson(writer, value.screens)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("FirebaseEventScreenName").append(')')
  }
}
