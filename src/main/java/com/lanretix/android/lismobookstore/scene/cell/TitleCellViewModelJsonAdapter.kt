/*
 * Converts a TitleCellViewModel to and from a JSON object with seven fields through Moshi. The
 * option list gives each known key a fixed index from 0 to 6. fromJson uses that index to pick the
 * delegate adapter for the key, skips unknown keys, and requires every field to be present and
 * non-null. toJson writes all seven fields in a fixed order. The delegate adapters come from the
 * Moshi passed to the constructor and are reused for every call, and stringAdapter serves both
 * imageUrl and seriesName.
 */
package com.lanretix.android.lismobookstore.scene.cell

import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import app.list.ListType

/**
 * [TitleCellViewModel]を変換するための[JsonAdapter].
 *
 */
class TitleCellViewModelJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellViewModel>() {

    /** [JsonReader]から読み取り可能な形式に変換するためのオプション. */
    private val options = JsonReader.Options.of(
        "screen",
        "imageUrl",
        "seriesName",
        "authorName",
        "collectionId",
        "elements",
        "map"
    )

    /** [TitleCellViewModel.screen]を変換するためのアダプター. */
    private val screenAdapter = moshi.adapter<ListType>(
        ListType::class.java,
        emptySet(),
        "screen"
    )

    /** [TitleCellViewModel.imageUrl]を変換するためのアダプター. */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "imageUrl"
    )

    /** [TitleCellViewModel.authorName]を変換するためのアダプター. */
    private val stringListAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "authorName"
    )

    /** [TitleCellViewModel.collectionId]を変換するためのアダプター. */
    private val collectionIdAdapter = moshi.adapter<CollectionId>(
        CollectionId::class.java,
        emptySet(),
        "collectionId"
    )

    /** [TitleCellViewModel.elements]を変換するためのアダプター. */
    private val elementsAdapter = moshi.adapter<List<TitleCellElement>>(
        Types.newParameterizedType(List::class.java, TitleCellElement::class.java),
        emptySet(),
        "elements"
    )

    /** [TitleCellViewModel.map]を変換するためのアダプター. */
    private val mapAdapter = moshi.adapter<Map<String, String>?>(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(),
        "map"
    )

    /**
     * Each field is held in a nullable local until the object closes, so keys may arrive in any
     * order. A repeated key overwrites the earlier value, so {"map":{},"map":{"a":"b"}} keeps
     * {"a":"b"}.
     */
    @Suppress("NestedBlockDepth")
    override fun fromJson(reader: JsonReader): TitleCellViewModel {
        var screen: ListType? = null
        var imageUrl: String? = null
        var seriesName: String? = null
        var authorName: List<String>? = null
        var collectionId: CollectionId? = null
        var elements: List<TitleCellElement>? = null
        var map: Map<String, String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key and its whole value are consumed and dropped, so
                    // {"extra":[1,2]} has no effect on the result.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here at once. This is separate from an absent
                    // key, which fails only after the object is fully read.
                    screen = screenAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "screen", "screen", reader
                    )
                }
                1 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "imageUrl", "imageUrl", reader
                    )
                }
                2 -> {
                    // seriesName is read with the same String adapter used for imageUrl.
                    seriesName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "seriesName", "seriesName", reader
                    )
                }
                3 -> {
                    authorName = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "authorName", "authorName", reader
                    )
                }
                4 -> {
                    collectionId = collectionIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "collectionId", "collectionId", reader
                    )
                }
                5 -> {
                    elements = elementsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "elements", "elements", reader
                    )
                }
                6 -> {
                    map = mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "map", "map", reader
                    )
                }
            }
        }
        // The closing brace is consumed before the presence checks below run.
        reader.endObject()

        // Missing fields are checked in constructor-argument order, so only the first absent one
        // is reported: if both imageUrl and map are missing, the error names imageUrl. elements is
        // copied into a new mutable list before it is passed in.
        return TitleCellViewModel(
            screen = screen ?: throw Util.missingProperty("screen", "screen", reader),
            imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
            seriesName = seriesName ?: throw Util.missingProperty("seriesName", "seriesName", reader),
            authorName = authorName ?: throw Util.missingProperty("authorName", "authorName", reader),
            collectionId = collectionId ?: throw Util.missingProperty("collectionId", "collectionId", reader),
            elements = (elements ?: throw Util.missingProperty("elements", "elements", reader)).toMutableList(),
            map = map ?: throw Util.missingProperty("map", "map", reader)
        )
    }

    /**
     * Null is rejected because every field is written unconditionally; a caller that needs null
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: TitleCellViewModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, and all seven are always
        // emitted.
        with(writer) {
            beginObject()
            name("screen")
            screenAdapter.toJson(writer, value.screen)
            name("imageUrl")
            stringAdapter.toJson(writer, value.imageUrl)
            name("seriesName")
            stringAdapter.toJson(writer, value.seriesName)
            name("authorName")
            stringListAdapter.toJson(writer, value.authorName)
            name("collectionId")
            collectionIdAdapter.toJson(writer, value.collectionId)
            name("elements")
            elementsAdapter.toJson(writer, value.elements)
            name("map")
            mapAdapter.toJson(writer, value.map)
            endObject()
        }
    }

    /**
     * Returns the fixed text "GeneratedJsonAdapter(TitleCellViewModel)", built with a
     * StringBuilder that starts with capacity 40.
     */
    override fun toString(): String {
        return StringBuilder(40)
            .append("GeneratedJsonAdapter(")
            .append("TitleCellViewModel")
            .append(')')
            .toString()
    }
}
