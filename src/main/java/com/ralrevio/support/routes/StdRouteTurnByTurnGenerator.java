package com.ralrevio.support.routes;

import com.ralrevio.support.routes.model.StdRoute;

/**
 * Interface for generating turn by turn on a {@link StdRoute}.
 */
public interface StdRouteTurnByTurnGenerator {

    boolean supportsStreetNameGeneration();

    /**
     * Generates turn by turn for the given route.
     *
     * @param stdRoute                  valid StdRoute to generate turn by turn on.
     * @param reverse                   true if route is reverse, false otherwise.
     * @param generateStreetNames       true if street names should be generated, false otherwise.
     * @return      task result for the route.
     */
    StdRouteTaskResult injectTbtAndStreets(final StdRoute stdRoute, boolean reverse, boolean generateStreetNames);

    /**
     * Called from the tasks' onCancelled, possibly while injectTbtAndStreets is still running on
     * the worker thread.
     */
    void cancel();
}
