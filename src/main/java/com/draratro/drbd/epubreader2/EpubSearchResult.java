/*
 * Holds one search hit in an EPUB, built from a JSON object: newInstance passes the object to the
 * private constructor, which copies the CFI strings, the context text and the spine, node and
 * offset indices into fields. The getters return those fields unchanged. Text fields have CR and
 * LF removed on the way in, and any integer missing from the JSON reads as -1.
 */
package com.draratro.drbd.epubreader2;

import org.json.JSONObject;

public class EpubSearchResult implements IEpubSearchResult {
    private String    mStartCfiString;
    private String    mEndCfiString;
    private String    mPrevText;
    private String    mSearchKey;
    private String    mNextText;

    private int    mSpineIndex;
    private int    mNodeIndex;
    private int    mStartNodeIndex;
    private int    mEndNodeIndex;
    private int    mStartOffset;
    private int    mEndOffset;

    /**
     * Each value is read with opt* calls, so a missing key never throws. Strings fall back to
     * optString's empty string, and integers fall back to -1 (for example, a hit without
     * "endOffset" gives getEndOffset() == -1).
     */
    private EpubSearchResult(final JSONObject src) {

        // セッター
        this.mStartCfiString = src.optString("startCfi");
        this.mEndCfiString   = src.optString("endCfi");
        // The matched word and its surrounding text are flattened to one line. The CFI strings are
        // kept as given.
        this.mPrevText       = this.removeCRLF(src.optString("prevText"));
        this.mSearchKey      = this.removeCRLF(src.optString("searchKey"));
        this.mNextText       = this.removeCRLF(src.optString("nextText"));
        this.mSpineIndex     = src.optInt("spineIndex", -1);
        this.mNodeIndex      = src.optInt("nodeIndex", -1);
        this.mStartNodeIndex = src.optInt("startNodeIndex", -1);
        this.mEndNodeIndex   = src.optInt("endNodeIndex", -1);
        this.mStartOffset    = src.optInt("startOffset", -1);
        this.mEndOffset      = src.optInt("endOffset", -1);

    }

    public static EpubSearchResult newInstance(JSONObject src) {
        return new EpubSearchResult(src);
    }


    /**
     * Returns null for null input, so the null check is needed before replaceAll.
     */
    private String removeCRLF(String src) {
        String dst = null;

        if (src != null) {
            // Deletes every CR and LF rather than replacing them with a space, so "ab\r\ncd"
            // becomes "abcd".
            dst = src.replaceAll("(\\r|\\n)", "");
        }

        return dst;
    }


    @Override
    public String getEndCfiString() {
        return mEndCfiString;

    }

    @Override
    public int getEndNodeIndex() {
        return mEndNodeIndex;

    }

    @Override
    public int getEndOffset() {
        return mEndOffset;

    }

    @Override
    public int getNodeIndex() {
        return mNodeIndex;

    }

    @Override
    public String getSearchKeyword() {
        return mSearchKey;

    }

    @Override
    public int getSpineIndex() {
        return mSpineIndex;

    }

    @Override
    public String getStartCfiString() {
        return mStartCfiString;

    }

    @Override
    public int getStartNodeIndex() {
        return mStartNodeIndex;

    }

    @Override
    public int getStartOffset() {
        return mStartOffset;

    }

    @Override
    public String getTextAfter() {
        return mNextText;

    }

    @Override
    public String getTextBefore() {
        return mPrevText;

    }

}
