/*
 * Shows a network and status screen for one sensor, picked by the integer id passed in the
 * launching intent, and keeps it in step with the sensor's wifi processor, its ethernet sub-sensor
 * and its protocol status. refreshAll gathers everything from the sensor once, then hands the
 * values to six update methods, each of which only sets visibility, text, icons and click
 * listeners on the bound views. refreshAll runs in onCreate, onResume and the onRefresh override.
 * A sensor listener registered in onStart and removed in onStop closes the screen when the sensor
 * stops being connected. A hidden tap counter on one row can open firmware selection.
 */
package com.ralrevio.fitness.ui.wifi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.ralrevio.connector.ConnectorTypes.ConnectionState
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.capabilities.bolt.BoltWifi.WifiStatus
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.firmware.FirmwareChecker
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.BaseActivity
import com.ralrevio.support.database.SegmentUtils
import com.ralrevio.support.database.UserDatabase
import com.ralrevio.support.stdprocessors.DirconSensor
import com.ralrevio.support.stdprocessors.WifiProcessor
import com.ralrevio.support.stdsensors.Sensor
import com.ralrevio.support.stdsensors.SensorManager
import com.ralrevio.support.stdsensors.SensorUtils
import com.ralrevio.support.ui.common.UIItemBase
import com.ralrevio.support.ui.setupdevices.fwu.UIFwuActivity
import com.ralrevio.support.ui.setupdevices.fwu.UISelectFirmwareActivity
import com.ralrevio.support.ui.utils.SnackbarUtils
import databinding.WifiInfoBinding

/**
 * Needs a sensor id that SensorManager can resolve; without one the screen finishes in onCreate
 * before any view is filled.
 */
class WFNetworkInfoActivity : BaseActivity() {

