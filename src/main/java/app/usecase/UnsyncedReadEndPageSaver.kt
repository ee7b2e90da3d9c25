package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import jb.b_2
import jb.f_2

class UnsyncedReadEndPageSaver(
    private val useCase: GetReadEndPageUseCase
) : Function1<List<Entities.ReadEndPosEntity>, f_2> {
    override fun invoke(unsyncedReadEndPageEntities: List<Entities.ReadEndPosEntity>): f_2 {
        // An empty list makes no repository call, so nothing is sent before the fetch that
        // follows.
        if (unsyncedReadEndPageEntities.isNotEmpty()) {
            return useCase.repository.setUnsyncedReadEndPage(unsyncedReadEndPageEntities, useCase.firebaseParam)
        }

        return b_2.i()
    }
}
