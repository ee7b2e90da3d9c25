/*
 * Package-private helper that resolves a media href against a base path and parses a spine item.
 */
package com.draratro.drbd.epubreader2.opf;

import java.io.IOException;

interface  IMediaUtil {
    String makeCanonicalPartialPath(final String basePath, final String media_href) throws IOException;

    void parse(ISpine spineXhtmlFull);
}
