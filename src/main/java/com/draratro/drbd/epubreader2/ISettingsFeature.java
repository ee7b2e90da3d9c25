/*
 * Lets a settings UI apply changes, then end the session with its ISettingsUX.
 */
package com.draratro.drbd.epubreader2;

/**
 * setting modification interface
 */
public interface ISettingsFeature {
    void applySettings();
    void finishSettings(ISettingsUX callback);
}
