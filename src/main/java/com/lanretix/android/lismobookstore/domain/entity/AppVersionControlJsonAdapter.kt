/*
 * Reads and writes AppVersionControl JSON with Moshi, matching the keys Android and iOS and
 * passing both lists through one shared list adapter.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppVersionControlJsonAdapter(moshi: Moshi) : JsonAdapter<AppVersionControl>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Android", "iOS")

  private val listAdapter: JsonAdapter<List<UpdateTargetVersion>> = moshi.adapter(Types.newParameterizedType(List::class.java, UpdateTargetVersion::class.java),
      emptySet(), "android")

  override fun fromJson(reader: JsonReader): AppVersionControl {
    var androidVersions: List<UpdateTargetVersion>? = null
    var iOsVersions: List<UpdateTargetVersion>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for Android, 1 for iOS and -1 for any other key, whose name and value
      // are skipped; a repeated key overwrites the earlier list, and an absent key leaves its list
      // null.
      when (reader.selectName(options)) {
        0 -> androidVersions = listAdapter.fromJson(reader)
        1 -> iOsVersions = listAdapter.fromJson(reader)
        -1 -> { reader.skipName()
          reader.skipValue() }
      }
    }
    reader.endObject()
    return AppVersionControl(
        android = androidVersions,
        iOs = iOsVersions
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppVersionControl?) {
    // Null is rejected instead of being written as JSON null, and both keys are always written
    // even when a list is null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Android")
    listAdapter.toJson(writer, value_.android)
    writer.name("iOS")
    listAdapter.toJson(writer, value_.iOs)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppVersionControl").append(')')
      }

}
