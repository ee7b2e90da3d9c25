/*
 * Splits and builds EPUB CFI strings. getStepForSpine reduces a full CFI to its spine step, and
 * buildCfi wraps a step and a local path back into the epubcfi(step!path) form.
 */
package com.draratro.drbd.epubreader2.sview;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CFIUtils {

    private static final Pattern cfiPattern = Pattern.compile("epubcfi\\((.*)\\)");

    /**
     * Example: epubcfi(/6/4[chap01]!/4/2) becomes /6/4[chap01]!/4/2 once the wrapper is removed,
     * then /6/4[chap01] once the text from the first '!' is cut, then /6/4 once bracketed
     * assertions are removed. Null or empty input is returned unchanged.
     */
    public static String getStepForSpine(String cfi) {
        if (!TextUtils.isEmpty(cfi)) {
            Matcher matcher = cfiPattern.matcher(cfi);
            if(matcher.find()) {
                cfi = matcher.group(1);
            }
            int index = cfi.indexOf("!");
            if(index != -1) {
                cfi = cfi.substring(0, index);
            }
            cfi = cfi.replaceAll("\\[.*?]", "");
        }

        return cfi;
    }

    public static String buildCfi(String step, String localPath) {
        return String.format(Locale.US, "epubcfi(%s!%s)", step, localPath);
    }
}
