/*
 * Top-level factory used by KFile.getFileWriter that always returns a KAFileWriter.
 */
@file:JvmName("KAFileWriterKt")

package com.ralrevio.kotlin_common.platform.file

/**
 * com.ralrevio.kotlin_common.platform.file.getFileWriter
 */

fun getFileWriter(file: KFile): KFileWriter {
    return KAFileWriter(file)
}
