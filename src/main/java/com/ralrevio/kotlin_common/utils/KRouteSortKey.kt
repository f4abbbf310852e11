/*
 * Route sort keys, parsed by exact name in KRouteSortParams.
 */
package com.ralrevio.kotlin_common.utils

enum class KRouteSortKey { DATE, ALPHA, DISTANCE }
