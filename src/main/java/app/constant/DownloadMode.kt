package app.constant

/**
 * What a download request has to do for an item, as LibraryDao.isNeedDownload decides it.
 */
enum class DownloadMode {
    /** 本のファイルをダウンロードする */
    DOWNLOAD,

    /** ファイルはそのままで、ライセンスだけ取り直す */
    LICENSE_UPDATE,

    /** 更新された本のファイルを取り直す */
    CONTENTS_UPDATE
}
