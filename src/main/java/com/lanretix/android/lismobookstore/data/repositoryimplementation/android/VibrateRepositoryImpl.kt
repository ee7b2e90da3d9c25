/*
 * Vibrates the device through the platform vibrator service using a Context stored by init. init
 * must run before vibrate, or the lateinit property throws UninitializedPropertyAccessException.
 * The API level decides both how the vibrator is obtained and which argument is used.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import app.repository.VibrateRepository

object VibrateRepositoryImpl : VibrateRepository {
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context

    override fun vibrate(effectId: Int, milliseconds: Long) {
        // From API 31 the default vibrator comes from VibratorManager; earlier releases use the
        // older VIBRATOR_SERVICE lookup.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        // From API 29 a predefined effect is played and milliseconds is ignored; earlier releases
        // vibrate for milliseconds and ignore effectId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(effectId))
        } else {
            vibrator.vibrate(milliseconds)
        }
    }

    fun init(context: Context) {
        this.context = context
    }
}
