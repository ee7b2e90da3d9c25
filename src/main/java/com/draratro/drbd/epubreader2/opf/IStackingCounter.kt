/*
 * Tracks element nesting while a document is walked, giving the current element's CFI step path.
 */
package com.draratro.drbd.epubreader2.opf

interface IStackingCounter {
    fun clear()
    fun startTag()
    fun endTag()
    val cfiStep: String
}
