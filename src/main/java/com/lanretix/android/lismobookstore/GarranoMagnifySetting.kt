/*
 * Supplies constant IMagnifySetting values: width and height ratios of one third, a zoom factor of
 * 2, an X offset of 0 and a Y offset of 1.47.
 */
package com.lanretix.android.lismobookstore

import com.draratro.drbd.epubreader2.IMagnifySetting

class GarranoMagnifySetting: IMagnifySetting {

    override fun getMagnifyHeightRatio(): Float = 1.0f/3.0f

    override fun getMagnifyWidthRatio(): Float = 1.0f/3.0f

    override fun getZoomFactor(): Float = 2.0f

    override fun getMagnifyOffsetX(): Float = 0.0f

    override fun getMagnifyOffsetY(): Float = 1.47f

}
