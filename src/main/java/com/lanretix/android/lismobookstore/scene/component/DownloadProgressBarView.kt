/*
 * Shows download progress in an inflated layout: a rate of zero hides the inner progress view, and
 * a rate at or above the bar's max hides the whole view.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import app.binding.DownloadProgressBarBinding

class DownloadProgressBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = DownloadProgressBarBinding.inflate(LayoutInflater.from(context), this, true)

    fun setProgressRate(rate: Int) {
        binding.downloadProgress.progress = rate
        if (rate == 0)
            binding.progressView.visibility = GONE
        else
            binding.progressView.visibility = VISIBLE
        // Nothing here makes the view visible again, so after such a rate, later calls update the
        // bar while it stays hidden.
        if (rate >= binding.downloadProgress.max)
            visibility = GONE
    }
}
