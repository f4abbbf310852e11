/*
 * Forwards volume changes of media routes to registered listeners as a current and maximum volume
 * pair. The MediaRouter callback is added in the constructor, so events flow as soon as the object
 * exists. removeCallbacks must be called to stop them. All other route events are ignored.
 */
package com.ralrevio.support.elemnt

import android.content.Context
import android.media.MediaRouter

import com.ralrevio.common.log.Log

import java.util.concurrent.CopyOnWriteArraySet

class StdElemntMediaVolumeListener(context: Context) {

    companion object {
        private const val TAG = "StdElemntMediaVolumeListener"
    }

    interface Listener {

        fun onVolumeChanged(currentVolume: Int, maxVolume: Int)
    }

    private var mediaRouter: MediaRouter =
        context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter


    /**
     * Iterated on each volume event; copy-on-write lets listeners change the set during that loop.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }


    /**
     * Every method of the framework Callback class is abstract, so the unused ones get empty
     * bodies. This property must stay above the init block, because Kotlin runs initializers in
     * declaration order and init would otherwise register it before it is assigned.
     */
    private val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onRouteSelected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
        }

        override fun onRouteUnselected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
        }

        // A null route is logged as null/null and reaches no listener; otherwise the values pass
        // through unchanged, so a route at 7 of 15 arrives as (7, 15).
        override fun onRouteVolumeChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            Log.d(TAG, "onRouteVolumeChanged ${info?.volume}/${info?.volumeMax}")
            if (info != null) {
                for (listener in listeners) {
                    listener.onVolumeChanged(info.volume, info.volumeMax)
                }
            }
        }

        override fun onRouteAdded(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
        }

        override fun onRouteRemoved(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
        }

        override fun onRouteChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
        }

        override fun onRouteGrouped(router: MediaRouter?, info: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?, index: Int
        ) {
        }

        override fun onRouteUngrouped(router: MediaRouter?, info: MediaRouter.RouteInfo?, group: MediaRouter.RouteGroup?) {
        }
    }

    /**
     * The unfiltered-events flag lets events for routes beyond the user type arrive too, and
     * onRouteVolumeChanged does not check the route type.
     */
    init {
        mediaRouter.addCallback(
            MediaRouter.ROUTE_TYPE_USER,
            mediaRouterCallback,
            MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS
        )
    }

    /**
     * Until this runs, the router keeps holding the callback, and through it this object and its
     * listeners.
     */
    fun removeCallbacks() {
        mediaRouter.removeCallback(mediaRouterCallback)
    }
}
