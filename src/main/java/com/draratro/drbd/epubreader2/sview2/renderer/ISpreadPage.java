/*
 * One page slot of a spread renderer. It updates itself, draws and handles taps through an
 * ISv2SpreadRenderer passed in on each call. It links to neighbouring spreads through next and
 * prev, both of which may return null. It also exposes its size, its spread info, a proxy page
 * data and a per-frame update keyed by frame start time.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

public interface ISpreadPage {
	public abstract boolean hasPageData(ISv2PageData data);

	public abstract void resetAnimation();

	public abstract boolean update(ISv2SpreadRenderer renderer);

	public abstract void draw(ISv2SpreadRenderer renderer, int debugNo, int type, int shiftDirection, boolean bReverseMode);

	public abstract void updateTapArea();

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract boolean onTap(ISv2SpreadRenderer renderer, float x, float y, ISv2Area.ITapCallback callback);

	public void resetLastTick();

	public void cleanup();

	@Nullable
	public ISpreadPage next();

	@Nullable
	public ISpreadPage prev();

	public ISpreadPageInfo getSpreadPageInfo();

	public abstract boolean isValid();

	public ISv2PageData getProxyPageData();

	public boolean updateFrame(long frameStartTime);

}
