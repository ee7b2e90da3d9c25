/*
 * Maps JSON objects to and from GetSearchResponse with Moshi, using the keys status, time,
 * total_hits and hits. fromJson reads the values and records in mask0 which keys appeared. When
 * all four appeared it calls the constructor directly. Otherwise it calls the Kotlin defaults
 * constructor by reflection, so the absent parameters take their declared defaults. toJson always
 * writes all four keys, nulls included.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GetSearchResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetSearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "time", "total_hits",
      "hits")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  private val nullableListOfHitsAdapter: JsonAdapter<List<GetSearchResponse.Hits>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GetSearchResponse.Hits::class.java),
      emptySet(), "hits")

  /**
   * The reflective constructor lookup is done once and cached here. Volatile makes a cached value
   * visible across threads, and two threads racing only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GetSearchResponse>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("GetSearchResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GetSearchResponse {
    var status: Int? = null
    var time: Int? = null
    var totalHits: Int? = null
    var hits: List<GetSearchResponse.Hits>? = null
    // Starts with every bit set, and reading the key at index i clears bit i, so a bit still set
    // marks a parameter to take from its default. Example: if only status and hits appear, mask0
    // ends as 0xfffffff6, leaving bits 1 and 2 set for time and totalHits.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            status = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            time = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            totalHits = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            hits = nullableListOfHitsAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when bits 0 to 3 are all cleared, meaning every key appeared, even with a null
    // value.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return GetSearchResponse(
        status = status,
        time = time,
        totalHits = totalHits,
        hits = hits
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<GetSearchResponse> = this.constructorRef ?:
          GetSearchResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The trailing null fills the marker parameter that sets the defaults constructor apart from
      // the ordinary one.
      return localConstructor.newInstance(
        status,
        time,
        totalHits,
        hits,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GetSearchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("time")
    nullableIntAdapter.toJson(writer, value_.time)
    writer.name("total_hits")
    nullableIntAdapter.toJson(writer, value_.totalHits)
    writer.name("hits")
    nullableListOfHitsAdapter.toJson(writer, value_.hits)
    writer.endObject()
  }
}
