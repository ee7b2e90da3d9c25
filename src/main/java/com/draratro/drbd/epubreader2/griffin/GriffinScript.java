/*
 * Builds JavaScript source strings that call methods on the page-side EpubReaderAPI object, each
 * wrapped in an immediately invoked function so that evaluating it yields the call's return value.
 * Arguments reach the script in three ways. Numbers are formatted with Locale.US. Single strings
 * are turned into literals by JSONObject.quote. JSON payloads are serialized, run through
 * encodeJsStringEscape and placed inside single quotes, so the JS side receives JSON text rather
 * than an object. The methods are static and share no state, so they can be called in any order.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EpubReaderAPI の各APIを呼び出すためのJSコードを返すクラス。
 */
public class GriffinScript {
    /**
     * Packs the search options into one JSON object and passes it as a single quoted string
     * argument.
     */
    public static String search(String keyword, int textBefore, int textAfter, int maxResult, String startCfi) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("textBefore", textBefore);
            jsonObject.put("textAfter", textAfter);
            jsonObject.put("maxResult", maxResult);
            // A null or empty startCfi leaves the key out of the payload entirely rather than
            // sending an empty value.
            if (!TextUtils.isEmpty(startCfi)) {
                jsonObject.put("startCfi", startCfi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String script = jsonObject.toString();
        // The escape keeps quotes in the keyword from ending the literal: a keyword of it's gives
        // {"keyword":"it's",...}, which is embedded as '{"keyword":"it\'s",...}'.
        script = String.format(Locale.US, "(function() {return EpubReaderAPI.search('%s');})();",
                encodeJsStringEscape(script));
        return script;
    }

    public static String cancelSearch() {
        return "(function(){return EpubReaderAPI.cancelSearch();})();";
    }

    public static String jumpToPage(int pageIndex) {
        return String.format(Locale.US, "(function() { return EpubReaderAPI.jumpToPage(%d);})();", pageIndex);
    }

    public static String jumpToUrl(String url) {
        // JSONObject.quote wraps the value in double quotes and escapes quotes and backslashes
        // inside it, so no single-quote escaping is needed here.
        return "(function() { return EpubReaderAPI.jumpToUrl(" + JSONObject.quote(url) + ");})();";
    }

    public static String jumpToCfi(String cfi) {
        return "(function() { return EpubReaderAPI.jumpToCfi(" + JSONObject.quote(cfi) + ");})();";
    }

    public static String pageNext() {
        return "(function() { return EpubReaderAPI.pageNext();})();";
    }

    public static String pagePrev() {
        return "(function() { return EpubReaderAPI.pagePrev();})();";
    }

    public static String historyBack() {
        return "(function() { return EpubReaderAPI.historyBack();})()";
    }

    public static String updateViewport() {
        return "(function() { return EpubReaderAPI.updateViewport();})();";
    }

    public static String setViewScale(float scale) {
        // %f prints six decimals, so 1.5f becomes 1.500000. Locale.US forces a dot separator,
        // because a comma decimal would be read by JS as an argument separator.
        return String.format(Locale.US, "(function() { return EpubReaderAPI.setViewScale(%f);})();", scale);
    }

    public static String getToc() {
        return "(function() {return EpubReaderAPI.getToc();})()";
    }

    public static String getSearchKeyword() {
        return "(function() { return EpubReaderAPI.getSearchKeyword();})();";
    }

    public static String clearTextSelection() {
        return "(function() { return EpubReaderAPI.clearTextSelection();})();";
    }

    public static String addBookmarkByBookmark(JSONObject bookmarkPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.addBookmarkByBookmark('%s');})();",
                encodeJsStringEscape(bookmarkPayload.toString()));
    }

    /**
     * The flag is written as a bare JS boolean literal, not a quoted string, so the second
     * argument arrives as a real boolean.
     */
    public static String delBookmarkByBookmark(JSONObject bookmarkPayload, boolean multi) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.delBookmarkByBookmark('%s', %s);})();",
                encodeJsStringEscape(bookmarkPayload.toString()),
                multi ? "true" : "false");
    }

    public static String setBookmarkList(JSONObject bookmarkPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.setBookmarkList('%s');})();",
                encodeJsStringEscape(bookmarkPayload.toString()));
    }

    public static String addHighlight() {
        return "(function() { return EpubReaderAPI.addHighlight();})();";
    }

    public static String requestHighlightArray() {
        return "(function(){ return EpubReaderAPI.requestHighlightArray();})();";
    }

    public static String updateHighlightArray(JSONObject setHighlightPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.updateHighlightArray('%s');})();",
                encodeJsStringEscape(setHighlightPayload.toString()));
    }

    public static String deleteHighlight(JSONObject deleteHighlightPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.deleteHighlight('%s');})();",
                encodeJsStringEscape(deleteHighlightPayload.toString()));
    }

    public static String deleteCurrentHighlight() {
        return "(function() { return EpubReaderAPI.deleteCurrentHighlight();})();";
    }

    /**
     * \ と ' を エスケープします
     * @param jsString エスケープ対象文字列
     * @return エスケープ済み文字列
     */
    private static String encodeJsStringEscape(String jsString) {
        String str = jsString;
        // Backslashes must be doubled before quotes are escaped. In the reverse order, a'b would
        // first become a\'b and then a\\'b, where the quote closes the JS string. Null or empty
        // input is returned unchanged.
        if (!TextUtils.isEmpty(str)) {
            str = str.replace("\\", "\\\\");
            str = str.replace("'", "\\'");
        }
        return str;
    }

    public static String setSearchResult(JSONObject setSearchResultPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.setSearchResult('%s');})();",
                encodeJsStringEscape(setSearchResultPayload.toString()));
    }


    public static String setItemListOfZipContainer(JSONObject setSettingsPayload) {
        return String.format(Locale.US, "(function(){ return EpubReaderAPI.setItemListOfZipContainer('%s');})();",
                encodeJsStringEscape(setSettingsPayload.toString()));
    }

    public static String getSelectionText() {
        return "(function(){return EpubReaderAPI.getSelectionText();})();";
    }

    public static String setSettings(JSONObject setSettingsPayload) {
        // Builds the same kind of single-quoted, escaped payload call as the other payload
        // methods, using concatenation instead of String.format.
        return "(function() { return EpubReaderAPI"
                + ".setSettings('" + encodeJsStringEscape(setSettingsPayload.toString()) + "');})();";
    }
}
