/*
 * Models a bookmark as a markup with only a start position: it passes null as the end, compares by
 * start CFI, and writes and reads the same JSON keys as DefMarkupFactory: "cfi", "text" when
 * non-empty, and "pageNumber" unless it is -1.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubBookmark extends EpubMarkup implements IEpubBookmark {
    public EpubBookmark(@NonNull String startCfi, @Nullable String text, int pageNumber) { super(startCfi, null, text, pageNumber); }

    public static EpubBookmark newInstance(@NonNull String startCfi, @Nullable String text, int pageNumber) {
        return new EpubBookmark(startCfi, text, pageNumber);
    }

    @Override
    public boolean equals(IEpubMarkup other) {
        // Only the start CFI is compared, so any markup starting at the same place, a highlight
        // included, counts as equal.
        return this.getStartCfi().equals(other.getStartCfi());
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("cfi", getStartCfi());
            if (!TextUtils.isEmpty(getText())) {
                ret.put("text", getText());
            }
            if (getPageNumber() != -1) {
                ret.put("pageNumber", getPageNumber());
            }
        } catch (JSONException e) {
            Logger.DEFAULT.debug("%s cfi:%s text:%s pageNumber:%d", e.toString(), getStartCfi(), getText(), getPageNumber());
        }
        return ret;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Bookmark %s %s %d", getStartCfi(), getText(), getPageNumber());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Serialize

    @Nullable
    public static EpubBookmark newInstance(JSONObject json) {
        // A missing "cfi" or "text" comes back as an empty string, and a missing page number as
        // -1.
        final String cfi = json.optString("cfi");
        final String text = json.optString("text");
        final int pageNumber = json.optInt("pageNumber", -1);
        return new EpubBookmark(cfi, text, pageNumber);
    }
}
