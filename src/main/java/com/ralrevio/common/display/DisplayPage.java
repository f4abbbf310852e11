package com.ralrevio.common.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a display configuration, kept as the JSON it was read from ("index", "name",
 * "hidden" and its "elements", where a "group" element holds elements of its own), so that
 * toJson gives the whole page back.
 */
public class DisplayPage {

    private final JSONObject json;

    private final List<DisplayItem> items = new ArrayList<>();

    DisplayPage(JSONObject json) {
        this.json = json;
        readItems(json.optJSONArray("elements"), null);
    }

    private void readItems(JSONArray elements, String group) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element == null) {
                continue;
            }
            String name = element.optString("name", "");
            if ("group".equals(element.optString("type"))) {
                readItems(element.optJSONArray("elements"), name);
            } else {
                items.add(new DisplayItem(element.optInt("index", -1), group != null ? group + "." + name : name));
            }
        }
    }

    /**
     * The page's index in its configuration, by which the device knows it.
     */
    public int getId() {
        return json.optInt("index", -1);
    }

    public int getPageIndex() {
        return getId();
    }

    public boolean isHidden() {
        return json.optBoolean("hidden", false);
    }

    /**
     * Elements that set no "canEdit" of their own, nor have a group that does, take this.
     */
    public boolean isEditable() {
        return json.optBoolean("canEdit", true);
    }

    void setHidden(boolean hidden) {
        try {
            json.put("hidden", hidden);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The items whose qualified name is key, in page order; empty when there are none.
     */
    public List<DisplayItem> findItems(String key) {
        List<DisplayItem> found = new ArrayList<>();
        for (DisplayItem item : items) {
            if (item.key.equals(key)) {
                found.add(item);
            }
        }
        return found;
    }

    public JSONObject toJson() {
        return json;
    }
}
