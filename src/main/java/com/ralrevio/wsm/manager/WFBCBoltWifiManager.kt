/*
 * Forwards Bolt Wi-Fi commands and queries to the StdBoltWifiProcessor attached to a sensor, which
 * each method finds either by numeric id through StdSensorManager.getSensor or by app token
 * through getElemnt. Every command method returns the processor's send result, or false when the
 * sensor or processor is absent; every query returns the processor's value, or null in those
 * cases. The manager holds no fields of its own, and parseWifiNetwork builds BWifiNetwork values
 * from JSObject data that can be passed to connectWifi and forgetWifi.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.getcapacitor.JSObject
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiNetwork
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiStatus
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdsensors.StdSensorManager

open class WFBCBoltWifiManager(context: Context) : StdManager(context) {

    /**
     * Empty lifecycle hooks: each call resolves the sensor afresh from StdSensorManager, so
     * nothing is cached or needs releasing.
     */
    override fun onStart() {}

    override fun onStop() {}

    override fun TAG(): String {
        return TAG
    }

    /**
     * Sends the allow/deny Wi-Fi command. false covers three cases the caller cannot tell apart:
     * an unknown sensorId, a sensor without a StdBoltWifiProcessor, or a send that returned false.
     */
    fun allowWifi(sensorId: Int, allow: Boolean): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendAllowWifi(allow)
            }
        } else {
            return false
        }
        // Reached only when the sensor exists but has no StdBoltWifiProcessor.
        return false
    }


    /**
     * Token-based twin of the method above: same processor lookup and results, but the target is
     * resolved with getElemnt(appToken), so an unknown token yields false; every command below
     * comes in this id/token pair.
     */
    fun allowWifi(appToken: String, allow: Boolean): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendAllowWifi(allow)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Joins a network by raw SSID and password instead of a BWifiNetwork; both strings go to the
     * processor unchanged, with no checks here on empty values.
     */
    fun connectHiddenWifi(sensorId: Int, ssid: String, password: String): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendConnectHiddenWifi(ssid, password)
            }
        } else {
            return false
        }
        return false
    }


    fun connectHiddenWifi(appToken: String, ssid: String, password: String): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendConnectHiddenWifi(ssid, password)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Connects to a given BWifiNetwork, for instance one built by parseWifiNetwork; the password
     * is forwarded as given.
     */
    fun connectWifi(sensorId: Int, wifiNetwork: BWifiNetwork, password: String): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendConnectWifi(wifiNetwork, password)
            }
        } else {
            return false
        }
        return false
    }


    fun connectWifi(appToken: String, wifiNetwork: BWifiNetwork, password: String): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendConnectWifi(wifiNetwork, password)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Takes only the network and no password; the result is the send outcome, as with the other
     * commands.
     */
    fun forgetWifi(sensorId: Int, wifiNetwork: BWifiNetwork): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendForgetWifi(wifiNetwork)
            }
        } else {
            return false
        }
        return false
    }


    fun forgetWifi(appToken: String, wifiNetwork: BWifiNetwork): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendForgetWifi(wifiNetwork)
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Returns whether the request was sent, not a status; the status object itself comes from
     * getWifiStatus.
     */
    fun requestUpdatedWifiStatus(sensorId: Int): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendGetWifiStatus()
            }
        } else {
            return false
        }
        return false
    }


    fun requestUpdatedWifiStatus(appToken: String): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendGetWifiStatus()
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Scan start and stop are separate commands; getWifiNetworks returns the processor's map, so
     * this manager does not collect scan results itself.
     */
    fun startWifiScan(sensorId: Int): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendStartWifiScan()
            }
        } else {
            return false
        }
        return false
    }


    fun startWifiScan(appToken: String): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendStartWifiScan()
            }
        } else {
            return false
        }
        return false
    }


    fun stopWifiScan(sensorId: Int): Boolean {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendStopWifiScan()
            }
        } else {
            return false
        }
        return false
    }


    fun stopWifiScan(appToken: String): Boolean {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            if (processor != null) {
                return processor.sendStopWifiScan()
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Queries use null, not false, for a missing sensor or processor, and also pass through a null
     * from the processor; the Int keys are whatever the processor uses.
     */
    fun getWifiNetworks(sensorId: Int): Map<Int, BWifiNetwork>? {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.getWifiNetworks()
        }
        return null
    }

    fun getWifiNetworks(appToken: String): Map<Int, BWifiNetwork>? {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.getWifiNetworks()
        }
        return null
    }

    fun getWifiStatus(sensorId: Int): BWifiStatus? {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.getWifiStatus()
        }
        return null
    }

    fun getWifiStatus(appToken: String): BWifiStatus? {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.getWifiStatus()
        }
        return null
    }

    /**
     * Three-valued result: true or false from the processor, or null when the sensor or processor
     * cannot be found, so null must not be read as not allowed without checking.
     */
    fun isAllowed(sensorId: Int): Boolean? {
        val sensor = StdSensorManager.get().getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.isAllowed()
        }
        return null
    }

    /**
     * Same null rule as the id variant, with the sensor resolved by app token.
     */
    fun isAllowed(appToken: String): Boolean? {
        val element = StdSensorManager.get().getElemnt(appToken)
        if (element != null) {
            val processor = element.getProcessor(StdBoltWifiProcessor::class.java)
            return processor?.isAllowed()
        }
        return null
    }

    companion object {
        private const val TAG = "WFBCBoltWifiManager"

        /**
         * Wraps the JSObject instead of copying it: each getter reads its key at call time, so
         * later edits to json show through. Missing values get defaults, for example
         * {"ssid":"Home"} yields id -1, securityType -1, signalLevel -1 and every flag false.
         */
        fun parseWifiNetwork(json: JSObject): BWifiNetwork {
            return object : BWifiNetwork {
                override fun getSsid(): String {
                    // A null lookup becomes an empty SSID rather than null, since the interface
                    // returns a non-null String.
                    return json.getString("ssid") ?: ""
                }

                override fun getId(): Int {
                    // -1 is the fallback id when the key is absent or null.
                    return json.getInteger("id") ?: -1
                }

                override fun isConnected(): Boolean {
                    // Keys are matched exactly, so "isConnected" must use this casing in the JSON.
                    return json.getBool("isConnected") ?: false
                }

                override fun hasAuthError(): Boolean {
                    return json.getBool("hasAuthError") ?: false
                }

                override fun isSaved(): Boolean {
                    return json.getBool("isSaved") ?: false
                }

                override fun isAvailable(): Boolean {
                    return json.getBool("isAvailable") ?: false
                }

                override fun getSecurityType(): Int {
                    return json.getInteger("securityType") ?: -1
                }

                override fun getSignalLevel(): Int {
                    return json.getInteger("signalLevel") ?: -1
                }

            }
        }

        /**
         * Synchronized on the companion; returns the instance StdApp holds for this class, and the
         * cast throws if it gives null or another type.
         */
        @Synchronized
        fun get(): WFBCBoltWifiManager {
            return StdApp.getManager(WFBCBoltWifiManager::class.java) as WFBCBoltWifiManager
        }
    }
}
