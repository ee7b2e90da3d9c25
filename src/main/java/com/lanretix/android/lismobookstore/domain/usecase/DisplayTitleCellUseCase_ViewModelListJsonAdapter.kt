package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The adapter Moshi looks up for DisplayTitleCellUseCase.ViewModelList (it is annotated
 * @JsonClass(generateAdapter = true)): an object with a single "models" key holding the cells.
 * Other keys are skipped.
 */
class DisplayTitleCellUseCase_ViewModelListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayTitleCellUseCase.ViewModelList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("models")

  private val modelsAdapter: JsonAdapter<List<TitleCellViewModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TitleCellViewModel::class.java),
      emptySet(), "models")

  override fun toString(): String = "GeneratedJsonAdapter(DisplayTitleCellUseCase.ViewModelList)"

  override fun fromJson(reader: JsonReader): DisplayTitleCellUseCase.ViewModelList {
    var models: List<TitleCellViewModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> models = modelsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("models",
            "models", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // models has no default, so an object without it throws.
    return DisplayTitleCellUseCase.ViewModelList(
      models = models ?: throw Util.missingProperty("models", "models", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DisplayTitleCellUseCase.ViewModelList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("models")
    modelsAdapter.toJson(writer, value_.models)
    writer.endObject()
  }
}
