/*
 * Names the three supported display kinds, each with its own test method.
 */
package com.ralrevio.support.rflkt;

public enum DisplayCfgType {
    ECHO, RFLKT, TIMEX;

    public boolean isTimex() {
        return this == TIMEX;
    }

    public boolean isRflkt() {
        return this == RFLKT;
    }

    public boolean isEcho() {
        return this == ECHO;
    }
}
