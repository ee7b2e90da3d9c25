/*
 * Exposes the href of an external-link tap area, which may be null.
 */
package com.draratro.drbd.epubreader2.taparea;

import androidx.annotation.Nullable;

public interface IEpubTapAreaExternalLink extends IEpubTapArea {
    @Nullable
    String getHref();
}
