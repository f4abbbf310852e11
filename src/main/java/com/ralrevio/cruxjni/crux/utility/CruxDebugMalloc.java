/*
 * Declares static native calls, with no Java state, for allocation that takes the caller's file
 * and line, plus size and count queries and trace switches; native pointers cross as long values.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxDebugMalloc
{ 

	public static native long calculate(long size, String file, int line);
	public static native long crux_debug_calloc(long count, long size, String file, int line); //Return value=void__ptr
	/**
	 * Takes a pointer value returned by the calloc or realloc entry; Java keeps no record of it.
	 */
	public static native void crux_debug_free(long ptr);
	public static native long crux_debug_realloc(long ptr, long size, String file, int line); //Return value=void__ptr
	public static native long get_count();
	public static native long get_max_count();
	public static native long get_max_size();
	public static native long get_max_size_count();
	public static native long get_size();
	public static native void log_heap();
	public static native void reset_max();
	public static native void trace_enable(boolean enable);
	public static native void trace_print();
}
