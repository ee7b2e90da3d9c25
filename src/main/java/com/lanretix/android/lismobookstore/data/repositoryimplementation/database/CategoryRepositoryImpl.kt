/*
 * Fetches the category list from the server, stores it in the database and keeps a
 * category-to-genre mapping in preferences, then answers category queries from those stores.
 * fetchAndInsertCategoryList passes the response through responseCategoryGenre, which saves the
 * mapping, and through responseToDatabaseEntity, which builds the rows that replace the table. If
 * the request fails, the built-in default list is written instead and the stream still completes.
 * queryCategory and queryAssortTag read only the stored mapping, so they find nothing until a
 * fetch has saved one.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBpasSortTagCategoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.CategoryEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.json.CategoryGenre
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import app.preference.PrefListKey
import app.repository.CategoryRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object CategoryRepositoryImpl: BaseApiRepository(), CategoryRepository {

    /**
     * Items with no categoryId are skipped. Genre pairs missing an id or a name are dropped, and a
     * null genreIds is kept as null genres. Each inner list stays a separate group, which
     * queryCategory later matches as a whole.
     */
    private fun responseCategoryGenre(response: List<GetBpasSortTagCategoryResponse.BpAssortTagCategoryInfo>) {

        val categoryGenreList = mutableListOf<CategoryGenre>()

        response.forEach {

            val categoryId = it.categoryId ?: return@forEach

            val genres: List<List<CategoryGenre.Genre>>? = it.genreIds?.map { genreList ->
                genreList.mapNotNull { entity ->
                    if (entity.genreId != null && entity.genreName != null) {
                        CategoryGenre.Genre(
                            genreId = entity.genreId ?: "",
                            genreName = entity.genreName ?: ""
                        )
                    }
                    else {
                        null
                    }
                }
            }
            val category = CategoryGenre(
                categoryId = categoryId,
                genres
            )
            categoryGenreList.add(category)
        }

        // Only a non-empty result overwrites the stored mapping, so an empty or fully invalid
        // response keeps the previous one.
        if (categoryGenreList.isNotEmpty())
            PreferenceRepositoryImpl.setPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java, categoryGenreList)

    }

    /**
     * In queryCategory, a match on this id is held back so that any other category matching the
     * same tag wins.
     */
    private const val CATEGORY_ID_COMICS = 5

    /**
     * Returns null when the id or name is missing. Safe search gets 1 only when isAdult is
     * explicitly false, so a null isAdult counts as 0.
     */
    private fun responseToDatabaseEntity(
        response: GetBpasSortTagCategoryResponse.BpAssortTagCategoryInfo,
        orderIndex: Int
    ): CategoryEntity? {
        return if (response.categoryId != null && response.categoryName != null) {
            CategoryEntity(
                categoryId = response.categoryId!!,
                categoryName = response.categoryName!!,
                categoryIndex = orderIndex,
                isIncludeInSafeSearch = if (response.isAdult == false) 1 else 0
            )
        }
        else {
            return null
        }
    }

    override fun fetchAndInsertCategoryList(firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {
        // If getApi() returns null the whole chain is null, and the elvis at the end returns an
        // error rather than writing the default list.
        return getApi()?.getBpasSortTagCategory(null, "list", firebaseParam)?.map {

            // A missing info list becomes an empty list, which later skips the database write and
            // leaves the genre mapping untouched.
            val response = it.bpAssortTagCategoryInfo ?: return@map listOf()

            responseCategoryGenre(response)

            mutableListOf<CategoryEntity>().apply {
                // The index counts every response item, skipped ones included, so gaps can appear:
                // if item 1 lacks a name, the rows get indexes 0 and 2.
                response.forEachIndexed { index, item ->
                    val categoryEntity = responseToDatabaseEntity(item, index)
                    if (categoryEntity != null)
                        add(categoryEntity)
                }
            }

        }?.flatMapCompletable {
            // An empty list leaves the stored table as it is.
            if (it.isNotEmpty()) {
                getDao()?.deleteAndInsertCategoryList(it)
            }
            // Failures from the request or the mapping reach doOnError below, which writes the
            // default list; onErrorComplete then turns the error into success.
            Completable.complete()
        }?.doOnError {
            //レスポンス取得に失敗した場合はデフォルトのカテゴリーをDBに保存する
            getDao()?.deleteAndInsertCategoryList(CategoryEntity.categoryList)
        }?.onErrorComplete()
            ?: Completable.error(ServerApiException(GetBpasSortTagCategoryResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_BPAS_SORT_TAG_CATEGORY))

    }

    override fun queryCategoryList(onlySafeSearch: Boolean): Single<List<Category>> {
        return if (onlySafeSearch) {
            queryCategoryListSafeSearch()
        }
        else {
            // A null DAO yields an empty list.
            getDao()?.queryCategoryList()?.map {
                it.map { entity -> Category(entity) }
            } ?: Single.just(listOf())
        }
    }

    override fun queryCategoryList(categoryIds: List<Int>): Single<List<Category>> {
        return getDao()?.queryCategoryList(categoryIds)?.map {
            it.map { entity -> Category(entity) }
        } ?: Single.just(listOf())
    }

    override fun queryCategoryListSafeSearch(): Single<List<Category>> {
        return getDao()?.queryCategoryListSafeSearch()?.map {
            it.map { entity -> Category(entity) }
        } ?: Single.just(listOf())
    }

    /**
     * Reads the built-in default list, not the database. Unknown ids are skipped, and results
     * follow the order of categoryIds.
     */
    override fun queryCategoryListSync(categoryIds: List<Int>): List<Category> {
        return categoryIds.mapNotNull { id ->
            CategoryEntity.categoryList
                .firstOrNull { it.categoryId == id }
                ?.let { Category(it) }
        }
    }

    override fun queryCategory(assortTag: String): CategoryId? {

        if(assortTag.isBlank()) return null

        val genreList = PreferenceRepositoryImpl.getPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java)

        var result: CategoryId? = null

        genreList.forEach {genre ->
            if(genre.genreIdList?.map { genres -> genres.joinToString("") { it.genreId } }.orEmpty().contains(assortTag)){
                when(genre.categoryId) {
                    // A comics match is only remembered. It is returned at the end if no other
                    // category matches.
                    CATEGORY_ID_COMICS -> {
                        result = CategoryId(genre.categoryId)
                    }

                    else -> {
                        // The first non-comics match returns at once, so the order of the stored
                        // list decides ties.
                        return CategoryId(genre.categoryId)
                    }
                }
            }
        }

        return result
    }

    override fun queryAssortTag(categoryId: CategoryId): List<String> {

        // Uses only the first stored entry with this id and returns its joined group strings, or
        // an empty list if there is no entry.
        return PreferenceRepositoryImpl.getPrefList(PrefListKey.KEY_CATEGORY_GENRE_LIST, CategoryGenre::class.java)
            .filter { it.categoryId == categoryId.value }
            .firstOrNull()
            ?.genreIdList
            ?.map {
                it.joinToString("") { genre ->
                    genre.genreId
                }
            }?.filterNotNull() ?: listOf()

    }
}
