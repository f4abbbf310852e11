/*
 * Ascending or descending order, parsed by exact name in KRouteSortParams.
 */
package com.ralrevio.kotlin_common.utils

enum class KRouteSortDirection { ASC, DESC }
