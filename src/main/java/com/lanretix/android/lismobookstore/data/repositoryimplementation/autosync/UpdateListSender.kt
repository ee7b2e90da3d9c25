/*
 * Wraps sendShelfToServerInUpdateList as a function from the stored update list to a
 * CompletableSource. The Firebase parameters are held in the instance and passed on each call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.CompletableSource

/** データベースから取得した更新リストをサーバーに送り、その処理を返す */
internal class UpdateListSender(private val firebaseParam: FirebaseEventParameterRepositoryImpl) : Function1<List<Entities.DirectoryUpdateEntity>, CompletableSource> {
    override fun invoke(list: List<Entities.DirectoryUpdateEntity>) =
        SyncShelfRepositoryImpl.sendShelfToServerInUpdateList(list, firebaseParam)
}
