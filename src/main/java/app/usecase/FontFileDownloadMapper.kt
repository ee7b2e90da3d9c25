package app.usecase

import jb.v_2
import jb.z_2

class FontFileDownloadMapper(
	private val listener: FontDownload.DownloadListener,
	private val fontDownload: FontDownload
) : (FontDownload.DownloadResult) -> z_2<out FontDownload.DownloadResult> {
	override fun invoke(result: FontDownload.DownloadResult): z_2<out FontDownload.DownloadResult> {
		// OK and DECRYPT_ERROR pass through unchanged with no new download. Any other result
		// notifies the listener and starts a fresh download on fontDownload.scheduler.
		return if (result == FontDownload.DownloadResult.OK || result == FontDownload.DownloadResult.DECRYPT_ERROR) {
			v_2.o(result)
		} else {
			listener.onDownloadStarted()
			fontDownload.fontFileRepository
				.downloadFontFile(listener, fontDownload.fontDirectory)
				.f(fontDownload.scheduler)
		}
	}

}
