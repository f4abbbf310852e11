/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import android.content.Context;
import android.os.RemoteException;

/** The channel provider under its other name. */
public class b extends AntChannelProvider {

    public AntChannel a(Context context, PredefinedNetwork network, Capabilities required, Capabilities desired)
            throws ChannelNotAvailableException, RemoteException, UnsupportedFeatureException {
        return acquireChannel(context, network, required, desired);
    }

    public AntChannel a(Context context, NetworkKey key, Capabilities required, Capabilities desired)
            throws ChannelNotAvailableException, RemoteException, UnsupportedFeatureException {
        return acquireChannelOnPrivateNetwork(context, key, required, desired);
    }

    public int a() throws RemoteException {
        return getNumChannelsAvailable();
    }
}
