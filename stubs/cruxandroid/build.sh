#!/bin/sh
# Plain stand-in for the native library CruxAndroid, which is not to be had: this script finds the
# native methods of the app (from the JNI headers that javac -h writes for the Java classes, and
# with javap for the Kotlin classes that declare external funs), writes C in which each of them
# answers zero, false, null or an empty array of its type and does nothing else, and builds it
# with gcc into libCruxAndroid.so for the machine it runs on. The Maven build runs it after the compile.
#   usage: build.sh <jni-headers dir> <output dir> <java home> <sources dir> <classes dir>
set -eu
headers=$1 out=$2 jdk=$3 sources=$4 classes=$5
mkdir -p "$out"
{
    # Java: the prototypes of the headers
    cat "$headers"/*.h | awk '
    /^ \* Signature:/ { desc = substr($3, index($3, ")") + 1) }
    /^JNIEXPORT/ { ret = $2; name = $4; next }
    name != "" && /^ *\(/ {
        sub(/^ *\(/, ""); sub(/\);.*$/, "")
        print ret, desc, name, $0
        name = ""
    }'
    # Kotlin: the native methods of the classes compiled from files with external funs
    grep -rl --include='*.kt' 'external fun' "$sources" | while read -r kt; do
        rel=${kt#"$sources"/}
        ls "$classes/${rel%.kt}".class "$classes/${rel%.kt}"\$*.class 2>/dev/null || true
    done | xargs -r "$jdk/bin/javap" -p -s | awk '
    function mangle(s) { gsub(/_/, "_1", s); gsub(/;/, "_2", s); gsub(/\[/, "_3", s); gsub(/\$/, "_00024", s); gsub(/[.\/]/, "_", s); return s }
    function ctype(c) { return c == "Z" ? "jboolean" : c == "B" ? "jbyte" : c == "C" ? "jchar" : c == "S" ? "jshort" : c == "I" ? "jint" : c == "J" ? "jlong" : c == "F" ? "jfloat" : c == "D" ? "jdouble" : c == "V" ? "void" : "jobject" }
    function rtype(d) { return d !~ /^\[/ ? ctype(substr(d, 1, 1)) : length(d) == 2 ? ctype(substr(d, 2)) "Array" : "jobjectArray" }
    / class / { for (i = 1; i <= NF; i++) if ($i == "class" || $i == "interface") cls = $(i + 1); sub(/<.*/, "", cls) }
    / native / { line = $0; method = $0; sub(/\(.*/, "", method); n = split(method, w, " "); method = w[n]; next }
    line != "" && /descriptor:/ {
        d = $2; params = (line ~ / static /) ? "JNIEnv *, jclass" : "JNIEnv *, jobject"
        args = substr(d, 2, index(d, ")") - 2); ret = substr(d, index(d, ")") + 1)
        while (args != "") {
            c = substr(args, 1, 1); t = c; while (c == "[") { args = substr(args, 2); c = substr(args, 1, 1) }
            if (c == "L") args = substr(args, index(args, ";") + 1); else args = substr(args, 2)
            params = params ", " (t == "[" ? "jobject" : ctype(c))
        }
        key = cls "." method; count[key]++
        name[NR] = "Java_" mangle(cls) "_" mangle(method); sig[NR] = mangle(substr(d, 2, index(d, ")") - 2))
        r[NR] = rtype(ret); rd[NR] = ret; p[NR] = params; k[NR] = key; line = ""
    }
    END { for (i in name) print r[i], rd[i], (count[k[i]] > 1 ? name[i] "__" sig[i] : name[i]), p[i] }'
} | awk '
BEGIN { print "#include <jni.h>" }
{
    ret = $1; desc = $2; name = $3; $1 = ""; $2 = ""; $3 = ""; sub(/^ +/, "")
    n = split($0, types, /, */)
    params = ""
    for (i = 1; i <= n; i++) params = params (i > 1 ? ", " : "") types[i] " p" i
    if (ret == "void") body = ""
    else if (ret ~ /^j(boolean|byte|char|short|int|long|float|double)$/) body = " return 0;"
    else if (ret == "jobjectArray") {
        # an empty array of the element class: a reference type loses its L and ;, an array type stays
        e = substr(desc, 2); if (e ~ /^L/) e = substr(e, 2, length(e) - 2)
        body = " return (*p1)->NewObjectArray(p1, 0, (*p1)->FindClass(p1, \"" e "\"), NULL);"
    } else if (ret ~ /Array$/) {
        t = substr(ret, 2, length(ret) - 6)
        body = " return (*p1)->New" toupper(substr(t, 1, 1)) substr(t, 2) "Array(p1, 0);"
    } else body = " return NULL;"
    print "JNIEXPORT " ret " JNICALL " name "(" params ") {" body " }"
}' > "$out/CruxAndroid.c"
gcc -shared -fPIC -w -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libCruxAndroid.so" "$out/CruxAndroid.c"
