/*
 * Shows the stored display configurations of one type as a list and handles copy, delete, edit,
 * select and rename for each item, plus an add action in the options menu. The host must be a
 * DisplayCfgListActivity, which supplies the type and workout profile. A DisplayCfgStore built in
 * onCreateView is the shared state. Each change goes through the store, and refreshList then
 * rebuilds the adapter from it, marking hidden items and the one selected for the current profile.
 * The list is also rebuilt in onResume, so it is current again on return from the editor.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.logging.Logger2;
import com.ralrevio.support.R;
import com.ralrevio.support.view.Dialogs;

public class DisplayCfgListFragment extends Fragment {
    
    private final static Logger2 log = new Logger2("DisplayCfgListFragment");
    
    private DisplayCfgListAdapter adapter;
    private ListView listView;
    
    private DisplayCfgStore configStore;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called and the add action appears.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.display_cfg_list_menu, menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.v("onCreateView");
        
        View view = inflater.inflate(R.layout.display_cfg_list_fragment, null);
        
        // The store must exist before the adapter and the first refreshList, because both of them
        // use it.
        configStore = new DisplayCfgStore(getCfgType(), getActivity());
        
        listView = (ListView) view.findViewById(R.id.dclf_listview);
        
        adapter = new DisplayCfgListAdapter(getActivity(), configStore, itemListener);
        listView.setAdapter(adapter);

        refreshList();
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.display_cfg_list_action_add) {
            showNewConfigDialog();
            return true;
        } else {
            // Other items return false and are left unhandled here.
            return false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }
    
    public void refreshList() {
        // The selection is read before clearing. Because equals is called on each id, a null
        // selection marks no item.
        final String selected = configStore.getSelectedConfig(getWorkoutProfile());
        
        adapter.clear();
        
        for (String c : configStore.getConfigIds()) {
            boolean hidden = configStore.isHidden(c);
            boolean isSelected = c.equals(selected);
            // Every id is re-added with its hidden flag and with whether it is the profile's
            // selected configuration.
            adapter.addItem(c, true, hidden, isSelected, itemListener);
        }
        
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Set when the fragment is constructed, so it is ready when onCreateView hands it to the
     * adapter. Each callback that changes the store then refreshes the list.
     */
    private final DisplayCfgListAdapter.Listener itemListener = new DisplayCfgListAdapter.Listener() {

        @Override
        public void onCopy(DisplayCfgListAdapter.Item configItem) {
            final Context context = getActivity();
            final String configToCopy = configItem.getId();
            // The prefilled name adds " (copy)", so "Road" becomes "Road (copy)".
            final String suggestedName = configStore.getConfigName(configToCopy) + " (copy)";

            Dialogs.showTextInputDialog(context, 0,
            R.string.display_dlg_copy_title,
            R.string.display_dlg_copy_desc,
            suggestedName,
            R.string.display_dlg_copy_hint,
            new Dialogs.TextInputCallback() {
                @Override
                public void onTextEntered(@NonNull String configName) {
                    // The name is trimmed, then rejected if it is empty or already used. Only
                    // after both checks pass is the copy made, under the trimmed name.
                    String trimmed = configName.trim();
                    if (trimmed.isEmpty()) {
                        Dialogs.showMessageDialog(context, 0,
                        R.string.display_dlg_err_empty_name_title,
                        R.string.display_dlg_err_empty_name_desc);
                    } else if (configStore.nameExists(trimmed)) {
                        Dialogs.showMessageDialog(context, 0,
                        R.string.display_dlg_err_name_exists_title,
                        R.string.display_dlg_err_name_exists_desc);
                    } else {
                        configStore.copyConfig(configToCopy, trimmed);
                        // The list is rebuilt so the new copy appears.
                        refreshList();
                    }
                }
            });
        }

        @Override
        public void onDelete(DisplayCfgListAdapter.Item configItem) {
            Activity context = getActivity();
            final String configToDelete = configItem.getId();
            
            // Deletion and the refresh happen only in the confirm listener, which is passed
            // together with the yes and no labels.
            Dialogs.showConfirmDialog(context, 0,
            R.string.display_dlg_delete_title,
            R.string.display_dlg_delete_desc,
            R.string.display_cfg_yes,
            R.string.display_cfg_no,
            new Dialogs.ButtonListener() {
                @Override
                public void onClick() {
                    configStore.deleteConfig(configToDelete);
                    refreshList();
                }
            });
        }

        @Override
        public void onEdit(DisplayCfgListAdapter.Item configItem) {
            // Nothing is refreshed here, because onResume rebuilds the list when this screen comes
            // back.
            DisplayCfgEditActivity.start(getActivity(), getCfgType(), configItem.getId());
        }

        @Override
        public void onSelect(DisplayCfgListAdapter.Item configItem) {
            // The selection is stored for the current workout profile, then the list is rebuilt so
            // the selected mark moves.
            configStore.setSelectedConfig(getWorkoutProfile(), configItem.getId());
            refreshList();
        }

        @Override
        public void onRename(DisplayCfgListAdapter.Item configItem) {
            final Context context = getActivity();
            final String configToRename = configItem.getId();
            final String suggestedName = configStore.getConfigName(configToRename);
            
            Dialogs.showTextInputDialog(context, 0,
            R.string.display_dlg_rename_title,
            R.string.display_dlg_rename_desc,
            suggestedName,
            R.string.display_dlg_rename_hint,
            new Dialogs.TextInputCallback() {
                @Override
                public void onTextEntered(@NonNull String configName) {
                    // Same trim and checks as copy, so an empty or taken name shows an error and
                    // renameConfig is not called.
                    String trimmed = configName.trim();
                    if (trimmed.isEmpty()) {
                        Dialogs.showMessageDialog(context, 0,
                        R.string.display_dlg_err_empty_name_title,
                        R.string.display_dlg_err_empty_name_desc);
                    } else if (configStore.nameExists(trimmed)) {
                        Dialogs.showMessageDialog(context, 0,
                        R.string.display_dlg_err_name_exists_title,
                        R.string.display_dlg_err_name_exists_desc);
                    } else {
                        configStore.renameConfig(configToRename, trimmed);
                        refreshList();
                    }
                }
            });  
        }
        
    };
    
    private DisplayCfgType getCfgType() {
        return ((DisplayCfgListActivity) getActivity()).getCfgType();
    }
    
    private String getWorkoutProfile() {
        // Both getters read from the host's intent on every call.
        return ((DisplayCfgListActivity) getActivity()).getWorkoutProfile();
    }
    
    /**
     * Builds the new-configuration dialog in code. It has a name field prefilled with "New Config"
     * and fully selected, a Type label, and a row of two radio buttons, Empty and Default.
     */
    private void showNewConfigDialog() {
        final Context context = getActivity();
        
        final AlertDialog.Builder dialogBuilder = Dialogs.createDialogBuilder(
                context, 
                0, 
                context.getString(R.string.display_dlg_new_title));
        
        final EditText editText = new EditText(context);
        
        editText.setText("New Config");
        editText.setHint(context.getString(R.string.display_dlg_new_hint));
        editText.selectAll();
        editText.requestFocus();
        
        TextView defaultTypeView = Dialogs.createLabel(context, "Type");
        
        RadioGroup defaultTypeGroup = new RadioGroup(context);
        defaultTypeGroup.setOrientation(LinearLayout.HORIZONTAL);
        
        final RadioButton emptyButton = new RadioButton(context);
        emptyButton.setText("Empty");
        // A width of zero with weight 1 makes the two buttons split the row equally.
        emptyButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f));
        defaultTypeGroup.addView(emptyButton);

        RadioButton defaultButton = new RadioButton(context);
        defaultButton.setText("Default");
        defaultButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f));
        defaultTypeGroup.addView(defaultButton);

        // Empty starts checked, so emptyButton.isChecked() stays true unless Default is picked.
        defaultTypeGroup.check(emptyButton.getId());
        
        dialogBuilder.setView(Dialogs.createDialogView(context, Integer.valueOf(R.string.display_dlg_new_desc), new View[] {
            editText,
            defaultTypeView,
            defaultTypeGroup
        }));
        
        // Cancel has no listener, so it only closes the dialog.
        dialogBuilder.setNegativeButton(context.getString(R.string.display_cfg_cancel), null);
        
        dialogBuilder.setPositiveButton(context.getString(R.string.display_cfg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed and checked like the copy and rename names, so only a new, non-empty
                // name creates a configuration.
                String configName = editText.getText().toString().trim();
                
                if (configName.isEmpty()) {
                    Dialogs.showMessageDialog(context, 0,
                    R.string.display_dlg_err_empty_name_title,
                    R.string.display_dlg_err_empty_name_desc);
                } else if (configStore.nameExists(configName)) {
                    Dialogs.showMessageDialog(context, 0,
                    R.string.display_dlg_err_name_exists_title,
                    R.string.display_dlg_err_name_exists_desc);
                } else {
                    // The new configuration is made the profile's selection and saved, in that
                    // order, before the editor opens on its id.
                    DisplayConfiguration config = configStore.createConfig(configName, emptyButton.isChecked());
                    configStore.setSelectedConfig(getWorkoutProfile(), config.getId());
                    configStore.saveConfig(config);
                    DisplayCfgEditActivity.start(getActivity(), configStore.getType(), config.getId());
                }
            }
        });
        
        final AlertDialog alert = dialogBuilder.create();
        alert.show();
        // The soft keyboard is set to stay visible once the dialog is shown, so the name can be
        // typed straight away.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
