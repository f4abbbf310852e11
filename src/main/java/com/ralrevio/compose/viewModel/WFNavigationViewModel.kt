/*
 * Holds the current page and a back stack of earlier pages as state flows, with a flag telling
 * whether the last move was a push or a pop. goToPage pushes the current page and shows the new
 * one; goBack shows the last stacked page and drops it. Both update state inside a coroutine in
 * the view model scope.
 */
package com.ralrevio.compose.viewModel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

abstract class WFNavigationViewModel<T>(private val initialPage: T) : WFComposeViewModel() {

    // Support back press navigation

    private val _page = MutableStateFlow(initialPage)
    val page: StateFlow<T> = _page.asStateFlow()

    private val _pages : MutableStateFlow<List<T>> = MutableStateFlow(mutableListOf())
    val pages : StateFlow<List<T>> = _pages.asStateFlow()

    open fun canGoBack() : Boolean {
        return pages.value.isNotEmpty()
    }

    private val _isPushingPage = MutableStateFlow(true)
    val isPushingPage: StateFlow<Boolean> = _isPushingPage.asStateFlow()

    open fun goBack() {
        viewModelScope.launch {
            _isPushingPage.value = false
            // A popped copy of the back stack list is emitted
            val stack = pages.value.toMutableList()
            _page.value = stack.removeLastOrNull() ?: initialPage
            _pages.value = stack
        }
    }

    open fun goToPage(newPage: T) {
        viewModelScope.launch {
            _isPushingPage.value = true
            page.value.apply {
                _page.value = newPage
                if (this != null) {
                    // A null current page is never pushed, so going back cannot return to it.
                    _pages.value = _pages.value.toMutableList().also { it.add(this) }
                }
            }
        }
    }

}
