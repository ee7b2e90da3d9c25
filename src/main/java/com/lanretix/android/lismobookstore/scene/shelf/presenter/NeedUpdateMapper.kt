/*
 * Turns one AUTO or MANUAL shelf row into a Single that emits the row's cover URLs, its title
 * count and the row itself, which ViewModelUpdater then applies. An AUTO row first queries the
 * titles that match its condition and passes them to TitleFetchFunction. Any other row uses its
 * own collection ids directly. Either way at most ShelfListPresenter.TITLE_FETCH_COUNT URLs are
 * kept.
 */
package com.lanretix.android.lismobookstore.scene.shelf.presenter

import com.lanretix.android.lismobookstore.domain.entity.Shelf

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

import app.model.LockStatus
import app.usecase.DisplayShelfUseCase
import app.shelf.item.EditShelfItemViewModel

class NeedUpdateMapper(
    private val shelfUseCase: DisplayShelfUseCase,
    private val lockStatus: LockStatus
) : (EditShelfItemViewModel) -> SingleSource<Triple<List<String>, Int, EditShelfItemViewModel>> {
    /**
     * loadShelves calls this once per row inside flatMapSingle, so a failing Single ends the rest
     * of that row's update group.
     */
    override fun invoke(needUpdateViewModel: EditShelfItemViewModel): SingleSource<Triple<List<String>, Int, EditShelfItemViewModel>> {
        return if (needUpdateViewModel.shelfType() == Shelf.ShelfType.AUTO) {
            // An AUTO row whose condition is null gets a Single that fails with a bare Throwable,
            // so its thumbnails and count are never filled in.
            needUpdateViewModel.condition()?.let { condition ->
                val titleFetchFunction = TitleFetchFunction(
                    shelfUseCase,
                    lockStatus,
                    needUpdateViewModel
                )
                shelfUseCase.queryAutoShelfTitle(condition)
                    .flatMap { titleFetchFunction(it) }
            } ?: Single.error(Throwable())
        } else {
            // Single.create runs the blocking queries on the subscribing thread at subscription
            // time, and the catch turns any exception into onError instead of letting it escape
            // the lambda.
            Single.create { singleEmitter ->
                try {
                    val thumbnailUrls = shelfUseCase.queryItemCoverImage(
                        needUpdateViewModel.collectionIds().map { it.value },
                        lockStatus
                    ).take(ShelfListPresenter.TITLE_FETCH_COUNT)
                    // The count is queried over all collection ids while the thumbnails are
                    // capped: 10 ids give at most 4 URLs plus the count returned for all 10.
                    shelfUseCase.queryTitleCount(
                        needUpdateViewModel.collectionIds().map { it.value },
                        lockStatus
                    ).let {
                        singleEmitter.onSuccess(Triple(thumbnailUrls, it, needUpdateViewModel))
                    }
                } catch (e: Throwable) {
                    singleEmitter.onError(e)
                }
            }
        }
    }
}
