/*
 * Map of media items that can also be searched by package path.
 */
package com.draratro.drbd.epubreader2.opf;

import java.util.Map;

public interface IMediaTable extends Map<String, IMedia> {
    IMedia find(final String packagePath);
}
