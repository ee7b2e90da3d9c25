/*
 * Maps the app's DarkModeType to AppCompat night modes and reads the night mode that is currently
 * applied. setDarkMode works without init. getDarkMode needs the Context stored by init and
 * reports DarkMode_Off before then.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import app.model.DarkModeType
import app.repository.DarkModeSettings

/**
 * ダークモード対応
 */
object DarkModeRepositoryImpl : DarkModeSettings {

    private var context : Context? = null

    fun init(context: Context) {
        this.context = context
    }

    override fun setDarkMode(darkModeType: DarkModeType) {
        val mode = when (darkModeType) {
            DarkModeType.DarkMode_On -> AppCompatDelegate.MODE_NIGHT_YES
            DarkModeType.DarkMode_Off -> AppCompatDelegate.MODE_NIGHT_NO
            DarkModeType.Follow_Os -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            DarkModeType.Unknown -> AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
        }

        // Unknown maps to UNSPECIFIED, which leaves the current default night mode unchanged.
        if (mode != AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
            AppCompatDelegate.setDefaultNightMode(mode)
        }
    }

    override fun getDarkMode(): DarkModeType {
        return context?.let {
            // The mask keeps only the night bits of uiMode. Any value other than NIGHT_YES,
            // including an undefined one, reads as off.
            if (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                DarkModeType.DarkMode_On
            } else {
                DarkModeType.DarkMode_Off
            }
        } ?: DarkModeType.DarkMode_Off
    }
}
