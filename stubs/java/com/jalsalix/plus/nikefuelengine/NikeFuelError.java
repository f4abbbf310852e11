package com.jalsalix.plus.nikefuelengine;

/**
 * Stand-in for the fuel engine library's error type, which is not to be had: NikeFuelException
 * only carries it, and no caller reads a member of it.
 */
public class NikeFuelError {
}
