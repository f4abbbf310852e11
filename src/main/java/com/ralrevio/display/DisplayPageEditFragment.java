/*
 * Shows the page being edited as one rendered image and attaches touch handling to it.
 * onCreateView chooses the page layout and background for the device type, decodes the background,
 * and calls updateImage. updateImage renders the page, draws it into the layout over the
 * background, and records the image size. returnEditedPage sets the activity's result to the
 * page's JSON but does not finish the activity.
 */
package com.ralrevio.display;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.display.DisplayWidget;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.display.render.PageRenderer;
import com.ralrevio.support.DrawableIds;
import com.ralrevio.support.LayoutIds;
import com.ralrevio.support.RawIds;
import com.ralrevio.support.StringIds;
import com.ralrevio.support.ViewIds;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment to edit a display page.  
 * 
 */
public class DisplayPageEditFragment extends Fragment {
    private final static String TAG = "DisplayPageEditFragment";

	static final Logger LOG = new Logger("DisplayPageEditFragment");

	/**
	 * Icon and label pairs for the options offered when editing a widget.
	 */
	final static EditOption DATA_OPTION = new EditOption(DrawableIds.ic_action_favorite, StringIds.display_dlg_edit_widget_option_data);
	final static EditOption ICON_OPTION = new EditOption(DrawableIds.ic_action_picture, StringIds.display_dlg_edit_widget_option_icon);
	final static EditOption TITLE_OPTION = new EditOption(DrawableIds.ic_action_edit, StringIds.display_dlg_edit_widget_option_title);
	
	/**
	 * Size of the last rendered image; updated on every updateImage call.
	 */
	int bitmapHeight, bitmapWidth;
	
	View highlightView;
	ImageView imageView;

	/** Background image */
	private Bitmap backgroundBitmap;
	
	/**
	 * updateImage reads it, so it must not run before onCreateView.
	 */
	PageLayout pageLayout; // Initialised in onCreateView

    /**
	 * Cached bitmaps for each widget element.
	 */
	final Map<DisplayWidget, Bitmap> bitmapCache = new HashMap<>();
    
	/**
	 * Handle touch events
	 */
	private final View.OnTouchListener touchListener = new PageTouchListener(this);
	
    /**
     * @return the active page being edited.
     */
    public DisplayPage getPage() {
    	// The activity caches the parsed page, so each call returns the same instance.
    	return ((DisplayPageEditActivity) getActivity()).getPage();
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(LayoutIds.display_page_editor_fragment, null);

	    // Setup page layout
		
		final DisplayConfigType configType = getConfigType();
		final int backgroundResource;
		switch(configType) {
		case ECHO: 
			pageLayout = PageLayouts.ECHO;
			backgroundResource = RawIds.echo_background;
			break;
		case RFLKT: 
			pageLayout = PageLayouts.RFLKT;
			backgroundResource = RawIds.rflkt_background;
			break;
		case TIMEX:
			pageLayout = PageLayouts.TIMEX;
			backgroundResource = RawIds.timex_background;
			break;
		// A device type without a layout and background fails with AssertionError.
		default: 
			throw new AssertionError("Unexpected enum constant "+configType);
		}
		
    	// Load the image backgrounds used for information pages
		final InputStream backgroundStream = getActivity().getResources().openRawResource(backgroundResource);
		try {
			backgroundBitmap = BitmapFactory.decodeStream(backgroundStream);
		} finally {
			// Closed in finally even if decoding throws.
			FileHelper.closeQuietly(backgroundStream);
		}
		
		// A single image view shows the rendered page.
		
		imageView = (ImageView) view.findViewById(ViewIds.dpef_image);
		imageView.setOnTouchListener(touchListener);

		highlightView = view.findViewById(ViewIds.dpef_highlight);
		// Hidden until something makes it visible.
		highlightView.setVisibility(View.GONE);
		
		updateImage();
		
		return view;
	}
	
	/**
	 * Refresh the whole main image, in response to any change of widget/widget contents.
	 */
	final void updateImage() {
		final DisplayPage page = getPage();
		final DisplayConfigType configType = getConfigType();

		// The whole page is re-rendered on every call, not just the changed widget.
		final Bitmap image = PageLayouts.drawPage(PageRenderer.render(getActivity(), page, configType), backgroundBitmap, pageLayout);
			
		bitmapWidth = image.getWidth();
		bitmapHeight = image.getHeight();
		
		imageView.setImageBitmap(image);
	}

	/**
	 * @return the current configuration Type for the DisplayPage.
	 */
	final DisplayConfigType getConfigType() {
		return ((DisplayPageEditActivity) getActivity()).getConfigType();
	}

	/**
	 * Return the edited data in JSON format to be handled by the parent activity.
	 */
	final void returnEditedPage() {
		final Activity activity = getActivity();
		final Intent intent = new Intent();
		
		intent.putExtra(DisplayPageEditActivity.EXTRA_EDITED_PAGE_JSON, getPage().toJson().toString());
		
		// Only sets the result; the caller sees it once the activity finishes.
		activity.setResult(Activity.RESULT_OK, intent);
	}
}
