/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import android.content.Context;

import java.util.Collection;

/** The adapter provider under its other name. */
public class a_2 extends AntAdapterProvider {

    public Collection<AdapterInfo> a(Context context) throws ChannelNotAvailableException {
        return getAdaptersInfo(context);
    }
}
