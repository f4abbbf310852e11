package com.ralrevio.common.display;

/**
 * An element of a display page as the device addresses it: its index on the page, and its name
 * qualified by its group's name, for example "PageNo.value".
 */
public class DisplayItem {

    private final int id;

    final String key;

    DisplayItem(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return id;
    }
}
