/*
 * Base for display items that are read from and written to JSON and encoded into byte messages.
 * fromJson picks a concrete subclass from the "type" key, and readJson fills in the frame, hidden
 * flag, optional canEdit override and custom properties; toJson writes them back. serialize writes
 * the type code, index, hidden flag and frame cells. buildUpdate writes the index, a property code
 * and the one changed value. Editability falls back from the element's own flag to its group, then
 * to its page.
 */
package com.ralrevio.common.display;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.TaggedLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DisplayElement extends DisplayObject {
    
    private static final TaggedLogger LOG = new TaggedLogger("DisplayElement");

    /**
     * fromString recognises only rect, string and bitmap, ignoring case. Any other name, or null,
     * gives INVALID, so PAGE and TIMER never come from text.
     */
    public enum Type {
        BITMAP  (0x06),
        INVALID (0xFF),
        PAGE    (0x01),
        RECT    (0x03),
        STRING  (0x04),
        TIMER   (0x05),
        ;

        private final byte code;

        private Type(int code) {
            this.code = (byte)code;
        }

        public byte getCode() {
            return code;
        }
        
        public static Type fromString(String elemTypeString) {
        	Type type = INVALID;
        	if (elemTypeString != null) {
        		if (elemTypeString.equalsIgnoreCase("rect")) {
        			type = RECT;
        		} else if (elemTypeString.equalsIgnoreCase("string")) {
        			type = STRING;
        		} else if (elemTypeString.equalsIgnoreCase("bitmap")) {
        			type = BITMAP;
        		}
        	}
        	return type;
        }
    }

    /**
     * Set only through init, which subclasses call.
     */
    private int typeCode;
    private DisplayGroup group = null;
    private DisplayPage page = null;
    private boolean hidden;
    private DisplayFrame frame;
    /**
     * Null means no explicit setting, so isEditable defers to the group or page. readJson sets it
     * only when the JSON has a canEdit key.
     */
    private Boolean canEdit = null;

    private Map<String, String> customProperties = new HashMap<String, String>();

    public int getTypeCode() {
		return typeCode;
	}

	@Override
	public byte[] serialize(int displayId) throws Exception {
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        // Each write(int) emits only the low 8 bits: one byte each for type, index and flags, then
        // one per frame cell. A cell of 300 is sent as 44.
        dest.write(getElementType().getCode()); // byte : - ElementType
        dest.write(getIndex()); // byte                : - Element Index
        dest.write(hidden ? 0x01 : 0x00); // byte                : - Properties - Bit0 - Hidden Value
        // Without a frame, the record ends after the three header bytes.
        if (frame != null)
        for(Integer cell : frame.getCells()){
            dest.write(cell.byteValue()); // Frame Cells
        }
        return dest.toByteArray();
    }
    
    public boolean frameContains(int x, int y) {
        return getFrame().contains(x, y);
    }

    public DisplayFrame getFrame() {
		return frame;
	}

	public List<Integer> getFrameCells() {
		return frame.getCells();
	}

	public DisplayGroup getGroup() {
		return group;
	}
    
    public DisplayPage getPage(){
        return page;
    }

	/**
	 * For an element named "title" in group "header", this gives "header.title".
	 */
	public String getFullName() {
		if (group != null)
            return group.getName() + "." + getName();
        else
            return getName();
	}

	public boolean isVisible() {
        return !hidden;
    }
	
	public boolean isHidden() {
        return hidden;
    }

	@Override
    public void readJson(JSONObject json) {
    	super.readJson(json);
    
        // A missing frame key leaves any existing frame in place rather than clearing it.
        JSONArray frame = json.optJSONArray("frame");
        if (frame != null) {
            this.frame = DisplayFrame.fromJson(frame);
        }
        
        // An absent key means visible.
        this.hidden = JsonHelper.optBoolean(json, "hidden", false);
        if (json.has("canEdit"))
            canEdit = JsonHelper.optBoolean(json, "canEdit", true);
        
        // The current map is passed in and the returned map replaces it.
        customProperties = CustomProperties.readMap(json, "custom", customProperties);
    }
    
    public void setFrame(List<Integer> frame) {
        this.frame = new DisplayFrame(frame);
    }
    
    public DisplayElement setVisible(boolean visible){
        hidden = !visible;
        return this;
    }

    public void setHidden(boolean hidden) {
    	this.hidden = hidden;
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        // Any JSONException discards the partly built object and returns null, so callers must
        // handle null.
        try {
			json = super.toJson();
			
	        if (frame != null)
	    		json.put("frame", frame.toJson());
	        
	    	json.put("hidden", hidden);

	        if (canEdit != null)
		        json.put("canEdit", canEdit.booleanValue());

	    	json.put("type", getTypeName());

	    	json.put("custom", CustomProperties.writeMap(customProperties));

		} catch (JSONException e) {
			LOG.error("fromJson " + e.getMessage());
			e.printStackTrace();
			json = null;
		}
        return json;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Update for single property
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ByteArrayOutputStream buildUpdate(DisplayUpdateType propertyType)
            throws Exception
    {
        // Only FRAME and HIDDEN produce a record; any other property type returns null. Both
        // records hold the element index and the property code, then either the frame cells or a
        // single 0/1 hidden byte.
        ByteArrayOutputStream dest = null;
        switch (propertyType) {
        case FRAME:
        	LOG.debug("updateDataForProperty", propertyType);
            dest = new ByteArrayOutputStream();
            dest.write(getIndex());
            dest.write(propertyType.getCode());
            // Unlike serialize, this case expects a frame to be set.
            for (Integer cell : frame.getCells()) {
                dest.write(cell.byteValue());
            }
            break;

        case HIDDEN:
        	LOG.debug("updateDataForProperty", propertyType);
            dest = new ByteArrayOutputStream();
            dest.write(getIndex());
            dest.write(propertyType.getCode());
            dest.write((hidden) ? 0x01 : 0x00);
            break;
        }
        return dest;
    }
    
    /**
     * Records the type code and the owning page and group, which getGroup, getPage, getFullName
     * and isEditable read.
     */
    protected void init(int typeCode, DisplayPage page, DisplayGroup group) {
    	this.typeCode = typeCode;
        this.page = page;
        this.group = group;
	}

    /**
     * Type names are matched case-sensitively here. An unknown name is logged and yields null, as
     * does a missing "type" key, whose JSONException is caught.
     */
    public static DisplayElement fromJson(JSONObject json) {
    	DisplayElement element = null;
    	try {
    		String className = json.getString("type");
    		if (className.equals("bitmap")) {
            	element = new DisplayBitmapElement();
        	} else if (className.equals("group")) {
            	element = new DisplayGroup();
	        } else if (className.equals("rect")) {
	        	element = new DisplayRectElement();
	        } else if (className.equals("string")) {
	        	element = new DisplayStringElement();
	        } else {
	        	LOG.error("fromJson unexpected class" , className);
	        }
	    	if (element != null)
	    		element.readJson(json);
		} catch (JSONException e) {
			LOG.error("fromJson " + e.getMessage());
			e.printStackTrace();
		}
	    return element;
	}
	
	public abstract String getTypeName();
	protected abstract DisplayElementType getElementType();

	public String getCustomProperty(String label) {
		return customProperties.get(label);
	}

	public boolean isEditable()
	{
	    // Example: with canEdit unset, no group and a page that is not editable, this returns
	    // false. With nothing set at any level, it returns true.
	    if (canEdit != null)
	        return canEdit;

	    if (group != null)
	        return group.isEditable();

	    if (page != null)
	        return page.isEditable();

	    return true;
	}

}
