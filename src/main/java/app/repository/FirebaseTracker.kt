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
    fun getFirebaseEventScreenAction(): List<FirebaseEventScreenAction.ScreenAction>
    fun getFirebaseEventScreenName(): List<FirebaseEventScreenName.Screen>
    fun getFirebaseEventScreenUi(): List<FirebaseEventScreenUi.ScreenUi>
    /**
     * first: the setting stored in preferences, second: the one in the assets; each is null when
     * it cannot be read.
     */
    fun getFirebaseSendValueSetting(): Pair<FirebaseEventSendValueSetting?, FirebaseEventSendValueSetting?>
    fun getMemory(): String
    fun getNetwork(): String
    fun initializeFirebase()
    fun sendAppStartEvent(eventName: String, params: Bundle)
    /**
     * Screen-name and event tracking take the Activity they are sent from, or null when there is
     * none (events sent from use cases).
     */
    fun sendFirebaseGaEventTracking(activity: Activity?, eventName: String, bundle: Bundle?)
    fun sendFirebaseGaScreenName(activity: Activity?, screenId: String, className: String)
    fun sendFpsEvent(target: MeasureFpsUseCase.DisplayEvent, fpsValue: Float)
    fun setUserProperty(name: String, value: String)
}
