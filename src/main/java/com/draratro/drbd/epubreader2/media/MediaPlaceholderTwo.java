/*
 * Empty final class in the media package; it declares no fields or methods and cannot be
 * subclassed.
 */
package com.draratro.drbd.epubreader2.media;

public final class MediaPlaceholderTwo {
}
