/*
 * Lists the saved sensor devices and lets the user select several and delete them. The devices
 * list holds one SavedDeviceInfo per stored Device. refreshDevices rebuilds it whenever the
 * activity resumes or the sensor service binds, and the adapter and the list's click and multi
 * choice listeners all work from this activity's state. Deletion removes the selected devices from
 * storage first, then slides the matching visible rows off screen one after another; a listener on
 * the animation set takes over when the slides finish. The menu also opens a shop page in a
 * browser and starts pairing of a new device.
 */
package com.ralrevio.fitness.ui.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevio.common.datatypes.Array;
import com.ralrevio.common.display.DisplayUtils;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.SensorProduct;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.data.devices.Device;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.widget.SensorDetailView;

/**
 * The {@link SavedDevicesActivity} allows the user to view and delete saved devices
 */
public class SavedDevicesActivity extends BaseActivity {

 static final Logger logger = new Logger("SavedDevicesActivity");

 ListView listView;

 private final SavedDevicesAdapter adapter = new SavedDevicesAdapter(this);

 /**
  * Backing data for the adapter; each entry carries its own selected flag, which is the selection
  * state the other methods read.
  */
 final Array<SavedDeviceInfo> devices = new Array<SavedDeviceInfo>();

 final void clearSelection() {
  // Visible rows are cleared first with an animated icon change; then every entry, including those
  // scrolled off screen, is reset.
  for (int i = 0; i < listView.getChildCount(); i++) {
   SensorDetailView row = (SensorDetailView) listView.getChildAt(i);
   SavedDeviceInfo device = (SavedDeviceInfo) row.getTag();
   if (device != null) {
    if (device.selected) {
     device.selected = false;
     row.setIconSelected(device.selected, true);
    }
   }
  }
  for (SavedDeviceInfo device : devices) {
   device.selected = false;
  }
 }

 final void removeSelected() {
  Array<SavedDeviceInfo> selectedDevices = getSelectedDevices();
  for (SavedDeviceInfo device : selectedDevices) {
   // Storage removal happens before any animation starts, so the devices are gone whether or not
   // the slides complete.
   Device.remove(device.connectionParams);
  }

  Array<ObjectAnimator> animations = new Array<ObjectAnimator>();
  // Each row slides a full screen width to the right, so it ends fully off screen.
  float slideDistance = DisplayUtils.getWidthPixels(this);

  // Animate the currently-selected rows, slide horizontal left to right
  for (int i = 0; i < listView.getChildCount(); i++) {
   View row = listView.getChildAt(i);
   // Only rows currently laid out are checked; selected devices scrolled out of view are removed
   // from storage but get no animation.
   SavedDeviceInfo device = (SavedDeviceInfo) row.getTag();
   if (device != null) {
    if (device.selected) {
     ObjectAnimator slideIn = ObjectAnimator.ofFloat(row, View.TRANSLATION_X.getName(), 0f, slideDistance);
     slideIn.setInterpolator(new AccelerateInterpolator());
     slideIn.setDuration(200L);
     animations.add(slideIn);
    }
   }
  }

  // Perform the animations sequentially, one by one.
  final AnimatorSet animatorSet = new AnimatorSet();
  animatorSet.addListener(new RemoveAnimatorListener(this));

  ObjectAnimator[] animationList = new ObjectAnimator[animations.size()];
  animations.toArray(animationList);
  // Each slide lasts 200 ms, so three selected rows take about 600 ms in total.
  animatorSet.playSequentially(animationList);
  animatorSet.start();
 }

 final Array<SavedDeviceInfo> getSelectedDevices() {
  Array<SavedDeviceInfo> selectedDevices = new Array<SavedDeviceInfo>();
  for (SavedDeviceInfo device : this.devices) {
   if (device.selected) {
    selectedDevices.add(device);
   }
  }
  return selectedDevices;
 }

 final void refreshDevices() {

  // Rebuilding drops the old entries, so any selection flags they held are lost.
  devices.clear();

  for (Device device : Device.getAll()) {
   SensorProduct connectionParams = device.getConnectionParams();
   SavedDeviceInfo deviceViewInfo = new SavedDeviceInfo(connectionParams);
   devices.add(deviceViewInfo);
  }

  View emptyView = findViewById(R.id.sda_empty);
  // This local view shadows the listView field; both come from the same id.
  View listView = findViewById(R.id.sda_listview);
  // Exactly one of the empty placeholder and the list is visible.
  if (devices.isEmpty()) {
   emptyView.setVisibility(View.VISIBLE);
   listView.setVisibility(View.INVISIBLE);
  } else {
   emptyView.setVisibility(View.INVISIBLE);
   listView.setVisibility(View.VISIBLE);
  }
  adapter.notifyDataSetChanged();
 }

 @Override
 protected Logger getLogger() {
  return logger;
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.saved_devices_activity);
  getActionBar().setDisplayHomeAsUpEnabled(true);

  listView = (ListView) findViewById(R.id.sda_listview);
  listView.setAdapter(adapter);
  listView.setOnItemClickListener(new DeviceItemClickListener(this));
  listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
  listView.setMultiChoiceModeListener(new DeviceMultiChoiceListener(this));
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  MenuInflater inflater = getMenuInflater();
  inflater.inflate(R.menu.saved_devices_activity, menu);
  return true;
 }

 @Override
 protected void onResume() {
  super.onResume();
  // Reloads devices that may have changed while another screen, such as pairing, was in front.
  refreshDevices();
 }

 @Override
 protected void onSensorServiceBound(SensorManagerService sensorService) {
  super.onSensorServiceBound(sensorService);
  // Refreshes again once the sensor service is bound.
  refreshDevices();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean rv = true;

  switch (item.getItemId()) {
   case android.R.id.home:
    NavUtils.navigateUpFromSameTask(this);
    break;

   case R.id.sda_shop: {
    logger.d("onOptionsItemSelected sda_shop");
    try {
     // A missing browser is caught and reported with a toast instead of ending the activity.
     Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/devices.html"));
     startActivity(browse);
    } catch (ActivityNotFoundException e) {
     Toast.makeText(this, "Failed to launch browser", Toast.LENGTH_SHORT).show();
     logger.e("onShop Failed to launch browser");
     e.printStackTrace();
    }

    break;
   }

   case R.id.sda_add: {
    logger.d("onOptionsItemSelected sda_add");
    DeviceDiscoveryActivity.launchPairMode(this);
    break;
   }

   default:
    rv = super.onOptionsItemSelected(item);
    break;
  }

  return rv;
 }

 public static void launch(Activity activity) {
  Intent intent = new Intent(activity, SavedDevicesActivity.class);
  activity.startActivity(intent);
 }
}
