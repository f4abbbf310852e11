/*
 * Lists the saved device connection settings from ConnectionParamsStore and lets the user open
 * one, add one, or select several and forget them. The DeviceItem list is rebuilt from the store
 * on every resume, and each item's checked flag holds the selection state. Row views carry their
 * DeviceItem as a tag, so the modal multi-choice callbacks, clearSelection and removeSelected can
 * match on-screen rows to items. Forgetting removes entries from the store first, slides the
 * affected rows off screen, and then reloads the list when the animation ends.
 */
package com.ralrevio.fitness.ui.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ae;
import android.support.v7.app.ActionBar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevio.common.display.DisplayUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.ConfirmDialog;
import com.ralrevio.support.managers.ActivityListener;
import com.ralrevio.support.managers.ActivityListenerManager;
import com.ralrevio.support.managers.ConnectionParamsStore;
import com.ralrevio.support.view.ActivityTheme;
import com.ralrevio.support.view.Animators;
import com.ralrevio.support.view.StdSensorDetailView;

import java.util.Collection;

public class WFDeviceListActivity extends BaseActivity {
    private static final Logger2 logger = new Logger2("WFDeviceListActivity");

    /**
     * A single shared listener, registered with ActivityListenerManager in onStart and
     * unregistered in onStop, so it is present only while the activity is started; it reports a
     * null id and a fixed name.
     */
    @NonNull
    public final static ActivityListener activityListener = new ActivityListener() {
        @Nullable
        @Override
        public Long getId() {
            return null;
        }

        @Override
        public String toString() {
            return "WFDeviceListActivity";
        }
    };

    /**
     * Pairs one stored params set with its selection flag. A new item starts unchecked, so every
     * refreshItems call drops any earlier selection.
     */
    private static class DeviceItem {

        @NonNull
        final ConnectionParamsSet paramsSet;

        boolean checked;

        DeviceItem(@NonNull ConnectionParamsSet paramsSet) {
            this.paramsSet = paramsSet;
        }
    }

    private final DeviceAdapter adapter = new DeviceAdapter();

    private ListView listView;

