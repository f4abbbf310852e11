package com.ralrevio.connector.pages;

/**
 * The base of the data pages that vendors and profiles define beyond the common ANT+ pages (Shimano,
 * shifting). Each subclass reads its own payload in its constructor.
 */
public abstract class CharacteristicBase {
}
