/*
 * Starts each of three repositories on a scope of its own and waits, inside failingOnCrash, for
 * its initializing flag to turn false, then stops it. Each test passes only a factory to the
 * shared helper.
 */
package com.ralrevio.compose.data.repository

import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.fitness.failingOnCrash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Each repository, once started, stops reporting initializing when its first load is done. */
@RunWith(RobolectricTestRunner::class)
class RepositoryInitializingTest {

    private fun initializingEnds(create: (CoroutineScope) -> WFRepositoryDataProvider<*>) {
        // Pending main-looper work is run before the repository starts.
        ShadowLooper.idleMainLooper()
        // The test owns this scope, hands it to the factory, and cancels it in finally.
        val scope = CoroutineScope(Dispatchers.Default)
        val repository = create(scope)
        repository.start(RuntimeEnvironment.getApplication())
        try {
            // The condition returns true once initializing is false and null while it is still
            // true. The empty let drops runUntil's result.
            failingOnCrash { crashes ->
                crashes.runUntil(50, 100, "end of initializing") { true.takeUnless { repository.initializing.value } }.let { }
            }
        } finally {
            // Stop and cancel run even when the wait fails, so no repository work outlives the
            // test.
            repository.stop()
            scope.cancel()
        }
    }

    @Test
    fun pointsOfInterest() = initializingEnds { CloudPoiDaoRepository(it) }

    @Test
    fun profiles() = initializingEnds { StdCfgProfileRepository(it) }

    @Test
    fun sensors() = initializingEnds { WFSensorRepository(it) }
}
