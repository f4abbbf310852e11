/*
 * Immutable value holder for one zone: a color resource id, a name string resource id, a floor and
 * ceiling bound, and the zone's position in its set. Subclasses build instances, and getName turns
 * the name id into text through a Context.
 */
package com.ralrevio.support.resources;

import android.content.Context;

public class StdZone {

    private final int colorId;
    private final int nameId;
    private final int min;
    private final int max;
    private final int index;

    public StdZone(int colorId, int nameId, int min, int max, int index) {
        this.colorId = colorId;
        this.nameId = nameId;
        this.min = min;
        this.max = max;
        this.index = index;
    }

    public int getColorId() {
        return colorId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Ceil and floor return max and min under other names.
     */
    public int getCeil() {
        return max;
    }

    public int getFloor() {
        return min;
    }

    public int getNameId() {
        return nameId;
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }

}
