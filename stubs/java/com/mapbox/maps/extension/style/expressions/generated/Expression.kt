// Mapbox style extension (com.mapbox.maps.extension.style.expressions.generated), not served by
// any registry: a plain stand-in written from the app's callers. A style expression: an operator
// and its arguments.
package com.mapbox.maps.extension.style.expressions.generated

class Expression private constructor(val operator: String, val arguments: List<Any>) {

    companion object {
        /** The value of a feature's property. */
        @JvmStatic
        fun get(key: String) = Expression("get", listOf(key))
    }
}
