package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * A spread of one page shown across the middle.
 */
interface ISpreadCenter extends ISpreadPage {
}
