package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Integer codes for ANT channel events, with names for logging. 0x01 to 0x0A are the documented
 * events below.
 */
public class AntChannelEventType {

    /**
     * SEARCH TIMEOUT
     * 
     * Only relevant to receive channels.
     * 
     * Indicates that no matching message was received within the narrow search window.
     * 
     * The channel has dropped RF frequency and is searching wide for the device again.
     * 
     * Upon this event the channel will automatically transition to search mode.
     */
    public static final int RX_SEARCH_TIMEOUT = 0x01;

    /**
     * RX_FAIL
     * 
     * Only relevant for receive channels.
     * 
     * A searching receiver channel searches at a high bandwidth of ~8MHz. When in this
     * mode, it uses less resources to reject failed RX packets. Once the Rx Channel has
     * synchronized to the ANT channel, this will no longer occur.
     */
    public static final int RX_FAIL = 0x02;

    /**
     * TX
     * 
     * Event which will preload the first message to be sent. When receiving this message, you may load up to 8 bytes into
     * the channels transmit buffer using AntInterface.sendBroadcastData.
     * 
     * When receiving this message, you must send a broadcast, event ack, banding command.
     */
    public static final int TX = 0x03;

    /**
     * TRANSFER_RX_FAILED
     * 
     * Only relevant for receive channels.
     * 
     * This condition is indicated if all retries are exhausted and a packet in a blocked transfer cannot be received. All
     * data from the current block packet should be discarded. The receiving device should resync to the transmitters next
     * block transfer. Do not rely on the toggle bit in the data packets to maintain synchronization.
     * 
     * After this event, a sequence number of 0 will be received.
     */
    public static final int TRANSFER_RX_FAILED = 0x04;

    /**
     * TRANSFER_TX_COMPLETED
     * 
     * Microprocessor cues this message after a packet has transferred successfully on the air.
     * 
     * After a burst data has been sent without error, the microprocessor will forward this message that the data
     * transferred successfully. The microprocessor will not forward this message for any burst data that did not successfully
     * transfer
     * 
     * You are not required to send any messages upon receiving this event.
     */
    public static final int TRANSFER_TX_COMPLETED = 0x05;

    /**
     * TRANSFER_TX_FAILED
     * 
     * Only relevant for transmit channels.
     * 
     * This condition is indicated if all retries are exhausted and a packet in a blocked transfer cannot be delivered to the
     * receiving device. The transmitting device should retry transmitting the same block of data again.
     */
    public static final int TRANSFER_TX_FAILED = 0x06;

    /**
     * CHANNEL_CLOSED
     * 
     * The channel is completely closed.
     * 
     * After this event, the channel ID will be unassigned, and you will no longer be allowed to receive messages on this
     * channel.
     */
    public static final int CHANNEL_CLOSED = 0x07;

    /**
     * RX_FAIL_GO_TO_SEARCH
     * 
     * Only relevant for receive channels.
     * 
     * Upon this event the channel will automatically transition to search mode.
     */
    public static final int RX_FAIL_GO_TO_SEARCH = 0x08;

    /**
     * CHANNEL_COLLISION
     * 
     * 
     * When transmitting broadcast messages on two channels on the same RF channel, in the event of frequent packet
     * collisions the ANT channel with lower channel ID will intentionally drop packets as to not further disrupt the higher
     * channel IDs message transmission.
     * 
     * The channel that dropped packets (based on channel ID) will receive this message.
     */
    public static final int CHANNEL_COLLISION = 0x09;

    /**
     * TRANSFER TX START
     * 
     * 
     * This message is sent when an acknowledged message or burst transfer has won contention.
     * 
     * Once the message has been successfully awarded bandwidth it will start sending and may do so for up to 1.5
     * seconds(Time configurable using AntInterface.sendOpenRxScanMode).
     * 
     * After this event is received, you cannot cancel the transfer and you must continue to send the user payload of the
     * message every channel period. The user is expected to provide a non-zero payload, otherwise the timing of other bursts
     * occurring on other channels could be affected.
     * 
     * You are required to load the Dynastream TM data payload for every transmission of this message until they respond with
     * either a TRANSFER_TX_COMPLETED or TRANSFER_TX_FAILED message.
     * 
     * This message is only sent once the transfer on a channel has been awarded bandwidth, and therefore can only be affected
     * by hard contention caused by other Ack or Burst transfers using portions of the data length (e.g. Retry case on a
     * burst transfer).
     * 
     * Caution, the TRANSFER_TX_START response for a burst transfer will take ~2048mS from the time 'Send Burst Data' is
     * called, therefore this message should be sent as a last resort and if possible the library should be allowed to cue
     * possible messages to send via the Tx event.
     */
    public static final int TRANSFER_TX_START = 0x0A;

    // Event code not known to this library
    public static final int UNKNOWN = 0xFFFF;

    /**
     * Source retention means the annotation only marks parameters for static checks. It is gone at
     * run time and cannot restrict the values passed in.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AntChannelEventTypeEnum {
    }

    /**
     * Every defined constant, UNKNOWN included, maps to its own name. Any other value trips an
     * assertion and yields "UNKNOWN_" plus the decimal code, so 0x0B gives "UNKNOWN_11". A new
     * constant needs a matching case here, or its name will show up that way.
     */
    public static String toString(@AntChannelEventTypeEnum int eventType) {
        switch (eventType) {
        case RX_SEARCH_TIMEOUT:
            return "RX_SEARCH_TIMEOUT";
        case RX_FAIL:
            return "RX_FAIL";
        case TX:
            return "TX";
        case TRANSFER_RX_FAILED:
            return "TRANSFER_RX_FAILED";
        case TRANSFER_TX_COMPLETED:
            return "TRANSFER_TX_COMPLETED";
        case TRANSFER_TX_FAILED:
            return "TRANSFER_TX_FAILED";
        case CHANNEL_CLOSED:
            return "CHANNEL_CLOSED";
        case RX_FAIL_GO_TO_SEARCH:
            return "RX_FAIL_GO_TO_SEARCH";
        case CHANNEL_COLLISION:
            return "CHANNEL_COLLISION";
        case TRANSFER_TX_START:
            return "TRANSFER_TX_START";
        case UNKNOWN:
            return "UNKNOWN";
        default:
            Log.assert_(eventType);
            return "UNKNOWN_" + eventType;
        }
    }
}
