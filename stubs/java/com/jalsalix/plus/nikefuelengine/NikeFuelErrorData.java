package com.jalsalix.plus.nikefuelengine;

/**
 * Stand-in for the fuel engine library's error details, which are not to be had:
 * NikeFuelException only carries them, and no caller reads a member of them.
 */
public class NikeFuelErrorData {
}
