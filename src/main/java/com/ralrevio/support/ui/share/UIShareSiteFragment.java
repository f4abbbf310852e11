/*
 * Shows a list headed by a header row, followed by one row per share site type, each of which the
 * user can log into or out of. rebuildItems fills the items list from the fragment arguments and
 * the share site types, and the recycler callbacks read that list by position. Clicking a row's
 * log-in action starts the login activity that matches the site's auth type. Log out asks for
 * confirmation before deauthorizing the site. The list is rebuilt on each resume, and while the
 * fragment is started it is also rebuilt whenever the share site data store reports an auth
 * change.
 */
package com.ralrevio.support.ui.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.support.analytics.EventTracker;
import com.ralrevio.support.managers.BaseRecyclerFragment;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteAuthType;
import com.ralrevio.support.share.ShareSiteBasicAuthLoginActivity;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteGoogleFitLoginActivity;
import com.ralrevio.support.share.ShareSiteOAuthLoginActivity;
import com.ralrevio.support.share.ShareSiteTwitterLoginActivity;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.StdRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays a list of sites and their associated actions (LOG IN / LOG OUT).
 *
 * Clients can have this same fragment used with differing behaviour and content by just changing the {@link UIShareSiteFragmentMode}.
 */
public class UIShareSiteFragment extends BaseRecyclerFragment {

    /**
     * Stored in the arguments under "mode"; rebuildItems uses it to pick which site types get a
     * row.
     */
    public enum UIShareSiteFragmentMode {
        ALL,
        ROUTES_ONLY,
        PLANS_ONLY,
    }

    @NonNull
    private static final Logger2 LOG = new Logger2("ShareSiteFragment");

    /**
     * The activity will be notified when this fab in clicked.
     * <p>
     * This typically means that the activity has shown this fragment during first run.
     */
    public interface HostCallback {

        /**
         * The host was notified that the fab was clicked.
         */
        void onHostAction();
    }

    /**
     * Row model whose viewType is returned from getItemViewType and then checked in
     * onCreateViewHolder: 1 is the header and 2 is a site row.
     */
    private class ListItem {
        final int viewType;

        ListItem(int viewType) {
            this.viewType = viewType;
        }
    }

    private class HeaderItem extends ListItem {
        HeaderItem() {
            super(1);
        }
    }

    /**
     * Site row; the ShareSite itself is looked up from this type each time the row is bound, so
     * the row shows the site's state at bind time.
     */
    private class ShareSiteItem extends ListItem {
        @NonNull
        final ShareSiteType siteType;

        ShareSiteItem(@NonNull ShareSiteType siteType) {
            super(2);
            this.siteType = siteType;
        }
    }

    /**
     * Rebuilt from scratch by rebuildItems, with the header always at index 0. It stays empty
     * until the first onResume, so the list shows nothing before then.
     */
    @NonNull
    private final List<ListItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NonNull
    public StdRecyclerView.StdViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 gets a ShareSiteView, so a site row is created for type 2.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            assert inflater != null;

            View v = inflater.inflate(R.layout.ui_share_site_fragment_header, parent, false);
            assert v != null;

