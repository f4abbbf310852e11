/*
 * Holds five distinct integer option codes, numbered zero through four.
 */
package com.ralrevio.fitness.ui.view

private object EasterEggOption {
    const val FWU = 0
    const val FACTORY_SPINDOWN = 1
    const val FWU_PP_RIGHT = 2
    const val FWU_PP_DUAL = 3
    const val QUICK_START = 4
}
