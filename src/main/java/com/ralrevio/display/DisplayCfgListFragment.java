/*
 * Lists the stored configurations for the host activity's device type and lets the user add one
 * through a dialog. onCreateView makes a ConfigManager and a CfgListAdapter, then refreshList
 * fills the adapter from the manager. onResume refills it, so changes made on other screens show
 * on return. Type and workout profile come from the host, which must be a DisplayCfgListActivity.
 */
package com.ralrevio.display;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.LayoutIds;
import com.ralrevio.support.MenuIds;
import com.ralrevio.support.StringIds;
import com.ralrevio.support.ViewIds;

public class DisplayCfgListFragment extends Fragment {
	private static final Logger LOG = new Logger("DisplayCfgListFragment");
	
	private CfgListAdapter adapter;

	/**
	 * Set in onCreateView; refreshList dereferences it, so it must not run before the view exists.
	 */
	ConfigManager configManager;
	
	private ListView listView;
	
	/**
	 * One listener instance serves both the adapter and every row added in refreshList.
	 */
	private final CfgListListener listener = new CfgListFragmentListener(this); 
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the add action never appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(MenuIds.display_cfg_list_menu, menu); 
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LOG.i("onCreateView");

		final View view = inflater.inflate(LayoutIds.display_cfg_list_fragment, null);

		configManager = new ConfigManager(getCfgType(), getActivity());
		
		listView = (ListView) view.findViewById(ViewIds.dclf_listview);
		
		adapter = new CfgListAdapter(getActivity(), configManager, listener);
		listView.setAdapter(adapter);
		
		// First fill; onResume fills again on first show, since refreshList clears before adding.
		refreshList();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == ViewIds.display_cfg_list_action_add) {
			showNewConfigDialog();
			return true;
		}
		
		// False lets the activity handle other items, such as the home arrow.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		refreshList();
	}
	
	/**
	 * Repopulate the list of display configurations.
	 */
	public void refreshList() {
		// Null when no configuration is selected for the profile; equals then never matches, so no
		// row is marked.
		final String selectedCfg = configManager.getSelectedConfigurationId(getWorkoutProfile());
		// Cleared first so repeated refreshes do not duplicate rows.
		adapter.clear();
		for (String displayId : configManager.getConfigurationIds()) {
			// Every row listed here is marked as a user configuration.
			final boolean userConfig = true;
    		final boolean locked = configManager.isLocked(displayId);
			final boolean selected = displayId.equals(selectedCfg);
			adapter.addItem(displayId, userConfig, locked, selected, listener);
		}
		// Notified once after all rows are added, not per row.
		adapter.notifyDataSetChanged();
	}
	
	final DisplayConfigType getCfgType() {
		// Throws ClassCastException if the host is any other activity.
		return ((DisplayCfgListActivity) getActivity()).getDisplayCfgType();
	}
	
	final String getWorkoutProfile() {
		return ((DisplayCfgListActivity) getActivity()).getWorkoutProfile();
	}
	
	/**
	 * Display the new configuration entry dialog.
	 */
	private void showNewConfigDialog() {
		final Context context = getActivity(); 
		
		final AlertDialog.Builder dialog = TextInputDialog.createBuilder(context, 0, context.getString(StringIds.display_dlg_new_title));

		final EditText text = new EditText(context);
		text.setText("New Config");
		text.setHint(context.getString(StringIds.display_dlg_new_hint));
		// Selecting the default name lets typing replace it at once.
		text.selectAll();
		text.requestFocus();
		
		final TextView typeTitle = TextInputDialog.createLabel(context, "Type");

		final RadioGroup radioType = new RadioGroup(context);
		radioType.setOrientation(RadioGroup.HORIZONTAL);

		final RadioButton radioEmpty = new RadioButton(context);
		radioEmpty.setText("Empty");
		// Width 0 with weight 1 on both buttons splits the row evenly.
		radioEmpty.setLayoutParams(new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		radioType.addView(radioEmpty);
		
		final RadioButton radioDefault = new RadioButton(context);
		radioDefault.setText("Default");
		radioDefault.setLayoutParams(new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		radioType.addView(radioDefault);
		
		// Empty is chosen unless the user changes it.
		radioType.check(radioEmpty.getId());
		
		final View view = TextInputDialog.createLayout(context, context.getString(StringIds.display_dlg_new_desc), new View[] {text, typeTitle, radioType});
		
		dialog.setView(view);

		dialog.setNegativeButton(context.getString(StringIds.display_cfg_cancel), null);
		// The listener gets the text field and the Empty button, from which it can read the name
		// and the chosen type.
		dialog.setPositiveButton(context.getString(StringIds.display_cfg_ok), new NewConfigClickListener(this, text, context, radioEmpty));
		
		final AlertDialog dialogShown = dialog.create();
		dialogShown.show();
		// Set after show() so the dialog's window exists; the keyboard opens with the dialog.
		dialogShown.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
