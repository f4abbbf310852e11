/*
 * Lists the preconfigured pages for the host activity's device type. onCreateView builds a
 * PageListAdapter, attaches the click listener, loads the type's preconfigured configuration from
 * a raw resource, and gives its pages to the adapter. The type comes from the host, which must be
 * a DisplayPreCfgPageListActivity.
 */
package com.ralrevio.display;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.LayoutIds;
import com.ralrevio.support.RawIds;
import com.ralrevio.support.ViewIds;

public class DisplayPreCfgPageListFragment extends Fragment {
	public final static int REQUEST_CODE = 23;

    private final static String TAG = "DisplayPreCfgPageListFragment";

	static final Logger LOG = new Logger("DisplayPreCfgPageListFragment");
    
	/**
	 * Set in onCreateView; package-private, unlike the list view.
	 */
	PageListAdapter adapter;
    
	private ListView listView;
    
	/**
	 * Built with this fragment when it is constructed, before any view exists.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new PreCfgPageClickListener(this);
	
    /**
     * @return the display configuration type of the parent activity.
     */
    public DisplayConfigType getConfigType() {
    	// Throws ClassCastException if the host is any other activity.
    	return ((DisplayPreCfgPageListActivity) getActivity()).getConfigType();
    }
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(LayoutIds.display_pre_cfg_page_list_fragment, null);

		listView = (ListView) view.findViewById(ViewIds.dpcplf_list);
		
		adapter = new PageListAdapter(inflater.getContext(), false, getConfigType());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		// Add the pre configured pages for this device.
		
		DisplayConfiguration config;
		final DisplayConfigType configType = getConfigType();
		// Each type reads its own raw resource; a type without one fails with AssertionError.
		switch (configType) {
		case ECHO: 
			config = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), RawIds.display_cfg_echo_preconfigured);
			break;
		case RFLKT: 
			config = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), RawIds.display_cfg_rflkt_preconfigured); 
			break;
		case TIMEX:
			config = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), RawIds.display_cfg_timex_preconfigured);
			break;
		default: 
			throw new AssertionError("Unexpected enum constant "+configType);
		}
		// Pages are set after the adapter is attached, so the list shows them on first layout.
		adapter.setPages(config.getPageList());		
		
		return view;
	}
}
