package com.ralrevio.common.display;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of display pages for a display device, read from JSON: {"id", "name", "pages": [...]}
 * (see DisplayPage for a page).
 */
public class DisplayConfiguration {

    private final String id;

    private final String name;

    private final List<DisplayPage> pages = new ArrayList<>();

    private DisplayConfiguration(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
        JSONArray pagesJson = json.optJSONArray("pages");
        if (pagesJson != null) {
            for (int i = 0; i < pagesJson.length(); i++) {
                JSONObject page = pagesJson.optJSONObject(i);
                if (page != null) {
                    pages.add(new DisplayPage(page));
                }
            }
        }
    }

    /**
     * Reads a configuration bundled as a raw resource; one that can't be read is a fault of the
     * build, so it throws.
     */
    public static DisplayConfiguration fromRawResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new DisplayConfiguration(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("display configuration resource " + resId, e);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DisplayPage> getPages() {
        return pages;
    }

    /**
     * The pages not hidden, in configuration order.
     */
    public List<DisplayPage> getVisiblePages() {
        List<DisplayPage> visible = new ArrayList<>();
        for (DisplayPage page : pages) {
            if (!page.isHidden()) {
                visible.add(page);
            }
        }
        return visible;
    }

    /**
     * The page with this page index, or null.
     */
    public DisplayPage getPage(int pageIndex) {
        for (DisplayPage page : pages) {
            if (page.getPageIndex() == pageIndex) {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns false when no page has this page index.
     */
    public boolean setPageHidden(int pageIndex, boolean hidden) {
        DisplayPage page = getPage(pageIndex);
        if (page == null) {
            return false;
        }
        page.setHidden(hidden);
        return true;
    }
}
