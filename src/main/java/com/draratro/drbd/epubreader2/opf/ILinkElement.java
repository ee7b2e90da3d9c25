/*
 * Page link area that can also carry an optional image media.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.Nullable;

public interface ILinkElement extends IAreaElement {
    @Nullable
    IMedia getImageMedia();
    void setImageMedia(@Nullable IMedia _imageMedia);
}
