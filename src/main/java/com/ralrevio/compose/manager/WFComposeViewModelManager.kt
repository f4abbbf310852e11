/*
 * Keeps a list of registered view models and forwards each poll tick from StdManager to every one
 * of them, passing the manager's context. register and deregister may be called from other threads
 * than the poller, so the list is only touched while holding the private lock object, and onPoll
 * holds that lock for the whole loop. Registering the same model twice adds it twice, so it is
 * polled twice, and one deregister call removes only one entry.
 */
package com.ralrevio.compose.manager

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager

class WFComposeViewModelManager(context: Context) : StdManager(context) {

    companion object {
        private const val TAG = "WFComposeViewModelManager"

        @Synchronized
        fun get(): WFComposeViewModelManager = StdApp.getManager(WFComposeViewModelManager::class.java)

        /**
         * Nullable lookup for callers that must cope with no registered manager, unlike get.
         */
        @Synchronized
        fun opt(): WFComposeViewModelManager? = StdApp.optManager(WFComposeViewModelManager::class.java)
    }

    /**
     * Wrapping the list in a private object gives a lock that no outside code can synchronize on.
     */
    private class MustLock {
        var viewModels = mutableListOf<WFComposeViewModel>()
    }

    private val mustLock = MustLock()

    override fun TAG() = TAG

    override fun onPoll(pollCountSec: Long) {
        super.onPoll(pollCountSec)

        synchronized(mustLock) {
            mustLock.viewModels.forEach { viewModel ->
                viewModel.onPoll(pollCountSec, context)
            }
        }
    }

    override fun onStart() {}
    override fun onStop() {}

    fun deregister(viewModel: WFComposeViewModel) {
        Log.d(TAG, "deregister", viewModel.TAG())

        synchronized(mustLock) {
            mustLock.viewModels.remove(viewModel)
        }
    }

    /**
     * Each element takes and releases the lock on its own, so a poll can run between two removals
     * and see part of the batch.
     */
    fun deregister(viewModels: List<WFComposeViewModel>) {
        viewModels.forEach { viewModel -> deregister(viewModel) }
    }

    fun register(viewModel: WFComposeViewModel) {
        Log.d(TAG, "register", viewModel.TAG())

        synchronized(mustLock) {
            mustLock.viewModels.add(viewModel)
        }
    }

    fun register(viewModels: List<WFComposeViewModel>) {
        viewModels.forEach { viewModel -> register(viewModel) }
    }

}
