/*
 * Reports a preload range as start and end index and point, the total view count and width, and an
 * error code.
 */
package com.draratro.drbd.epubreader2;

/**
 * プレロードに関する情報を格納する
 */
public interface IEpubPreloadRangeInfo {
    int startIndex();

    int endIndex();

    int startPoint();

    int endPoint();

    int getTotalViewCount();

    int getTotalViewWidth();

    int getErrorCode();
}
