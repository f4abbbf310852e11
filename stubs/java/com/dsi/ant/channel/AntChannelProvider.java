/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import android.content.Context;
import android.os.RemoteException;

/** Hands out ANT channels: none is available, as no radio is present. */
public class AntChannelProvider {

    public AntChannel acquireChannel(Context context, PredefinedNetwork network, Capabilities required,
            Capabilities desired) throws ChannelNotAvailableException, RemoteException, UnsupportedFeatureException {
        throw new ChannelNotAvailableException("no ANT radio");
    }

    public AntChannel acquireChannelOnPrivateNetwork(Context context, NetworkKey key, Capabilities required,
            Capabilities desired) throws ChannelNotAvailableException, RemoteException, UnsupportedFeatureException {
        throw new ChannelNotAvailableException("no ANT radio");
    }

    public int getNumChannelsAvailable() throws RemoteException {
        return 0;
    }
}
