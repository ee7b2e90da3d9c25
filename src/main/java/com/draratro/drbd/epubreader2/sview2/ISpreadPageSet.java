package com.draratro.drbd.epubreader2.sview2;

/**
 * Groups the pages of a book into spreads (ISpreadPage), as the spread renderer shows them.
 */
interface ISpreadPageSet {
    /** Adds the next page, in spine order. */
    void add(ISv2PageData pageData);

    /** Builds the spreads of all pages added, and links each page to its spread. */
    void commit();

    /** Drops the spreads; the pages themselves are not touched. */
    void cleanup();
}
