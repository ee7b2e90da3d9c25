package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

/**
 * Returns titleNameRead as a sort key; the !! throws NullPointerException for a title without one.
 */
object TitleNameReadSelector : (SimpleTitleEntity) -> String {
    override fun invoke(title: SimpleTitleEntity): String = title.titleNameRead!!
}
