/*
 * Gives access to a drawing context, which may be null.
 */
package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.Nullable;

interface ISvDrawingContextRef {
    @Nullable
    ISvDrawingContext getDrawingContext();
}
