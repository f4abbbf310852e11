/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import android.os.RemoteException;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.ChannelType;
import com.dsi.ant.message.ExtendedAssignment;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.dsi.ant.message.fromant.AntVersionMessage;

/**
 * A channel of the radio. The provider hands none out, as no radio is present; the commands do
 * nothing and the requests answer nothing.
 */
public class AntChannel {

    public void setAdapterEventHandler(IAntAdapterEventHandler handler) throws RemoteException {
    }

    public void setChannelEventHandler(IAntChannelEventHandler handler) throws RemoteException {
    }

    public void a(c listener) throws RemoteException {
    }

    public void a(d listener) throws RemoteException {
    }

    public void assign(ChannelType type, ExtendedAssignment assignment) throws RemoteException, AntCommandFailedException {
    }

    public void a(ChannelType type, com.dsi.ant.message.c assignment) throws RemoteException, AntCommandFailedException {
    }

    public void disableEventBuffer() throws RemoteException, AntCommandFailedException {
    }

    public void i() throws RemoteException, AntCommandFailedException {
        disableEventBuffer();
    }

    public void setChannelId(ChannelId channelId) throws RemoteException, AntCommandFailedException {
    }

    public void c(ChannelId channelId) throws RemoteException, AntCommandFailedException {
        setChannelId(channelId);
    }

    public void setPeriod(int period) throws RemoteException, AntCommandFailedException {
    }

    public void a(int period) throws RemoteException, AntCommandFailedException {
        setPeriod(period);
    }

    public void setRfFrequency(int frequency) throws RemoteException, AntCommandFailedException {
    }

    public void d(int frequency) throws RemoteException, AntCommandFailedException {
        setRfFrequency(frequency);
    }

    public void setProximityThreshold(int threshold) throws RemoteException, AntCommandFailedException {
    }

    public void setSearchTimeout(LowPrioritySearchTimeout timeout) throws RemoteException, AntCommandFailedException {
    }

    public void a(LowPrioritySearchTimeout timeout) throws RemoteException, AntCommandFailedException {
        setSearchTimeout(timeout);
    }

    public void setAdapterWideLibConfig(LibConfig libConfig) throws RemoteException, AntCommandFailedException {
    }

    public void a(LibConfig libConfig) throws RemoteException, AntCommandFailedException {
        setAdapterWideLibConfig(libConfig);
    }

    public void a(com.dsi.ant.message.b channelConfig) throws RemoteException, AntCommandFailedException {
    }

    /**
     * This stub does nothing, whereas the ANT radio API's AntChannel sends an open command to the
     * radio and throws AntCommandFailedException if the command fails.
     */
    public void open() throws RemoteException, AntCommandFailedException {
    }

    public void b() throws RemoteException, AntCommandFailedException {
        open();
    }

    public void release() {
    }

    public void q() {
        release();
    }

    public void setBroadcastData(byte[] data) throws RemoteException {
    }

    public void a(byte[] data) throws RemoteException {
        setBroadcastData(data);
    }

    public void startSendAcknowledgedData(byte[] data) throws RemoteException, AntCommandFailedException {
    }

    public void b(byte[] data) throws RemoteException, AntCommandFailedException {
        startSendAcknowledgedData(data);
    }

    public BurstState n() throws RemoteException {
        return null;
    }

    public com.dsi.ant.message.fromant.h d() throws RemoteException, AntCommandFailedException {
        return null;
    }

    /**
     * This stub returns null, whereas the ANT radio API's AntChannel asks the radio for its
     * version and returns the reply.
     */
    public AntVersionMessage requestAntVersion() throws RemoteException, AntCommandFailedException {
        return null;
    }

    public AntVersionMessage f() throws RemoteException, AntCommandFailedException {
        return requestAntVersion();
    }
}
