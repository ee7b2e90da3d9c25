package com.lanretix.android.lismobookstore.fontdecrypter;

public class FontDecrypter {
    // Loads the native 'font-decrypter' library when this class is initialized.
    static {
        // Runs once, on first use of the class; if loading fails, the class cannot be used at all.
        System.loadLibrary("font-decrypter");
    }

    // Delegates to the native decrypt function
    public int decryptText(String key, String encryptedText) {
        return this.decrypt(key, encryptedText);
    }

    public native int decrypt(String key, String encryptedText);
}
