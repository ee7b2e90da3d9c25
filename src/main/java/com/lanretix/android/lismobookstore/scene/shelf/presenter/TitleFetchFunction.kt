package com.lanretix.android.lismobookstore.scene.shelf.presenter

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

import app.model.Title
import app.usecase.DisplayShelfUseCase
import app.shelf.item.EditShelfItemViewModel

/**
 * For an AUTO shelf, turns its matching titles into (up to 4 thumbnail URLs, locked-title count,
 * the row to update). Any exception is passed to singleEmitter.onError instead of escaping.
 */
class TitleFetchFunction(
    private val shelfUseCase: DisplayShelfUseCase,
    private val lockStatus: app.model.LockStatus,
    private val needUpdateViewModel: EditShelfItemViewModel
) : (List<Title>) -> SingleSource<Triple<List<String>, Int, EditShelfItemViewModel>> {
    override fun invoke(titleList: List<Title>): SingleSource<Triple<List<String>, Int, EditShelfItemViewModel>> =
        Single.create { singleEmitter ->
            try {
                val thumbnailUrls = shelfUseCase.queryItemCoverImage(
                    titleList.map { it.collectionId.value },
                    lockStatus
                ).take(ShelfListPresenter.TITLE_FETCH_COUNT)
                shelfUseCase.queryTitleCount(
                    titleList.map { it.collectionId.value },
                    lockStatus
                ).let {
                    singleEmitter.onSuccess(Triple(thumbnailUrls, it, needUpdateViewModel))
                }
            } catch (e: Throwable) {
                singleEmitter.onError(e)
            }
        }
}
