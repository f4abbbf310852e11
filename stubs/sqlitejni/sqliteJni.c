/*
 * Small working replacement for libsqliteJni, the native half of androidx.sqlite's bundled driver
 * (sqlite-bundled-android), which ships it only for Android CPUs. It answers the driver's native
 * methods over the machine's SQLite (Debian's libsqlite3), so that the app's Room database opens on
 * the JVM. Errors are raised through androidx.sqlite.SQLite.throwSQLiteException, as the driver's
 * Kotlin side does. Built by build.sh beside it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sqlite3.h>

#define P(x) ((intptr_t) (x))
#define DB(p) ((sqlite3 *) (intptr_t) (p))
#define STMT(p) ((sqlite3_stmt *) (intptr_t) (p))
#define FN(cls, name) Java_androidx_sqlite_driver_bundled_##cls##_##name

static void throwError(JNIEnv *env, int code, const char *msg) {
    jclass cls = (*env)->FindClass(env, "androidx/sqlite/SQLite");
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "throwSQLiteException", "(ILjava/lang/String;)Ljava/lang/Void;");
    if (m == NULL) return;
    jstring jmsg = msg ? (*env)->NewStringUTF(env, msg) : NULL;
    (*env)->CallStaticObjectMethod(env, cls, m, code, jmsg);
}

static void throwDbError(JNIEnv *env, sqlite3 *db, int code) {
    throwError(env, code, db ? sqlite3_errmsg(db) : sqlite3_errstr(code));
}

/* Java strings as UTF-16, which SQLite takes as is: no modified-UTF-8 conversion. */
#define WITH_CHARS(js, body) do { \
    const jchar *chars = (*env)->GetStringChars(env, js, NULL); \
    jsize len = (*env)->GetStringLength(env, js); \
    body; \
    (*env)->ReleaseStringChars(env, js, chars); } while (0)

JNIEXPORT jint JNICALL FN(BundledSQLiteDriverKt, nativeThreadSafeMode)(JNIEnv *env, jclass c) {
    return sqlite3_threadsafe();
}

JNIEXPORT jlong JNICALL FN(BundledSQLiteDriverKt, nativeOpen)(JNIEnv *env, jclass c, jstring name, jint flags) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(path, &db, flags, NULL);
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (rc != SQLITE_OK) {
        throwDbError(env, db, rc);
        sqlite3_close_v2(db);
        return 0;
    }
    sqlite3_extended_result_codes(db, 1);
    return P(db);
}

JNIEXPORT jboolean JNICALL FN(BundledSQLiteConnectionKt, nativeInTransaction)(JNIEnv *env, jclass c, jlong db) {
    return sqlite3_get_autocommit(DB(db)) == 0;
}

JNIEXPORT jlong JNICALL FN(BundledSQLiteConnectionKt, nativePrepare)(JNIEnv *env, jclass c, jlong db, jstring sql) {
    sqlite3_stmt *stmt = NULL;
    int rc;
    WITH_CHARS(sql, rc = sqlite3_prepare16_v2(DB(db), chars, len * sizeof(jchar), &stmt, NULL));
    if (rc != SQLITE_OK) {
        throwDbError(env, DB(db), rc);
        return 0;
    }
    return P(stmt);
}

JNIEXPORT void JNICALL FN(BundledSQLiteConnectionKt, nativeLoadExtension)(JNIEnv *env, jclass c, jlong db,
        jstring file, jstring entry) {
    const char *f = (*env)->GetStringUTFChars(env, file, NULL);
    const char *e = entry ? (*env)->GetStringUTFChars(env, entry, NULL) : NULL;
    char *err = NULL;
    sqlite3_enable_load_extension(DB(db), 1);
    int rc = sqlite3_load_extension(DB(db), f, e, &err);
    sqlite3_enable_load_extension(DB(db), 0);
    (*env)->ReleaseStringUTFChars(env, file, f);
    if (e) (*env)->ReleaseStringUTFChars(env, entry, e);
    if (rc != SQLITE_OK) throwError(env, rc, err);
    sqlite3_free(err);
}

JNIEXPORT void JNICALL FN(BundledSQLiteConnectionKt, nativeClose)(JNIEnv *env, jclass c, jlong db) {
    sqlite3_close_v2(DB(db));
}

