#!/bin/sh
# Plain stand-in for the native library CruxAndroid, which is not to be had: this script reads the
# JNI headers that javac -h writes for the classes declaring native methods, writes C in which each
# of those functions answers zero, false or null of its type and does nothing else, and builds it
# with gcc into libCruxAndroid.so for the machine it runs on. The Maven build runs it after javac.
#   usage: build.sh <jni-headers dir> <output dir> <java home>
set -eu
headers=$1 out=$2 jdk=$3
mkdir -p "$out"
cat "$headers"/*.h | awk '
BEGIN { print "#include <jni.h>" }
/^JNIEXPORT/ { ret = $2; name = $4; next }
name != "" && /^ *\(/ {
    sub(/^ *\(/, ""); sub(/\);.*$/, "")
    n = split($0, types, /, */)
    params = ""
    for (i = 1; i <= n; i++) params = params (i > 1 ? ", " : "") types[i] " p" i
    if (ret == "void") body = ""
    else if (ret ~ /^j(boolean|byte|char|short|int|long|float|double)$/) body = " return 0;"
    else body = " return NULL;"
    print "JNIEXPORT " ret " JNICALL " name "(" params ") {" body " }"
    name = ""
}' > "$out/CruxAndroid.c"
gcc -shared -fPIC -w -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libCruxAndroid.so" "$out/CruxAndroid.c"
