/*
 * Shows the preconfigured display pages for the hosting activity's display type and returns the
 * tapped page as that activity's result. onCreateView reads the type from the activity, loads the
 * matching raw resource into a DisplayConfiguration and hands its pages to the adapter. The click
 * listener then reads the tapped page from that same adapter. It stores the page as a JSON string
 * in a result Intent, together with the "extra" string copied from the Intent that started the
 * activity, sets RESULT_OK and finishes the activity.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.support.R;

/**
 * Lists the pre-configured display pages and returns the selected one to the
 * calling activity.
 */
public class DisplayPreCfgPageListFragment extends Fragment {
    
    private static final String TAG = "DisplayPreCfgPageListFragment";
    private static final Logger2 LOG = new Logger2(TAG);
    
    public static final int REQUEST_CODE = 23;
    
    private ListView listView;
    private DisplayPreCfgPageAdapter adapter;
    
    /**
     * Display type of the hosting activity.
     */
    public DisplayCfgType getDisplayCfgType() {
        // The cast requires the fragment to be attached to a DisplayPreCfgPageListActivity; any
        // other host throws ClassCastException, and before attachment getActivity() is null.
        return ((DisplayPreCfgPageListActivity) getActivity()).getConfigType();
    }
    
    // //////////////////////////////////////////////////////////
    // Lifecycle
    // //////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.display_pre_cfg_page_list_fragment, null);
        
        listView = (ListView) view.findViewById(R.id.dpcplf_list);
        // The adapter starts out empty; its pages arrive through setPages below, once the
        // configuration for the type has been loaded.
        adapter = new DisplayPreCfgPageAdapter(inflater.getContext(), false, getDisplayCfgType());
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        final DisplayCfgType displayCfgType = getDisplayCfgType();
        
        final DisplayConfiguration pages;
        // Each display type has its own preconfigured raw resource; a type added to DisplayCfgType
        // without a case here ends in the AssertionError rather than in an empty list.
        switch (displayCfgType) {
        case ECHO:
            pages = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(),
                    R.raw.display_cfg_echo_preconfigured);
            break;
        case RFLKT:
            pages = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(),
                    R.raw.display_cfg_rflkt_preconfigured);
            break;
        case TIMEX:
            pages = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(),
                    R.raw.display_cfg_timex_preconfigured);
            break;
        default:
            throw new AssertionError("Unexpected enum constant " + displayCfgType);
        }
        adapter.setPages(pages.getPages());
        
        return view;
    }
    
    /**
     * Created when the fragment is constructed, so it already exists when onCreateView registers
     * it; it reads the adapter field, which onCreateView has set before any row can be clicked.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LOG.d("mAdapterListener onClicked");
            
            final DisplayPage page = (DisplayPage) adapter.getItem(position);
            
            final String selectedPageJsonStr = page.toJson().toString();
            
            final Intent intent = new Intent();
            intent.putExtra("SELECTED_PAGE_JSON_KEY", selectedPageJsonStr);
            // Echoes the starting Intent's "extra" string back unchanged in the result; it is null
            // when that Intent had none.
            intent.putExtra("extra", getActivity().getIntent().getStringExtra("extra"));
            
            final Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    };

}
