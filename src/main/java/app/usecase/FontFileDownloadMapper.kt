/*
 * Decides, for each font download result, whether a download is still needed. OK and DECRYPT_ERROR
 * pass through unchanged as a one-item Single. Any other result notifies the listener, starts a
 * font file download and then continues with fontDownload.scheduler.
 */
package app.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

class FontFileDownloadMapper(
	private val listener: FontDownload.DownloadListener,
	private val fontDownload: FontDownload
) : (FontDownload.DownloadResult) -> SingleSource<out FontDownload.DownloadResult> {
	override fun invoke(result: FontDownload.DownloadResult): SingleSource<out FontDownload.DownloadResult> {
		return if (result == FontDownload.DownloadResult.OK || result == FontDownload.DownloadResult.DECRYPT_ERROR) {
			Single.just(result)
		} else {
			listener.onDownloadStarted()
			fontDownload.fontFileRepository
				.downloadFontFile(listener, fontDownload.firebaseParam)
				.andThen(fontDownload.scheduler)
		}
	}

}
