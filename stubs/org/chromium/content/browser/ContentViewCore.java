/*
 * Stand-in for org.chromium.content.browser.ContentViewCore of the Chromium content layer in the
 * Crosswalk build the reader used (not served), with that build's text selection hooks: the
 * selection menu switches and a listener of selection events. Without a renderer no event comes.
 */
package org.chromium.content.browser;

public class ContentViewCore {
    /** Switches of the selection UI, shared by all views. */
    public static class SskwvSettings {
        public boolean enableActionModeOnSelect = true;
        public boolean enableShowPastePopup = true;
    }

    public static final SskwvSettings mSskwvSettings = new SskwvSettings();

    public interface ISelectionEventListener {
        void onSelectionChanged(String selectedText);

        /** eventType as in IXvSelectionListener; position in dip. */
        void onSelectionEvent(int eventType, float posXDip, float posYDip);
    }

    private ISelectionEventListener mSelectionEventListener;
    // The reader reads these three fields by reflection (XvInternal), as it did in Crosswalk.
    private boolean mHasSelection;
    private boolean mHasInsertion;
    private RenderCoordinates mRenderCoordinates = new RenderCoordinates();

    public void setSelectionEventListener(ISelectionEventListener listener) {
        mSelectionEventListener = listener;
    }
}
