package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This interface is used to notify the caller about the state of the reader.
 */
public interface IReaderStateListener {
    /** Error type */
    @IntDef({kDrmError, kReaderApplicationRequired, kMissingContentPath, kCantFindContent})
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrCode {}
    /** DRM error */
    int kDrmError = 500;
    /** Reader application required */
    int kReaderApplicationRequired = 100;
    /** Missing content path */
    int kMissingContentPath = 1000;
    /** Cant find the content */
    int kCantFindContent = 1001;

    /**
     * Notifies the error
     * @param errCode [input] Error code
     * @param details [input] Additional information
     * @param result [input] for internal use only
     */
    void onError(int errCode, String details, int result);
}
