/*
 * Drives values of several widths through the native layer and back. Java calls the mirror
 * methods, which pass this wrapper's handle and the values to private instance natives, so native
 * code also receives this object. The on...FromCrux methods are annotated @Keep and marked unused
 * for Java, the form used for entry points reached from JNI; each forwards to the Callback given
 * at creation and returns 0 when none was given. One factory creates and owns the handle, and
 * destroy or finalize releases it once.
 */
package com.ralrevio.cruxjni.crux.utility;

import androidx.annotation.Keep;

import com.ralrevio.cruxjni.CruxJniObject;

import java.nio.charset.StandardCharsets;

@Keep
public class CruxJniTester 
	implements 
		 CruxJniObject
{ 
	/**
	 * <code>borrowed crux_jni_tester_instance_t*</code> 
	 */
	private long instance;
	/**
	 * createWrapper, the only factory, always sets this to true, so destroy always releases a
	 * nonzero handle.
	 */
	private boolean instance_is_owned;
	@Override
	public long getBorrowedInstance ()
	{
		// Unlike the other wrappers, the exposed pointer is computed by native code from the
		// stored handle, and its return comment names a different pointer type, so it may differ
		// from the instance field.
		return get_borrowed_instance(this.instance);
	}

	private CruxJniTester () {
	}
	

	/**
	 * create runs on the new wrapper before the callback is assigned, so a dispatch arriving
	 * during create would see a null callback and get the default results, 0 or nothing.
	 */
	public static CruxJniTester createWrapper(Callback callback)
	{
		CruxJniTester wrapper = new CruxJniTester();
		wrapper.instance = wrapper.create();
		wrapper.instance_is_owned = true;
		// The callback is fixed here with no setter; a null callback turns every dispatch into a
		// no-op that returns 0 where a value is needed.
		wrapper.callback = callback;
		return wrapper;
	}

	/**
	 * Releases the owned handle once and zeroes it, so a later finalize or repeat call does
	 * nothing.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance); // crux_jni_tester_destroy
			instance = 0;		
		}
	}

	/**
	 * Fallback release at garbage collection; call destroy explicitly when the moment of release
	 * matters.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	public void mirrorFloats(
			/**
			 * <code>double</code> 
			 */
			double framework_float, 
			/**
			 * <code>float</code> 
			 */
			float jni_float
	)
	{
		mirror_floats(
				instance,
				framework_float,
				jni_float);
	}

	public void mirrorInt64(
			/**
			 * <code>wf::crux::time_ms_t</code> 
			 */
			long framework_time_ms, 
			/**
			 * <code>int64_t</code> 
			 */
			long jni_time_ms
	)
	{
		mirror_int64(
				instance,
				framework_time_ms,
				jni_time_ms);
	}

	/**
	 * All three travel as Java int, wider than the uint8_t and int8_t types in the comments, so
	 * callers keep values in range, for example 0..255 for uint8_t and -128..127 for int8_t.
	 */
	public int mirrorSint(
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint8, 
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint16, 
			/**
			 * <code>int8_t</code> 
			 */
			int jni_sint8
	)
	{
		return mirror_sint(
				instance,
				framework_uint8,
				framework_uint16,
				jni_sint8);
	}

	public void mirrorString(
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	)
	{
		mirror_string(
				instance,
				utf8);
	}

	/**
	 * The first two uint32_t values ride in int, where 4294967295 appears as -1, while the third
	 * and the result use long, which holds 0..4294967295 as is.
	 */
	public long mirrorUint(
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_uint32, 
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_index32, 
			/**
			 * <code>uint32_t</code> 
			 */
			long jni_uint32
	)
	{
		return mirror_uint(
				instance,
				framework_uint32,
				framework_index32,
				jni_uint32);
	}

	/**
	 * count is passed apart from the array, so keeping it within uint8s.length is the caller's
	 * job.
	 */
	public void mirrorUint8s(
			/**
			 * <code>uint8*</code> 
			 */
			byte []uint8s, 
			/**
			 * <code>uint32_t</code> 
			 */
			int count
	)
	{
		mirror_uint8s(
				instance,
				uint8s,
				count);
	}


	/**
	 * Every method has a default, so an implementer overrides only the dispatches it tests;
	 * defaults return 0 wherever a value must go back.
	 */
	@Keep
	public interface Callback {

		@Keep
		default void onMirrorStringFromCrux(
				/**
				 * <code>utf8</code> 
				 */
				String utf8
		)
		{
		}

		@Keep
		default int onMirrorSintFromCrux(
				/**
				 * <code>uint8_t</code> 
				 */
				int framework_uint8, 
				/**
				 * <code>uint8_t</code> 
				 */
				int framework_uint16, 
				/**
				 * <code>int8_t</code> 
				 */
				int jni_sint8
		)
		{
			return 0;
		}

		@Keep
		default void onMirrorUint8sFromCrux(
				/**
				 * <code>uint8*</code> 
				 */
				byte []uint8s, 
				/**
				 * <code>uint32_t</code> 
				 */
				int count
		)
		{
		}

		@Keep
		default void onMirrorFloatsFromCrux(
				/**
				 * <code>double</code> 
				 */
				double framework_float, 
				/**
				 * <code>float</code> 
				 */
				float jni_float
		)
		{
		}

		@Keep
		default long onMirrorUintFromCrux(
				/**
				 * <code>uint32_t</code> 
				 */
				int framework_uint32, 
				/**
				 * <code>uint32_t</code> 
				 */
				int framework_index32, 
				/**
				 * <code>uint32_t</code> 
				 */
				long jni_uint32
		)
		{
			return 0;
		}

		@Keep
		default void onMirrorInt64FromCrux(
				/**
				 * <code>wf::crux::time_ms_t</code> 
				 */
				long framework_time_ms, 
				/**
				 * <code>int64_t</code> 
				 */
				long jni_time_ms
		)
		{
		}

	}

	/**
	 * Each dispatch copies this into a local before testing it, so the null check and the call use
	 * the same reference.
	 */
	private CruxJniTester.Callback callback;

	@Keep
	@SuppressWarnings({"unused"})
	public final void onMirrorStringFromCrux(
			/**
			 * <code>utf8</code> 
			 */
			byte []utf8
	)
	{
		// Decodes the bytes as UTF-8; unlike the static decoders of the other wrappers, a null
		// array stays null instead of becoming an empty string.
		String utf8Value = (null != utf8) ? new String(utf8, StandardCharsets.UTF_8) : null;

		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onMirrorStringFromCrux(utf8Value);
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final int onMirrorSintFromCrux(
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint8, 
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint16, 
			/**
			 * <code>int8_t</code> 
			 */
			int jni_sint8
	)
	{
		final Callback cb = this.callback;
		if (cb != null) {			
			 // The callback's int is returned to whoever invoked this dispatch; without a callback
			 // the result is 0.
			 return cb.onMirrorSintFromCrux( 				framework_uint8, 				framework_uint16, 				jni_sint8			);
		} else {
			return 0;
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final void onMirrorUint8sFromCrux(
			/**
			 * <code>uint8*</code> 
			 */
			byte []uint8s, 
			/**
			 * <code>uint32_t</code> 
			 */
			int count
	)
	{
		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onMirrorUint8sFromCrux( 				uint8s, 				count			);
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final void onMirrorFloatsFromCrux(
			/**
			 * <code>double</code> 
			 */
			double framework_float, 
			/**
			 * <code>float</code> 
			 */
			float jni_float
	)
	{
		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onMirrorFloatsFromCrux( 				framework_float, 				jni_float			);
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final long onMirrorUintFromCrux(
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_uint32, 
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_index32, 
			/**
			 * <code>uint32_t</code> 
			 */
			long jni_uint32
	)
	{
		final Callback cb = this.callback;
		if (cb != null) {			
			 // Returns the callback's long, or 0 when no callback was given.
			 return cb.onMirrorUintFromCrux( 				framework_uint32, 				framework_index32, 				jni_uint32			);
		} else {
			return 0;
		}
		
	}

	@Keep
	@SuppressWarnings({"unused"})
	public final void onMirrorInt64FromCrux(
			/**
			 * <code>wf::crux::time_ms_t</code> 
			 */
			long framework_time_ms, 
			/**
			 * <code>int64_t</code> 
			 */
			long jni_time_ms
	)
	{
		final Callback cb = this.callback;
		if (cb != null) {			
			cb.onMirrorInt64FromCrux( 				framework_time_ms, 				jni_time_ms			);
		}
		
	}

	/**
	 * Create an instance
	 */
	private native long create();

	/**
	 * Destroy an instance 
	 * @param instance <code>owned crux_jni_tester_instance_t*</code>
	 */
	private native void destroy(
			/**
			 * <code>owned crux_jni_tester_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * Maps the owned handle to the pointer that getBorrowedInstance exposes.
	 */
	private native long get_borrowed_instance(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance
	); //Return value=borrowed crux_tester_tpointer_t*


	/**
	 * These natives are private instance methods, so each call hands the native side this wrapper
	 * as well as its handle.
	 */
	private native void mirror_floats(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>double</code> 
			 */
			double framework_float, 
			/**
			 * <code>float</code> 
			 */
			float jni_float
	);

	private native void mirror_int64(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::time_ms_t</code> 
			 */
			long framework_time_ms, 
			/**
			 * <code>int64_t</code> 
			 */
			long jni_time_ms
	);

	/**
	 * Returns a value typed int8_t, carried in a Java int.
	 */
	private native int mirror_sint(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint8, 
			/**
			 * <code>uint8_t</code> 
			 */
			int framework_uint16, 
			/**
			 * <code>int8_t</code> 
			 */
			int jni_sint8
	); //Return value=int8_t

	private native void mirror_string(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>utf8</code> 
			 */
			String utf8
	);

	private native long mirror_uint(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_uint32, 
			/**
			 * <code>uint32_t</code> 
			 */
			int framework_index32, 
			/**
			 * <code>uint32_t</code> 
			 */
			long jni_uint32
	); //Return value=uint32_t

	private native void mirror_uint8s(
			/**
			 * <code>borrowed crux_jni_tester_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>uint8*</code> 
			 */
			byte []uint8s, 
			/**
			 * <code>uint32_t</code> 
			 */
			int count
	);
}
