/*
 * Stand-in for libfont-decrypter.so, the native library that decrypts the fonts the app downloads
 * from the store (FontRepositoryImpl.FontDecrypter, fontdecrypter.FontDecrypter). Its algorithm and
 * keys can't be had: the library loads, and every decrypt call fails with -1 without writing
 * anything, so the reader keeps its built-in fonts.
 *
 * Built by the project's build (build-tools/native.sh) into <buildDir>/native.
 */
#include <jni.h>

#define DECRYPT_FAILED (-1)

JNIEXPORT jint JNICALL
Java_com_lanretix_android_lismobookstore_data_repositoryimplementation_library_FontRepositoryImpl_00024FontDecrypter_decrypt(
        JNIEnv *env, jobject self, jstring src, jstring dst) {
    return DECRYPT_FAILED;
}

JNIEXPORT jint JNICALL
Java_com_lanretix_android_lismobookstore_fontdecrypter_FontDecrypter_decrypt(
        JNIEnv *env, jobject self, jstring key, jstring encryptedText) {
    return DECRYPT_FAILED;
}
