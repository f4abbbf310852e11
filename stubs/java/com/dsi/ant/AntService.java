/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dsi.ant.channel.AntAdapterProvider;
import com.dsi.ant.channel.AntChannelProvider;
import com.dsi.ant.channel.UnsupportedFeatureException;

/** No radio service is installed: binding fails and no version is known. */
public class AntService {

    public AntService(IBinder binder) {
    }

    public static boolean bindService(Context context, ServiceConnection connection) {
        return false;
    }

    public static boolean a(Context context, ServiceConnection connection) {
        return bindService(context, connection);
    }

    /** The version code of the radio service, 0 as none is installed. */
    public static int getVersionCode(Context context) {
        return 0;
    }

    public static int a(Context context) {
        return getVersionCode(context);
    }

    /** The version name of the radio service, null as none is installed. */
    public static String b(Context context) {
        return null;
    }

    public AntAdapterProvider getAdapterProvider() throws RemoteException, UnsupportedFeatureException {
        return new AntAdapterProvider();
    }

    public com.dsi.ant.channel.a_2 g() throws RemoteException, UnsupportedFeatureException {
        return new com.dsi.ant.channel.a_2();
    }

    public AntChannelProvider getChannelProvider() throws RemoteException {
        return new AntChannelProvider();
    }

    public com.dsi.ant.channel.b f() throws RemoteException {
        return new com.dsi.ant.channel.b();
    }
}
