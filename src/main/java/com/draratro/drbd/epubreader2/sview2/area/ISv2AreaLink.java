package com.draratro.drbd.epubreader2.sview2.area;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.opf.ILinkElement;

/**
 * Interface of an area for a link
 *
 * A link area means a clickable rectangle on screen, when the area be tapped, application
 * should jump to the linked file, or jump to an external link
 */

public interface ISv2AreaLink extends ISv2Area {
    /**
     * The element supplies both the tap target (href) and the optional image texture.
     */
    @NonNull ILinkElement getLinkElement();
}
