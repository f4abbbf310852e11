/*
 * Returns a hard-coded list of component names paired with version strings, in insertion order,
 * built anew on each call.
 */
package com.ralrevio.fitness.utils

object WFDependencyUtils {

    fun getDependencies(): List<WFDependency> {
        val dependencies = mutableListOf<WFDependency>()
        dependencies.add(WFDependency("OneApp", "6.53.0 (20017627)"))
        dependencies.add(WFDependency("WSM", "10.13.8"))
        dependencies.add(WFDependency("Playr", "15.0.2"))
        dependencies.add(WFDependency("Ionic Portals", "0.8.4"))
        dependencies.add(WFDependency("Firebase", "28.2.0"))
        return dependencies
    }

}
