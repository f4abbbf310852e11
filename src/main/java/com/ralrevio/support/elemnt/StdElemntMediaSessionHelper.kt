/*
 * Tracks which media session is active on the device and hands its token, as a
 * MediaSessionCompat.Token, to registered listeners. The constructor registers a platform
 * active-sessions listener through the notification listener component, and each later change runs
 * one selection: skip a fixed set of packages and take the first remaining controller. Callers can
 * also poll with getActiveMediaSessionToken, which adds a permission gate before the same
 * selection. The push path and the poll path share the listener set and the manager reference.
 * removeCallbacks must be called to stop the push updates started at construction.
 */
package com.ralrevio.support.elemnt

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.support.v4.media.session.MediaSessionCompat

import com.ralrevio.common.log.Log
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.analytics.StdAnalyticsManager

import java.util.concurrent.CopyOnWriteArraySet

class StdElemntMediaSessionHelper(context: Context) {

    /**
     * Receives the selected session token, or null when the platform reports no active sessions.
     */
    interface Listener {

        fun onActiveSessionChanged(token: MediaSessionCompat.Token?)
    }

    companion object {
        private const val TAG = "StdElemntMediaSessionHelper"
        /**
         * Package names whose sessions are never selected; a match is skipped, reported to
         * analytics, and selection moves on to the next controller.
         */
        private val packagesToIgnore = setOf(
            "com.android.server.telecom",
            "com.samsung.android.bixby.agent",
            "com.google.android.apps.docs",
            "org.mozilla.firefox",
            "com.android.chrome",
            "com.brave.browser",
            "com.microsoft.emmx"
        )

        /**
         * Active-session access on the platform is tied to an enabled notification listener, so
         * both registration and polling name this service component.
         */
        @JvmStatic
        private fun getListenerComponent(context: Context): ComponentName {
            return ComponentName(
                context,
                StdElemntNotificationListenerService::class.java
            )
        }

        /**
         * Returns the token of the first controller, in list order, whose package is not ignored,
         * or null if every one is ignored. firstOrNull stops at the first match, so only ignored
         * entries ahead of the winner are reported: for [chrome, some player, firefox] the chrome
         * skip is tracked, the player's token is returned, and firefox is never examined.
         */
        @JvmStatic
        private fun getTokenFromActiveMediaController(mediaControllers: MutableList<MediaController>): MediaSessionCompat.Token? {
            Log.v(
                TAG,
                "getTokenFromActiveMediaController - getting active media controller token from ${mediaControllers.size} media controllers"
            )

            var foundToken: MediaSessionCompat.Token? = null
            val activeMediaController = mediaControllers.firstOrNull() {
                val ignored = packagesToIgnore.contains(it.packageName)
                if (ignored) {
                    Log.v(TAG, "getTokenFromActiveMediaController - blacklisted ${it.packageName}, ignoring.")
                    // Report every ignored package to analytics
                    val event = StdAnalyticsEvent.create(TAG)
                    event.putProperty("PackageNameIgnored", it.packageName)
                    StdAnalyticsManager.trackEvent(event)
                }
                !ignored
            }
            if (activeMediaController != null) {
                Log.v(
                    TAG,
                    "getTokenFromActiveMediaController - found active session token for ${activeMediaController.packageName}."
                )
                val sessionToken = activeMediaController.sessionToken
                foundToken = MediaSessionCompat.Token.fromToken(sessionToken)
            }
            return foundToken
        }
    }


    /**
     * Copy-on-write lets listeners add or remove themselves during a notification loop without
     * ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    private val mListeners = CopyOnWriteArraySet<Listener>()

    /**
     * Stays null when registration in init throws; the other methods check it before using the
     * manager.
     */
    private var mMediaSessionManager: MediaSessionManager? = null

    /**
     * A non-empty list notifies listeners only when an acceptable token is found, so a list
     * holding only ignored packages sends nothing and listeners keep their previous token; a null
     * or empty list sends null.
     */
    private val mActiveSessionsChangedListener =
        MediaSessionManager.OnActiveSessionsChangedListener { activeMediaControllers ->
            if ((activeMediaControllers != null) && (activeMediaControllers.any())) {
                val foundToken = getTokenFromActiveMediaController(activeMediaControllers)
                if (foundToken != null) {
                    Log.v(TAG, "OnActiveSessionsChangedListener - found active session token, notifying listeners.")
                    for (listener in mListeners) {
                        listener.onActiveSessionChanged(foundToken)
                    }
                }
            } else {
                Log.v(TAG, "OnActiveSessionsChangedListener - activeMediaControllers is null or empty")
                for (listener in mListeners) {
                    listener.onActiveSessionChanged(null)
                }
            }
        }

    init {
        val mediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        // Registration throws, typically a SecurityException, when the component lacks
        // notification access; the exception is logged and the manager stays null, so polling
        // returns null and removeCallbacks does nothing.
        try {
            mediaSessionManager.addOnActiveSessionsChangedListener(
                mActiveSessionsChangedListener, getListenerComponent(
                    context)
            )
            mMediaSessionManager = mediaSessionManager
        } catch (e: Exception) {
            Log.e(TAG, "init Exception", e)
            e.printStackTrace()
        }
    }


    fun addListener(listener: Listener) {
        mListeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        mListeners.remove(listener)
    }

    /**
     * Returns null when there is no notification manager or media is not permitted, when init
     * failed to register, or when no sessions are active.
     */
    fun getActiveMediaSessionToken(context: Context): MediaSessionCompat.Token? {
        val notificationManager = StdElemntNotificationManager.opt()
        if (notificationManager == null || !notificationManager.isMediaPermitted()) {
            Log.e(TAG, "getActiveMediaSessionToken not permitted")
            return null
        }


        val mediaSessionManager = mMediaSessionManager
        if (mediaSessionManager == null) {
            Log.e(TAG, "getActiveMediaSessionToken no mMediaSessionManager")
            return null
        }


        val activeMediaSessionControllers = mediaSessionManager.getActiveSessions(getListenerComponent(context))
        if (!activeMediaSessionControllers.any()) {
            Log.v(TAG, "getActiveMediaSessionToken no activeMediaSessionControllers")
            return null
        }

        return getTokenFromActiveMediaController(activeMediaSessionControllers)
    }


    /**
     * A no-op when init never stored a manager; registered listeners remain in the set.
     */
    fun removeCallbacks() {
        mMediaSessionManager?.removeOnActiveSessionsChangedListener(mActiveSessionsChangedListener)
    }
}
