/*
 * Lets clients subscribe to input-device events, each given as an event type, a key code and a key
 * action.
 */
package com.ralrevio.connector.capabilities;

public interface HID extends Capability {
    
    public interface Listener {
        
        public void onHIDEvent(int eventType, int keyCode, int keyAction);
        
    }
    
    public void addListener(Listener listener);
    
    public void removeListener(Listener listener);

}
