/*
 * Builds and logs a BpScreenView analytics event when invoked, deciding per parameter whether to
 * include it. Screen id, name and class come from the constructor. Core token, network, memory and
 * disk are read from AnalyticsRepositoryImpl only when their flag is on.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.os.Bundle
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenName
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting

internal class FirebaseGaScreenNameTracking(
    private val remoteSetting: FirebaseEventSendValueSetting.BpScreenView?,
    private val defaultSetting: FirebaseEventSendValueSetting.BpScreenView?,
    private val screenId: String,
    private val screen: FirebaseEventScreenName.Screen?,
    private val className: String
) : () -> Unit {
    override fun invoke() {

        val param = Bundle()

        // Each flag comes from the remote setting, falling back to the default setting.
        if (remoteSetting?.isScreenId ?: defaultSetting?.isScreenId == true) {
            param.putString("screen_id", screenId)
        }
        if (remoteSetting?.isScreenName ?: defaultSetting?.isScreenName == true) {
            // With a null screen the key is still stored, holding a null value.
            param.putString("screen_name", screen?.screenName)
        }
        if (remoteSetting?.isScreenClass ?: defaultSetting?.isScreenClass == true) {
            param.putString("screen_class", className)
        }
        if (remoteSetting?.isCoreToken ?: defaultSetting?.isCoreToken == true) {
            param.putString("coretoken", AnalyticsRepositoryImpl.getCoreToken())
        }
        if (remoteSetting?.isNetwork ?: defaultSetting?.isNetwork == true) {
            param.putString("network", AnalyticsRepositoryImpl.getNetwork())
        }
        if (remoteSetting?.isMemory ?: defaultSetting?.isMemory == true) {
            param.putString("memory", AnalyticsRepositoryImpl.getMemory())
        }
        if (remoteSetting?.isDisk ?: defaultSetting?.isDisk == true) {
            param.putString("disk", AnalyticsRepositoryImpl.getDisk())
        }

        // The event is logged even when every flag is off and the bundle is empty.
        AnalyticsRepositoryImpl.firebaseAnalytics.logEvent("BpScreenView", param)
    }

}
