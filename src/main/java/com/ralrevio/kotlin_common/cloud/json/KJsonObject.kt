/*
 * Wraps a mutable map from keys to kotlinx JsonElement values, adding typed getters and chainable
 * setters on top of ordinary map access. The companion parses text and deep-merges objects. The
 * secondary constructors route any input through parseJsonElement, so bad or non-object input ends
 * up as an empty map. Getters return null (or the given default) when the key is missing or holds
 * the wrong kind of element. Setters remove the key when given null, and setNull stores an
 * explicit JSON null.
 */
package com.ralrevio.kotlin_common.cloud.json

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * All map operations go to content, which keeps insertion order by default because it is a
 * LinkedHashMap.
 */
class KJsonObject(
    private val content: MutableMap<String, JsonElement> = LinkedHashMap()
) : MutableMap<String, JsonElement> by content {

    /**
     * Built once, during construction, from the content present then; toString and the set methods
     * call toJsonObject again instead of using this field.
     */
    val jsonObject: JsonObject = toJsonObject()

    companion object {
        const val TAG = "KJsonObject"

        // Deep merge where json2 wins. Example: {a:{x:1,y:2},b:1} merged with {a:{y:3},b:{z:1}}
        // gives {a:{x:1,y:3},b:{z:1}}. Nested objects are merged only when both sides hold an
        // object under the same key.
        fun mergeJsonObjects(json1: JsonObject, json2: JsonObject): JsonObject {
            return buildJsonObject {
                for ((key, value) in json1) {
                    put(key, value)
                }

                // Keys already copied from json1 are overwritten here, and buildJsonObject keeps
                // the last put for a key.
                for ((key, valueRight) in json2) {
                    val valueLeft = json1[key]

                    if (valueRight is JsonObject && valueLeft is JsonObject) {
                        // recursive
                        put(key, mergeJsonObjects(valueLeft, valueRight))
                    } else {
                        // override
                        put(key, valueRight)
                    }
                }
            }
        }

        @JvmStatic
        fun parseJsonObject(jsonStr: String): JsonObject? {
            val json = parseJsonElement(jsonStr)
            // Returns null both for text that fails to parse (which becomes JsonNull) and for
            // valid JSON that isn't an object, such as an array.
            return if (json is JsonObject) json else null
        }

        @JvmStatic
        fun parseJsonElement(jsonStr: String): JsonElement {
            // Any Throwable is caught and reported through KApp.notifyError, so callers never see
            // a parse exception and get JsonNull instead.
            return try {
                Json.parseToJsonElement(jsonStr)
            } catch (t: Throwable) {
                KApp.notifyError(TAG, "parseJsonElement", t)
                JsonNull
            }
        }
    }

    /**
     * Text that fails to parse or isn't a JSON object falls through to the JsonElement constructor
     * and yields an empty map.
     */
    constructor(jsonStr: String) : this(parseJsonElement(jsonStr))

    /**
     * toMutableMap makes a new map, so later changes to this object don't touch the given
     * JsonObject.
     */
    constructor(json: JsonObject) : this(json.toMutableMap())

    constructor(json: JsonElement) : this(
        if (json is JsonObject) json.toMutableMap() else mutableMapOf()
    )

    internal fun toJsonObject(): JsonObject {
        return JsonObject(content)
    }

    fun hasValue(key: String): Boolean {
        // True even when the stored value is JsonNull or a value that the typed getters reject.
        return keys.contains(key)
    }

    /**
     * Copies the nested object's entries into a new KJsonObject, so setting keys on the result
     * doesn't write back into this object.
     */
    fun getJson(key: String): KJsonObject? {
        val value = this[key]
        return if (value is JsonObject) {
            val result = KJsonObject()
            for ((key2, value2) in value) {
                result[key2] = value2
            }
            result
        } else {
            null
        }
    }

    fun getJsonArray(key: String): JsonArray? {
        val value = this[key]
        return if (value is JsonArray) {
            value
        } else {
            null
        }
    }

    /**
     * contentOrNull gives null for JsonNull and the text of other primitives, so a number 5 comes
     * back as "5".
     */
    fun getStr(key: String): String? {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.contentOrNull
        else
            null
    }

    fun getStr(key: String, def: String): String {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.contentOrNull ?: def
        else
            def
    }

    fun getInt(key: String): Int? {
        val value = this[key]
        // intOrNull yields null for content that doesn't fit an Int, such as 1.5, and the getter
        // then returns null.
        return if (value is JsonPrimitive)
            value.intOrNull
        else
            null
    }

    fun getInt(key: String, def: Int): Int {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.intOrNull ?: def
        else
            def
    }

    fun getIntList(key: String): List<Int>? {
        val value = this[key]
        return if (value is JsonArray) {
            // Elements that aren't primitives are dropped, but a primitive that isn't an integer
            // makes int throw, and that exception reaches the caller.
            value.mapNotNull {
                if (it is JsonPrimitive) {
                    it.int
                } else {
                    null
                }
            }
        } else {
            null
        }
    }

    fun getIntList(key: String, def: List<Int>): List<Int> {
        // def is used only when the key is absent or not an array; an empty array returns an empty
        // list.
        return getIntList(key) ?: def
    }

    fun getDouble(key: String): Double? {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.doubleOrNull
        else
            null
    }

    fun getDouble(key: String, def: Double): Double {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.doubleOrNull ?: def
        else
            def
    }

    fun getLong(key: String): Long? {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.longOrNull
        else
            null
    }

    fun getLong(key: String, def: Long): Long {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.longOrNull ?: def
        else
            def
    }

    fun getFloat(key: String): Float? {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.floatOrNull
        else
            null
    }

    fun getFloat(key: String, def: Float): Float {
        val value = this[key]
        return if (value is JsonPrimitive)
            value.floatOrNull ?: def
        else
            def
    }

    fun getBoolean(key: String): Boolean? {
        val value = this[key]
        return if (value is JsonPrimitive)
            // String.toBoolean is true only for "true" in any case, so 1, "yes" or JsonNull give
            // false, never null.
            value.content.toBoolean()
        else
            null
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        val value = this[key]
        return if (value is JsonPrimitive)
            // def applies only when the value is missing or not a primitive; a primitive that
            // isn't "true" gives false.
            value.content.toBoolean()
        else
            def
    }

    fun getNum(key: String): Number? {
        val value = this[key]

        return if (value is JsonPrimitive)
            // Always a Double when present, so a stored 5 comes back as 5.0.
            value.doubleOrNull
        else
            null
    }

    fun getNum(key: String, def: Number): Number {
        val value = this[key]
        return if (value is JsonPrimitive)
            // The cast widens Double? to Number? so the elvis can fall back to a def of any Number
            // type.
            value.doubleOrNull as Number? ?: def
        else
            def
    }

    fun getTimeMs(key: String): Long? {
        // getStr may pass null when the key is missing or not a primitive; a result of 0 is
        // treated as no time, so a stored epoch-zero time also gives null.
        val timeMs = KTimeInstant.cloudStrToMs(getStr(key))
        return if (timeMs != 0L)
            timeMs
        else
            null
    }

    fun getTimeMs(key: String, def: Long): Long {
        val timeMs = KTimeInstant.cloudStrToMs(getStr(key))
        // As in the single-argument form, 0 means no time and gives def.
        return if (timeMs != 0L)
            timeMs
        else
            def
    }

    /**
     * Each set method returns this so calls can be chained, and a null value removes the key
     * instead of storing JSON null. This overload reads the other object's private content
     * directly.
     */
    fun setJson(key: String, value: KJsonObject?): KJsonObject {
        value?.let {
            this[key] = JsonObject(it.content)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setJson(key: String, value: JsonObject?): KJsonObject {
        value?.let {
            this[key] = it
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setJsonArray(key: String, value: List<KJsonObject>?): KJsonObject {
        value?.let {
            // Each KJsonObject is turned into a JsonObject of its current content before it goes
            // into the array.
            this[key] = JsonArray(it.map { kJsonObject -> kJsonObject.toJsonObject() })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setStrList(key: String, value: List<String>?): KJsonObject {
        value?.let {
            this[key] = JsonArray(it.map { elem -> JsonPrimitive(elem) })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setIntList(key: String, value: List<Int>?): KJsonObject {
        value?.let {
            this[key] = JsonArray(it.map { elem -> JsonPrimitive(elem) })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setDoubleList(key: String, value: List<Double>?): KJsonObject {
        value?.let {
            this[key] = JsonArray(it.map { elem -> JsonPrimitive(elem) })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setFloatList(key: String, value: List<Float>?): KJsonObject {
        value?.let {
            this[key] = JsonArray(it.map { elem -> JsonPrimitive(elem) })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setNum(key: String, value: Number?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setBooleanList(key: String, value: List<Boolean>?): KJsonObject {
        value?.let {
            this[key] = JsonArray(it.map { elem -> JsonPrimitive(elem) })
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setStr(key: String, value: String?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setInt(key: String, value: Int?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setDouble(key: String, value: Double?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setLong(key: String, value: Long?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setFloat(key: String, value: Float?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setBoolean(key: String, value: Boolean?): KJsonObject {
        value?.let {
            this[key] = JsonPrimitive(it)
        } ?: run {
            remove(key)
        }
        return this
    }

    fun setTimeMs(key: String, value: Long?): KJsonObject {
        value?.let {
            // Stored as the cloud string form, which getTimeMs reads back through cloudStrToMs.
            val timeStr = KTimeInstant.msToCloudStr(it)
            setStr(key, timeStr)
        } ?: run {
            remove(key)
        }
        return this
    }

    /**
     * Unlike the set methods, this keeps the key with an explicit null and returns Unit, so it
     * can't be chained.
     */
    fun setNull(key: String) {
        this[key] = JsonNull
    }

    override fun toString(): String {
        // Serializes the current content each time, so entries changed after construction are
        // included.
        return toJsonObject().toString()
    }

    override fun equals(other: Any?): Boolean {
        // Compares the backing map with other. Another KJsonObject is itself a map through
        // delegation, so two objects with the same entries compare equal, as does a plain Map with
        // those entries.
        return content == other
    }

    /**
     * Uses the same map as equals, so equal objects get the same hash.
     */
    override fun hashCode(): Int {
        return content.hashCode()
    }
}
