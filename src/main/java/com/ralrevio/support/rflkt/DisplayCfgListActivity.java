/*
 * Hosts the configuration list for one display type and workout profile, both carried in intent
 * extras written by start. Fragments read these back through getCfgType and getWorkoutProfile, and
 * the up/home item just finishes the activity.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevio.support.R;
import com.ralrevio.support.format.ValueFormatter;
import com.ralrevio.support.view.ActionBarHelper;
import com.ralrevio.support.view.ThemeHelper;

public class DisplayCfgListActivity extends Activity {
    
    public DisplayCfgType getCfgType() {
        // The extra is the constant's name as written by start. A missing or unknown name makes
        // valueOf throw.
        return Enum.valueOf(DisplayCfgType.class, getIntent().getStringExtra("DisplayCfgType"));
    }
    
    public String getWorkoutProfile() {
        // Returns null when the extra was not set.
        return getIntent().getStringExtra("workoutProfile"); 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ThemeHelper.apply(this);
        
        setContentView(R.layout.display_cfg_list_activity);

        ActionBarHelper.setHomeAsUpEnabled(this, true);
        
        setTitle(ValueFormatter.formatDisplayCfgType(this, getCfgType()) + " Configurations");
    }
    
    /**
     * Launch DisplayCfgListActivity activity for the given type and workout profile.
     */
    public static void start(Activity activity, DisplayCfgType type, String workoutProfile) {
        Intent intent = new Intent(activity, DisplayCfgListActivity.class);
        // Stores name(), which is the form getCfgType parses back.
        intent.putExtra("DisplayCfgType", type.name());
        intent.putExtra("workoutProfile", workoutProfile);
        activity.startActivity(intent);
    }
}
