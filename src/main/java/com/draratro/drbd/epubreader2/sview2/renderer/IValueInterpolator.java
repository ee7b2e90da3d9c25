package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * Easing curve: maps the elapsed fraction t (0..1) to the fraction of the distance covered.
 */
public interface IValueInterpolator {
    float getInterpolation(float t);
}
