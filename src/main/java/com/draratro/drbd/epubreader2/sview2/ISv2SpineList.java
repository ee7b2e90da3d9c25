package com.draratro.drbd.epubreader2.sview2;

import com.draratro.drbd.epubreader2.opf.ISpineList;

/**
 * The spine list of the fixed-layout reader, where a page id is the position in the list.
 */
public interface ISv2SpineList extends ISpineList {
}
