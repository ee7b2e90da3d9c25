/*
 * Works out how much of a download request is already on disk and emits the result once through a
 * SingleEmitter. As a (List<ItemEntity>) -> Unit callback it takes the database rows found for the
 * request and checks each row's file. From these it builds a DownloadContentsInfo with a
 * DownloadState, the requested items still lacking a file, the storage keys to launch from, the
 * keys to record in the database and the downloaded item names. Empty and zero-limit requests are
 * settled first.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadContentsInfo
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadRequest
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.ALL_DOWNLOADED
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.EMPTY
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.INVALID
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.NOT_DOWNLOADED
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.PARTIALLY_DOWNLOADED
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadState.SINGLE_DOWNLOADED
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.SingleEmitter
import java.io.File

class ItemDownloadStatusMapper(
    private val useCase: DownloadRequestSchemeUseCase,
    private val request: DownloadRequest,
    private val emitter: SingleEmitter<DownloadContentsInfo>,
) : (List<ItemEntity>) -> Unit {

    override fun invoke(foundItems: List<ItemEntity>) {
        try {
            val downloadedItemNames = StringBuilder()
            var downloadSavingPlace = ""
            val internalStorageKey = useCase.getInternalStorageKey()
            val externalStorageKey = useCase.getExternalStorageKey()

            // A copy of the requested items; each row with an existing file removes an entry equal
            // to AId(aid), so what remains is the part of the request with no downloaded file
            // found.
            val launchItemsInfo = ArrayList(request.items)
            val launchingSavingPlace = HashSet<String>()
            val DBSavingPlace = HashSet<String>()

            val downloadedState: DownloadState

            // don't want to download the empty package
            if (request.items.isEmpty()) {
                // Early exits are settled from the request alone, before foundItems is read, so
                // both emitted sets are still empty and launchItemsInfo is the whole request.
                emitter.onSuccess(
                    DownloadContentsInfo(
                        EMPTY,
                        request,
                        launchItemsInfo,
                        launchingSavingPlace,
                        DBSavingPlace
                    )
                )
                return
            }

            // don't want to download even one item of the limit item package
            if (request.isLimited && request.limit <= 0) {
                emitter.onSuccess(
                    DownloadContentsInfo(
                        INVALID,
                        request,
                        launchItemsInfo,
                        launchingSavingPlace,
                        DBSavingPlace
                    )
                )
                return
            }

            if (foundItems.isNotEmpty()) {
                for (foundItem in foundItems) {
                    // check and not launch it because the item is not downloaded
                    if (foundItem.filePath.isNullOrEmpty()) {
                        // A row with no stored path counts as not downloaded: the internal key
                        // goes into both sets, and its AId stays in launchItemsInfo.
                        launchingSavingPlace.add(internalStorageKey)
                        DBSavingPlace.add(internalStorageKey)
                        continue
                    }
                    val itemFile = File(foundItem.fullFilePath ?: "")
                    // check and not launch it because the item is not downloaded
                    if (!itemFile.exists()) {
                        launchingSavingPlace.add(internalStorageKey)
                        DBSavingPlace.add(internalStorageKey)
                        continue
                    }
                    // Names are joined one per line, each prefixed with ・, because the number of
                    // lines later stands for the number of downloaded rows.
                    if (downloadedItemNames.isNotEmpty())
                        downloadedItemNames.append("\n")
                    downloadedItemNames.append("・").append(foundItem.contentsName)

                    @Suppress("KotlinConstantConditions")
                    // Need acquiring the full file path to check the downloaded items are placed in external or not
                    downloadSavingPlace = foundItem.fullFilePath!!
                    // When externalSdPath is null the safe call yields null, which is not equal to
                    // true, so the row falls through to the internal branch; only a path
                    // containing the SD path selects the external key.
                    if (useCase.storageHelper.externalSdPath
                            ?.let { downloadSavingPlace.contains(it) } == true
                    ) {
                        // launch it at external download dir
                        launchingSavingPlace.add(externalStorageKey)
                        foundItem.aid?.let { AId(it) }
                            ?.let { launchItemsInfo.remove(it) }
                        continue
                    }

                    // launch it at internal download dir
                    launchingSavingPlace.add(internalStorageKey)
                    foundItem.aid?.let { AId(it) }
                        ?.let { launchItemsInfo.remove(it) }
                }
            } else {
                // With no matching rows nothing is downloaded, so internal storage is used both
                // for launching and for the database record.
                launchingSavingPlace.add(internalStorageKey)
                DBSavingPlace.add(internalStorageKey)
            }

            val downloadedItems =
                downloadedItemNames.toString().split("\n")
            // Example: three requested items with two rows whose files exist give two lines, and 2
            // < 3, so PARTIALLY_DOWNLOADED; a one-item request with its file present gives
            // SINGLE_DOWNLOADED; no existing file gives NOT_DOWNLOADED whatever the request size.
            downloadedState = if (downloadedItemNames.isNotEmpty()) {
                if (request.items.size > 1) {
                    if (downloadedItems.size < request.items.size) PARTIALLY_DOWNLOADED
                    else ALL_DOWNLOADED
                } else SINGLE_DOWNLOADED
            } else NOT_DOWNLOADED

            emitter.onSuccess(
                DownloadContentsInfo(
                    downloadedState,
                    request,
                    launchItemsInfo,
                    launchingSavingPlace,
                    DBSavingPlace,
                    downloadedItems
                )
            )
        } catch (ex: Exception) {
            // Any exception thrown while mapping ends the single through onError instead of
            // escaping the callback.
            emitter.onError(ex)
        }
    }
}
