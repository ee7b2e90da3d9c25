/*
 * Holds one process-wide flag, read and set through ViewerStateHolder, that records whether the
 * viewer is reading.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.viewer

import app.repository.ViewerStateHolder

/**
 * ビューワー起動状態を保持するリポジトリ実装
 */
object ViewerReadingRepositoryImpl : ViewerStateHolder {

    private var viewerReading: Boolean = false

    override fun isViewerReading(): Boolean = viewerReading

    override fun setViewerReading(isReading: Boolean) {
        viewerReading = isReading
    }
}
