package com.ralrevio.support.stdsensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Stores both the unique id and the query of a sensor that we are looking for.
 */
public class StdSensorFinderQuery {

    private static final String TAG = "StdSensorFinderQuery";
    
    private final String id;  // Usually the profile id that we are looking for
    
    private final StdSensorQuery query;
    
    private int sensorId = -1;   // -1 means the sensor hasn't been found yet
    
    public StdSensorFinderQuery(String id, StdSensorQuery query) {
        this.id = id;
        this.query = query;
    }
    
    public String getId() {
        return id;
    }

    public StdSensorQuery getQuery() {
        return query;
    }

    public int getSensorId() {
        return sensorId;
    }
    
    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    @Override
    public String toString() {
        return "StdSensorFinderQuery [" + id + " " + query + " " + sensorId + "]";
    }
    
    /**
     * @return the query that this finder query was made using
     */
    public StdSensorQuery getSensorQuery() {
        return query;
    }
    
    byte[] encode() {
        Encoder encoder = new Encoder();
        encoder.format(0);
        encoder.flags(false, false, false, false, false, false, false, false);
        query.encode(encoder);
        encoder.stringWithNull(id);
        return encoder.toByteArray();
    }
    
    static StdSensorFinderQuery decode(byte[] data) {
        try {
            Decoder decoder = new Decoder(data);
            decoder.format(0);
            decoder.flags();
            
            StdSensorQuery queryReq = StdSensorQuery.decode(decoder);
            String id = decoder.stringWithNull();
            
            if (queryReq == null) {
                Log.e(TAG, "decode StdSensorQuery.decode FAILED");
                return null;
            }
            
            return new StdSensorFinderQuery(id, queryReq);
            
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
            return null;
        }
    }
    
}
