package com.ralrevio.connector.capabilities;

import com.ralrevio.cruxjni.crux.codecs.ant.CruxCodecAntShifting;

/**
 * Reports the buttons pressed on a device, such as the switches of a shifter.
 */
public interface ButtonInput extends Capability {

    enum ButtonPosition {
        LEFT_1,
        LEFT_2,
        RIGHT_1,
        RIGHT_2,
        CENTER
    }

    enum ButtonAction {
        UP,
        PRESS,
        LONG_PRESS,
        LONG_PRESS_CONTINUE,
        DOUBLE_PRESS;

        /**
         * Maps a Di2 switch action: 0 release, 1 single click, 2 long press, 3 long press
         * continued, 4 double click (the switch command codes shifted down a nibble). Other
         * values are taken as a release.
         */
        public static ButtonAction fromDi2ButtonAction(int di2ButtonAction) {
            switch (di2ButtonAction) {
                case 1:
                    return PRESS;
                case 2:
                    return LONG_PRESS;
                case 3:
                    return LONG_PRESS_CONTINUE;
                case 4:
                    return DOUBLE_PRESS;
                default:
                    return UP;
            }
        }

        /**
         * Maps the button event type of an ANT+ function set event: 0 short press, 2 long press,
         * 3 long press continued; other values are taken as a release.
         */
        public static ButtonAction fromButtonAction(int buttonEventType) {
            switch (buttonEventType) {
                case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.SINGLE_PRESS:
                    return PRESS;
                case CruxCodecAntShifting.CruxCodecAntShiftingButtonAction.LONG_PRESS:
                    return LONG_PRESS;
                case 3:
                    return LONG_PRESS_CONTINUE;
                default:
                    return UP;
            }
        }
    }

    interface Data extends Capability.Data {
        ButtonAction getAction();

        ButtonPosition getPosition();
    }

    interface Listener {
        void onButtonInputData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
