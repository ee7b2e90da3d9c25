/*
 * Passed to beginSettings; onReady supplies the ISettingsFeature used to apply changes.
 */
package com.draratro.drbd.epubreader2;

/**
 * setting presentation
 */
public interface ISettingsUX {
    void onReady(ISettingsFeature api);
    void onCompleted();
}
