/*
 * Lets a page widget report its current page and tell a listener when tracking starts, when a page
 * is selected and whether the user caused it, and when tracking stops.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

public interface PageNavigable {
	/**
	 * Returns the current page number
	 * @return
	 */
	public int getCurrentPageNumber();

	public interface PageNavigationListener {
		void onTrackingStart(PageNavigable widget);
		void onPageSelected(PageNavigable widget, int selectedPage, boolean userCaused);
		void onTrackingStop(PageNavigable widget);
	}
}
