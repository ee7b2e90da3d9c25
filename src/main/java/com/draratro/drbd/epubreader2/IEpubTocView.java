/*
 * Shows a package's table of contents and passes the URL of the chosen entry to the IListener
 * given to open.
 */
package com.draratro.drbd.epubreader2;

/**
 * 目次インターフェイス
 */

public interface IEpubTocView {
	public void open(IEpubPackage epub, IListener listener);
	public void enableMarkTocItem(boolean enable);
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void setCustomTocStyle(String optionString);

	public static interface IListener {
		void jumpToURL(String url);
	}

}
