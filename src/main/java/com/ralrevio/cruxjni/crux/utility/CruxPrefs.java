/*
 * Wraps a native preference store, held as a long handle, whose values are addressed by numeric
 * keys through typed getters and putters. A store is created with 16-bit or 32-bit keys and owned
 * by the wrapper, or adopted from an existing handle as owned or borrowed. Each instance method
 * forwards this.instance to a static native function; getters take a default argument, putters
 * return a boolean, and string reads come back as UTF-8 bytes that static helpers decode, giving
 * an empty string on null or failure. Two dispatch methods forward to a Callback set through
 * setCallback, and destroy releases an owned handle once.
 */
package com.ralrevio.cruxjni.crux.utility;

import androidx.annotation.Keep;

import com.ralrevio.cruxjni.CruxJniObject;

@Keep
public class CruxPrefs 
	implements 
		 CruxJniObject
{ 
	/**
	 * <code>owned crux_prefs_instance_t*</code> 
	 */
	private long instance;
	/**
	 * True when destroy must free the handle; false for borrowed handles, whose release stays with
	 * whoever supplied them.
	 */
	private boolean instance_is_owned;
	/**
	 * Returns the stored handle as is, without passing ownership; after destroy on an owned
	 * wrapper it is 0.
	 */
	@Override
	public long getBorrowedInstance ()
	{
		return this.instance;
	}

	/**
	 * Adopts a handle for release in destroy or finalize; wrapping one handle as owned in two
	 * wrappers would run native destroy twice on it.
	 */
	public static CruxPrefs createWrapperFromOwnedInstance(long instance) {
		CruxPrefs wrapper = new CruxPrefs();
		wrapper.instance = instance;
		wrapper.instance_is_owned = true;
		return wrapper;
	}

	/**
	 * Wraps a handle without owning it, so destroy and finalize leave it alone and the handle must
	 * outlive every use of this wrapper.
	 */
	public static CruxPrefs createWrapperFromBorrowedInstance(long instance) {
		CruxPrefs wrapper = new CruxPrefs();
		wrapper.instance = instance;
		wrapper.instance_is_owned = false;
		return wrapper;
	}

	/**
	 * Private, so wrappers come only from factories that set both fields.
	 */
	private CruxPrefs () {
	}
	
	/**
	 * cfg_flags goes to native as an unsigned int, so a flag in the top bit is passed as a
	 * negative Java int, for example 0x80000000 as -2147483648.
	 */
	public static CruxPrefs createWrapperWith16bitKeys(int cfg_flags)
	{
		CruxPrefs wrapper = new CruxPrefs();
		wrapper.instance = CruxPrefs.create_with_16bit_keys(
				cfg_flags
		);
		wrapper.instance_is_owned = true;
		
		return wrapper;
	}
	
	/**
	 * Same flow as createWrapperWith16bitKeys, using the 32-bit native create; the result is owned
	 * either way.
	 */
	public static CruxPrefs createWrapperWith32bitKeys(int cfg_flags)
	{
		CruxPrefs wrapper = new CruxPrefs();
		wrapper.instance = CruxPrefs.create_with_32bit_keys(
				cfg_flags
		);
		wrapper.instance_is_owned = true;
		
		return wrapper;
	}

	/**
	 * Frees an owned, nonzero handle once and zeroes it, so repeat calls and the later finalize do
	 * nothing.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance); // crux_prefs_destroy
			instance = 0;		
		}
	}

	/**
	 * Fallback release when the wrapper is collected; the collector decides when this runs, so
	 * call destroy when release timing matters.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Keys are passed as long so a 32-bit key fits unsigned, for example 0xFFFFFFFF as 4294967295;
	 * an empty result can mean an empty value, a null native result or a decode failure.
	 */
	public String cloneString(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	)
	{
		return clone_string(
				instance,
				key);
	}

	/**
	 * Same decoding as cloneString; str_def is handed to native unchanged as a Java String.
	 */
	public String cloneStringDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>utf8</code> 
			 */
			String str_def
	)
	{
		return clone_string_def(
				instance,
				key,
				str_def);
	}

	public boolean contains(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	)
	{
		return contains(
				instance,
				key);
	}

	/**
	 * instance2 is the raw handle of another store, for example other.getBorrowedInstance(); it is
	 * passed as is, so that store must not have been destroyed.
	 */
	public boolean copyValueFrom(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance2
	)
	{
		return copy_value_from(
				instance,
				key,
				instance2);
	}

	/**
	 * buf is a native address held in a long, not a Java array, so it must come from native code;
	 * encode takes its buffer the same way.
	 */
	public boolean decode(
			/**
			 * <code>const uint8_t*</code> 
			 */
			long buf
	)
	{
		return decode(
				instance,
				buf);
	}

	public void encode(
			/**
			 * <code>const uint8_t*</code> 
			 */
			long buf
	)
	{
		encode(
				instance,
				buf);
	}

	/**
	 * Forwards only the handle; the wrapper stays owned and must still be destroyed.
	 */
	public void fileClose()
	{
		file_close(
				instance);
	}

	/**
	 * mask is a 64-bit value passed through unchanged, and bit_def is the default argument given
	 * to native.
	 */
	public boolean getBitDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long mask, 
			/**
			 * <code>bit</code> 
			 */
			boolean bit_def
	)
	{
		return get_bit_def(
				instance,
				key,
				mask,
				bit_def);
	}

	public boolean getBoolDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>bit</code> 
			 */
			boolean def
	)
	{
		return get_bool_def(
				instance,
				key,
				def);
	}

	public double getDoubleDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>double</code> 
			 */
			double dbl_def
	)
	{
		return get_double_def(
				instance,
				key,
				dbl_def);
	}

	/**
	 * Returns the native result as an int; the encode buffer passed to encode is a native address,
	 * so this value is for native-side sizing.
	 */
	public int getEncodeLen()
	{
		return get_encode_len(
				instance);
	}

	public float getFloatDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>float</code> 
			 */
			float flt_def
	)
	{
		return get_float_def(
				instance,
				key,
				flt_def);
	}

	public int getId()
	{
		return get_id(
				instance);
	}

	/**
	 * int16_def travels as an int, so only -32768..32767 fits the int16_t named in its comment.
	 */
	public int getInt16Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_def
	)
	{
		return get_int16_def(
				instance,
				key,
				int16_def);
	}

	public int getInt32Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int32_t</code> 
			 */
			int int32_def
	)
	{
		return get_int32_def(
				instance,
				key,
				int32_def);
	}

	public long getInt64Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long int64_def
	)
	{
		return get_int64_def(
				instance,
				key,
				int64_def);
	}

	/**
	 * int8_def travels as an int, so only -128..127 fits the int8_t named in its comment.
	 */
	public int getInt8Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int8_t</code> 
			 */
			int int8_def
	)
	{
		return get_int8_def(
				instance,
				key,
				int8_def);
	}

	/**
	 * Returns nothing to Java; num_keys is a long so the whole uint32_t range, up to 4294967295,
	 * passes unchanged.
	 */
	public void getKeys(
			/**
			 * <code>uint32_t</code> 
			 */
			long num_keys
	)
	{
		get_keys(
				instance,
				num_keys);
	}

	/**
	 * uint16_t values ride in int, so 0..65535 passes without sign trouble.
	 */
	public int getUint16Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint16_t</code> 
			 */
			int uint16_def
	)
	{
		return get_uint16_def(
				instance,
				key,
				uint16_def);
	}

	/**
	 * uint32_t uses long for both the default and the result, covering 0..4294967295 with no sign
	 * wrap.
	 */
	public long getUint32Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_def
	)
	{
		return get_uint32_def(
				instance,
				key,
				uint32_def);
	}

	/**
	 * uint8_t values ride in int; only 0..255 fits the type named in the comment.
	 */
	public int getUint8Def(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint8_t</code> 
			 */
			int uint8_def
	)
	{
		return get_uint8_def(
				instance,
				key,
				uint8_def);
	}

	/**
	 * The default is a long typed time_ms_t, while putUpdateTime takes an int typed
	 * pref_age_days_t, so the two methods do not share one value type.
	 */
	public long getUpdateTimeDef(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>time_ms_t</code> 
			 */
			long time_ms_def
	)
	{
		return get_update_time_def(
				instance,
				key,
				time_ms_def);
	}

	/**
	 * Reports the key width of the native store; the wrapper itself records nothing about which
	 * factory was used.
	 */
	public boolean is32bitKeys()
	{
		return is_32bit_keys(
				instance);
	}

	public boolean isDirty()
	{
		return is_dirty(
				instance);
	}

	/**
	 * Both load and save take a String and report success as a boolean, so a false result is the
	 * only sign of failure seen in Java.
	 */
	public boolean load(
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	)
	{
		return load(
				instance,
				utf8);
	}

	/**
	 * Forwards only the key to native; this method does not call the Java callback itself.
	 */
	public void notifyValueChanged(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	)
	{
		notify_value_changed(
				instance,
				key);
	}

	/**
	 * buf_len is typed uint16_t, so 0..65535, and is passed apart from the array, so the caller
	 * keeps it within buf.length.
	 */
	public boolean putBit(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long mask, 
			/**
			 * <code>bit</code> 
			 */
			boolean bit_value, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			byte []buf, 
			/**
			 * <code>uint16_t</code> 
			 */
			int buf_len
	)
	{
		return put_bit(
				instance,
				key,
				mask,
				bit_value,
				buf,
				buf_len);
	}

	public boolean putBool(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>bit</code> 
			 */
			boolean bool_value
	)
	{
		return put_bool(
				instance,
				key,
				bool_value);
	}

	/**
	 * Same buffer rules as putBit: buf_len within 0..65535 and not beyond buf.length.
	 */
	public boolean putBytes(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			byte []buf, 
			/**
			 * <code>uint16_t</code> 
			 */
			int buf_len
	)
	{
		return put_bytes(
				instance,
				key,
				buf,
				buf_len);
	}

	public boolean putDouble(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>double</code> 
			 */
			double dbl_value
	)
	{
		return put_double(
				instance,
				key,
				dbl_value);
	}

	public boolean putFloat(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>float</code> 
			 */
			float float_value
	)
	{
		return put_float(
				instance,
				key,
				float_value);
	}

	public boolean putInt16(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_value
	)
	{
		return put_int16(
				instance,
				key,
				int16_value);
	}

	/**
	 * Takes one int16 value and a count rather than an array; num_values is typed uint16_t.
	 */
	public boolean putInt16s(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_value, 
			/**
			 * <code>uint16_t</code> 
			 */
			int num_values
	)
	{
		return put_int16s(
				instance,
				key,
				int16_value,
				num_values);
	}

	public boolean putInt32(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int32_t</code> 
			 */
			int int32_value
	)
	{
		return put_int32(
				instance,
				key,
				int32_value);
	}

	public boolean putInt64(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long int64_value
	)
	{
		return put_int64(
				instance,
				key,
				int64_value);
	}

	public boolean putInt8(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int8_t</code> 
			 */
			int int8_value
	)
	{
		return put_int8(
				instance,
				key,
				int8_value);
	}

	public boolean putString(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>utf8</code> 
			 */
			String str
	)
	{
		return put_string(
				instance,
				key,
				str);
	}

	public boolean putUint16(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint16_t</code> 
			 */
			int uint16_value
	)
	{
		return put_uint16(
				instance,
				key,
				uint16_value);
	}

	public boolean putUint32(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_value
	)
	{
		return put_uint32(
				instance,
				key,
				uint32_value);
	}

	/**
	 * Takes one uint32 value as a long and a count typed uint16_t rather than an array.
	 */
	public boolean putUint32s(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_value, 
			/**
			 * <code>uint16_t</code> 
			 */
			int num_values
	)
	{
		return put_uint32s(
				instance,
				key,
				uint32_value,
				num_values);
	}

	public boolean putUint8(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint8_t</code> 
			 */
			int uint8_value
	)
	{
		return put_uint8(
				instance,
				key,
				uint8_value);
	}

	/**
	 * update_time is an int typed pref_age_days_t, unlike the long default read back through
	 * getUpdateTimeDef.
	 */
	public boolean putUpdateTime(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>swf::crux::pref_age_days_t</code> 
			 */
			int update_time
	)
	{
		return put_update_time(
				instance,
				key,
				update_time);
	}

	public boolean remove(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	)
	{
		return remove(
				instance,
				key);
	}

	public boolean save(
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	)
	{
		return save(
				instance,
				utf8);
	}

	/**
	 * Differs from save only in which native function it reaches; the wrapper stays owned and
	 * still needs destroy.
	 */
	public boolean saveAndClose(
			/**
			 * <code>utf8</code> 
			 */
			String filename
	)
	{
		return save_and_close(
				instance,
				filename);
	}

	/**
	 * Forwards the flag to native; isDirty reads it back from the native store, not from Java
	 * state.
	 */
	public void setDirty(
			/**
			 * <code>bit</code> 
			 */
			boolean dirty
	)
	{
		set_dirty(
				instance,
				dirty);
	}

	/**
	 * Listener for the two dispatch methods; both have empty defaults, so implementers override
	 * only what they need.
	 */
	@Keep
	public interface Callback {

		@Keep
		default void onForEachCallbackFromCrux(
				/**
				 * <code>wf::crux::CruxPrefsKey16Enum</code> 
				 */
				long key
		)
		{
		}

		/**
		 * user_cxt arrives as a long, and its comment names a callback function type.
		 */
		@Keep
		default void onValueChangedFromCrux(
				/**
				 * <code>wf::crux::CruxPrefsKey16Enum</code> 
				 */
				long key, 
				/**
				 * <code>pfunc:wf::crux::crux_prefs_for_each_callback_fn`1`()</code> 
				 */
				long user_cxt
		)
		{
		}

	}

	/**
	 * Null until setCallback runs, and while null the dispatch methods do nothing.
	 */
	private CruxPrefs.Callback callback;

	/**
	 * Sets the listener that the dispatch methods forward to; null clears it.
	 */
	public void setCallback(CruxPrefs.Callback callback) {
		this.callback = callback;
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final void onForEachCallbackFromCrux(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	)
	{
		// Copied into a local so the null test and the call use the same reference even if
		// setCallback runs in between.
		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onForEachCallbackFromCrux( 				key			);
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final void onValueChangedFromCrux(
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>pfunc:wf::crux::crux_prefs_for_each_callback_fn`1`()</code> 
			 */
			long user_cxt
	)
	{
		// Same local-copy pattern as onForEachCallbackFromCrux; both arguments are forwarded
		// unchanged.
		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onValueChangedFromCrux( 				key, 				user_cxt			);
		}
		
	}

	/**
	 * Static only, with no instance wrapper; both arguments are raw handles and the result is an
	 * int status.
	 */
	public static native int clone(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long source
	); //Return value=int

	/**
	 * Static decoder behind cloneString; it takes the handle explicitly, so it also works on
	 * handles without a wrapper.
	 */
	public static String clone_string(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	) //Return value=utf8
	{
		try {
			byte[] bytes = clone_string_as_bytes(instance, key);
			// A null array becomes an empty string, so a missing value and an empty value look the
			// same to callers.
			if (bytes == null) {
				return "";
			}
			// UTF-8 is a charset every Java platform must support, so the named-charset
			// constructor does not fail on the name; other exceptions still reach the catch.
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			// Failures are printed and reported as an empty string instead of being thrown.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Raw UTF-8 bytes, or null; clone_string is the decoding wrapper over this.
	 */
	public static native byte[] clone_string_as_bytes(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	); 

	/**
	 * Same decoding and fallback as clone_string, with str_def passed through to native.
	 */
	public static String clone_string_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>utf8</code> 
			 */
			String str_def
	) //Return value=utf8
	{
		try {
			byte[] bytes = clone_string_def_as_bytes(instance, key, str_def);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static native byte[] clone_string_def_as_bytes(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>utf8</code> 
			 */
			String str_def
	); 
	
	/**
	 * The static natives take the handle explicitly, so the instance methods above pass
	 * this.instance, which is 0 after destroy on an owned wrapper.
	 */
	public static native boolean contains(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	); //Return value=bit

	public static native boolean copy_value_from(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance2
	); //Return value=bit

	/**
	 * Returns a new handle that the 16-bit factory marks owned; release goes through
	 * destroy(long).
	 */
	public static native long create_with_16bit_keys(
			/**
			 * <code>unsigned int</code> 
			 */
			int cfg_flags
	);

	public static native long create_with_32bit_keys(
			/**
			 * <code>unsigned int</code> 
			 */
			int cfg_flags
	);

	public static native boolean decode(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			long buf
	);

	/**
	 * Frees an owned handle; routing calls through the wrapper's destroy keeps it to one call per
	 * handle, since the field is zeroed afterward.
	 */
	public static native void destroy(
			/**
			 * <code>owned crux_prefs_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * The destination is a native address in a long, matching decode, so Java never sees the
	 * encoded bytes directly.
	 */
	public static native void encode(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			long buf
	);

	public static native void file_close(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * The mask is a full 64-bit value, unlike the narrower integer types of the other getters.
	 */
	public static native boolean get_bit_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long mask, 
			/**
			 * <code>bit</code> 
			 */
			boolean bit_def
	); //Return value=bit

	public static native boolean get_bool_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>bit</code> 
			 */
			boolean def
	); //Return value=bit

	public static native double get_double_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>double</code> 
			 */
			double dbl_def
	); //Return value=double

	public static native int get_encode_len(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance
	);

	public static native float get_float_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>float</code> 
			 */
			float flt_def
	); //Return value=float

	public static native int get_id(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance
	);

	public static native int get_int16_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_def
	); //Return value=int16_t

	public static native int get_int32_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int32_t</code> 
			 */
			int int32_def
	); //Return value=int32_t

	public static native long get_int64_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long int64_def
	); //Return value=int64_t

	public static native int get_int8_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int8_t</code> 
			 */
			int int8_def
	); //Return value=int8_t

	public static native void get_keys(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>uint32_t</code> 
			 */
			long num_keys
	);

	public static native int get_uint16_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint16_t</code> 
			 */
			int uint16_def
	); //Return value=uint16_t

	public static native long get_uint32_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_def
	); //Return value=uint32_t

	public static native int get_uint8_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint8_t</code> 
			 */
			int uint8_def
	); //Return value=uint8_t

	/**
	 * Returns a long typed time_ms_t, falling back to the given default argument.
	 */
	public static native long get_update_time_def(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>time_ms_t</code> 
			 */
			long time_ms_def
	); //Return value=time_ms_t

	public static native boolean is_32bit_keys(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance
	); //Return value=bit

	public static native boolean is_dirty(
			/**
			 * <code>const crux_prefs_instance_t*</code> 
			 */
			long instance
	); //Return value=bit

	public static native boolean load(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	);

	public static native void notify_value_changed(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	);

	/**
	 * Buffer and length are passed separately; buf_len is typed uint16_t.
	 */
	public static native boolean put_bit(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long mask, 
			/**
			 * <code>bit</code> 
			 */
			boolean bit_value, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			byte []buf, 
			/**
			 * <code>uint16_t</code> 
			 */
			int buf_len
	); //Return value=bit

	public static native boolean put_bool(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>bit</code> 
			 */
			boolean bool_value
	); //Return value=bit

	public static native boolean put_bytes(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>const uint8_t*</code> 
			 */
			byte []buf, 
			/**
			 * <code>uint16_t</code> 
			 */
			int buf_len
	); //Return value=bit

	public static native boolean put_double(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>double</code> 
			 */
			double dbl_value
	); //Return value=bit

	public static native boolean put_float(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>float</code> 
			 */
			float float_value
	); //Return value=bit

	public static native boolean put_int16(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_value
	); //Return value=bit

	/**
	 * Takes a single int16 value and a uint16_t count, not an array of values.
	 */
	public static native boolean put_int16s(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int16_t</code> 
			 */
			int int16_value, 
			/**
			 * <code>uint16_t</code> 
			 */
			int num_values
	); //Return value=bit

	public static native boolean put_int32(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int32_t</code> 
			 */
			int int32_value
	); //Return value=bit

	public static native boolean put_int64(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int64_t</code> 
			 */
			long int64_value
	); //Return value=bit

	public static native boolean put_int8(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>int8_t</code> 
			 */
			int int8_value
	); //Return value=bit

	public static native boolean put_string(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>utf8</code> 
			 */
			String str
	); //Return value=bit

	public static native boolean put_uint16(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint16_t</code> 
			 */
			int uint16_value
	); //Return value=bit

	public static native boolean put_uint32(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_value
	); //Return value=bit

	public static native boolean put_uint32s(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint32_t</code> 
			 */
			long uint32_value, 
			/**
			 * <code>uint16_t</code> 
			 */
			int num_values
	); //Return value=bit

	public static native boolean put_uint8(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>uint8_t</code> 
			 */
			int uint8_value
	); //Return value=bit

	/**
	 * update_time is an int typed pref_age_days_t.
	 */
	public static native boolean put_update_time(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key, 
			/**
			 * <code>swf::crux::pref_age_days_t</code> 
			 */
			int update_time
	); //Return value=bit

	public static native boolean remove(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxPrefsKey16Enum</code> 
			 */
			long key
	);

	public static native boolean save(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	); //Return value=bit

	/**
	 * Takes the target filename as a Java String and reports success as a boolean.
	 */
	public static native boolean save_and_close(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>utf8</code> 
			 */
			String filename
	); //Return value=bit

	/**
	 * Sets the native dirty flag that is_dirty reads back.
	 */
	public static native void set_dirty(
			/**
			 * <code>crux_prefs_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean dirty
	);
}
