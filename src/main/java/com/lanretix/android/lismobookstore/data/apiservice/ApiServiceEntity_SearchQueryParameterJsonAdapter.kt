/*
 * Converts ApiServiceEntity.SearchQueryParameter to and from a JSON object of 33 named properties,
 * each a nullable String or a nullable Int. fromJson finds each key's position in the options
 * table, stores the value in a local, and records which properties appeared in two bit masks. It
 * then builds the object in one of two ways: through the plain constructor when every key was
 * seen, or through a reflectively found default-arguments constructor that fills in the rest.
 * toJson writes all 33 names back in the same order. The reflected constructor is looked up once
 * and cached in constructorRef, and later fromJson calls reuse it.
 */
package com.lanretix.android.lismobookstore.data.apiservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations
import java.io.IOException
import java.lang.reflect.Constructor

/**
 * The Moshi instance is a plain constructor parameter rather than a property, so it is used only
 * while the two delegate adapters below are created and is not kept afterwards.
 */
class ApiServiceEntity_SearchQueryParameterJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiServiceEntity.SearchQueryParameter>() {
    /**
     * Order in this list is the contract for fromJson: selectName returns a key's position here,
     * so "query" at 0 through "date" at 32 must line up with the when branches and with the mask
     * bits. Inserting a name in the middle shifts every later index and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "query",
        "query_attr",
        "mode",
        "qf",
        "fl",
        "cid",
        "size",
        "from",
        "price_from",
        "price_to",
        "aid_count_from",
        "aid_count_to",
        "use_oldest_img",
        "price_type",
        "dt",
        "sale",
        "st",
        "sample_only",
        "completed_only",
        "adult_filter",
        "new_flg",
        "aggs",
        "sort",
        "profile",
        "user_attr",
        "ids",
        "exclude_ids",
        "assort_tags",
        "exclude_assort_tags",
        "exclude_thumbnail_adult",
        "tax_included",
        "tag_ids",
        "date"
    )

    /**
     * One adapter serves all 20 String properties; "query" is simply the first property that uses
     * it. Its declared type is String?, so it yields null for a JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java, EmptyAnnotations.emptySet(), "query"
        )

    /**
     * Boxed Int (javaObjectType) gives an adapter typed Int?, which all 13 Int properties share;
     * "size" is just the first of them.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, EmptyAnnotations.emptySet(), "size"
    )

    /**
     * The capacity 59 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(",
     * 37 of the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(59).append("GeneratedJsonAdapter(")
            .append("ApiServiceEntity.SearchQueryParameter").append(')').toString()
    }

    /**
     * Reads exactly one JSON object. Unknown keys are skipped, and a key that appears twice
     * overwrites its earlier value. An explicit JSON null still counts as present: it clears that
     * property's bit and passes null instead of the class default.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ApiServiceEntity.SearchQueryParameter {
        // Every local starts as null, so absent and explicitly null properties look alike here;
        // only the masks tell them apart.
        var query: String? = null
        var query_attr: String? = null
        var mode: String? = null
        var qf: String? = null
        var fl: String? = null
        var cid: String? = null
        var size: Int? = null
        var from: Int? = null
        var price_from: Int? = null
        var price_to: Int? = null
        var aid_count_from: Int? = null
        var aid_count_to: Int? = null
        var use_oldest_img: Int? = null
        var price_type: String? = null
        var dt: String? = null
        var sale: Int? = null
        var st: String? = null
        var sample_only: Int? = null
        var completed_only: Int? = null
        var adult_filter: Int? = null
        var new_flg: Int? = null
        var aggs: String? = null
        var sort: String? = null
        var profile: String? = null
        var user_attr: String? = null
        var ids: String? = null
        var exclude_ids: String? = null
        var assort_tags: String? = null
        var exclude_assort_tags: String? = null
        var exclude_thumbnail_adult: String? = null
        var tax_included: Int? = null
        var tag_ids: String? = null
        var date: String? = null
        // A cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        // mask0 holds bit n for option index n from 0 to 31. mask1 is needed only because an Int
        // has 32 bits, so index 32 uses bit 0 of mask1. Both start at -1, with all bits set,
        // meaning nothing has been seen yet.
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Matches the next key against options and returns its index, or -1 when the name is
            // not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown name, both the name and its whole value, including nested
                    // arrays or objects, must be consumed. Otherwise the next hasNext and
                    // selectName would land inside that value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    query = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is cleared by ANDing with its inverse. The same pattern repeats with
                    // the next power of two for each index up to 31, e.g. index 6 ("size") uses
                    // 0x40.
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    query_attr = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    qf = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    fl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    cid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    size = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    from = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    price_from = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    price_to = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }

                10 -> {
                    aid_count_from = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }

                11 -> {
                    aid_count_to = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    use_oldest_img = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    price_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }

                14 -> {
                    dt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }

                15 -> {
                    sale = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }

                16 -> {
                    st = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }

                17 -> {
                    sample_only = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }

                18 -> {
                    completed_only = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }

                19 -> {
                    adult_filter = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }

                20 -> {
                    new_flg = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }

                21 -> {
                    aggs = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }

                22 -> {
                    sort = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }

                23 -> {
                    profile = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }

                24 -> {
                    user_attr = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }

                25 -> {
                    ids = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }

                26 -> {
                    exclude_ids = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }

                27 -> {
                    assort_tags = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }

                28 -> {
                    exclude_assort_tags = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }

                29 -> {
                    exclude_thumbnail_adult = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }

                30 -> {
                    tax_included = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }

                31 -> {
                    tag_ids = nullableStringAdapter.fromJson(reader)
                    // 0x80000000 is above Int.MAX_VALUE, so Kotlin reads the literal as a Long.
                    // toInt() turns it into Int.MIN_VALUE, the sign bit, before it is inverted.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }

                32 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    // Index 32 is the first property that does not fit in mask0, so it clears bit
                    // 0 of mask1 instead.
                    mask1 = mask1 and 0x1.inv()
                }
            }
        }
        // The loop ends only when hasNext is false, so the reader is at the closing brace that
        // endObject expects.
        reader.endObject()
        // Every property has been seen exactly when all 32 bits of mask0 are cleared (0) and mask1
        // has only bit 0 cleared (-2); the other mask1 bits are never touched. Example: JSON with
        // only "query" and "date" leaves mask0 = -1 and 0x1.inv() = -2 and mask1 = -2. The test
        // then fails, and the 31 unseen properties take their defaults.
        if (mask0 == 0 && mask1 == -2) {
            // All 33 keys were present, so no defaults are needed and the ordinary constructor is
            // called without reflection.
            return ApiServiceEntity.SearchQueryParameter(
                query,
                query_attr,
                mode,
                qf,
                fl,
                cid,
                size,
                from,
                price_from,
                price_to,
                aid_count_from,
                aid_count_to,
                use_oldest_img,
                price_type,
                dt,
                sale,
                st,
                sample_only,
                completed_only,
                adult_filter,
                new_flg,
                aggs,
                sort,
                profile,
                user_attr,
                ids,
                exclude_ids,
                assort_tags,
                exclude_assort_tags,
                exclude_thumbnail_adult,
                tax_included,
                tag_ids,
                date
            )
        } else {
            // Missing properties go through the synthetic default-arguments constructor.
            val localConstructor = constructorRef ?: ApiServiceEntity.SearchQueryParameter::class
                .java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { constructorRef = it }
            // Arguments follow the parameter types listed above: the 33 values in options order,
            // then the two masks, then null for the marker slot. In the Kotlin default-arguments
            // constructor, a set mask bit means the matching parameter is replaced by its declared
            // default.
            val localInstance = localConstructor.newInstance(
                query,
                query_attr,
                mode,
                qf,
                fl,
                cid,
                size,
                from,
                price_from,
                price_to,
                aid_count_from,
                aid_count_to,
                use_oldest_img,
                price_type,
                dt,
                sale,
                st,
                sample_only,
                completed_only,
                adult_filter,
                new_flg,
                aggs,
                sort,
                profile,
                user_attr,
                ids,
                exclude_ids,
                assort_tags,
                exclude_assort_tags,
                exclude_thumbnail_adult,
                tax_included,
                tag_ids,
                date,
                mask0,
                mask1,

                null
            )
            return localInstance
        }
    }

    /**
     * Writes all 33 names in options order on every call, whether or not a value is null. For a
     * null property the delegate adapter writes a JSON null, and the writer's serializeNulls
     * setting decides whether that name and null appear in the output.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, parameter: ApiServiceEntity.SearchQueryParameter?) {
        // The parameter is nullable only because of the JsonAdapter signature; this adapter itself
        // accepts only a non-null object.
        if (parameter == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // These key names are literals that repeat the options list. Renaming a key on only one
        // side would make a written object read back with that property missing.
        writer.beginObject()
        writer.name("query")
        nullableStringAdapter.toJson(writer, parameter.query)
        writer.name("query_attr")
        nullableStringAdapter.toJson(writer, parameter.query_attr)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, parameter.mode)
        writer.name("qf")
        nullableStringAdapter.toJson(writer, parameter.qf)
        writer.name("fl")
        nullableStringAdapter.toJson(writer, parameter.fl)
        writer.name("cid")
        nullableStringAdapter.toJson(writer, parameter.cid)
        writer.name("size")
        nullableIntAdapter.toJson(writer, parameter.size)
        writer.name("from")
        nullableIntAdapter.toJson(writer, parameter.from)
        writer.name("price_from")
        nullableIntAdapter.toJson(writer, parameter.price_from)
        writer.name("price_to")
        nullableIntAdapter.toJson(writer, parameter.price_to)
        writer.name("aid_count_from")
        nullableIntAdapter.toJson(writer, parameter.aid_count_from)
        writer.name("aid_count_to")
        nullableIntAdapter.toJson(writer, parameter.aid_count_to)
        writer.name("use_oldest_img")
        nullableIntAdapter.toJson(writer, parameter.use_oldest_img)
        writer.name("price_type")
        nullableStringAdapter.toJson(writer, parameter.price_type)
        writer.name("dt")
        nullableStringAdapter.toJson(writer, parameter.dt)
        writer.name("sale")
        nullableIntAdapter.toJson(writer, parameter.sale)
        writer.name("st")
        nullableStringAdapter.toJson(writer, parameter.st)
        writer.name("sample_only")
        nullableIntAdapter.toJson(writer, parameter.sample_only)
        writer.name("completed_only")
        nullableIntAdapter.toJson(writer, parameter.completed_only)
        writer.name("adult_filter")
        nullableIntAdapter.toJson(writer, parameter.adult_filter)
        writer.name("new_flg")
        nullableIntAdapter.toJson(writer, parameter.new_flg)
        writer.name("aggs")
        nullableStringAdapter.toJson(writer, parameter.aggs)
        writer.name("sort")
        nullableStringAdapter.toJson(writer, parameter.sort)
        writer.name("profile")
        nullableStringAdapter.toJson(writer, parameter.profile)
        writer.name("user_attr")
        nullableStringAdapter.toJson(writer, parameter.user_attr)
        writer.name("ids")
        nullableStringAdapter.toJson(writer, parameter.ids)
        writer.name("exclude_ids")
        nullableStringAdapter.toJson(writer, parameter.exclude_ids)
        writer.name("assort_tags")
        nullableStringAdapter.toJson(writer, parameter.assort_tags)
        writer.name("exclude_assort_tags")
        nullableStringAdapter.toJson(writer, parameter.exclude_assort_tags)
        writer.name("exclude_thumbnail_adult")
        nullableStringAdapter.toJson(writer, parameter.exclude_thumbnail_adult)
        writer.name("tax_included")
        nullableIntAdapter.toJson(writer, parameter.tax_included)
        writer.name("tag_ids")
        nullableStringAdapter.toJson(writer, parameter.tag_ids)
        writer.name("date")
        nullableStringAdapter.toJson(writer, parameter.date)
        writer.endObject()
    }

    /**
     * The field is volatile so that a constructor cached by one thread is visible to others.
     * Threads that race on first use each do the lookup and store the same constructor, and the
     * last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<ApiServiceEntity.SearchQueryParameter>? = null
}
