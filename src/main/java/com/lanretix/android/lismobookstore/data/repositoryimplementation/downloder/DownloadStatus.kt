/*
 * Download states, each paired with a fixed integer value.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

enum class DownloadStatus(val value: Int) {
    WAIT(0),
    DOWNLOAD(1),
    ERROR(2),
    WIFI_WAIT(3),
    RETRY(4),
    NORMAL(5),
}
