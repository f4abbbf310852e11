/*
 * Profile tiers, each with a fixed integer id from 0 to 4.
 */
package com.ralrevio.playr.model.user

enum class PlayrAppProfileType(val id:Int){
    STD(0),
    BETA(1),
    ALPHA(2),
    DEV(3),
    FACTORY(4)
}
