package app.repository;

import app.model.AuthenticationFile;
import app.model.LicenseFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Files of the app's storage: book folders, the licence and authentication files, logs.
 *
 * Written in Java so that Kotlin callers may use the getters both as calls (getLicenseFile(),
 * isExternalMounted()) and as properties (licenseFile, isExternalMounted), as the app's callers do.
 */
public interface StorageFileManager {
    boolean isExternalMounted();

    boolean isSdCardInserted();

    String getFontFileDir();

    List<File> getExternalBookListFiles();

    List<File> getInternalBookListFiles();

    List<File> getExternalBookPrivateListFiles();

    List<File> getInternalBookPrivateListFiles();

    void copyAssets(String assetPath, String directoryTo, String fileMainName) throws IOException;

    /**
     * moveFile reports failure with a Boolean, but deleteFile returns nothing, so a failed delete
     * does not reach the caller.
     */
    boolean moveFile(String srcFile, String destFile);

    boolean isFileExist(String path);

    void deleteFile(String path);

    boolean createFolderBeforeDownload(String createFolderPath);

    String getContentSavePath(int privateFlg);

    boolean isMounted(String path);

    void cleanDirectoryPath(String path);

    boolean mkdirs(String path);

    void cleanDirectoryInternal(String dirPath);

    void cleanDirectoryExternal(String dirPath);

    /**
     * Both files may be null when no file is available; check before use.
     */
    LicenseFile getLicenseFile();

    AuthenticationFile getAuthenticationFile();

    void overwriteAuthenticationFile(AuthenticationFile authenticationFile);

    void overwriteLicenseFile(LicenseFile licenseFile);

    void deleteAuthenticationFile();

    void deleteLicenseFile();

    String convertSymbolicPathToActualPath(String symbolic);

    void deleteLocalItem(String filePath);

    void deleteAllLogFiles();

    void deleteAllLogZipFiles();

    Single<File> createLogZipFile(String deviceId);

    void deleteDbFiles();

    /**
     * 電子書籍ファイルを削除する (複数存在している可能性があるため)
     */
    Completable deleteDuplicateMnhFile();

    Completable getDrmLicenseFileDeleteResult(String drmLicenseFilePath);

    void deleteLocalImageURL(String Path);

    String getAuthenticationFilePath();
}
