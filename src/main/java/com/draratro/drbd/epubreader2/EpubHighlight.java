/*
 * Models a highlight as a markup spanning a start and an end CFI. It compares by both ends and
 * serializes to "startCfi", "endCfi" and, when non-empty, "text", leaving the page number out.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubHighlight extends EpubMarkup implements IEpubHighlight {
    public EpubHighlight(@NonNull String startCfi, @NonNull String endCfi, String text, int pageNumber) {
        super(startCfi, endCfi, text, pageNumber);
    }

    public static EpubHighlight newInstance(@NonNull String startCfi, @NonNull String endCfi, String text, int pageNumber) {
        return new EpubHighlight(startCfi, endCfi, text, pageNumber);
    }

    @Override
    public boolean equals(IEpubMarkup other) {
        // The null check on this end CFI comes before the call. Two markups are equal only when
        // the starts match and this end equals the other's, so a highlight never equals a
        // bookmark, whose end is null.
        return this.getStartCfi().equals(other.getStartCfi()) && (this.getEndCfi() != null) && this.getEndCfi().equals(other.getEndCfi());
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("startCfi", getStartCfi());
            ret.put("endCfi", getEndCfi());
            if (!TextUtils.isEmpty(getText())) {
                ret.put("text", getText());
            }
        } catch (JSONException e) {
            Logger.DEFAULT.debug("%s cfi:%s,%s text:%s", e.toString(), getStartCfi(), getEndCfi(), getText());
        }
        return ret;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Highlight{%s %s %s %d}", getStartCfi(), getEndCfi(), getText(), getPageNumber());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Serialize

    @Nullable
    public static EpubHighlight newInstance(JSONObject json) {
        final String text = json.optString("text");
        final String startCfi = json.optString("startCfi");
        // The null fallback means a missing "endCfi" yields no highlight at all.
        final String endCfi = json.optString("endCfi", null);
        if (startCfi != null && endCfi != null) {
            // The page is -1 because toJSONObject never writes a page number.
            return newInstance(startCfi, endCfi, text, -1);
        } else {
            return null;
        }
    }
}
