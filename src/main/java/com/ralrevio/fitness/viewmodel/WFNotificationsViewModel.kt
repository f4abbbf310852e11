/*
 * Holds the list of local notifications as a state flow and reloads it from
 * WFLocalNotificationsManager whenever a notification is added, removed or soft-deleted. A first
 * load runs at construction. The two listeners only deliver changes between onStart and onStop,
 * and onStart does not reload, so changes made while stopped appear only after the next event.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.manager.WFLocalNotificationsManager
import com.ralrevio.fitness.notification.WFLocalNotification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model to fetch local notifications.
 */
class WFNotificationsViewModel : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFNotificationsViewModel"
    }

    private val localNotificationManagerListener = object : WFLocalNotificationsManager.Listener() {
        override fun onNotificationAdded() = refreshNotifications()
        override fun onNotificationRemoved() = refreshNotifications()
    }

    private val localNotificationListener = object : WFLocalNotification.Listener() {
        override fun onNotificationSoftDeleted(notificationId: String?) {
            refreshNotifications()
        }
    }

    /**
     * True until the first refresh coroutine assigns a list; it is never set back to true, so
     * later reloads show no loading state.
     */
    private val _isLoadingInitial: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val isLoadingInitial: StateFlow<Boolean> = _isLoadingInitial.asStateFlow()

    private val _notifications: MutableStateFlow<List<WFLocalNotification>> =
        MutableStateFlow(listOf())
    val notifications: StateFlow<List<WFLocalNotification>> = _notifications.asStateFlow()

    init {
        refreshNotifications()
    }

    override fun TAG(): String = TAG

    override fun onStart(context: Context) {
        localNotificationManagerListener.start(context)
        localNotificationListener.start(context)
    }

    override fun onStop(context: Context) {
        localNotificationManagerListener.stop()
        localNotificationListener.stop()
    }

    /**
     * Each call launches its own coroutine in viewModelScope, so a fetch in progress is cancelled
     * when the view model is cleared.
     */
    private fun refreshNotifications() {
        viewModelScope.launch {
            _notifications.value = WFLocalNotificationsManager.get().getNotifications()
            _isLoadingInitial.value = false
        }
    }
}
