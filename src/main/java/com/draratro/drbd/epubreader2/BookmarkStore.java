/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.drbd.epubreader2;

public final class BookmarkStore {
}
