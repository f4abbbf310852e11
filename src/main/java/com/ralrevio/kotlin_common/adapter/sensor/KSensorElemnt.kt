/*
 * A KSensor that also carries an app token; returned by getElemnts.
 */
package com.ralrevio.kotlin_common.adapter.sensor

interface KSensorElemnt : KSensor {
    fun getAppToken() : String
}
