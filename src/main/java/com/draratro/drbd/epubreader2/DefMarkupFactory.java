/*
 * Builds bookmark and highlight objects and converts them to and from JSON. Deserializing reads
 * the fields and passes them, with the source object, to a callback that builds the result. The
 * default callbacks call createBookmark and createHighlight, and the public deserializeImpl
 * overloads let a caller supply its own callback. Bookmarks use the key "cfi" and highlights use
 * "startCfi" and "endCfi"; both write "text" only when it is non-empty.
 */
package com.draratro.drbd.epubreader2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DefMarkupFactory implements IMarkupFactory {
    @Override
    public IEpubBookmark createBookmark(@NonNull String startCfi, @Nullable String text, int pageNumber) {
        return EpubBookmark.newInstance(startCfi, text, pageNumber);
    }

    @Override
    public IEpubHighlight createHighlight(@NonNull String startCfi, @NonNull String endCfi, @Nullable String text, int pageNumber) {
        return EpubHighlight.newInstance(startCfi, endCfi, text, pageNumber);
    }

    @Override
    public IEpubBookmark deserializeBookmark(JSONObject json) {
        return deserializeImpl(json, defDeserializeBookmarkCallback);
    }

    @Override
    public IEpubHighlight deserializeHighlight(JSONObject json) {
        return deserializeImpl(json, defDeserializeHighlightCallback);
    }

    @Override
    public JSONObject serializeBookmark(IEpubBookmark bookmark) throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("cfi", bookmark.getStartCfi());
        if (!TextUtils.isEmpty(bookmark.getText())) {
            ret.put("text", bookmark.getText());
        }
        // -1 marks an unknown page and is left out; deserializeImpl restores -1 when the key is
        // missing, so the value round-trips.
        if (bookmark.getPageNumber() != -1) {
            ret.put("pageNumber", bookmark.getPageNumber());
        }
        return ret;
    }

    @Override
    public JSONObject serializeHighlight(IEpubHighlight highlight) throws JSONException {
        JSONObject ret = new JSONObject();

        ret.put("startCfi", highlight.getStartCfi());
        ret.put("endCfi", highlight.getEndCfi());
        if (!TextUtils.isEmpty(highlight.getText())) {
            ret.put("text", highlight.getText());
        }

        return ret;
    }

    ////////// implementation

    public final IEpubBookmark deserializeImpl(JSONObject json, IDeserializeBookmarkCallback callback) {
        // optString returns an empty string for a missing "cfi" or "text", so the callback gets
        // non-null strings even from incomplete JSON.
        return callback.deserialize(json, json.optString("cfi"), json.optString("text"), json.optInt("pageNumber", -1));
    }

    public final IEpubHighlight deserializeImpl(JSONObject json, IDeserializeHighlightCallback callback) {
        final String text = json.optString("text");
        // The null fallback makes a missing boundary detectable; unless both ends are present, no
        // highlight is built and null is returned.
        final String startCfi = json.optString("startCfi", null);
        final String endCfi = json.optString("endCfi", null);
        if (startCfi != null && endCfi != null) {
            return callback.deserialize(json, startCfi, endCfi, text, -1);
        } else {
            return null;
        }
    }

    /**
     * The callbacks call the factory's own create methods, so a subclass that overrides
     * createBookmark or createHighlight also changes what deserialization builds.
     */
    private IDeserializeBookmarkCallback defDeserializeBookmarkCallback = new IDeserializeBookmarkCallback() {
        @Override
        public IEpubBookmark deserialize(JSONObject src, String startCfi, String text, int pageNumber) {
            return createBookmark(startCfi, text, pageNumber);
        }
    };

    private IDeserializeHighlightCallback defDeserializeHighlightCallback = new IDeserializeHighlightCallback() {
        @Override
        public IEpubHighlight deserialize(@NonNull JSONObject src, @NonNull String startCfi, @NonNull String endCfi, @Nullable String text, int pageNumber) {
            return createHighlight(startCfi, endCfi, text, pageNumber);
        }
    };

    public interface IDeserializeBookmarkCallback {
        IEpubBookmark deserialize(JSONObject src, String startCfi, String text, int pageNumber);
    }

    public interface IDeserializeHighlightCallback {
        IEpubHighlight deserialize(@NonNull JSONObject src, @NonNull String startCfi, @NonNull String endCfi, @Nullable String text, int pageNumber);
    }
}
