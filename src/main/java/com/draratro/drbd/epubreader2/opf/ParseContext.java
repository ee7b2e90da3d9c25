/*
 * Tracks position while XML start and end events are fed in, giving each element a CFI-style path
 * of even step numbers. It also keeps a stack of viewport rectangles taken from elements' style
 * attributes. Callers must call startTag and endTag for every element in document order. steps
 * holds one counter per nesting level, and bOpen records whether the last event was a start tag,
 * which decides whether the next start tag descends a level or moves to the next sibling. clear()
 * resets all of this for reuse.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.EmptyStackException;
import java.util.Stack;

import logging.Logger;

import org.xmlpull.v1.XmlPullParser;

class ParseContext implements IParseContext {
    private static final int kInitStepCount = 16;
    private static final int kExtendStepCount = 8;

    /**
     * steps[i] is the step number at nesting level i; only indexes 0 to stepLevel are meaningful.
     */
    private int steps[];
    private int stepLevel;
    /**
     * True right after a start tag with no end yet, meaning a following start tag is a child.
     */
    private boolean bOpen;
    /**
     * Holds one entry per open element. An element without its own rectangle repeats its parent's
     * entry, or kNotDefRect at the top level.
     */
    private Stack<RectF> localViewports = new Stack<>();
    private final RectF kNotDefRect = new RectF(-1, -1, -1, -1);

    public ParseContext() {
        init();
    }

    private void extendArray() {
        int[] newSteps = new int[steps.length + kExtendStepCount];
        System.arraycopy(steps, 0, newSteps, 0, steps.length);
        steps = newSteps;
    }

    private void init() {
        localViewports.clear();
        steps = new int[kInitStepCount];
        stepLevel = 0;
        bOpen = false;
    }

    /**
     * An empty stack is ignored, so an unmatched end tag does not throw.
     */
    private void popLocalViewport() {
        try {
            localViewports.pop();
        }
        catch (EmptyStackException e) {
            // nop
        }
    }

    /**
     * A null viewport means the element inherits the enclosing one.
     */
    private void pushLocalViewport(@Nullable RectF viewport) {
        if (viewport == null) {
            try {
                viewport = localViewports.peek();
            }
            catch (EmptyStackException e) {
                viewport = kNotDefRect;
            }
        }
        localViewports.push(viewport);
    }

    @Override
    public void clear() {
        init();
    }

    @Override
    public void endTag(XmlPullParser xml) {
        String tag = xml.getName();
        popLocalViewport();
        // If the last event was also an end tag, this tag closes the parent, so move up a level.
        // Right after a start tag, the element had no children and the level stays. For example,
        // with <a><b/></a>: start a sets steps[0]=2; start b descends to steps[1]=2; end b stays
        // at level 1; end a returns to level 0.
        if (!bOpen) {
            stepLevel--;
        }
        bOpen = false;

        Logger.log("</%s> <!-- endTag %s -->", tag, getCfiStep());
        Logger.log(localViewports.toString());
    }

    @Override
    public String getCfiStep() {
        StringBuilder cfi = new StringBuilder();
        // Joins levels 0 to stepLevel; for example, steps {2,4} at level 1 gives "/2/4".
        for (int i = 0;  i <= stepLevel;  i++) {
            cfi.append("/");
            cfi.append(steps[i]);
        }
        return cfi.toString();
    }

    @Nullable
    @Override
    public RectF getLocalViewport() {
        RectF rect = null;
        try {
            rect = localViewports.peek();
        }
        catch (EmptyStackException e) {
            // nop
        }
        return rect;
    }

    @Override
    public void startTag(XmlPullParser xml) {
        String tag = xml.getName();
        String style = xml.getAttributeValue("", "style");
        // Only a non-empty style is parsed; a null rect makes pushLocalViewport inherit.
        RectF rect = !TextUtils.isEmpty(style) ? ParseUtils.getRectFromStyle(style) : null;
        pushLocalViewport(rect);
        // A start tag directly after another start tag opens a child level whose first element is
        // step 2. Otherwise the element is the next sibling, two steps on from the previous one.
        if (bOpen) {
            stepLevel++;
            // Grows the array before writing, so any nesting depth fits.
            if (stepLevel >= steps.length) {
                extendArray();
            }
            steps[stepLevel] = 2;
        } else {
            steps[stepLevel] += 2;
        }
        bOpen = true;

        Logger.log("<%s> <!-- startTag %s -->", tag, getCfiStep());
        Logger.log(localViewports.toString());
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("viewport stack[\n");
        for (RectF rect : localViewports) {
            str.append(rect);
            str.append("\n");
        }
        str.append("viewport ]\n");

        return str.toString();
    }

}
