package com.ralrevio.common.io;

import com.ralrevio.common.datatypes.TimeInstant;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a JSONObject exposing only its functionality.
 */
public class JsonObject {

	/**
	 * This exception indicates that a field with the given name does not exist in the JsonObject.
	 */
	public static class MissingJsonObjectDataException extends Exception {
		public MissingJsonObjectDataException(String message) {
			super(message);
		}
	}

	/**
	 * Every accessor reads and writes this one object; getRaw hands out the same reference, so
	 * changes made through either side are seen by both.
	 */
	private final JSONObject mJson;

	/**
	 * Stores the given JSONObject as is, so put and remove here also change the caller's object.
	 */
	public JsonObject(JSONObject json) {
		this.mJson = json;
	}

	public JsonObject() {
		this.mJson = new JSONObject();
	}

	public Boolean getBoolean(String name) {
		return JsonHelper.optBoolean(mJson, name);
	}

	/**
	 * defaultValue is returned whenever the nullable overload yields null; a stored false is still
	 * returned as false.
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		Boolean b = getBoolean(name);
		return b != null ? b.booleanValue() : defaultValue;
	}

	public double getDouble(String name, double defaultValue) {
		Double d = getDouble(name);
		return d != null ? d.doubleValue() : defaultValue;
	}

	public Double getDouble(String name) {
		Number n = JsonHelper.optNumber(mJson, name);
		return n != null ? n.doubleValue() : null;
	}

	/**
	 * Returns the Number exactly as JsonHelper gives it, with no narrowing, unlike the typed
	 * getters.
	 */
	public Number getNumber(String name, Number defaultValue) {
		Number n = JsonHelper.optNumber(mJson, name);
		return n != null ? n : defaultValue;
	}

	public float getFloat(String name, float defaultValue) {
		Float f = getFloat(name);
		return f != null ? f.floatValue() : defaultValue;
	}

	/**
	 * Narrowing to float can lose precision, e.g. a stored 16777217 comes back as 16777216.0.
	 */
	public Float getFloat(String name) {
		Number n = JsonHelper.optNumber(mJson, name);
		return n != null ? n.floatValue() : null;
	}

	public int getInteger(String name, int defaultValue) {
		Integer i = getInteger(name);
		return i != null ? i.intValue() : defaultValue;
	}

	/**
	 * Converted with Number.intValue: a fractional value is truncated toward zero, e.g. 3.7 gives
	 * 3 and -3.7 gives -3, and a long outside int range keeps only its low 32 bits, e.g.
	 * 4294967297 gives 1.
	 */
	public Integer getInteger(String name) {
		Number n = JsonHelper.optNumber(mJson, name);
		return n != null ? n.intValue() : null;
	}

	public long getLong(String name, long defaultValue) {
		Long l = getLong(name);
		return l != null ? l.longValue() : defaultValue;
	}

	public Long getLong(String name) {
		Number n = JsonHelper.optNumber(mJson, name);
		return n != null ? n.longValue() : null;
	}

	/**
	 * @return the underlying JSONObject
	 */
	public JSONObject getRaw() {
		return mJson;
	}

	public String getString(String name) {
		return JsonHelper.optString(mJson, name);
	}

	public String getString(String name, String defaultValue) {
		String s = getString(name);
		return s != null ? s : defaultValue;
	}

	public boolean put(String name, Object value) {
		return JsonHelper.put(mJson, name, value);
	}

	/**
	 * Returns a Boolean or null
	 */
	public Boolean queryBool(String name) {
		return JsonHelper.queryBool(mJson, name);
	}

	/**
	 * Returns a bool or defaultValue.
	 */
	public boolean queryBool(String name, boolean defaultValue) {
		return JsonHelper.queryBool(mJson, name, defaultValue);
	}

	/**
	 * Returns a Double or null
	 */
	public Double queryDouble(String name) {
		return JsonHelper.queryDouble(mJson, name);
	}

	/**
	 * Returns a double or defaultValue.
	 */
	public double queryDouble(String name, double defaultValue) {
		return JsonHelper.queryDouble(mJson, name, defaultValue);
	}

	/**
	 * Returns an Integer or null
	 */
	public Integer queryInt(String name) {
		return JsonHelper.queryInt(mJson, name);
	}

	/**
	 * Returns an int or defaultValue.
	 */
	public int queryInt(String name, int defaultValue) {
		return JsonHelper.queryInt(mJson, name, defaultValue);
	}

	/**
	 * Returns a JSONArray or null
	 */
	public JSONArray queryJSONArray(String name) {
		return JsonHelper.queryJSONArray(mJson, name);
	}

	/**
	 * Returns a JSONObject or null
	 */
	public JSONObject queryJSONObject(String name) {
		return JsonHelper.queryJSONObject(mJson, name);
	}

	/**
	 * Returns a JsonArray or null
	 */
	public JsonArray queryJsonArray(String name) {
		return JsonHelper.queryJsonArray(mJson, name);
	}

	/**
	 * Returns a JsonObject or null
	 */
	public JsonObject queryJsonObject(String name) {
		return JsonHelper.queryJsonObject(mJson, name);
	}

	/**
	 * Returns a Long or null
	 */
	public Long queryLong(String name) {
		return JsonHelper.queryLong(mJson, name);
	}

	/**
	 * Returns a long or defaultValue.
	 */
	public long queryLong(String name, long defaultValue) {
		return JsonHelper.queryLong(mJson, name, defaultValue);
	}

	/**
	 * Returns a Number or null
	 */
	public Number queryNumber(String name) {
		return JsonHelper.queryNumber(mJson, name);
	}

	/**
	 * Returns a Number or defaultValue.
	 */
	public Number queryNumber(String name, Number defaultValue) {
		return JsonHelper.queryNumber(mJson, name, defaultValue);
	}

	/**
	 * Returns a String or null
	 */
	public String queryString(String name) {
		return JsonHelper.queryString(mJson, name);
	}

	/**
	 * Returns a String or defaultValue.
	 */
	public String queryString(String name, String defaultValue) {
		return JsonHelper.queryString(mJson, name, defaultValue);
	}

	/**
	 * Returns a TimeInstant or null
	 */
	public TimeInstant queryTimeInstant_ISO8601(String name) {
		// A null date from JsonHelper yields null here instead of being passed to
		// TimeInstant.fromDate.
		Date date = JsonHelper.queryISO8601Date(mJson, name);
		return date != null ? TimeInstant.fromDate(date) : null;
	}

	/**
	 * Remove and return object with name
	 * 
	 * @return object with name or null
	 */
	public Object remove(String name) {
		return JsonHelper.remove(mJson, name);
	}

	@Override
	public String toString() {
		return "JsonObject [" + mJson + "]";
	}
}
