/*
 * Declares the sync capability: access to the crux sync processor and a listener whose callbacks
 * all carry a request id.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSync;

public interface BoltSync {

    interface Listener {

        void onSyncStarted(int nReqId);

        void onQueryLocalRows(int nReqId, long cookie);

        void onQueryLocalRow(int nReqId, String rowId);

        void onCommitLocalRow(int nReqId, CruxJniObject rowData, boolean conflict);

        void onSyncRowComplete(int nReqId, String rowId);

        void onSyncComplete(int nReqId, int cookie);

    }

    CruxSensorProcessorBoltSync getCruxProcessor();

    void addListener(Listener listener);

    void removeListener(Listener listener);

}
