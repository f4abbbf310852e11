/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import com.dsi.ant.message.LibConfig;

public interface IAntAdapterEventHandler {

    void onBackgroundScanStateChange(BackgroundScanState state);

    void onBurstStateChange(BurstState state);

    void onEventBufferSettingsChange(EventBufferSettings settings);

    void onLibConfigChange(LibConfig libConfig);
}
