/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, or an empty string
 * if MD5 is unavailable.
 */
package app.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import timber.log.Timber

internal class Md5Utils {

    /**
     * UTF-8文字列をmd5暗号化する
     *
     * @param str UTF-8文字列
     * @return md5変換された文字列
     */
    fun md5(str: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(str.toByteArray(Charsets.UTF_8))
            val bits = digest.digest()
            //  切り離されたビットを文字列として再構成する
            val sb = StringBuilder()
            // Masking with 0xFF drops sign extension, so byte -1 gives ff rather than ffffffff. A
            // byte of 0x0a gives a, which is padded to 0a below.
            for (idx in bits.indices) {
                //各文字列から16進数の生成
                var tmp = Integer.toHexString(bits[idx].toInt() and 0xFF)
                //生成した各文字列が2桁"ない"ときに"0"を追加
                while (tmp.length < 2) {
                    tmp = "0$tmp"
                }
                sb.append(tmp)
            }

            Timber.d("convertStringToMD5 to MD5:" + sb)

            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            Timber.w(e)
        }

        return ""
    }
}
