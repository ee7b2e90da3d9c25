/*
 * Holds a display range as start and end indices plus start and end points.
 */
package com.draratro.drbd.epubreader2;

/**
 * 表示範囲の情報を保持する
 */
public interface IEpubViewRange {
    int getStartIndex();

    int getEndIndex();

    int getStartPoint();

    int getEndPoint();
}
