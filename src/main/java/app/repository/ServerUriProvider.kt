/*
 * Supplies base URIs as plain strings for each API, the point page, both font downloads and app
 * version data.
 */
package app.repository

/**
 * ServerUri のインターフェース
 * Repositoryを通してimpementationにアクセスする
 */
interface ServerUriProvider {
    fun getCoreApiUri(): String
    fun getOpoApiUri(): String
    fun getBefApiUri(): String
    fun getProductApiUri(): String
    fun getPointUri(): String
    fun getFontDownload1Uri(): String
    fun getFontDownload2Uri(): String
    fun getAppVersionDataUri(): String
}
