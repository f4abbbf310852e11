/*
 * Shows the share site types allowed by the chosen mode as checkable rows, each checked when that
 * site is authorized. Toggling a row either asks to remove the authorization or starts the
 * matching login screen. The sites list is rebuilt by refreshSites on resume, whenever the data
 * store listener reports an auth change, and when the remove dialog is declined or dismissed. The
 * listener runs only between onStart and onStop. Close is forwarded to the host activity when it
 * implements OnCloseListener.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ralrevio.common.string.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.Analytics;
import com.ralrevio.support.analytics.Asserts;
import com.ralrevio.support.managers.StdRecyclerViewFragment;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShareSiteFragment extends StdRecyclerViewFragment {

    private static final String L = "ShareSiteFragment";

    @NonNull
    private static final Logger l = new Logger(L);

    /**
     * Mode for this fragment.
     * Determines which ShareSiteType(s) are displayed.
     */
    public enum ShareSiteFragmentMode {
        /**
         * Displays all ShareSiteType(s) that support sharing.
         */
        ALL,
        /**
         * Displays ShareSiteType(s) that support routes.
         */
        ROUTES_ONLY,
        /**
         * Displays ShareSiteType(s) that support plans.
         */
        PLANS_ONLY
    }

    public static void showRemoveAuthDialog(@NonNull Context context, @NonNull ShareSite shareSite, @NonNull Dialogs.ButtonListener buttonListener) {
        // The localized message is formatted with the site's display name, and the listener
        // receives the user's choice.
        String message = String.format(context.getString(R.string.Remove_authentication_for_var),
                shareSite.getType().getName(context));
        Dialogs.showConfirmDialog(context, 0,
                R.string.Remove_Authentication,
                message,
                buttonListener);
    }

    /**
     * The mode, flag and titles are stored as arguments, which the getters and refreshSites read
     * back later. A null title is left out, so the matching getter returns null.
     */
    @NonNull
    public static ShareSiteFragment newInstance(@NonNull ShareSiteFragmentMode mode, boolean isFirstLaunch, @Nullable String titleLine1, @Nullable String titleLine2) {
        ShareSiteFragment fragment = new ShareSiteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);

        bundle.putBoolean("isFirstLaunch", isFirstLaunch);

        if (titleLine1 != null)
            bundle.putString("titleLine1", titleLine1);

        if (titleLine2 != null)
            bundle.putString("titleLine2", titleLine2);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends one analytics event made of the fixed string "Authentication", the site name and an
     * event text such as "Log In Attempt" or "Log Out".
     */
    public static void logAuthEvent(@NonNull String siteName, @NonNull String event) {
        Analytics.logEvent("Authentication", siteName, event);
    }

    /**
     * Types currently shown, in ShareSiteType.getAll order. A recycler position indexes this list
     * directly, and the item count is its size.
     */
    @NonNull
    private final List<ShareSiteType> sites = new ArrayList<>();

    //
    // ShareSiteDataStore.Listener
    //

    public interface OnCloseListener {
        void onClose();
    }
    @NonNull
    private final ShareSiteDataStore.Listener authListener = new ShareSiteDataStore.Listener() {
        @Override
        protected void onAuthChanged(@NonNull ShareSiteType site) {
            l.debug("<< ShareSiteDataStore onAuthChanged", site);
            refreshSites();
        }
    };

    //
    // Recycler view
    //

    @Override
    public int getStdRecyclerViewItemCount() {
        return sites.size();
    }

    @Override
    public @NonNull
    StdRecyclerView.StdViewHolder createStdRecyclerViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        return new StdRecyclerView.StdViewHolder(new StdListViewItem(context, true), null);
    }

    @Override
    public void populateStdRecyclerViewHolder(@NonNull StdRecyclerView.StdViewHolder viewHolder, int position) {

        // Rows bound while the fragment has no activity are left unpopulated.
        Activity activity = getNullableActivity();

        if (activity == null)
            return;

        final ShareSiteType site = sites.get(position);
        if (site == null) {
            l.error("populateStdRecyclerViewHolder not item", position);
            return;
        }

        final ShareSite shareSite = site.getShareSite(activity);

        final StdListViewItem view = (StdListViewItem) viewHolder.getView();
        // The old listener is removed before reset and setChecked. Otherwise rebinding a recycled
        // view could reach the previous row's listener and open a dialog or a login.
        view.setOnStdListViewItemCheckedChangedListener(null);
        view.reset();
        view.setChecked(shareSite.isAuthorized());
        view.setIcon(site.getIconResId());
        view.setText(site.getNameResId(), false);

        view.setOnStdListViewItemCheckedChangedListener(new StdListViewItem.OnStdListViewItemCheckedChangedListener() {

            @Override
            public void onStdListViewItemCheckedChanged(@NonNull StdListViewItem view, boolean isChecked) {
                // The click is handled 500 ms after the toggle. It uses the ShareSite captured at
                // bind time, and isAuthorized is checked only when the delayed task runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShareSiteItemClicked(shareSite);
                    }
                }, 500);
            }

        });
    }

    //
    // Lifecycle
    //

    @Override
    public void onResume() {
        l.debug("onResume");
        super.onResume();
        // Rebuilding on every resume makes the rows show the new state after returning from a
        // login screen.
        refreshSites();
    }

    @Override
    public void onStart() {
        l.debug("onStart");
        super.onStart();
        // Starting here and stopping in onStop means auth changes trigger refreshes only while the
        // fragment is started.
        authListener.start(getNonNullContext());
    }

    @Override
    public void onStop() {
        l.debug("onStop");
        super.onStop();
        authListener.stop();
    }

    //
    // StdRecyclerViewFragment
    //

    // Shows a forward arrow instead of the close icon on first launch
    @Override
    protected int getCloseIconResId() {
        if (isFirstLaunch())
            return R.drawable.ic_arrow_forward_white_48dp;
        return super.getCloseIconResId();
    }

    // Title line 1
    @Override
    protected Object getTitleLine1() {
        return getNonNullArguments().getString("titleLine1");
    }

    // Title line 2
    @Override
    protected Object getTitleLine2() {
        return getNonNullArguments().getString("titleLine2");
    }

    @Override
    protected void onClickClose() {
        // Delegates to the host activity, or to the no-op fallback from getCallback.
        getCallback().onClose();
    }

    //
    // Internal
    //

    private @NonNull
    OnCloseListener getCallback() {
        // instanceof is false for a null activity, so both a detached fragment and a host without
        // OnCloseListener get a listener that does nothing beyond the error log.
        Activity activity = getNullableActivity();

        //noinspection ConstantConditions
        if (activity instanceof OnCloseListener)
            return (OnCloseListener) activity;

        l.error("getParent no parent");
        return new OnCloseListener() {
            @Override
            public void onClose() {}
        };
    }

    private boolean isFirstLaunch() {
        return getNonNullArguments().getBoolean("isFirstLaunch", false);
    }

    private void onShareSiteItemClicked(@NonNull final ShareSite site) {
        Activity activity = getNullableActivity();
        if (activity == null) {
            l.error("onShareSiteItemClicked no activity");
            return;
        }

        final ShareSiteType siteType = site.getType();

        // An authorized site asks for removal. Confirming clears the authorization and logs "Log
        // Out". Declining or dismissing rebuilds the list, so the switch the user flipped returns
        // to the stored state.
        if (site.isAuthorized()) {
            l.debug("onShareSiteItemClicked while authorized");
            showRemoveAuthDialog(activity, site, new Dialogs.ButtonListener() {
                @Override
                protected void onNegative() {
                    l.debug("onNegative");
                    refreshSites();
                }

                @Override
                protected void onConfirmation() {
                    l.debug("onConfirmation");
                    site.clearAuthorization();
                    logAuthEvent(siteType.getName(getNonNullContext()), "Log Out");
                }

                @Override
                protected void onDismiss() {
                    l.debug("onDismiss");
                    refreshSites();
                }
            });

        } else {
            l.debug("onShareSiteItemClicked while not yet authorized");
            final ShareSiteAuthType authType = siteType.getAuthType();

            // The auth type picks the login screen, and each screen is launched with request code
            // 1234. Any type not matched here starts nothing, yet it is still logged as a "Log In
            // Attempt".
            switch (authType) {
                case OAUTH:
                    ShareSiteOAuthLoginActivity.launchForResult(activity, siteType, 1234);
                    break;
                case USERNAME_PASSWORD:
                case USERNAME_PASSWORD_ACCESSTOKEN:
                    ShareSiteBasicAuthLoginActivity.launchForResult(activity, siteType, 1234);
                    break;
                case TWITTER:
                    TwitterLoginHelper.launchForResult(activity, 1234);
                    break;
                case GOOGLEFIT:
                    ShareSiteGoogleFitLoginActivity.launchForResult(activity, 1234);
                    break;
                default:
                    break;
            }

            logAuthEvent(siteType.getName(activity), "Log In Attempt");
        }
    }

    private void refreshSites() {

        sites.clear();

        // As in the activity, a missing mode calls Asserts.fail and falls back to ALL.
        ShareSiteFragmentMode mode = (ShareSiteFragmentMode) getNonNullArguments().getSerializable("mode");
        if (mode == null) {
            Asserts.fail();
            mode = ShareSiteFragmentMode.ALL;
        }

        // Hidden types are skipped in every mode. ALL means share-supported types, not every type:
        // a visible type that supports routes but not sharing appears under ROUTES_ONLY only.
        for (ShareSiteType site : ShareSiteType.getAll()) {
            if (!site.isHidden()) {
                switch (mode) {
                    case ALL:
                        if (site.isShareSupported())
                            sites.add(site);
                        break;
                    case ROUTES_ONLY:
                        if (site.isRouteSupported()) {
                            sites.add(site);
                        }
                        break;
                    case PLANS_ONLY:
                        if (site.isPlanSupported())
                            sites.add(site);
                        break;
                    default:
                        break;
                }
            }
        }

        // The view is refreshed only after the list has been fully rebuilt, because the item count
        // reads the list size.
        refreshStdRecyclerView();
    }
}
