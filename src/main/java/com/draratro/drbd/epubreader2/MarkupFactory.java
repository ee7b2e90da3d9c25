package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** Class to access markup object factory */
public class MarkupFactory {

    /**
     * Shared by every static method in this class. It starts as DefMarkupFactory and changes only
     * through setMarkupFactory.
     */
    private static IMarkupFactory mFactoryImpl = new DefMarkupFactory();

    /**
     * Returns IEpubBookmark object
     *
     * @param locator String string to persist bookmark position
     * @param title String
     * @param pageNo page number
     */
    public static IEpubBookmark createBookmark(@NonNull String locator, @Nullable String title, int pageNo) {
        return mFactoryImpl.createBookmark(locator, title, pageNo);
    }


    /**
     * Returns IEpubBookmark
     * @param src JSONObject to deserialize
     * @return IEpubBookmark object
     */
    public static IEpubBookmark deserializeBookmark(JSONObject src) {
        return mFactoryImpl.deserializeBookmark(src);
    }

    /**
     * Serialize IEpubBookmark object to JSON structure
     *
     * @return JSONObject Serialized JSONObject, or an empty one on failure
     */
    public static JSONObject serializeBookmark(IEpubBookmark obj) {
        JSONObject jsonObject;                       // JSON output object

        // A JSONException is turned into an empty JSONObject instead of being passed on, so a
        // serialization failure returns {} rather than throwing.
        try {
            jsonObject = mFactoryImpl.serializeBookmark(obj);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Returns IEpubHighlight object
     *
     * @param locator String string to persist highlight position
     * @param quoteText String
     * @param options String JSON object serialized in string
     * @param styleId Style index
     */
    public static IEpubHighlight createHighlight(@NonNull String locator, @NonNull String quoteText,
                                                 @Nullable String options, int styleId) {
        return mFactoryImpl.createHighlight(locator, quoteText, options, styleId);
    }

    /**
     * Returns IEpubHighlight
     * @param src JSONObject to deserialize
     * @return IEpubHighlight object
     */
    public static IEpubHighlight deserializeHighlight(JSONObject src) {
        return mFactoryImpl.deserializeHighlight(src);
    }

    /**
     * Serialize IEpubHighlight object to JSON structure
     *
     * @return JSONObject Serialized JSONObject, or an empty one on failure
     */
    public static JSONObject serializeHighlight(IEpubHighlight obj) {
        JSONObject jsonObject;                       // JSONObject for output

        // Handles failure the same way as serializeBookmark: a JSONException yields an empty
        // JSONObject.
        try {
            jsonObject = mFactoryImpl.serializeHighlight(obj);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Sets IMarkupFactory implementation for a client
     * @param f Factory object
     */
    public static void setMarkupFactory(IMarkupFactory f) {
        // Every later create, serialize and deserialize call goes to f. f is stored as given, so a
        // null f makes those calls throw NullPointerException.
        mFactoryImpl = f;
    }
}
