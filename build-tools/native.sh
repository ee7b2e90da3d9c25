#!/bin/bash
# Builds the stand-ins for the native (JNI) libraries of outside code, stubs/jni/*.c, into
# <buildDir>/native, one lib<Name>.so per file named <Name>StandIn.c. The tests run with that
# folder as java.library.path, so System.loadLibrary("<Name>") finds the stand-in; given to the app
# as its native library folder, it holds the libDrmManagerCore.so that DrmManager loads.
# usage: native.sh <project dir> <build dir> <java home>
set -e
project="$1"; build="$2"; javahome="$3"
out="$build/native"
mkdir -p "$out"
include="$javahome/include"
[ -f "$include/jni.h" ] || include="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include"
for src in "$project"/stubs/jni/*StandIn.c; do
  [ -e "$src" ] || continue
  name="$(basename "$src" StandIn.c)"
  lib="$out/lib$name.so"
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$include" -I"$include/linux" -o "$lib" "$src"
  fi
done
