/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation;

public final class EmptyMarkerThree {
}
