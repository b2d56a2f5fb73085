#!/bin/sh
# Builds the stand-ins for the native libraries gsm_jni and speex_jni (stubs/gsm_jni,
# stubs/speex_jni) into target/jni, to be loaded with -Djava.library.path=target/jni.
# Needs gcc and Debian's libgsm1-dev and libspeexdsp-dev.
set -e
cd "$(dirname "$0")/.."
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/jni
CFLAGS="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc $CFLAGS -o target/jni/libgsm_jni.so stubs/gsm_jni/gsm_jni.c -lgsm
gcc $CFLAGS -o target/jni/libspeex_jni.so stubs/speex_jni/speex_jni.c -lspeexdsp
