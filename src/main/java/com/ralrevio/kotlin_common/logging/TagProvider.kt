package com.ralrevio.kotlin_common.logging

/**
 * Interface defining the contract for generating tags based on a class name.
 */
interface TagProvider {
    /**
     * Returns a pair of strings for the given class: a tag and a type info string.
     * @param fromClass The name of the class for which the tag is being created.
     * @return A pair of strings where the first is the tag and the second is the type info string.
     */
    fun createTag(fromClass: String): Pair<String, String>
}
