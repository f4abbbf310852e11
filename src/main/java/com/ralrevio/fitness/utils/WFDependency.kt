package com.ralrevio.fitness.utils

/** A library the app is built with, and its version, as listed by [WFDependencyUtils]. */
data class WFDependency(val name: String, val version: String)
