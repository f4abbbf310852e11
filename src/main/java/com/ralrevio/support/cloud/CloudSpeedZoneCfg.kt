/*
 * Fetches the speed-zone configurations from the cloud server in one asynchronous GET, using the
 * server type and access token carried by the given cloud id. onPreComplete turns each JSON object
 * in the response array into a CloudSpeedZoneCfg and hands the list to callback.onPreComplete.
 * onComplete passes that same list to callback.onComplete, so it reports whatever the list holds
 * by then.
 */
package com.ralrevio.support.cloud

import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetResult
import com.ralrevio.common.util.Array
import org.json.JSONException
import org.json.JSONObject

class CloudSpeedZoneCfg(cloudId: CloudId, json: JSONObject) :
    CloudObject(cloudId, json) {
    companion object {
        private const val TAG = "CloudSpeedZoneCfg"

        fun fetchAll(
            cloudId: CloudId,
            callback: CloudObject.CloudObjectsCallback<CloudSpeedZoneCfg>
        ) {
            val speedZonesUrl = CloudServerType.getSpeedZonesUrl(cloudId.cloudServerType)
            val request: CloudRequest =
                CloudRequest(speedZonesUrl, 3, cloudId.accessToken, TAG)
            Log.v(TAG, ">> CloudRequest GET in fetchAll")
            request.executeAsync(object : NetResult.NetResultCallback() {
                // This list is held on the callback object so that both overrides share one
                // instance.
                val cloudPaceZones: Array<CloudSpeedZoneCfg> =
                    Array()

                override fun onComplete(netResult: NetResult) {
                    Log.ve(
                        TAG,
                        netResult.success(),
                        "<< CloudRequest GET onComplete in fetchAll",
                        netResult
                    )
                    callback.onComplete(netResult, cloudPaceZones)
                }

                override fun onPreComplete(netResult: NetResult) {
                    // If the response has no JSON array, the method returns here without calling
                    // callback.onPreComplete, and the list stays empty.
                    val jsonArray = netResult.getJSONArray() ?: return
                    val count = jsonArray.length()

                    for (i in 0 until count) {
                        var jsonObject: JSONObject? = null

                        try {
                            jsonObject = jsonArray.getJSONObject(i)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        // An element that fails to parse as an object is skipped. A failed request
                        // skips every element, so a failed response holding three objects still
                        // yields an empty list.
                        val valid = netResult.success() && jsonObject != null
                        Log.ve(
                            TAG,
                            valid,
                            "<< CloudRequest GET onPreComplete in fetchAll",
                            netResult
                        )

                        if (valid && jsonObject != null) {
                            cloudPaceZones.add(CloudSpeedZoneCfg(cloudId, jsonObject))
                        }
                    }

                    callback.onPreComplete(netResult, cloudPaceZones)
                }
            })
        }
    }
}
