/*
 * Package-private view of selection state, an optional texture view and render coordinates; the
 * listener set here receives IXvSelectionListener events.
 */
package com.draratro.drbd.epubreader2;

import android.view.TextureView;

import androidx.annotation.Nullable;

import org.chromium.content.browser.RenderCoordinates;

/**
 * Internal interface to access selection state and rendering views.
 */
interface IXvInternal {
    boolean isSelectorActivated();
    boolean hasSelection();
    boolean hasInsertion();
    @Nullable TextureView getTextureView();
    RenderCoordinates getRenderCoordinates();
    void setSelectionListener(IXvSelectionListener listener);
}
