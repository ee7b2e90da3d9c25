/*
 * Loads the eBookHelper native library when the class loads and passes name-value pairs, such as
 * the font directory, to native code.
 */
package com.draratro.drbd.util;

public class SysUtils {
	static {
		System.loadLibrary("eBookHelper");
	}

	public void setAppFontDir(String directory) {
		setEnvVar("SSKWVE_APP_FONT_DIR", directory);
	}

	public void setEnvVar(String name, String value) {
		_setenv(name, value);
	}
	private native void _setenv(String name, String value);
}
