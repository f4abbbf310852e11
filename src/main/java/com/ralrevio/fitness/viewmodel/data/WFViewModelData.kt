/*
 * Base data holder whose refresh does nothing unless overridden; defaults to Dispatchers.IO.
 */
package com.ralrevio.fitness.viewmodel.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class WFViewModelData {
    open suspend fun refresh(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    }
}
