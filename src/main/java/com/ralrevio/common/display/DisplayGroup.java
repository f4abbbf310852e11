/*
 * Holds a group's child elements, read from and written back to the "elements" array of its JSON,
 * and serializes them as each child's bytes joined in list order. Each child is bound to this
 * group and its page as it is read.
 */
package com.ralrevio.common.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of elements on a page; its elements' full names are qualified by its name. The
 * display knows no groups, so a group serializes as its elements.
 */
public class DisplayGroup extends DisplayElement {

    /**
     * Children in the order of the JSON array, less any entries skipped while reading.
     */
    private final List<DisplayElement> elements = new ArrayList<>();

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        JSONArray elementsJson = json.optJSONArray("elements");
        if (elementsJson != null) {
            // A missing "elements" key leaves the current children as they are, while a present
            // one replaces them all, even when the array is empty.
            elements.clear();
            for (int i = 0; i < elementsJson.length(); i++) {
                JSONObject elementJson = elementsJson.optJSONObject(i);
                // Entries that are not objects, or for which fromJson returns null, are skipped,
                // so the list can be shorter than the array.
                DisplayElement element = elementJson != null ? DisplayElement.fromJson(elementJson) : null;
                if (element != null) {
                    // Binds each child to the page this group returns from getPage, with this
                    // group as its parent.
                    element.init(element.getElementType().getCode(), getPage(), this);
                    elements.add(element);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (json != null) {
            JSONArray elementsJson = new JSONArray();
            for (DisplayElement element : elements) {
                elementsJson.put(element.toJson());
            }
            try {
                json.put("elements", elementsJson);
            } catch (JSONException e) {
                // A failed put gives null, just as a null from super.toJson does.
                json = null;
            }
        }
        return json;
    }

    @Override
    public byte[] serialize(int displayId) throws Exception {
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        // With children a and b the result is a's bytes followed by b's; with no children it is an
        // empty array.
        for (DisplayElement element : elements) {
            dest.write(element.serialize(displayId));
        }
        return dest.toByteArray();
    }

    @Override
    public String getTypeName() {
        return "group";
    }

    @Override
    protected DisplayElementType getElementType() {
        return DisplayElementType.WF_DISPLAY_ELEMENT_INVALID;
    }
}
