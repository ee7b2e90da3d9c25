/*
 * Answers permission questions for the UI: which Android permission strings to ask for, whether
 * one is granted, and whether storage was marked as not allowed. The not-allowed mark lives in
 * preferences, so it persists across launches. Each method except hasPermission runs inside a
 * trace named after itself.
 */
package app.usecase

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore

/**
 * 権限リクエスト
 *
 * @property context コンテキスト
 * @property preferenceRepository 優先リポ
 * @property performanceMonitoring モニタリングリポ
 */
class RequestPermissionUseCase(
                           private val context: Context,
                           private val preferenceRepository: PreferenceStore) {

    /**
     * Fixed to the PerformanceMonitoringRepositoryImpl object rather than injected.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 権限
     *
     * @param permission 権限
     * @return[Boolean] true 権限あり
     */
    fun hasPermission(permission: String): Boolean {

        // Compares the runtime grant state against PERMISSION_GRANTED; any other state counts as
        // not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 通知・権限
     *
     * @return[String] 権限ID(33から)
     */
    fun getPermissionNotification(): String? {

        performanceMonitoring.startTrace(
            traceName = "RequestPermissionUseCase#getPermissionNotification")

        // POST_NOTIFICATIONS is returned only on API 33 (TIRAMISU) and later. Below that an empty
        // string is returned, never null, despite the nullable return type.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.POST_NOTIFICATIONS

                } else {
                    ""
                }).also {
            performanceMonitoring.stopTrace(
                traceName = "RequestPermissionUseCase#getPermissionNotification")
        }
    }

    /**
     * ストレージ・権限
     *
     * @return[String] 権限ID
     */
    fun getPermissionStorage(): String {

        performanceMonitoring.startTrace(
            traceName = "RequestPermissionUseCase#getPermissionStorage")

        // Always the same permission string, whatever the API level.
        return Manifest.permission.WRITE_EXTERNAL_STORAGE.also {
            performanceMonitoring.stopTrace(
                traceName = "RequestPermissionUseCase#getPermissionStorage")
        }
    }

    /**
     * ストレージ・非許可
     *
     * @return[Boolean] true 許可されていない
     */
    fun isStorageNotAllowed(): Boolean {

        performanceMonitoring.startTrace(
            traceName = "RequestPermissionUseCase#isStorageNotAllowed")

        // Reads the flag that setStorageNotAllowed writes; nothing in this class sets it back to
        // false.
        return preferenceRepository
            .getPrefBoolean(PreferenceKeys.PREF_KEY_PERMISSION_STORAGE_NOT_ALLOWED)
            .also {
                performanceMonitoring.stopTrace(
                    traceName = "RequestPermissionUseCase#isStorageNotAllowed")
            }
    }

    /**
     * ストレージ・権限許可
     *
     * @return[Boolean] true 権限あり
     */
    fun isStoragePermissionGranted(): Boolean {

        performanceMonitoring.startTrace(
            traceName = "RequestPermissionUseCase#isStoragePermissionGranted")

        // Calls getPermissionStorage, so its trace runs nested inside this one.
        return hasPermission(permission = getPermissionStorage()).also {
            performanceMonitoring.stopTrace(
                traceName = "RequestPermissionUseCase#isStoragePermissionGranted")
        }
    }

    /**
     * ストレージ・非許可設定
     */
    fun setStorageNotAllowed() {

        performanceMonitoring.startTrace(
            traceName = "RequestPermissionUseCase#setStorageNotAllowed")

        // Sets the flag to true each time; calling it again changes nothing.
        preferenceRepository.setPrefBoolean(
            key = PreferenceKeys.PREF_KEY_PERMISSION_STORAGE_NOT_ALLOWED,
            value = true)

        // Stopped only after the preference write has returned.
        performanceMonitoring.stopTrace(
            traceName = "RequestPermissionUseCase#setStorageNotAllowed")
    }
}
