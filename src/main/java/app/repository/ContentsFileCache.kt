package app.repository

import app.recommend.ContentKinds
import io.reactivex.rxjava3.core.Single

/**
 * レコメンドやホーム表示アイテムのキャッシュを取り扱う処理のインターフェース
 *
 */
interface ContentsFileCache {

    /**
     * コンテンツファイルのキャッシュが利用可能な状態か調べる
     *
     * @param contentType 調べるキャッシュファイルのコンテンツタイプ
     *
     * @return キャッシュファイルが利用可能な場合はtrue
     */
    fun isUseCache(contentType: ContentKinds.ContentType): Boolean

    /**
     * コンテンツファイルのキャッシュを削除する
     *
     * @param contentType 削除するコンテンツのタイプ
     *
     */
    fun deleteContentsFile(contentType: ContentKinds.ContentType)

    /**
     * コンテンツファイルをキャッシュとして保存する
     *
     * @param contentType コンテンツのタイプ
     * @param responseClass パースするレスポンスのクラス
     * @param response レスポンスデータ
     */
    fun <T> storeContentsFile(
        contentType: ContentKinds.ContentType,
        responseClass: Class<T>,
        response: T
    )

    /**
     * コンテンツファイルのキャッシュを取り出し、指定したクラスにパースする
     *
     * @param contentType コンテンツのタイプ
     * @param responseClass パースするレスポンスのクラス
     * @return 入力パラメータが nullの場合はnull
     */
    fun <T : Any> parseContentsFile(
        contentType: ContentKinds.ContentType,
        responseClass: Class<T>
    ): Single<T>?

    /**
     * 最後に同期をとった時刻を取得する
     * 対象コンテンツが複数の場合は最新を取得する
     *
     * @param recommendTypeList 対象コンテンツタイプ一覧
     *
     * @return 最新同期日時
     */
    fun getLastSyncDate(recommendTypeList: List<ContentKinds.ContentType>): Single<Long>

    /**
     * 最終同期時刻を保存する
     * 既に値が存在している場合は上書きする
     *
     * @param contentType コンテンツのタイプ
     */
    fun setLastSyncDate(contentType: ContentKinds.ContentType)

    /**
     * コンテンツファイルをバックアップする
     * 存在しない場合は何もしない
     *
     * @param contentType コンテンツのタイプ
     */
    fun backupContentsFile(contentType: ContentKinds.ContentType)

    /**
     * コンテンツファイルをキャッシュとして保存する(読み込みが有効か関係なく保存する)
     * 1つ目のファイルをダウンロードするときに使用する
     * 2つ目以降のファイルをダウンロードして結合するときはstoreContentsFileを使用すること
     *
     * @param contentType コンテンツのタイプ
     * @param responseClass パースするレスポンスのクラス
     * @param response レスポンスデータ
     */
    fun <T> storeBaseContentsFile(
        contentType: ContentKinds.ContentType,
        responseClass: Class<T>,
        response: T
    )
}

/** ContentsFileCache under the name its callers use (RecommendCacheRepositoryImpl implements it). */
typealias RecommendCacheRepository = ContentsFileCache
