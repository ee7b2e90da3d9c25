/*
 * Builds a Single that prepares and runs one download, and retries it on some failures. invoke
 * fetches a mode and info pair, then checks in turn: Wi-Fi permission, that no other item is
 * downloading, a stored session id, DRM activation and folder creation, and finally runs
 * downloadExec. The first failing check ends the chain with its own exception. The error mapping
 * may update statuses or clear the forced-open item, but it always re-emits an error. A success is
 * handed to onDownloadInfo and then executeDownloadInfo. retryWhen resubscribes the whole chain
 * after a delay, and may run authorization once before doing so.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.app.Activity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.CreateDirectoryFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadProgressListener.ProgressListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.GetSrvcDrmIdFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.NoItemException
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase.DownloadResultException
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase.DrmActivationException
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase.NoDownloadItemException
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase.NotDownloadableItemException
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase.ProgressRequiredException
import app.model.ThrowableCustom
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import app.constant.DownloadMode
import app.preference.PrefKeys
import app.repository.DownloadResult
import app.util.LogUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class PrepareDownloadSupplier(
    private val retryCount: Int,
    private val triedActivated: Boolean,
    private val downloadUseCase: DownloadUseCase,
    private val onDownloadInfo: (Pair<DownloadMode, DownloadInfo>)->Unit,
    private val progressListener: ProgressListener,
    private val date: Date,
    private val activity: Activity,
    private val retryDelayMillis: Long
) : () -> Single<DownloadResult> {

    override fun invoke(): Single<DownloadResult> {
		
		// These local copies let the retry branches change the values. The closures capture the
		// variables themselves, so each resubscription sees updated values: starting from 0, the
		// second attempt passes 1 to downloadExec and to DrmActivationException.
		var retryCount = retryCount
		var triedActivated = triedActivated
		
		LogUtils.logMessage("DownloadUseCase#prepareDownload retryCount=$retryCount")
		return downloadUseCase.fetchDownloadPair().flatMap { item ->
			DownloadUseCase.DownloadHelper.isDownloadableWiFi(
				downloadUseCase.preferenceRepository,
				downloadUseCase.networkRepository,
				downloadUseCase.performanceMonitoringRepository
			).flatMapCompletable {
				// When Wi-Fi is not allowed, the chain fails here. The exception's second argument
				// records whether a forced-open item is set.
				if (it) {
					Completable.complete()
				} else {
					LogUtils.logMessage("downloadExecDetermination wait wifi connect end")
					Completable.error(NotDownloadableItemException(item.second, downloadUseCase.downloaderDownloadRepository.forceOpenItemId != null))
				}
			}.andThen(Completable.create { emitter ->
				val downloadingItem =
					downloadUseCase.downloaderDownloadRepository.getDownloadingListItem()
				// Any item already downloading stops this attempt. needProgress is true only when
				// that item is the forced-open one.
				if (downloadingItem != null) {
					val forceOpenItemId = downloadUseCase.downloaderDownloadRepository.forceOpenItemId
					val needProgress =
						forceOpenItemId != null && downloadingItem.itemId == forceOpenItemId.value
					emitter.onError(ProgressRequiredException(needProgress))
				} else {
					emitter.onComplete()
				}
			}).andThen(Completable.create { emitter ->
				val isDrmActivated =
					!downloadUseCase.preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
						.isNullOrEmpty()
				// Activation is judged only by the session id preference; a null or empty value
				// fails with the current retry state.
				if (isDrmActivated) {
					emitter.onComplete()
				} else {
					emitter.onError(DrmActivationException(retryCount, triedActivated, item.second))
				}
			}).andThen(
				if (downloadUseCase.isDrmActivatedUseCase.isDrmActivated()) {
					// This check runs each time the flatMap lambda runs, so every retry evaluates
					// it again.
					downloadUseCase.downloaderRepository.createFolderBeforeDownload()
				} else {
					Completable.error(DownloadResultException(item.second))
				}
			).andThen(downloadUseCase.downloaderRepository.downloadExec(
				downloadUseCase.getDeviceId(),
				item.first,
				item.second,
				retryCount,
				false,
				downloadUseCase.firebaseParam
			))
		}.onErrorResumeNext {
			LogUtils.logMessage("DownloadUseCase#onErrorResumeNext $it")
			// Every branch still ends in an error, so retryWhen below sees the same throwable
			// type.
			when (it) {
				is NotDownloadableItemException -> {
					val statuswait = DownloadStatus.WAIT
					val statuswifiwait = DownloadStatus.WIFI_WAIT
					// The two status updates run in order before the original error is re-emitted.
					downloadUseCase.updateDownloadStatus(statuswait, statuswifiwait).andThen(downloadUseCase.updateDownloadStatus(DownloadStatus.RETRY, statuswifiwait)).andThen(Single.error(it))
				}

				is NoItemException -> {
					// When the missing item is the one being opened, the forced-open id and the
					// auto license flag are cleared before the error is passed on.
					Single.create<Pair<DownloadMode, DownloadInfo>> { emitter ->
						if (it.itemId == it.openItemId) {
							downloadUseCase.downloaderDownloadRepository.forceOpenItemId = null
							downloadUseCase.downloaderDownloadRepository.tryAutoLicenseUpdateFlg = false
						}
						emitter.onError(it)
					}
				}

				is GetSrvcDrmIdFailedException -> {
					Single.create<Pair<DownloadMode, DownloadInfo>> { emitter ->
						var isOpenId = false
						// The ids are compared by value, so two null ids also count as a match and
						// trigger the reset.
						if(it.currentItemId?.value==it.openItemId?.value)
						{
							isOpenId = true
						}
						if (isOpenId) {
							// 開こうとした書籍で失敗した場合はリセットする
							downloadUseCase.downloaderDownloadRepository.forceOpenItemId = null
							downloadUseCase.downloaderDownloadRepository.tryAutoLicenseUpdateFlg = false
							emitter.onError(it)
						}
						else{
							emitter.onError(it)
						}
					}
				}
				is ProgressRequiredException,
				is DrmActivationException,
				is CreateDirectoryFailedException,
				is NoDownloadItemException,
				is DownloadResultException -> {
					// These types pass through unchanged, the same as the else branch.
					Single.error(it)
				}

				else -> {
					Single.error(it)
				}
			}
		}.doOnSuccess { downloadInfo ->
			onDownloadInfo(downloadInfo)
		}.flatMap {
			// This runs only after onDownloadInfo has received the pair.
			downloadUseCase.executeDownloadInfo(it.first, 
				it.second,
				progressListener,
				date
			)
		}.retryWhen { flowable ->
		
			flowable.flatMap { 
				LogUtils.logMessage("DownloadUseCase#retryWhen throwable:$it, retryCount:$retryCount")
				// Order matters. Non-retryable types stop first, then the retry cap applies. A
				// count of 3 therefore stops before authorization is tried.
				when {
					it is DownloadFailedException && it.userAbort -> {
						Flowable.error(it)
					}
					it is NotDownloadableItemException -> {
						Flowable.error(it)
					}
					it is ProgressRequiredException -> {
						Flowable.error(it)
					}
					it is DrmActivationException -> {
						Flowable.error(it)
					}
					it is NoItemException -> {
						Flowable.error(it)
					} 
					it is NoDownloadItemException -> {
						Flowable.error(it)
					}
					// Each retry adds 1, so a chain starting at 0 resubscribes at most three
					// times.
					retryCount >= 3 -> {
						Flowable.error(it)
					}
					(it is DownloadResultException && it.resultCode == 262) || !downloadUseCase.isDrmActivatedUseCase.isDrmActivated() -> {
						// Authorization is attempted at most once per invoke. A second activation
						// failure ends the chain.
						if (triedActivated) {
							Flowable.error(it)
						} else {	
							downloadUseCase.authorizeUseCase.startAuthorize(
								downloadUseCase.getDeviceId(),
								downloadUseCase.drmLicenseFileDirPath,
								activity
							).andThen(Completable.create { 
								// These are set only after authorization completes, and the retry
								// then waits retryDelayMillis.
								triedActivated = true
								retryCount++
								it.onComplete()
							}).andThen(Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)).doOnError { error ->
								if (error is ThrowableCustom && it is DownloadResultException) {
									// Here it is the original throwable, not error. An
									// authorization ThrowableCustom raised during a
									// DownloadResultException retry throws a new exception for the
									// current item.
									throw DownloadResultException(it.currentItem)
								}
							}
						}
					}
					// Download failures marked as not needing a retry stop here.
					it is DownloadFailedException && !it.needRetry -> {
						Flowable.error(it)
					}
					else -> {
						// Any other error is retried: the count is increased and the chain
						// resubscribes after the delay.
						Completable.create { 
							retryCount++
							it.onComplete()
						}.andThen(Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS))
					}
				}
			}   
		}
    }
}
