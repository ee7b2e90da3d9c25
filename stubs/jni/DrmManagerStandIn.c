/*
 * Stand-in for libDrmManager.so, the JNI part of the DRM library (com.draratro.jp.DrmManager),
 * whose native engine can't be had. It lets DrmManager's class load (its static block calls
 * System.loadLibrary("DrmManager")) and creates an engine once nativeLoadLibrary has loaded the
 * core library (libDrmManagerCore.so, the stand-in built from DrmManagerCoreStandIn.c) from the
 * folder it is given; without it no engine is created (handle 0). The engine refuses everything:
 * no device is authorized, no content is activated, no licence is returned and nothing is
 * downloaded or decrypted. Calls that report a result code answer 29, the library's "not allowed"
 * error (DRM_ERR_NOT_ALLOWED in the app's mapping), or 10, "uninitialized"
 * (DRM_ERR_UNINITIALIZED), when there is no engine.
 * No licence or expiry check of a book can pass through it.
 *
 * Built by the project's build (build-tools/native.sh) into <buildDir>/native.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>

#define NOT_INITIALIZED 10
#define NOT_ALLOWED 29
#define REFUSED(engine) ((engine) != 0 ? NOT_ALLOWED : NOT_INITIALIZED)

#define DRM(name) Java_com_draratro_jp_DrmManager_DrmManager_##name
#define STREAM(name) Java_com_draratro_jp_DrmManager_DecryptedInputStream_##name

/* The core library loaded by nativeLoadLibrary, and the number of engines not finished yet. */
static void *core;
static int engines;

/* --- DrmManager: engine life cycle --- */
JNIEXPORT jint JNICALL DRM(nativeFinish)(JNIEnv *env, jclass cls, jlong engine) {
    if (engine != 0 && engines > 0) engines--;
    return 0;
}
JNIEXPORT jboolean JNICALL DRM(nativeLoadLibrary)(JNIEnv *env, jclass cls, jstring path) {
    char file[4096];
    const char *dir;
    if (path == NULL || core != NULL) return core != NULL;
    dir = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(file, sizeof file, "%s/libDrmManagerCore.so", dir);
    (*env)->ReleaseStringUTFChars(env, path, dir);
    core = dlopen(file, RTLD_NOW);
    return core != NULL;
}
JNIEXPORT jboolean JNICALL DRM(nativeUnloadLibrary)(JNIEnv *env, jclass cls) {
    if (core != NULL && engines == 0) { dlclose(core); core = NULL; }
    return JNI_TRUE;
}
JNIEXPORT jlong JNICALL DRM(nativeInitialize)(JNIEnv *env, jclass cls, jobject config) {
    if (core == NULL) return 0;
    engines++;
    return (jlong) engines;
}
JNIEXPORT jint JNICALL DRM(nativeSetConfig)(JNIEnv *env, jclass cls, jlong engine, jobject config) { return REFUSED(engine); }

/* --- DrmManager: contents and licences --- */
JNIEXPORT jint JNICALL DRM(nativeDownload)(JNIEnv *env, jclass cls, jlong engine, jstring url, jstring serviceId,
        jstring actionUrl, jlong limitSize, jstring bookId, jstring formatId, jobject listener) { return REFUSED(engine); }
JNIEXPORT jobjectArray JNICALL DRM(nativeGetLicenseInfo)(JNIEnv *env, jclass cls, jlong engine, jstring path,
        jboolean withDetails) { return NULL; }
JNIEXPORT jobjectArray JNICALL DRM(nativeGetServiceID)(JNIEnv *env, jclass cls, jlong engine, jstring path) { return NULL; }
JNIEXPORT jint JNICALL DRM(nativeAppendLicense)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring path, jobject listener) { return REFUSED(engine); }
JNIEXPORT jint JNICALL DRM(nativeUpdateLicense)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring path, jobject listener) { return REFUSED(engine); }
JNIEXPORT jboolean JNICALL DRM(nativeIsActivated)(JNIEnv *env, jclass cls, jlong engine, jstring path) { return JNI_FALSE; }
JNIEXPORT jint JNICALL DRM(nativeGarbageCollectLicense)(JNIEnv *env, jclass cls, jlong engine, jstring path,
        jobject listener) { return REFUSED(engine); }

/* --- DrmManager: device --- */
JNIEXPORT jint JNICALL DRM(nativeAuthorizeDevice)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jstring contentUrl, jobject listener) { return REFUSED(engine); }
JNIEXPORT jint JNICALL DRM(nativeDeAuthorizeDevice)(JNIEnv *env, jclass cls, jlong engine, jstring serviceId, jstring url,
        jobject listener) { return REFUSED(engine); }
JNIEXPORT jstring JNICALL DRM(nativeGetDeviceID)(JNIEnv *env, jclass cls, jlong engine) { return NULL; }
JNIEXPORT void JNICALL DRM(nativeSetDeviceID)(JNIEnv *env, jclass cls, jlong engine, jstring deviceId) { }

/* --- DrmManager: last error --- */
JNIEXPORT jint JNICALL DRM(nativeGetLastDrmErrorNo)(JNIEnv *env, jclass cls) { return REFUSED(engines); }
JNIEXPORT jint JNICALL DRM(nativeGetLastCoreErrorNo)(JNIEnv *env, jclass cls) { return REFUSED(engines); }
JNIEXPORT jstring JNICALL DRM(nativeGetLastError)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, engines ? "315" : "31a"); }
JNIEXPORT jstring JNICALL DRM(nativeGetLastContentPath)(JNIEnv *env, jclass cls, jlong engine) { return NULL; }
JNIEXPORT jstring JNICALL DRM(nativeGetLastErrorMessage)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, engines ? "Not allowed by the DRM stand-in" : "DRM engine not available");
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
