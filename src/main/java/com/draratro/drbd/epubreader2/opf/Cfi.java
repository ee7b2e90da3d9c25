/*
 * Turns a CFI string into the numbers that follow its slashes and orders two such lists. The
 * constructor counts slashes to size the array, then fills it with each matched number, so
 * "/6/4!/4/10:3" becomes 6, 4, 4, 10. newInstance returns null for empty input or input without a
 * slash. spineTopCfi and spineEndCfi build bounds that sort before and after positions inside the
 * same spine item.
 */
package com.draratro.drbd.epubreader2.opf;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cfi implements ICfi {

    private static final Pattern stepPattern = Pattern.compile("/(\\d+)");
    @Nullable
    private int[] steps;
    @Nullable private String cfiString;

    private Cfi(final @NonNull String cfiString) {
        this.cfiString = cfiString;
        int start = 0;
        int stop;
        int max_steps = 0;
        // First pass only counts slashes. Slots that get no matched number in the second pass keep
        // the value 0 and are still counted by stepCounts.
        while ((stop = cfiString.indexOf('/', start)) != -1) {
            max_steps++;
            start = stop + 1;
        }
        if (max_steps > 0) {
            steps = new int[max_steps];

            int step = 0;
            start = 0;
            while ((stop = cfiString.indexOf('/', start)) != -1) {
                if (step < steps.length) {
                    final Matcher matcher = stepPattern.matcher(cfiString.substring(stop));
                    if (matcher.find()) {
                        steps[step] = Integer.parseInt(matcher.group(1));
                        step++; // 形式が不正の場合には step が増加しなくて steps[] のサイズと整合が取れなくなることがあるので、matcher.find　が成功したときだけ ステップを増やす
                    }
                    start = stop + 1;
                } else {
                    break;
                }
            }
        }
    }

    private boolean isValid() {
        return (steps != null) && (steps.length > 0);
    }

    public static @Nullable ICfi newInstance(final String cfiString) {
        if (!TextUtils.isEmpty(cfiString)) {
            Cfi instance = new Cfi(cfiString);
            if (instance.isValid()) {
                return instance;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces everything after the first "!/" with Integer.MAX_VALUE, so "/6/4!/2147483647" is
     * greater than "/6/4!/4/2" at the third step. Input without "!/" is kept as is.
     */
    public static @NonNull ICfi spineEndCfi(final @NonNull String cfiString) {
        String s = cfiString;
        int index;
        if ((index = s.indexOf("!/")) >= 0) {
            s = s.substring(0, index) + "!/" + String.valueOf(Integer.MAX_VALUE);
        }
        return new Cfi(s);
    }

    /**
     * Drops the "!/" part, so "/6/4" shares the leading steps of "/6/4!/4/2" but has fewer of them
     * and sorts before it.
     */
    public static @NonNull ICfi spineTopCfi(final @NonNull String cfiString) {
        String s = cfiString;
        int index;
        if ((index = s.indexOf("!/")) >= 0) { // !/0  など
            s = s.substring(0, index);
        }
        return new Cfi(s);
    }

    /**
     * Lexicographic order over steps; when one list is a prefix of the other, the shorter is
     * smaller, so 6,4 against 6,4,2 gives -1.
     */
    @Override
    public int compareTo(final @NonNull ICfi other) {
        int result = 0;
        int minimum_steps = Math.min(stepCounts(), other.stepCounts());
        for (int i = 0; i < minimum_steps; i++) {
            if (getStep(i) < other.getStep(i)) {
                result = -1;
                break;
            }
            if (other.getStep(i) < getStep(i)) {
                result = 1;
                break;
            }
        }
        if (result == 0) {
            if (stepCounts() > other.stepCounts()) {
                return 1;
            } else if (stepCounts() < other.stepCounts()) {
                return -1;
            }
        }
        return result;
    }

    @Override
    public int getStep(final int index) {
        // Returns -1 for an index past the last step.
        int result = -1;
        if ((steps != null) && (index < steps.length)) {
            result = steps[index];
        }
        return result;
    }

    @Override
    public int stepCounts() {
        if (steps != null) {
            return steps.length;
        }
        return 0;
    }

    @Override
    public String toString() {
        return cfiString;
    }
}
