package com.draratro.drbd.epubreader2.sview2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.draratro.drbd.epubreader2.sview2.renderer.ISpreadPage;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadCenter;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadLeftRight;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the fixed-layout reader groups the pages of a right-to-left book into spreads (the pages'
 * spread property: 4 auto, 0 none): two "auto" pages share a spread, the first one on the right;
 * a lone "auto" page before a "none" page stays alone on the right; a "none" page gets a centre
 * spread. The spreads are chained in book order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpreadPageSetTest {

    /** A page with only a spread property and a direction; it remembers the spread given to it. */
    private static ISv2PageData page(final int spread, final int direction) {
        final ISpreadPage[] held = new ISpreadPage[1];
        ISv2PageData p = (ISv2PageData) Proxy.newProxyInstance(ISv2PageData.class.getClassLoader(),
                new Class<?>[]{ISv2PageData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSpread":
                            return spread;
                        case "getPageDirection":
                            return direction;
                        case "setSpreadPage":
                            held[0] = (ISpreadPage) args[0];
                            return null;
                        case "getSpreadPage":
                            return held[0];
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "page(" + spread + ")";
                        default:
                            return null;
                    }
                });
        return p;
    }

    @Test
    public void pairsRightToLeftPagesIntoSpreads() {
        ISpreadPageSet set = SpreadPageSet.newInstance(ApplicationProvider.getApplicationContext());
        ISv2PageData p0 = page(4, 1);
        ISv2PageData p1 = page(4, 1);
        ISv2PageData p2 = page(4, 1);
        ISv2PageData p3 = page(0, 1);
        set.add(p0);
        set.add(p1);
        set.add(p2);
        set.add(p3);
        set.commit();

        // p0 and p1 face each other, the earlier page on the right.
        SpreadLeftRight first = (SpreadLeftRight) p0.getSpreadPage();
        assertSame(first, p1.getSpreadPage());
        assertSame(p0, first.getRightPageData());
        assertSame(p1, first.getLeftPageData());

        // p2 has no partner (p3 takes the middle): alone on the right side.
        SpreadLeftRight second = (SpreadLeftRight) p2.getSpreadPage();
        assertSame(p2, second.getRightPageData());
        assertNull(second.getLeftPageData());

        assertTrue(p3.getSpreadPage() instanceof SpreadCenter);

        // Chained in book order.
        assertSame(second, first.next());
        assertSame(p3.getSpreadPage(), second.next());
        assertNull(first.prev());
    }

    @Test
    public void aBookOfOneAutoPageShowsItOnTheOtherSideAsAFirstPage() {
        ISpreadPageSet set = SpreadPageSet.newInstance(ApplicationProvider.getApplicationContext());
        ISv2PageData p0 = page(4, 0);
        set.add(p0);
        set.commit();

        // Left to right: a first page that stays alone goes to the right, as before a "none" page.
        SpreadLeftRight only = (SpreadLeftRight) p0.getSpreadPage();
        assertSame(p0, only.getRightPageData());
        assertNull(only.getLeftPageData());
    }
}
