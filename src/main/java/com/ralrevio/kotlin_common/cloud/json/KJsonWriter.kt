/*
 * Builds JSON text piece by piece in a StringBuilder, optionally spilling it to a KFile. Callers
 * use it like a cursor: beginObject or beginArray, then put* values, then endObject or endArray.
 * It tracks only the nesting depth and whether a comma is owed, so callers must balance begin and
 * end calls and pass names only inside objects. With a file, the buffer is appended to it past 500
 * characters and on flush or getFile.
 */
package com.ralrevio.kotlin_common.cloud.json

import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.platform.file.KFile
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.StringFormat
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

class KJsonWriter(private val file: KFile? = null) {

    /**
     * Nesting depth used only for indentation; objects change it, arrays do not.
     */
    private var level = 0
    private var string = StringBuilder("")
    /**
     * Off by default, which gives single-line output.
     */
    private var addNewLines = false
    /**
     * Set after each finished value and cleared after an opening brace or bracket, so the next
     * entry knows whether to emit ", " first.
     */
    private var needsComma = false

    /**
     * Deletes any existing file so the appended output starts empty.
     */
    init {
        file?.delete()
    }

    /**
     * With a file, the buffer is flushed once it exceeds 500 characters; without one, the buffer
     * keeps everything.
     */
    private fun writeStr(str: String) = file?.run { // write to file
        string.append(str)
        if (string.length > 500) {
            flush()
        }
    } ?: run {
        string.append(str)
    }

    private fun writeStrWithQuotes(str: String) {
        writeStr("\"")
        writeStr(str)
        writeStr("\"")
    }

    private fun checkComma() {
        if (needsComma) {
            writeStr(", ")
            needsComma = false
        }
    }

    /**
     * Example: at level 2 with newlines on, this writes "\n" followed by four spaces.
     */
    private fun checkNewline(add_new_line: Boolean) {
        if (addNewLines && add_new_line)
        {
            writeStr("\n")

            repeat(level) {
                writeStr("  ")
            }
        }
    }

    /**
     * Does nothing without a file; otherwise it appends the buffered text to the file and empties
     * the buffer.
     */
    fun flush() {
        file?.run {
            append(string.toString())
            string.clear()
        }
    }

    fun addNewLines() { addNewLines = true }

    fun beginObject(name: String?) {
        checkComma()
        checkNewline(true)
        name?.run {
            writeStrWithQuotes(name)
            writeStr(": {")
        } ?: run {
            writeStr("{")
        }
        needsComma = false
        level++
    }

    /**
     * Decrements level before the newline so the closing brace is indented to the opening line's
     * depth.
     */
    fun endObject() {
        --level
        checkNewline(true)
        writeStr("}")
        needsComma = true
    }

    fun beginArray(name: String?) {
        checkComma()
        checkNewline(true)
        name?.run {
            writeStrWithQuotes(name)
            writeStr(": [")
        } ?: run {
            writeStr("[")
        }
        needsComma = false
    }

    /**
     * Writes no newline and leaves level untouched, matching beginArray.
     */
    fun endArray() {
        writeStr("]")
        needsComma = true
    }

    fun putInt(name: String?, value: Int) { putNumber(name, value) }

    fun putLong(name: String?, value: Long) { putNumber(name, value) }

    fun putDouble(name: String?, value: Double) { putNumber(name, value) }

    fun putFloat(name: String?, value: Float) { putNumber(name, value) }

    fun putNumber(name: String?, value: Number) {
        checkComma()
        // Unnamed values such as array elements stay on the current line; named ones start a new
        // indented line.
        checkNewline(name != null)
        name?.run {
            writeStrWithQuotes(name)
            writeStr(": ")
        }
        writeStr(value.toString())
        needsComma = true
    }

    fun putBoolean(name: String?, value: Boolean) {
        checkComma()
        checkNewline(name != null)
        name?.run {
            writeStrWithQuotes(name)
            writeStr(": ")
        }
        writeStr(if (value) "true" else "false")
        needsComma = true
    }

    /**
     * A null value is written as a JSON null via putNull, keeping the name.
     */
    fun putString(name: String?, value: String?) {
        value?.run {
            checkComma()
            checkNewline(name != null)
            name?.run {
                writeStrWithQuotes(name)
                writeStr(": ")
            }
            // kotlinx.serialization escapes quotes, backslashes and control characters in the
            // value; names are written verbatim, so they must not need escaping.
            writeStr(
                Json.encodeToString(
                    JsonPrimitive.serializer(), JsonPrimitive(
                        value
                    )
                )
            )
            needsComma = true
        } ?: run {
            putNull(name)
        }
    }

    /**
     * Written as a string produced by KTimeInstant.msToCloudStr, not as a number.
     */
    fun putTimeMs(name: String?, value: Long) {
        putString(name, KTimeInstant.msToCloudStr(value))
    }

    fun putNull(name: String?) {
        checkComma()
        checkNewline(name != null)
        name?.run {
            writeStrWithQuotes(name)
            writeStr(": ")
        }
        writeStr("null")
        needsComma = true
    }

    @OptIn(ExperimentalEncodingApi::class)
    fun putBase64(name: String?, data: ByteArray?) {
        // An empty array is written as null, the same as a missing one.
        if (data == null || data.isEmpty()) {
            putNull(name)
        } else {
            checkComma()
            checkNewline(name != null)
            name?.run {
                writeStrWithQuotes(name)
                writeStr(": ")
            }
            writeStrWithQuotes(Base64.encode(data))
            needsComma = true
        }
    }

    /**
     * With a file, this holds only the text not yet flushed.
     */
    val jsonStr : String
        get() = string.toString()

    val json : KJsonObject
        get() = KJsonObject(jsonStr)

    /**
     * Flushes first so the file holds everything written so far.
     */
    fun getFile() : KFile? {
        flush()
        return file
    }

}
