/*
 * Manages the app's files on Android storage. `init` resolves a primary and an optional removable
 * storage root once, and the book, private-book, font and log paths are built from those roots or
 * from the app's data directories. License and authentication records are kept as text files where
 * each line is encrypted with the cipher settings in LicenseConfig and then Base64 encoded;
 * reading reverses this line by line and skips lines that fail. Moves go through `transfer`, which
 * tries a channel copy, falls back to a buffered stream copy, and deletes the source once the copy
 * succeeds. Log export writes diagnostic text files into the log folder and packs its .txt files
 * into an encrypted zip4j archive. `init` must run before any method that reads `context` or the
 * storage paths.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import app.constant.AuthorizeConfig
import app.constant.ContentDirectory
import app.constant.LicenseConfig
import app.constant.RightsInfoConfig
import app.model.AuthenticationFile
import app.model.LicenseFile
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.preference.PrefIntKey
import app.repository.FirebaseTracker
import app.repository.StorageFileManager
import timber.log.Timber
import app.util.DateUtils
import app.util.LogUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Date
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

/**
 * File access for book contents, license/authentication files and log archives.
 */
@SuppressLint("staticFieldLeak")
object FileRepositoryImpl : StorageFileManager {

    private const val TAG = "FileRepositoryImpl"
    /**
     * Used both to name new log archives and to pick them out again in deleteAllLogZipFiles, so
     * the two stay in step.
     */
    private const val ZIP_EXT = ".zip"
    /**
     * The log archive password, passed to zip4j as a char array when the archive is opened in
     * createLogZipFile.
     */
    private const val ZIP_PASS = "zip-password-placeholder"

    /**
     * Set to true only when init finds a second external files directory outside the primary one;
     * isExternalMounted reports this flag.
     */
    private var hasInternalSd = false
    /**
     * Primary external files directory path. It stays unset if init finds external storage
     * unreadable.
     */
    private var internalSdPath: String? = null
    /**
     * Removable card's files directory. When no card is found it holds the same value as
     * internalSdPath, so "external" paths then point at primary storage.
     */
    private var externalSdPath: String? = null
    /**
     * lateinit, so any method that touches context before init throws
     * UninitializedPropertyAccessException. Holding a Context in a singleton is why the lint check
     * is suppressed on the object.
     */
    private lateinit var context: Context
    /**
     * Assigned only on init's final lines.
     */
    private var analyticsRepository: FirebaseTracker? = null

    /**
     * @return true when a removable SD card was detected in [init]
     */
    override fun isExternalMounted(): Boolean {
        // True only after init took the two-volume branch and found a directory outside the
        // primary path.
        return hasInternalSd
    }

    /**
     * Resolves the internal and external storage paths.
     */
    fun init(context: Context, analyticsRepository: FirebaseTracker) {
        // Stored before the readability check, so filesDir and dataDir based paths work even when
        // the SD paths stay unset.
        this.context = context
        if (!isExternalStorageReadable()) {
            return
        }
        // Becomes null if the platform cannot provide the directory.
        internalSdPath = context.getExternalFilesDir(null)?.path
        // Returns one entry per storage volume, primary first; entries can be null for volumes
        // that are not available.
        val dirs = ContextCompat.getExternalFilesDirs(context, null)

        // Only exactly two volumes are examined; one volume, or three or more, falls through to
        // the no-card settings below.
        if (dirs.size == 2) { // primary storage plus a removable SD card
            dirs.forEach { file ->
                file ?: return@forEach
                // Example: a primary path of /storage/emulated/0/Android/data/pkg/files and an
                // entry of /storage/ABCD-1234/Android/data/pkg/files give no prefix match, so the
                // second is taken as the card. If internalSdPath is null, every path starts with
                // "" and no entry qualifies.
                if (!file.absolutePath.startsWith(internalSdPath ?: "")) {
                    // the directory outside the primary storage is the SD card
                    hasInternalSd = true
                    externalSdPath = file.absolutePath
                    // This is a non-local return from the inline forEach, so init ends here and
                    // the later assignments, analyticsRepository included, do not run on this
                    // path.
                    return
                }
            }
        }

        // No card: both roots point at primary storage.
        hasInternalSd = false
        externalSdPath = internalSdPath
        this.analyticsRepository = analyticsRepository
    }

    /**
     * Whether the path lies on the external storage.
     */
    fun isExternalDirectory(path: String): Boolean {
        // A null externalSdPath matches no path. Without a card it equals the primary path, so
        // primary paths also count as external.
        return externalSdPath?.let { path.contains(it) } == true
    }

    /**
     * Deletes the entries directly under the given directory.
     *
     * @param path target directory
     */
    private fun cleanDirectory(path: String) {
        // Only direct children are deleted. File.delete fails on non-empty subfolders, so those
        // stay. A missing path or a non-directory makes takeIf yield null and nothing happens;
        // list() returning null on an I/O error does the same.
        File(path).takeIf { it.isDirectory }?.list()?.forEach {
            File(path, it).delete()
        }
    }

    override fun cleanDirectoryExternal(path: String) {
        // The argument is appended to the root with no separator, so it should begin with "/".
        cleanDirectory(externalSdPath + path)
    }

    override fun cleanDirectoryInternal(path: String) {
        cleanDirectory(internalSdPath + path)
    }

