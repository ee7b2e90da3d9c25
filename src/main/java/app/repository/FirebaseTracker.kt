package app.repository

import android.app.Activity
import android.os.Bundle
import app.usecase.MeasureFpsUseCase
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenAction
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenName
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventScreenUi
import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting

interface FirebaseTracker {
    fun eventParamSubString(eventParamText: String): String
    fun getCoreToken(): String
    fun getDisk(): String
    fun getFirebaseEventScreenAction(): MutableList<FirebaseEventScreenAction.ScreenAction>
    fun getFirebaseEventScreenName(): MutableList<FirebaseEventScreenName.Screen>
    fun getFirebaseEventScreenUi(): MutableList<FirebaseEventScreenUi.ScreenUi>
    /**
     * Returns two FirebaseEventSendValueSetting values as a Pair, and the types don't tell which
     * position is which.
     */
    fun getFirebaseSendValueSetting(): Pair<FirebaseEventSendValueSetting, FirebaseEventSendValueSetting>
    fun getMemory(): String
    fun getNetwork(): String
    fun initializeFirebase()
    fun sendAppStartEvent(eventName: String, params: Bundle)
    /**
     * Screen-name and event tracking need an Activity. sendAppStartEvent and sendFpsEvent do not.
     */
    fun sendFirebaseGaEventTracking(activity: Activity, eventName: String,params: Bundle)
    fun sendFirebaseGaScreenName(
        activity: Activity, screenName: String, screenClass: String
    )
    fun sendFpsEvent(
        event: MeasureFpsUseCase.DisplayEvent, averageFps: Float
    )
    fun setUserProperty(value: String, property: String)
}
