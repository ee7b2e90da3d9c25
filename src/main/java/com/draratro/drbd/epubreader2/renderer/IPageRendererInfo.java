/*
 * Gives renderer parts the book's reading direction as an int.
 */
package com.draratro.drbd.epubreader2.renderer;

interface IPageRendererInfo {
    int getBookDirection();
}