    override fun cleanDirectoryPath(path: String) {
        cleanDirectory(path)
    }

    @Throws(IOException::class)
    override fun copyAssets(assetDir: String, assetName: String, savePath: String) {
        // Reads the asset at "assetDir/assetName" and writes it under savePath with the same file
        // name; passing false to FileOutputStream overwrites any existing file.
        val istr = context.assets.open(assetDir + "/" + assetName)
        // Both streams are closed even when the copy throws; IOException from open, copy or the
        // output path reaches the caller.
        istr.use {
            FileOutputStream(File(savePath, assetName), false).use { outfile ->
                istr.copyTo(outfile)
            }
        }
    }

    /**
     * Returns true when the folder already existed or was created, false for an empty path or a
     * failed creation.
     */
    override fun createFolderBeforeDownload(createFolderPath: String): Boolean {
        if (createFolderPath.isEmpty()) {
            LogUtils.logMessage("createFolderBeforeDownload. createFolderPath is empty. createFolderPath=$createFolderPath")
            return false
        }

        val createFolder = File(createFolderPath)
        // exists() is also true for a regular file at this path, which still counts as success.
        if (createFolder.exists()) {
            LogUtils.logMessage("createFolderBeforeDownload. createFolder is exists. createFolderPath=$createFolderPath")
            return true
        }

        try {
            // mkdirs creates any missing parents; it returns false when the folder could not be
            // created.
            if (createFolder.mkdirs().not()) {
                LogUtils.logMessage("createFolderBeforeDownload. create folder failed. createFolderPath=$createFolderPath")
                return false
            } else {
                LogUtils.logMessage("createFolderBeforeDownload. folder create is success. createFolderPath=$createFolderPath")
            }
        } catch (e: Exception) {
            LogUtils.logMessage("createFolderBeforeDownload. An exception occurs when creating folder. getMessage=" + e.message)
            // the folder may exist even though mkdirs threw
            when (createFolder.exists()) {
                true -> {
                    LogUtils.logMessage("createFolderBeforeDownload. exception occurred, but create folder is success.")
                }
                false -> {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Writes the content to the file followed by a line break.
     */
    fun createFile(path: String, content: String): Boolean {
        // Returns true even when the target is not a writable file and nothing was written; false
        // only after an IOException, and in that case the path is removed through deleteFile.
        try {
            val csvFile = File(path)
            if (!csvFile.exists()) {
                // The boolean result is ignored. A missing parent folder makes this throw
                // IOException, which is handled below.
                csvFile.createNewFile()
            }
            if (!csvFile.isFile || !csvFile.canWrite()) {
                // not a writable file: nothing is written
            } else {
                // FileWriter truncates any existing content, so the file ends up holding exactly
                // the content plus one newline.
                FileWriter(csvFile).use {
                    it.write(content)
                    it.write("\n")
                }
            }
            return true
        } catch (e: IOException) {
            deleteFile(path)
            return false
        }
    }

    /**
     * Returns the folder where books are saved (an actual path, not a symbolic one).
     */
    override fun getContentSavePath(privateFlg: Int): String {
        // A stored value of 1 selects the card root, but only while a card is detected; any other
        // value, or no card, uses the primary root.
        val prefInt = PreferenceRepositoryImpl.getPrefInt(PrefIntKey.PREF_NAME_STORAGE_TYPE)
        var path = internalSdPath
        if (isExternalMounted() && prefInt == 1) {
            path = externalSdPath
        }
        // Example: privateFlg 1 with no card gives internalSdPath followed by the private-book
        // subfolder; any other flag value gives the regular book subfolder.
        if (privateFlg == 1) path += "/LISMO/bookprivate/" else path += "/LISMO/book/"
        return path
    }

    /**
     * Converts a symbolic book path to the actual path.
     */
    override fun convertSymbolicPathToActualPath(symbolic: String): String {
        // Symbolic paths start with a volume tag followed by a colon. The tag is replaced by that
        // volume's root plus the app folder. Strings with neither prefix come back unchanged.
        // replace rewrites every occurrence, but a match is only looked for when the string starts
        // with the tag.
        var filePath = symbolic
        if (symbolic.startsWith("internalSD:")) {
            filePath = symbolic.replace("internalSD:", internalSdPath + "/LISMO")
        } else if (symbolic.startsWith("externalSD:")) {
            filePath = symbolic.replace("externalSD:", externalSdPath + "/LISMO")
        }
        return filePath
    }

    override fun deleteFile(path: String) {
        // Deletion runs only while primary external storage is mounted read-write, even for paths
        // under filesDir such as the license and authentication files. The result of delete is
        // ignored.
        if (isExternalStorageWritable()) {
            File(path).delete()
        }
    }

    override fun deleteAuthenticationFile() {
        deleteFile(getAuthenticationFilePath())
    }

    override fun deleteLicenseFile() {
        deleteFile(getLicenseFilePath())
    }

    override fun getFontFileDir(): String {
        // The directory constant is appended directly to the app's private data root.
        return context.applicationInfo.dataDir + ContentDirectory.FONTFILE_DIR.value
    }

    fun getRecommendFileDir(): String {
        return context.applicationInfo.dataDir + ContentDirectory.RECOMMEND_FILE_DIR.value
    }

    /**
     * Returns null when the file is missing or unreadable, or when the AuthenticationFile
     * constructor rejects the lines with an index or number-format error.
     */
    override fun getAuthenticationFile(): AuthenticationFile? {
        var pref: AuthenticationFile? = null
        val authenticationFilePath = getAuthenticationFilePath()
        // May be an empty array when every line failed to decrypt; lines that were skipped shift
        // the positions of the ones that follow.
        val datas = getStringArrayFromAesFile(authenticationFilePath)
        if (datas != null) {
            try {
                pref = AuthenticationFile(datas)
            } catch (e: ArrayIndexOutOfBoundsException) {
                // treated as no file
            } catch (e: NumberFormatException) {
                // treated as no file
            }
        }
        return pref
    }

    /**
     * Same read path as getAuthenticationFile, except that a NumberFormatException leads to one
     * more read and parse of the same file.
     */
    override fun getLicenseFile(): LicenseFile? {
        var pref: LicenseFile? = null
        val licenseFilePath = getLicenseFilePath()
        val datas = getStringArrayFromAesFile(licenseFilePath)
        if (datas != null) {
            try {
                pref = LicenseFile(datas)
            } catch (e: ArrayIndexOutOfBoundsException) {
                // treated as no file
            } catch (e: NumberFormatException) {
                // retry once
                val datas2 = getStringArrayFromAesFile(licenseFilePath)
                // The second parse is outside any try, so an exception it throws reaches the
                // caller.
                if (datas2 != null) {
                    pref = LicenseFile(datas2)
                }
            }
        }
        return pref
    }

    override fun overwriteAuthenticationFile(authenticationFile: AuthenticationFile) {
        val authenticationFilePath = getAuthenticationFilePath()
        // Rewrites the whole file from the model's lines; the success flag from createAesFile is
        // discarded.
        createAesFile(authenticationFilePath, authenticationFile.toStringArray())
    }

    override fun overwriteLicenseFile(licenseFile: LicenseFile) {
        val licenseFilePath = getLicenseFilePath()
        createAesFile(licenseFilePath, licenseFile.toStringArray())
    }

    /**
     * Same behaviour as the single-string createFile, writing one line per array element.
     */
    private fun createFile(path: String, array: Array<String>): Boolean {
        try {
            val csvFile = File(path)
            if (!csvFile.exists()) {
                csvFile.createNewFile()
            }
            if (!csvFile.isFile || !csvFile.canWrite()) {
                // not a writable file: nothing is written
            } else {
                FileWriter(csvFile).use {
                    array.forEach { str ->
                        it.write(str)
                        it.write("\n")
                    }
                }
            }
            return true
        } catch (e: IOException) {
            deleteFile(path)
            return false
        }
    }

    /**
     * Writes each line encrypted and Base64 encoded.
     */
    private fun createAesFile(path: String, array: Array<String>): Boolean {
        // Returns true even when the target is not writable and nothing was written. Any
        // exception, cipher failures included, is logged, the path is passed to deleteFile and
        // false is returned.
        try {
            val accFile = File(path)
            if (!accFile.exists()) {
                accFile.createNewFile()
            }
            if (!accFile.isFile || !accFile.canWrite()) {
                // not a writable file: nothing is written
            } else {
                FileWriter(accFile).use { fw ->
                    array.forEach { str ->
                        val accData = str.toByteArray(Charset.forName("UTF-8"))
                        // Base64.DEFAULT wraps its output every 76 characters; the replace below
                        // removes those breaks, because reading splits records with readLine.
                        val encodedBytes = Base64.encodeToString(encrypt(accData), Base64.DEFAULT)
                        // An empty encoding writes no line, so the file can have fewer lines than
                        // the array has elements.
                        if (encodedBytes.isNotEmpty()) {
                            fw.write(encodedBytes.replace("\n", "") + "\n")
                        }
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Timber.tag(TAG).e("createAESFile $e")
            deleteFile(path)
            return false
        }
    }

    /**
     * Returns null when the path is missing or is a directory, or when getAesFileData reports a
     * read error.
     */
    private fun getStringArrayFromAesFile(path: String): Array<String>? {
        val dataBase64 = File(path)
        lateinit var array: Array<String>
        if (!dataBase64.exists() || !dataBase64.isFile) {
            return null
        }
        array = getAesFileData(path) ?: return null
        return array
    }

    /**
     * Reads plain text lines without decryption; returns an empty array for an empty file and null
     * on a read error.
     */
    private fun getStringArrayFromFileData(path: String): Array<String>? {
        val arr: MutableList<String> = ArrayList()
        try {
            FileReader(File(path)).buffered().use { fr ->
                while (true) {
                    val str = fr.readLine()
                    if (str != null) {
                        arr.add(str)
                    } else {
                        break
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            Timber.tag(TAG).e("getFileData $e")
            return null
        } catch (e: IOException) {
            Timber.tag(TAG).e("getFileData $e")
            return null
        }
        return arr.toTypedArray()
    }

    /**
     * Reads the file line by line, decoding and decrypting each line; lines that fail are skipped.
     */
    private fun getAesFileData(path: String): Array<String>? {
        // Returns null only when the file cannot be opened or read. Lines that fail to decode or
        // decrypt, and lines that decrypt to an empty string, are left out of the result.
        val arr: MutableList<String> = ArrayList()
        try {
            FileReader(File(path)).buffered().use { fr ->
                while (true) {
                    val str = fr.readLine()
                    if (str != null) {
                        try {
                            // Base64 text is ASCII, so the default charset gives the same bytes
                            // here.
                            val encodedBytes = str.toByteArray()
                            // Invalid Base64 makes decode throw IllegalArgumentException; a wrong
                            // key or corrupted data makes decrypt throw. Either way the catch
                            // below skips just this line.
                            val authenticationFile = String(decrypt(Base64.decode(encodedBytes, Base64.DEFAULT)), Charset.forName("UTF-8"))
                            if (!TextUtils.isEmpty(authenticationFile)) {
                                arr.add(authenticationFile)
                            }
                        } catch (e: Exception) {
                            Timber.tag(TAG).e("getAESFileData $e")
                            // Skips to the next line instead of ending the read.
                            continue
                        }
                    } else {
                        break
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            Timber.tag(TAG).e("getAESFileData $e")
            return null
        } catch (e: IOException) {
            Timber.tag(TAG).e("getAESFileData $e")
            return null
        }
        return arr.toTypedArray()
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Key and IV bytes come from the config strings in the default charset. The key must have a
     * valid AES length (16, 24 or 32 bytes) or init throws InvalidKeyException, and modes that
     * take an IV need one that matches the algorithm's block size.
     */
    private fun encrypt(plain: ByteArray): ByteArray {
        val keySpec: SecretKeySpec
        val ivParameterSpec: IvParameterSpec
        keySpec = SecretKeySpec(LicenseConfig.LICENSE_FILE_ENCRYPT_SECRET_KEY.value.toByteArray(), "AES")
        ivParameterSpec = IvParameterSpec(LicenseConfig.LICENSE_FILE_ENCRYPT_INIT_VECTOR.value.toByteArray())
        val cipher = Cipher.getInstance(LicenseConfig.LICENSE_FILE_ENCRYPT_ALGORITHM.value)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        return cipher.doFinal(plain)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Uses the same key, IV and transformation as encrypt, so files written by createAesFile read
     * back only while those config values stay the same.
     */
    private fun decrypt(encrypted: ByteArray): ByteArray {
        val keySpec = SecretKeySpec(LicenseConfig.LICENSE_FILE_ENCRYPT_SECRET_KEY.value.toByteArray(), "AES")
        val ivParameterSpec = IvParameterSpec(LicenseConfig.LICENSE_FILE_ENCRYPT_INIT_VECTOR.value.toByteArray())
        val cipher = Cipher.getInstance(LicenseConfig.LICENSE_FILE_ENCRYPT_ALGORITHM.value)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
        return cipher.doFinal(encrypted)
    }

    override fun getAuthenticationFilePath(): String {
        // Lives under the app's private filesDir, not on external storage.
        return context.filesDir.path + "/" + AuthorizeConfig.AUTHORIZE_FILE_NAME.value
    }

    private fun getLicenseFilePath(): String {
        return context.filesDir.path + "/" + RightsInfoConfig.RIGHTS_INFO_FILE_NAME.value
    }

    /**
     * @return true if the external storage is mounted writable
     */
    private fun isExternalStorageWritable(): Boolean {
        // MEDIA_MOUNTED means read and write access; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * @return true if the external storage is mounted, writable or read-only
     */
    private fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Accepts read-only mounts as well as read-write ones.
        return if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            true
        } else false
    }

    override fun isFileExist(path: String): Boolean {
        // Returns false whenever external storage is unreadable, even for paths in private app
        // storage. deleteLocalImageURL and deleteLocalItem then do nothing.
        if (!isExternalStorageReadable()) {
            return false
        }
        return File(path).exists()
    }

    override fun mkdirs(path: String): Boolean {
        val file = File(path)
        // An existing path counts as success even if it is a regular file.
        if (file.exists()) {
            return  true
        }
        return try {
            file.mkdirs()
        } catch (e: Exception) {
            // After an exception, success depends only on whether the folder exists now.
            file.exists()
        }
    }

    /**
     * Checks that the LISMO folder exists under the path, creating it if missing.
     */
    override fun isMounted(path: String?): Boolean {
        // A null path returns false. Otherwise the app folder under the path is created if it is
        // missing, and the result says whether it exists afterwards.
        path ?: return false
        val file = File(path + "/LISMO")
        return file.exists() || file.mkdirs()
    }

    /**
     * Creates the destination's parent folders first. An IOException from transfer is logged and
     * turns into false.
     */
    override fun moveFile(srcFile: String, destFile: String): Boolean {
        var result = false
        val parent = File(destFile).parent
        if (parent != null) {
            val dest = File(parent)
            // Fails early when the parent folder is missing and cannot be created.
            if (!dest.exists() && !dest.mkdirs()) {
                return false
            }
        }
        try {
            result = transfer(srcFile, destFile)
        } catch (e: IOException) {
            Timber.e(e)
        }
        return result
    }

    /**
     * Moves every file into destDir by rename and keeps going after a failure. Example: for three
     * files where the second rename fails, the other two are still moved and the result is false.
     * renameTo generally does not work across mount points.
     */
    fun moveFile(orgFiles: List<File>, destDir: String): Boolean {
        var result = true

        val dest = File(destDir)
        if (!dest.exists() && !dest.mkdirs()) {
            return false
        }

        orgFiles.forEach {
            // The file keeps its own name inside destDir.
            if (it.renameTo(File(dest, it.name)).not()) result = false
        }

        return result
    }

    override fun deleteLocalImageURL(path: String) {
        if (isFileExist(path)) {
            // Only a plain file or an empty folder can be removed this way; the result is ignored.
            File(path).delete()
        }
    }

    override fun deleteLocalItem(path: String) {
        if (isFileExist(path)) {
            File(path).delete()
        }
    }

    override fun isSdCardInserted(): Boolean {
        // Checks the primary external storage state, not the removable card found by init.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Copies a file to another path and deletes the source.
     *
     * @param src source path
     * @param dst destination path
     * @return true if the transfer succeeded, false otherwise
     * @throws IOException may be thrown while transferring
     */
    @Throws(IOException::class)
    private fun transfer(src: String, dst: String): Boolean {
        // Identical paths count as a completed move, and nothing is touched.
        if (src == dst) return true

        val fromFile = File(src)
        val targetFile = File(dst)

        // a larger destination is treated as already transferred
        if (targetFile.let { it.exists() && it.length() > fromFile.length() }) {
            // Example: a 200-byte destination and a 100-byte source delete the source and return
            // true. With equal sizes the copy still runs and overwrites the destination.
            fromFile.delete()
            return true
        }

        var result = true
        var inputChannel: FileChannel? = null
        var channel: FileChannel? = null

        // first attempt: channel transfer
        try {
            inputChannel = FileInputStream(fromFile).channel
            // FileOutputStream truncates the target before any bytes are copied.
            channel = FileOutputStream(targetFile).channel

            val inputSize: Long = inputChannel.size()

            var copySize = 0L
            while (copySize < inputSize) {
                // transferTo can move fewer bytes than requested, so the loop keeps going from
                // copySize until the whole input is copied.
                val transferSize = inputChannel.transferTo(copySize, inputSize, channel)

                // nothing transferred: fall back to stream copy
                if (transferSize == 0L) {
                    targetFile.delete()
                    // The bare IOException sends control to the stream-copy fallback below.
                    throw IOException()
                }
                copySize += transferSize
            }
        } catch (e: FileNotFoundException) {
            // A missing source or a target that cannot be opened skips the fallback. The outer
            // finally still runs, sees result as false and keeps the source.
            result = false
            targetFile.delete()
            Timber.e(e)
            return false
        } catch (e: IOException) {
            // second attempt: buffered stream copy
            var input: BufferedInputStream? = null
            // Any channels opened by the first attempt are still open here; the outer finally
            // closes them afterwards.
            var output: BufferedOutputStream? = null
            try {
                input = BufferedInputStream(FileInputStream(fromFile))
                output = BufferedOutputStream(FileOutputStream(targetFile))

                // 8 KiB buffer; read returns -1 at end of stream, which ends the loop.
                val buf = ByteArray(1024 * 8)
                while (true) {
                    val data = input.read(buf)
                    if (data == -1) break
                    output.write(buf, 0, data)
                }
            } catch (e: Exception) {
                targetFile.delete()
                Timber.e(e)
                result = false
            } finally {
                try {
                    input?.close()
                    output?.close()
                    // Deletes the source only after both streams closed without error. The outer
                    // finally tries the delete again, which simply returns false.
                    if (result) fromFile.delete()
                } catch (e: Exception) {
                    // If closing fails, the target is removed and result turns false, so the outer
                    // finally keeps the source.
                    targetFile.delete()
                    Timber.e(e)
                    result = false
                }
            }
        } finally {
            // Runs after either copy path. It closes both channels and, when the copy succeeded,
            // deletes the source, which makes transfer a move rather than a copy.
            try {
                channel?.close()
                inputChannel?.close()
                if (result) fromFile.delete()
            } catch (e: Exception) {
                targetFile.delete()
                Timber.e(e)
                // A return inside finally replaces any result already chosen by the code above.
                return false
            }
        }
        return result
    }

    /**
     * Deletes a file, or a folder with its contents.
     */
    private fun deleteFile(file: File) {

        // A missing path is ignored; all delete results are ignored as well.
        if (!file.exists()) return

        if (file.isFile) {
            file.delete()
            return
        }

        if (file.isDirectory) {
            val fileList = file.listFiles()

            // A null listing (an I/O error) is handled like an empty folder, and a direct delete
            // is attempted.
            if (fileList != null && fileList.isNotEmpty()) {
                for (child in fileList) {
                    deleteFile(child)
                }
                // delete the folder once it is empty
                val listFiles = file.listFiles()
                if (listFiles == null || listFiles.isEmpty()) {
                    file.delete()
                }
            } else {
                file.delete()
            }
        }
    }

    override fun getInternalBookListFiles(): List<File> {
        return try {
            // Matches the .MNH extension without regard to case. A missing folder makes listFiles
            // return null, which gives an empty list, and so does a SecurityException.
            File(getInternalBookFolder()).listFiles()?.filter { file ->
                file.name.endsWith(".MNH", true)
            } ?: emptyList()
        } catch (e: SecurityException) {
            LogUtils.printError(e)
            emptyList()
        }
    }

    /**
     * Recomputed on each access, so it always reflects the folder's current contents.
     */
    val internalBookEscListFiles: List<File>
        get() {
            return try {
                File(getInternalBookFolder()).listFiles()?.filter { file ->
                    file.name.endsWith(".ESC", true)
                } ?: emptyList()
            } catch (e: SecurityException) {
                LogUtils.printError(e)
                emptyList()
            }
        }

    override fun getExternalBookListFiles(): List<File> {
        return try {
            // Without a card the external root equals the primary root, so this returns the same
            // files as the internal listing.
            File(getExternalBookFolder()).listFiles()?.filter { file ->
                file.name.endsWith(".MNH", true)
            } ?: emptyList()
        } catch (e: SecurityException) {
            LogUtils.printError(e)
            emptyList()
        }
    }

    val externalBookEscListFiles: List<File>
        get() {
            return try {
                File(getExternalBookFolder()).listFiles()?.filter { file ->
                    file.name.endsWith(".ESC", true)
                } ?: emptyList()
            } catch (e: SecurityException) {
                LogUtils.printError(e)
                emptyList()
            }
        }

    override fun getInternalBookPrivateListFiles(): List<File> {
        return try {
            File(getInternalBookPrivateFolder()).listFiles()?.filter { file ->
                file.name.endsWith(".MNH", true)
            } ?: emptyList()
        } catch (e: SecurityException) {
            LogUtils.printError(e)
            emptyList()
        }
    }

    override fun getExternalBookPrivateListFiles(): List<File> {
        return try {
            File(getExternalBookPrivateFolder()).listFiles()?.filter { file ->
                file.name.endsWith(".MNH", true)
            } ?: emptyList()
        } catch (e: SecurityException) {
            LogUtils.printError(e)
            emptyList()
        }
    }

    /**
     * Writes diagnostic files and packs the log folder's text files into a password protected zip.
     */
    override fun createLogZipFile(deviceId: String): Single<File> {
        // The work runs only on subscription, on whatever scheduler the subscriber picks.
        return Single.create { emitter ->
            try {
                // These diagnostic files are .txt, so the filter below includes them in the
                // archive.
                createProductNameFile()
                createContentsDirFiles()
                createStorageInfoFiles()
                // Example: a deviceId of "abc" gives "abc_<compact timestamp>.zip" in the log
                // folder.
                val zipFileName = "${deviceId}_${DateUtils.formatCompact(Date())}" + ZIP_EXT
                val logDirectory = LogUtils.getLogDirectory(context)
                // Only .txt files are packed, so earlier archives and other files in the folder
                // are left out; a null listing becomes an empty array.
                val logFiles = logDirectory.listFiles { _, name ->
                    name.lowercase().endsWith(".txt")
                } ?: emptyArray()
                val zipFile = File(logDirectory, zipFileName)
                // Each entry is encrypted with the archive password (zip standard encryption).
                val parameters = ZipParameters().apply {
                    isEncryptFiles = true
                    encryptionMethod = EncryptionMethod.ZIP_STANDARD
                }
                ZipFile(zipFile, ZIP_PASS.toCharArray()).use { archive ->
                    for (logfile in logFiles) {
                        // Skips entries removed between the listing and this loop.
                        if (logfile == null || logfile.exists().not()) continue
                        archive.addFile(logfile, parameters)
                    }
                }
                emitter.onSuccess(zipFile)
            } catch (e: Exception) {
                LogUtils.printError(e)
                // The original exception is logged but not passed on; subscribers only get this
                // generic message.
                emitter.onError(Throwable("createLogZipFile ERROR"))
            }
        }
    }

    override fun deleteAllLogFiles() {
        // Deletes every entry in the log folder, archives included; non-empty subfolders fail and
        // are logged.
        LogUtils.getLogDirectory(context).listFiles()?.forEach {
            if (it.delete().not()) LogUtils.logMessage("deleteAllLogFiles failed.")
        }
    }

    override fun deleteAllLogZipFiles() {
        LogUtils.getLogDirectory(context).listFiles { _, name ->
            name.lowercase().endsWith(ZIP_EXT)
        }?.forEach {
            if (it.delete().not()) LogUtils.logMessage("deleteZipFile failed.")
        }
    }

    override fun deleteDbFiles() {
        // Goes through deleteFile(String), so these database and journal files are removed only
        // while external storage is mounted read-write.
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookstore.db")
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookstore.db-journal")
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookviewer.db")
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookviewer.db-journal")
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookstore_partial.db")
        deleteFile(context.applicationInfo.dataDir + "/databases/lismobookstore_partial.db-journal")
    }

    /**
     * Deletes all .ESC files and, per book key, all but the newest .MNH file.
     */
    override fun deleteDuplicateMnhFile(): Completable =
        Completable.create { emitter ->
            LogUtils.logMessage("deleteDuplicateMnhFile start.")
            // Every .ESC file in the internal book folder is collected for deletion.
            val deleteFiles = internalBookEscListFiles.toMutableList()

            internalBookListFiles.let {
                // Older duplicates in this folder are deleted right away; only the .ESC files wait
                // for the final batch.
                deleteMnhFile(it)
            }

            // The card's folders are processed only when a card was detected; otherwise they would
            // repeat the primary folders.
            if (isExternalMounted()) {
                deleteFiles.addAll(externalBookEscListFiles)
                externalBookListFiles.let {
                    deleteMnhFile(it)
                }
            }

            deleteFileList(deleteFiles)

            LogUtils.logMessage("deleteDuplicateMnhFile end.")
            // Completes whatever the individual delete results were.
            emitter.onComplete()
        }

    /**
     * Groups files by the name part before the last "_" and deletes all but the highest count of each group.
     */
    private fun deleteMnhFile(mnhFiles: List<File>) {
        // Example: "abc_123_2.MNH" and "abc_123_7.MNH" share the key "abc_123"; counts 2 and 7
        // keep the second file and delete the first.
        if (mnhFiles.isEmpty()) return
        val existedKeyList = HashMap<String, File>()
        val deleteList = mutableListOf<File>()
        mnhFiles.forEach {
            val key = if (it.name.contains("_")) it.name.substring(0, it.name.lastIndexOf("_")) else ""
            // Names with no "_", or with "_" as the first character, give an empty key and are
            // left alone.
            if (key.isEmpty()) return@forEach
            val existedFile = existedKeyList[key]
            if (existedFile == null) {
                existedKeyList[key] = it
            } else {
                val existedNameCnt = getMnhFileNameEndCount(existedFile)
                val hitNameCnt = getMnhFileNameEndCount(it)
                // On equal counts the file that comes later in the list is kept and the earlier
                // one deleted.
                if (existedNameCnt <= hitNameCnt) {
                    existedKeyList[key] = it
                    deleteList.add(existedFile)
                } else {
                    existedKeyList[key] = existedFile
                    deleteList.add(it)
                }
            }
        }

        deleteFileList(deleteList)
    }

    private fun getExternalBookFolder(): String {
        return externalSdPath + "/LISMO/book/"
    }

    fun getInternalBookFolder(): String {
        return internalSdPath + "/LISMO/book/"
    }

    private fun getInternalBookPrivateFolder(): String {
        return internalSdPath + "/LISMO/bookprivate/"
    }

    private fun getExternalBookPrivateFolder(): String {
        return externalSdPath + "/LISMO/bookprivate/"
    }

    private fun getExternalDirectoryUnderBookFolder(): String {
        // The four ".." steps climb from the volume's Android/data/<package>/files directory up to
        // the volume root.
        return externalSdPath + "/../../../../LISMO/book/"
    }

    private fun getExternalDirectoryUnderBookPrivateFolder(): String {
        return externalSdPath + "/../../../../LISMO/bookprivate/"
    }

    /**
     * Returns the number between the second "_" and the extension of the file name, or 0.
     */
    private fun getMnhFileNameEndCount(mnhFile: File): Int {
        // Example: "abc_123_7.MNH" gives 7. "abc_7.MNH" has only two parts and gives 0.
        // "abc_123_x.MNH" fails the number parse and gives 0. "a_b_c_4.MNH" takes "c", which has
        // no dot, so substring throws and the result is 0.
        var nameEndCount = 0
        val fileSplit = mnhFile.name.split("_")
        if (fileSplit.size > 2) {
            try {
                nameEndCount = fileSplit[2].substring(0, fileSplit[2].lastIndexOf(".")).toInt()
            } catch (ne: NumberFormatException) {
                LogUtils.printError(ne)
            } catch (se: StringIndexOutOfBoundsException) {
                LogUtils.printError(se)
            }
        }
        return nameEndCount
    }

    private fun deleteFileList(files: List<File>) {
        files.forEach { deleteFile ->
            val result: Any = try {
                deleteFile.delete()
            } catch (exception: SecurityException) {
                LogUtils.printError(exception)
                "false. message=${exception.message}"
            }
            LogUtils.logMessage("deleteResult=$result filePath=${deleteFile.absolutePath}")
        }
    }

    /**
     * A null or empty path emits an error. Otherwise the file or folder is deleted recursively,
     * and the Completable completes even when individual deletes fail; only a thrown exception
     * becomes an error.
     */
    override fun getDrmLicenseFileDeleteResult(drmLicenseFilePath: String?): Completable =
        Completable.create { emitter ->
            if (drmLicenseFilePath.isNullOrEmpty()) {
                LogUtils.logMessage("FileRepositoryImpl.delete drmLicenseFile is failed. drmLicenseFilePath=$drmLicenseFilePath")
                emitter.onError(Throwable())
                return@create
            }

            val drmLicenseFile = File(drmLicenseFilePath)

            try {
                deleteFile(drmLicenseFile)
                emitter.onComplete()
            } catch (e: Exception) {
                LogUtils.logMessage("FileRepositoryImpl.delete drmLicenseFile is failed. exception=${e.message}" + " drmLicenseFilePath=$drmLicenseFilePath")
                emitter.onError(Throwable(e))
            }
        }

    /**
     * Writes a listing of the book folders to contents.txt in the log folder.
     */
    @Throws(IOException::class)
    fun createContentsDirFiles() {
        // The card folders are listed only when a card was detected and their paths differ from
        // the primary ones.
        val outStr = StringBuilder()
        val intBooks = getInternalBookFolder()
        val intBooksPri = getInternalBookPrivateFolder()
        val extBooks = getExternalBookFolder()
        val extBooksPri = getExternalBookPrivateFolder()
        // These point at the app folder at the card volume's root rather than inside the
        // app-specific directory.
        val extBookUnder = getExternalDirectoryUnderBookFolder()
        val extBookPriUnder = getExternalDirectoryUnderBookPrivateFolder()
        appendContentsFilesName(intBooks, outStr)
        appendContentsFilesName(intBooksPri, outStr)
        if (isExternalMounted()) {
            if (intBooks != extBooks) {
                appendContentsFilesName(extBooks, outStr)
                appendContentsFilesName(extBookUnder, outStr)
            }
            if (intBooksPri != extBooksPri) {
                appendContentsFilesName(extBooksPri, outStr)
                appendContentsFilesName(extBookPriUnder, outStr)
            }
        }
        val directory = LogUtils.getLogDirectory(context)
        val csvFile = File(directory, "contents.txt")
        // Passing false to FileOutputStream overwrites the previous contents.txt; the text is
        // written as UTF-8.
        BufferedWriter(OutputStreamWriter(FileOutputStream(csvFile, false), "UTF-8")).use { fw ->
            fw.write(outStr.toString())
        }
    }

    /**
     * Appends the names of the files in the folder and its direct subfolders.
     */
    fun appendContentsFilesName(path: String?, sb: StringBuilder) {
        // Writes a "directory : path" header, then one indented line per direct child. Subfolders
        // are expanded one level as "child/grandchild" and not further. A missing folder produces
        // only the header.
        if (path == null) return
        sb.append("directory : ").append(path).appendLine()
        File(path).listFiles()?.forEach { child ->
            if (child.isDirectory) {
                child.listFiles()?.forEach { grandchild ->
                    sb.append("  ${child.name}/${grandchild.name}").appendLine()
                }
            } else {
                sb.append("  ").append(child.name).appendLine()
            }
        }
    }

    /**
     * Writes the storage paths and capacities to storage_info.txt in the log folder.
     */
    @Throws(IOException::class)
    fun createStorageInfoFiles() {
        Timber.d("createStorageInfoFiles start")
        // StorageRepositoryImpl is refreshed with the context and supplies its own paths here;
        // this object's fields are not used.
        StorageRepositoryImpl.reStart(context)
        val outStr = StringBuilder()
        // This local hides the field of the same name for the rest of the method.
        val internalSdPath = StorageRepositoryImpl.getInternalSdPath()
        internalSdPath.let {
            if (it == null) {
                outStr.append("internalSdPath=No initialized.").appendLine()
            } else {
                val capacityInfo = StorageRepositoryImpl.getSdCardInfo(it)
                outStr.append("internalSdPath=$it").appendLine()
                    .append("totalCapacity=${capacityInfo.totalSize}Byte").appendLine()
                    .append("usedSize=${capacityInfo.usedSize}Byte").appendLine()
                    .append("freeSize=${capacityInfo.freeSize}Byte").appendLine()
                    .append("canRead=${File(it).canRead()}").appendLine()
                    .append("canWrite=${File(it).canWrite()}").appendLine()
                    .appendLine()
            }
        }
        val externalSdPath = StorageRepositoryImpl.getExternalSdPath()
        val storageHasInternalSd = StorageRepositoryImpl.hasInternalSd()
        // The card section is written only when that repository reports a card path that is
        // non-empty and differs from the internal one.
        if (externalSdPath.isNullOrEmpty().not() && internalSdPath != externalSdPath && storageHasInternalSd) {
            // The non-empty check above makes the non-null assertion hold.
            val capacityInfo = StorageRepositoryImpl.getSdCardInfo(externalSdPath!!)
            outStr.append("externalSdPath=$externalSdPath").appendLine()
                .append("totalCapacity=${capacityInfo.totalSize}Byte").appendLine()
                .append("usedSize=${capacityInfo.usedSize}Byte").appendLine()
                .append("freeSize=${capacityInfo.freeSize}Byte").appendLine()
                .append("canRead=${File(externalSdPath).canRead()}").appendLine()
                .append("canWrite=${File(externalSdPath).canWrite()}").appendLine()
                .appendLine()
        } else {
            outStr.append("externalSdPath=No mounted.").appendLine()
        }
        val directory = LogUtils.getLogDirectory(context)
        val csvFile = File(directory, "storage_info.txt")
        // Overwrites any previous storage_info.txt, written as UTF-8.
        BufferedWriter(OutputStreamWriter(FileOutputStream(csvFile, false), "UTF-8")).use { fw ->
            fw.write(outStr.toString())
        }
        Timber.d("createStorageInfoFiles end")
    }

    /**
     * Writes a file named after the device product whose content is its own name.
     */
    @Throws(IOException::class)
    fun createProductNameFile() {
        val directory = LogUtils.getLogDirectory(context)
        // Example: the product name, "_", a compact timestamp and ".txt"; the .txt ending makes
        // createLogZipFile pack it.
        val fileName = Build.PRODUCT + "_" + DateUtils.formatCompact(Date()) + ".txt"
        val csvFile = File(directory, fileName)
        BufferedWriter(OutputStreamWriter(FileOutputStream(csvFile, false), "UTF-8")).use { fw ->
            fw.write(fileName)
        }
    }
}
