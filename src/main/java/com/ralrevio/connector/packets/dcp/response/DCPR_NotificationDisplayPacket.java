/*
 * Holds the reply to a notification display get or set, and builds those requests. The constructor
 * keeps the flags byte at payload index 2 on success. buildSetRequest walks the pages of a display
 * configuration. For each page that has a notification count value item, it appends three id
 * bytes. The item count and the flag bits are inserted behind the opcode only after the loop.
 */
package com.ralrevio.connector.packets.dcp.response;

import android.util.SparseArray;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayItem;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.connector.packets.Packet;

import java.util.ArrayList;
import java.util.List;

public class DCPR_NotificationDisplayPacket extends DCPR_Packet {

    /**
     * Flag bits combined with OR in buildSetRequest: 0x01 asks for a popup and 0x02 marks that
     * page entries follow.
     */
    public static enum DCPR_NotificationFlags {
        DCPR_Notification_Popup(0x01), DCPR_Notification_Count(0x02);

        private final static SparseArray<DCPR_NotificationFlags> FLAGS_BY_CODE = new SparseArray<>();
        static {
            for (DCPR_NotificationFlags flags : DCPR_NotificationFlags.values()) {
                FLAGS_BY_CODE.put(flags.getCode(), flags);
            }
        }

        private final byte code;

        private DCPR_NotificationFlags(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DCPR_NotificationFlags fromCode(int code) {
            return FLAGS_BY_CODE.get(code);
        }
    }

    /**
     * Zero on a failed response, so isEnabled is false then.
     */
    private final byte flags;

    public DCPR_NotificationDisplayPacket(byte[] payload, DCPR_RspCode rspCode) {
        super(PacketType.DCPR_NotificationDisplayPacket, rspCode);

        if (isSuccess()) {
            flags = payload[2];
        } else {
            flags = 0;
        }
    }

    /**
     * Any nonzero flags byte counts as enabled, including 0x02 alone.
     */
    public boolean isEnabled() {
        return flags != 0;
    }

    @Override
    public String toString() {
        return "DCPR_NotificationDisplayPacket [enabled=" + flags + ", getRspCode()="
                + getRspCode2() + "]";
    }

    /**
     * The output is the opcode, the count, the flag byte, and then one triple per matched page.
     * For example, two matched pages give {0x13, 2, 0x03, page, origin, app, page, origin, app}.
     */
    public static byte[] buildSetRequest(boolean enabled, DisplayConfiguration state ) {

        List<Byte> packet = new ArrayList<>();

        packet.add(DCP_OpCode.SET_NOTIFICATION_DISPLAY.getValue());

        ////////////////////////////////////////////////////////
        // First add on the popup byte (calculate the text msg count later
        byte popupEnable = enabled ? DCPR_NotificationFlags.DCPR_Notification_Popup.getCode() : 0;
        // A byte counter, so more than 127 matched pages wrap it negative.
        byte smsCount = 0;
        // Pages are fetched even when disabled, so state must be non-null in either case.
        List<DisplayPage> alerts = state.getPages();

        if (enabled) {
            final String originKey = "ANCS_NOTIF_COUNT.value";
            final String appIdKey = "ANCS_NOTIF_COUNT.icon";

            for (DisplayPage alert : alerts) {
                List<DisplayItem> origins = alert.findItems(originKey);
                List<DisplayItem> appIds = alert.findItems(appIdKey);

                // Pages with no value item are skipped and not counted.
                if (origins == null || origins.isEmpty()) {
                    continue;
                }

                //
                //Just in case the appId should be missed
                //we will fill in the packet with the originId data.
                //

                smsCount++;
                // Each id is cast to byte, so only its low 8 bits are sent.
                packet.add((byte)alert.getId());
                packet.add((byte)origins.get(0).getId());
                if(appIds == null || appIds.isEmpty()) {
                   packet.add((byte)origins.get(0).getId());
                }
                else {
                   packet.add((byte)appIds.get(0).getId());
                }
            }
        }

        // Add on the SMS count flag
        if (smsCount > 0) {
            // The count bit is set only when at least one page matched. With none, the flags stay
            // 0x01 or 0x00.
            popupEnable |= DCPR_NotificationFlags.DCPR_Notification_Count.getCode();
        }

        // Both inserts use index 1. The count, inserted last, ends up before the flag byte.
        packet.add(1, popupEnable);
        packet.add(1, (byte)smsCount);

        // Fill a new array with the packet data.
        byte [] arrOut = new byte[packet.size()];

        int posn = 0;
        for (Byte dat : packet) {
            arrOut[posn++] = dat;
        }

        return arrOut;
    }

    public static byte[] buildGetRequest() {
        return new byte[]{DCP_OpCode.GET_NOTIFICATION_DISPLAY.getValue()};
    }

}
