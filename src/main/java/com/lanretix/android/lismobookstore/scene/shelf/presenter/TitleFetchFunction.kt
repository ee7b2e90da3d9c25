package com.lanretix.android.lismobookstore.scene.shelf.presenter

import jb.v_2
import jb.z_2

import app.model.Title
import app.usecase.DisplayShelfUseCase
import viewmodel.EditShelfItemViewModel

/**
 * For an AUTO shelf, turns its matching titles into (up to 4 thumbnail URLs, locked-title count,
 * the row to update). Any exception is passed to singleEmitter.c instead of escaping.
 */
class TitleFetchFunction(
    private val shelfUseCase: DisplayShelfUseCase,
    private val lockStatus: app.model.LockStatus,
    private val needUpdateViewModel: EditShelfItemViewModel
) : (List<Title>) -> z_2<Triple<List<String>, Int, EditShelfItemViewModel>> {
    override fun invoke(titleList: List<Title>): z_2<Triple<List<String>, Int, EditShelfItemViewModel>> =
        v_2.e { singleEmitter ->
            try {
                val thumbnailUrls = shelfUseCase.getThumbnailUrls(
                    titleList.map { it.collectionId().value() },
                    lockStatus
                ).take(ShelfListPresenter.TITLE_FETCH_COUNT)
                shelfUseCase.countLockedTitles(
                    titleList.map { it.collectionId().value() },
                    lockStatus
                ).let {
                    singleEmitter.b(Triple(thumbnailUrls, it, needUpdateViewModel))
                }
            } catch (e: Throwable) {
                singleEmitter.c(e)
            }
        }
}
