package com.draratro.drbd.epubreader2;

/**
 * This exception class is used to notify the caller that the application object is not available.
 */
public class MissingApplicationException extends RuntimeException {
}
