/*
 * Defines a remote-config feature read under the "stryd_pod_ui" key, with feature type
 * STRYD_POD_UI. It also reports the matching CruxBoltFeature value STRYD_POD through
 * getCruxBoltFeature.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureStrydPodUI : StdFeatureFirebase() {

    override fun getKey() = CONFIG_KEY_STRYD_POD_UI

    override fun getStdFeatureType() = StdFeatureType.STRYD_POD_UI

    override fun getCruxBoltFeature() = CruxBoltFeature.STRYD_POD

    companion object {
        private const val CONFIG_KEY_STRYD_POD_UI = "stryd_pod_ui"
    }
}