            return new StdRecyclerView.StdViewHolder(v, null);
        } else {
            ShareSiteView v = new ShareSiteView(context);
            return new StdRecyclerView.StdViewHolder(v, null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StdRecyclerView.StdViewHolder vh, int position) {
        final Activity activity = getActivityOrNull();
        if (activity == null) {
            return;
        }

        // The position check works only because rebuildItems always puts the header first; every
        // other position is cast to ShareSiteItem.
        if (position == 0)
            return; // header has no content

        final ShareSiteItem shareSiteItem = (ShareSiteItem) items.get(position);
        assert shareSiteItem != null;

        final ShareSite site = shareSiteItem.siteType.getShareSite(activity);

        final ShareSiteView shareSiteView = (ShareSiteView) vh.getView();
        shareSiteView.populate(site);

        // The listener is set again on every bind because recycled views may have last shown a
        // different site. It captures this bind's site.
        shareSiteView.setOnClickListener(new ShareSiteView.ActionListener() {
            @Override
            public void onLogin() {
                loginToSite(site);
            }

            @Override
            public void onLogout() {
                logoutFromSite(site);
            }
        });
    }

    @Override
    public void onResume() {
        LOG.d("onResume");
        super.onResume();
        // Rebuilding here picks up auth changes made while a login activity had the screen.
        rebuildItems();
    }

    @Override
    public void onStart() {
        LOG.d("onStart");
        super.onStart();

        // The listener is started here and stopped in onStop, so auth changes rebuild the list
        // only while the fragment is started.
        dataStoreListener.start(getNonNullContext());
    }

    @Override
    public void onStop() {
        LOG.d("onStop");
        super.onStop();

        dataStoreListener.stop();
    }

    @Override
    protected int getIcon() {
        // On first launch the fab shows a forward arrow, and onFabClick hands control to the host.
        if (isFirstLaunch()) {
            return R.drawable.ic_arrow_forward_white_48dp;
        } else {
            return super.getIcon();
        }
    }

    @Override
    protected void onFabClick() {
        getHostCallback().onHostAction();
    }

    @NonNull
    private HostCallback getHostCallback() {
        Activity a = getActivityOrNull();
        // If the activity is missing or does not implement HostCallback, the error is logged and a
        // no-op callback is returned, so a fab click does nothing.
        if (a instanceof HostCallback) {
            return (HostCallback) a;
        } else {
            LOG.e("getParent no parent");
            return new HostCallback() {
                @Override
                public void onHostAction() {
                }
            };
        }
    }

    private boolean isFirstLaunch() {
        // Written by newInstance; if the argument is absent it counts as not a first launch.
        return getNonNullArguments().getBoolean("isFirstLaunch", false);
    }

    /**
     * The user has clicked on a share site list item while it's not yet authorized.
     */
    private void loginToSite(@NonNull ShareSite site) {
        final Activity activity = getActivityOrNull();
        if (activity == null) {
            LOG.e("onShareSiteItemClicked no activity");
            return;
        }

        final ShareSiteType type = site.getType();
        LOG.d("onShareSiteItemClicked while not yet authorized");

        final ShareSiteAuthType authType = type.getAuthType();
        // Every login activity is launched with request code 1234. An auth type with no case
        // launches nothing, yet the log-in attempt below is still tracked.
        switch (authType) {
            case OAUTH:
                ShareSiteOAuthLoginActivity.launch(activity, type, 1234);
                break;
            case USERNAME_PASSWORD:
            case USERNAME_PASSWORD_ACCESSTOKEN:
                ShareSiteBasicAuthLoginActivity.launch(activity, type, 1234);
                break;
            case TWITTER:
                ShareSiteTwitterLoginActivity.launch(activity, 1234);
                break;
            case GOOGLEFIT:
                ShareSiteGoogleFitLoginActivity.launch(activity, 1234);
                break;
            default:
                break;
        }

        String actionDetail = type.getDisplayName(activity);
        logAuthEvent(actionDetail, "Log In Attempt");
    }

    /**
     * The user has clicked on a share site list item while it's already authorized.
     */
    private void logoutFromSite(@NonNull ShareSite site) {
        final Activity activity = getActivityOrNull();
        if (activity == null) {
            LOG.e("onShareSiteItemClicked no activity");
            return;
        }

        final ShareSiteType type = site.getType();
        LOG.d("onShareSiteItemClicked while authorized");

        // Confirming only deauthorizes the site and logs the event; this handler does not rebuild
        // the list itself. Cancelling or dismissing the dialog rebuilds the list from the current
        // state.
        showRemoveAuthDialog(activity, site, new Dialogs.ButtonListener() {
            @Override
            protected void onConfirm() {
                LOG.d("onConfirmation");
                site.deauthorize();
                String actionDetail = type.getDisplayName(getNonNullContext());
                logAuthEvent(actionDetail, "Log Out");
            }

            @Override
            protected void onNegative() {
                LOG.d("onNegative");
                rebuildItems();
            }

            @Override
            protected void onDismiss() {
                LOG.d("onDismiss");
                rebuildItems();
            }
        });
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected int getDividerResId() {
        return R.drawable.uiitem_divider;
    }

    @Override
    protected int getItemViewType(int position) {
        final ListItem item = items.get(position);
        assert item != null;
        return item.viewType;
    }

    @Override
    protected int getHeaderCount() {
        // The inherited header count is used only on first launch; otherwise it is zero.
        return isFirstLaunch() ? super.getHeaderCount() : 0;
    }

    private void rebuildItems() {
        items.clear();

        items.add(new HeaderItem());

        // Example: mode ROUTES_ONLY with four non-hidden types, two of which support routes, gives
        // items of header plus two rows, so getItemCount returns 3.
        UIShareSiteFragmentMode siteMode = (UIShareSiteFragmentMode) getNonNullArguments().getSerializable("mode");

        // A missing mode argument is reported as an error, and the list then falls back to ALL
        // instead of failing.
        if (siteMode == null) {
            com.ralrevio.support.analytics.ErrorReporter.reportError();
            siteMode = UIShareSiteFragmentMode.ALL;
        }

        for (ShareSiteType siteType : ShareSiteType.getAll()) {
            // Hidden types are skipped in every mode, before the mode's own filter runs.
            if (siteType.isHidden())
                continue;

            switch (siteMode) {

                case ROUTES_ONLY:
                    if (siteType.supportsRoutes())
                        items.add(new ShareSiteItem(siteType));

                    break;
                case PLANS_ONLY:
                    if (siteType.supportsPlans())
                        items.add(new ShareSiteItem(siteType));

                    break;

                case ALL:
                    // ALL mode uses its own visibility flag, so a type listed under routes or
                    // plans may still be left out here.
                    if (siteType.isVisibleInAllMode())
                        items.add(new ShareSiteItem(siteType));

                    break;

            }
        }

        // Runs after the list has been fully rebuilt, so the adapter sees a consistent item list.
        notifyDataSetChanged();
    }

    public static void showRemoveAuthDialog(
            @NonNull Context context,
            @NonNull ShareSite site,
            @NonNull Dialogs.ButtonListener listener) {

        // The localized title is a format string, and the site's display name is filled in as its
        // argument.
        final String title = context.getString(R.string.Remove_authentication_for_var);
        final String format = String.format(title, site.getType().getDisplayName(context));
        Dialogs.show(context, 0, R.string.Remove_Authentication, format, listener);
    }

    public static void logAuthEvent(@NonNull String actionDetail, @NonNull String actionValue) {
        // Every auth event goes under the "Authentication" category, with the site's display name
        // as the detail and the action as the value.
        EventTracker.trackEvent("Authentication", actionDetail, actionValue);
    }

    /**
     * Created along with the fragment and reused across start and stop cycles. Any auth change
     * rebuilds the whole list, whatever type changed.
     */
    private final ShareSiteDataStore.AuthListener dataStoreListener = new ShareSiteDataStore.AuthListener() {
        @Override
        protected void onAuthChanged(@NonNull ShareSiteType type) {
            LOG.d("<< ShareSiteDataStore onAuthChanged", type);
            rebuildItems();
        }
    };

    @NonNull
    public static UIShareSiteFragment newInstance(
            @NonNull UIShareSiteFragment.UIShareSiteFragmentMode siteMode,
            boolean isFirstLaunch, @Nullable String titleLine1,
            @Nullable String titleLine2) {
        UIShareSiteFragment f = new UIShareSiteFragment();
        Bundle args = new Bundle();

        // The mode and first-launch flag are read back by rebuildItems and isFirstLaunch. Each
        // title line is stored only when it is non-null.
        args.putSerializable("mode", siteMode);
        args.putBoolean("isFirstLaunch", isFirstLaunch);

        if (titleLine1 != null) {
            args.putString("titleLine1", titleLine1);
        }
        if (titleLine2 != null) {
            args.putString("titleLine2", titleLine2);
        }

        f.setArguments(args);
        return f;
    }

}