    /**
     * Both launchers store the id under the "sensorId" extra, the same key onCreate reads back.
     */
    companion object Launcher {
        private const val TAG ="WFNetworkInfoActivity"
        fun startFromActivity(activity: Activity, sensorId: Int) {
            val intent = Intent(activity, WFNetworkInfoActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            activity.startActivity(intent)
        }

        fun startFromContext(context: Context, sensorId: Int) {
            val intent = Intent(context, WFNetworkInfoActivity::class.java)
            intent.putExtra("sensorId", sensorId)
            context.startActivity(intent)
        }
    }

    /**
     * Set in onCreate before anything else touches the views.
     */
    private lateinit var binding: WifiInfoBinding
    /**
     * Resolved once in onCreate from the intent id and never replaced, so every refresh and
     * listener works on that one sensor.
     */
    private lateinit var sensor: Sensor

    /**
     * Makes the easter egg's firmware check run at most once per activity instance; it is set to
     * true but never reset here.
     */
    var hasCheckedFwList = false

    /**
     * Only reacts to state changes for this screen's sensor id, so other sensors going down leave
     * the screen open.
     */
    private val stdSensorListener: Sensor.SensorListener = object : Sensor.SensorListener() {
        override fun onStateChanged(sensorId: Int, state: ConnectionState) {
            if (sensorId == sensor.sensorId) {
                if (!state.isConnected) {
                    finish()
                }
            }
        }
    }

    /**
     * Counts taps toward the easter egg threshold in handleFirmwareEasterEgg and goes back to zero
     * on the tenth tap.
     */
    private var firmwareMenuClickCount = 0

    override fun getLogTag(): String {
        return TAG
    }

    /**
     * Rebuilds the whole screen instead of patching single views, so each refresh shows the
     * sensor's current values.
     */
    override fun onRefresh() {
        refreshAll()

    }
    /**
     * The section shows when either the ethernet sub-sensor is connected or the ESP sub-sensor
     * exists; serial and hardware rows need the ethernet sub-sensor to be connected, and the
     * hardware row also needs a developer profile.
     */
    private fun updateDirconInfo(
        isDirconConnected: Boolean,
        isDeveloperProfile: Boolean,
        dirconSensor: DirconSensor?,
        espSensor: DirconSensor?
    ) {
        // Example: no connected ethernet sub-sensor but an ESP sub-sensor present, so y, u and s
        // show while x and t stay hidden.
        val showAnything = espSensor != null || isDirconConnected
        binding.y.visibility = if (showAnything) VISIBLE else GONE
        binding.u.visibility = if (showAnything) VISIBLE else GONE

        binding.s.visibility = if (showAnything) VISIBLE else GONE
        binding.x.visibility = if (isDirconConnected) VISIBLE else GONE
        binding.t.visibility = if (isDirconConnected && isDeveloperProfile) VISIBLE else GONE

        // The ethernet sub-sensor's firmware version wins; the ESP sub-sensor's is used only when
        // the first is null, so an empty string from the first does not fall back.
        var fwVersion = dirconSensor?.firmwareVersion

        if (fwVersion == null) {
            fwVersion = espSensor?.firmwareVersion
        }

        // Null and empty both show the loading text in the lighter grey; the same pattern repeats
        // for serial number, hardware version and the network addresses.
        if ((fwVersion == null) || fwVersion.isEmpty()) {
            binding.s.setText(R.string.Loading_ellipsis, false)
            binding.s.setTextColorRes(R.color.grey_3)
        } else {
            binding.s.setTextColorRes(R.color.grey_1)
            binding.s.setText(fwVersion, false)
        }

        // Serial and hardware version come only from the ethernet sub-sensor, never from the ESP
        // one.
        var serialNumber = dirconSensor?.serialNumber

        if ((serialNumber == null) || serialNumber.isEmpty()) {
            binding.x.setText(R.string.Loading_ellipsis, false)
            binding.x.setTextColorRes(R.color.grey_3)
        } else {
            binding.x.setTextColorRes(R.color.grey_1)
            binding.x.setText(serialNumber, false)
        }

        val hardwareVersion = dirconSensor?.hardwareVersion

        if ((hardwareVersion == null) || hardwareVersion.isEmpty()) {
            binding.t.setText(R.string.Loading_ellipsis, false)
            binding.t.setTextColorRes(R.color.grey_3)
        } else {
            binding.t.setTextColorRes(R.color.grey_1)
            binding.t.setText(hardwareVersion, false)
        }

        // SEGMENTS
        val segmentIndex =
            dirconSensor?.let { SegmentUtils.findSegmentIndex(null, it.boltSensorId) } ?: -1
        // -1 means either no ethernet sub-sensor or no segment index found for its id; any other
        // index shows both rows with a fixed string.
        if (segmentIndex != -1) {
            binding.w.visibility = VISIBLE
            binding.v.visibility = VISIBLE

            binding.v.setText(R.string.map_completed_segments, false)

        } else {
            binding.w.visibility =
                GONE
            binding.v.visibility = GONE
        }
    }

    /**
     * When the wifi processor is missing, every row in this section is hidden, but the icon, texts
     * and click listener below are still set.
     */
    private fun updateWifiSection(
        hasWifiProcessor: Boolean,
        wifiStatus: WifiStatus?,
        isDirconFwuReq: Boolean
    ) {
        var showPairToWifi =
            hasWifiProcessor && !isDirconFwuReq
        binding.F.visibility = if (hasWifiProcessor) VISIBLE else GONE
        // A connection state of 2 is the only value treated as connected, here and in the status
        // text and toggle below.
        binding.A.visibility =
            if (hasWifiProcessor && wifiStatus != null && wifiStatus.connectionState == 2) VISIBLE else GONE
        binding.G.visibility = if (showPairToWifi) VISIBLE else GONE
        binding.H.visibility = if (hasWifiProcessor) VISIBLE else GONE
        binding.I.visibility =
            if (hasWifiProcessor && isDirconFwuReq) VISIBLE else GONE

        // A null status falls back to level 0, which maps to the lowest signal icon.
        binding.B.setImageResource(getSignalIcon(wifiStatus?.signalLevel ?: 0))

        // A null, empty or blank SSID shows the generic wifi label instead.
        binding.E.text = wifiStatus?.ssid?.takeIf { it.isNotBlank() } ?: getString(R.string.Wi_Fi)
        binding.C.text =
            if (wifiStatus != null && wifiStatus.connectionState == 2) getString(
                R.string.Connected
            ) else getString(
                R.string.Disconnected
            )

        // Reassigned on every refresh; it opens wifi selection for this sensor id.
        binding.G.setOnClickListener { openWifiSelect(this, it) }
    }

    // Ten taps open the hidden firmware selection for the dircon.
    private fun handleFirmwareEasterEgg() {
        // Returns before counting when the ethernet sub-sensor is absent, so such taps do not move
        // the counter toward ten.
        val dircon =
            sensor.getSubSensor<DirconSensor>(ProductType.WAHOO_DIRCON_ETHERNET) ?: run {
                Log.e(
                    TAG,
                    "showEasterEggMenuFirmwareUpgrade dircon remote sensor is null"
                )
                return
            }

        // Pre-increment means taps one to nine only count; the tenth makes the count 10, passes
        // the check and resets it, so the next sequence again needs ten taps.
        if (++firmwareMenuClickCount > 9) {
            firmwareMenuClickCount = 0

            val root =
                binding.root

            // The firmware versions list decides whether there is anything to choose from before
            // the selection screen opens.
            val versions = dircon.firmwareVersions
            // A missing checker ends the tap handling here, after the counter has already been
            // reset.
            val checker = dircon.getFirmwareChecker() ?: run {
                Log.e(
                    TAG,
                    "showEasterEggMenuFirmwareUpgrade dircon firmware checker is null"
                )
                return
            }

            // Raises the bar by one when an upgrade is required, so a single listed version is
            // then not enough to open the picker.
            val minVersions =
                if (FirmwareChecker.isFwuRequired()
                ) 1 else 0

            // Example: upgrade required and one version listed gives 1 <= 1, so no picker; not
            // required and an empty list gives 0 <= 0, also no picker.
            if (versions.size <= minVersions) {
                // Only the upgrade-required case with no earlier check asks the checker for
                // versions; every other case here shows the no-versions error.
                if ((minVersions == 1) && !hasCheckedFwList) {
                    val currentFwVersion = dircon.firmwareVersion
                    val currentHwVersion = dircon.hardwareVersion
                    val nickName = dircon.serialNumber

                    // Without both firmware and hardware versions there is nothing to check
                    // against, so the error is shown instead.
                    if (currentFwVersion.isEmpty() || currentHwVersion.isEmpty()) {
                        SnackbarUtils.show(
                            this,
                            root,
                            getString(R.string.ff_error_no_versions_found),
                            null,
                            null
                        )
                    } else {
                        // The serial number is passed in the nickname slot.
                        checker.checkFirmware(
                            currentFwVersion,
                            currentHwVersion,
                            nickName,
                            true
                        )
                        // Set right after the request, so a later tenth tap with still too few
                        // versions shows the error rather than checking again.
                        hasCheckedFwList = true

                        SnackbarUtils.show(
                            this,
                            root,
                            getString(R.string.firmware_upgrade_checking),
                            null,
                            null
                        )
                    }

                } else {
                    // Reached when no upgrade is required or a check was already made; the error
                    // text is the same as for missing versions.
                    SnackbarUtils.show(
                        this,
                        root,
                        getString(R.string.ff_error_no_versions_found),
                        null,
                        null
                    )
                }
                return
            }
            // The sub-sensor's own id is passed as the product type, while the parent sensor id
            // goes as the sensor argument.
            val productType = dircon.boltSensorId

            UISelectFirmwareActivity.startWithSensor(
                this,
                productType,
                sensor.sensorId,
            )
        }
    }

    /**
     * The toggle rows show only for a profile with the alpha-plus flag, a wifi processor and a
     * connected wifi status.
     */
    private fun updateAlphaPlusToggle(
        hasWifiProcessor: Boolean,
        wifiStatus: WifiStatus?,
        isAlphaPlus: Boolean
    ) {
        // The divider mode is set as a side effect while picking the visibility, so it always
        // matches whether the toggle rows show.
        val visAlphaPlusToggle =
            if (isAlphaPlus && hasWifiProcessor && wifiStatus != null && wifiStatus.connectionState == 2) {
                // With the toggle shown, n draws only middle dividers.
                binding.n.showDividers =
                    LinearLayout.SHOW_DIVIDER_MIDDLE
                VISIBLE
            } else {
                // With the toggle hidden, n also draws an end divider.
                binding.n.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE or LinearLayout.SHOW_DIVIDER_END
                GONE
            }

        binding.d.visibility = visAlphaPlusToggle
        binding.b.visibility = visAlphaPlusToggle
        binding.c.visibility = visAlphaPlusToggle

        // Bound again on every refresh; the handler it forwards to does nothing.
        binding.b.setOnCheckedChangedListener { sourceView: UIItemBase, isChecked: Boolean ->
            onCheckedChanged(
                sourceView,
                isChecked
            )
        }
    }

    /**
     * The dircon-only rows e and k follow the sub-sensor's connection, while text g is filled from
     * the protocol status even when it is not connected.
     */
    private fun updateDirconState(
        isDirconConnected: Boolean,
        dirconStatus: CruxBoltWftnpStatus?,
        isProxy: Boolean,
        dircon: DirconSensor?
    ) {
        binding.e.visibility =
            if (isDirconConnected) VISIBLE else GONE
        binding.k.visibility =
            if (isDirconConnected) VISIBLE else GONE

        // A null status and any state outside 0 to 5 both show the connecting text.
        binding.g.text = when (dirconStatus?.wftnpState) {

            null ->
                getString(R.string.Connecting1)
            0 ->
                getString(R.string.system_health_check_dircon_connecting_to_network)
            1 ->
                getString(R.string.system_health_check_dircon_discoverable_on_network)
            2 ->
                getString(R.string.system_health_check_dircon_no_network_access)
            // Picks between two paired texts by the profile flag on the sensor config.
            3 ->
                if (sensor.config.profile.isWahooApp) getString(
                    R.string.system_health_check_dircon_paired_to_application_Wahoo
                ) else getString(R.string.system_health_check_dircon_paired_to_application)
            // State 4 gets the same text as state 2 here, but updateHealthCheck has no branch for
            // it and hides the health card.
            4 ->
                getString(R.string.system_health_check_dircon_no_network_access)
            5 ->
                getString(R.string.system_health_check_dircon_device_error)
            else ->
                getString(R.string.Connecting1)
        }

        // Row i shows only when the ethernet sub-sensor reports itself as a proxy.
        binding.i.visibility =
            if (isProxy) VISIBLE else GONE
        // Captures the sub-sensor from this refresh; if it was null the tap opens nothing.
        binding.j.setOnClickListener { openFirmwareUpgrade(dircon, this, it) }
        // Each tap on f adds one to the easter egg counter.
        binding.f.setOnClickListener { onFirmwareMenuTap(this, it) }
    }

    /**
     * Fills the health card m and swaps it with view z: known states show the card, other states
     * show z instead.
     */
    private fun updateHealthCheck(
        hasWifiProcessor: Boolean,
        isDirconConnected: Boolean,
        dirconStatus: CruxBoltWftnpStatus?
    ) {
        // With neither a wifi processor nor a connected ethernet sub-sensor, or with a null
        // status, m and z are left as they were.
        if (hasWifiProcessor || isDirconConnected) {
            // The status comes from the parent sensor, so the same state codes drive both the
            // ethernet and the wifi-only texts.
            if (dirconStatus != null) {
                var showHealthCheck = true
                // In each state the connected sub-sensor picks the dircon icon and description,
                // otherwise the wifi icon and a different description; state 5 uses the report
                // icon either way.
                when (dirconStatus.wftnpState) {
                    0 ->
                        if (isDirconConnected) {
                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_connecting),
                                getString(R.string.system_health_check_dircon_connecting_desc),
                                R.drawable.ic_sensor_dircon,
                                R.color.grey_1,
                                null,
                                null
                            )
                        } else {
                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_connecting),
                                getString(R.string.system_health_check_kickr_connecting_desc),
                                R.drawable.ic_wifi,
                                R.color.grey_1,
                                null,
                                null
                            )
                        }

                    1 ->
                        if (isDirconConnected) {

                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_discoverable_on_network),
                                getString(R.string.system_health_check_dircon_discoverable_on_network_desc),
                                R.drawable.ic_sensor_dircon,
                                R.color.wahoo_blue,
                                null,
                                null
                            )
                        } else {
                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_discoverable_on_network),
                                getString(R.string.system_health_check_kickr_discoverable_on_network_desc),
                                R.drawable.ic_wifi,
                                R.color.wahoo_blue,
                                null,
                                null
                            )
                        }

                    // From state 2 on, the action variant is used; the last argument is true
                    // except for the paired case with the profile flag set.
                    2 ->
                        if (isDirconConnected) {

                            binding.m.setHealthStatusWithAction(
                                getString(R.string.system_health_check_dircon_no_network_access),
                                getString(R.string.system_health_check_dircon_no_network_access_desc),
                                R.drawable.ic_sensor_dircon,
                                R.color.wahoo_blue,
                                null,
                                null,
                                true
                            )
                        } else {
                            binding.m.setHealthStatusWithAction(
                                getString(R.string.system_health_check_dircon_no_network_access),
                                getString(R.string.system_health_check_dircon_no_network_access_desc_V2),
                                R.drawable.ic_wifi,
                                R.color.wahoo_blue,
                                null,
                                null,
                                true
                            )
                        }

                    3 ->
                        if (isDirconConnected) {

                            // The profile flag chooses the paired-to-this-app texts and passes
                            // false as the action argument; without it the other texts and true
                            // are used.
                            if (sensor.config.profile.isWahooApp) {
                                binding.m.setHealthStatusWithAction(
                                    getString(R.string.system_health_check_dircon_paired_to_application_Wahoo),
                                    getString(R.string.system_health_check_dircon_paired_to_this_application_desc),
                                    R.drawable.ic_sensor_dircon,
                                    R.color.crux_bolt_theme_color_green,
                                    null,
                                    null,
                                    false
                                )
                            } else {

                                binding.m.setHealthStatusWithAction(
                                    getString(R.string.system_health_check_dircon_paired_to_application),
                                    getString(R.string.system_health_check_dircon_paired_to_application_desc),
                                    R.drawable.ic_sensor_dircon,
                                    R.color.crux_bolt_theme_color_green,
                                    null,
                                    null,
                                    true
                                )
                            }
                        } else {

                            if (sensor.config.profile.isWahooApp) {
                                binding.m.setHealthStatusWithAction(
                                    getString(R.string.system_health_check_dircon_paired_to_application_Wahoo),
                                    getString(R.string.system_health_check_kickr_paired_to_this_application_desc),
                                    R.drawable.ic_wifi,
                                    R.color.crux_bolt_theme_color_green,
                                    null,
                                    null,
                                    false
                                )
                            } else {

                                binding.m.setHealthStatusWithAction(
                                    getString(R.string.system_health_check_dircon_paired_to_application),
                                    getString(R.string.system_health_check_kickr_paired_to_application_desc),
                                    R.drawable.ic_wifi,
                                    R.color.crux_bolt_theme_color_green,
                                    null,
                                    null,
                                    true
                                )
                            }
                        }

                    // State 4 has no branch and so falls to the else case with the other unknown
                    // values.
                    5 ->
                        if (isDirconConnected) {
                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_device_error),
                                getString(R.string.system_health_check_dircon_device_error_desc),
                                R.drawable.ic_report,
                                R.color.zone_orange,
                                null,
                                null
                            )
                        } else {
                            binding.m.setHealthStatus(
                                getString(R.string.system_health_check_dircon_device_error),
                                getString(R.string.system_health_check_kickr_device_error_desc),
                                R.drawable.ic_report,
                                R.color.zone_orange,
                                null,
                                null
                            )
                        }

                    else -> showHealthCheck = false
                }
                // m and z are always opposite, so exactly one of them is visible after a status is
                // applied.
                binding.m.visibility = if (showHealthCheck) VISIBLE else GONE
                binding.z.visibility = if (showHealthCheck) GONE else VISIBLE
            }
        }
    }

    /**
     * Each of IP, hostname and MAC falls back to the empty string when the status or the value is
     * null, and empty shows the loading text.
     */
    private fun updateNetworkAddresses(dirconStatus: CruxBoltWftnpStatus?) {

        // The address is read from the parent sensor's status, not from the sub-sensor.
        val ip = dirconStatus?.getIPv4Address() ?: ""
        if (ip.isEmpty()) {
            binding.q.setText(R.string.Loading_ellipsis, false)
            binding.q.setTextColorRes(R.color.grey_3)
        } else {
            binding.q.setTextColorRes(R.color.grey_1)
            binding.q.setText(ip, false)
        }

        val hostName = dirconStatus?.hostname ?: ""
        if (hostName.isEmpty()) {
            binding.p.setText(R.string.Loading_ellipsis, false)
            binding.p.setTextColorRes(R.color.grey_3)
        } else {
            binding.p.setTextColorRes(R.color.grey_1)
            binding.p.setText(hostName, false)
        }

        val macAddress = dirconStatus?.macAddress ?: ""
        if (macAddress.isEmpty()) {
            binding.r.setText(R.string.Loading_ellipsis, false)
            binding.r.setTextColorRes(R.color.grey_3)
        } else {
            binding.r.setTextColorRes(R.color.grey_1)
            binding.r.setText(macAddress, false)
        }
    }

    /**
     * Reads all state first, then calls the update methods; each one only writes its own views, so
     * their order does not change the result.
     */
    fun refreshAll() {

        // Null when the sensor has no ethernet sub-sensor; then the connection flag and proxy flag
        // are both false.
        val dircon =
            sensor.getSubSensor<DirconSensor>(ProductType.WAHOO_DIRCON_ETHERNET)
        // A present but disconnected sub-sensor counts as not connected for every section.
        val isDirconConnected = dircon != null && dircon.connectionState.isConnected
        val isProxy = dircon?.isProxy ?: false
        val wifiProcessor =
            sensor.getProcessor(WifiProcessor::class.java)
        val hasWifiProcessor = wifiProcessor != null
        val wifiStatus = wifiProcessor?.wifiStatus

        // The first matching product check wins; a sensor matching neither gives null and so no
        // ESP sub-sensor.
        val wifiEspProductType =
            if (sensor.productType.hasWifiEsp(false)) ProductType.WAHOO_KICKR_WIFI_ESP else if (sensor.productType.isKickrBike) ProductType.WAHOO_KICKR_BIKE_WIFI_ESP else null
        val wifiEsp =
            wifiEspProductType?.let { sensor.getSubSensor<DirconSensor>(it) }

        // The upgrade flag stays false when the firmware revision is null or the product type is
        // not one of the three checked below.
        val currentFwVersion =
            sensor.getStringValue(Capability.Type.FIRMWARE_REVISION)
        var isDirconFwuReq = false
        // For the first type the flag also needs the sensor to be old generation.
        if (currentFwVersion != null && sensor.productType == ProductType.WAHOO_KICKR && SensorUtils.isOldGeneration(
                sensor
            )
        ) {
            // Only exact matches with these listed revisions set the flag; any other revision
            // leaves it false.
            isDirconFwuReq = currentFwVersion == "5.0.0" || currentFwVersion == "5.0.1" ||
                    currentFwVersion == "5.0.4"
        } else if (currentFwVersion != null && sensor.productType == ProductType.WAHOO_KICKR_MOVE) {
            isDirconFwuReq = currentFwVersion == "1.0.13"
        } else if (currentFwVersion != null && sensor.productType == ProductType.WAHOO_KICKR_BIKE) {
            isDirconFwuReq =
                SensorUtils.isNewGeneration(sensor) && currentFwVersion == "2.0.0"
        }

        // May be null before any status has arrived, which the update methods show as connecting
        // or loading.
        val dirconStatus = sensor.wftnpStatus
        // The profile type is read fresh from the user database on each refresh, so developer and
        // alpha-plus views follow profile changes.
        val appProfileType = UserDatabase.getInstance().getProfileType(null)
        val isDeveloperProfile = CruxAppProfileType.isDev(appProfileType)
        val isAlphaPlusToggle = CruxAppProfileType.isAlphaPlus(appProfileType)


        // Status and wifi values are passed as read above, so every section sees the same
        // snapshot.
        updateHealthCheck(hasWifiProcessor, isDirconConnected, dirconStatus)
        updateWifiSection(hasWifiProcessor, wifiStatus, isDirconFwuReq)
        updateDirconState(isDirconConnected, dirconStatus, isProxy, dircon)
        updateNetworkAddresses(dirconStatus)
        updateDirconInfo(isDirconConnected, isDeveloperProfile, dircon, wifiEsp)
        updateAlphaPlusToggle(hasWifiProcessor, wifiStatus, isAlphaPlusToggle)
    }

    /**
     * The layout is inflated and set before the sensor lookup, so finishing early still leaves a
     * valid content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = WifiInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives -1, which goes to the lookup like any other id.
        val sensorId = intent.getIntExtra("sensorId", -1)
        // An unknown id logs and finishes, returning before refreshAll so the uninitialised sensor
        // is never read.
        sensor = SensorManager.getInstance().getSensor(sensorId) ?: run {
            Log.e(TAG, "onCreate sensor is null")
            finish()
            return
        }

        // The status request is only started here; the first refresh can still show loading texts
        // until a later refresh.
        val wifiProcessor = sensor.getProcessor(WifiProcessor::class.java)
        wifiProcessor?.requestStatus()

        // Fills the screen from whatever the sensor already holds.
        refreshAll()
    }

    /**
     * The home item is always consumed; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Finishes only when v1 returns false.
                if (!supportFragmentManager.v1()) {
                    finish()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Refreshes again on every resume, so returning from wifi selection or firmware screens shows
     * current values.
     */
    override fun onResume() {
        super.onResume()
        refreshAll()
    }

    /**
     * Pairs with onStop, so the disconnect listener is active only while the screen is started.
     */
    override fun onStart() {
        super.onStart()


            // After this, any disconnect of this sensor closes the screen, even in the middle of a
            // refresh sequence.
            stdSensorListener.register(this)
    }

    /**
     * Unregisters so a stopped screen is not finished by a later disconnect.
     */
    override fun onStop() {
        super.onStop()


            stdSensorListener.unregister()
    }

    /**
     * Starts wifi selection with this screen's sensor id; the view argument is not used.
     */
    private fun openWifiSelect(healthCheckActivity: WFNetworkInfoActivity, view: View) {
        WFSelectWifiActivity.WifiSelectLauncher.start(healthCheckActivity, sensor.sensorId)
    }

    /**
     * Maps a raw signal level to one of four icons by strict thresholds.
     */
    @DrawableRes
    private fun getSignalIcon(signalLevel: Int): Int {
        // Example: 120 is not above 175 but is above 100, so the two-bar icon; exactly 50 falls
        // through to the empty icon.
        return if (signalLevel > 175 ) R.drawable.ic_wifi_3
        else if (signalLevel > 100 ) R.drawable.ic_wifi_2
        else if (signalLevel > 50) R.drawable.ic_wifi_1
        else R.drawable.ic_wifi_0
    }


    // The toggle triggers no action.
    private fun onCheckedChanged(sourceView: UIItemBase, isChecked: Boolean) {
    }

    /**
     * Does nothing when no ethernet sub-sensor was present at the last refresh; otherwise starts
     * the upgrade with the parent sensor id and the sub-sensor's own id.
     */
    private fun openFirmwareUpgrade(dircon: DirconSensor?, activity: WFNetworkInfoActivity, view: View) {
        if (dircon != null) {

            UIFwuActivity.startFwuWithSensor(
                activity,
                sensor.sensorId,
                dircon.getBoltSensorId()
            )
        }
    }

    /**
     * Forwards every tap to the counter in handleFirmwareEasterEgg; the view is not used.
     */
    private fun onFirmwareMenuTap(activity: WFNetworkInfoActivity, view: View) {
        activity.handleFirmwareEasterEgg()
    }


}
