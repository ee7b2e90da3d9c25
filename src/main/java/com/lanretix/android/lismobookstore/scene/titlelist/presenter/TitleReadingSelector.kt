/*
 * Returns a title's reading as a sort key; a null titleNameRead throws NullPointerException.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

internal object TitleReadingSelector :
  (Entities.SimpleTitleEntity) -> String {
    override fun invoke(title: Entities.SimpleTitleEntity): String {
      return title.titleNameRead!!
    }
  }
