/*
 * Parcelable audio element description that also carries its content path.
 */
package com.draratro.drbd.epubreader2.media2;

import android.os.Parcelable;

import com.draratro.drbd.epubreader2.opf.IAudioElement;

public interface IAudioSpec extends IAudioElement, Parcelable {

    String getContentPath();
}