static void checkBind(JNIEnv *env, jlong stmt, int rc) {
    if (rc != SQLITE_OK) throwDbError(env, sqlite3_db_handle(STMT(stmt)), rc);
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeBindBlob)(JNIEnv *env, jclass c, jlong stmt, jint i, jbyteArray value) {
    jsize n = (*env)->GetArrayLength(env, value);
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    int rc = sqlite3_bind_blob(STMT(stmt), i, bytes, n, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
    checkBind(env, stmt, rc);
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeBindDouble)(JNIEnv *env, jclass c, jlong stmt, jint i, jdouble value) {
    checkBind(env, stmt, sqlite3_bind_double(STMT(stmt), i, value));
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeBindLong)(JNIEnv *env, jclass c, jlong stmt, jint i, jlong value) {
    checkBind(env, stmt, sqlite3_bind_int64(STMT(stmt), i, value));
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeBindText)(JNIEnv *env, jclass c, jlong stmt, jint i, jstring value) {
    int rc;
    WITH_CHARS(value, rc = sqlite3_bind_text16(STMT(stmt), i, chars, len * sizeof(jchar), SQLITE_TRANSIENT));
    checkBind(env, stmt, rc);
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeBindNull)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    checkBind(env, stmt, sqlite3_bind_null(STMT(stmt), i));
}

JNIEXPORT jboolean JNICALL FN(BundledSQLiteStatementKt, nativeStep)(JNIEnv *env, jclass c, jlong stmt) {
    int rc = sqlite3_step(STMT(stmt));
    if (rc == SQLITE_ROW) return JNI_TRUE;
    if (rc == SQLITE_DONE) return JNI_FALSE;
    throwDbError(env, sqlite3_db_handle(STMT(stmt)), rc);
    return JNI_FALSE;
}

static int checkColumn(JNIEnv *env, jlong stmt, jint i) {
    if (i < 0 || i >= sqlite3_column_count(STMT(stmt))) {
        throwError(env, SQLITE_RANGE, "column index out of range");
        return 0;
    }
    return 1;
}

JNIEXPORT jbyteArray JNICALL FN(BundledSQLiteStatementKt, nativeGetBlob)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    if (!checkColumn(env, stmt, i)) return NULL;
    const void *blob = sqlite3_column_blob(STMT(stmt), i);
    int n = sqlite3_column_bytes(STMT(stmt), i);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out && n > 0) (*env)->SetByteArrayRegion(env, out, 0, n, blob);
    return out;
}

JNIEXPORT jdouble JNICALL FN(BundledSQLiteStatementKt, nativeGetDouble)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    return checkColumn(env, stmt, i) ? sqlite3_column_double(STMT(stmt), i) : 0;
}

JNIEXPORT jlong JNICALL FN(BundledSQLiteStatementKt, nativeGetLong)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    return checkColumn(env, stmt, i) ? sqlite3_column_int64(STMT(stmt), i) : 0;
}

JNIEXPORT jstring JNICALL FN(BundledSQLiteStatementKt, nativeGetText)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    if (!checkColumn(env, stmt, i)) return NULL;
    const jchar *text = sqlite3_column_text16(STMT(stmt), i);
    int n = sqlite3_column_bytes16(STMT(stmt), i);
    return (*env)->NewString(env, text ? text : (const jchar *) u"", text ? n / sizeof(jchar) : 0);
}

JNIEXPORT jint JNICALL FN(BundledSQLiteStatementKt, nativeGetColumnCount)(JNIEnv *env, jclass c, jlong stmt) {
    return sqlite3_column_count(STMT(stmt));
}

JNIEXPORT jstring JNICALL FN(BundledSQLiteStatementKt, nativeGetColumnName)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    if (!checkColumn(env, stmt, i)) return NULL;
    return (*env)->NewStringUTF(env, sqlite3_column_name(STMT(stmt), i));
}

JNIEXPORT jint JNICALL FN(BundledSQLiteStatementKt, nativeGetColumnType)(JNIEnv *env, jclass c, jlong stmt, jint i) {
    return checkColumn(env, stmt, i) ? sqlite3_column_type(STMT(stmt), i) : 0;
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeReset)(JNIEnv *env, jclass c, jlong stmt) {
    sqlite3_reset(STMT(stmt));
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeClearBindings)(JNIEnv *env, jclass c, jlong stmt) {
    sqlite3_clear_bindings(STMT(stmt));
}

JNIEXPORT void JNICALL FN(BundledSQLiteStatementKt, nativeClose)(JNIEnv *env, jclass c, jlong stmt) {
    sqlite3_finalize(STMT(stmt));
}
