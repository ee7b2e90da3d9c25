package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

/**
 * Predicate that is true only for section keys whose key string equals the given key.
 */
class KeyMatchFilterFunction(private val key: String) : (TitleListEditPresenter.SectionKey) -> Boolean {
    override fun invoke(sectionKey: TitleListEditPresenter.SectionKey) = sectionKey.key == key
}
