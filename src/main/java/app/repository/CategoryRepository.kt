package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import jb.b_2
import jb.v_2

/**
 * カテゴリーに対するRepository
 */
interface CategoryRepository {
    /**
     * カテゴリ一覧を取得してデータベースに登録する
     */
    fun fetchAndInsertCategoryList(firebaseParam: FirebaseEventParameterRepositoryImpl): b_2

    /**
     * カテゴリの一覧を返す
     */
    fun queryCategoryList(onlySafeSearch: Boolean = false): v_2<List<Category>>

    /**
     * カテゴリの一覧を返す
     * 年齢制限フラグに年齢制限なし、設定がオフの場合に使用するメソッド
     */
    fun queryCategoryListSafeSearch(): v_2<List<Category>>

    /**
     * カテゴリIDに紐づくアソートタグを取得
     */
    fun queryAssortTag(categoryId: CategoryId): List<String>

    /**
     * アソートタグが属するカテゴリーを取得
     *
     * @param assortTag アソートタグ
     */
    fun queryCategory(assortTag: String): CategoryId

    /**
     * カテゴリーリスト取得
     */
    fun queryCategoryList(categoryIds: List<Int>): v_2<List<Category>>

    /**
     * カテゴリーリスト取得
     *
     * @return categoryList
     */
    fun queryCategoryListSync(categoryIds: List<Int>): List<Category>
}
