/*
 * Converts one FirebaseEventScreenName.Screen to and from a JSON object with the keys screen_id
 * and screen_name, using one String adapter for both fields. fromJson accepts the keys in any
 * order, skips unknown ones, and requires both keys with non-null values. toJson writes screen_id
 * first.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The JSON serializer for [FirebaseEventScreenName.Screen].
 */
class FirebaseEventScreenName_ScreenJsonAdapter(moshi: Moshi) :
    JsonAdapter<FirebaseEventScreenName.Screen>() {
  private val options: JsonReader.Options = JsonReader.Options.of("screen_id", "screen_name")

  /**
   * The "screenId" argument only names this lookup; the same adapter also reads and writes
   * screenName.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "screenId")

  override fun fromJson(reader: JsonReader): FirebaseEventScreenName.Screen {
    var screenId: String? = null
    var screenName: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // The index comes from options: 0 is screen_id, 1 is screen_name, and -1 is any other key.
      when (reader.selectName(options)) {
        0 -> screenId =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenId", "screen_id",
                reader)

        1 -> screenName =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenName", "screen_name",
                reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"screen_name":"Home"} ends the loop with screenId null, so missingProperty reports
    // the property screenId and the key screen_id. {"screen_id":null} fails earlier, through
    // unexpectedNull.
    return FirebaseEventScreenName.Screen(
        screenId = screenId ?: throw Util.missingProperty("screenId", "screen_id", reader),
        screenName = screenName ?: throw Util.missingProperty("screenName", "screen_name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FirebaseEventScreenName.Screen?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("screen_id")
    stringAdapter.toJson(writer, value.screenId)
    writer.name("screen_name")
    stringAdapter.toJson(writer, value.screenName)
    writer.endObject()
  }

  /**
   * The capacity of 52 equals the length of the returned text.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("FirebaseEventScreenName.Screen").append(')')
  }
}
