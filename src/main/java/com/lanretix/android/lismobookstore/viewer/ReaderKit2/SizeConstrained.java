/*
 * Declares setMaxSize, which PopupView calls on its child before placing it, and the MenuEntry
 * contract that PopupMenu shows and dispatches.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

public interface SizeConstrained {
	/**
	 * Set max width/height
	 * @param width
	 * @param height
	 */
	public void setMaxSize(int width, int height);

	public interface MenuEntry {
		int getTextResId();
		int getDrawableResId();
		EntryCallback getCallback();

		interface EntryCallback {
			void onEntrySelected(MenuEntry self);
		}
	}
}
