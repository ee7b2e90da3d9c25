package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * カテゴリーに対するRepository
 */
interface CategoryRepository {
    /**
     * カテゴリ一覧を取得してデータベースに登録する
     */
    fun fetchAndInsertCategoryList(firebaseParam: FirebaseEventParameterRepositoryImpl): Completable

    /**
     * カテゴリの一覧を返す
     */
    fun queryCategoryList(onlySafeSearch: Boolean = false): Single<List<Category>>

    /**
     * カテゴリの一覧を返す
     * 年齢制限フラグに年齢制限なし、設定がオフの場合に使用するメソッド
     */
    fun queryCategoryListSafeSearch(): Single<List<Category>>

    /**
     * カテゴリIDに紐づくアソートタグを取得
     */
    fun queryAssortTag(categoryId: CategoryId): List<String>

    /**
     * アソートタグが属するカテゴリーを取得
     *
     * @param assortTag アソートタグ
     */
    fun queryCategory(assortTag: String): CategoryId?

    /**
     * カテゴリーリスト取得
     */
    fun queryCategoryList(categoryIds: List<Int>): Single<List<Category>>

    /**
     * カテゴリーリスト取得
     *
     * @return categoryList
     */
    fun queryCategoryListSync(categoryIds: List<Int>): List<Category>
}
