package app.repository

import app.model.AuthenticationFile
import app.model.LicenseFile
import java.io.File
import java.io.IOException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface StorageFileManager {
    val isExternalMounted: Boolean
    val isSdCardInserted: Boolean
    val fontFileDir: String
    val externalBookListFiles: MutableList<File>
    val internalBookListFiles: MutableList<File>
    val externalBookPrivateListFiles: MutableList<File>
    val internalBookPrivateListFiles: MutableList<File>

    @Throws(IOException::class)
    fun copyAssets(assetPath: String, directoryTo: String, fileMainName: String)

    /**
     * moveFile reports failure with a Boolean, but deleteFile returns nothing, so a failed delete
     * does not reach the caller.
     */
    fun moveFile(srcFile: String, destFile: String): Boolean

    fun isFileExist(path: String): Boolean

    fun deleteFile(path: String)

    fun createFolderBeforeDownload(createFolderPath: String): Boolean

    fun getContentSavePath(privateFlg: Int): String

    fun isMounted(path: String): Boolean

    fun cleanDirectoryPath(path: String)

    fun mkdirs(path: String): Boolean

    fun cleanDirectoryInternal(dirPath: String)

    fun cleanDirectoryExternal(dirPath: String)

    /**
     * Both file properties are nullable and may be null when no file is available; check before
     * use.
     */
    val licenseFile: LicenseFile?

    val authenticationFile: AuthenticationFile?

    fun overwriteAuthenticationFile(authenticationFile: AuthenticationFile)

    fun overwriteLicenseFile(licenseFile: LicenseFile)

    fun deleteAuthenticationFile()

    fun deleteLicenseFile()

    fun convertSymbolicPathToActualPath(symbolic: String): String

    fun deleteLocalItem(filePath: String)

    fun deleteAllLogFiles()

    fun deleteAllLogZipFiles()
    fun createLogZipFile(deviceId: String): Single<File>
    fun deleteDbFiles()

    /**
     * 電子書籍ファイルを削除する (複数存在している可能性があるため)
     */
    fun deleteDuplicateMnhFile(): Completable

    fun getDrmLicenseFileDeleteResult(drmLicenseFilePath: String): Completable

    fun deleteLocalImageURL(Path:String)

    fun getAuthenticationFilePath() : String
}
