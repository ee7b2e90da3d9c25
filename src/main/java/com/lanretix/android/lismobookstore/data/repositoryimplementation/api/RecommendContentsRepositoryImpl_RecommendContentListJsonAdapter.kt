/*
 * Converts RecommendContentsRepositoryImpl.RecommendContentList, which wraps a single
 * recommendList array, to and from JSON. Moshi resolves the list adapter for
 * List<RecommendContentInfo>, which delegates each element to the RecommendContentInfo adapter.
 * fromJson follows the same mask scheme as that adapter: a present key calls the constructor
 * directly, and a missing key goes through a cached reflective constructor so the class default
 * applies.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecommendContentsRepositoryImpl_RecommendContentListJsonAdapter(moshi: Moshi) : JsonAdapter<RecommendContentsRepositoryImpl.RecommendContentList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recommendList")

  /**
   * The adapter is looked up once, when this adapter is built, and reused for every read and write
   * of the array.
   */
  private val nullableListOfRecommendContentInfoAdapter: JsonAdapter<List<RecommendContentsRepositoryImpl.RecommendContentInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, RecommendContentsRepositoryImpl.RecommendContentInfo::class.java), emptySet(), "recommendList")

  @Volatile
  private var constructorRef: Constructor<RecommendContentsRepositoryImpl.RecommendContentList>? =
      null

  override fun toString(): String = buildString(74) {
      append("GeneratedJsonAdapter(").append("RecommendContentsRepositoryImpl.RecommendContentList").append(')')
  }

  override fun fromJson(reader: JsonReader): RecommendContentsRepositoryImpl.RecommendContentList {
    var recommendList: List<RecommendContentsRepositoryImpl.RecommendContentInfo>? = null
    // Only bit 0 is used. It is cleared when recommendList is read, even if the value is JSON
    // null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          recommendList = nullableListOfRecommendContentInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means bit 0 is cleared. For {"recommendList": null} the direct constructor
    // receives null. For {} the mask stays -1 and the reflective path applies the class's default
    // instead.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      return RecommendContentsRepositoryImpl.RecommendContentList(
          recommendList = recommendList
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (which applies the defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RecommendContentsRepositoryImpl.RecommendContentList> =
          this.constructorRef ?:
          RecommendContentsRepositoryImpl.RecommendContentList::class.java.getDeclaredConstructor(
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Cached after the first successful lookup, so later objects that lack the key skip
              // the reflection search.
              this.constructorRef = it
          }
      // Passes the list, the mask that marks which defaults to apply, and null for the marker
      // parameter.
      return localConstructor.newInstance(
          recommendList,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecommendContentsRepositoryImpl.RecommendContentList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recommendList")
    // A null list is passed to the list adapter as-is; otherwise it writes a JSON array by
    // serialising each element.
    nullableListOfRecommendContentInfoAdapter.toJson(writer, value_.recommendList)
    writer.endObject()
  }
}
