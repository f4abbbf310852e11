package com.ralrevio.connector.conn.devices.btle;

/**
 * What became of a request to queue a BTLE read, write or notification change.
 */
public enum BTLEQueueResult {
    /** The command was queued and will be executed. */
    QUEUE_COMMAND_OK,
    /** The queue does not accept commands, for example while disconnected. */
    QUEUE_DISABLED,
    /** The device has no such characteristic. */
    CHAR_NOT_FOUND;

    public boolean success() {
        return this == QUEUE_COMMAND_OK;
    }
}
