/*
 * HashMap of media items that can also be searched by package path.
 */
package com.draratro.drbd.epubreader2.opf;

import java.util.HashMap;

class MediaTable extends HashMap<String, IMedia> implements IMediaTable {

    public MediaTable() {}

    public static MediaTable newInstance() { return new MediaTable(); }

    @Override
    public IMedia find(final String packagePath) {
        IMedia item = null;
        for (String k : keySet()) {
            item = get(k);
            if (packagePath.equalsIgnoreCase(item.getPackagePath())) {
                break;
            }
            item = null;
        }
        return item;
    }
}
