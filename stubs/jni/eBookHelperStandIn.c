/*
 * Stand-in for libeBookHelper.so, the native helper library of the reader engine, which
 * com.draratro.drbd.util.SysUtils loads for _setenv (the engine reads its settings, such as
 * SSKWVE_APP_FONT_DIR, from the process environment). The library can't be had; this one sets the
 * variable in the process environment as the name says.
 *
 * Built by the project's build (build-tools/native.sh) into <buildDir>/native.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL
Java_com_draratro_drbd_util_SysUtils__1setenv(JNIEnv *env, jobject self, jstring name, jstring value) {
    if (name == NULL) {
        return;
    }
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    if (n == NULL) {
        return;
    }
    if (value == NULL) {
        unsetenv(n);
    } else {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        if (v != NULL) {
            setenv(n, v, 1);
            (*env)->ReleaseStringUTFChars(env, value, v);
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
}
