/*
 * Wraps creation of an Android Magnifier.Builder for a given view, leaving its configuration and
 * build to the caller.
 */
package com.draratro.drbd.epubreader2;

import android.view.View;
import android.widget.Magnifier;

/**
 * Magnifier.Builderを生成する
 */
public final class MagnifierFactory {
    // ビュー拡大鏡
    public static Magnifier.Builder createMagnifierBuilder(View editText) {
        return new Magnifier.Builder(editText);
    }
}
