/*
 * Static entry point to the ANT radio service, holding at most one binder in an AtomicReference.
 * bind creates the binder on first use and asks it to bind, and unbind unbinds it and clears the
 * reference. While no binder exists, acquireChannel returns null, getAdaptersInfo returns an empty
 * list, interrupt does nothing and isBound returns false, so bind must come first.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

import com.dsi.ant.channel.AdapterInfo;
import com.ralrevio.common.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public class AntServiceAndroid {
	
	private static final String TAG = "ANTService";
	
	private static final AtomicReference<AntServiceBinderAndroid> sANTServiceBinder = new AtomicReference<AntServiceBinderAndroid>();
	
	public static AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallbackAndroid cb) {
		final AntServiceBinderAndroid binder = sANTServiceBinder.get();
		if (binder == null) {
			Log.d(TAG, "acquireChannel not bound");
			return null;
		}

		return binder.acquireChannel(context, cfg, cb);
	}
	
	public static void bind(Context context) {
		Log.d(TAG, "bind");
		
		AtomicReference<AntServiceBinderAndroid> abr = sANTServiceBinder;
		
		AntServiceBinderAndroid binder = abr.get();
		if (binder == null) {
			// The binder is reused across calls. Only the first bind constructs it, using the
			// Context given then, and every call asks it to bind again.
			binder = new AntServiceBinderAndroid(context);
			abr.set(binder);
		}
		
		binder.bind();
	}
	
	/**
	 * Get list of adapters supported by the ANT service.
	 * 
	 * @return List of adapters, or an empty list if not bound.
	 */
	public synchronized static Collection<AdapterInfo> getAdaptersInfo() {
		final AntServiceBinderAndroid binder = sANTServiceBinder.get();
		if (binder == null) {
			Log.w(TAG, "getAdaptersInfo not bound (yet)");
			return new ArrayList<AdapterInfo>();
		}

		return binder.getAdaptersInfo();
	}

	public synchronized static void interrupt() {
		final AntServiceBinderAndroid binder = sANTServiceBinder.get();
		if (binder == null) {
			return;
		}

		binder.interrupt();
	}

	public static boolean isBound() {
		final AntServiceBinderAndroid binder = sANTServiceBinder.get();
		// Having a binder is not enough: getAntService must also return non-null.
		return binder == null ? false : binder.getAntService() != null;
	}
	
	public static void unbind() {
		AtomicReference<AntServiceBinderAndroid> abr = sANTServiceBinder;
		
		AntServiceBinderAndroid binder = abr.get();
		if (binder != null) {
			Log.d(TAG, "unbind");
			binder.unbind();
			// Clearing the reference makes the next bind build a new binder.
			abr.set(null);
		} else {
			Log.e(TAG, "unbind not bound");
		}
	}
}