    /**
     * Rebuilt by refreshItems in store order; adapter positions and ListView positions index
     * straight into it.
     */
    @NonNull
    private final Array<DeviceItem> items = new Array<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_devices_activity, menu);
        return true;
    }

    /**
     * The three handled ids return true to consume the event, and any other id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.sda_add:
                logger.d("onOptionsItemSelected sda_add");
                WFDeviceDiscoveryActivity.start(WFDeviceListActivity.this);
                return true;
            case R.id.sda_shop:
                logger.d("onOptionsItemSelected sda_shop");
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devices.example/devices.html"));
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "Failed to launch browser", Toast.LENGTH_SHORT).show();
                    logger.e("onShop Failed to launch browser");
                    ex.printStackTrace();
                }
                return true;
            case android.R.id.home:
                ae.a(WFDeviceListActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Logger2 getLogger() {
        return logger;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTheme.apply(this);
        setContentView(R.layout.saved_devices_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.c(true);

        listView = (ListView) findViewById(R.id.sda_listview);
        assert listView != null;

        listView.setAdapter(adapter);
        // A plain tap opens the detail screen for that row's params set; the position can index
        // items directly because the adapter shows items in order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceItem deviceItem = items.get(position);
                assert deviceItem != null;

                WFDeviceDetailActivity.launch(WFDeviceListActivity.this,
                        deviceItem.paramsSet,
                        0);
            }
        });

        // In this mode a long press starts an action mode, and each check change is reported to
        // onItemCheckedStateChanged below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                logger.v("onCreateActionMode");
                getMenuInflater().inflate(R.menu.saved_devices_activity_multiselect, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                logger.v("onPrepareActionMode");
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            // This runs however the action mode ends (confirm, cancel or back), so the flags are
            // always cleared afterwards.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                logger.v("onDestroyActionMode");
                clearSelection();
            }

            @Override
            public boolean onActionItemClicked(@NonNull final ActionMode mode, @NonNull MenuItem item) {
                logger.v("onActionItemClicked");
                switch (item.getItemId()) {
                    case R.id.sda_forget:
                        logger.d("onOptionsItemSelected saved_devices_multiselect_forget");

                        // The selection is read once here, so the dialog's count matches what is
                        // on screen when the dialog opens.
                        final Array<DeviceItem> deviceItems = getSelectedItems();

                        if (deviceItems.hasElements()) {
                            ConfirmDialog.show(WFDeviceListActivity.this, deviceItems.size(),
                                    new ConfirmDialog.Listener() {
                                        @Override
                                        public void onConfirmed() {
                                            // removeSelected must run before mode.finish(),
                                            // because finishing ends in clearSelection, which
                                            // resets the checked flags that removeSelected reads.
                                            removeSelected();
                                            mode.finish();
                                        }

                                        @Override
                                        public void onCancelled() {
                                            mode.finish();
                                        }
                                    });
                        } else {
                            logger.e("unexpected empty list");
                            mode.finish();
                        }
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                logger.v("onItemCheckedStateChanged", position, checked);
                DeviceItem deviceItem = items.get(position);
                assert deviceItem != null;
                deviceItem.checked = checked;

                int count = listView.getChildCount();
                for (int j = 0; j < count; j++) {
                    StdSensorDetailView sensorView = (StdSensorDetailView) listView.getChildAt(j);
                    assert sensorView != null;

                    DeviceItem tag = (DeviceItem) sensorView.getTag();
                    if (items.indexOf(tag) == position)
                        sensorView.setChecked(checked, true);
                }
            }
        });
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        logger.d("onResume");
        super.onResume();
        refreshItems();
    }

    @Override
    protected void onStart() {
        logger.d("onStart");
        super.onStart();
        ActivityListenerManager.getInstance().register(activityListener);
    }

    @Override
    protected void onStop() {
        logger.d("onStop");
        super.onStop();
        ActivityListenerManager.getInstance().unregister(activityListener);
    }

    /**
     * The first loop unticks, with animation, only the rows that are visible and checked. The
     * second loop resets every item, including ones with no view, so the next binding shows them
     * unchecked.
     */
    private void clearSelection() {
        assert listView != null;
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            StdSensorDetailView sensorView = (StdSensorDetailView) listView.getChildAt(i);
            assert sensorView != null;

            DeviceItem deviceItem = (DeviceItem) sensorView.getTag();
            if (deviceItem != null && deviceItem.checked) {
                deviceItem.checked = false;
                sensorView.setChecked(false, true);
            }
        }
        for (DeviceItem deviceItem : items) {
            deviceItem.checked = false;
        }
    }

    /**
     * The store entries are removed before any animation, so the refresh at the end no longer
     * finds them even if the animation is cut short.
     */
    private void removeSelected() {
        for (DeviceItem deviceItem : getSelectedItems()) {
            ConnectionParamsStore.getInstance().remove(deviceItem.paramsSet);
        }

        Array<Animator> animators = new Array<>();

        float width = DisplayUtil.getScreenWidth(this);
        assert listView != null;
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = listView.getChildAt(i);
            assert child != null;
            DeviceItem deviceItem = (DeviceItem) child.getTag();
            // Each visible selected row slides from x 0 to the full screen width over 200 ms.
            // Selected rows that are off screen get no animator and simply disappear when the list
            // reloads.
            if (deviceItem != null && deviceItem.checked) {
                ObjectAnimator transAnim = ObjectAnimator.ofFloat(child, View.TRANSLATION_X.getName(), 0, width);
                assert transAnim != null;
                transAnim.setInterpolator(new AccelerateInterpolator());
                transAnim.setDuration(200);
                animators.add(transAnim);
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animators.ListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshItems();
            }
        });

        ObjectAnimator[] objectAnimators = new ObjectAnimator[animators.size()];
        // The slides play one after another rather than together, so three visible selected rows
        // take about 600 ms before the list reloads.
        animatorSet.playSequentially(animators.toArray(objectAnimators));
        animatorSet.start();
    }

    /**
     * Returns a new Array of checked items in list order, which is empty when nothing is selected;
     * the stored items themselves are never changed here.
     */
    @NonNull
    private Array<DeviceItem> getSelectedItems() {
        Array<DeviceItem> items = new Array<>();
        for (DeviceItem item : this.items) {
            if (item.checked)
                items.add(item);
        }
        return items;
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            DeviceItem rootMenu = items.get(position);
            assert rootMenu != null;
            return rootMenu;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are reused. Their translation is reset because a row that removeSelected
         * slid by the screen width would otherwise stay off screen when it is shown again.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DeviceItem item = items.get(position);
            assert item != null;

            StdSensorDetailView sensorView;
            if (convertView != null) {
                sensorView = (StdSensorDetailView) convertView;
            } else {
                sensorView = new StdSensorDetailView(WFDeviceListActivity.this);
            }
            sensorView.setTranslationX(0); // Reset position of view
            sensorView.setConnectionParamsSet(item.paramsSet);

            // The stored state is applied without animation, and this is skipped while the view
            // reports it is animating, so rebinding does not overwrite a check change in progress.
            if (!sensorView.isAnimating())
                sensorView.setChecked(item.checked, false);

            View view = sensorView.findViewById(R.id.sdv_layout_icons);
            assert view != null;

            // Tapping the icon area toggles the row through the ListView rather than the flag
            // directly, so modal selection starts and onItemCheckedStateChanged keeps the flag and
            // the view in step.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    assert listView != null;
                    listView.setItemChecked(position, !item.checked);
                }
            });

            // The tag is how the other methods here match a visible row back to its DeviceItem.
            sensorView.setTag(item);

            return sensorView;
        }

    }

    /**
     * Discards the current items and their checked flags, and rebuilds them from the store's
     * paired sets.
     */
    private void refreshItems() {
        items.clear();

        Collection<ConnectionParamsSet> pairedCpSets = ConnectionParamsStore.getInstance().getPairedConnectionParamsSets(false);
        logger.d("refreshItems", pairedCpSets.size(), "pairedCpSets");

        for (ConnectionParamsSet paramsSet : pairedCpSets) {
            items.add(new DeviceItem(paramsSet));
        }

        View empty = findViewById(R.id.sda_empty);
        assert empty != null;

        View listview = findViewById(R.id.sda_listview);
        assert listview != null;

        // With no items, the empty view is shown and the list is hidden but still takes up its
        // layout space, since INVISIBLE is used rather than GONE.
        if (items.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
        }
        else {
            empty.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);
        }
        // This is called last, so the adapter redraws from the rebuilt list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Launches this screen from any activity with an explicit intent that carries no extras.
     */
    public static void start(@NonNull Activity from) {
        final Intent intent = new Intent(from, WFDeviceListActivity.class);
        from.startActivity(intent);
    }
}
