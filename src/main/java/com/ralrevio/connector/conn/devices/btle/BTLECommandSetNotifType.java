package com.ralrevio.connector.conn.devices.btle;

public enum BTLECommandSetNotifType
{
    /*!
        Enable Indication
     */
    INDIC,
    
    /*!
        Disable Notifications / Indications
     */
    DISABLE, 
    
    /*!
        Enable Notifications
     */
    NOTIF; 
    
    /**
     * True for both enabling variants; only DISABLE returns false.
     */
    public boolean isEnabling()
    {
        return this == INDIC || this == NOTIF;
    }
}
