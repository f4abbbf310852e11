#!/bin/sh
# Builds the small working replacement for androidx.sqlite's libsqliteJni (sqliteJni.c beside this
# file) over the machine's SQLite, for the machine it runs on. The Maven build runs it after javac.
#   usage: build.sh <output dir> <java home>
set -eu
out=$1 jdk=$2
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libsqliteJni.so" "$(dirname "$0")/sqliteJni.c" -lsqlite3
