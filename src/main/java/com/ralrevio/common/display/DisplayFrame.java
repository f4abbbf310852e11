package com.ralrevio.common.display;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an element sits on the display, as the cells x, y, width and height.
 */
public class DisplayFrame {

    private final List<Integer> cells;

    public DisplayFrame(List<Integer> cells) {
        this.cells = new ArrayList<>(cells);
    }

    public static DisplayFrame fromJson(JSONArray json) {
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            cells.add(json.optInt(i));
        }
        return new DisplayFrame(cells);
    }

    public JSONArray toJson() {
        return new JSONArray(cells);
    }

    public List<Integer> getCells() {
        return cells;
    }

    /**
     * False for a frame of fewer than four cells.
     */
    public boolean contains(int x, int y) {
        if (cells.size() < 4) {
            return false;
        }
        int left = cells.get(0);
        int top = cells.get(1);
        return x >= left && x < left + cells.get(2) && y >= top && y < top + cells.get(3);
    }
}
