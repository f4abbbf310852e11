/*
 * Marker interface with no members; KSensor.getProcessor returns implementations of it by type.
 */
package com.ralrevio.kotlin_common.adapter.sensor

interface KSensorProcessor
