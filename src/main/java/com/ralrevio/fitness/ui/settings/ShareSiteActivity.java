/*
 * Lists the export destinations stored in the database as SiteItem rows that back a SiteAdapter.
 * It lets the user add a site type or disconnect several sites at once. The list is first filled
 * once the sensor manager service is ready. Each refresh invalidates the options menu, so the
 * "new" submenu is rebuilt to offer only available site types that are not already listed.
 * Selection state lives in each SiteItem's selected flag, which the multi-choice listener,
 * clearSelection and removeSelectedSites share.
 */
package com.ralrevio.fitness.ui.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrevio.common.collections.ItemList;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetworkUtils;
import com.ralrevio.common.ui.ScreenUtils;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.exports.BasicAuthShareSite;
import com.ralrevio.fitness.exports.ExportDestination;
import com.ralrevio.fitness.exports.ExportSiteType;
import com.ralrevio.fitness.exports.ExternalLoginSite;
import com.ralrevio.fitness.app.DatabaseManager;
import com.ralrevio.fitness.sensor.management.SensorManagerService;
import com.ralrevio.fitness.ui.BaseActivity;

public class ShareSiteActivity extends BaseActivity {

	static final Logger logger = new Logger("ShareSiteActivity");

	/**
	 * Rows for the list, rebuilt by refreshSiteList; the adapter, the menu and the selection
	 * methods all read this list.
	 */
	final ItemList<SiteItem> siteItems = new ItemList<SiteItem>();

