/*
 * A bounded stack of href strings: push drops the oldest entry once the limit is reached, and
 * toString renders the entries as a quoted list.
 */
package com.draratro.drbd.epubreader2;

import java.util.Stack;

public class HistoryManager extends Stack<String> implements IHistoryManager {

    private static final int MAX_HISTORY = 20;
    private int maxHistory = MAX_HISTORY;

    public static HistoryManager newInstance() {
        return new HistoryManager();
    }

    @Override
    public String toString() {
        String buf = "{";
        for (String each : this) {
            buf += "\"" + each + "\",";
        }
        buf += "}";
        return buf;
    }

    @Override
    public String pop() {
        return super.pop();
    }

    @Override
    public String push(String href) {
        // Index 0 is the bottom, oldest entry; with the default limit of 20 and 20 entries,
        // pushing a 21st still leaves 20.
        if (elementCount >= maxHistory) {
            super.remove(0);
        }
        return super.push(href);
    }

    /**
     * Lowering the limit does not trim existing entries; each later push removes only one.
     */
    public void setMaxHistory(int max) {
        maxHistory = max;
    }
}
