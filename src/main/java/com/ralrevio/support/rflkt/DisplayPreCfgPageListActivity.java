package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevio.support.R;
import com.ralrevio.support.view.ActionBarHelper;
import com.ralrevio.support.view.ThemeHelper;

/**
 * Hosts DisplayPreCfgPageListFragment, which lists the pre-configured pages of one display type
 * and returns the chosen one as this activity's result.
 */
public class DisplayPreCfgPageListActivity extends Activity {

    /**
     * Throws when the "DisplayCfgType" extra is missing or is not a constant name.
     */
    public DisplayCfgType getConfigType() {
        return Enum.valueOf(DisplayCfgType.class, getIntent().getStringExtra("DisplayCfgType"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.display_pre_cfg_page_list_activity);
        ActionBarHelper.setHomeAsUpEnabled(this, true);
    }
}
