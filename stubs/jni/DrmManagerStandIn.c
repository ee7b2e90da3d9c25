/*
 * Stand-in for libDrmManager.so, the JNI part of the DRM library (com.draratro.jp.DrmManager),
 * whose native engine can't be had. It lets DrmManager's class load (its static block calls
 * System.loadLibrary("DrmManager")) and answers every call as an engine that is not there:
 * no engine is ever created (handle 0), no device is authorized, no content is activated, no
 * licence is returned and nothing is downloaded or decrypted. Calls that report a result code
 * answer 10, the library's "uninitialized" error (DRM_ERR_UNINITIALIZED in the app's mapping).
 * No licence or expiry check of a book can pass through it.
 *
 * Built by the project's build (build-tools/native.sh) into <buildDir>/native.
 */
#include <jni.h>

#define NOT_INITIALIZED 10

#define DRM(name) Java_com_draratro_jp_DrmManager_DrmManager_##name
#define STREAM(name) Java_com_draratro_jp_DrmManager_DecryptedInputStream_##name

/* --- DrmManager: engine life cycle --- */
JNIEXPORT jint JNICALL DRM(nativeFinish)(JNIEnv *env, jclass cls, jlong engine) { return 0; }
JNIEXPORT jboolean JNICALL DRM(nativeLoadLibrary)(JNIEnv *env, jclass cls, jstring path) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL DRM(nativeUnloadLibrary)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL DRM(nativeInitialize)(JNIEnv *env, jclass cls, jobject config) { return 0; }
JNIEXPORT jint JNICALL DRM(nativeSetConfig)(JNIEnv *env, jclass cls, jlong engine, jobject config) { return NOT_INITIALIZED; }

/* --- DrmManager: contents and licences --- */
JNIEXPORT jint JNICALL DRM(nativeDownload)(JNIEnv *env, jclass cls, jlong engine, jstring url, jstring serviceId,
        jstring actionUrl, jlong limitSize, jstring bookId, jstring formatId, jobject listener) { return NOT_INITIALIZED; }
JNIEXPORT jobjectArray JNICALL DRM(nativeGetLicenseInfo)(JNIEnv *env, jclass cls, jlong engine, jstring path,
        jboolean withDetails) { return NULL; }
JNIEXPORT jobjectArray JNICALL DRM(nativeGetServiceID)(JNIEnv *env, jclass cls, jlong engine, jstring path) { return NULL; }
JNIEXPORT jint JNICALL DRM(nativeAppendLicense)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring path, jobject listener) { return NOT_INITIALIZED; }
JNIEXPORT jint JNICALL DRM(nativeUpdateLicense)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring path, jobject listener) { return NOT_INITIALIZED; }
JNIEXPORT jboolean JNICALL DRM(nativeIsActivated)(JNIEnv *env, jclass cls, jlong engine, jstring path) { return JNI_FALSE; }
JNIEXPORT jint JNICALL DRM(nativeGarbageCollectLicense)(JNIEnv *env, jclass cls, jlong engine, jstring path,
        jobject listener) { return NOT_INITIALIZED; }

/* --- DrmManager: device --- */
JNIEXPORT jint JNICALL DRM(nativeAuthorizeDevice)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring contentUrl, jobject listener) { return NOT_INITIALIZED; }
JNIEXPORT jint JNICALL DRM(nativeDeAuthorizeDevice)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jobject listener) { return NOT_INITIALIZED; }
JNIEXPORT jstring JNICALL DRM(nativeGetDeviceID)(JNIEnv *env, jclass cls, jlong engine) { return NULL; }
JNIEXPORT void JNICALL DRM(nativeSetDeviceID)(JNIEnv *env, jclass cls, jlong engine, jstring deviceId) { }

/* --- DrmManager: last error --- */
JNIEXPORT jint JNICALL DRM(nativeGetLastDrmErrorNo)(JNIEnv *env, jclass cls) { return NOT_INITIALIZED; }
JNIEXPORT jint JNICALL DRM(nativeGetLastCoreErrorNo)(JNIEnv *env, jclass cls) { return NOT_INITIALIZED; }
JNIEXPORT jstring JNICALL DRM(nativeGetLastError)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "31a"); }
JNIEXPORT jstring JNICALL DRM(nativeGetLastContentPath)(JNIEnv *env, jclass cls, jlong engine) { return NULL; }
JNIEXPORT jstring JNICALL DRM(nativeGetLastErrorMessage)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "DRM engine not available");
}

/* --- DecryptedInputStream: there is never a stream to read --- */
JNIEXPORT void JNICALL STREAM(nativeDecryptedStreamClose)(JNIEnv *env, jclass cls, jlong instance) { }
JNIEXPORT jint JNICALL STREAM(nativeDecryptedStreamReadOne)(JNIEnv *env, jclass cls, jlong instance) { return -1; }
JNIEXPORT jint JNICALL STREAM(nativeDecryptedStreamReadOffLen)(JNIEnv *env, jclass cls, jlong instance, jbyteArray buf,
        jint off, jint len) { return -1; }
JNIEXPORT jlong JNICALL STREAM(nativeDecryptedStreamSkip)(JNIEnv *env, jclass cls, jlong instance, jlong n) { return 0; }
JNIEXPORT jint JNICALL STREAM(nativeDecryptedStreamReadSome)(JNIEnv *env, jclass cls, jlong instance, jbyteArray buf) { return -1; }
JNIEXPORT jlong JNICALL STREAM(nativeDecryptedStreamSeek)(JNIEnv *env, jclass cls, jlong instance, jlong offset,
        jint origin) { return -1; }
JNIEXPORT jlong JNICALL STREAM(nativeDecryptedStreamGetLength)(JNIEnv *env, jclass cls, jlong instance) { return 0; }
JNIEXPORT jboolean JNICALL STREAM(nativeDecryptedStreamIsValid)(JNIEnv *env, jclass cls, jlong instance) { return JNI_FALSE; }
