package com.ralrevio.support.managers;

/**
 * Framework wide intent actions.
 */
public class StdIntentActions {

    /**
     * Display a simple UI notifying the user that they need to re-authenticate the stored ShareSiteConnection.
     */
    public static final String VIEW_REAUTH_REQUIRED = "com.ralrevio.intent.actions.VIEW_REAUTH_REQUIRED";

    /**
     * Re-Authenticate the stored ShareSiteConnection.
     */
    public static final String VIEW_SHARE_SITE_AUTHENTICATION = "com.ralrevio.intent.actions.VIEW_SHARE_SITE_AUTHENTICATION";

    /**
     * Display the route with given id
     */
    public static final String VIEW_ROUTE_DETAILS = "com.ralrevio.intent.actions.VIEW_ROUTE_DETAILS";

    /**
     * This action will notify the user that live track cannot be initialized.
     */
    public static final String FIX_LIVE_TRACK_ISSUE = "com.ralrevio.intent.actions.FIX_LIVE_TRACK_ISSUE";

}
