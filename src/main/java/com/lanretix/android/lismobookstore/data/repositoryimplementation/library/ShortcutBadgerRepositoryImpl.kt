/*
 * Sets or clears the launcher icon badge count through ShortcutBadger, timing each call under its
 * own monitor name. init must run before applyCount or removeCount, because both read lateinit
 * fields that throw UninitializedPropertyAccessException while unset.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger
import app.repository.PerformanceMonitoringRepository
import app.repository.ShortcutBadgerRepository

/**
 * The object keeps a Context in a static field, which the lint check flags.
 */
@SuppressLint("staticFieldLeak")
object ShortcutBadgerRepositoryImpl : ShortcutBadgerRepository {

    /**
     * The stored context lives as long as this singleton; calling init again replaces it.
     */
    fun init(context: Context) {
        this.context = context
        performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
    }

    private lateinit var performanceMonitoringRepository: PerformanceMonitoringRepository

    private lateinit var context: Context

    override fun applyCount(count: Int) {
        performanceMonitoringRepository.setMonitor("ShortcutBadger.applyCount") {
            ShortcutBadger.applyCount(context, count)
        }
    }

    override fun removeCount() {
        performanceMonitoringRepository.setMonitor("ShortcutBadger.removeCount") {
            ShortcutBadger.removeCount(context)
        }
    }

}
