/*
 * Creates bookmarks and highlights from CFI strings and converts them to and from JSONObject. Only
 * the two serialize methods declare JSONException.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface IMarkupFactory {
	/**
	 * cfi and the highlight's start and end are required, and description may be null in both
	 * factories.
	 */
	IEpubBookmark createBookmark(@NonNull String cfi, @Nullable String description, int count);
	IEpubHighlight createHighlight(@NonNull String start, @NonNull String end, @Nullable String description, int idIndex);

	IEpubBookmark deserializeBookmark(JSONObject obj);
	IEpubHighlight deserializeHighlight(JSONObject obj);

	JSONObject serializeBookmark(IEpubBookmark bookmark) throws JSONException;
	JSONObject serializeHighlight(IEpubHighlight highlight) throws JSONException;
}
