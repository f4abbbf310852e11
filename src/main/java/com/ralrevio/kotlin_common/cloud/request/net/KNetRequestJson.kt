/*
 * Collects the JSON body fields for a request in one KJsonObject; requestBody serializes it on
 * each read, or yields null while no key is set.
 */
package com.ralrevio.kotlin_common.cloud.request.net

import com.ralrevio.kotlin_common.cloud.json.KJsonObject

open class KNetRequestJson(
    method: KNetRequestMethod,
    url: String,
    logTag: String
) : KNetRequest(method, url, KNetRequestType.REQ_JSON_STR, logTag) {

    /**
     * Uses the class name as the log tag when none is given.
     */
    constructor(method: KNetRequestMethod, url: String) : this(method, url, "KNetRequestJson")

    private var json = KJsonObject()

    /**
     * Replaces the body object by reference, so keys set earlier are dropped and later setters
     * write into the caller's object.
     */
    fun setJson(json: KJsonObject) {
        this.json = json
    }

    fun setJson(subJsonKey: String, json: KJsonObject) {
        this.json.setJson(subJsonKey, json)
    }

    /**
     * Null entries are removed, so [a, null, b] becomes a two-element array.
     */
    fun setJson(subJsonKey: String, jsonArray: List<KJsonObject?>) {
        this.json.setJsonArray(subJsonKey, jsonArray.filterNotNull())
    }

    fun setStr(key: String, value: String?) {
        json.setStr(key, value)
    }

    fun setBoolean(key: String, value: Boolean?) {
        json.setBoolean(key, value)
    }

    fun setInt(key: String, value: Int?) {
        json.setInt(key, value)
    }

    fun setDouble(key: String, value: Double?) {
        json.setDouble(key, value)
    }

    fun setFloat(key: String, value: Float?) {
        json.setFloat(key, value)
    }

    override val requestBody: Any? get() {
        return if (json.isEmpty()) null else json.toString()
    }

}
