/*
 * Converts RecommendContentsRepositoryImpl.RecommendContentInfo to and from a JSON object with 17
 * named keys, using Moshi adapters for String, Boolean and Int values. fromJson reads each key it
 * recognises into a local variable and clears that key's bit in mask0. After the object is read,
 * the mask picks the construction path. If every key was seen, the class constructor is called
 * directly. Otherwise a cached reflective constructor is passed the mask, so the class's own
 * defaults fill the missing properties. toJson always writes all 17 keys in the order of the
 * options list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecommendContentsRepositoryImpl_RecommendContentInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RecommendContentsRepositoryImpl.RecommendContentInfo>() {
  /**
   * A name's index in this list is the value selectName returns and also the bit number cleared in
   * mask0, so new keys must be added here, in the when branches and in the constructor argument
   * order together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aid", "collectionId", "title",
      "thumbnailUrl", "isAdult", "hiddenFlag", "price", "discount", "downloaded", "purchased",
      "downloadFailed", "unlimitedFrom", "unlimitedTo", "unlimitedPlayEndAt", "magazineCategoryId",
      "deviceId", "filePath")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "aid")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isAdult")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "price")

  /**
   * Unlike the other adapters this one is for the primitive type, because downloadFailed is the
   * only non-nullable property of the class.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
      "downloadFailed")

  @Volatile
  private var constructorRef: Constructor<RecommendContentsRepositoryImpl.RecommendContentInfo>? =
      null

  override fun toString(): String = buildString(74) {
      append("GeneratedJsonAdapter(").append("RecommendContentsRepositoryImpl.RecommendContentInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): RecommendContentsRepositoryImpl.RecommendContentInfo {
    var aid: String? = null
    var collectionId: String? = null
    var title: String? = null
    var thumbnailUrl: String? = null
    var isAdult: Boolean? = null
    var hiddenFlag: Boolean? = null
    var price: Int? = null
    var discount: Int? = null
    var downloaded: Boolean? = null
    var purchased: Boolean? = null
    // This local value is not used as the default when the key is absent: bit 0x400 then stays set
    // and the class's own default is applied through the reflective constructor.
    var downloadFailed: Boolean? = false
    var unlimitedFrom: String? = null
    var unlimitedTo: String? = null
    var unlimitedPlayEndAt: String? = null
    var magazineCategoryId: String? = null
    var deviceId: String? = null
    var filePath: String? = null
    // Starts with all 32 bits set. Bits 0 to 16 are cleared as their keys are read; a bit that
    // stays set tells the synthetic constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a matching option, or -1 for any other name. A duplicate
      // key overwrites the earlier value, and its bit is already clear.
      when (reader.selectName(options)) {
        0 -> {
          aid = nullableStringAdapter.fromJson(reader)
          // A key given as explicit JSON null still clears its bit, so the property becomes null
          // rather than its default.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          collectionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          thumbnailUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          isAdult = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          hiddenFlag = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          price = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          discount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          downloaded = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          purchased = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          downloadFailed = booleanAdapter.fromJson(reader)
          // Rejects a JSON null for the one non-nullable property before its bit is cleared. As a
          // result, the !! in the direct constructor call only runs on a value that has been
          // checked here.
          if (downloadFailed == null) {
            throw Util.unexpectedNull("downloadFailed", "downloadFailed", reader)
          }
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          unlimitedFrom = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          unlimitedTo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          unlimitedPlayEndAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          magazineCategoryId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000.inv()
        }
        15 -> {
          deviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          filePath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe0000 has only bits 17 to 31 set, so this holds only when all 17 keys were read.
    // Example: if only aid and title are present, mask0 = -1 & ~0x1 & ~0x4 = 0xFFFFFFFA, so the
    // reflective path runs with defaults for the other 15 properties.
    if (mask0 == 0xfffe0000.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      return RecommendContentsRepositoryImpl.RecommendContentInfo(
          aid = aid,
          collectionId = collectionId,
          title = title,
          thumbnailUrl = thumbnailUrl,
          isAdult = isAdult,
          hiddenFlag = hiddenFlag,
          price = price,
          discount = discount,
          downloaded = downloaded,
          purchased = purchased,
          downloadFailed = downloadFailed!!,
          unlimitedFrom = unlimitedFrom,
          unlimitedTo = unlimitedTo,
          unlimitedPlayEndAt = unlimitedPlayEndAt,
          magazineCategoryId = magazineCategoryId,
          deviceId = deviceId,
          filePath = filePath
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (which applies the defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RecommendContentsRepositoryImpl.RecommendContentInfo> =
          this.constructorRef ?:
          RecommendContentsRepositoryImpl.RecommendContentInfo::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java,
              Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Int::class.javaObjectType, Int::class.javaObjectType,
              Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The constructor is stored only after a successful lookup. If
              // getDeclaredConstructor throws, nothing is cached and the next call tries again.
              this.constructorRef = it
          }
      // The arguments follow the declared parameter order: the 17 values, then the mask, then null
      // for the marker parameter.
      return localConstructor.newInstance(
          aid,
          collectionId,
          title,
          thumbnailUrl,
          isAdult,
          hiddenFlag,
          price,
          discount,
          downloaded,
          purchased,
          downloadFailed,
          unlimitedFrom,
          unlimitedTo,
          unlimitedPlayEndAt,
          magazineCategoryId,
          deviceId,
          filePath,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property, including nulls, through the same adapters used for reading. Whether a
   * null value actually appears in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: RecommendContentsRepositoryImpl.RecommendContentInfo?) {
    if (value_ == null) {
      // A null top-level value is refused here; callers that need null output must wrap this
      // adapter in nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aid")
    nullableStringAdapter.toJson(writer, value_.aid)
    writer.name("collectionId")
    nullableStringAdapter.toJson(writer, value_.collectionId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("isAdult")
    nullableBooleanAdapter.toJson(writer, value_.isAdult)
    writer.name("hiddenFlag")
    nullableBooleanAdapter.toJson(writer, value_.hiddenFlag)
    writer.name("price")
    nullableIntAdapter.toJson(writer, value_.price)
    writer.name("discount")
    nullableIntAdapter.toJson(writer, value_.discount)
    writer.name("downloaded")
    nullableBooleanAdapter.toJson(writer, value_.downloaded)
    writer.name("purchased")
    nullableBooleanAdapter.toJson(writer, value_.purchased)
    writer.name("downloadFailed")
    // Always writes a true or false literal, because the property can never be null.
    booleanAdapter.toJson(writer, value_.downloadFailed)
    writer.name("unlimitedFrom")
    nullableStringAdapter.toJson(writer, value_.unlimitedFrom)
    writer.name("unlimitedTo")
    nullableStringAdapter.toJson(writer, value_.unlimitedTo)
    writer.name("unlimitedPlayEndAt")
    nullableStringAdapter.toJson(writer, value_.unlimitedPlayEndAt)
    writer.name("magazineCategoryId")
    nullableStringAdapter.toJson(writer, value_.magazineCategoryId)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.name("filePath")
    nullableStringAdapter.toJson(writer, value_.filePath)
    writer.endObject()
  }
}
