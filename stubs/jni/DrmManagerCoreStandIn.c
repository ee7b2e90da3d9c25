/*
 * Stand-in for libDrmManagerCore.so, the DRM library's core engine, which DrmManager looks for in
 * the app's native library folder and loads through nativeLoadLibrary (DrmManagerStandIn.c). It
 * holds no engine of its own: loading it only lets the stand-in create an engine that refuses
 * every licence, authorization, activation and decryption.
 *
 * Built by the project's build (build-tools/native.sh) into <buildDir>/native.
 */
const char drm_core_stand_in[] = "DrmManagerCore stand-in: grants nothing";