	private SiteAdapter adapter;

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_site_activity, menu);

		MenuItem newItem = menu.findItem(R.id.ssa_new);

		// Returning false when the menu item or its submenu is missing keeps the options menu from
		// showing.
		if (newItem == null)
			return false;

		SubMenu subMenu = newItem.getSubMenu();

		if (subMenu == null)
			return false;

		// The submenu is cleared and rebuilt on every call, so entries never pile up across
		// refreshes.
		subMenu.clear();

		for (ExportSiteType siteType : ExportSiteType.values()) {

			// A site type is offered only if it is available and no listed destination already has
			// it; once a STRAVA destination is listed, STRAVA drops out of the submenu.
			if (siteType.isAvailable()) {

				boolean existingSite = false;
				for (SiteItem siteItem : siteItems) {
					if (siteItem.destination.getSiteType() == siteType) {
						existingSite = true;
						break;
					}
				}

				if (!existingSite) {
					MenuItem item = subMenu.add(siteType.getLabel());
					item.setIcon(siteType.getIcon());
					item.setOnMenuItemClickListener(new ExportSiteMenuListener(this, siteType));
				}
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.share_site_activity);

		listView = (ListView) this.findViewById(R.id.ssa_list);

		adapter = new SiteAdapter(this, this);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new SiteItemClickListener(this));

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		listView.setMultiChoiceModeListener(new SiteMultiChoiceListener(this));

	}

	@Override
	protected void onSensorManagerReady(SensorManagerService sensorManager) {
		logger.info("onSensorManagerConnected");

		refreshSiteList();
	}

	/**
	 * Returns with no change while the database is closed. Otherwise every stored destination
	 * becomes a SiteItem, and the empty view replaces the list when there are none.
	 * invalidateOptionsMenu then makes the submenu match the new list.
	 */
	final void refreshSiteList() {

		if (!DatabaseManager.isOpen())
			return;

		siteItems.clear();

		for (ExportDestination destination : DatabaseManager.getInstance().getExportDestinations()) {
			siteItems.add(new SiteItem(this, destination));
		}

		if (siteItems.isEmpty()) {
			findViewById(R.id.ssa_list).setVisibility(View.GONE);
			findViewById(R.id.ssa_empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ssa_list).setVisibility(View.VISIBLE);
			findViewById(R.id.ssa_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

		invalidateOptionsMenu();
	}

	private void checkAuthorizeSite(ExportDestination site) {

		if (site.isAuthorized()) {

			logger.verbose("checkAuthorizeSite", site, "already authorized");

		} else if (!NetworkUtils.isConnected(this)) {

			logger.error("checkAuthorizeSite", site, "no network");
			Toast.makeText(this, "Unable to contact share site. Check data connection.", Toast.LENGTH_LONG).show();

		} else {
			// OAuth sites go to OAuthLoginActivity and basic-auth sites go to
			// BasicAuthLoginActivity; a type in neither group is left unauthorized with no
			// message.
			switch (site.getSiteType()) {
				case STRAVA:
				case NIKEFUEL:
				case RUNKEEPER:
				case MAPMYFITNESS2:
				case MYFITNESSPAL: {
					logger.info("checkAuthorizeSite", site, "OAuthLoginActivity");
					OAuthLoginActivity.launch(this, site);
				}
					break;
				case MAPMYFITNESS:
				case GARMINCONNECT:
				case TRAININGPEAKS:
				case NIKEPLUS:
				case MAGELLANACTIVE: {
					logger.info("checkAuthorizeSite", site, "BasicAuthLoginActivity");
					BasicAuthLoginActivity.launch(this, site);
				}
					break;
			}
		}
	}

	/**
	 * Visible rows are handled first, while their selected flag still decides which icons animate
	 * back. The second loop clears items whose rows are off screen.
	 */
	final void clearSelection() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View siteRow = listView.getChildAt(i);
			SiteItem siteItem = (SiteItem) siteRow.getTag();
			if (siteItem != null && siteItem.selected) {
				siteItem.selected = false;
				ImageView imageView = (ImageView) siteRow.findViewById(R.id.list_item_image);
				animateRotate(imageView, siteItem.getIconRes());
			}
		}

		for (SiteItem siteItem : siteItems) {
			siteItem.selected = false;
		}
	}

	final void removeSelectedSites() {

		ItemList<SiteItem> selectedItems = getSelectedItems();

		// Each selected destination is disconnected and written back to the database before any
		// animation starts.
		for (SiteItem selected : selectedItems) {
			selected.destination.disconnect();
			DatabaseManager.getInstance().update(selected.destination);
		}

		ItemList<ObjectAnimator> animatorAdd = new ItemList<ObjectAnimator>();

		float screenWidth = ScreenUtils.getScreenWidth(this);

		// Only visible selected rows slide right by the screen width, 200 ms each, played one
		// after another, so three rows take 600 ms. RemoveSitesAnimatorListener is attached to the
		// whole set.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View siteRow = listView.getChildAt(i);
			SiteItem siteItem = (SiteItem) siteRow.getTag();
			if (siteItem != null && siteItem.selected) {

				ObjectAnimator animatorX = ObjectAnimator
						.ofFloat(siteRow, View.TRANSLATION_X.getName(), 0, screenWidth);
				animatorX.setInterpolator(new AccelerateInterpolator());
				animatorX.setDuration(200);

				animatorAdd.add(animatorX);
			}
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new RemoveSitesAnimatorListener(this));

		ObjectAnimator[] animators = new ObjectAnimator[animatorAdd.size()];
		animatorAdd.toArray(animators);
		animatorSet.playSequentially(animators);
		animatorSet.start();
	}

	final ItemList<SiteItem> getSelectedItems() {
		ItemList<SiteItem> selectedItems = new ItemList<SiteItem>();
		for (SiteItem siteItem : siteItems) {
			if (siteItem.selected) {
				selectedItems.add(siteItem);
			}
		}
		return selectedItems;
	}

	public static void launch(Activity activity) {
		logger.info("launch");
		final Intent intent = new Intent(activity, ShareSiteActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Shrinks the icon's width from full to zero over 100 ms; RotateAnimatorListener receives the
	 * view and the image resource for the next step.
	 */
	static void animateRotate(final ImageView imageView, int imageRes) {
		logger.info("animateRotate");
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
		animatorX.setDuration(100);
		animatorX.addListener(new RotateAnimatorListener(imageView, imageRes));
		imageView.setTag(new Object());
		animatorX.start();
	}

	static ExportDestination createSite(ExportSiteType siteType) {

		// Maps each site type to BasicAuthShareSite or ExternalLoginSite; a type not listed in the
		// switch reaches the AssertionError.
		switch (siteType) {
			case MAPMYFITNESS: {
				return new BasicAuthShareSite(siteType);
			}
			case MYFITNESSPAL: {
				return new ExternalLoginSite(siteType);
			}
			case STRAVA: {
				return new ExternalLoginSite(siteType);
			}
			case NIKEFUEL: {
				return new ExternalLoginSite(siteType);
			}
			case GARMINCONNECT: {
				return new BasicAuthShareSite(siteType);
			}
			case RUNKEEPER: {
				return new ExternalLoginSite(siteType);
			}
			case MAPMYFITNESS2: {
				return new ExternalLoginSite(siteType);
			}
			case TRAININGPEAKS: {
				return new BasicAuthShareSite(siteType);
			}
			case NIKEPLUS: {
				return new ExternalLoginSite(siteType);
			}
			case MAGELLANACTIVE: {
				return new ExternalLoginSite(siteType);
			}
		}

		throw new AssertionError(siteType.name());
	}

}
