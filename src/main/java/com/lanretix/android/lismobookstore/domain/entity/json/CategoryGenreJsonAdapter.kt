/*
 * Converts CategoryGenre to and from JSON. fromJson reads each known property into a local and
 * then builds the instance. categoryId is required. genreIdList is optional, and a bit mask
 * records whether its key appeared, so the declared default applies when it did not. Nested genre
 * lists go to a list adapter taken from the Moshi instance.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations
import java.lang.reflect.Constructor

class CategoryGenreJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryGenre>() {
    /**
     * The index order here sets the branch numbers in fromJson: 0 is categoryId and 1 is
     * genreIdList.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("categoryId", "genreIdList")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            EmptyAnnotations.emptySet(), "categoryId")
    private val listOfListOfGenreAdapter: JsonAdapter<List<List<CategoryGenre.Genre>>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(
                    List::class.java, CategoryGenre.Genre::class.java)), EmptyAnnotations.emptySet(),
                    "genreIdList")

    /**
     * Volatile, so a constructor looked up on one thread is seen by others; concurrent first calls
     * may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CategoryGenre>? = null
    override fun fromJson(reader: JsonReader): CategoryGenre {
        reader.beginObject()
        var categoryId: Int? = null
        var genreIdList: List<List<CategoryGenre.Genre>>? = null
        // Starts with every bit set. Clearing bit 1 (value 2) marks genreIdList as seen, so -1
        // means absent and -3 means present.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed as name and value together, so the reader lands on
                    // the next property.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here, which is a different error from the
                    // missing-key error raised after the loop.
                    categoryId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categoryId",
                            "categoryId", reader)
                }
                1 -> {
                    genreIdList = listOfListOfGenreAdapter.fromJson(reader)
                    // The bit is cleared even when the value was JSON null, so an explicit null
                    // counts as supplied.
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Example: {"categoryId":5,"genreIdList":[]} turns -1 into -1 and 2.inv() = -3 and uses
        // the plain constructor, while {"categoryId":5} leaves -1 and falls through.
        if (mask == -3) {
            return CategoryGenre(
                    categoryId ?: throw Util.missingProperty("categoryId", "categoryId", reader),
                    genreIdList
            )
        }
        // Absent optional properties are filled in through the synthetic defaults constructor.
        val localConstructor: Constructor<CategoryGenre> = constructorRef
                ?: CategoryGenre::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The mask tells the defaults constructor which parameters take their declared default;
        // here genreIdList becomes null, and the final null fills the marker parameter.
        return localConstructor.newInstance(
                categoryId ?: throw Util.missingProperty("categoryId", "categoryId", reader),
                genreIdList,
                mask,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: CategoryGenre?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both names are always written, in fixed order; a null genreIdList is handed to the list
        // adapter unchanged.
        writer.beginObject()
        writer.name("categoryId")
        intAdapter.toJson(writer, value.categoryId)
        writer.name("genreIdList")
        listOfListOfGenreAdapter.toJson(writer, value.genreIdList)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 35 is exactly 21 + 13 + 1 characters for the three appended parts.
        return buildString(35) {
            append("GeneratedJsonAdapter(")
            append("CategoryGenre")
            append(')')
        }
    }
}
