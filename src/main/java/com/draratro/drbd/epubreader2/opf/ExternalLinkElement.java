/*
 * Link area of the external kind. It adds nothing to LinkElement, so only its type tells it apart
 * from InternalLinkElement.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

public class ExternalLinkElement extends LinkElement {
    private ExternalLinkElement(String href, float frame_left, float frame_top, float frame_width, float frame_height, RectF viewport) {
        super(href, frame_left, frame_top, frame_width, frame_height, viewport);
    }

    /**
     * Scales the frame by the viewport size, while the public constructor keeps a rect that is
     * already made.
     */
    public static ILinkElement newInstance(String href, float frame_left, float frame_top, float frame_width, float frame_height, RectF viewport) {
        return new ExternalLinkElement(href, frame_left, frame_top, frame_width, frame_height, viewport);
    }

    public ExternalLinkElement(String href, RectF rect) {
        super(href, rect);
    }
}
