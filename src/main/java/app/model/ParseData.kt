/*
 * Mutable holder for values read from one parsed book file. Every field defaults to null except
 * fileSize, which starts at -1, so callers can fill the fields one at a time.
 */
package app.model

import android.graphics.Bitmap
import java.io.File

data class ParseData(
    var file: File? = null, //解析ファイル
    var fileId: String? = null, //ファイルID
    var fileSize: Int? = -1, //ファイルサイズ
    var title: String? = null, //タイトル
    var titleRead: String? = null, //よみがな
    var author: String? = null, //著者名
    var authorRead: String? = null, //よみがな
    var shortDescription: String? = null, //概要
    var publisher: String? = null,
    var coverImage: Bitmap? = null, //カバー画像
    var shelfId: Int? = null,
    var privateFlg: Int? = null,
    var sampleFlg: Int? = null,
    var kdrFmtType: Int? = null
)
