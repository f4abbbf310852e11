/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/** Lists the ANT adapters: none, as no radio is present. */
public class AntAdapterProvider {

    public Collection<AdapterInfo> getAdaptersInfo(Context context) throws ChannelNotAvailableException {
        return new ArrayList<>();
    }
}
