package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2
import jh.a_2
import app.repository.SameAuthorRepository

object ApiSameAuthorRepositoryImpl : BaseApiRepository(), SameAuthorRepository {
    override fun fetchSameAuthor(
        aId: String,
        authorId: String,
        isAdult: Boolean,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<List<GetSameAuthorResponse.SameAuthorItems>> {
        // isAdult is sent as 1 or 0, and limit as its decimal string.
        return getApi()?.getSameAuthor(aId, authorId, if (isAdult) 1 else 0, limit.toString(), firebaseParam)?.j {
            // A missing item list and both fallbacks below all end as an empty list.
            it.sameAuthorItems?.let {
                v_2.o(it)
            } ?: v_2.o(emptyList())
        }?.s {
            a_2.a.w(it)
            emptyList()
        } ?: v_2.o(emptyList())
    }
}
